/*
 * Drives PackageListActivity under Robolectric through StartApp.press, which clicks a button, runs
 * the task it starts and returns the toast text. Each button writes a JSON list into the
 * PackageLister directory on external storage, but only after the storage state is set to mounted.
 * Packages, widget providers and launcher activities are faked through Robolectric shadows so the
 * written text can be checked.
 */
package com.obsatro.pnd.packagelister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PackageListActivityTest {
    /**
     * Built fresh for each test, since JUnit creates a new instance per test method, and taken
     * through the full activity setup.
     */
    private final PackageListActivity activity =
            Robolectric.buildActivity(PackageListActivity.class).setup().get();
    /**
     * Both buttons write here; while storage is unmounted the tests expect it not to exist.
     */
    private final File listDir = new File(Environment.getExternalStorageDirectory(), "PackageLister");

    @Test
    public void launcherOpensScreenWithButtonsAndMenu() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(PackageListActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("List packages", ((Button) activity.findViewById(R.id.button1)).getText());
        assertEquals("List home screen items", ((Button) activity.findViewById(R.id.button2)).getText());
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    @Test
    public void button1ListsInstalledPackagesOnlyWhenMounted() throws IOException {
        // Storage starts unmounted, so the first press fails with this toast and creates no
        // directory.
        assertEquals("package list not created", StartApp.press(activity, R.id.button1));
        assertFalse(listDir.exists());

        install("org.browser.one", "/system/app/browser.apk", 10001224);
        install("com.example.a", "/data/app/a.apk", 8);
        install("com.example.gone", "/data/app/gone.apk", 3);
        // As if uninstalled while listed: its application info can no longer be looked up.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.gone").applicationInfo = null;
        // Mounting comes after the installs, so the second press lists all of them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File list = new File(listDir, "package-list");
        assertEquals("package list created as " + list, StartApp.press(activity, R.id.button1));
        String json = new String(Files.readAllBytes(list.toPath()));
        assertTrue(json, json.startsWith("{\n  \"schema\": \"1\",\n  \"packages\": [\n"));
        // The trailing comma shows the browser entry is not last; version codes are written as
        // quoted strings.
        assertTrue(json, json.contains(
                "{ \"name\": \"org.browser.one\", \"path\": \"/system/app/browser.apk\", \"version\": \"10001224\" },"));
        assertTrue(json, json.contains("{ \"name\": \"com.example.a\", \"path\": \"/data/app/a.apk\", \"version\": \"8\" }"));
        // The app's own package is listed as well.
        assertTrue(json, json.contains("{ \"name\": \"com.obsatro.pnd.packagelister\""));
        // A package without application info is left out of the list.
        assertFalse(json, json.contains("com.example.gone"));
        assertTrue(json, json.endsWith("\n  ]\n}\n"));
    }

    @Test
    public void button2ListsWidgetsAndLauncherActivitiesOnlyWhenMounted() throws IOException {
        assertEquals("package list not created", StartApp.press(activity, R.id.button2));
        assertFalse(listDir.exists());
        // Run directly, the background step returns -1 while storage is unmounted.
        assertEquals(-1L, (long) new HomeScreenLister(activity).doInBackground());

        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        // Two providers of one package are registered, so the widget array must list both, Clock
        // first, comma-separated.
        for (String widget : new String[] { "Clock", "Weather" }) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName("com.example.w", "com.example.w." + widget);
            shadowOf(widgets).addInstalledProvider(info);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.a";
        other.activityInfo.name = "com.example.a.Main";
        // Adds one launcher activity beside the app's own, which the last assertion expects to
        // find too.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, other);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File list = new File(listDir, "homescreen-list");
        assertEquals("package list created as " + list, StartApp.press(activity, R.id.button2));
        String json = new String(Files.readAllBytes(list.toPath()));
        // The widget block ends in a comma, meaning another block follows it in the same file.
        assertTrue(json, json.contains("{\n  \"widget\": [\n"
                + "    { \"package_name\": \"com.example.w\", \"class_name\": \"com.example.w.Clock\" },\n"
                + "    { \"package_name\": \"com.example.w\", \"class_name\": \"com.example.w.Weather\" }\n  ]\n},\n"));
        assertTrue(json, json.contains("{\n  \"application\": [\n"));
        assertTrue(json, json.contains("{ \"package_name\": \"com.example.a\", \"class_name\": \"com.example.a.Main\" }"));
        assertTrue(json, json.contains("\"class_name\": \"" + PackageListActivity.class.getName() + "\" }"));
    }

    /**
     * Installs a fake package whose apk path and version code the list reads back as path and
     * version; sourceDir carries the path.
     */
    private void install(String name, String apkPath, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = apkPath;
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).installPackage(info);
    }
}
