package com.km.faceholdlevitation.gallery.utils;

import com.km.faceholdlevitation.gallery.bean.TopBackground;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the downloaded top backgrounds for the life of the process, so the tab opens at once
 * the next time.
 */
public class BackgroundCache {

    private static BackgroundCache instance;
    private HashMap<String, ArrayList<TopBackground>> backgrounds;

    private BackgroundCache() {
    }

    public static synchronized BackgroundCache getInstance() {
        if (instance == null)
            instance = new BackgroundCache();
        return instance;
    }

    public HashMap<String, ArrayList<TopBackground>> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(HashMap<String, ArrayList<TopBackground>> backgrounds) {
        this.backgrounds = backgrounds;
    }
}
