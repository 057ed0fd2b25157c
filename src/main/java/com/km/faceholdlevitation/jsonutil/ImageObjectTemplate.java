package com.km.faceholdlevitation.jsonutil;

import android.os.Parcel;

/**
 * An image of a template style, placed in the box left/top/right/bottom (template pixels). The image
 * path is an asset path for bundled templates and a "file://" path once downloaded or replaced.
 * The swap-photo image is the one the user's cut photo replaces.
 */
public class ImageObjectTemplate extends ObjectTemplate {

    private String imagePath;
    private boolean swapPhoto;
    private int zIndex;

    public ImageObjectTemplate() {
    }

    protected ImageObjectTemplate(Parcel in) {
        super(in);
        imagePath = in.readString();
        swapPhoto = in.readByte() != 0;
        zIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imagePath);
        dest.writeByte((byte) (swapPhoto ? 1 : 0));
        dest.writeInt(zIndex);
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
