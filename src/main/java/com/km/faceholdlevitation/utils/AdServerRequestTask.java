package com.km.faceholdlevitation.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.km.settings.CutSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the ad server (GET of the URL given to execute) for the launch settings and hands them to the
 * listener as {@link CutSettings}: {"enabled": bool, "count": int, "limit": int, "offset": int}.
 * Any failure (no answer, an HTTP error, JSON that does not fit) hands over null.
 */
public class AdServerRequestTask extends AsyncTask<String, Void, CutSettings> {

    public interface AdLoadListener {
        void onAdResponse(CutSettings cutSettings);
    }

    private final AdLoadListener listener;

    public AdServerRequestTask(Context context, AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected CutSettings doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                StringBuilder text = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        text.append(line);
                    }
                } finally {
                    in.close();
                }
                JSONObject json = new JSONObject(text.toString());
                CutSettings settings = new CutSettings();
                settings.setEnabled(json.getBoolean("enabled"));
                settings.setCount(json.getInt("count"));
                settings.setLimit(json.getInt("limit"));
                settings.setOffset(json.getInt("offset"));
                return settings;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.v("KM", "Ad server request failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(CutSettings cutSettings) {
        listener.onAdResponse(cutSettings);
    }
}
