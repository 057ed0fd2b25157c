package com.km.faceholdlevitation.utils;

import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera, photo selection and place-and-edit screens share about the template being
 * made: the template, its chosen style, the stickers laid out from it, the selected sticker and
 * whether there are changes.
 */
public class StyleStore {

    private static StyleStore instance;

    private Template template;
    private TemplateStyle templateStyle;
    private final List<Object> objects = new ArrayList<>();
    private Object selectedObject;
    private boolean imageChanged;
    private boolean unsavedChanges;

    public static synchronized StyleStore getInstance() {
        if (instance == null) {
            instance = new StyleStore();
        }
        return instance;
    }

    /** A new layout of the kept template and style: no stickers, no selection, no changes. */
    public void initialize() {
        objects.clear();
        selectedObject = null;
        imageChanged = false;
        unsavedChanges = false;
    }

    /** Drops everything, the template and style as well. */
    public void release() {
        initialize();
        template = null;
        templateStyle = null;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public TemplateStyle getTemplateStyle() {
        return templateStyle;
    }

    public void setTemplateStyle(TemplateStyle templateStyle) {
        this.templateStyle = templateStyle;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedObject(Object selectedObject) {
        this.selectedObject = selectedObject;
    }

    public void setImageChanged(boolean imageChanged) {
        this.imageChanged = imageChanged;
    }

    public void setUnsavedChanges(boolean unsavedChanges) {
        this.unsavedChanges = unsavedChanges;
    }

    public boolean hasUnsavedChanges() {
        return unsavedChanges;
    }
}
