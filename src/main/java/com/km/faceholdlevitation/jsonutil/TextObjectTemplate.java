/*
 * Carries the text, font name, colour, size and opacity of one template text. It flattens them to
 * a Parcel after the ObjectTemplate fields and reads them back in the same order through CREATOR.
 */
package com.km.faceholdlevitation.jsonutil;

import android.os.Parcel;

/**
 * A text of a template style, placed in the box left/top/right/bottom (template pixels), with its
 * font, colour and size.
 */
public class TextObjectTemplate extends ObjectTemplate {

    private String text;
    private String font;
    private int color;
    private int textSize;
    private int textOpacity;

    public TextObjectTemplate() {
    }

    /**
     * super(in) must run first, because writeToParcel writes the ObjectTemplate fields before
     * these five. The reads then follow the write order: string, string, int, int, int.
     */
    protected TextObjectTemplate(Parcel in) {
        super(in);
        text = in.readString();
        font = in.readString();
        color = in.readInt();
        textSize = in.readInt();
        textOpacity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeString(font);
        dest.writeInt(color);
        dest.writeInt(textSize);
        dest.writeInt(textOpacity);
    }

    /**
     * Lets a Parcel, including a list read with readList, rebuild this subtype rather than its
     * parent.
     */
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
