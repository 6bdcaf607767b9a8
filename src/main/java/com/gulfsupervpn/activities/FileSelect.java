/*
 * Browses external storage as a list and returns a chosen file's path. showFolder swaps in a
 * folder's sorted entries; a tap on a folder descends into it, a tap on a file sets RESULT_PATH
 * and the static selectedIndex to its row, then finishes.
 */
package com.gulfsupervpn.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class FileSelect extends ListActivity {
    public static int selectedIndex = -1;
    private File folder;
    private String[] names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getIntExtra("Notepad", 0));
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File dir) {
        folder = dir;
        // list gives null for a folder that cannot be read, which then shows as an empty list.
        names = dir.list();
        if (names == null)
            names = new String[0];
        Arrays.sort(names);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions index names, which holds the same sorted order as the adapter's rows.
        File file = new File(folder, names[position]);
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            selectedIndex = position;
            setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
            finish();
        }
    }
}
