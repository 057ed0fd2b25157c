/*
 * Lists the PNG images in the save folder in a two-column grid, newest first, and returns the
 * tapped image's path to the calling screen as a result. Each onResume calls loadPhotos. Its
 * AsyncTask scans the folder into photoPaths off the main thread, then rebuilds the grid, the
 * empty-state text and the scroll listener on the main thread. The scroll listener and
 * refreshThumbnails share imageLoader: they pause its requests during fast scrolls and resume them
 * when scrolling slows or stops. An ad is shown on entry and on back whenever AdController reports
 * one ready.
 */
package com.km.faceholdlevitation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ads.control.AdController;
import com.km.faceholdlevitation.adapter.CutListAdapter;
import com.km.faceholdlevitation.advanceedit.CutPhotoListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;
import com.km.faceholdlevitation.utils.FileConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CroppedPhotosScreen extends AppCompatActivity {

    private RecyclerView photoGrid;
    private ArrayList<String> photoPaths;
    private boolean isRefreshing = false;
    /**
     * Scroll distance in pixels per onScrolled call above which image requests are paused; for
     * example dy of 45 pauses them, while dy of 10 resumes them.
     */
    private int scrollThreshold = 30;
    /**
     * Used both as the GridLayoutManager span count and as the column count given to
     * CutListAdapter, so the two stay in step when it changes.
     */
    private int columnCount = 2;
    private boolean isAdAllowed = false;
    private GlideRequests imageLoader;
    /**
     * Each load creates a new one in onPreExecute; onDestroy dismisses whichever is current so it
     * is not left showing after the activity ends.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoPaths = new ArrayList<>();

        setContentView(R.layout.activity_croppedphotosscreen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.txt_cropped_images);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        imageLoader = ImageLoader.with(this);

        if (AdController.isAdReady(getApplication())){
            AdController.showAd();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Loading here rather than in onCreate rescans the folder every time the screen comes back
        // to the foreground, so images saved meanwhile appear.
        loadPhotos();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (AdController.isAdReady(getApplication())){
            AdController.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadPhotos()
    {
        AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                progressDialog = new ProgressDialog(CroppedPhotosScreen.this);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // Every scan starts from an empty list, so a missing folder or a null listing ends
                // with the empty-state text instead of the previous results.
                photoPaths = new ArrayList<>();
                File directory= new File(FileConstants.SAVE_FOLDER);
                if(directory.exists())
                {
                    File[] list = directory.listFiles(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String name) {
                            // Lower-casing the name makes the match case-insensitive, so both
                            // a.png and B.PNG are listed.
                            return name.toLowerCase().endsWith(".png");
                        }
                    });

                    // listFiles returns null when the path cannot be listed as a directory;
                    // photoPaths then stays empty and onPostExecute shows the empty text.
                    if(list == null)
                        return null;

                    // Sort the saved photos by modified date
                    Arrays.sort( list, new Comparator()
                    {
                        public int compare(Object o1, Object o2) {

                            return compareByModified((File) o1, (File) o2);
                        }

                        public int compareByModified(File f1, File f2)
                        {
                            // Compares f2 against f1 to sort in descending order. With f1 modified
                            // at 100 and f2 at 200, the result is positive, so f1 goes after f2
                            // and the newest file comes first.
                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                        }

                    });

                    // Add the file paths to the list
                    for(File f : list)
                        photoPaths.add(f.getAbsolutePath());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if(progressDialog != null)
                    progressDialog.dismiss();

                // Load the recycler view
                photoGrid = (RecyclerView)findViewById(R.id.list);
                photoGrid.setHasFixedSize(true);
                // A new GridLayoutManager is set on every load and replaces the one from the
                // previous load.
                photoGrid.setLayoutManager(new GridLayoutManager(CroppedPhotosScreen.this, columnCount));
                if(photoPaths != null && photoPaths.size() > 0) {
                    findViewById(R.id.textEmpty).setVisibility(View.GONE);
                    showPhotoGrid(photoPaths);
                } else {
                    // Removing the adapter clears a grid left from an earlier load that had
                    // photos, when this scan finds none.
                    photoGrid.setAdapter(null);
                    findViewById(R.id.textEmpty).setVisibility(View.VISIBLE);
                }

                // Each load replaces the listener of the one before.
                photoGrid.clearOnScrollListeners();
                photoGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The absolute value makes a fast scroll in either direction pause
                        // loading; any slow scroll step resumes it right away.
                        if(Math.abs(dy) > scrollThreshold)
                            imageLoader.pauseRequests();
                        else
                            refreshThumbnails();
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Resumes requests once scrolling stops, which covers a fling whose last
                        // onScrolled step was still above the threshold.
                        if(newState == RecyclerView.SCROLL_STATE_IDLE)
                            refreshThumbnails();
                    }
                });
            }
        };
        loadTask.execute();
    }


    private void showPhotoGrid(ArrayList<String> paths)
    {
        if(paths != null)
        {
            CutListAdapter photoListAdapter = new CutListAdapter(this, imageLoader, paths, columnCount);
            photoGrid.setAdapter(photoListAdapter);
            photoListAdapter.setPhotoListener(new CutPhotoListener() {

                @Override
                public void onPhotoSelected(String photoPath) {
                    // Send user back selected path
                    Intent data = new Intent();
                    // The result carries the absolute file path under the key "path" with
                    // RESULT_OK, and the screen closes at once.
                    data.putExtra("path", photoPath);
                    setResult(RESULT_OK, data);
                    finish();
                }


            });
        }
    }

    private void refreshThumbnails(){
        // Returns without resuming requests when ContextUtils reports this activity is no longer a
        // valid context.
        if(!ContextUtils.isValidContext(this))
            return;
        imageLoader.resumeRequests();
    }
}
