/*
 * Extends the placed bitmap with template data (image path, crop and edit flags, a modified flag,
 * a layer index) and with three control icons. draw paints the bitmap and then, while the controls
 * show, each set icon centred on a corner of the rotated box. findIconAt hit-tests the same
 * corners, so the icons that are drawn are the ones that can be tapped. Rotation is set and read
 * in degrees but stored in radians in the inherited angle.
 */
package com.km.faceholdlevitation.pasteedit.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.km.faceholdlevitation.pasteedit.sticker.StickerItem;

/**
 * A template image on the place-and-edit screen. With its controls visible it draws the edit,
 * replace and flip icons at its top-left, top-right and bottom-right corners.
 */
public class ImageSticker extends StickerItem {

    public static final int ICON_NONE = 0;
    public static final int ICON_EDIT = 1;
    public static final int ICON_REPLACE = 2;
    public static final int ICON_FLIP = 3;

    private String imagePath;
    private boolean cropRequired;
    private boolean editable;
    private boolean modified;
    private int zIndex;
    private boolean controlsVisible;
    private int controlColor;
    private Bitmap editIcon, replaceIcon, flipIcon;

    public ImageSticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    /**
     * Copies every field; the icon bitmaps are shared with other, not duplicated.
     */
    public ImageSticker(ImageSticker other) {
        super(other);
        imagePath = other.imagePath;
        cropRequired = other.cropRequired;
        editable = other.editable;
        modified = other.modified;
        zIndex = other.zIndex;
        controlsVisible = other.controlsVisible;
        controlColor = other.controlColor;
        editIcon = other.editIcon;
        replaceIcon = other.replaceIcon;
        flipIcon = other.flipIcon;
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is painted first, so the icons land on top of it.
        super.draw(canvas);
        if (!controlsVisible) {
            return;
        }
        drawIcon(canvas, editIcon, ICON_EDIT);
        drawIcon(canvas, replaceIcon, ICON_REPLACE);
        drawIcon(canvas, flipIcon, ICON_FLIP);
    }

    private void drawIcon(Canvas canvas, Bitmap icon, int which) {
        if (icon == null) {
            return;
        }
        float[] corner = corner(which);
        // The icon is centred on its corner and is not turned with the sticker; only its position
        // follows the angle.
        canvas.drawBitmap(icon, corner[0] - icon.getWidth() / 2f, corner[1] - icon.getHeight() / 2f, null);
    }

    /** The corner an icon sits on, on the view. */
    private float[] corner(int which) {
        // Offsets are half the box each way. With angle 0, centre (300, 400) and a 200 by 100 box,
        // the edit icon sits at (200, 350), replace at (400, 350) and flip at (400, 450).
        float halfWidth = getWidth() / 2, halfHeight = getHeight() / 2;
        switch (which) {
            case ICON_EDIT:
                return toView(-halfWidth, -halfHeight);
            case ICON_REPLACE:
                return toView(halfWidth, -halfHeight);
            // Taken for ICON_FLIP and for any other value.
            default:
                return toView(halfWidth, halfHeight);
        }
    }

    /** The icon drawn at the point, or ICON_NONE; icons count only while the controls show. */
    public int findIconAt(float x, float y) {
        if (!controlsVisible) {
            return ICON_NONE;
        }
        Bitmap[] icons = {editIcon, replaceIcon, flipIcon};
        int[] ids = {ICON_EDIT, ICON_REPLACE, ICON_FLIP};
        // Icons are checked edit, replace, flip, so where icons overlap on a small sticker the
        // first hit wins. An icon left null is neither drawn nor hit. Example: a 40 px flip icon
        // at (400, 450) takes the point (410, 440), since both offsets are 10, within 20.
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == null) {
                continue;
            }
            float[] corner = corner(ids[i]);
            if (Math.abs(x - corner[0]) <= icons[i].getWidth() / 2f && Math.abs(y - corner[1]) <= icons[i].getHeight() / 2f) {
                return ids[i];
            }
        }
        return ICON_NONE;
    }

    /** Rotation in degrees, as the template gives it. */
    public void setRotation(float rotation) {
        // 90 degrees is kept as about 1.5708 radians; getRotation turns it back.
        angle = (float) Math.toRadians(rotation);
    }

    public float getRotation() {
        return (float) Math.toDegrees(angle);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCropRequired(boolean cropRequired) {
        this.cropRequired = cropRequired;
    }

    public boolean isCropRequired() {
        return cropRequired;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    public void setControlColor(int controlColor) {
        this.controlColor = controlColor;
    }

    public void setEditIcon(Bitmap editIcon) {
        this.editIcon = editIcon;
    }

    public void setReplaceIcon(Bitmap replaceIcon) {
        this.replaceIcon = replaceIcon;
    }

    public void setFlipIcon(Bitmap flipIcon) {
        this.flipIcon = flipIcon;
    }
}
