package com.km.faceholdlevitation.advanceedit.listener;

/**
 * Told by the erase view when it drops what it held before (new images loaded, history cleared).
 */
public interface SelectionListener {
    void onSelectionCleared();
}
