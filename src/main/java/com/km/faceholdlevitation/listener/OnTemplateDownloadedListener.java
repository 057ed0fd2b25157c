package com.km.faceholdlevitation.listener;

import com.km.faceholdlevitation.jsonutil.Template;

/** Told when a template has finished downloading. */
public interface OnTemplateDownloadedListener {
    void onTemplateDownloaded(Template template);
}
