package com.km.faceholdlevitation.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a template style, placed in the box left/top/right/bottom (template pixels). The image
 * path is an asset path for bundled templates and a "file://" path once downloaded or replaced.
 * The swap-photo image is the one the user's cut photo replaces.
 */
public class ImageObjectTemplate implements Parcelable {

    private String imagePath;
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
    private boolean swapPhoto;
    private int zIndex;

    public ImageObjectTemplate() {
    }

    protected ImageObjectTemplate(Parcel in) {
        imagePath = in.readString();
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
        scale = in.readFloat();
        rotation = in.readFloat();
        opacity = in.readInt();
        locked = in.readByte() != 0;
        editable = in.readByte() != 0;
        background = in.readByte() != 0;
        swapPhoto = in.readByte() != 0;
        zIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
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
        dest.writeByte((byte) (swapPhoto ? 1 : 0));
        dest.writeInt(zIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageObjectTemplate> CREATOR = new Creator<ImageObjectTemplate>() {
        @Override
        public ImageObjectTemplate createFromParcel(Parcel in) {
            return new ImageObjectTemplate(in);
        }

        @Override
        public ImageObjectTemplate[] newArray(int size) {
            return new ImageObjectTemplate[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    /** The image's path as read for the assets; the same path as {@link #getImagePath()}. */
    public String getAssetPath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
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

    public void setSwapPhoto(boolean swapPhoto) {
        this.swapPhoto = swapPhoto;
    }

    /** True for the swap-photo image, the one the user's photo replaces. */
    public boolean isReplaceable() {
        return swapPhoto;
    }

    /** True for the swap-photo image: the photo placed there must be a cut (cropped) one. */
    public boolean isCropRequired() {
        return swapPhoto;
    }

    public int getZIndex() {
        return zIndex;
    }
}
