/*
 * Upgrade screen that binds the billing service on create and starts a purchase for a fixed
 * product id from each of three button handlers through PurchaseHelper. Results arrive in
 * onActivityResult. A successful purchase result marks the app purchased, switches ads to premium,
 * reports SUCCESS through PurchaseVerifyTask and finishes. A non-OK purchase result is reported as
 * FAIL. onCutPhotosClick closes the screen with RESULT_OK and extra_photo_clicked set to true for
 * whatever started it.
 */
package com.km.faceholdlevitation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ads.control.AdController;
import com.android.vending.billing.IInAppBillingService;
import com.km.inapppurchase.PurchaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeAICutScreen extends AppCompatActivity {

    private IInAppBillingService billingService;
    private String url;
    private String licence;
    /**
     * Only the success toast for this code is handled here.
     */
    private final int VIDEO_PRO_REQUEST_CODE = 20004;
    private boolean launchFromCrazart;
    /**
     * Request codes that route onActivityResult into the options and purchase branches; they must
     * stay distinct.
     */
    final private int PURCHASE_OPTIONS_REQUEST_CODE = 204;
    final private int PURCHASE_REQUEST_CODE = 2001;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_aicut_screen);
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        // The extras are optional; without them url, licence and launchFromCrazart keep null, null
        // and false.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            url = data.getString("url");
            licence = data.getString("licence");
            launchFromCrazart = data.getBoolean("launchFromCrazart");
        }
    }

    public void onClickSubscribeMonthly(View view) {
        // Each handler passes billingService as it is, and it stays null until the service
        // connects.
        PurchaseHelper.launchPurchase(billingService, this, "pichole.subscription.weekly01");
    }

    public void onClickSubscribeYearly(View view) {
        PurchaseHelper.launchPurchase(billingService, this, "pichole.subscription.monthly01");
    }

    public void onClickSubscribeOneTime(View view) {
        PurchaseHelper.launchPurchase(billingService, this, "pichole.onetime01");
    }

    ServiceConnection billingConnection = new ServiceConnection() {

        @Override public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override protected void onDestroy() {
        if (billingService != null)
            unbindService(billingConnection);
        super.onDestroy();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results enter the switch; a non-OK result is handled only for
        // PURCHASE_REQUEST_CODE.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VIDEO_PRO_REQUEST_CODE:
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG)
                            .show();
                    break;
                case PURCHASE_OPTIONS_REQUEST_CODE:
                    // Needs a connected billing service. A missing purcaseType extra falls back to
                    // the first subscription product id.
                    if (data != null && billingService != null) {
                        String packageName = data.getStringExtra("purcaseType");
                        if (packageName == null)
                            packageName = "pichole.subscription.weekly01";
                        PurchaseHelper.launchPurchase(billingService, this, packageName);
                    }
                    break;
                case PURCHASE_REQUEST_CODE:
                    if (data != null) {
                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                            // productId must be present or a JSONException skips all marking;
                            // orderId is saved only when it is present.
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                            PurchaseHelper.setPurchased(this, true);
                            if (jo.has("orderId")) {
                                String orderCode = jo.getString("orderId");
                                PurchaseHelper.saveOrderId(this, orderCode);
                            }
                            AdController.setPremium(true);
                            jo.put("RESULT", "SUCCESS");
                            jo.put("RESPONSE_CODE", responseCode);
                            jo.put("launchNumber", HomeActivity.launchCount);
                            PurchaseHelper.PurchaseVerifyTask pvt = new PurchaseHelper.PurchaseVerifyTask(jo);
                            pvt.execute();
                            // finish only schedules the close, so the log line after it still
                            // runs.
                            finish();
                            Log.v("KM", "Success in purchasing :" + sku);
                        } catch (JSONException e1) {
                            Log.v("KM", "Error finishing purchase", e1);
                        }
                    }
                    break;
            }
        } else if (requestCode == PURCHASE_REQUEST_CODE) {
            // A cancelled or failed purchase is reported with RESULT FAIL and the returned
            // RESPONSE_CODE. Any error here, including a null data intent, is caught and logged.
            try {
                Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" +
                        data.getExtras());
                JSONObject jo = new JSONObject();
                jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                jo.put("RESULT", "FAIL");
                jo.put("launchNumber", HomeActivity.launchCount);
                PurchaseHelper.PurchaseVerifyTask pvt = new PurchaseHelper.PurchaseVerifyTask(jo);
                pvt.execute();
            } catch (Throwable e1) {
                Log.v("KM", "Error finishing purchase", e1);
            }
        }
    }

    /**
     * Returns RESULT_OK with extra_photo_clicked set to true and closes the screen.
     */
    public void onCutPhotosClick(View view) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("extra_photo_clicked", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
