/*
 * Launches the app from its launcher and lets it run for 2000 ms. It then prints every text in the
 * home window and renders that window into target/screens/home.png.
 */
package com.syleria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: runs the shop server and the app from its launcher, prints the home page's texts and saves target/screens/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity home = AppDriver.launch();
        AppDriver.idle(2000);
        View root = home.getWindow().getDecorView();
        System.out.println("Home page (" + home.getClass().getSimpleName() + "):");
        for (String text : AppDriver.texts(root)) System.out.println("  " + text);
        // The bitmap takes the laid-out size of the decor view, and createBitmap throws on a zero
        // width or height; NATIVE graphics mode is what lets draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/home.png");
        // mkdirs creates target/screens when it is missing, because FileOutputStream cannot create
        // folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
