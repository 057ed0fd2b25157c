package com.km.faceholdlevitation.gallery.bean;

/**
 * One Flickr search result: urlM is the small square thumbnail shown in the grid, urlC the larger
 * image downloaded when the photo is picked.
 */
public class ImageBean {

    private String title;
    private String urlM;
    private String urlC;
    private String id;
    private String owner;

    public ImageBean(String title, String urlM, String urlC) {
        this.title = title;
        this.urlM = urlM;
        this.urlC = urlC;
    }

    public String getPath() {
        return urlM;
    }

    public String getImageUrl() {
        return urlC;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
