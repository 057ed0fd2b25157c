/*
 * Runs the home screen: a grid of photo templates, entry points to template categories and help,
 * and the in-app purchase and subscription flow. onCreate reads the stored premium flag, binds the
 * billing service, checks version thresholds and counts launches. It then either schedules a
 * subscription check or loads ads. onResume reloads templates from assets and a remote list into
 * the adapter, behind a header item. Choosing a template goes through a camera-permission path,
 * which can detour through the system settings screen, before CameraActivity starts. Purchases run
 * from InAppPurchaseOptionsActivity to startPurchase and back through onActivityResult, which
 * records the purchase and restarts this activity.
 */
package com.km.faceholdlevitation;

import android.Manifest;
import android.app.Activity;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ads.control.AdController;
import com.ads.control.AdLoader;
import com.android.vending.billing.IInAppBillingService;
import com.km.faceholdlevitation.adapter.HomeMultiTypeAdapter;
import com.km.faceholdlevitation.advanceedit.prefs.AdTimeTracker;
import com.km.faceholdlevitation.appintro.ui.mainTabs.intro.CrazzartHelp;
import com.km.faceholdlevitation.listener.DownloadActionListener;
import com.km.faceholdlevitation.listener.OnProClickListener;
import com.km.faceholdlevitation.listener.OnTemplateDownloadedListener;
import com.km.faceholdlevitation.camera.CameraActivity;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateLoader;
import com.km.faceholdlevitation.utils.AnimationHelper;
import com.km.faceholdlevitation.utils.AppUsageHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.inapppurchase.PurchaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements Animation.AnimationListener, OnTemplateDownloadedListener, DownloadActionListener, OnProClickListener {

    /**
     * These request codes keep three result paths apart in onActivityResult: the purchase options
     * screen, the billing buy intent, and the app settings screen opened for the camera
     * permission. The permission request itself uses code 0.
     */
    private static final int purchaseRequestCode = 104;
    private static final int billingRequestCode = 1001;
    private static final int settingsRequestCode = 109;


    /**
     * Only billingConnection sets and clears this. It stays null until the bind started in
     * onCreate connects, and it is passed to PurchaseHelper as it stands.
     */
    private IInAppBillingService billingService;
    /**
     * True between onResume and onPause, so onTemplateDownloaded opens the camera only while this
     * screen is in front.
     */
    private boolean isResumed;
    private boolean isPremium;
    private ImageView goProButton;
    /**
     * The adapter receives this same list object, so loadTemplates edits it in place and notifies
     * the adapter instead of replacing it.
     */
    private List<Template> templates = new ArrayList<>();
    private RecyclerView templateList;
    /**
     * Static and public, so it is readable from other classes; it holds the launch count that
     * onCreate stored in AdTimeTracker.
     */
    public static int launchCount;
    private Template selectedTemplate;
    private HomeMultiTypeAdapter templateAdapter;
    /**
     * Set when the camera permission is requested and cleared once it is granted. While it is set,
     * onResume skips reloading templates and startCameraFlow does not ask again.
     */
    private boolean awaitingPermission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPremium = PurchaseHelper.isPurchased(this);

        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        goProButton = (ImageView) findViewById(R.id.fab_enable_go_pro);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPurchase(v);
            }
        });

        templateList = (RecyclerView) findViewById(R.id.list);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // Position 0 is the header item that loadTemplates inserts, so in portrait it spans
            // both columns while each template takes one. Landscape uses four equal columns with
            // no wider header.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0)
                        return 2;
                    else
                        return 1;
                }
            });
            templateList.setLayoutManager(gridLayoutManager);

        } else {
            templateList.setLayoutManager(new GridLayoutManager(this, 4));
        }

        AnimationHelper.startAnimation(this, goProButton, R.anim.anim_zoom_in, this);

        // The activity itself is passed for every listener argument. isPremium is fixed when the
        // adapter is built, so a change of status needs the activity recreated, which the purchase
        // path does.
        templateAdapter = new HomeMultiTypeAdapter(templates, this, this, this, this, isPremium);
        templateList.setAdapter(templateAdapter);

        // BIND_AUTO_CREATE connects asynchronously, so billingService is usable only after
        // billingConnection.onServiceConnected runs.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);

        //Updating
        if ((AdTimeTracker.getSuggestedVersion(this) != -1 || (AdTimeTracker.getRequiredVersion(this) != -1)) && AppUsageHelper.getVersionCode(this) != -1) {
            if (AppUsageHelper.getVersionCode(this) < AdTimeTracker.getSuggestedVersion(this)) {
                showUpgradeDialog(false);
            }
            if (AppUsageHelper.getVersionCode(this) < AdTimeTracker.getRequiredVersion(this)) {
                showUpgradeDialog(true);
            }
        }

        incrementLaunchCount();
        // Reads back the value incrementLaunchCount just stored; the every-third-launch check
        // below uses it.
        launchCount = AdTimeTracker.getLaunchCount(this);

        if (isPremium) {
            AdController.initialize(this, getApplication(), true);
            Handler handler = new Handler();
            // The check is posted on the main thread 3000 ms later and then runs in the
            // background. If it finds no active subscription it clears the stored flag, which
            // takes effect on the next onCreate because the task's onPostExecute does nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SubscriptionCheckTask task = new SubscriptionCheckTask();
                    task.execute();
                }
            }, 3000);

        } else {
            AdController.loadAds(getApplication());
            AdLoader.load(this, null, 1);

            // Opens the purchase options on every third launch: a stored count of 2 becomes 3, and
            // 3 % 3 is 0, so the screen appears; counts 4 and 5 do not open it.
            if(launchCount % 3 == 0){
                Intent optionsIntent = new Intent(this, InAppPurchaseOptionsActivity.class);
                startActivityForResult(optionsIntent, purchaseRequestCode);
            }
        }
    }

    /*Showing user that they need to upgrade their app*/
    private void showUpgradeDialog(boolean isForce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.txt_dialog_upgrade_title);
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // forced variant can be left only through its OK button, which opens the market page.
        builder.setMessage(R.string.txt_latestversion).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openMarketPage(HomeActivity.this, getPackageName());
            }
        });

        // Only the optional prompt gets a cancel button.
        if (!isForce) {
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void openMarketPage(Context context, String packageName) {//To open app ref in google play store

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // An exit ad replaces the normal back behaviour only for non-premium users, when one is
        // ready and AdLoader reports at least one loaded ad; in every other case back finishes as
        // usual.
        if (AdController.isExitAdReady(getApplication()) && !isPremium && AdLoader.getLoadedCount() > 0) {
            AdController.showExitAd(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps billingService in step with the binding: it is set on connect and cleared on
     * disconnect.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

        }
    };

    private void loadTemplates() {

        AsyncTask<String, Void, List<Template>> asyncTask = new AsyncTask<String, Void, List<Template>>() {
            @Override
            protected List<Template> doInBackground(String... params) {

                // Asset templates come first and remote ones are appended. If either list is null
                // the remote ones are dropped, and a null asset list makes the whole result null,
                // which leaves the grid unchanged.
                List<Template> newItems = TemplateLoader.loadAssetTemplates(HomeActivity.this, "All");

                List<Template> remoteTemplates = TemplateLoader.loadRemoteTemplates(HomeActivity.this, "picture_in_hole_all.txt");
                if (newItems != null && remoteTemplates != null)
                    newItems.addAll(remoteTemplates);

                return newItems;
            }

            @Override
            protected void onPostExecute(List<Template> loadedTemplates) {
                super.onPostExecute(loadedTemplates);
                // The toolbar progress bar is hidden whatever the result, including when loading
                // produced nothing.
                findViewById(R.id.toolbar_progress_bar).setVisibility(View.INVISIBLE);

                if (loadedTemplates != null && loadedTemplates.size() > 0) {

                    if (templates != null && loadedTemplates != null) {
                        templates.clear();

                        // The list is cleared and rebuilt on each load so exactly one Header item
                        // sits at index 0, the position the span lookup in onCreate widens.
                        Template headerItem = new Template();
                        headerItem.setType("Header");
                        templates.add(headerItem);

                        templates.addAll(loadedTemplates);

                        templateAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        asyncTask.execute();
    }

    @Override
    public void onTemplateSelected(Template template, boolean requestPermission) {
        // Stored before either branch so the permission callbacks can continue later with the same
        // template.
        selectedTemplate = template;

        if (requestPermission) {
            requestCameraPermission();
        } else {
            startCameraFlow();
        }
    }

    private void startCameraFlow() {
        if (hasCameraPermission()) {
            // Only an available template opens the camera. It travels as the template_style extra,
            // which compiles only because Template is Serializable or Parcelable.
            if (selectedTemplate != null && selectedTemplate.isAvailable()) {
                Intent cameraIntent = new Intent(HomeActivity.this, CameraActivity.class);
                cameraIntent.putExtra("template_style", selectedTemplate);
                startActivity(cameraIntent);
            }
        } else if (!awaitingPermission) {
            requestCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a permission prompt or the settings screen is in progress, coming back here does
        // not reload templates.
        if (!awaitingPermission)
            loadTemplates();
        isResumed = true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // 0 is the code that requestCameraPermission uses. A denial, or an empty result from a
        // cancelled request, shows the rationale dialog that leads to the app settings screen.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                awaitingPermission = false;
                startCameraFlow();
            } else {
                showPermissionRationale();
            }
        }
    }

    public boolean hasCameraPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        awaitingPermission = true;
        // When the system says a rationale should be shown, as it does after an earlier denial,
        // the app shows its own dialog pointing to settings instead of asking again; otherwise it
        // asks directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.CAMERA)) {
            showPermissionRationale();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    private void showPermissionRationale() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.grantPermission))
                .setMessage(R.string.all_permissions_not_granted)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings; the result comes back
                        // under settingsRequestCode, where the permission is checked again.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, settingsRequestCode);
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining leads to a second dialog that either ends the process or
                        // offers the settings page again.
                        showExitDialog();
                    }
                }).setCancelable(false)
                .show();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(HomeActivity.this)
                .setTitle(R.string.exit)
                .setMessage(R.string.permission_dialouge)
                .setPositiveButton(R.string.postive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // App should now close
                        System.exit(0);
                    }
                })
                .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, settingsRequestCode);
                    }
                }).setCancelable(false)
                .show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == settingsRequestCode) {
            // Back from settings: if the permission is still missing, the request path restarts
            // and shows the rationale again; if it was granted, the pending flag is cleared and
            // the camera opens with the stored template.
            if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {

                awaitingPermission = false;
                startCameraFlow();
            }
        } else if (requestCode == purchaseRequestCode) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                // The options screen returns the chosen SKU under the key "purcaseType", and it
                // goes straight to startPurchase.
                String sku = data.getStringExtra("purcaseType");
                startPurchase(sku);

            }

        } else if (requestCode == billingRequestCode) {
            if (resultCode == RESULT_OK && data != null) {

                Log.v("Billing", "Second Purchase result :" + data);

                if (data != null) {
                    // Defaults to 0 when the extra is absent.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    try {

                        // Malformed purchase data throws JSONException, which skips every
                        // following step, so the purchase is neither recorded nor verified here.
                        JSONObject resultObject = new JSONObject(purchaseData);

                        String sku = resultObject.getString("productId");

                        if (resultObject.has("orderId"))
                            PurchaseHelper.saveOrderId(this, resultObject.getString("orderId"));

                        // The purchase is marked locally before verification. The verify task
                        // receives the purchase JSON with RESULT, RESPONSE_CODE and launchNumber
                        // added.
                        PurchaseHelper.setPurchased(this, true);

                        resultObject.put("RESULT", "SUCCESS");
                        resultObject.put("RESPONSE_CODE", responseCode);
                        resultObject.put("launchNumber", launchCount);
                        PurchaseHelper.PurchaseVerifyTask purchaseVerifyTask = new PurchaseHelper.PurchaseVerifyTask(resultObject);
                        purchaseVerifyTask.execute();

                        goProButton.setVisibility(View.GONE);

                        // Starting a new HomeActivity and finishing this one reruns onCreate, so
                        // isPremium, the adapter and the ad setup pick up the new status; the
                        // restart also adds one to the launch count.
                        final Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();

                        Log.v("Billing", "Success in purcahsing :" + sku);
                    } catch (JSONException e) {
                        Log.v("Billing", "Error finishing purchase", e);

                    }
                }
            }
        }
    }

    private void startPurchaseActivity() {
        Intent optionsIntent = new Intent(this, InAppPurchaseOptionsActivity.class);
        startActivityForResult(optionsIntent, purchaseRequestCode);
    }

    @Override
    public void onProClick() {
        startPurchaseActivity();
    }


    private class SubscriptionCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            Log.v("Billing", "Checking if subscription is still active");

            // billingService is passed as it stands when the task runs. A failed check clears the
            // stored purchased flag, so a lapsed subscription makes the app free again on the next
            // launch.
            boolean subscriptionActive = PurchaseHelper.isSubscriptionActive(billingService, HomeActivity.this);
            if (!subscriptionActive) {

                PurchaseHelper.setPurchased(HomeActivity.this, false);
                Log.v("Billing", "Subscription no longer Active");
            } else {
                Log.v("Billing", "Subscription still Active");
            }
            return subscriptionActive;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }

    private void startPurchase(String skuCode) {


        try {
            // An already active subscription skips the buy flow: the flag is saved, AdController
            // switches to premium and a toast is shown instead.
            boolean subscription = PurchaseHelper.isSubscriptionActive(billingService, this);

            if (subscription) {
                Log.v("Billing", "Already purchased so updating profile");

                PurchaseHelper.setPurchased(HomeActivity.this, true);
                AdController.setPremium(true);

                Toast.makeText(HomeActivity.this, getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();

                return;
            }



            Bundle buyIntent;

            // Only this SKU is bought as a one-time "inapp" product; every other SKU is requested
            // as a "subs" subscription.
            if ("pichole.onetime01".equals(skuCode)) {
                buyIntent = billingService.getBuyIntent(3, getPackageName(),
                        skuCode, "inapp", getLocalClassName());
            } else {
                buyIntent = billingService.getBuyIntent(3, getPackageName(),
                        skuCode, "subs", getLocalClassName());
            }
            // BUY_INTENT holds the PendingIntent that starts the store's purchase screen; its
            // result returns through onActivityResult under billingRequestCode.
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");

            Log.v("Billing", "Sending for Second Result");

            // A zero flag mask, zero flag values and zero extra flags leave the intent's flags
            // unchanged.
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    billingRequestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));


        } catch (RemoteException e) {

            Log.v("Billing", "Error while trying to buy", e);

        } catch (IntentSender.SendIntentException ex) {
            Log.v("Billing", "Error while trying to buy with send intent", ex);

        } catch (Exception ex) {
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingService != null) {
            unbindService(billingConnection);
        }
        isResumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onTemplateDownloaded(Template template) {
        // Downloads that finish while the screen is paused are ignored. Otherwise the camera opens
        // only for a template with at least one style.
        if (isResumed) {
            selectedTemplate = template;

            if (selectedTemplate != null && selectedTemplate.getStyles() != null && selectedTemplate.getStyles().size() > 0) {
                startCameraFlow();
            }
        }
    }

    public void onClick3DFrames(View view) {
        // Each category button opens TemplateCategoryScreen with a category name and a list file
        // name as extras; the four click handlers differ only in these two values.
        Intent templateCategoryIntent = new Intent(this, TemplateCategoryScreen.class);
        templateCategoryIntent.putExtra("EXTRA_CATEGORY_NAME", "3dTemplates");
        templateCategoryIntent.putExtra("EXTRA_CATEGORY_URL", "picture_in_hole_3dcontents.txt");
        startActivity(templateCategoryIntent);
    }

    public void onClickLevitation(View view) {
        Intent levitation = new Intent(this, TemplateCategoryScreen.class);
        levitation.putExtra("EXTRA_CATEGORY_NAME", "LevitationTemplates");
        levitation.putExtra("EXTRA_CATEGORY_URL", "picture_in_hole_levitation.txt");
        startActivity(levitation);
    }

    public void onClickCutFrames(View view) {
        Intent cutFrames = new Intent(this, TemplateCategoryScreen.class);
        cutFrames.putExtra("EXTRA_CATEGORY_NAME", "CutPasteTemplates");
        cutFrames.putExtra("EXTRA_CATEGORY_URL", "picture_in_hole_cut_paste.txt");
        startActivity(cutFrames);
    }

    public void onClickGhostFrames(View view) {
        Intent ghostFrames = new Intent(this, TemplateCategoryScreen.class);
        ghostFrames.putExtra("EXTRA_CATEGORY_NAME", "GhostTemplates");
        ghostFrames.putExtra("EXTRA_CATEGORY_URL", "picture_in_hole_ghost.txt");
        startActivity(ghostFrames);
    }

    public void onClickHelp(View view) {
        Intent helpIntent = new Intent(this, CrazzartHelp.class);
        startActivity(helpIntent);
    }

    public void onClickPurchase(View view) {
        // Does the same as onProClick and the go-pro button; the options screen's result returns
        // under purchaseRequestCode.
        Intent optionsIntent = new Intent(this, InAppPurchaseOptionsActivity.class);
        startActivityForResult(optionsIntent, purchaseRequestCode);
    }


    private void incrementLaunchCount() {
        // Reads the count from AdTimeTracker, adds one and stores it back, so each onCreate adds
        // one, including the restart after a purchase.
        launchCount = AdTimeTracker.getLaunchCount(this);
        launchCount += 1;
        AdTimeTracker.setLaunchCount(this, launchCount);
    }

    /**
     * Empty callbacks that the listener passed to AnimationHelper in onCreate must provide; they
     * take no action.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
