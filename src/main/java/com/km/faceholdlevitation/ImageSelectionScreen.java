package com.km.faceholdlevitation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ads.control.AdController;
import com.km.faceholdlevitation.adapter.CutListAdapter;
import com.km.faceholdlevitation.advanceedit.CutPhotoListener;
import com.km.faceholdlevitation.gallery.GalleryTabsPagerActivity;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;
import com.km.faceholdlevitation.pasteedit.PlaceEditScreen;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.StyleStore;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ImageSelectionScreen extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Replaced by a fresh list on every scan; it is filled in doInBackground and read in
     * onPostExecute, so it is only touched on the UI thread after the scan completes.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Vertical scroll distance in pixels per onScrolled call above which thumbnail requests are
     * paused.
     */
    private int scrollThreshold = 30;
    /**
     * Grid span count, passed to both GridLayoutManager and CutListAdapter so the layout and the
     * adapter agree on column width.
     */
    private int columnCount = 2;
    private GlideRequests thumbnailController;
    private ProgressDialog progressDialog;
    /**
     * Request codes matched in onActivityResult; the camera request uses the literal 140 rather
     * than a field.
     */
    private final int galleryRequestCode = 326;
    private final int aiCutRequestCode = 583;
    private final int editRequestCode = 243;
    private boolean fromCrazart;
    /**
     * Set by createImageFile just before the camera starts; the camera writes into that file
     * instead of returning a path, so the result handler reads the path from here.
     */
    private String cameraPhotoPath;
    /**
     * Last path returned by AICutScreen; the editRequestCode branch reuses it because that result
     * carries no path of its own.
     */
    private String selectedPath;
    private ImageView swapImageView;
    /**
     * First replaceable object of the style, or null when no object is replaceable.
     */
    ImageObjectTemplate selectedImageTemplate;
    /**
     * Position of selectedImageTemplate in the style's object list; stays 0 when nothing is
     * replaceable.
     */
    int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutphotolistviewerscreen);
        // Must exist before onResume runs loadImageList, because the adapter and scroll listener
        // use it.
        thumbnailController = ImageLoader.with(this);
        fromCrazart = getIntent().getBooleanExtra("isFromCrazart",false);
        loadSwapImage();
        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle("");

        // Show interstitial ad
        if (AdController.isAdReady(getApplication())) {
            AdController.showAd();
        }
    }

    /**
     * Picks the slot to swap and previews its current image; it also sets selectedImageTemplate
     * and selectedIndex, which every later updateTemplateImage call depends on.
     */
    private void loadSwapImage() {
        swapImageView = (ImageView)findViewById(R.id.imageview_swap_image);
        TemplateStyle style=  StyleStore.getInstance().getTemplateStyle();

        if(style == null)
            style = getIntent().getParcelableExtra("template_style");

        //find image need to be swapped
        for (int i = 0; i < style.getObjects().size(); i++) {
            // Each non-replaceable object resets the field to null at the end of its iteration, so
            // the loop ends with either the first replaceable object or null. Example: objects
            // [fixed, replaceable, replaceable] give selectedIndex 1.
            selectedImageTemplate = (ImageObjectTemplate) style.getObjects().get(i);
            if (selectedImageTemplate.isReplaceable()) {
                selectedIndex = i;
                break;
            }
            selectedImageTemplate = null;
        }


        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        Bitmap swapBitmap = null;
        if (selectedImageTemplate != null && selectedImageTemplate.getImagePath() != null && selectedImageTemplate.getImagePath().contains("file://")) {
            String filePath = selectedImageTemplate.getImagePath().replace("file://", "");
            swapBitmap = BitmapFactory.decodeFile(filePath, opt);
            swapImageView.setImageBitmap(swapBitmap);
        } else if (selectedImageTemplate != null && selectedImageTemplate.getImagePath() != null) {
            try {
                InputStream in = getAssets().open(selectedImageTemplate.getImagePath());
                swapBitmap = BitmapFactory.decodeStream(in);
                in.close();
                swapImageView.setImageBitmap(swapBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private TemplateStyle updateTemplateImage(String selectedPath) {
        if (selectedImageTemplate != null) {
            selectedImageTemplate.setImagePath("file://" + selectedPath);
            TemplateStyle templateStyle=  StyleStore.getInstance().getTemplateStyle();

            if(templateStyle != null && templateStyle.getObjects() != null && templateStyle.getObjects().size() > 0 ){
                // set replaces in place, so the object count and the order of the other objects
                // stay the same.
                templateStyle.getObjects().set(selectedIndex, selectedImageTemplate);
                StyleStore.getInstance().setTemplateStyle(templateStyle);
                return templateStyle;
            }else{
                templateStyle = getIntent().getParcelableExtra("template_style");
                templateStyle.getObjects().set(selectedIndex, selectedImageTemplate);
                StyleStore.getInstance().setTemplateStyle(templateStyle);
                return templateStyle;
            }

        }
        return null;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rescanning on every resume picks up cuts saved while other screens were in front.
        loadImageList();
    }
    @Override
    public void onBackPressed() {
        // This is triggered on back press
        if (AdController.isAdReady(getApplication())) {
            AdController.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    public void loadImageList() {
        // Scans FileConstants.SAVE_FOLDER off the UI thread, then fills the grid on the UI thread.
        // A missing directory or a null listing leaves imagePaths empty, which shows the
        // empty-state text.
        @SuppressLint("StaticFieldLeak") AsyncTask loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Display progress dialog
                progressDialog = new ProgressDialog(ImageSelectionScreen.this);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Scan the files
                imagePaths = new ArrayList<>();
                final File cropImageDir = new File(FileConstants.SAVE_FOLDER);
                if (cropImageDir.exists()) {
                    //Get image files
                    File[] files = cropImageDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            // The match ignores case, so "A.PNG" and "a.png" are both listed.
                            return s.toLowerCase().endsWith(".png");
                        }
                    });

                    // listFiles returns null on an I/O error; the list then stays empty and the
                    // empty text is shown.
                    if(files == null)
                        return null;

                    // Newest files first
                    Arrays.sort(files, new Comparator() {
                        // Compares in descending lastModified order: files modified at 100 and 200
                        // sort as 200, then 100.
                        public int compare(Object o1, Object o2) {
                            Long lastMod1 = ((File) o1).lastModified();
                            Long lastMod2 = ((File) o2).lastModified();
                            return lastMod2.compareTo(lastMod1);
                        }
                    });

                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        imagePaths.add(file.getAbsolutePath());
                    }

                    columnCount = 2;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showImages(aVoid);
            }

            protected void showImages(Void aVoid) {
                // The dialog is created in onPreExecute, so it is dismissed before the grid
                // appears.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Show the images

                recyclerView = (RecyclerView) findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);

                // An empty list hides the grid and shows txtEmpty; a non-empty one gets a new
                // layout manager and adapter.
                if(imagePaths != null && imagePaths.size() > 0){
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtEmpty).setVisibility(View.GONE);

                    recyclerView.setLayoutManager(new GridLayoutManager(ImageSelectionScreen.this, columnCount));
                    showImageGrid(imagePaths);
                }else {
                    recyclerView.setVisibility(View.GONE);
                    findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
                }
                // Pauses thumbnail requests during fast scrolls and resumes them once scrolling
                // slows or becomes idle. Each load replaces the listener of the one before.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Example with threshold 30: dy of 45 pauses requests, dy of 10 resumes
                        // them.
                        if (Math.abs(dy) > scrollThreshold) {
                            // Fast Scroll - Pause loading
                            thumbnailController.pauseRequests();
                        } else {
                            // Slow Scroll - Resume loading
                            refreshThumbnails();
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Resumes on idle as well, because a fling can stop without a slow
                        // onScrolled call.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            refreshThumbnails();
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Builds a new adapter on each load and installs the tap handler that ends this screen's flow.
     */
    private void showImageGrid(ArrayList<String> imagePaths) {
        if (imagePaths == null) return;
        // Show the images in Grid Layout
        CutListAdapter adapter = new CutListAdapter(this, thumbnailController, imagePaths, columnCount);
        recyclerView.setAdapter(adapter);

        // Setup Click Listener
        adapter.setPhotoListener(new CutPhotoListener() {
            @Override
            public void onPhotoSelected(String path) {
                // Same ending as the AI-cut result: either return the path to the caller or go on
                // to the editor.
                if (fromCrazart) {
                    updateTemplateImage(path);
                    Intent intent = new Intent();
                    intent.putExtra("mTrimmedPath", path);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    openPlaceEditor(path);
                }

            }
        });
    }

    /**
     * Passes the updated style, which is null when nothing is replaceable, and finishes so back
     * from the editor skips this list.
     */
    private void openPlaceEditor(String path) {
        TemplateStyle style = updateTemplateImage(path);
        startActivity(new Intent(this, PlaceEditScreen.class).putExtra("template_style", style));
        finish();
    }

    private void refreshThumbnails() {
        // Scroll callbacks can arrive after the activity has gone; ContextUtils decides whether
        // this one is still usable.
        if (!ContextUtils.isValidContext(this)) return;
        // Resume loading thumbnails
        thumbnailController.resumeRequests();
    }

    /**
     * Public with a View parameter so layout onClick attributes can call it; it forwards to the
     * no-argument version.
     */
    public void onClickCamera(View v){
        onClickCamera();
    }

    public void onClickGallery(View v){
        openGallery();
    }
    /**
     * Open the Cut photo using Camera
     */
    public void onClickCamera() {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take the picture, nothing happens and no message is shown.
        if (takePicture.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // If the file can't be made, photoFile stays null and the camera is not started.
                Toast.makeText(this, R.string.place_camera_unavailable, Toast.LENGTH_LONG).show();
            }

            if (photoFile != null) {
                // The authority must match a FileProvider configured for this package name plus
                // ".fileprovider"; otherwise getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName()+".fileprovider",
                        photoFile);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // setFlags replaces any earlier flags, then write permission is added so the
                // camera app can save into the URI.
                takePicture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePicture, 140);
            }
        }
    }

    private void openGallery() {
        Intent openGallery = new Intent(this, GalleryTabsPagerActivity.class);
        openGallery.putExtra("isCutSelected", true);
        openGallery.putExtra("show_cut_option", true);
        startActivityForResult(openGallery, galleryRequestCode);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        cameraPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the screen stays on the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 140:
                    // Skips the cut when no camera file path was recorded.
                    if (!TextUtils.isEmpty(cameraPhotoPath)) {
                        startAICut(cameraPhotoPath);
                    }
                    break;
                case galleryRequestCode:
                    if (data == null) return;
                    startAICut(data.getStringExtra("path"));
                    break;
                case aiCutRequestCode:
                    // Return from AI Cut Process
                    selectedPath = data.getStringExtra("path");

                    if (fromCrazart) {
                        updateTemplateImage(selectedPath);
                        Intent intent = new Intent();
                        intent.putExtra("mTrimmedPath", selectedPath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        openPlaceEditor(selectedPath);
                    }

                    break;
                case editRequestCode:
                    // Return from Edit Process
                    if (fromCrazart) {
                        updateTemplateImage(selectedPath);
                        Intent intent = new Intent();
                        intent.putExtra("mTrimmedPath", selectedPath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        openPlaceEditor(selectedPath);
                    }
                    break;

            }
        }
    }

    /**
     * Every source, camera or gallery, goes through AICutScreen, whose result comes back under
     * aiCutRequestCode with the cut path in "path".
     */
    private void startAICut(String path) {
        // Start the AI Cut process
        Intent aiCutIntent = new Intent(this, AICutScreen.class);
        aiCutIntent.putExtra("result_return", true);
        aiCutIntent.putExtra("launchFromCrazart", true);
        aiCutIntent.putExtra("iscut", true);
        aiCutIntent.putExtra("url", path);
        startActivityForResult(aiCutIntent, aiCutRequestCode);
    }

}
