package com.jaldavio.alarm360pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric as Android starts it, from the launcher activity of the
 * manifest, lets the main looper run three seconds and writes what the screen shows to
 * target/screen.png. Run alone (mvn test -Dtest=Arranque); the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arranca() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo lanzadora = app.getPackageManager().queryIntentActivities(lanzador, 0).get(0).activityInfo;
        lanzador.setClassName(lanzadora.packageName, lanzadora.name);

        Activity actividad = Robolectric.buildActivity(
                Class.forName(lanzadora.name).asSubclass(Activity.class), lanzador).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View pantalla = actividad.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/screen.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
