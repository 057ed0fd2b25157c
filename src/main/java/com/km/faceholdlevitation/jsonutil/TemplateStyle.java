/*
 * Holds one template layout and flattens it to an Android Parcel and back. writeToParcel writes
 * the width, height, type, preview URL and object list, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.km.faceholdlevitation.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout of a template (the loader keeps the portrait ones): its size in template pixels, its
 * preview and its objects, each an {@link ImageObjectTemplate} or a {@link TextObjectTemplate}.
 */
public class TemplateStyle implements Parcelable {

    private int width;
    private int height;
    private String type;
    private String previewUrl;
    /**
     * Starts empty, so there is a list to add to before any setObjects. getObjects hands out this
     * list itself, so changes made through it change the style.
     */
    private List<Object> objects = new ArrayList<Object>();

    public TemplateStyle() {
    }

    protected TemplateStyle(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        type = in.readString();
        previewUrl = in.readString();
        // The reads must follow the exact order writeToParcel writes in, since a swapped pair
        // would shift every later value. readList rebuilds each list element through the class
        // loader given here.
        in.readList(objects, TemplateStyle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(type);
        dest.writeString(previewUrl);
        // Each element must be a type writeList can write, as the image and text objects are
        // expected to be; anything else fails while parcelling.
        dest.writeList(objects);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateStyle> CREATOR = new Creator<TemplateStyle>() {
        @Override
        public TemplateStyle createFromParcel(Parcel in) {
            return new TemplateStyle(in);
        }

        @Override
        public TemplateStyle[] newArray(int size) {
            return new TemplateStyle[size];
        }
    };

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public void setObjects(List<Object> objects) {
        this.objects = objects;
    }
}
