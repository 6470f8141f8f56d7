package com.sydalia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would (the manifest's launcher activity, or -Dapp.activity=FQCN) against the router
 * stand-in, lets it work, follows the activities it opens, then prints what the screen shows and saves a PNG of it.
 * Run: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore runs this class under the Robolectric runner, so main gets the same sandboxed
        // Android as a test; the exit code is 0 only when the launch passed.
        System.exit(new JUnitCore().run(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String swver = System.getProperty("router.swver", "");
        // An empty property passes null rather than an empty version.
        AppHarness.start(swver.isEmpty() ? null : swver); // e.g. M3Z_V1.0.09: router mode
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("app.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // buildActivity needs a Class, so the component is loaded by name; asSubclass throws when
        // the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("Started " + cls.getName());
        // At most three follow-on activities are opened. Each round first runs for 4000 ms so a
        // started activity can be recorded, and a round with none just waits again.
        for (int i = 0; i < 3; i++) {
            AppHarness.run(4000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(nextCls, next).setup().get();
            System.out.println("Opened " + nextCls.getName());
        }
        AppHarness.run(4000);
        View root = activity.getWindow().getDecorView();
        System.out.println(AppHarness.tree(root));
        String png = System.getProperty("app.screenshot", "target/screen.png");
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each side is at least 1 pixel.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        // Printed last, so seeing it means every step above finished.
        System.out.println("APP STARTED OK");
    }
}
