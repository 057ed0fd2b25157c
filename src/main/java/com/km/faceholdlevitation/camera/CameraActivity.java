/*
 * Runs a live camera preview under an overlay that draws the first style of the template passed in
 * the intent, fitted into the overlay at the style's aspect ratio. The camera is opened in
 * onResume and released in onPause, while the surface callbacks track whether the preview surface
 * exists; startPreview needs both. A captured JPEG is saved to the temporary folder and sent to
 * AICutScreen, or a photo is picked through ImageSelectionScreen. Either result returns through
 * onActivityResult into useCutPhoto, which writes the path into the style and updates the shared
 * StyleStore before leaving.
 */
package com.km.faceholdlevitation.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.km.faceholdlevitation.AICutScreen;
import com.km.faceholdlevitation.ImageSelectionScreen;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.advanceedit.util.BitmapLoader;
import com.km.faceholdlevitation.camera.view.StickerViewCameraPreview;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;
import com.km.faceholdlevitation.pasteedit.PlaceEditScreen;
import com.km.faceholdlevitation.pasteedit.model.ImageSticker;
import com.km.faceholdlevitation.utils.AppUsageHelper;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.StyleStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera preview with the template's first style drawn over it. The capture button
 * takes a photo and sends it to the AI cut; the photos button picks a cut photo instead. With the
 * cut photo in the template's replaceable slot it goes on to PlaceEditScreen or, with
 * "isFromCrazart", hands the path back as "mTrimmedPath".
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Request codes that let onActivityResult tell which screen answered, and so which extra holds
     * the path.
     */
    private static final int REQUEST_AI_CUT = 583;
    private static final int REQUEST_SELECT_PHOTO = 243;
    /**
     * Used both to open the camera and to read its mounting orientation, so the two always refer
     * to the same device.
     */
    private static final int CAMERA_ID = 0;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set while the preview surface exists. onResume starts the preview only then; otherwise
     * surfaceCreated starts it once the surface arrives.
     */
    private boolean surfaceReady;
    private StickerViewCameraPreview overlay;
    private Template template;
    private TemplateStyle templateStyle;
    private boolean fromCrazart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // With no template, or one without styles, templateStyle stays null: no overlay is drawn
        // and the store receives nulls.
        template = getIntent().getParcelableExtra("template_style");
        fromCrazart = getIntent().getBooleanExtra("isFromCrazart", false);
        if (template != null && template.getStyles().size() > 0) {
            templateStyle = template.getStyles().get(0);
        }
        StyleStore.getInstance().setTemplate(template);
        StyleStore.getInstance().setTemplateStyle(templateStyle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title != null ? title : "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        surfaceHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        surfaceHolder.addCallback(this);

        overlay = (StickerViewCameraPreview) findViewById(R.id.camera_overlay);
        // The overlay has no size until its first layout, so the template is placed from a global
        // layout listener that removes itself and therefore runs once.
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                overlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (templateStyle != null) {
                    showTemplate();
                }
            }
        });
    }

    /** Lays the style's images over the preview, the template's frame fitted into the overlay. */
    private void showTemplate() {
        // The frame keeps the style's aspect ratio and fills the overlay's width unless that makes
        // it too tall. For a 1000x1500 style in a 720x1280 overlay: ratio 1.5, width 720, height
        // 1080, frame offset to (0, 100), scale 0.72. For a 1000x2000 style, height 1440 is too
        // tall, so height becomes 1280, width 640, and the frame is offset to (40, 0).
        float ratio = (float) templateStyle.getHeight() / templateStyle.getWidth();
        float width = overlay.getWidth();
        float height = ratio * width;
        if (height > overlay.getHeight()) {
            height = overlay.getHeight();
            width = height / ratio;
        }
        RectF frame = new RectF(0, 0, width, height);
        frame.offsetTo((overlay.getWidth() - width) / 2, (overlay.getHeight() - height) / 2);
        overlay.setFrameRect(frame);
        float scale = width / templateStyle.getWidth();

        // Only image objects are shown; other objects, and images whose bitmap can't be loaded,
        // are skipped.
        for (Object object : templateStyle.getObjects()) {
            if (!(object instanceof ImageObjectTemplate)) {
                continue;
            }
            ImageObjectTemplate image = (ImageObjectTemplate) object;
            Bitmap bitmap = loadImage(image.getImagePath());
            if (bitmap == null) {
                continue;
            }
            // Each box is scaled from template pixels and then shifted by the frame's corner. With
            // scale 0.72 and frame top 100, the box (100, 200, 300, 400) becomes (72, 244, 216,
            // 388).
            RectF bounds = new RectF(image.getLeft(), image.getTop(), image.getRight(), image.getBottom());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.mapRect(bounds);
            bounds.offset(frame.left, frame.top);

            ImageSticker sticker = new ImageSticker(bitmap, getResources());
            sticker.setRotation(image.getRotation());
            overlay.addImage(sticker);
            overlay.fitLastImage(this, bounds);
        }
        overlay.invalidate();
    }

    /** A "file://" path is a downloaded template's file, anything else an asset. */
    private Bitmap loadImage(String path) {
        if (path == null) {
            return null;
        }
        // The prefix is stripped because the loader takes a plain file path; the overlay's size is
        // passed as the target size.
        if (path.contains("file://")) {
            return BitmapLoader.loadScaledBitmap(this, overlay.getWidth(), overlay.getHeight(), true, null, path.replace("file://", ""));
        }
        try {
            return BitmapFactory.decodeStream(getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws when the camera is missing or held elsewhere; that case becomes a
        // null camera and a message.
        try {
            camera = Camera.open(CAMERA_ID);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.place_camera_unavailable, Toast.LENGTH_LONG).show();
        } else if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Releasing here frees the camera for other apps. Clearing the field makes startPreview
        // and onCaptureClick do nothing until onResume opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change restarts the preview, so orientation and display are set again.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera itself stays open until onPause.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            // Stopping first lets this be called repeatedly, from onResume, surfaceCreated and
            // surfaceChanged, with the preview restarted each time.
            camera.stopPreview();
            camera.setDisplayOrientation(cameraRotation());
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Degrees the camera image is turned to stand upright on the screen as it is held now. */
    private int cameraRotation() {
        // Combines the sensor's mounting angle with the display rotation. For a back camera
        // mounted at 90 with the display at 0: (90 - 0 + 360) % 360 = 90; with the display turned
        // to 90 the result is 0. For a front camera mounted at 270 with the display at 0: (270 +
        // 0) % 360 = 270, then (360 - 270) % 360 = 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CAMERA_ID, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void onCaptureClick(View view) {
        if (camera == null) {
            return;
        }
        // The picture's rotation comes from the same calculation as the preview's, so the JPEG's
        // orientation follows the current display rotation as the preview does.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(cameraRotation());
        camera.setParameters(parameters);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                // The preview stops once a picture is taken.
                taken.startPreview();
                // A failed save leaves the user on this screen with a message.
                String path = savePicture(data);
                if (path != null) {
                    startAICut(path);
                } else {
                    Toast.makeText(CameraActivity.this, R.string.place_photo_not_saved, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Writes the JPEG into the temporary folder; returns its path, or null when writing fails. */
    private String savePicture(byte[] data) {
        File folder = new File(FileConstants.TEMP_FOLDER);
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            // The finally block closes the stream before this path reaches the caller, on success
            // and failure alike.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            AppUsageHelper.closeQuietly(out);
        }
    }

    private void startAICut(String path) {
        Intent intent = new Intent(this, AICutScreen.class);
        // The cut comes back to onActivityResult under REQUEST_AI_CUT, with its path in the "path"
        // extra.
        intent.putExtra("result_return", true);
        intent.putExtra("url", path);
        startActivityForResult(intent, REQUEST_AI_CUT);
    }

    public void onPhotosClick(View view) {
        Intent intent = new Intent(this, ImageSelectionScreen.class);
        // The picked cut photo comes back under REQUEST_SELECT_PHOTO, in the "mTrimmedPath" extra.
        intent.putExtra("isFromCrazart", true);
        intent.putExtra("template_style", templateStyle);
        startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the screen as it is.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_AI_CUT) {
            useCutPhoto(data.getStringExtra("path"));
        } else if (requestCode == REQUEST_SELECT_PHOTO) {
            useCutPhoto(data.getStringExtra("mTrimmedPath"));
        }
    }

    /**
     * Puts the cut photo into the style's first replaceable image, then hands the path back when
     * started for it, or opens PlaceEditScreen with the style.
     */
    private void useCutPhoto(String path) {
        if (path == null) {
            return;
        }
        if (templateStyle != null) {
            for (Object object : templateStyle.getObjects()) {
                if (object instanceof ImageObjectTemplate && ((ImageObjectTemplate) object).isReplaceable()) {
                    ((ImageObjectTemplate) object).setImagePath("file://" + path);
                    break;
                }
            }
            // The store is set again so that it holds the style with the new path.
            StyleStore.getInstance().setTemplate(template);
            StyleStore.getInstance().setTemplateStyle(templateStyle);
        }
        if (fromCrazart) {
            Intent intent = new Intent();
            intent.putExtra("mTrimmedPath", path);
            setResult(Activity.RESULT_OK, intent);
        } else {
            startActivity(new Intent(this, PlaceEditScreen.class).putExtra("template_style", templateStyle));
        }
        // This screen finishes in both cases, so going back from the editor skips the camera.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes the screen, and the call still falls through to the default
            // handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
