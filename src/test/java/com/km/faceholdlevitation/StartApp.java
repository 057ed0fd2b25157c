/*
 * The main looper advances in real-time steps: run sleeps and then moves the looper's clock
 * forward by the same amount, so background threads and delayed main-thread messages make progress
 * together.
 */
package com.km.faceholdlevitation;

import static com.km.faceholdlevitation.AppTestSupport.writePng;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start (README): launches SplashScreen as a tap on the icon would, lets the main looper run in real
 * time until the home screen is up, prints what it lists and saves each screen as target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        save(splash, "1-splash");
        long begin = System.currentTimeMillis();
        Intent home = null;
        // Polls in 50 ms steps and stops as soon as the splash starts another activity, or after
        // 10 000 ms.
        while (home == null && System.currentTimeMillis() - begin < 10000) {
            run(50);
            home = shadowOf(splash).getNextStartedActivity();
        }
        // Whether the ad_time_tracker preferences hold lastShownTime decides which of the two
        // messages is printed.
        System.out.println("splash went home after " + (System.currentTimeMillis() - begin) + " ms: "
                + (splash.getSharedPreferences("ad_time_tracker", 0).contains("lastShownTime")
                ? "on the ad server's answer" : "without an answer from the ad server"));
        // The home screen is built from the very intent the splash started, so it gets the same
        // extras.
        Activity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // 60 steps of 50 ms give the home screen about 3 s of real and looper time to load what it
        // lists.
        for (int i = 0; i < 60; i++) {
            run(50);
        }
        System.out.println("home screen lists:");
        print(homeScreen.getWindow().getDecorView(), "  ");
        save(homeScreen, "2-home");
    }

    private static void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // idleFor runs every main-looper message that falls due within the same span the thread
        // just slept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are printed with the same indent at every depth, so the listing comes
                // out flat.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view has a size only because setup laid the window out; createBitmap rejects a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File file = writePng(bitmap, new File("target/screens", name + ".png"));
        System.out.println("saved " + file.getAbsolutePath());
    }
}
