/*
 * Cuts the background out of an image named by the launching intent's "url" extra, using a remote
 * service and then a native cleanup pass, and saves the results. onCreate loads the free limit and
 * usage count, then either opens the upgrade screen or starts the cut. The cut runs in an
 * AsyncTask that uploads a scaled copy and reports numeric state codes to onProgressUpdate on the
 * UI thread; those codes drive the progress view, the error toasts and, on success, the save
 * chain. The save chain writes three PNGs in parallel tasks, and when "result_return" is set it
 * returns the final path once all three finish.
 */
package com.km.faceholdlevitation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ads.control.AdController;
import com.km.cutapi.RemoteCutApi;
import com.km.cutapi.listener.ProgressListener;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.faceholdlevitation.advanceedit.prefs.AdTimeTracker;
import com.km.faceholdlevitation.gallery.GalleryTabsPagerActivity;
import com.km.faceholdlevitation.gallery.utils.LoadingDialog;
import com.km.faceholdlevitation.utils.AppUsageHelper;
import com.km.faceholdlevitation.utils.BitmapScaler;
import com.km.faceholdlevitation.utils.DexatiProgressView;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.NetworkUtils;
import com.km.inapppurchase.PurchaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AICutScreen extends AppCompatActivity {

    /**
     * Both fields start equal, so the count reads as being at the limit until onCreate loads the
     * real values, which it does before the gate checks them.
     */
    private int usageCount = 100;
    private int freeLimit = 100;
    private ImageView responseImage;
    private TextView responseText;
    private DexatiProgressView progressView;
    private Button newImageButton, retryButton;
    private LinearLayout errorLayout;
    private TextView counterText;
    private String url, licence;
    private Bitmap originalBitmap, resultBitmap;
    int progress;
    /**
     * These are the bounds for decoding and FIT-scaling the copy that is uploaded, not the size of
     * the final result.
     */
    private int maxWidth = 500, maxHeight = 500;
    /**
     * Set to false before a save that does not return a result, and set to true when
     * RecycleSaveTask completes.
     */
    private boolean saved;
    Menu menu;
    private String editPath, resultPath, cutPath;
    /**
     * Counts completed SaveStepTask runs. In the result-return branch, returnResult runs when this
     * reaches 3.
     */
    private int finishedCount;
    private LoadingDialog loadingDialog;
    private AsyncTask<String, Integer, Void> processTask;
    Timer progressTimer;
    /**
     * The view's maximum. Real upload percentages cover only 0 to 99, and the timer then creeps
     * from 100 to 350 at one step per 800 ms, which takes about 200 seconds at most.
     */
    private int maxProgress = 350;
    final private int UPGRADE_REQUEST_CODE = 901;
    final private int CROPPED_PHOTOS_REQUEST_CODE = 902;
    /**
     * The handler is created with the activity on the main thread, so timer ticks sent as what 5
     * with the value in arg1 update the view on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 5) {
                progressView.updateProgress(msg.arg1, "");
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aicut);
        // initViews must run first because it reads url and licence, and both are passed on by
        // either branch below.
        initViews();
        freeLimit = AdTimeTracker.getFreeLimit(this);
        loadUsageCount();
        // Purchased users always go on to the cut. Other users go on only while usageCount <
        // freeLimit; for example, with a limit of 3 a count of 3 opens the upgrade screen.
        if (!PurchaseHelper.isPurchased(this) && usageCount >= freeLimit) {
            Intent intent = new Intent();
            intent.setClass(this, UpgradeAICutScreen.class);
            intent.putExtra("url", url);
            intent.putExtra("iscut", true);
            intent.putExtra("licence", licence);
            // Waits for the upgrade screen: its "my cut photos" leads on to the saved cuts.
            startActivityForResult(intent, UPGRADE_REQUEST_CODE);
        } else {
            startCut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPGRADE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("extra_photo_clicked", false)) {
                startActivityForResult(new Intent(this, CroppedPhotosScreen.class), CROPPED_PHOTOS_REQUEST_CODE);
            } else {
                // Any upgrade-screen outcome other than a clicked photo ends this screen.
                finish();
            }
        } else if (requestCode == CROPPED_PHOTOS_REQUEST_CODE) {
            // The picked saved cut becomes this screen's result.
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("path") != null) {
                resultPath = data.getStringExtra("path");
                returnResult();
            } else {
                finish();
            }
        } else if (requestCode == 898 && resultCode == RESULT_OK && data != null) {
            // The new image is cut by this screen started over on it, through the free-limit gate.
            getIntent().putExtra("url", data.getStringExtra("path"));
            // The rebuilt screen runs onCreate again, and its initViews reads the path just stored
            // in the intent.
            recreate();
        }
    }

    private void startCut() {
        // With no network the screen does not wait or offer a retry: showErrorAndFinish toasts and
        // closes with RESULT_CANCELED.
        if (NetworkUtils.isNetworkAvailable(this)) {
            retryButton.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            responseText.setVisibility(View.VISIBLE);
            startCutTask(url);

        } else {
            showErrorAndFinish(true);

        }
    }

    /**
     * The flag only picks which message to show. Both paths cancel the result and finish.
     */
    private void showErrorAndFinish(boolean isNetworkError) {
        if (isNetworkError) {
            Toast.makeText(AICutScreen.this, getString(R.string.txt_network_error1) + getString(R.string.txt_network_error2), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(AICutScreen.this, getString(R.string.txt_server_error1), Toast.LENGTH_LONG).show();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reached for state 111, which covers a local decode or IO failure as well as a Volley error.
     */
    private void showBusyAndFinish() {

        Toast.makeText(AICutScreen.this, getString(R.string.txt_server_error_server_busy), Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();

    }

    private void initViews() {
        // Missing extras leave url and licence null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            licence = bundle.getString("licence");
        }
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        responseImage = (ImageView) findViewById(R.id.iv_response);
        progressView = (DexatiProgressView) findViewById(R.id.iv_progress);
        setupProgressView();
        responseText = (TextView) findViewById(R.id.tv_process_msg);
        errorLayout = (LinearLayout) findViewById(R.id.layoutErrorMsgs);
        counterText = (TextView) findViewById(R.id.txtCounter);
        newImageButton = (Button) findViewById(R.id.button_newImage);
        retryButton = (Button) findViewById(R.id.button_retry);
        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the view to 0 before picking another image, because the gallery result
                // recreates the screen.
                setupProgressView();
                openGallery();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCut();
            }
        });
    }

    private void openGallery() {
        Intent imageGalleryIntent = new Intent(this, GalleryTabsPagerActivity.class);
        imageGalleryIntent.putExtra("isCutSelected", true);
        imageGalleryIntent.putExtra("title", getString(R.string.gallery));
        // Request code 898 is handled in onActivityResult, which restarts this screen on the
        // picked path.
        startActivityForResult(imageGalleryIntent, 898);
    }

    /**
     * State codes sent through publishProgress: 131 means the scaled input is ready for preview,
     * 100 carries the upload percentage in values[1], 121 means success, 111 means failure, and
     * 151 means the server's image was empty.
     */
    private void startCutTask(String imgPath) {
        processTask = new AsyncTask<String, Integer, Void>() {
            @Override
            protected Void doInBackground(String... strings) {

                try {
                    int width = AICutScreen.this.maxWidth, height = AICutScreen.this.maxHeight;

                    // Decodes within the 500x500 bounds and then FIT-scales, so the preview and
                    // upload never exceed them.
                    Bitmap originalImage = AppUsageHelper.decodeBitmap(strings[0], width, height);
                    originalImage = BitmapScaler.scale(originalImage, width, height, BitmapScaler.ScaleType.FIT);
                    String root = FileConstants.TEMP_FOLDER;

                    File mFolder = new File(root);
                    if (!mFolder.exists())
                        mFolder.mkdirs();
                    // The name joins the current millis, the CUTED_ marker and ".png". This path
                    // is handed to requestCut and deleted when a response arrives.
                    cutPath = root + File.separator + System.currentTimeMillis()
                            + FileConstants.CUTED_ + ".png";

                    if (originalImage != null) {

                        AICutScreen.this.saveBitmap(originalImage, cutPath);

                        // For now resultBitmap holds the scaled input so state 131 can preview it.
                        // The successful response replaces it.
                        AICutScreen.this.resultBitmap = originalImage;
                        publishProgress(131);

                        RemoteCutApi.requestCut(AICutScreen.this, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                publishProgress(111);

                            }
                        }, new Response.Listener<byte[]>() {
                            @Override
                            public void onResponse(byte[] response) {

                                File myFile = new File(cutPath);
                                if (myFile.exists())
                                    myFile.delete();

                                // Decodes against url, the full-size source, not the 500x500
                                // temporary copy, so the result has the original image's
                                // proportions.
                                resultBitmap = AICutScreen.this.decodeResult(AICutScreen.this, response, url);

                                if (resultBitmap != null) {
                                    // The cleanup radius is 15. Only after this step does the
                                    // bitmap count as the final result.
                                    resultBitmap = removeBackground(resultBitmap, 15);
                                    publishProgress(121);

                                } else {
                                    publishProgress(151);
                                }
                            }
                        }, new ProgressListener() {
                            @Override
                            public void onProgress(long num, int percentage) {
                                publishProgress(100, percentage);
                            }
                        }, cutPath);

                    } else {
                        publishProgress(111);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    publishProgress(111);
                } catch (Exception e) {
                    e.printStackTrace();
                    publishProgress(111);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

                int state = values[0];
                switch (state) {

                    case 131:
                        // Wraps the preview in a 3-pixel black border.
                        resultBitmap = AppUsageHelper.addBorder(resultBitmap, 3, Color.BLACK);
                        responseImage.setImageBitmap(resultBitmap);
                        break;

                    case 111:
                        // Cancels before finishing so the task's remaining callbacks cannot touch
                        // the closing screen.
                        cancel(true);
                        showBusyAndFinish();
                        break;

                    case 100:
                        if (values != null && values.length > 1) {
                            updateProgress(values[1]);
                        }
                        break;

                    case 121:
                        // Reloads the stored count first, so the increment builds on the persisted
                        // value and not on one read at onCreate.
                        loadUsageCount();
                        saveResults(resultBitmap);
                        incrementUsage();

                        break;

                    case 151:

                        cancel(true);
                        showErrorAndFinish(false);

                        break;
                }
                super.onProgressUpdate(values);
            }
        }.execute(imgPath);
    }

    /**
     * Decodes the original at screen size and keeps it in originalBitmap for the later cut-file
     * save. It then decodes the server bytes, scales them to the original's width and height, and
     * passes both to mergeWithMask. An empty decode returns null, which the caller maps to state
     * 151.
     */
    private Bitmap decodeResult(Context context, byte[] result, String imagePath) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            originalBitmap = AppUsageHelper.decodeBitmap(imagePath, metrics.widthPixels, metrics.heightPixels);


            Bitmap resultRemote = BitmapFactory.decodeByteArray(result, 0, result.length);
            if (AppUsageHelper.isEmptyBitmap(resultRemote)) {
                return null;
            }

            resultRemote = BitmapScaler.scale(resultRemote, originalBitmap.getWidth(), originalBitmap.getHeight(), BitmapScaler.ScaleType.FIT);
            // Decoded bitmaps can be immutable, so an ARGB_8888 mutable copy is made before
            // merging.
            if (!resultRemote.isMutable()) {
                resultRemote = resultRemote.copy(Bitmap.Config.ARGB_8888, true);
            }


            resultRemote = AppUsageHelper.mergeWithMask(originalBitmap, resultRemote, originalBitmap.getWidth(), originalBitmap.getHeight());
            return resultRemote;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Besides reporting the "result_return" extra, this reveals the save item when the user is
     * purchased or still under the limit.
     */
    private boolean isResultReturn() {
        boolean isReturn = getIntent().getBooleanExtra("result_return", false);
        if (isReturn) {
            if (menu != null) {
                if (PurchaseHelper.isPurchased(this) || usageCount < freeLimit) {
                    menu.findItem(R.id.action_save).setVisible(true);
                }
            }
        }
        return isReturn;
    }


    /**
     * The quality value 100 has no effect on lossless PNG. IO errors are printed and swallowed, so
     * a failed write leaves no file and no error, and the stream is always closed in finally.
     */
    private void saveBitmap(Bitmap bitmap, String filename) {

        Uri uri = Uri.fromFile(new File(filename));
        if (uri == null) {

            return;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUsageHelper.closeQuietly(out);
        }
    }

    /**
     * Percentages below 100 are shown directly. Reaching 100 hands control to the timer, which
     * continues from that value.
     */
    private void updateProgress(int prg) {
        progress = prg;
        if (progress < 100) {
            progressView.updateProgress(progress, "");
        } else {
            startFakeProgress();
        }

    }

    /*
     * Once the upload is complete, keeps advancing the progress slowly
     * until the result arrives or the maximum is reached.
     */
    private void startFakeProgress() {
        progressTimer = new Timer();
        // The first tick comes after 1 ms and then every 800 ms on the timer's own thread, so the
        // view is updated only through the handler.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progress < maxProgress) {
                    progress++;
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                    }
                } else {
                    // The timer cancels itself once progress reaches maxProgress.
                    stopFakeProgress();

                }
            }
        }, 1L, 800L);

    }

    /**
     * Does nothing if no timer was started, so onDestroy can always call it.
     */
    private void stopFakeProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
    }

    private void setupProgressView() {
        // Keeps the view's scale at maxProgress so the timer's values up to 350 fit it.
        progressView.setMaxProgress(maxProgress);
        progressView.setWaveColor("#ff1744");
        progressView.updateProgress(0, "");
    }

    /**
     * All three paths share one timestamp T: the edit and cut files go to the temp folder as
     * T+EDITED_.png and T+CUTED_.png, and the final file goes to the save folder as T+FINAL_.png.
     */
    private void saveResults(final Bitmap bitmap) {
        String root = FileConstants.TEMP_FOLDER;

        File mFolder = new File(root);
        if (!mFolder.exists())
            mFolder.mkdirs();
        long time = System.currentTimeMillis();

        editPath = root + File.separator + time + FileConstants.EDITED_ + ".png";
        // This reuses the field: the earlier temporary upload file was already deleted in
        // onResponse.
        cutPath = root + File.separator + time + FileConstants.CUTED_ + ".png";

        root = FileConstants.SAVE_FOLDER;
        mFolder = new File(root);
        if (!mFolder.exists())
            mFolder.mkdirs();

        resultPath = root + File.separator + time + FileConstants.FINAL_ + ".png";


        // Creates .nomedia off the UI thread first. onPostExecute then queues the actual writes
        // from the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                createNoMediaInBackground(params);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                continueSave(aVoid);
            }

            protected Void createNoMediaInBackground(Void... params) {
                createNoMediaFile();
                return null;
            }

            protected void continueSave(Void result) {

                if (bitmap.isRecycled() || bitmap == null)
                    return;

                // When returning a result, all three writes are SaveStepTasks, so their shared
                // counter reaches 3 and triggers returnResult. Only the final file is passed
                // through prepareForSave.
                boolean isResultReturn = getIntent().getBooleanExtra("result_return", false);
                if (isResultReturn) {
                    SaveStepTask resultSaveTask = new SaveStepTask(bitmap, resultPath, true);
                    SaveStepTask editSaveTask = new SaveStepTask(bitmap, editPath, false);
                    SaveStepTask cutSaveTask = new SaveStepTask(originalBitmap, cutPath, false);


                    // Queue order does not fix completion order, because executeTask runs these in
                    // parallel.
                    executeTask(editSaveTask);
                    executeTask(resultSaveTask);
                    executeTask(cutSaveTask);

                } else {

                    // In this branch only one SaveStepTask runs, so the counter cannot reach 3
                    // from this save alone. SaveDismissTask closes the dialog, and RecycleSaveTask
                    // frees the original after writing it.
                    saved = false;

                    SaveDismissTask resultSaveTask = new SaveDismissTask(bitmap, resultPath);
                    SaveStepTask editSaveTask = new SaveStepTask(bitmap, editPath, false);
                    RecycleSaveTask originalSaveTask = new RecycleSaveTask(originalBitmap, cutPath);

                    executeTask(resultSaveTask);
                    executeTask(editSaveTask);
                    executeTask(originalSaveTask);

                }

                super.onPostExecute(result);
            }
        }.execute();

    }


    /**
     * On Honeycomb and later this uses the thread pool so the writes overlap, instead of running
     * one after another on the serial default.
     */
    private void executeTask(AsyncTask<Void, Void, Void> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }


    /**
     * Writes the final image after prepareForSave. If preparing throws, it writes the unprepared
     * bitmap instead. It then dismisses any loading dialog on the UI thread.
     */
    class SaveDismissTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public SaveDismissTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return processInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPostDismiss(aVoid);
        }

        protected Void processInBackground(Void... params) {

            try {
                bitmap = AppUsageHelper.prepareForSave(bitmap);
                saveBitmap(bitmap, path);
            } catch (Exception e) {
                saveBitmap(bitmap, path);
            }

            return null;
        }

        protected void onPostDismiss(Void result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();

                loadingDialog = null;
            }

        }
    }

    /**
     * Writes the bitmap and then recycles it. Any later task given the same bitmap sees isRecycled
     * and skips its write.
     */
    class RecycleSaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public RecycleSaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return recycleInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onRecycled(aVoid);
        }

        protected Void recycleInBackground(Void... params) {
            if (!bitmap.isRecycled()) {
                saveBitmap(bitmap, path);
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            return null;
        }

        protected void onRecycled(Void result) {
            saved = true;

        }
    }

    /**
     * Writes one bitmap to one path, optionally after prepareForSave. Completion is counted in
     * onPostExecute on the UI thread, so finishedCount is only changed from that thread.
     */
    class SaveStepTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        String path;
        boolean scaleFirst;

        public SaveStepTask(Bitmap bitmap, String path, boolean scaleFirst) {

            this.bitmap = bitmap;
            this.path = path;
            this.scaleFirst = scaleFirst;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaved(aVoid);
        }

        protected Void saveInBackground(Void... params) {
            // Skips the write when the bitmap was already recycled, but still counts as finished.
            if (!bitmap.isRecycled()) {
                if (scaleFirst) {
                    bitmap = AppUsageHelper.prepareForSave(bitmap);
                }
                saveBitmap(bitmap, path);
                System.gc();
            }
            return null;
        }

        protected void onSaved(Void result) {
            finishedCount++;
            if (finishedCount == 3) {
                if (getIntent().getBooleanExtra("result_return", false)) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();

                        loadingDialog = null;
                    }
                    progressView.setVisibility(View.GONE);
                    responseText.setVisibility(View.GONE);
                    returnResult();
                }
            }
        }
    }

    /**
     * Returns the final path with open_advance_edit set to false. Without "result_return" it only
     * finishes, leaving whatever result was set earlier.
     */
    private void returnResult() {
        if (getIntent().getBooleanExtra("result_return", false)) {
            Intent resultReturnIntent = new Intent();
            resultReturnIntent.putExtra("path", resultPath);
            resultReturnIntent.putExtra("open_advance_edit", false);
            setResult(RESULT_OK, resultReturnIntent);
        }
        finish();
    }

    /**
     * An empty .nomedia file tells the Android media scanner to skip the temp folder. A creation
     * failure is printed and ignored.
     */
    private void createNoMediaFile() {

        String root = FileConstants.TEMP_FOLDER;

        File mFolder = new File(root);
        if (!mFolder.exists())
            mFolder.mkdirs();
        String nomedia = root + File.separator + ".nomedia";

        File noMedia = new File(nomedia);
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the pixels row by row into one int array (for example 500x400 gives 200000 entries),
     * runs the native cleanup with the given radius, and builds a new ARGB_8888 bitmap of the same
     * size from the returned array.
     */
    private Bitmap removeBackground(Bitmap bitmap, int rSize) {
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[] pixelsData = AutoBgRemoverNdkClass.removerFromNdkCleanUp(data, -1, -1, bitmap.getWidth(), bitmap.getHeight(), rSize);
        bitmap = Bitmap.createBitmap(pixelsData, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // The menu is inflated only when a result is expected, and its save item starts hidden
        // until isResultReturn reveals it.
        if (getIntent().getBooleanExtra("result_return", false)) {
            menu = optionsMenu;
            getMenuInflater().inflate(R.menu.menu_aicut, menu);
            menu.findItem(R.id.action_save).setVisible(false);
        }
        return super.onCreateOptionsMenu(optionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Saves only when a result is expected, the user is allowed, and a result exists. The
        // dialog created here is dismissed by SaveDismissTask or by the third SaveStepTask.
        if (id == R.id.action_save && isResultReturn()) {
            if (usageCount < freeLimit || PurchaseHelper.isPurchased(AICutScreen.this)) {
                if (resultBitmap != null) {
                    loadingDialog = new LoadingDialog(AICutScreen.this);
                    saveResults(resultBitmap);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and cancels the cut so neither one posts to a destroyed screen.
        stopFakeProgress();
        if (processTask != null && !processTask.isCancelled()) {
            processTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * Prefers the count from AppUsageHelper, parsed as an int. Null, empty or unparsable text such
     * as "abc" falls back to AdTimeTracker's saved count.
     */
    private void loadUsageCount() {
        String count;
        try {
            count = AppUsageHelper.readUsageCount();
            if (count != null && !TextUtils.isEmpty(count)) {
                usageCount = Integer.parseInt(count);
            } else {
                usageCount = AdTimeTracker.getSavedUsageCount(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            usageCount = AdTimeTracker.getSavedUsageCount(this);
        }
    }

    /**
     * Caps the count at freeLimit (with a limit of 3, a count of 3 stays 3) and writes it to both
     * stores so either one can be read back.
     */
    private void incrementUsage() {
        if (usageCount < freeLimit) {
            usageCount++;
        }
        AdTimeTracker.saveUsageCount(this, usageCount);
        AppUsageHelper.writeUsageCount(usageCount + "");
    }

    @Override
    public void onBackPressed() {
        // Shows an ad only if one is ready, then continues with normal back handling.
        if (AdController.isAdReady(getApplication())) {
            AdController.showAd();
        }
        super.onBackPressed();
    }

}
