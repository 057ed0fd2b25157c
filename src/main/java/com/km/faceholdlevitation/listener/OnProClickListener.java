package com.km.faceholdlevitation.listener;

/** Told when a pro template or its badge is tapped without a purchase. */
public interface OnProClickListener {
    void onProClick();
}
