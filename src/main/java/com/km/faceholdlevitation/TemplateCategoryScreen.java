/*
 * Shows one category's templates in a grid and opens CameraActivity for a chosen template once
 * camera permission is held. Templates are built from asset templates followed by remote ones,
 * read off the main thread. Permission handling cycles through the system request, a rationale
 * dialog, an exit dialog and the app settings screen; awaitingPermission stops launchCamera from
 * asking again while a request is pending. Pro purchases go from an options activity to the bound
 * billing service's buy intent and back through onActivityResult, which marks the purchase locally
 * and starts a verify task. resumed gates onTemplateDownloaded, so a download that finishes while
 * the screen is paused does not open the camera.
 */
package com.km.faceholdlevitation;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.km.faceholdlevitation.adapter.HomeGridAdapter;
import com.km.faceholdlevitation.appintro.ui.mainTabs.intro.CrazzartHelp;
import com.km.faceholdlevitation.camera.CameraActivity;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateLoader;
import com.km.faceholdlevitation.listener.DownloadActionListener;
import com.km.faceholdlevitation.listener.OnProClickListener;
import com.km.faceholdlevitation.listener.OnTemplateDownloadedListener;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.inapppurchase.PurchaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each activity instance is also passed to the grid adapter as the listener for template
 * selection, downloads and pro clicks.
 */
