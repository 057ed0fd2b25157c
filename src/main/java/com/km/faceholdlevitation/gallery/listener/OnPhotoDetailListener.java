package com.km.faceholdlevitation.gallery.listener;

/**
 * Receives a downloaded search photo: the saved file's path and the photo's page URL.
 */
public interface OnPhotoDetailListener {
    void onPhotoSelected(String path, String url);
}
