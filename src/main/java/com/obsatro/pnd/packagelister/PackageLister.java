/*
 * Writes, on a background thread, a JSON list of every installed package with its name, APK path
 * and version code to package-list on external storage, then reports the outcome in a toast. When
 * storage is not writable, doInBackground still walks all packages, logging and publishing
 * progress, but writes nothing and leaves the file field null. onPostExecute needs both a 0 result
 * and a non-null file to report success.
 */
package com.obsatro.pnd.packagelister;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.obsatro.navui.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PackageLister extends AsyncTask<Void, Integer, Long> {
    private final static String TAG = PackageLister.class.getSimpleName();

    private Context mContext;
    /**
     * Stays null when storage is not mounted, which onPostExecute treats as failure although the
     * result is 0.
     */
    private File mPackageListfile;

    public PackageLister(Context context) {
        mContext = context;
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * TAG is the simple class name PackageLister, so this is the same folder HomeScreenLister
     * writes to.
     */
    public File getListStorageDir() {
        // Directory on external storage that holds the generated list.
        File file = new File(Environment.getExternalStorageDirectory(), 
        		TAG);
        // Also false when the folder already exists, so the log does not by itself mean failure.
        if (!file.mkdirs()) {
            if (Log.E) { Log.e(TAG, "Directory not created"); }
        }
        return file;
    }

    /*
     * {
     * "schema": "1",
     * "packages": [
     * { "name": "org.browser.1", "path": "/sys/org.browser.1", "version": "10001224" },
     * { "name": "com.example.a", "path": "/usr/app2.apk", "version": "8" }
     * ]
     * }
     */
    @Override
    protected Long doInBackground(Void... voids) {
        // Open the file if possible
        long result = 0L;
        BufferedWriter bufwriter = null;       
        if (isExternalStorageWritable()) {
            // Create the file reference.
            mPackageListfile = new File(getListStorageDir(), "package-list");
            try {
                bufwriter = new BufferedWriter(new FileWriter(mPackageListfile));
            } catch (IOException e) {
                // Unable to create file, likely because external
                // storage is not currently mounted.
                result = -1L;
                if (Log.E) { Log.e(TAG, "error opening file"); }
                e.printStackTrace();
                return result;
            }
        }

        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packagelist = pm.getInstalledPackages(0);

        int found_packages = packagelist.size();

        boolean firstOutput = true;
        // Unlike HomeScreenLister, a missing writer does not end the task; every write below is
        // skipped instead.
        if (bufwriter != null) {
	        try {
		        bufwriter.write("{\n");
		        bufwriter.write("  \"schema\": \"1\",\n");
		        // The bracket ends without a newline because each entry writes its own leading
		        // newline.
		        bufwriter.write("  \"packages\": [");
	        } catch (IOException e) {
		        result = -1L;
		        if (Log.E) { Log.e(TAG, "error writing header"); }
		        e.printStackTrace();
		        try { bufwriter.close(); } catch (IOException closeError) { }
		        return result;
	        }
        }
        
        for(int i=0; i < found_packages; i++) {
            PackageInfo pkgInfo = packagelist.get(i);

            ApplicationInfo applicationInfo = null;
            try {
                // NameNotFoundException leaves applicationInfo null, so the entry is logged and
                // then skipped.
                applicationInfo = pm.getApplicationInfo(pkgInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (Log.E) { 
                    Log.e(TAG, "Impossible happened and PackageManager returned non-existing package. " + e.toString()); 
                }
            }

            // The Log.V guard is required because Log.v reports or throws when verbose is off,
            // which is its default.
            if (Log.V) { 
                Log.v(TAG, "name=" + pkgInfo.packageName + "  versionName=" + pkgInfo.versionName + "  versionCode=" + pkgInfo.versionCode);
            }
            // write data to file, skipping a package uninstalled since the list was taken
        	if (bufwriter != null && applicationInfo != null) {
	            try {
	                // Locale.US keeps %d in ASCII digits whatever the device locale, and
	                // versionCode is written as a quoted string.
	                String packageString = String.format(Locale.US, "{ \"name\": \"%s\", \"path\": \"%s\", \"version\": \"%d\" }", 
	                		pkgInfo.packageName, applicationInfo.sourceDir, pkgInfo.versionCode);
	                // The comma is added only once an entry has been written, so skipped packages
	                // leave no empty slots; a failed entry write is logged and the loop goes on
	                // with result still 0.
	                if (!firstOutput) {
	                	bufwriter.write(",");
	                } else {
	                	firstOutput = false;
	                }
	                bufwriter.write("\n    " + packageString);
	            } catch (IOException e) {
	                if (Log.E) { Log.e(TAG, "error writing package entry"); }
	                e.printStackTrace();
	            }
        	}
            
            // Percent of packages done before this one: with 4 packages, i from 0 to 3 gives 0,
            // 25, 50 and 75, so 100 is never published; an empty list skips the loop and never
            // divides by zero.
            publishProgress((int) ((i / (float) found_packages) * 100));
            // On cancel the loop stops early but the footer is still written and closed; AsyncTask
            // then calls onCancelled instead of onPostExecute, so no toast appears.
            if (isCancelled())
                break;
        }
        
        if (bufwriter != null) {
	        try {
	            // With no entries written this yields an empty packages array.
	            bufwriter.write("\n  ]\n");                                 
	            bufwriter.write("}\n");
	            bufwriter.close();
	        } catch (IOException e) {
	            result = -1L;
	            if (Log.E) { Log.e(TAG, "error writing footer"); }
	            e.printStackTrace();
	            try { bufwriter.close(); } catch (IOException closeError) { }
	            return result;
	        }
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // No progress bar yet.
    }

    @Override
    protected void onPostExecute(Long result) {
        String toast_msg = result == 0 && mPackageListfile != null
                ? String.format("package list created as %s", mPackageListfile) : "package list not created";
        Toast toast = Toast.makeText(mContext, toast_msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
