package com.norrador.ggtalk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): boots the app as Android does, the App and then the launcher activity, with
 * the replacement server running, lets the splash pass, prints the texts on the screen and writes
 * a picture of it to target/start.png. Not a test of the suite: run it with its main.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends AppTestBase {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartScreen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Splash: " + visibleTexts(screen.getWindow().getDecorView()));
        idle(2500);
        View root = screen.getWindow().getDecorView();
        System.out.println("Texts:  " + visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
