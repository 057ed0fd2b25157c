package com.km.faceholdlevitation.listener;

import com.km.faceholdlevitation.jsonutil.Template;

/** Told when a template has finished downloading. */
public interface OnTemplateClickListener {
    void onTemplateDownloaded(Template template);
}
