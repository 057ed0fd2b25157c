package com.km.faceholdlevitation.gallery.bean;

/**
 * One image album (a media store bucket): its display name, the path of its cover photo and its
 * bucket id.
 */
public class Album {

    private String name;
    private String coverPath;
    public String albumId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getAlbumId() {
        return albumId;
    }
}
