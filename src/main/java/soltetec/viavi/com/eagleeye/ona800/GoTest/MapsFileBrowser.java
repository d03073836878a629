package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/**
 * The load file browser: a dialog listing the folders and the CSV or JSON files of a directory, handing
 * the picked file to the {@link Listener}.
 *
 * <p>Owns the browser's own UI state (file list, the two adapters, the current directory, the file
 * filter).</p>
 */
final class MapsFileBrowser {
    private static final String TAG = "eagleeye.ona800.GoTest.MapsFileBrowser";

    private static final String FILTER_JSON = "json";
    private static final String FILTER_CSV = "csv";

    /** ".." entry that navigates to the parent directory */
    private static final String PARENT_DIRECTORY = "..";

    /** SharedPreferences file and key remembering the last file type picked in the browser */
    private static final String PREFS_NAME = "FileExplorerPrefs";
    private static final String KEY_LAST_FILE_TYPE = "lastFileType";

    private static final int DIALOG_WIDTH_PX = 800;
    private static final int DIALOG_HEIGHT_PX = 900;

    /** receives the picked file */
    interface Listener {
        /** the user picked a JSON file */
        void onJsonChosen(String filePath);

        /** the user picked a CSV file */
        void onCsvChosen(String filePath);
    }

    private final Activity activity;
    private final Listener listener;

    /** files listed in the currently selected directory */
    private final List<String> fileList = new ArrayList<>();
    private ArrayAdapter<String> fileAdapter;
    private ArrayAdapter<String> folderAdapter;

    /** directory currently shown in the load menu */
    private String currentDirectory = EagleeyeUtils.PATH_EAGLE_CONFIG;

    /** json/csv file type loaded in the last browser use */
    private String fileFilter = FILTER_CSV;

    MapsFileBrowser(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** creates the list adapters on first use */
    private void ensureAdapters() {
        // Both adapters are created together, so checking one is enough.
        if (fileAdapter != null) {
            return;
        }

        // Backed by fileList, which refreshFileList changes directly and then must notify.
        // folderAdapter owns its list and is changed through the adapter's own methods.
        fileAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, fileList);
        folderAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
    }

    /**
     * Opens the browser. The selected file is returned through {@link Listener#onJsonChosen} (a
     * JSON file) or {@link Listener#onCsvChosen} (a CSV file).
     */
    void show() {
        ensureAdapters();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.file_explorer_layout);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Fixed pixel sizes, not dp, so the dialog's physical size varies with screen density.
        layoutParams.width = DIALOG_WIDTH_PX;
        layoutParams.height = DIALOG_HEIGHT_PX;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        ListView folderListView = dialog.findViewById(R.id.folderListView);
        ListView fileListView = dialog.findViewById(R.id.fileListView);
        final TextView titleTextView = dialog.findViewById(R.id.titleTextView);
        RadioGroup radioGroup = dialog.findViewById(R.id.filterRadioGroup);
        RadioButton csvRadioButton = dialog.findViewById(R.id.csvRadioButton);
        RadioButton jsonRadioButton = dialog.findViewById(R.id.jsonRadioButton);

        currentDirectory = EagleeyeUtils.PATH_EAGLE_CONFIG;
        folderListView.setAdapter(folderAdapter);
        fileListView.setAdapter(fileAdapter);
        titleTextView.setText(title());

        // The button is checked before the listener is attached below, so this does not trigger a
        // refresh. Show() does that itself afterwards.
        if (FILTER_CSV.equals(fileFilter)) {
            csvRadioButton.setChecked(true);
        } else if (FILTER_JSON.equals(fileFilter)) {
            jsonRadioButton.setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the JSON button counts as CSV.
                fileFilter = checkedId == R.id.jsonRadioButton ? FILTER_JSON : FILTER_CSV;

                refreshFileList();
            }
        });

        // navigate into a folder (or up a level) when a folder is tapped
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String chosenFolder = folderAdapter.getItem(position);

                if (PARENT_DIRECTORY.equals(chosenFolder)) {
                    File currentDir = new File(currentDirectory);
                    String parentPath = currentDir.getParent();
                    // At the filesystem root there is no parent, so the directory stays unchanged.
                    if (parentPath == null) {
                        Log.d(TAG, "already at the top of the tree");
                        return;
                    }

                    currentDirectory = parentPath;
                } else {
                    currentDirectory = childOf(currentDirectory, chosenFolder);
                }

                // update the content of the file list view from the newly selected directory
                refreshFileList();

                // update the list of folders shown in the load dialog
                loadFolders();

                Log.d(TAG, "current dir = " + currentDirectory);
                titleTextView.setText(title());
            }
        });

        // hand the chosen file to the listener
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String chosenFile = fileAdapter.getItem(position);
                onFileTapped(chosenFile, dialog);
            }
        });

        // fill up the folder list view with the contents of the directory
        loadFolders();

        // list the files of the current file type
        refreshFileList();

        dialog.show();
    }

    /** hands the tapped file's path to the listener, rejecting files that don't match the filter */
    private void onFileTapped(String chosenFile, Dialog dialog) {
        // The extension check is case-sensitive and must match the current filter. For example,
        // "run.csv" is rejected while JSON is selected, and "RUN.CSV" is never accepted.
        boolean triedCsvExt = FILTER_CSV.equals(fileFilter) && chosenFile.endsWith(".csv");
        boolean triedJsonExt = FILTER_JSON.equals(fileFilter) && chosenFile.endsWith(".json");
        if (!triedCsvExt && !triedJsonExt) {
            Toast.makeText(activity, "Only JSON and CSV files are allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // The filter is stored before the listener runs and before the dialog is dismissed.
        rememberFilter();
        String chosenFilePath = childOf(currentDirectory, chosenFile);
        if (triedCsvExt) {
            listener.onCsvChosen(chosenFilePath);
        } else {
            listener.onJsonChosen(chosenFilePath);
        }

        // dismiss the load menu
        dialog.dismiss();
    }

    /** stores the last used file type in the preferences */
    private void rememberFilter() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_FILE_TYPE, fileFilter);
        editor.apply();
    }

    /** lists the folders found under the selected directory and place them in a list view */
    private void loadFolders() {
        folderAdapter.clear();

        // listFiles returns null when the path is unreadable or not a directory. The list then
        // holds at most "..".
        File[] directories = new File(currentDirectory).listFiles();
        if (directories != null) {
            for (File directory : directories) {
                if (directory.isDirectory()) {
                    folderAdapter.add(directory.getName());
                }
            }
        }

        // Inserted after the folders at index 0 so it is always first, and only where a parent
        // exists.
        if (new File(currentDirectory).getParent() != null) {
            folderAdapter.insert(PARENT_DIRECTORY, 0);
        }
    }

    /** loads the files found in the currently selected directory and place them in the file list view */
    private void refreshFileList() {
        fileList.clear();

        File[] directories = new File(currentDirectory).listFiles();
        if (directories == null) {
            Log.e(TAG, "could not list " + currentDirectory);
        } else {
            for (File directory : directories) {
                // The name must end in "." plus the filter: with "csv", "a.csv" is listed but
                // "a.csv.bak" and "acsv" are not.
                if (directory.isFile() && directory.getName().endsWith("." + fileFilter)) {
                    fileList.add(directory.getName());
                }
            }
        }

        fileAdapter.notifyDataSetChanged();
    }

    private String title() {
        return "Load files - " + currentDirectory;
    }

    private static String childOf(String directory, String name) {
        return new File(directory, name).getPath();
    }
}
