package com.km.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

/**
 * Keeps the purchase state of the app and talks to the billing service. Without a bound service
 * nothing is bought and nothing is active, so the app stays unpaid.
 */
public class PurchaseHelper {
    private static final String PREFS = "purchase";
    private static final String KEY_PURCHASED = "purchased";
    private static final String KEY_ORDER_ID = "orderId";
    private static final int PURCHASE_REQUEST_CODE = 2001;

    public static boolean isPurchased(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PURCHASED, false);
    }

    public static void setPurchased(Context context, boolean purchased) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PURCHASED, purchased).apply();
    }

    public static void saveOrderId(Context context, String orderId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ORDER_ID, orderId).apply();
    }

    /** Asks the billing service for the buy intent of sku and starts it; the result comes back under 2001. */
    public static void launchPurchase(IInAppBillingService billingService, Activity activity, String sku) {
        try {
            String type = "pichole.onetime01".equals(sku) ? "inapp" : "subs";
            Bundle buyIntent = billingService.getBuyIntent(3, activity.getPackageName(), sku, type,
                    activity.getLocalClassName());
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.v("Billing", "Error while trying to buy", e);
        }
    }

    /** True when the service lists an owned subscription or one-time purchase. */
    public static boolean isSubscriptionActive(IInAppBillingService billingService, Context context) {
        if (billingService == null) {
            return false;
        }
        for (String type : new String[]{"subs", "inapp"}) {
            try {
                Bundle owned = billingService.getPurchases(3, context.getPackageName(), type, null);
                if (owned.getInt("RESPONSE_CODE") == 0 && !owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty()) {
                    return true;
                }
            } catch (RemoteException e) {
                Log.v("Billing", "Error while reading purchases", e);
            }
        }
        return false;
    }

    /** Reports the outcome of a purchase (its data plus RESULT, RESPONSE_CODE, launchNumber). */
    public static class PurchaseVerifyTask extends AsyncTask<Void, Void, Void> {
        private final JSONObject purchase;

        public PurchaseVerifyTask(JSONObject purchase) {
            this.purchase = purchase;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v("Billing", "Purchase result: " + purchase);
            return null;
        }
    }
}