public class TemplateCategoryScreen extends AppCompatActivity implements
        OnTemplateDownloadedListener, DownloadActionListener, OnProClickListener {

    private String categoryName;
    private String categoryUrl;

    /**
     * Backing list shared with the adapter. New items are appended in place and announced with
     * notifyItemRangeInserted, so the list object must not be replaced.
     */
    private List<Template> templates = new ArrayList<Template>();
    private HomeGridAdapter adapter;
    private RecyclerView recyclerView;
    private String logTag = TemplateCategoryScreen.class.getSimpleName();
    /**
     * The template last chosen or downloaded. launchCamera reads it, so it must be set before any
     * launch, including one that resumes after a permission round-trip.
     */
    private Template selectedTemplate;
    /**
     * Set when a permission request or the rationale dialog is shown and cleared once permission
     * is found granted; while it is true, launchCamera does not ask again.
     */
    private boolean awaitingPermission;
    /**
     * True only between onResume and onPause or onDestroy; onTemplateDownloaded checks it.
     */
    private boolean resumed;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isPro must be read before loadTemplates, because the adapter receives its value when it
        // is built.
        isPro = PurchaseHelper.isPurchased(this);
        setContentView(R.layout.activity_category);
        categoryName = getIntent().getStringExtra("EXTRA_CATEGORY_NAME");
        categoryUrl = getIntent().getStringExtra("EXTRA_CATEGORY_URL");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Two grid columns in portrait and four in any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        loadTemplates();
        // Binds the billing service. billingService stays null until onServiceConnected runs.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        // An ad is shown on entry and again on back press, each time only if the controller
        // reports one ready.
        if (com.ads.control.AdController.isAdReady(getApplication()))
            com.ads.control.AdController.showAd();
    }

    @Override public void onBackPressed() {
        if (com.ads.control.AdController.isAdReady(getApplication()))
            com.ads.control.AdController.showAd();
        super.onBackPressed();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, including the ad check.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadTemplates() {
        // The adapter wraps the shared list while it is still empty, so the grid is attached
        // before loading finishes.
        adapter = new HomeGridAdapter(templates, this, this, this, this, isPro);
        recyclerView.setAdapter(adapter);
        // onPreExecute shows the toolbar spinner on the main thread, doInBackground reads
        // templates off it, and onPostExecute hides the spinner and appends the results.
        new AsyncTask<String, Void, List<Template>>() {

            @Override protected List<Template> doInBackground(String... params) {
                return loadTemplatesInBackground(params);
            }

            @Override protected void onPostExecute(List<Template> loadedTemplates) {
               showTemplates(loadedTemplates);
            }

            @Override protected void onPreExecute() {
                super.onPreExecute();
                findViewById(R.id.toolbar_progress_bar).setVisibility(View.VISIBLE);
            }

            // Asset templates come first and remote ones follow; for example, 3 asset and 5 remote
            // templates give 8 items, with the assets at positions 0 to 2. If the remote list is
            // null, only the asset list is returned; if the asset list is null, null is returned
            // and the remote list is dropped.
            protected List<Template> loadTemplatesInBackground(String[] params) {
                List<Template> freeTemplates =
                        TemplateLoader.loadAssetTemplates(TemplateCategoryScreen.this, categoryName);
                ArrayList<Template> remoteTemplates =
                        TemplateLoader.loadRemoteTemplates(TemplateCategoryScreen.this, categoryUrl);
                if (freeTemplates != null && remoteTemplates != null)
                    freeTemplates.addAll(remoteTemplates);
                return freeTemplates;
            }

            protected void showTemplates(List<Template> loadedTemplates) {
                super.onPostExecute(loadedTemplates);
                findViewById(R.id.toolbar_progress_bar).setVisibility(View.INVISIBLE);
                // A null or empty result only hides the spinner and leaves the grid empty.
                if (loadedTemplates != null && loadedTemplates.size() > 0) {
                    if (templates != null && loadedTemplates != null) {
                        // size is the old count, so the inserted range starts right after the
                        // existing items; for example, 0 existing and 8 loaded notifies positions
                        // 0 to 7.
                        int size = templates.size();
                        templates.addAll(loadedTemplates);
                        adapter.notifyItemRangeInserted(size, loadedTemplates.size());
                    }
                }
            }
        }.execute();
    }

    @Override public void onTemplateSelected(Template template, boolean requestPermission) {
        selectedTemplate = template;
        // true asks for permission first; false lets launchCamera check permission itself and
        // request it if it is missing.
        if (requestPermission)
            requestCameraPermission();
        else
            launchCamera();
    }

    private void launchCamera() {
        // With permission granted, CameraActivity opens only for a non-null template that reports
        // itself available; otherwise nothing happens.
        if (hasCameraPermission()) {
            if (selectedTemplate != null && selectedTemplate.isAvailable()) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("template_style", selectedTemplate);
                startActivity(intent);
            }
        } else {
            // No new request is made while one is already pending.
            if (!awaitingPermission)
                requestCameraPermission();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                                     int[] grantResults) {
        // Request code 0 matches requestCameraPermission. An empty results array is treated as a
        // denial and shows the rationale.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                awaitingPermission = false;
                launchCamera();
            } else {
                showPermissionRationale();
            }
        }
    }

    public boolean hasCameraPermission() {
        return (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") ==
                PackageManager.PERMISSION_GRANTED);
    }

    private void requestCameraPermission() {
        // The flag is set before either branch, so launchCamera will not ask again while the
        // system prompt or the dialog is showing.
        awaitingPermission = true;
        // When the platform says a rationale should be shown, this screen's own dialog replaces
        // the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA"))
            showPermissionRationale();
        else
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.CAMERA" }, 0);
    }

    /**
     * The dialog cannot be cancelled. Yes opens this app's settings page for a result, and no
     * leads to the exit dialog, so the user can only go to settings or on to the exit choice.
     */
    private void showPermissionRationale() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.grantPermission))
                .setMessage(R.string.all_permissions_not_granted)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        // SETTINGS_REQUEST_CODE routes the return to onActivityResult, which
                        // checks permission again.
                        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                showExitDialog();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Positive finishes the activity; negative opens this app's settings page, the same as yes in
     * the rationale dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.exit)
                .setMessage(R.string.permission_dialouge)
                .setPositiveButton(R.string.postive_button, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings, resultCode is ignored and permission is read directly; if it is
        // still missing, the request cycle starts again.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA")
                    == PackageManager.PERMISSION_GRANTED) {
                awaitingPermission = false;
                launchCamera();
            } else {
                requestCameraPermission();
            }
        } else if (requestCode == PURCHASE_REQUEST_CODE) {
            // The options screen returns the chosen product id in the extra purcaseType, which is
            // passed to startPurchase.
            if (resultCode == RESULT_OK && data != null) {
                String purchase = data.getStringExtra("purcaseType");
                startPurchase(purchase);
            }
        } else if (requestCode == SECOND_PURCHASE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Log.v(logTag, "Second Purchase result :" + data);
                if (data != null) {
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        // productId is required: a missing key throws JSONException, which skips
                        // all marking. orderId is saved only when it is present.
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        if (jo.has("orderId")) {
                            String orderCode = jo.getString("orderId");
                            PurchaseHelper.saveOrderId(this, orderCode);
                        }
                        // The purchase is stored locally before verification. The purchase JSON is
                        // then extended with RESULT, RESPONSE_CODE and launchNumber and sent
                        // through PurchaseVerifyTask.
                        PurchaseHelper.setPurchased(this, true);
                        jo.put("RESULT", "SUCCESS");
                        jo.put("RESPONSE_CODE", responseCode);
                        jo.put("launchNumber", HomeActivity.launchCount);
                        PurchaseHelper.PurchaseVerifyTask pvt = new PurchaseHelper.PurchaseVerifyTask(jo);
                        pvt.execute();
                        PurchaseHelper.setPurchased(this, true);
                        com.ads.control.AdController.setPremium(true);
                        Log.v(logTag, "Success in purcahsing :" + sku);
                    } catch (JSONException e1) {
                        Log.v(logTag, "Error finishing purchase", e1);
                    }
                }
            }
        }
    }

    private void openPurchaseOptions() {
        Intent purcahseIntent = new Intent(this, InAppPurchaseOptionsActivity.class);
        startActivityForResult(purcahseIntent, PURCHASE_REQUEST_CODE);
    }

    @Override public void onProClick() {
        openPurchaseOptions();
    }

    private void startPurchase(String purchase) {
        try {
            // An active subscription found through billingService marks the app premium and
            // returns without starting a buy flow.
            if (PurchaseHelper.isSubscriptionActive(billingService, this)) {
                Log.v(logTag, "Already purchased so updating profile");
                PurchaseHelper.setPurchased(this, true);
                com.ads.control.AdController.setPremium(true);
                Toast.makeText(this, getString(R.string.already_purcahsed), Toast.LENGTH_LONG)
                        .show();
                return;
            }
            String packageName = getPackageName();
            Bundle buyIntentBundle = null;
            String buyType = "subs";
            // Only this one product id is bought as type inapp; every other id is bought as subs.
            if ("pichole.onetime01".equals(purchase))
                buyType = "inapp";
            buyIntentBundle =
                    billingService.getBuyIntent(3, packageName, purchase, buyType, getLocalClassName());
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            Log.v(logTag, "Sending for Second Result");
            // Without a BUY_INTENT nothing is launched, so no result comes back.
            if (pendingIntent != null) {
                int requestCode = SECOND_PURCHASE_REQUEST_CODE;
                Intent i = new Intent();
                int flagsMask = Integer.valueOf(0);
                int flagsValues = Integer.valueOf(0);
                int extraFlags = Integer.valueOf(0);
                // The result returns to onActivityResult under SECOND_PURCHASE_REQUEST_CODE. The
                // empty fill-in intent and zero flags leave the pending intent unchanged.
                startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, i,
                        flagsMask, flagsValues, extraFlags);
            }
        } catch (RemoteException e) {
            Log.v(logTag, "Error while trying to buy", e);
        } catch (IntentSender.SendIntentException e) {
            Log.v(logTag, "Error while trying to buy with send intent", e);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps billingService in step with the binding: set on connect and set to null on disconnect.
     */
    ServiceConnection billingConnection = new ServiceConnection() {

        @Override public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override public void onDestroy() {
        super.onDestroy();
        // Unbinds only while billingService is set.
        if (billingService != null)
            unbindService(billingConnection);
        resumed = false;
    }

    @Override protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override public void onTemplateDownloaded(Template template) {
        // Acts only while resumed, so a download that finishes while the screen is paused does not
        // start the camera. A template with no styles is ignored.
        if (resumed) {
            selectedTemplate = template;
            if (selectedTemplate != null && selectedTemplate.getStyles() != null &&
                    selectedTemplate.getStyles().size() > 0)
                launchCamera();
        }
    }

    /**
     * Request codes that separate the three flows in onActivityResult; they must stay distinct
     * from each other and from the permission code 0.
     */
    final private int PURCHASE_REQUEST_CODE = 104;
    final private int SECOND_PURCHASE_REQUEST_CODE = 1001;
    final private int SETTINGS_REQUEST_CODE = 109;
    private com.android.vending.billing.IInAppBillingService billingService;
    /**
     * Read once in onCreate and passed to the adapter; nothing in this class changes it later.
     */
    private boolean isPro;

    public void onClickHelp(View view) {
        Intent i = new Intent(this, CrazzartHelp.class);
        startActivity(i);
    }
}
