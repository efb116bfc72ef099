/*
 * Writes, on a background thread, a file listing every installed app-widget provider and every
 * activity the launcher intent resolves to, then shows a toast on the UI thread. doInBackground
 * opens homescreen-list in the PackageLister folder on external storage and writes a widget block
 * followed by an application block, each entry holding a package and class name. It returns 0 on
 * success or -1 on any failure, and onPostExecute turns that result and the file field into the
 * message.
 */
package com.obsatro.pnd.packagelister;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.obsatro.navui.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class HomeScreenLister extends AsyncTask<Void, Integer, Long> {
    private final static String TAG = HomeScreenLister.class.getSimpleName();

    private Context mContext;
    /**
     * Set in doInBackground only when storage is mounted; the success toast prints it.
     */
    private File mHomeScreenListfile;

    public HomeScreenLister(Context context) {
        mContext = context;
    }

    /**
     * Only the mounted state counts as writable; read-only or absent media return false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public File getListStorageDir() {
        // Directory on external storage that holds the generated lists.
        File file = new File(Environment.getExternalStorageDirectory(),
                "PackageLister");
        // mkdirs returns false when creation fails and also when the folder already exists, so
        // this message alone does not mean the folder is missing; the File is returned either way.
        if (!file.mkdirs()) {
            // The Log.E guard keeps Log.e from reporting a disabled-level misuse, or throwing if
            // INVALID_LOG_EXCEPTION is set, when error logging is off.
            if (Log.E) { Log.e(TAG, "Directory not created"); }
        }
        return file;
    }

    /*
     * {
     *   "widget": [
     *     { "package_name": "...", "class_name": "..." }
     *   ]
     * },
     * {
     *   "application": [
     *     { "package_name": "...", "class_name": "..." }
     *   ]
     * }
     */
    @Override
    protected Long doInBackground(Void... voids) {
        // Open the file if possible
        long result = 0L;
        BufferedWriter bufwriter = null;       
        if (isExternalStorageWritable()) {
            // Create the file reference.
            mHomeScreenListfile = new File(getListStorageDir(), "homescreen-list");
            try {
                // FileWriter truncates an existing file, so each run replaces the previous list.
                bufwriter = new BufferedWriter(new FileWriter(mHomeScreenListfile));
            } catch (IOException e) {
                // Unable to create file, likely because external
                // storage is not currently mounted.
                result = -1L;
                if (Log.E) { Log.e(TAG, "error opening file"); }
                e.printStackTrace();
                return result;
            }
        }
        // Because the IOException path has already returned, a null writer here can only mean
        // storage was not mounted.
        if (bufwriter == null) {
            // Nothing can be written without external storage.
            result = -1L;
            return result;
        }

        // Get and parse widget list
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        List<AppWidgetProviderInfo> appWidgetInfos = appWidgetManager.getInstalledProviders();

        // Write the list of widgets on the homescreen. These may or may not match the packages 
        // in the application list.
        boolean first = true;
        try {
            // On this and each later write failure the writer is closed with close errors ignored,
            // so they cannot replace the original failure, and -1 is returned, leaving a partly
            // written file.
            bufwriter.write("{\n  \"widget\": [\n");
        } catch (IOException e) {
            result = -1L;
            if (Log.E) { Log.e(TAG, "error writing widget header"); }
            e.printStackTrace();
            try { bufwriter.close(); } catch (IOException closeError) { }
            return result;
        }

        for (int i = 0; i < appWidgetInfos.size(); i++) {
            try {
                // The first flag puts a separator before every entry but the first: three widgets
                // give entry, comma-newline, entry, comma-newline, entry, and the footer's leading
                // newline ends the last line.
                if (!first) {
                    bufwriter.write(",\n");
                } else {
                    first = false;
                }
                bufwriter.write("    { \"package_name\": \"" + appWidgetInfos.get(i).provider.getPackageName() +
                        "\", \"class_name\": \"" + appWidgetInfos.get(i).provider.getClassName() + "\" }");
            } catch (IOException e) {
                result = -1L;
                if (Log.E) { Log.e(TAG, "error writing application entry"); }
                e.printStackTrace();
                try { bufwriter.close(); } catch (IOException closeError) { }
                return result;
            }
        }

        try {
            bufwriter.write("\n  ]\n");                                 
            // The trailing comma lets the application block follow as a second brace-delimited
            // object in the same file.
            bufwriter.write("},\n");
        } catch (IOException e) {
            result = -1L;
            if (Log.E) { Log.e(TAG, "error writing footer of widget list"); }
            e.printStackTrace();
            try { bufwriter.close(); } catch (IOException closeError) { }
            return result;
        }

        // Get and parse application list
        PackageManager pm = mContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN intent with the LAUNCHER category resolves to the activities shown in the app
        // launcher; 0 passes no query flags.
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

        // Write the list of launcher activities into the file.
        try {
            bufwriter.write("{\n  \"application\": [\n");
        } catch (IOException e) {
            result = -1L;
            if (Log.E) { Log.e(TAG, "error writing application header"); }
            e.printStackTrace();
            try { bufwriter.close(); } catch (IOException closeError) { }
            return result;
        }

        // Reset so the application list gets no leading comma.
        first = true;
        for (ResolveInfo resolveInfo : pkgAppsList) {
            try {
                if (!first) {
                    bufwriter.write(",\n");
                } else {
                    first = false;
                }
                bufwriter.write("    { \"package_name\": \"" + resolveInfo.activityInfo.packageName +
                        "\", \"class_name\": \"" + resolveInfo.activityInfo.name + "\" }");
            } catch (IOException e) {
                result = -1L;
                if (Log.E) { Log.e(TAG, "error writing application entry"); }
                e.printStackTrace();
                try { bufwriter.close(); } catch (IOException closeError) { }
                return result;
            }
        }

        try {
            bufwriter.write("\n  ]\n");                                 
            bufwriter.write("}\n");            
        } catch (IOException e) {
            result = -1L;
            if (Log.E) { Log.e(TAG, "error writing footer of application list"); }
            e.printStackTrace();
            try { bufwriter.close(); } catch (IOException closeError) { }
            return result;
        }

        // And we're done. Close file
        try {
            // Closing flushes the buffered text, so a failure here still returns -1 even after
            // every write succeeded.
            bufwriter.close();
        } catch (IOException e) {
            result = -1L;
            if (Log.E) { Log.e(TAG, "error closing " + mHomeScreenListfile); }
            e.printStackTrace();
            return result;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // No progress bar yet.
    }

    /**
     * result is never null because every path of doInBackground returns a value, and only 0 means
     * the file was fully written; AsyncTask makes the file field set in the background visible
     * here.
     */
    @Override
    protected void onPostExecute(Long result) {
        // Any failure, including unmounted storage, leaves result at -1.
        String toast_msg = result == 0
                ? String.format("package list created as %s", mHomeScreenListfile) : "package list not created";
        Toast toast = Toast.makeText(mContext, toast_msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
