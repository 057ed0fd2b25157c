/*
 * Lays a template's image layers into a sticker view, lets the user replace, flip or edit the
 * editable image, and then hands the composed bitmap to a share screen. onCreate reads the style
 * and template from the StyleStore singleton, or from intent extras, and picks the orientation.
 * The template is laid out only after the sticker view's first layout, because frame sizing needs
 * the view's real size. StyleStore's object list, its selected object and its change flags are
 * shared by every edit path, together with imagePath and imageIndex. Replace and edit start other
 * screens for a result, and onActivityResult swaps the selected sticker for one built from the
 * returned file.
 */
package com.km.faceholdlevitation.pasteedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.ads.control.AdController;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.ShareScreen;
import com.km.faceholdlevitation.advanceedit.AdvanceEditScreen;
import com.km.faceholdlevitation.advanceedit.util.BitmapLoader;
import com.km.faceholdlevitation.advanceedit.util.ImageFlipper;
import com.km.faceholdlevitation.camera.CameraActivity;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;
import com.km.faceholdlevitation.jsonutil.TextObjectTemplate;
import com.km.faceholdlevitation.pasteedit.model.ImageSticker;
import com.km.faceholdlevitation.pasteedit.sticker.StickerTouchHandler;
import com.km.faceholdlevitation.pasteedit.view.StickerViewPasteEdit;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.StyleStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives selection, replace, edit and flip taps from the sticker view through OnTapListener.
 */
public class PlaceEditScreen extends AppCompatActivity implements StickerViewPasteEdit.OnTapListener {

    private StickerViewPasteEdit stickerView;

    /**
     * Template geometry in template units, with the object descriptions to lay out; its width and
     * height drive both the orientation and the frame fit.
     */
    private TemplateStyle templateStyle;
    /**
     * Not read here beyond the null check; it is passed on unchanged to the camera screen.
     */
    private Template template;
    /**
     * Request code for the camera screen; onActivityResult matches it to read the returned trimmed
     * path.
     */
    private final int REQUEST_CROP = 243;
    /**
     * Path of the editable image, first taken from the template and then from each returned
     * result. Controls are shown only while it is non-empty, and the editor file names are built
     * from it.
     */
    private String imagePath;
    /**
     * Position in the template's object list of the last editable image laid out. Replace and flip
     * write the new sticker at this position in StyleStore's object list.
     */
    private int imageIndex;
    /**
     * Set once any image template needs cropping and never reset here.
     */
    private boolean needsCrop;

    /**
     * Crop-required ImageSticker entries from StyleStore's objects; the first one is made the
     * selection before a replace or flip.
     */
    private List selectableImages = new ArrayList<>();
    /**
     * Display size in pixels, used as the bound for decoding file bitmaps; it is set before the
     * layout listener can run.
     */
    private Point screenSize;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The store is initialized before reading, so style and template come from its current
        // state.
        StyleStore.getInstance().initialize();
        templateStyle = StyleStore.getInstance().getTemplateStyle();

        template = StyleStore.getInstance().getTemplate();

        // If either value is missing, both are replaced from the intent extras together.
        if (templateStyle == null || template == null) {
            templateStyle = (TemplateStyle) getIntent().getParcelableExtra("template_style");
            template = (Template) getIntent().getParcelableExtra("template_");
        }

        // Wider than tall gives landscape; a square or null style gives portrait. For example,
        // 1080x720 is landscape and 720x720 is portrait.
        if (templateStyle != null && templateStyle.getWidth() > templateStyle.getHeight()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be inflated before the toolbar and sticker view are looked up.
        setContentView(R.layout.activity_edit_collage_screen);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.txt_title_editingscreen);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        initStickerView();

