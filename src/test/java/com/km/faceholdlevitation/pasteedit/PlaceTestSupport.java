/*
 * Fixtures and touch helpers shared by the place-and-edit tests. downloadedTemplate writes a
 * template folder the way a finished download leaves it and loads it through TemplateLoader.
 * putCut and cutPhoto then fill the swappable slot with a two-colour photo whose halves show
 * whether it was mirrored. drag, tap and pinch build MotionEvent sequences and dispatch them
 * straight to a view, each sequence timed from one uptime reading.
 */
package com.km.faceholdlevitation.pasteedit;

import static com.km.faceholdlevitation.AppTestSupport.writePng;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.faceholdlevitation.adapter.task.TemplateDownloadTask;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateLoader;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;

import java.io.File;
import java.io.FileOutputStream;

/** Shared by the camera, place-and-edit and share tests: a downloaded template, a cut photo, fingers. */
public final class PlaceTestSupport {
    /**
     * Opaque ARGB values checked with getPixel: BACKGROUND and SLOT fill the template images, and
     * LEFT and RIGHT fill the two halves of the cut.
     */
    public static final int BACKGROUND = 0xFFC62828, SLOT = 0xFF1565C0, LEFT = 0xFFFF0000, RIGHT = 0xFF00C000;

    private PlaceTestSupport() {
    }

    /**
     * A template as a download leaves it: template.txt in its folder with a 300 x 400 background and a
     * replaceable, editable photo slot at 100,100-200,250; resolved by the app's TemplateLoader.
     */
    public static Template downloadedTemplate(Context context, String url) throws Exception {
        // The folder comes from the same URL-to-folder mapping the download uses, so the loader
        // finds template.txt there.
        File dir = TemplateDownloadTask.getTemplateDir(context, url);
        dir.mkdirs();
        writePng(solid(300, 400, BACKGROUND), new File(dir, "bg.png"));
        writePng(solid(100, 150, SLOT), new File(dir, "slot.png"));
        // One image object: the format fills imagepath, position as left top right bottom, then
        // lock, editable, isBackground and isSwapPhoto in that order.
        String object = "{\"type\":\"image\",\"imagepath\":\"%s\",\"position\":\"%s\",\"scale\":\"1\",\"rotation\":0,"
                + "\"opacity\":255,\"lock\":%b,\"editable\":%b,\"isBackground\":%b,\"isSwapPhoto\":%b}";
        String json = "{\"category\":\"hand\",\"preview_img\":\"p.png\",\"templatesstyle\":[{\"type\":\"portrait\","
                + "\"width\":300,\"height\":400,\"preview_img_url\":\"p.png\",\"imageObject\":["
                + String.format(object, "bg.png", "0 0 300 400", true, false, true, false) + ","
                + String.format(object, "slot.png", "100 100 200 250", false, true, false, true) + "]}]}";
        FileOutputStream out = new FileOutputStream(new File(dir, "template.txt"));
        out.write(json.getBytes("UTF-8"));
        out.close();
        // Only the download URL is set on the listed template; resolveTemplate reads the rest from
        // the folder.
        Template listed = new Template();
        listed.setDownloadUrl(url);
        return TemplateLoader.resolveTemplate(context, listed);
    }

    /** The style's replaceable slot, as the photo selection leaves it once a cut is picked. */
    public static void putCut(TemplateStyle style, File cut) {
        for (Object object : style.getObjects()) {
            if (((ImageObjectTemplate) object).isReplaceable()) {
                ((ImageObjectTemplate) object).setImagePath("file://" + cut.getAbsolutePath());
            }
        }
    }

    /** An 80 x 100 cut photo: its left half red, its right half green, so a mirror shows. */
    public static File cutPhoto(Context context, String name) throws Exception {
        int[] pixels = new int[80 * 100];
        for (int i = 0; i < pixels.length; i++) {
            // The column is i % 80, so in each row columns 0 to 39 get LEFT and columns 40 to 79
            // get RIGHT.
            pixels[i] = i % 80 < 40 ? LEFT : RIGHT;
        }
        return writePng(Bitmap.createBitmap(pixels, 80, 100, Bitmap.Config.ARGB_8888),
                new File(context.getCacheDir(), name));
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the one colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** One finger: down at the first point, through the others, up at the last. */
    public static void drag(View view, float... xy) {
        // All events share one down time, and event times grow with the index so the moves stay in
        // order.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Pairs after the first become moves; with a single pair, as tap passes, there are none,
        // and down and up fall on the same point.
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // The up event repeats the last point.
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    public static void tap(View view, float x, float y) {
        // A tap is a drag with a single point.
        drag(view, x, y);
    }

    /** Two fingers: down at from = {x0, y0, x1, y1}, moved to to, lifted. */
    public static void pinch(View view, float[] from, float[] to) {
        long time = SystemClock.uptimeMillis();
        // The first finger goes down alone; the second then joins as pointer index 1, shifted into
        // the action's pointer-index bits the way Android encodes pointer actions.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, to));
        // The second finger lifts at its target point before the first finger's final up.
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    private static MotionEvent twoFingers(long time, int action, float[] xy) {
        // Pointer ids are 0 and 1, matching the indexes. The trailing obtain arguments set meta
        // and button state to 0, x and y precision to 1, and device, edge flags, source and flags
        // to 0.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
