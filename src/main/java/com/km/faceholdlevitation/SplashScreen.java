package com.km.faceholdlevitation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.km.settings.CutSettings;
import com.km.faceholdlevitation.advanceedit.prefs.AdTimeTracker;
import com.km.faceholdlevitation.utils.AdServerRequestTask;
import com.km.faceholdlevitation.utils.NetworkUtils;

/**
 * Goes home after splashDelayMillis or on a non-null ad-server response, whichever comes first.
 * navigated keeps it from going home twice, and neither goes home once the user has left the
 * screen. Without a network it goes home immediately and no request is sent.
 */
public class SplashScreen extends AppCompatActivity implements AdServerRequestTask.AdLoadListener {


    private boolean navigated;
    private long splashDelayMillis = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (NetworkUtils.isNetworkAvailable(this)) {
            //  Navigate to home screen after delay
            Handler mHandler = new Handler();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!navigated && !isFinishing()) {
                        navigated = true;
                        Intent homeIntent = new Intent(SplashScreen.this, HomeActivity.class);
                        startActivity(homeIntent);
                        finish();

                    }
                }
            }, splashDelayMillis);


            // Do a request to remote server
            AdServerRequestTask remoteAdTask = new AdServerRequestTask(this, this);
            String splashService = "http://apps.example/adserver/api/2/" + "cutpastephotoslaunch";
            remoteAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, splashService);

        } else {
            // Network is not connected. Go to home screen immediately.
            goToHome();
        }
    }

    private void goToHome() {
        navigated = true;
        Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onAdResponse(CutSettings cutSettings) {
        // A null response is ignored and the delayed runnable navigates instead. The last-shown
        // time is saved only on a non-null response.
        if (cutSettings != null && !navigated && !isFinishing()) {
            // Got the server response. Record the time and go home.
            AdTimeTracker.saveLastShownTime(this, System.currentTimeMillis());
            goToHome();
        }
    }
}
