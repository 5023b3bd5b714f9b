/*
 * Opens the app the way a launcher would and reports what it shows. After Host.useApi it builds
 * whichever activity the manifest's launch intent names, then waits for the API calls. It prints
 * the screen's state, then draws the decor view into an ARGB_8888 bitmap saved as a PNG. Native
 * graphics mode makes that drawing produce real pixels.
 */
package com.valneno.uni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: opens the app in Robolectric as a phone would (the application and the
 * launcher screen from the manifest, the API stand-in on this machine), prints what the home screen
 * shows and saves a picture of it as target/home.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.useApi();
        Application app = RuntimeEnvironment.getApplication();
        // Read from the manifest at run time, so changing the launcher entry changes which screen
        // this opens; with no launcher entry this is null and the next line throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass turns the component's class name into an Activity class; a class that isn't
        // an Activity fails with ClassCastException.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Lets the screen's data arrive before the printout; the result is not checked, so after
        // 10 s it prints whatever is there.
        Host.awaitApi();

        // Expects the launcher screen to have a toolbar with this id; without one, the title line
        // throws NullPointerException.
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        System.out.println("application:   " + app.getClass().getName());
        System.out.println("screen:        " + screen.getClass().getName());
        System.out.println("toolbar title: " + toolbar.getTitle());
        System.out.println("page asked:    " + shadowOf(Host.loader()).getLastLoadedUrl());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu item:     " + menu.getItem(i).getTitle());
        }
        // The latest toast's text is added only when at least one toast was shown.
        System.out.println("toasts:        " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", the latest: " + ShadowToast.getTextOfLatestToast() : ""));

        View window = screen.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height; a zero size would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path, so the target folder must already exist under the working directory or
        // FileOutputStream throws; the quality of 100 doesn't matter for lossless PNG.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture:       target/home.png (" + picture.getWidth() + "x" + picture.getHeight() + ")");
    }
}
