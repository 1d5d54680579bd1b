/*
 * Runs the app's launch path once and records where it ends up. The package manager's launch
 * intent names the first activity, and host brings it up. While the current activity finishes
 * during create, nextScreen picks the screen it started and that one is hosted in turn. The final
 * screen's decor view is drawn into a bitmap of its own size and saved as a PNG, then printTexts
 * walks the tree depth-first. NATIVE graphics mode makes the draw produce real pixels.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android hosts this app, here Robolectric does the host's part. It starts the manifest's
 * launcher activity (and whatever that one hands on to when it finishes at once), draws its window
 * into target/screen.png and prints the activity's class name and the texts visible on it.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = host(intent);
        Intent next;
        // Stops at the first activity that stays open, or at a finished one that started no
        // screen.
        while (activity.isFinishing() && (next = nextScreen(activity)) != null) {
            activity = host(next);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName());
        printTexts(root);
    }

    /** Creates the activity as the host does: one that finishes in onCreate is neither started nor resumed. */
    private static Activity host(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        // A finishing activity is returned as it is so the caller moves on to the screen it
        // started; otherwise the full start, postCreate, resume and visible sequence runs.
        return controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
    }

    /** The newest activity the finished one started; requests such as a permission dialog are passed over. */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static void printTexts(View view) {
        // Only TextViews that are shown and have non-empty text are printed, indented two spaces,
        // so texts in hidden views are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
