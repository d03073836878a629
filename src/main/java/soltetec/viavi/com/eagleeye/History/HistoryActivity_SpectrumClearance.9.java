/*
 * Shows recorded spectrum clearance history on a map and chart, and lets the user recolor it by
 * entering poor and excellent thresholds in a dialog. Valid thresholds are stored in mCustom_Poor
 * and mCustom_Excellent, and the file named by m_strSelectedFilename is redrawn through
 * refreshHistory_newColor. A second dialog lists the JSON setup files in the config folder, newest
 * first, and reads the chosen one into a single string for HistoryJsonParser. Handler messages
 * reach the activity through a weak reference. RunReport shows a progress dialog and waits, then
 * expands the floating menu, stores the map screenshot name in rpt_imagePath and calls
 * createReport.
 */
package soltetec.viavi.com.eagleeye.History;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Also registered as the map's marker click listener; state is shared between the dialogs, the
 * adapter and the report task through the fields below.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener{

    private String TAG = "HistoryActivity_SC";

    private IMap mMap;

    private ChartService_history mService;

    public Handler mHandler;
    /**
     * Set to the config folder each time the setup-file dialog opens, and used as the prefix of
     * the chosen file's path.
     */
    private String  mRoot="";
    /**
     * Full path of the setup file last picked in the setup-file dialog: mRoot followed directly by
     * the picked name.
     */
    private String  mLoadFilename = "";

    /**
     * Cleared and refilled each time the setup-file dialog opens, holding only .json entries,
     * ordered by last-modified time, newest first.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();

    /**
     * Final, so the anonymous listeners and RunReport can reach the activity as a Context.
     */
    final Context mContext = this;

    // color code
    EditText et_color_poor, et_color_excellent;
    /**
     * Fields of the popup dialog, replaced with new views each time displayColorCodePopup inflates
     * it; et_color_poor and et_color_excellent are the separate on-screen fields read by
     * updateColorCode.
     */
    EditText et_popup_color_poor, et_popup_color_excellent;
    TextView tv_color_poor, tv_color_excellent;

    /**
     * Name of the history file that both color-code paths pass to refreshHistory_newColor.
     */
    private String m_strSelectedFilename;

    public Typeface robo_regular;
    public Typeface robo_medium;

    /**
     * Thresholds kept as the user typed them. They start as null, so they must be set before
     * updateColorCode runs, because it calls contains on both.
     */
    private String mCustom_Poor, mCustom_Excellent;

    FloatingActionsMenu fab_menu;
    /**
     * Screenshot file name taken from the map in RunReport.onPostExecute, just before createReport
     * is called.
     */
    private String rpt_imagePath;

    /**
     * Builds and shows the color-code dialog with the excellent field focused, the soft keyboard
     * forced open and the fields prefilled with -60 and -90. Results are applied only in the OK
     * handler, so this method returns true once show has been requested.
     */
    private boolean displayColorCodePopup()
    {
        final AlertDialog alertDialog;
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.dialog_colorcode, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, 5);
        alertDialogBuilder.setView(popupView);

        tv_color_poor = (TextView) popupView.findViewById(R.id.tv_colorcode_poor_title);
        tv_color_excellent = (TextView) popupView.findViewById(R.id.tv_colorcode_excel_title);

        et_popup_color_poor = (EditText) popupView.findViewById(R.id.et_colorcode_poor_value);
        et_popup_color_excellent = (EditText) popupView.findViewById(R.id.et_colorcode_excel_value);

        tv_color_poor.setTypeface(robo_medium);
        tv_color_excellent.setTypeface(robo_medium);
        et_popup_color_poor.setTypeface(robo_medium);
        et_popup_color_excellent.setTypeface(robo_medium);

        // Enter hides the keyboard for the poor field.
        et_popup_color_poor.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                Log.d(TAG, "onKeyDown >> "+keyCode);
                // Returning false lets the field still do its
                // default handling after the keyboard is hidden.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_popup_color_poor.getWindowToken(), 0);
                    return false;
                }
                else
                    return false;
            }
        });

        // Behaves the same as the poor field's listener: Enter hides the keyboard and the key is
        // not consumed.
        et_popup_color_excellent.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                Log.d(TAG, "onKeyDown >> "+keyCode);
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_popup_color_excellent.getWindowToken(), 0);
                    return false;
                }
                else
                    return false;
            }
        });

        // Focus goes to the excellent field first, so the forced keyboard opens for it.
        et_popup_color_excellent.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_popup_color_excellent, InputMethodManager.SHOW_FORCED);

        try {
            et_popup_color_excellent.setText("-60");
            et_popup_color_poor.setText("-90");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The typed text is stored before it is checked. Entering "abc" leaves
                        // mCustom_Poor as "abc", shows the invalid-code toast and returns without
                        // redrawing.
                        mCustom_Poor = et_popup_color_poor.getText().toString();
                        double fColorPoor = 0.0;
                        try {
                            fColorPoor = Double.parseDouble(mCustom_Poor);
                        } catch (NumberFormatException e) {
                            e.getMessage();
                            Log.d(TAG, "displayColorCodePopup err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The lower bound is exclusive: -200 passes and -200.5 is rejected.
                        if(fColorPoor < -200.0) {
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Reached only after the poor value has passed both checks; the excellent
                        // text is stored before it is parsed, in the same way.
                        mCustom_Excellent = et_popup_color_excellent.getText().toString();
                        double fColorExcellent = 0.0;
                        try {
                            fColorExcellent = Double.parseDouble(mCustom_Excellent);
                        } catch (NumberFormatException e) {
                            e.getMessage();
                            Log.d(TAG, "displayColorCodePopup err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only an upper bound applies here: 200 passes and 200.1 is rejected. With
                        // the defaults -90 and -60, both checks pass and the redraw runs.
                        if(fColorExcellent > 200) {
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Log.d(TAG, "displayColorCodePopup custom > poor "+mCustom_Poor + " / excellent = " + mCustom_Excellent);

                        refreshHistory_newColor(m_strSelectedFilename);
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        return;
                    }
                });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // Fixed window size in pixels, set after create and before show.
        alertDialog.getWindow().setLayout(926, 464);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            }
        });

        // show it
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

        return true;
    }

    /* update color code */
    private void updateColorCode() {
        if (mCustom_Poor.contains("-")) {
            try {
                Double.parseDouble(mCustom_Poor);
            } catch (NumberFormatException e) {
                e.getMessage();
                Log.d(TAG, "updateColorCode err = " + e.toString());
                Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if (mCustom_Excellent.contains("-")) {
            try {
                Double.parseDouble(mCustom_Excellent);
            } catch (NumberFormatException e) {
                e.getMessage();
                Log.d(TAG, "updateColorCode err = " + e.toString());
                Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.d(TAG, "updateColorCode custom color code = " + mCustom_Poor + " / " + mCustom_Excellent);

        // A non-empty on-screen field replaces the stored value; that new text is not parsed
        // before the redraw.
        if (et_color_poor.getText().length() > 0)
            mCustom_Poor = et_color_poor.getText().toString();

        if (et_color_excellent.getText().length() > 0)
            mCustom_Excellent = et_color_excellent.getText().toString();

        Log.d(TAG, "updateColorCode custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent);

        refreshHistory_newColor(m_strSelectedFilename);

        // Focus is cleared only after the redraw has been requested.
        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
    }

    /**
     * Holds the activity weakly, so a queued message does not keep it in memory; a message that
     * arrives after the activity is collected is dropped.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;
        ChpBandHandler(HistoryActivity_SpectrumClearance _activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance>(_activity);
        }
        @Override
        public void handleMessage(Message msg) {
            HistoryActivity_SpectrumClearance activity = mActivity.get();
            if (activity != null)
                activity.chpband_handleMessage(msg);
        }
    }
    /**
     * Joins the file's lines with no separator between them. Lines "{" and "\"a\":1}" become
     * "{\"a\":1}". Returns null when the file is missing or a read fails.
     */
    private String read(String fileName) {
        try {
            Log.d(TAG, "json filename = " + fileName);
            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return null;
    }

    /**
     * Lists the setup files and shows them as a single-choice dialog. Picking one reads it and
     * hands the text to a new HistoryJsonParser.
     */
    private void loadSpectrumNetConfig(){
        ContextThemeWrapper cw = new ContextThemeWrapper(HistoryActivity_SpectrumClearance.this, R.style.AlertDialogTheme);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(cw);
        builderSingle.setTitle("Select setup file:");

        mFileArray.clear();

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;

        try {
            File f = new File(mRoot);

            // The folder is created when absent, so an empty list is shown instead of a failure on
            // first use.
            if(!f.exists())
                f.mkdirs();

            // listFiles returns null when the path is not a readable directory; Arrays.sort then
            // throws, the catch below absorbs it and the dialog opens empty.
            File[] fileArray = f.listFiles();

            // Newest first, so the most recently changed setup file is at the top of the dialog.
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            DateFormat df= new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (File aFlist : fileArray) {
                String filename = aFlist.getName();
                // The date text is formatted for every file but kept only for those whose
                // extension is exactly "json".
                String file_date = df.format(new Date(aFlist.lastModified()));
                if (EagleeyeUtils.getExtension(aFlist.getName()).equals("json")) {
                    FileItem fileitem = new FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        } catch(Exception e) {e.getStackTrace();}

        // Shows names only; the dates stored in FileItem are not used by this dialog.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice);
        for(int i = 0 ; i < mFileArray.size() ; i++)
            arrayAdapter.add(mFileArray.get(i).getName());

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // The name is appended to mRoot with nothing in between, so the folder path has to
                // end with a separator.
                mLoadFilename = mRoot + strName;

                String strJson = read(mLoadFilename);

                HistoryJsonParser hisJson = new HistoryJsonParser();
                hisJson.parsing(strJson);
            }
        });
        builderSingle.show();
    }

    /*-------------------- Adepter Class for ListView  ------------------*/
    private class MyAdapter extends ArrayAdapter<FileItem> {
        /**
         * Context used to get the layout inflater in getView.
         */
        private final Context context;
        private final ArrayList<FileItem> itemsArrayList;

        /**
         * Each row uses drawer_list_item, and the list is the same object the base adapter holds.
         */
        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {

            super(context, R.layout.drawer_list_item, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }
        /**
         * Inflates a new row on each call, ignoring convertView, and fills it with the item's name
         * and date in robo_regular.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            // 3. Get the text views from the rowView
            TextView tv_listitem = (TextView) rowView.findViewById(R.id.tv_listitem);
            TextView tv_listitem2 = (TextView) rowView.findViewById(R.id.tv_listitem2);

            // 4. Set the text for textView
            tv_listitem.setText(itemsArrayList.get(position).getName());
            tv_listitem2.setText(itemsArrayList.get(position).getDate());

            tv_listitem.setTypeface(robo_regular);
            tv_listitem2.setTypeface(robo_regular);

            // 5. return rowView
            return rowView;
        }
    }

    /**
     * Pairs a file name with its formatted modification date for the list rows. The constructor
     * sets only these two, so mode stays null until setMode is called.
     */
    private class FileItem{

        private String name;
        private String date;
        private String mode;

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getDate() {
            return date;
        }
        public void setDate(String date) {
            this.date = date;
        }
        public String getMode() {
            return mode;
        }
        public void setMode(String mode) {
            this.mode = mode;
        }

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }

    /**
     * Rewind mode is switched off on the chart service and on the map before selectItem runs with
     * the tapped position.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mService.setRewindMode(false);
            mMap.setRewindmode(false);
            selectItem(position);
        }
    }

    /**
     * Runs a fixed delay before building the report: about three seconds in the background, then
     * three more on the main thread before createReport is called.
     */
    private class RunReport extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<String>();

        protected void onPreExecute() {
            // Local handler on the main looper; the dialog is built in a posted runnable, so it
            // appears only after onPreExecute returns and asyncDialog can still be null when
            // onCancelled or onPostExecute runs.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = new ProgressDialog(mContext);

                    asyncDialog.setMessage(null);
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    asyncDialog.setCancelable(false);
                    asyncDialog.show();
                }
            }, 0);
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                try{
                    // The background work is only this sleep; an interrupt is swallowed and the
                    // task still returns true.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.getMessage();
                }
            } catch (Throwable throwable) { throw throwable; }
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Null check covers a cancel before the posted runnable has created the dialog.
            if(asyncDialog != null) {
                asyncDialog.dismiss();
            }
        }

        /**
         * The steps run in order: dismiss the dialog, then three seconds later on the main thread
         * expand the menu and record the map screenshot name. rpt_imagePath must be set before
         * createReport reads it.
         */
        protected void onPostExecute(Boolean result) {
            if(asyncDialog != null) {
                asyncDialog.dismiss();
            }

            // The map is given a further three seconds after the progress dialog closes before its
            // screenshot name is read.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab_menu.expand();

                    rpt_imagePath = mMap.getScreenFilename();

                    createReport();
                }
            }, 3000);
        }
    }
}
