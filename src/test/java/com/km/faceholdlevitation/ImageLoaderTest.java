package com.km.faceholdlevitation;

import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static com.km.faceholdlevitation.AppTestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void glideRequestsLoadAPngFileIntoAnImageView() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = writePng(red, new File(activity.getCacheDir(), "red.png"));
        ImageView view = new ImageView(activity);

        GlideRequests requests = ImageLoader.with(activity);
        requests.load(png).override(8, 8).into(view);

        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4));
    }
}
