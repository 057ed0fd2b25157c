package com.km.inapppurchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.km.faceholdlevitation.R;

/**
 * Shows the three ways to go pro (weekly or monthly subscription, or a one-time purchase). The one
 * picked goes back to the caller as the SKU in the extra "purcaseType"; the caller starts the
 * purchase. Closing the screen returns no choice.
 */
public class InAppPurchaseOptionsActivity extends AppCompatActivity {

    private static final String SKU_WEEKLY = "pichole.subscription.weekly01";
    private static final String SKU_MONTHLY = "pichole.subscription.monthly01";
    private static final String SKU_ONETIME = "pichole.onetime01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_options);
        findViewById(R.id.btn_option_weekly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(SKU_WEEKLY);
            }
        });
        findViewById(R.id.btn_option_monthly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(SKU_MONTHLY);
            }
        });
        findViewById(R.id.btn_option_onetime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(SKU_ONETIME);
            }
        });
        findViewById(R.id.btn_option_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void choose(String sku) {
        Intent result = new Intent();
        result.putExtra("purcaseType", sku);
        setResult(RESULT_OK, result);
        finish();
    }
}
