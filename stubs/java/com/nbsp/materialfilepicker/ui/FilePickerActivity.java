/*
 * Stand-in for the Material File Picker library's FilePickerActivity, as the library is not served
 * here. A plain list of the folders and files (hidden ones left out, folders first) under external
 * storage, built in code without layout resources. Tapping a folder goes into it, Back goes up
 * again until the starting folder and then cancels, and tapping a file returns its absolute path
 * in the RESULT_FILE_PATH ("result_file_path") extra with RESULT_OK.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePickerActivity extends Activity {

    public static final String RESULT_FILE_PATH = "result_file_path";

    private ListView listView;

    private File startFolder;

    private File currentFolder;

    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File chosen = entries.get(position);
                if (chosen.isDirectory()) {
                    show(chosen);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, chosen.getAbsolutePath()));
                    finish();
                }
            }
        });
        startFolder = Environment.getExternalStorageDirectory();
        show(startFolder);
    }

    @Override
    public void onBackPressed() {
        if (!currentFolder.equals(startFolder) && currentFolder.getParentFile() != null) {
            show(currentFolder.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private void show(File folder) {
        currentFolder = folder;
        setTitle(folder.getAbsolutePath());
        entries.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    entries.add(file);
                }
            }
        }
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<>();
        for (File entry : entries) {
            names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
