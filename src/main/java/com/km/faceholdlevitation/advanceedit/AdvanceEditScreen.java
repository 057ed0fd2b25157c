/*
 * Runs an image cut-out editor. It reads a cropped image path, an original image path and an
 * output path from the launching intent, decodes both images on a background task and hands them
 * to the erase view; if the cropped image could not be decoded, the activity finishes at once. The
 * toolbar click handlers switch the view between eraser, adder, zoom, auto and effect modes,
 * restyle the tool icons and labels, and show or hide the brush fragment to match. Tolerance and
 * brush size arrive through listener callbacks and are passed on to the view. Saving writes the
 * edited bitmap over the cropped path, trims its transparent margins through the native helper,
 * writes the trimmed copy to the output path and returns that path as the activity result.
 */
package com.km.faceholdlevitation.advanceedit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.control.AdController;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.ShareScreen;
import com.km.faceholdlevitation.advanceedit.listener.SelectionListener;
import com.km.faceholdlevitation.gallery.utils.LoadingDialog;
import com.km.faceholdlevitation.utils.AppUsageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdvanceEditScreen extends AppCompatActivity implements EraseView.EraseViewListener, EraseFragment.BrushSizeListener, SelectionListener {
    /**
     * Taken from the erase view when a save starts; the background save step replaces it with its
     * trimmed sub-bitmap before writing the second file.
     */
    Bitmap erasedBitmap;
    Bitmap croppedBitmap;
    /**
     * Decoded from the original path; when it is null the adder tool row is hidden once loading
     * ends.
     */
    Bitmap originalBitmap;
    LinearLayout adderLayout;
    private EraseView eraseView;
    private ImageView eraserButton, adderButton, autoEraseButton, zoomButton, effectButton;
    private TextView adderLabel, eraserLabel, autoLabel, zoomLabel;
    private EraseFragment eraseFragment;
    private FragmentManager fragmentManager;
    private View effectMenuLayout;
    private RelativeLayout mainLayout;
    private String croppedPath, originalPath, trimmedPath;
    /**
     * Kept so that onDestroy can cancel the decode if the activity closes while it is still
     * running.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Tolerance for clean-up: onToleranceChanged updates it, and it is raised to at least 15
     * before each clean-up. It starts at 25, the same value given to the view in initViews.
     */
    private int tolerance = 25;
    /**
     * Set once the view reports a finished automatic removal; after that, entering auto mode also
     * shows the clean-up control.
     */
    private boolean autoRemoveDone;
    /**
     * Created when a save begins; onDestroy dismisses it if one exists.
     */
    private LoadingDialog loadingDialog;
    int mode = 0;

    /**
     * Sets up the toolbar, with the title wrapped in a font color tag and a custom back arrow,
     * then builds the views and starts loading through initViews. An ad is shown only when the ad
     * controller reports one ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanceeditscreen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_advanceEdit);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.txt_advanceedit);
        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.label_edit_cut_photo) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        initViews();
        if (AdController.isAdReady(getApplication())) AdController.showAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_advance_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save runs saveEditedImage directly. The home arrow goes straight to confirmExit and skips
     * the effect-menu check that onBackPressed makes first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveEditedImage();
        } else if (id == android.R.id.home) {
            confirmExit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the brush fragment, registers this activity for the view's load and auto-remove
     * callbacks, and applies eraser styling with the effect menu hidden. It then decodes the two
     * input images on a background task.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.advanceEditMainLayout);
        fragmentManager = getSupportFragmentManager();
        // Kept in a field so that every tool handler can show or hide this same instance and set
        // which of its controls are visible.
        eraseFragment = new EraseFragment();
        replaceFragment(R.id.layout_fragment, eraseFragment, "EraseFragment");
        eraseView = (EraseView) findViewById(R.id.sticker);
        eraseView.setLoadListener(this);
        eraseView.setOnAutoRemoverCompleteListener(this);
        eraserButton = (ImageView) findViewById(R.id.img_erase);
        adderButton = (ImageView) findViewById(R.id.img_adder);
        adderLayout = (LinearLayout) findViewById(R.id.layout_adder);
        zoomButton = (ImageView) findViewById(R.id.img_zoom);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        autoEraseButton = (ImageView) findViewById(R.id.fab_auto_erase);
        adderLabel = (TextView) findViewById(R.id.text_adder);
        eraserLabel = (TextView) findViewById(R.id.text_view_eraser);
        autoLabel = (TextView) findViewById(R.id.text_auto);
        zoomLabel = (TextView) findViewById(R.id.text_zoom);

        // The starting styling marks the eraser as the selected tool: the primary color for its
        // label and icon and the unselected color for all others. onDeleteClick repeats the same
        // pattern.
        adderLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        eraserLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        autoLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        zoomLabel.setTextColor(getResources().getColor(R.color.colorUnselected));

        autoEraseButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        eraserButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        effectButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        adderButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        // Uses the same starting value as the tolerance field, so the view and the activity agree
        // before the first change.
        eraseView.setTolerance(25.0f);
        effectMenuLayout = findViewById(R.id.effectMenuLayout);
        setEffectMenuVisible(false);

        getIntent();
        // Reads the extras and decodes off the main thread. The results land in fields that the
        // post-execute step reads back on the main thread.
        loadTask = new AsyncTask<Void, Void, Void>() {

            LoadingDialog progress;

            @Override
            protected void onPreExecute() {
                progress = new LoadingDialog(AdvanceEditScreen.this);
            }

            @Override
            protected Void doInBackground(Void... params) {

                croppedPath = getIntent().getStringExtra("extra_croppedpath");
                originalPath = getIntent().getStringExtra("extra_originalpath");
                trimmedPath = getIntent().getStringExtra("extra_trimmedpath");
                // Both files must exist, otherwise neither bitmap is decoded and croppedBitmap
                // stays null, which makes the post-execute step finish the activity.
                if (new File(croppedPath).exists() && new File(originalPath).exists()) {
                    croppedBitmap = loadBitmap(croppedPath);
                    originalBitmap = loadBitmap(originalPath);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onBitmapsLoaded(aVoid);
            }

            // Runs on the main thread: dismisses the progress dialog, shows the adder row only
            // when an original image exists, and passes both images to the view. originalBitmap
            // can still be null here if only its decode failed.
            protected void onBitmapsLoaded(Void result) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                if (originalBitmap != null) {
                    adderLayout.setVisibility(View.VISIBLE);
                } else {
                    adderLayout.setVisibility(View.GONE);
                }
                if (croppedBitmap != null) {
                    eraseView.setImages(croppedBitmap, originalBitmap);
                } else {
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Returns null when the file cannot be decoded, as BitmapFactory.decodeFile does.
     */
    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Selects the eraser tool. It closes the effect menu and shows the fragment with brush
     * controls in place of auto controls, then turns off the zoom, effect, auto and adder modes on
     * the view.
     */
    public void onDeleteClick(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        }
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }

        adderLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        eraserLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        autoLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        zoomLabel.setTextColor(getResources().getColor(R.color.colorUnselected));

        autoEraseButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        eraserButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        effectButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        adderButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));

        // Icon naming is inverted: the active tool gets the drawable without the _selected suffix,
        // and the other tools get their _selected variants.
        eraserButton.setImageResource(R.drawable.eraser);
        adderButton.setImageResource(R.drawable.adder_brush_selected);
        zoomButton.setImageResource(R.drawable.zoom_icon_selected);
        effectButton.setImageResource(R.drawable.fx_selected);
        autoEraseButton.setImageResource(R.drawable.ic_auto_fix);

        eraseFragment.setAutoControlsVisibility(View.GONE);
        eraseFragment.setBrushControlsVisibility(View.VISIBLE);
        // INVISIBLE keeps the clean-up control's layout space, unlike the GONE used for the auto
        // controls.
        eraseFragment.setCleanUpVisibility(View.INVISIBLE);
        eraseFragment.setSizeIcon(R.drawable.create_collage_draw_toolsizeadjust);

        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAutoMode(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Same steps as the eraser handler, except that the adder gets the selected styling and adder
     * mode is the only mode turned on.
     */
    public void onAdderClick(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        }
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }

        adderLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        eraserLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        autoLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        zoomLabel.setTextColor(getResources().getColor(R.color.colorUnselected));

        autoEraseButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        eraserButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        effectButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        adderButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));

        eraserButton.setImageResource(R.drawable.eraser_selected);
        adderButton.setImageResource(R.drawable.adder_brush);
        zoomButton.setImageResource(R.drawable.zoom_icon_selected);
        effectButton.setImageResource(R.drawable.fx_selected);
        autoEraseButton.setImageResource(R.drawable.ic_auto_fix);

        eraseFragment.setAutoControlsVisibility(View.GONE);
        eraseFragment.setBrushControlsVisibility(View.VISIBLE);
        eraseFragment.setCleanUpVisibility(View.INVISIBLE);
        eraseFragment.setSizeIcon(R.drawable.create_collage_draw_toolsizeadjust);

        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(true);
        eraseView.setAutoMode(false);
    }

    /**
     * Unlike the brush tools, this hides the fragment, and zoom becomes the only mode enabled on
     * the view.
     */
    public void onZoomClick(View view) {

        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        }
        if (eraseFragment.isVisible()) {
            hideFragment(eraseFragment);
        }

        adderLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        eraserLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        autoLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        zoomLabel.setTextColor(getResources().getColor(R.color.colorPrimary));

        autoEraseButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        eraserButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        effectButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        adderButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));

        eraserButton.setImageResource(R.drawable.eraser_selected);
        adderButton.setImageResource(R.drawable.adder_brush_selected);
        zoomButton.setImageResource(R.drawable.zoom_icon);
        effectButton.setImageResource(R.drawable.fx_selected);
        autoEraseButton.setImageResource(R.drawable.ic_auto_fix);

        eraseView.setZoom(true);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(false);
        eraseView.setAutoMode(false);
    }

    /**
     * Shows the fragment with auto controls in place of brush controls and swaps the size icon for
     * a plus icon. It turns on auto mode without clearing zoom, effect or adder mode. The clean-up
     * control appears here only after an automatic removal has finished.
     */
    public void onClickAutoMode(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        }
        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }
        eraseFragment.setAutoControlsVisibility(View.VISIBLE);
        eraseFragment.setBrushControlsVisibility(View.GONE);

        if (autoRemoveDone) {
            eraseFragment.setCleanUpVisibility(View.VISIBLE);
        }
        adderLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        eraserLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        autoLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        zoomLabel.setTextColor(getResources().getColor(R.color.colorUnselected));
        eraseFragment.setSizeIcon(R.drawable.ic_plus);

        autoEraseButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        eraserButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        effectButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        adderButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));

        autoEraseButton.setImageResource(R.drawable.ic_auto_fix_selected);
        adderButton.setImageResource(R.drawable.adder_brush_selected);
        eraserButton.setImageResource(R.drawable.eraser_selected);
        zoomButton.setImageResource(R.drawable.zoom_icon_selected);

        eraseView.setAutoMode(true);
        eraseView.invalidate();

    }

    /**
     * Toggles the effect menu and enables effect mode whether the menu ends up open or closed, and
     * turns off zoom and adder. Auto mode and the text labels are left as they were.
     */
    public void onEffectClicked(View view) {
        if (eraseFragment.isVisible()) {
            hideFragment(eraseFragment);
        }
        autoEraseButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        eraserButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        effectButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));
        adderButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.colorUnselected));

        eraserButton.setImageResource(R.drawable.eraser_selected);
        adderButton.setImageResource(R.drawable.adder_brush_selected);
        zoomButton.setImageResource(R.drawable.zoom_icon_selected);
        effectButton.setImageResource(R.drawable.fx);

        // setEffectMenuVisible sets the effect icon again, so on closing, the fx_selected drawable
        // replaces the one set just above.
        if (!effectMenuLayout.isShown()) {
            setEffectMenuVisible(true);
        } else {
            setEffectMenuVisible(false);
        }
        eraseView.setEffectMode(true);
        eraseView.setZoom(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Cancels a decode that is still running, dismisses the save dialog, releases the view, then
     * recycles both decoded bitmaps before calling the superclass.
     */
    @Override
    protected void onDestroy() {
        // Only a task in the RUNNING state is cancelled. A cancelled AsyncTask does not call
        // onPostExecute, so the view never receives bitmaps that are about to be recycled.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        eraseView.release();
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

    public void onSaveClick(View view) {
        saveEditedImage();
    }

    /**
     * Back first closes an open effect menu; only a back press with the menu already closed
     * reaches the exit confirmation.
     */
    public void onBackClick(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        } else {
            confirmExit();
        }
    }

    @Override
    public void onBackPressed() {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        } else {
            confirmExit();
        }
    }

    /**
     * With unsaved changes in the view, offers save-and-exit, exit or cancel. Save-and-exit only
     * starts the save, and the save task finishes the activity. Exit and the no-changes path show
     * a ready ad and then call the superclass back handling directly, which bypasses this class's
     * onBackPressed override so the dialog does not open again.
     */
    private void confirmExit() {
        if (eraseView.hasChanges()) {
            // Not cancelable, so the dialog closes only through one of its three buttons.
            new AlertDialog.Builder(this, R.style.AlertDialogStyle).setTitle(getString(R.string.exit_confirmation_dialog_title))
                    .setMessage(getString(R.string.exit_confirmation_dialog_msg))
                    .setCancelable(false).setNeutralButton(getString(R.string.exit_dialog_save_and_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveEditedImage();
                }
            }).setPositiveButton(getString(R.string.exit_dialog_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (AdController.isAdReady(getApplication())) AdController.showAd();
                    AdvanceEditScreen.super.onBackPressed();
                }
            }).setNegativeButton(getString(R.string.exit_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            if (AdController.isAdReady(getApplication())) AdController.showAd();
            super.onBackPressed();
        }
    }

    /**
     * Callback from the view after an automatic removal. It shows the clean-up control right away,
     * and the flag keeps it showing on later returns to auto mode.
     */
    @Override
    public void onAutoRemoveDone() {
        autoRemoveDone = true;
        eraseFragment.setCleanUpVisibility(View.VISIBLE);
    }

    /**
     * Writes PNG, which keeps the alpha of erased areas; the quality value 100 has no effect for
     * PNG. Any existing file is deleted first. If opening or writing fails, an IOException is
     * thrown.
     */
    private void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File f = new File(path);
        FileOutputStream fout = null;
        if (f.exists()) f.delete();
        if (Uri.fromFile(f) != null) {
            try {
                fout = new FileOutputStream(path);
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
                    throw new IOException("Could not write " + path);
            } finally {
                AppUsageHelper.closeQuietly(fout);
            }
        }
    }

    /**
     * Handles request code 0 only. A single granted result shows a confirmation snackbar. Any
     * other result, including the empty arrays of an interrupted request, shows a snackbar whose
     * action opens the app settings. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mainLayout,
                        R.string.permision_available_write,
                        Snackbar.LENGTH_SHORT).show();

            } else {
                Snackbar
                        .make(mainLayout,
                                R.string.write_permissions_not_granted,
                                Snackbar.LENGTH_SHORT)
                        .setAction(R.string.goToPermissionSetting,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShareScreen.openAppSettings(AdvanceEditScreen.this);
                                    }
                                })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Keeps the effect button's selected state and icon in step with the menu, sliding the menu up
     * when it is shown and down when it is hidden.
     */
    public void setEffectMenuVisible(boolean visible) {
        if (visible) {
            effectButton.setSelected(true);
            effectButton.setImageResource(R.drawable.fx);
            effectMenuLayout.setVisibility(View.VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            effectMenuLayout.startAnimation(slideAnimation);
        } else {
            effectButton.setSelected(false);
            effectButton.setImageResource(R.drawable.fx_selected);
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            effectMenuLayout.startAnimation(slideAnimation);
            effectMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the fragment's brush size to the view unchanged.
     */
    @Override
    public void setEraserSize(int size) {
        eraseView.setBrushSize(size);
    }

    /**
     * Takes the bitmap from the view on the main thread, then writes and trims it in the
     * background. With no changes it only shows a toast and leaves the activity open.
     */
    private void saveEditedImage() {
        if (eraseView.hasChanges()) {
            loadingDialog = new LoadingDialog(AdvanceEditScreen.this);
            erasedBitmap = eraseView.getErasedBitmap();
            new AsyncTask<Void, Void, Bitmap>() {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return cropAndSave(params);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    onSaveFinished(result);
                }

                // Writes the full edited bitmap over the cropped path first, then copies its
                // pixels into an int array for the native bounds search.
                protected Bitmap cropAndSave(Void... voids) {
                    try {
                        saveBitmap(erasedBitmap, croppedPath);
                        // The array holds width times height ints, so a 500 x 400 bitmap needs
                        // 200000 entries.
                        int[] pixels = new int[erasedBitmap.getWidth() * erasedBitmap.getHeight()];
                        erasedBitmap.getPixels(pixels, 0, erasedBitmap.getWidth(), 0, 0, erasedBitmap.getWidth(), erasedBitmap.getHeight());
                        // bounds of the non-transparent area: left, right, top, bottom
                        int[] bounds = AutoBgRemoverNdkClass.CropTransparentArea(pixels, erasedBitmap.getWidth(), erasedBitmap.getHeight());
                        // For a 500 x 400 image with content bounds {100, 300, 50, 250},
                        // cropWidth = 200, cropHeight = 200, and the crop starts at (100, 50).
                        int cropWidth = bounds[1] - bounds[0];
                        int cropHeight = bounds[3] - bounds[2];
                        // When the bounds give no positive width or height, the uncropped bitmap
                        // is written as the trimmed file instead.
                        if (cropWidth > 0 && cropHeight > 0) {
                            erasedBitmap = Bitmap.createBitmap(erasedBitmap, bounds[0], bounds[2], cropWidth, cropHeight);
                        }
                        saveBitmap(erasedBitmap, trimmedPath.replace("file://", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    return erasedBitmap;
                }

                // Only the path is returned to the caller, so the bitmap is recycled before
                // finishing. A null result, when the view gave no bitmap or a file could not be
                // written, finishes with RESULT_CANCELED.
                protected void onSaveFinished(Bitmap result) {
                    if (result != null) {
                        result.recycle();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("imgPath", trimmedPath);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    super.onPostExecute(result);
                }
            }.execute();
        } else {
            Toast.makeText(this, R.string.toast_msg_nothing_to_save_edit_screen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zoom is switched off before undo, so the view leaves zoom mode after every undo.
     */
    @Override
    public void onUndo() {
        eraseView.setZoom(false);
        eraseView.undo();
    }

    /**
     * As with undo, zoom is switched off before redo.
     */
    @Override
    public void onRedo() {
        eraseView.setZoom(false);
        eraseView.redo();
    }

    /**
     * Required by SelectionListener; it has no effect on this screen.
     */
    @Override
    public void onSelectionCleared() {
    }

    /**
     * Show and hide keep the same fragment instance and its state, unlike the replace used once at
     * start-up; each transaction fades the fragment in or out.
     */
    private void showFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(fragment).commit();
    }

    private void hideFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(fragment).commit();
    }

    private void replaceFragment(int container, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(container, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Raises the tolerance to at least 15 and stores that value, so a tolerance of 5 becomes 15
     * while 40 is used as it is. The view is marked as edited, so the clean-up counts as a change
     * for save and exit.
     */
    public void onCleanUpClick(View view) {
        if (tolerance < 15)
            tolerance = 15;
        eraseView.setEdited(true);
        eraseView.cleanUp(tolerance);
    }

    /**
     * Only stores the value; it reaches the view at the next clean-up, not when it changes.
     */
    @Override
    public void onToleranceChanged(int tolerance) {
        this.tolerance = tolerance;
    }
}
