/*
 * Shows the finished image held in FileConstants.finalBitmap and shares or saves it. onCreate
 * finishes at once when no bitmap is present, and replaces the bitmap with a watermarked one when
 * PurchaseHelper reports no purchase; the three share rows are shown only when their apps'
 * packages are installed. Each share method inserts the bitmap into MediaStore, builds an
 * ACTION_SEND carrying that URI and a store link with a referrer tag, and aims it at the matching
 * package when one handles the intent. Download goes through the storage permission flow before
 * ShareImageTask saves the bitmap.
 */
package com.km.faceholdlevitation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ads.control.AdController;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.ShareImageTask;
import com.km.inapppurchase.PurchaseHelper;

import java.io.File;
import java.util.List;

public class ShareScreen extends AppCompatActivity {

    private ImageView shareImageView;
    private LinearLayout facebookLayout, instagramLayout, snapchatLayout;
    /**
     * URL-encoded referrer parameter appended after the package name in share messages; each share
     * method adds its own medium name, as in referrerBase + "instagram".
     */
    final String referrerBase = "&referrer=" + "utm_source%3Dsocialshare%26utm_medium%3D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The HTML font tag forces a white title regardless of the theme's text color.
        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.share_title) + "</font>"));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);

        shareImageView = (ImageView) findViewById(R.id.imageShare);
        facebookLayout = (LinearLayout) findViewById(R.id.layout_fb);
        instagramLayout = (LinearLayout) findViewById(R.id.layout_insta);
        snapchatLayout = (LinearLayout) findViewById(R.id.layout_snapchat);
        // Visibility is checked once here; each click handler checks again in case an app was
        // removed since.
        updateShareButtons();

        if (FileConstants.finalBitmap != null) {
            // Replaces the shared static bitmap with the watermarked result, so the preview, every
            // share and the saved file all use it.
            if(!PurchaseHelper.isPurchased(this) && FileConstants.finalBitmap != null) {
                FileConstants.finalBitmap = ShareImageTask.addWatermark(this, FileConstants.finalBitmap);
            }
            shareImageView.setImageBitmap(FileConstants.finalBitmap);
        } else {
            // Without a bitmap there is nothing to show or share.
            finish();
        }

        // Show interstitial ad
        if (AdController.isAdReady(getApplication())) {
            AdController.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, back only shows the ad and the screen stays; without one, back
        // leaves normally.
        if (AdController.isAdReady(getApplication())) {
            AdController.showAd();
        } else {
            super.onBackPressed();
        }
    }

    public void updateShareButtons() {
        if (isFacebookInstalled()) {
            facebookLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }

        if (isInstagramInstalled()) {
            instagramLayout.setVisibility(View.VISIBLE);
        } else {
            instagramLayout.setVisibility(View.GONE);
        }

        if (isSnapchatInstalled()) {
            snapchatLayout.setVisibility(View.VISIBLE);
        } else {
            snapchatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar arrow through onBackPressed so it follows the same ad rule as the
        // back key.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void onDownloadClick(View v) {
        // 127 is the code onRequestPermissionsResult matches to save the image.
        requestStoragePermission(127);
    }

    public void onFbClick(View v) {
        if (isFacebookInstalled()) {
            try {
                shareToFacebook();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.unable_toshare), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.plz_install_app, getString(R.string.facebook)), Toast.LENGTH_SHORT).show();
        }
    }

    public void onInstaClick(View v) {
        if (isInstagramInstalled()) {
            try {
                shareToInstagram();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.unable_toshare), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.plz_install_app, getString(R.string.instagram)), Toast.LENGTH_SHORT).show();
        }
    }

    public void onSnapClick(View v) {
        if (isSnapchatInstalled()) {
            try {
                shareToSnapchat();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.unable_toshare), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.plz_install_app, getString(R.string.snapchat)), Toast.LENGTH_SHORT).show();
        }
    }

    public Boolean isFacebookInstalled() {
        // getPackageInfo throws NameNotFoundException for an absent package, which is the
        // not-installed case.
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            Log.v("KM", "Facebook app installed");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToFacebook() {
        Bitmap mImageBitmap = FileConstants.finalBitmap;

        createCameraDirectory();
        // Stores the bitmap in MediaStore and returns a content URI string for it.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), mImageBitmap, getString(R.string.app_name), null);
        Uri uri = Uri.parse(url);
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
        String packageName = getPackageName();
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // setType and the stream extra are set twice; the later calls win, so the intent goes out
        // as image/jpeg with the MediaStore URI.
        share.setType("text/plain");
        String message = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + packageName + "&referrer=utm_source%3Dsocialshare%26utm_medium%3Dfacebook";
        share.putExtra(android.content.Intent.EXTRA_TEXT, " " + message);
        share.setType("image/jpeg"); // may be image/*
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // Picks the first handler whose package starts with either prefix, checking both for each
        // entry; with no match the package stays unset and any handler may take the intent.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                share.setPackage(info.activityInfo.packageName);
                break;
            }

            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")) {
                share.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(share);
    }

    public Boolean isInstagramInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public void shareToInstagram() {
        Bitmap mImageBitmap = FileConstants.finalBitmap;
        createCameraDirectory();
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), mImageBitmap, getString(R.string.app_name), null);
        Uri uri = Uri.parse(url);
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
        String packageName = getPackageName();
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("text/plain");
        // The same message text as the other shares, ending with the instagram medium.
        String message = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + packageName + referrerBase + "instagram";
        share.putExtra(android.content.Intent.EXTRA_TEXT, " " + message);
        share.setType("image/jpeg"); // may be image/*
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without a matching handler the intent is left unaimed, as in shareToFacebook.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                share.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(share);
    }

    public Boolean isSnapchatInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public void shareToSnapchat() {
        Bitmap mImageBitmap = FileConstants.finalBitmap;
        createCameraDirectory();
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), mImageBitmap, getString(R.string.app_name), null);
        Uri uri = Uri.parse(url);
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
        String packageName = getPackageName();
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.setType("text/plain");
        String message = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + packageName + referrerBase + "snapchat";
        share.putExtra(android.content.Intent.EXTRA_TEXT, " " + message);
        share.setType("image/jpeg"); // may be image/*
        share.putExtra(Intent.EXTRA_STREAM, uri);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                share.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(share);
    }

    /**
     * Called before each MediaStore insert; it creates DCIM/Camera under external storage when
     * absent and ignores the result of mkdirs.
     */
    void createCameraDirectory() {
        File sdCardDir = Environment.getExternalStorageDirectory();


        if (sdCardDir != null)
        {
            File cameraDir = new File(sdCardDir, "DCIM/Camera");
            if (!cameraDir.exists())
            {
                cameraDir.mkdirs();
            }
        }
    }

    private void requestStoragePermission(final int requestCode) {
        // With both read and write granted, the action runs at once and no prompt is shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // We already have the permission
            switch (requestCode) {
                case 127:
                    saveImageToGallery();
                    break;
            }
            return;
        }

        // When a rationale is due, the system prompt is shown only after the user taps the
        // snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.permissions_not_granted_rw,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(ShareScreen.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    })
                    .show();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
    }

    private void saveImageToGallery() {
        ShareImageTask shareImageTask = new ShareImageTask(this, FileConstants.finalBitmap);
        shareImageTask.execute();
    }

    /**
     * NEW_TASK lets the settings screen start in its own task; the URI names this app's details
     * page.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 127:
                // Only write permission is checked here, although read was requested as well.
                if (hasWriteStoragePermission()) {
                    saveImageToGallery();
                } else {
                    // On denial the snackbar offers the app settings page, where the permission
                    // can still be granted.
                    Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.permissions_not_granted_rw,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings(ShareScreen.this);
                                }
                            })
                            .show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean hasWriteStoragePermission() {
        return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public void onCrazartHomeClick(View v) {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes the activities above an existing HomeActivity in this task instead of
        // stacking a new home screen on top.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }
}
