package com.obsatro.pnd.packagelister;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The app's start in its host here, Robolectric: with external storage mounted, as a device with
 * its card in would have it, PackageListActivity starts, both buttons are pressed, and the toasts
 * and the written lists are printed. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(PackageListActivity.class).setup().get();
        for (int button : new int[] { R.id.button1, R.id.button2 }) {
            System.out.println("toast: " + press(activity, button));
        }
        for (File list : new File(Environment.getExternalStorageDirectory(), "PackageLister").listFiles()) {
            System.out.println(list + ":\n" + new String(Files.readAllBytes(list.toPath())));
        }
    }

    /**
     * Clicks a button, runs the AsyncTask it starts, lets its onPostExecute run on the paused main
     * looper, and returns the toast that it shows.
     */
    static String press(Activity activity, int buttonId) {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity.findViewById(buttonId).performClick();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
