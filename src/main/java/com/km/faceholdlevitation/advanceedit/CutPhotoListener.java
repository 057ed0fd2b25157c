package com.km.faceholdlevitation.advanceedit;

/**
 * Told which saved cut the user picked in a grid of cuts.
 */
public interface CutPhotoListener {
    void onPhotoSelected(String path);
}
