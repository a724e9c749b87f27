/*
 * Runs the app from its launcher entry under Robolectric. It resolves the launcher activity, then
 * loops: build and set up the activity named by the current intent, call deliver on
 * UpdateServiceDelivery, and take the next activity the app started. The loop ends at an intent
 * that is null, has no component or points outside the package. The last activity's window is then
 * drawn into a bitmap and written as a PNG.
 */
package com.melrolia.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melrolia.weatherservice.service.UpdateServiceDelivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -Pstart test): launches the manifest's MAIN/LAUNCHER activity in Robolectric,
 * follows the activities the app then starts as Android would, with the weather service stand-in
 * answering the app, and saves what the screen shows as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first launcher match. With none, get(0) throws IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        UpdateServiceDelivery weatherService = new UpdateServiceDelivery();
        Activity top = null;
        while (intent != null && intent.getComponent() != null
                && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            // setup runs the activity through create, start, postCreate, resume and visible. Any
            // activity started in those steps is therefore recorded before getNextStartedActivity
            // reads it.
            top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Called after each activity is set up and before the next started intent is taken.
            weatherService.deliver();
            // Each pass uses up one recorded start. If none is left, the result is null and the
            // loop ends with top as the last activity built.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The first pass always runs, because the launcher intent names this package, so top is
        // set here.
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Made absolute so the printed path is the full one.
        File png = new File("target/app-start.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The app's screen: " + png);
    }
}
