package com.km.faceholdlevitation;

import static com.km.faceholdlevitation.AppTestSupport.layOut;
import static com.km.faceholdlevitation.AppTestSupport.writePng;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;
import com.km.faceholdlevitation.utils.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Shared by the cut tests: the picture they draw, the folders they clear, the grid they tap. */
final class CutTestSupport {
    static final int BACKGROUND = 0xFFDDDDDD;
    static final int SHAPE = 0xFF1565C0;
    static final int W = 200, H = 160;

    private CutTestSupport() {
    }

    /** Empties the app's folder on the external storage (saved cuts, temporary files, usage file). */
    static void clearAppFolders() {
        delete(new File(FileConstants.SAVE_FOLDER).getParentFile());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * A W x H PNG: a plain background, a filled circle in the middle and a 3 x 3 black speck near the
     * top-left corner.
     */
    static File drawPicture(File file) throws Exception {
        int[] pixels = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int dx = x - W / 2, dy = y - H / 2;
                boolean inCircle = dx * dx + dy * dy <= 50 * 50;
                boolean inSpeck = x >= 20 && x < 23 && y >= 20 && y < 23;
                pixels[y * W + x] = inCircle ? SHAPE : inSpeck ? 0xFF000000 : BACKGROUND;
            }
        }
        return writePng(Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888), file);
    }

    /** A template style whose one object is the photo to swap. */
    static TemplateStyle swapStyle() {
        ImageObjectTemplate swap = new ImageObjectTemplate();
        swap.setSwapPhoto(true);
        swap.setImagePath("file:///nothing.png");
        List<Object> objects = new ArrayList<>();
        objects.add(swap);
        TemplateStyle style = new TemplateStyle();
        style.setObjects(objects);
        return style;
    }

    /** Lays the grid out and taps the photo of the given row, as a finger would. */
    static void clickGridItem(RecyclerView grid, int position) {
        layOut(grid, 320, 470);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_photo).performClick();
    }
}
