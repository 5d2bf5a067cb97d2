/*
 * Builds its whole layout in code: a path line, a list of the current folder, and an OK button.
 * open fills the list and sets current, which the adapter, the click handler and finishWithResult
 * all read. Taps on folders, including the ".." entry, call open again, and taps on files toggle
 * their path in selected. finishWithResult ends the screen with either the current folder or the
 * chosen paths; only the current folder is saved for recreation.
 */
package ru.pelraro.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the device storage. With "extra_only_folder" a folder is chosen and comes back as
 * "EXT_FOLDER_FOR_SAVE"; otherwise files are chosen (at most "EXT_SELECTION_COUNT" of them when
 * given, only those the "extra_file_filter" accepts) and come back as the string list
 * "EXT_FILE_SET".
 */
public class FileBrowserActivity extends AppCompatActivity {

    /**
     * Absolute paths in the order they were chosen, returned as they are under "EXT_FILE_SET".
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean onlyFolder;
    private int selectionCount;
    private FileFilter filter;
    private File current;
    private TextView pathView;
    private ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onlyFolder = intent.getBooleanExtra("extra_only_folder", false);
        // Integer.MAX_VALUE when the extra is missing, which puts no practical limit on the count.
        selectionCount = intent.getIntExtra("EXT_SELECTION_COUNT", Integer.MAX_VALUE);
        // Null means every file is offered; the filter is never applied to folders.
        filter = (FileFilter) intent.getSerializableExtra("extra_file_filter");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_activated_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // The first entry is the parent folder and shows as ".."; folders get a trailing
                // "/" so they stand apart from files.
                view.setText(file.equals(current.getParentFile()) ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
                // The highlight is drawn from selected rather than from the ListView, so it stays
                // right when rows are recycled.
                view.setActivated(selected.contains(file.getAbsolutePath()));
                return view;
            }
        };
        list.setAdapter(adapter);
        // No built-in choice mode: selection lives only in selected and is managed by
        // onFileClicked.
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClicked(adapter.getItem(position), (TextView) view);
            }
        });
        // A height of 0 with weight 1 lets the list take all the room left above the OK button.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setGravity(Gravity.CENTER);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        root.addView(done);
        setContentView(root);

        String start = savedInstanceState != null ? savedInstanceState.getString("current_dir") : null;
        // Starts at the saved folder after recreation, otherwise at the root of external storage.
        open(start != null ? new File(start) : Environment.getExternalStorageDirectory());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_dir", current.getAbsolutePath());
    }

    private void open(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isHidden()) {
                    return false;
                }
                // In folder mode only folders are listed, so onFileClicked never selects a file
                // there.
                if (onlyFolder) {
                    return file.isDirectory();
                }
                // Folders always pass so the user can still walk into them; files must pass the
                // caller's filter when one is given.
                return file.isDirectory() || filter == null || filter.accept(file);
            }
        });
        List<File> entries = new ArrayList<>();
        // listFiles gives null for an unreadable folder, which leaves the list empty.
        if (files != null) {
            entries.addAll(Arrays.asList(files));
        }
        java.util.Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come before files; within each group names compare without case, e.g.
                // "b.txt" after "A.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Added after sorting so ".." always stays first; the root has no parent, and unreadable
        // parents are not offered.
        if (dir.getParentFile() != null && dir.getParentFile().canRead()) {
            entries.add(0, dir.getParentFile());
        }
        adapter.clear();
        adapter.addAll(entries);
    }

    private void onFileClicked(File file, TextView view) {
        if (file.isDirectory()) {
            open(file);
            return;
        }
        String path = file.getAbsolutePath();
        // A second tap on a chosen file unselects it.
        if (selected.remove(path)) {
            view.setActivated(false);
        } else if (selected.size() < selectionCount) {
            selected.add(path);
            view.setActivated(true);
            // With a limit of one the screen ends right after the first choice, without waiting
            // for OK.
            if (selectionCount == 1) {
                finishWithResult();
            }
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        if (onlyFolder) {
            data.putExtra("EXT_FOLDER_FOR_SAVE", current.getAbsolutePath());
        } else {
            data.putStringArrayListExtra("EXT_FILE_SET", selected);
        }
        // Folder mode always succeeds with the folder on screen; file mode reports cancelled when
        // nothing is chosen, still passing the empty list.
        setResult(onlyFolder || !selected.isEmpty() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }
}
