/*
 * Holds the box, transform, opacity and flags shared by template objects, and parcels them in a
 * fixed order. ImageObjectTemplate calls the Parcel constructor first and its writeToParcel calls
 * this one first. That puts the base fields at the head of the parcel, with the subclass fields
 * after them.
 */
package com.km.faceholdlevitation.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every object of a template style has: its box left/top/right/bottom (template pixels),
 * scale, rotation, opacity and flags. {@link ImageObjectTemplate} and {@link TextObjectTemplate}
 * add their own members; each writes these first and its own after them.
 */
public abstract class ObjectTemplate implements Parcelable {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private float scale;
    private float rotation;
    private int opacity;
    private boolean locked;
    private boolean editable;
    private boolean background;

    /**
     * Used when an object is built field by field through the setters.
     */
    protected ObjectTemplate() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one without the
     * other shifts every later read, including the subclass fields.
     */
    protected ObjectTemplate(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
        scale = in.readFloat();
        rotation = in.readFloat();
        opacity = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte is read as true.
        locked = in.readByte() != 0;
        editable = in.readByte() != 0;
        background = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeFloat(scale);
        dest.writeFloat(rotation);
        dest.writeInt(opacity);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (background ? 1 : 0));
    }

    /**
     * No file descriptors are parcelled, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
