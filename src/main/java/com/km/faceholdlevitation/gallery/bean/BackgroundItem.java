package com.km.faceholdlevitation.gallery.bean;

import java.io.Serializable;

/**
 * One top background image, named by its file name inside its category's folder.
 */
public class BackgroundItem implements Serializable {

    public String fileName;

    public BackgroundItem(String fileName) {
        this.fileName = fileName;
    }
}
