package com.renvenor.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.backend.BackendServer;

/**
 * The app's start in its host here, Robolectric: the manifest's Application class and launcher
 * activity, against the backend stand-in. Saves what shows to target/start.png and prints the
 * screen's texts. `mvn test -Dtest=AppStart [-Dregistered=447700900123]` (country code 44 then the
 * number). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        String registered = System.getProperty("registered");
        if (registered != null && registered.length() > 2) {
            Host.register(RuntimeEnvironment.getApplication(), registered.substring(0, 2), registered.substring(2));
        }
        Activity activity = Host.start(MainActivity.class);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
