package com.km.faceholdlevitation.gallery.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The backgrounds of one category: the folder URL (ending with "/") and the images in it.
 */
public class TopBackground implements Serializable {

    public String baseUrl;
    public ArrayList<BackgroundItem> items = new ArrayList<>();
}
