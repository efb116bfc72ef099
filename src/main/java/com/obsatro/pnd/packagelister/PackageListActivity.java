/*
 * Shows a screen whose two buttons each start a background task: button1 writes the
 * installed-package list and button2 the homescreen widget and launcher-activity list, both to
 * external storage, with each task reporting its outcome in a toast.
 */
package com.obsatro.pnd.packagelister;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class PackageListActivity extends Activity {
    private static final String TAG = PackageListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_list);
        // Inside the anonymous listeners this means the listener, so the activity is captured here
        // as the tasks' context.
        final PackageListActivity activity = this;

        // Dump list of installed packages.
        Button buttonPackagelist = (Button) findViewById(R.id.button1);
        buttonPackagelist.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // A new task is built per click, since an AsyncTask instance can be executed only
                // once.
                final PackageLister packageTask = new PackageLister(activity);
                packageTask.execute();
            }
        });

        // Dump list of widgets and launcher activities available for the homescreen.
        Button buttonWidgetlist = (Button) findViewById(R.id.button2);
        buttonWidgetlist.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                final HomeScreenLister homeScreenTask = new HomeScreenLister(activity);
                homeScreenTask.execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_package_list, menu);
        return true;
    }
}