        // An ad is also shown on home and on a back press with no unsaved changes.
        if (AdController.isAdReady(this.getApplication()))
            AdController.showAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so this redraw shows a sticker swapped there.
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Home finishes directly, without the discard dialog that the back button shows for
        // unsaved changes.
        if (item.getItemId() == R.id.action_done) {
            onDoneClick(null);
        } else if (item.getItemId() == android.R.id.home) {

            if (AdController.isAdReady(this.getApplication()))
                AdController.showAd();

            finish();
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Wires tap callbacks and defers template loading until the view has been measured.
     */
    private void initStickerView() {
        stickerView = (StickerViewPasteEdit) findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);


        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        stickerView.invalidate();

        // Before the first layout the view is 0x0, so the frame fit would collapse. The listener
        // removes itself, so the template is laid out only once.
        ViewTreeObserver vto = stickerView.getViewTreeObserver();
        screenSize = getScreenSize();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.invalidate();
                // With no style, nothing is laid out and the view stays empty.
                if (templateStyle != null) {
                    loadTemplateInBackground();
                }
            }
        });
    }

    /**
     * Rebuilds the list from scratch on each call, so repeated calls add no duplicates.
     * Non-ImageSticker objects are skipped.
     */
    private void collectSelectableImages() {
        selectableImages.clear();
        for (Object image : StyleStore.getInstance().getObjects()) {

            if (image instanceof ImageSticker &&
                    ((ImageSticker) image).isCropRequired()) {

                selectableImages.add(image);
            }
        }
    }


    /**
     * Shows a blocking dialog and lays out the frame on the UI thread, gathers the selectable
     * images on a worker thread, then dismisses the dialog and selects the first selectable image.
     */
    private void loadTemplateInBackground() {

        new AsyncTask<String, Void, String>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable, so the user waits until onLoadFinished dismisses it.
                progressDialog = new ProgressDialog(PlaceEditScreen.this);
                progressDialog.setMessage(getString(R.string.text_loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The frame and the stickers belong to the view, so they are set on the UI thread.
                layoutTemplateFrame();
            }

            @Override
            protected String doInBackground(String... params) {

                collectSelectableImages();

                // The result is always null; nothing reads it.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                onLoadFinished(s);
            }

            // Calls AsyncTask's own onPostExecute through super, then finishes the UI work.
            void onLoadFinished(String s) {
                super.onPostExecute(s);
                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.dismiss();

                }
                // The first crop-required image becomes the selection, which gives replace and
                // flip a target.
                if (selectableImages != null && selectableImages.size() >0) {
                    StyleStore.getInstance().setSelectedObject(selectableImages.get(0));
                }

                stickerView.invalidate();
            }

        }.execute();

    }


    /**
     * Fits the template into the view at its aspect ratio and centers it. For a 1000x500 template
     * in a 1080x1500 view, the height is 540 and fits, and the frame top is 750-270=480. For a
     * 500x1000 template, the height 2160 overflows, so the height becomes 1500, the width 750 and
     * the left edge 540-375=165. The template width and height must be non-zero.
     */
    private void layoutTemplateFrame() {

        // Fit the template's aspect ratio inside the sticker view
        float ratio = (float) templateStyle.getHeight() / (float) templateStyle.getWidth();

        float newWidth = stickerView.getWidth();
        float newHeight = ratio * newWidth;

        if (newHeight > stickerView.getHeight()) {
            ratio = (float) templateStyle.getWidth() / (float) templateStyle.getHeight();
            newHeight = stickerView.getHeight();
            newWidth = ratio * newHeight;
        }

        RectF rect = new RectF(0, 0, newWidth, newHeight);
        rect.offsetTo((stickerView.getWidth() / 2) - rect.centerX(), (stickerView.getHeight() / 2) - rect.centerY());
        stickerView.setFrameRect(rect);

        // Because the aspect ratio is kept, one factor maps template units to view pixels on both
        // axes; for the first example it is 1080/1000=1.08.
        float scale = stickerView.getFrameRect().width() / templateStyle.getWidth();

        for (int index = 0; index < templateStyle.getObjects().size(); index++) {
            addTemplateObject(templateStyle.getObjects().get(index), scale, index);
        }
    }


    /**
     * Builds an ImageSticker for each image template. Text templates add nothing to the view.
     */
    private void addTemplateObject(Object object, float scale, int index) {

        if (object instanceof ImageObjectTemplate) {

            ImageObjectTemplate imageObjectTemplate = (ImageObjectTemplate) object;

            if (imageObjectTemplate.isCropRequired() && !needsCrop) {
                needsCrop = true;
            }

            Bitmap bitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;

            if (!imageObjectTemplate.isEditable() && imageObjectTemplate.getAssetPath() != null && imageObjectTemplate.getAssetPath().contains("file://")) {
                bitmap = BitmapLoader.loadScaledBitmap(this, screenSize.x, screenSize.y, true, null, imageObjectTemplate.getAssetPath().replace("file://", ""));
            } else if (imageObjectTemplate.isEditable() && imageObjectTemplate.getImagePath() != null && imageObjectTemplate.getImagePath().contains("file://")) {
                bitmap = BitmapLoader.loadScaledBitmap(this, screenSize.x, screenSize.y, true, null, imageObjectTemplate.getImagePath().replace("file://", ""));
            } else {
                try {
                    InputStream in = getAssets().open(imageObjectTemplate.getAssetPath());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }


            if (bitmap != null) {

                // Template bounds are scaled, then shifted by the frame origin. With scale 1.08
                // and origin (0,480), the template rect (100,50,300,250) maps to (108,54,324,270)
                // and then to (108,534,324,750).
                RectF dstBounds = new RectF(imageObjectTemplate.getLeft(), imageObjectTemplate.getTop(), imageObjectTemplate.getRight(), imageObjectTemplate.getBottom());
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.mapRect(dstBounds);
                dstBounds.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);

                ImageSticker sticker = new ImageSticker(bitmap, getResources());
                sticker.setImagePath(imageObjectTemplate.getImagePath());
                sticker.setRotation(imageObjectTemplate.getRotation());
                sticker.setCropRequired(imageObjectTemplate.isCropRequired());
                sticker.setZIndex(imageObjectTemplate.getZIndex());
                sticker.setEditable(imageObjectTemplate.isEditable());
                // Editable images record imagePath and imageIndex and get white controls with
                // edit, replace and flip icons. Others have their controls hidden.
                if (imageObjectTemplate.isEditable()) {
                    imagePath = imageObjectTemplate.getImagePath();
                    imageIndex = index;
                    sticker.setControlsVisible(true);
                    sticker.setControlColor(ContextCompat.getColor(this, android.R.color.white));
                    sticker.setEditIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit));
                    sticker.setReplaceIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_replace_normal));
                    sticker.setFlipIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip));
                } else {
                    sticker.setControlsVisible(false);
                }

                // The sticker is added first, then positioned into the computed bounds.
                stickerView.addImage(sticker);
                stickerView.placeImage(this, dstBounds);
            }
        } else if (object instanceof TextObjectTemplate) {
            TextObjectTemplate textObjectTemplate = (TextObjectTemplate) object;
        }
    }


    /**
     * Replaces the selected sticker with a copy that shows the bitmap at filePath, fitted into the
     * old sticker's box. If the decode fails or the selection is not an ImageSticker, nothing
     * changes.
     */
    private void replaceImageWithPath(String filePath) {

        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, screenSize.x, screenSize.y, true, null, filePath);
        if (bitmap != null) {

            if (StyleStore.getInstance().getSelectedObject() != null && StyleStore.getInstance().getSelectedObject() instanceof ImageSticker) {

                // Copies the selected sticker, then sets its rotation explicitly from the source
                // before swapping the bitmap.
                ImageSticker sticker = new ImageSticker((ImageSticker) StyleStore.getInstance().getSelectedObject());

                sticker.setRotation(((ImageSticker) StyleStore.getInstance().getSelectedObject()).getRotation());
                sticker.setBitmap(bitmap);

                // The old box is taken from the copy before fitTo, so the new image lands in the
                // same place.
                RectF bounds = new RectF(sticker.getLeft(), sticker.getTop(), sticker.getRight(), sticker.getBottom());

                float scale = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                Matrix matrix = new Matrix();

                matrix.postScale(scale, 1.0f);

                sticker.setModified(true);
                sticker.setControlsVisible(true);
                sticker.setControlColor(ContextCompat.getColor(this, android.R.color.white));
                sticker.setEditIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit));
                sticker.setReplaceIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_replace_normal));
                sticker.setFlipIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip));
                sticker.fitTo(getResources(), bounds, true);

                ImageSticker selectedImage = (ImageSticker) StyleStore.getInstance().getSelectedObject();

                int selectedIndex = StyleStore.getInstance().getObjects().indexOf(selectedImage);

                // The entry at index 0 is always marked crop-required, which keeps it in the
                // selectable list.
                if (imageIndex == 0) {
                    sticker.setCropRequired(true);
                }

                // Stores the new sticker at imageIndex in StyleStore's list, makes it the
                // selection, and raises both change flags, so the back button will ask before
                // discarding.
                StyleStore.getInstance().getObjects().set(imageIndex, sticker);
                StyleStore.getInstance().setSelectedObject(sticker);

                StyleStore.getInstance().setImageChanged(true);
                StyleStore.getInstance().setUnsavedChanges(true);


            }
        }
    }


    /**
     * Follows the same steps as the replace path, but with a mirrored copy of the selected
     * sticker's current bitmap.
     */
    private void replaceWithFlippedImage() {

        if (StyleStore.getInstance().getSelectedObject() != null && StyleStore.getInstance().getSelectedObject() instanceof ImageSticker) {

            ImageSticker flippedSticker = new ImageSticker((ImageSticker) StyleStore.getInstance().getSelectedObject());

            Bitmap bitmap = ImageFlipper.flip(flippedSticker.getBitmap());

            flippedSticker.setRotation(((ImageSticker) StyleStore.getInstance().getSelectedObject()).getRotation());
            flippedSticker.setBitmap(bitmap);

            RectF bounds = new RectF(flippedSticker.getLeft(), flippedSticker.getTop(), flippedSticker.getRight(), flippedSticker.getBottom());

            float scale = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            Matrix matrix = new Matrix();

            matrix.postScale(scale, 1.0f);

            flippedSticker.setModified(true);
            flippedSticker.setControlsVisible(true);
            flippedSticker.setControlColor(ContextCompat.getColor(this, android.R.color.white));
            flippedSticker.setEditIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit));
            flippedSticker.setReplaceIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_replace_normal));
            flippedSticker.setFlipIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip));
            flippedSticker.fitTo(getResources(), bounds, true);

            // As with replace, the entry at index 0 is kept crop-required.
            if (imageIndex == 0) {
                flippedSticker.setCropRequired(true);
            }

            StyleStore.getInstance().getObjects().set(imageIndex, flippedSticker);

            StyleStore.getInstance().setSelectedObject(flippedSticker);

            StyleStore.getInstance().setImageChanged(true);
            StyleStore.getInstance().setUnsavedChanges(true);
        }
    }


    /**
     * Unsaved changes lead to a confirmation dialog; otherwise the screen closes after an optional
     * ad.
     */
    @Override
    public void onBackPressed() {
        if (StyleStore.getInstance().hasUnsavedChanges()) {
            showDiscardDialog();
        } else {
            if (AdController.isAdReady(this.getApplication()))
                AdController.showAd();
            super.onBackPressed();
        }
    }


    /**
     * Show discard dialog
     */
    private void showDiscardDialog() {
        // Yes finishes the screen; No only dismisses the dialog, and the screen stays open.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.warning)
                .setMessage(R.string.loss_confirmation_msg)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // The shared store is released when this screen is destroyed, before super runs.
        StyleStore.getInstance().release();
        super.onDestroy();
    }

    /**
     * With an empty list, a tap only rebuilds the list; the camera opens on a later tap if any
     * image needs cropping.
     */
    public void onChangeImageClick(View view) {

        if (selectableImages != null && selectableImages.size() > 0) {
            StyleStore.getInstance().setSelectedObject(selectableImages.get(0));
            openCameraForRefine();
        } else {
            collectSelectableImages();
        }
    }

    /**
     * Clears the unsaved flag, then passes the composed bitmap to ShareScreen through the static
     * FileConstants.finalBitmap rather than an intent extra.
     */
    public void onDoneClick(View view) {

        clearSelection();

        StyleStore.getInstance().setUnsavedChanges(false);

        FileConstants.finalBitmap = stickerView.getFinalBitmap();
        Intent intent = new Intent(this, ShareScreen.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQUEST_CROP: {
                    if (resultCode == Activity.RESULT_OK) {
                        imagePath = data.getStringExtra("mTrimmedPath");
                        replaceImageWithPath(imagePath);
                        collectSelectableImages();
                    }
                }
                break;

                case 1234: {
                    if (resultCode == Activity.RESULT_OK) {
                        imagePath = data.getStringExtra("imgPath");


                        replaceImageWithPath(imagePath.replace("file://", ""));

                        collectSelectableImages();

                    }
                }
                break;
            }
        }
    }

    /**
     * Uses the display metrics of the current resources, so the size follows the current
     * orientation.
     */
    private Point getScreenSize() {
        Point size = new Point();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }


    @Override
    public void onObjectSelected(Object sticker, StickerTouchHandler.Touch touchPoint) {

        if (sticker != null) {
            // Every sticker's controls are hidden first. Controls then return only for a
            // crop-required, editable sticker, and only when an image path is known. A null
            // selection leaves all controls hidden.
            for (int index = 0; index < stickerView.getImages().size(); index++) {
                if (stickerView.getImages().get(index) instanceof ImageSticker) {
                    ((ImageSticker) stickerView.getImages().get(index)).setControlsVisible(false);
                }
            }

            if (sticker instanceof ImageSticker) {
                ImageSticker image = (ImageSticker) sticker;
                if (image.isCropRequired() && !TextUtils.isEmpty(imagePath) && image.isEditable()) {

                    image.setControlsVisible(true);

                }
            }
        } else {
            for (int index = 0; index < stickerView.getImages().size(); index++) {
                if (stickerView.getImages().get(index) instanceof ImageSticker) {
                    ((ImageSticker) stickerView.getImages().get(index)).setControlsVisible(false);
                }
            }
        }
        // Redraws after any change in control visibility.
        stickerView.invalidate();
    }


    @Override
    public void onReplaceClicked(Object sticker, boolean clicked) {
        // Acts only when clicked is set and the sticker is editable.
        if (clicked && sticker instanceof ImageSticker) {
            if (((ImageSticker) sticker).isEditable()) {
                // If the list is empty, it is rebuilt and the camera opens without changing the
                // selection.
                if (selectableImages != null && selectableImages.size() > 0) {
                    StyleStore.getInstance().setSelectedObject(selectableImages.get(0));
                    openCameraForRefine();
                } else {
                    collectSelectableImages();
                    openCameraForRefine();
                }
            }
        }
    }

    /**
     * Opens the advanced editor for an editable sticker. Its result comes back under request code
     * 1234.
     */
    @Override
    public void onEditClicked(Object sticker, boolean clicked) {
        if (clicked && sticker instanceof ImageSticker && ((ImageSticker) sticker).isEditable()) {

            if (sticker != null) {


                Intent intent = new Intent(this, AdvanceEditScreen.class);
                // The editor paths share the prefix before the first "_" in the current file name.
                // For "abc_x.png" the prefix is "abc", giving the cropped name "abc" +
                // EDITED_ + ".png" inside TEMP_FOLDER. Any exception here means the editor
                // is not opened.
                File file = new File(imagePath);
                try {
                    String nameOfFile = file.getName().split("_")[0];
                    String croppedName = nameOfFile + FileConstants.EDITED_ + ".png";
                    String originalName = nameOfFile + FileConstants.CUTED_ + ".png";
                    String croppedPath = FileConstants.TEMP_FOLDER;
                    File folder = new File(croppedPath);
                    String photoPath = folder.getAbsolutePath() + File.separator + croppedName;
                    String originalPath = folder.getAbsolutePath() + File.separator + originalName;
                    intent.putExtra("extra_croppedpath", photoPath);
                    intent.putExtra("extra_originalpath", originalPath);
                    // The current image goes in as the trimmed source, next to the derived cropped
                    // and original output paths.
                    intent.putExtra("extra_trimmedpath", imagePath);
                    startActivityForResult(intent, 1234);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Flips only when the list is non-empty. The target is the first selectable image, which is
     * made the selection, and not necessarily the tapped sticker. The list is rebuilt afterwards.
     */
    @Override
    public void onFlipClicked(Object sticker, boolean clicked) {

        if (clicked && sticker instanceof ImageSticker) {
            if (((ImageSticker) sticker).isEditable()) {

                if (selectableImages != null && selectableImages.size() > 0) {
                    StyleStore.getInstance().setSelectedObject(selectableImages.get(0));
                    replaceWithFlippedImage();
                    collectSelectableImages();
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editingscreen, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Hides the controls on every image sticker and redraws; export calls it first.
     */
    public void clearSelection() {

        for (int index = 0; index < stickerView.getImages().size(); index++) {
            if (stickerView.getImages().get(index) instanceof ImageSticker) {
                ((ImageSticker) stickerView.getImages().get(index)).setControlsVisible(false);
            }
        }

        stickerView.invalidate();
    }

    /**
     * Opens the camera screen for a new photo; its result returns under REQUEST_CROP.
     */
    private void openCameraForRefine() {
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);

        intent.putExtra("title", getString(R.string.title_cut_photo_refine));
        intent.putExtra("isFromCrazart", true);
        // The Template object goes under the "template_style" key.
        intent.putExtra("template_style", template);

        startActivityForResult(intent, REQUEST_CROP);

    }
}
