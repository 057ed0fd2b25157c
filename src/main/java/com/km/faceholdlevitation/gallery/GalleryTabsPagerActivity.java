/*
 * Runs the image picker: a ViewPager of one or two tabs whose fragments report picks through the
 * GalleryHost callback onImageChosen, plus a search screen and purchase screens started for
 * results. The pager is built only once write-storage permission is held, either at once in
 * checkStoragePermission or later in onRequestPermissionsResult. A caller that sets isCutSelected,
 * or an intent whose type contains "image/", gets one page and no tabs. A pick normally returns as
 * "path" and "licence" extras. When the screen was opened from an image intent, the pick first
 * goes to AICutScreen, and that result comes back as a media content Uri. The Play billing service
 * is bound in onCreate, used to launch purchases and unbound in onDestroy.
 */
package com.km.faceholdlevitation.gallery;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ads.control.AdController;
import com.km.faceholdlevitation.AICutScreen;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.ShareScreen;
import com.km.faceholdlevitation.gallery.adapter.TabPagerAdapter;
import com.km.faceholdlevitation.gallery.fragment.GalleryFragment;
import com.km.faceholdlevitation.gallery.listener.GalleryHost;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.inapppurchase.PurchaseHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryTabsPagerActivity extends AppCompatActivity implements TabHost.OnTabChangeListener, GalleryHost {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Request codes that onActivityResult switches on. Two other codes, 222 and 2001, appear there
     * as literals, and the literal 20004 equals proRequestCode.
     */
    private final int searchRequestCode = 101;
    private boolean cutSelected;
    /**
     * Number of pager pages: 2 normally and 1 in cut mode. setupPager sets it before building the
     * adapter.
     */
    private int pageCount = 2;
    private final int permissionRequestCode = 124;
    /**
     * True when the launching intent carries an image MIME type; onImageChosen then sends picks to
     * AICutScreen instead of returning them directly.
     */
    private boolean fromImageIntent = false;
    private final int proRequestCode = 20004;
    private final int subscriptionRequestCode = 204;

    private IInAppBillingService billingService;

    /**
     * billingService is non-null only between onServiceConnected and onServiceDisconnected, and
     * onDestroy unbinds only while it is non-null.
     */
    ServiceConnection billingConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            billingService = IInAppBillingService.Stub.asInterface(iBinder);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_tabs_pager);

        // Binds the Play Store billing service by explicit package. Binding is asynchronous, so
        // billingService is set later by billingConnection.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs stay hidden until setupTabs decides whether two pages are shown, and that happens
        // only after permission is held.
        tabLayout.setVisibility(View.GONE);

        if (AdController.isAdReady(getApplication())) {
            AdController.showAd();
        }

        // setupPager runs from here only if permission is already granted; otherwise it waits for
        // onRequestPermissionsResult.
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupPager() {
        /**
         * Initilising Views and variables
         **/
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        viewPager = (ViewPager) findViewById(R.id.viewpagerForGalleryTab);

        Intent intent = getIntent();

        String title = null;
        if (intent != null) {
            cutSelected = intent.getBooleanExtra("isCutSelected", false);
            title = intent.getStringExtra("title");

            if (intent.getType() != null) {
                // Any MIME type containing "image/" (for example image/jpeg) forces cut mode and
                // AICutScreen routing, overriding the isCutSelected extra.
                if (intent.getType().contains("image/")) {
                    Log.e("Image", "Intent");
                    fromImageIntent = true;
                    cutSelected = true;
                }
            }
        }

        // TextUtils.isEmpty covers both a missing and an empty "title" extra, and either one gets
        // the default gallery title.
        if (TextUtils.isEmpty(title)) {
            // Default title
            getSupportActionBar().setTitle(R.string.__gallery_gallery_screen_title);
        } else {
            getSupportActionBar().setTitle(title);
        }

        Log.e("KM", "isCutSelected: " + cutSelected);
        // For example, isCutSelected false gives pageCount 2 and two tabs, while true gives a
        // single page and the tab strip stays hidden.
        if (!cutSelected) {
            pageCount = 2;
        } else {
            pageCount = 1;
        }
        // Initializing the TabPagerAdapter
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), pageCount);
        viewPager.setAdapter(adapter);

        // Add the tabs
        setupTabs();

    }

    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, an indefinite snackbar explains the need and asks again
            // only when its action is tapped; otherwise the system dialog appears at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.root_layout_gallery_activity),
                        R.string.permission_rationale_rw,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(GalleryTabsPagerActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setupPager();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // An empty grantResults array, as after a cancelled request, counts as a denial. A
                // denial leaves the pager unbuilt and offers a shortcut to the app settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupPager();
                } else {
                    Snackbar.make(findViewById(R.id.root_layout_gallery_activity),
                            R.string.permissions_not_granted_read,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShareScreen.openAppSettings(GalleryTabsPagerActivity.this);
                                }
                            })
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Creating tabs inside the tab layout
     **/
    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        if (!cutSelected) {
            pageCount = 2;
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.getTabAt(0).setCustomView(createTabView(0));
            tabLayout.getTabAt(1).setCustomView(createTabView(1));
        } else {
            pageCount = 1;
            tabLayout.setVisibility(View.GONE);

        }
    }

    public View createTabView(int position) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and attachToRoot false, because TabLayout attaches the view
        // through setCustomView.
        final View tab = inflater.inflate(R.layout.__gallery_gallery_custom_tab, null, false);

        ImageView tabIcon = (ImageView) tab.findViewById(R.id.tab_icon);
        TextView tabText = (TextView) tab.findViewById(R.id.tab_text);

        // Positions other than 0 and 1 return the inflated layout with no text or icon set.
        switch (position) {
            case 0:

                tabText.setText(getString(R.string.__gallery_tab_name_gallery));
                tabIcon.setImageResource(R.drawable.folder);
                break;
            case 1:

                tabText.setText(getString(R.string.__gallery_tab_name_top_background));
                tabIcon.setImageResource(R.drawable.topbackground);
                break;

        }

        return tab;
    }

    @Override
    public void onTabChanged(String series_id) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.__gallery_menu_gallery_flickr, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The pick from FlickerSearchActivity returns in onActivityResult under
            // searchRequestCode.
            startActivityForResult(new Intent(GalleryTabsPagerActivity.this, FlickerSearchActivity.class), searchRequestCode);
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are dispatched by request code. For any other result code, only
        // request 2001 is handled, and it reports a failed purchase.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case searchRequestCode:
                    if (data != null) {
                        String url = data.getStringExtra("path");

                        String framedUrl = data.getStringExtra("licence");
                        // Both branches pass isCut false, so a search pick never opens the
                        // purchase screen; a null framedUrl just leaves out the "licence" extra
                        // later.
                        if (framedUrl != null) {
                            onImageChosen(url, framedUrl, false);
                        } else {
                            onImageChosen(url, null, false);
                        }
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    break;
                case 222:
                    // Result from AICutScreen: its "path" is turned into a content Uri and
                    // returned. A null path leaves this screen open.
                    String selectedImagepath = data.getStringExtra("path");
                    if (selectedImagepath != null) {
                        finishWithImage(selectedImagepath);
                    }
                    break;
                case subscriptionRequestCode:
                    if (data != null) {
                        String purchaseType = data.getStringExtra("purcaseType");
                        // A missing "purcaseType" extra falls back to the literal subscription id.
                        // The purchase is then launched through the bound billingService.
                        if (purchaseType == null) {
                            purchaseType = "pichole.subscription.weekly01";
                        }
                        PurchaseHelper.launchPurchase(billingService, this, purchaseType);
                    }
                    break;
                case 20004:
                    Toast.makeText(GalleryTabsPagerActivity.this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                    break;
                case 2001:
                    if (data != null) {
                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                        try {
                            // A missing productId throws JSONException before any state is saved.
                            // Otherwise the order id is stored if present, the purchased flag and
                            // premium ads are set, and the JSON gains RESULT and RESPONSE_CODE
                            // before it goes to PurchaseVerifyTask.
                            JSONObject jo = new JSONObject(purchaseData);
                            String productId = jo.getString("productId");

                            if (jo.has("orderId"))
                                PurchaseHelper.saveOrderId(this, jo.getString("orderId"));

                            PurchaseHelper.setPurchased(this, true);
                            AdController.setPremium(true);
                            jo.put("RESULT", "SUCCESS");
                            jo.put("RESPONSE_CODE", responseCode);

                            PurchaseHelper.PurchaseVerifyTask task = new PurchaseHelper.PurchaseVerifyTask(jo);
                            task.execute();

                            Log.v("KM", "Success in purchasing :" + productId);
                        } catch (JSONException jsonException) {
                            Log.v("KM", "Error finishing purchase", jsonException);
                        }
                    }
                    break;
            }
        } else if (requestCode == 2001) {
            try {
                // The failed-purchase report builds a JSON with RESULT FAIL and the response code.
                // Any error, including a null data intent, is caught as Throwable and only logged.
                Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                JSONObject jo = new JSONObject();
                jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                jo.put("RESULT", "FAIL");
                PurchaseHelper.PurchaseVerifyTask task = new PurchaseHelper.PurchaseVerifyTask(jo);
                task.execute();
            } catch (Throwable jsonException) {
                Log.v("KM", "Error finishing purchase", jsonException);
            }
        }

    }

    private void finishWithImage(String selectedImagepath) {
        Intent i = new Intent();
        File image = new File(selectedImagepath);
        // The image goes back as a MediaStore content Uri through setData, not as a "path" extra
        // like the other return paths.
        i.setData(getImageUri(GalleryTabsPagerActivity.this, image));
        setResult(RESULT_OK, i);
        if (AdController.isAdReady(getApplication())) {
            AdController.showAd();
        }
        finish();
    }

    /**
     * Finds the file's row in the external images table by absolute path and builds a Uri from its
     * _ID; for example, id 42 gives EXTERNAL_CONTENT_URI followed by "/42". If no row matches but
     * the file exists, a new row with that path is inserted and its Uri returned. A missing file
     * yields null. The cursor is closed on each branch.
     */
    public static Uri getImageUri(Context inContext, File image) {
        String path = image.getAbsolutePath();
        ContentResolver cr = inContext.getContentResolver();
        String[] projection = {MediaStore.Images.Media._ID};
        // Select statement
        String where = MediaStore.Images.Media.DATA + "=? ";
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (image.exists()) {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    @Override
    public void onImageChosen(String imageUrl, String framedUrl, boolean isCut) {
        // The top backgrounds tab reports a locked pick (unpurchased) as no image with the flag set.
        if (imageUrl == null && isCut) {
            startActivityForResult(new Intent(this, InAppPurchaseOptionsActivity.class), subscriptionRequestCode);
            return;
        }

        // In image-intent mode a pick goes to AICutScreen under request 222 instead of ending the
        // activity. A null imageUrl only sets RESULT_CANCELED and leaves the screen open.
        if (fromImageIntent) {

            if (imageUrl != null) {

                Intent cutIntent = new Intent(this, AICutScreen.class);
                cutIntent.putExtra("iscut", true);
                cutIntent.putExtra("url", imageUrl);
                startActivityForResult(cutIntent, 222);

            } else {
                if (AdController.isAdReady(getApplication())) {
                    AdController.showAd();
                }

                setResult(RESULT_CANCELED);
            }
        } else {
            // Returns the same "path" and "licence" extras as FlickerSearchActivity, so one result
            // format serves both sources. imageUrl may be null here, which puts a null "path".
            Intent intent = new Intent();
            intent.putExtra("path", imageUrl);
            if (framedUrl != null) {
                intent.putExtra("licence", framedUrl);
            }
            setResult(RESULT_OK, intent);
            if (AdController.isAdReady(getApplication())) {
                AdController.showAd();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When a GalleryFragment instance exists, it is asked first, and the activity leaves only
        // if its onBackPressed returns true. Otherwise the press ends there.
        GalleryFragment gfrag = GalleryFragment.getInstance();
        if (gfrag != null) {
            if (gfrag.onBackPressed()) {
                if (AdController.isAdReady(getApplication())) {
                    AdController.showAd();
                }

                super.onBackPressed();
            }
        } else {
            if (AdController.isAdReady(getApplication())) {
                AdController.showAd();
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens only while billingService is set; after a disconnect it is null and
        // unbindService is skipped.
        if (billingService != null) {
            unbindService(billingConnection);
        }

        super.onDestroy();
    }
}
