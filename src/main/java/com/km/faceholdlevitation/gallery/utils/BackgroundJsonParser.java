package com.km.faceholdlevitation.gallery.utils;

import com.km.faceholdlevitation.gallery.bean.BackgroundItem;
import com.km.faceholdlevitation.gallery.bean.TopBackground;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the top backgrounds list. The JSON names each category with its folder URL (ending with
 * "/") and the image files in it:
 * <pre>
 * {"Forest": {"baseUrl": "http://host/forest/", "items": ["1.jpg", "2.jpg"]},
 *  "Nature": {...}, "Tajmahal": {...}, "Waterfall": {...}}
 * </pre>
 * Each category maps to a list holding one TopBackground.
 */
public class BackgroundJsonParser {

    public static HashMap<String, ArrayList<TopBackground>> parse(String url) throws Exception {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            reader.close();
        }

        JSONObject json = new JSONObject(builder.toString());
        HashMap<String, ArrayList<TopBackground>> backgrounds = new HashMap<>();
        Iterator<String> categories = json.keys();
        while (categories.hasNext()) {
            String category = categories.next();
            JSONObject entry = json.getJSONObject(category);
            TopBackground background = new TopBackground();
            background.baseUrl = entry.getString("baseUrl");
            JSONArray files = entry.getJSONArray("items");
            for (int i = 0; i < files.length(); i++) {
                background.items.add(new BackgroundItem(files.getString(i)));
            }
            ArrayList<TopBackground> list = new ArrayList<>();
            list.add(background);
            backgrounds.put(category, list);
        }
        return backgrounds;
    }
}
