/*
 * Runs the app end to end inside Robolectric and records each screen it reaches. main runs the
 * start test through JUnit and exits with 0 on success and 1 otherwise. The test first prepares
 * the services and provider the app needs. It then builds the activity named by the current intent
 * and lets the main looper run. Next it prints the screen's visible texts and saves a PNG, then
 * moves on to the next activity that screen started.
 */
package com.ralrolor.iptv;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric as a device would: the host's part only. It creates the
 * manifest's provider, binds the Play Store billing stand-in, leaves Google Play services'
 * advertising-id service unbindable, launches SplashActivity as the launcher does, and follows
 * each activity started, printing each screen's visible texts and saving it as target/screen-N.png.
 * Run it with: mvn -B -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Picasso obtains its context through this provider, so it must exist before a screen
        // loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A bind to the Play Store billing action in the Play Store package is answered with the
        // given PlayStoreBillingService binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayStoreBillingService());
        // Binds for the advertising-id action fail instead of connecting.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // Stops after ten screens or when a screen starts nothing, so screens that keep starting
        // one another still end the run.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // Takes the activity class named in the started intent's component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and visible, as a launch
            // from the launcher would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // 100 steps of 50 ms move the main looper's clock forward 5 seconds, so posts delayed
            // up to that long run before the screen is read.
            for (int i = 0; i < 100; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("== " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            save(root, new File("target/screen-" + screen + ".png"));
            // getNextStartedActivity returns and removes the first intent this screen started, or
            // null, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size; a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; the 100 only fills the required
            // argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
