/*
 * Boots the real app in a Robolectric sandbox and follows activity hand-overs the way the system
 * would. The manifest's launch intent builds the first activity. After each idle of the main
 * looper, any activity that was started is built in turn. The last screen's view tree is printed
 * as an indented outline of ids and texts. Its decor view is then drawn into a bitmap and written
 * as a PNG; native graphics mode makes that drawing produce real pixels.
 */
package com.jalralin.collagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program as the system would, on Robolectric: the Application and the launcher
 * activity the manifest declares. It runs the main looper until the launcher has handed over,
 * prints what the screen then shows and saves a screenshot. Not part of the test suite; README
 * gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage picks the MAIN/LAUNCHER activity from the merged manifest; if
        // none is declared it returns null and the next lines throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the window has been laid
        // out before the loop begins.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Follow the hand-overs, as the system would start each next activity, until one stays.
        for (int step = 0; step < 10; step++) {
            // Five seconds of virtual time lets posted delays such as a splash timer fire; the
            // clock is simulated, so no real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(app).getNextStartedActivity();
            // When nothing was started, the current screen is the one that stays, and it is
            // reported.
            if (next == null) {
                break;
            }
            System.out.println(screen.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
            // Earlier screens are left as they are, neither paused nor destroyed.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root, "");
        // The decor view's size comes from setup()'s layout of the emulated display; a zero width
        // or height would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory of the test run.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " id=" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id nor text prints nothing, but its children are still walked at
        // the deeper indent.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids made at runtime have no resource entry and throw, so the plain number is printed
            // instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
