package com.km.faceholdlevitation.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text of a template style, placed in the box left/top/right/bottom (template pixels), with its
 * font, colour and size.
 */
public class TextObjectTemplate implements Parcelable {

    private String text;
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
    private String font;
    private int color;
    private int textSize;
    private int textOpacity;

    public TextObjectTemplate() {
    }

    protected TextObjectTemplate(Parcel in) {
        text = in.readString();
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
        font = in.readString();
        color = in.readInt();
        textSize = in.readInt();
        textOpacity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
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
        dest.writeString(font);
        dest.writeInt(color);
        dest.writeInt(textSize);
        dest.writeInt(textOpacity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextObjectTemplate> CREATOR = new Creator<TextObjectTemplate>() {
        @Override
        public TextObjectTemplate createFromParcel(Parcel in) {
            return new TextObjectTemplate(in);
        }

        @Override
        public TextObjectTemplate[] newArray(int size) {
            return new TextObjectTemplate[size];
        }
    };

    public void setText(String text) {
        this.text = text;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setScale(float scale) {
        this.scale = scale;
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

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextOpacity(int textOpacity) {
        this.textOpacity = textOpacity;
    }
}
