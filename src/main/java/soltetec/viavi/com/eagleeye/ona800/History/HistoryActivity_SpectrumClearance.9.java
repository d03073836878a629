package soltetec.viavi.com.eagleeye.ona800.History;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    private String TAG = "HistoryActivity_SC";

    FloatingActionsMenu fab_menu;
    private String mRoot = "";
    private String mLoadFilename = "";
    private ChartService_history mService;

    private String rpt_imagePath;

    EditText et_color_poor, et_color_excellent,
            et_popup_color_poor, et_popup_color_excellent;
    private String mCustom_Poor, mCustom_Excellent;

    public Typeface robo_regular;
    public Typeface robo_medium;

    ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
    private IMap mMap;
    final Context mContext = this;
    TextView tv_color_poor, tv_color_excellent;
    private String  m_strSelectedFilename;

    /**
     * Builds and shows the colour-code dialog and always returns true. The poor and excellent
     * fields start at -90 and -60. OK reads both values, and each one that fails to parse or is
     * out of range shows a toast and stops. When both pass, the selected history file is redrawn
     * with the new colours.
     */
    private boolean displayColorCodePopup() {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.dialog_colorcode, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alertDialogBuilder.setView(promptsView);


        tv_color_poor = (TextView) promptsView.findViewById(R.id.tv_colorcode_poor_title);
        tv_color_excellent = (TextView) promptsView.findViewById(R.id.tv_colorcode_excel_title);
        et_popup_color_poor = (EditText) promptsView.findViewById(R.id.et_colorcode_poor_value);
        et_popup_color_excellent = (EditText) promptsView.findViewById(R.id.et_colorcode_excel_value);

        tv_color_poor.setTypeface(robo_medium);
        tv_color_excellent.setTypeface(robo_medium);
        et_popup_color_poor.setTypeface(robo_medium);
        et_popup_color_excellent.setTypeface(robo_medium);

        et_popup_color_poor.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Called when the hardware KeyboardView recognized
                Log.d(TAG, "onKeyDown >> " + keyCode);

                // 66 is KeyEvent.KEYCODE_ENTER. Returning false lets the field still receive the
                // key after the soft keyboard is hidden.
                if (keyCode == 66) { // Enter key event is done.
                    InputMethodManager inputMgr =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

                }
                return false;
            }
        });

        et_popup_color_excellent.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Called when the hardware KeyboardView recognized
                Log.d(TAG, "onKeyDown >> " + keyCode);

                if (keyCode == 66) { // Enter key event is done.
                    InputMethodManager inputMgr =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

                }
                return false;
            }

        });

        // The excellent field takes focus before the keyboard is forced up, so typing goes into
        // that field first.
        et_popup_color_excellent.requestFocus();

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) ;
        mgr.showSoftInput(et_popup_color_excellent, InputMethodManager.SHOW_FORCED);

        // These defaults are written every time the dialog opens, so values entered earlier are
        // not shown again.
        try {
            et_popup_color_excellent.setText("-60");
            et_popup_color_poor.setText("-90");

        }catch (Exception e) {
            e.printStackTrace();
        }

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // get user input and set it to result
                        double sINrx = 0, sINtx = 0;

                        // The text is stored in mCustom_Poor before it is parsed, so rejected text
                        // stays there and updateColorCode sees it later.
                        mCustom_Poor = et_color_poor.getText().toString();
                        try {
                            sINrx = Double.parseDouble(mCustom_Poor);

                        } catch (NumberFormatException e) {
                            e.getMessage();
                            Log.d(TAG, "displayColorCodePopup err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only a lower bound applies to the poor value. -200 passes and -200.5 is
                        // rejected.
                        if (sINrx < -200) {
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mCustom_Excellent = et_color_excellent.getText().toString();
                        try {
                            sINtx = Double.parseDouble(mCustom_Excellent);

                        } catch (NumberFormatException e) {
                            e.getMessage();
                            Log.d(TAG, "displayColorCodePopup err = " + e.toString());
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only an upper bound applies to the excellent value. 200 passes and 200.1
                        // is rejected.
                        if (sINtx > 200) {
                            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Log.d(TAG, "displayColorCodePopup custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent );
                        refreshHistory_newColor(m_strSelectedFilename);

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Window window = alertDialog.getWindow();
        // These sizes are raw pixels, not dp, so the dialog looks larger on low-density screens
        // and smaller on high-density ones.
        window.setLayout(926, 464);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            }

        });

        if (!alertDialog.isShowing())
            alertDialog.show();

        return true;
    }

    /**
     * Precondition: mCustom_Poor and mCustom_Excellent must be non-null. The pre-check parses only
     * one value: the poor value if it contains '-', otherwise the excellent value if it contains
     * '-'. The parsed number is discarded, so this step only rejects non-numeric text. Edit fields
     * that are not empty then overwrite the stored values, and empty fields keep the previous
     * ones.
     */
    private void updateColorCode(){

        try {
            if (mCustom_Poor.contains("-")) {
                Double.parseDouble(mCustom_Poor);
            } else if (mCustom_Excellent.contains("-")) {
                Double.parseDouble(mCustom_Excellent);
            }
        } catch (NumberFormatException e) {
            e.getMessage();
            Log.d(TAG, "updateColorCode err = " + e.toString());
            Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "updateColorCode custom color code = " + mCustom_Poor + " / " + mCustom_Excellent );

        if (et_color_poor.getText().length() > 0)
            mCustom_Poor = et_color_poor.getText().toString();
        if (et_color_excellent.getText().length() > 0)
            mCustom_Excellent = et_color_excellent.getText().toString();

        Log.d(TAG, "updateColorCode custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent );

        refreshHistory_newColor(m_strSelectedFilename);

        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
    }

    private boolean blockBottomMenu() {
        return false;
    }

    public void disableMarkerReady() {
    }

    /**
     * Returns the file's text with all line breaks removed, because lines are joined with no
     * separator. Returns null on any IOException, including a missing file.
     */
    private String read(String fileName) {
        try {

            Log.d(TAG, "json filename = " + fileName);

            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader( fis);
            BufferedReader bufferReader = new BufferedReader(isr);
            StringBuilder  stringBuilder = new StringBuilder();
            String         line = null;

            while ( ( line = bufferReader.readLine() ) != null ) {
                stringBuilder.append(line);
            }

            return stringBuilder.toString();

        }catch (IOException e) {
            return null;
        }
    }

    /**
     * Rebuilds mFileArray from the config directory and offers its .json files, newest first, in a
     * single-choice dialog. The directory is created if it is absent. If listing or sorting
     * throws, the catch leaves the list as filled so far and the dialog still opens, possibly with
     * only Cancel.
     */
    private void loadSpectrumNetConfig() {
        ContextThemeWrapper wrapper;
        wrapper = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle("Select setup file:");
        // Cleared first so that opening the dialog again does not duplicate the entries.
        mFileArray.clear();
        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try {
            File dir = new File(mRoot);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            DateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

            for (File file : files) {
                String name = file.getName();
                String date = dateFormat.format(new Date(file.lastModified()));

                    // This is an exact, case-sensitive comparison with the text that getExtension
                    // returns.
                    if (EagleeyeUtils.getExtension(file.getName()).equals("json")) {

                        FileItem item = new FileItem(name, date);
                        mFileArray.add(item);
                    }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

            for ( int dd = 0 ; dd < mFileArray.size() ; dd++ ) {

                arrayAdapter.add( mFileArray.get(dd).getName() );
            }

            builder.setNegativeButton("cancel", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(arrayAdapter, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);

                    // The path is built by simple concatenation, so mRoot must already end with a
                    // separator.
                    mLoadFilename = mRoot + strName;

                    String strJson = read(mLoadFilename);


                    HistoryJsonParser jsonParser = new HistoryJsonParser();
                    jsonParser.parsing(strJson);

                }
            });
            builder.show();

    }


    // Leaves rewind mode and selects the tapped drawer item.
    private class DrawerItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Rewind mode is turned off on both the chart service and the map before the new item
            // is selected, so the selection is drawn in normal mode.
            mService.setRewindMode(false);
            mMap.setRewindmode(false);

            selectItem(position);

        }
    }

    /**
     * A name and a date shown in the file lists. mode is never set by the constructor and stays
     * null until setMode is called.
     */
    private class FileItem {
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

    private class MyAdapter extends ArrayAdapter<FileItem> {
        private final Context context;
        private final ArrayList<FileItem> itemsArrayList;


        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {
            super(context, R.layout.drawer_list_item, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        /**
         * Each row shows the file name and its formatted last-modified date in robo_regular.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.drawer_list_item, parent,
                    false);

            // Get file name and date views
            TextView tv_filename = (TextView) rowView
                    .findViewById(R.id.tv_listitem);

            TextView tv_filedate = (TextView) rowView
                    .findViewById(R.id.tv_listitem2);

            tv_filename.setText(itemsArrayList.get(position).getName());
            tv_filedate.setText(itemsArrayList.get(position).getDate());


            tv_filename.setTypeface(robo_regular);
            tv_filedate.setTypeface(robo_regular);

            return rowView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Shows a progress dialog, waits three seconds in the background, then expands the FAB menu,
     * records the map screenshot filename and builds the report.
     */
    private class RunReport extends
            AsyncTask<Void, Void, Boolean> {
        String strTmp = "";
        ProgressDialog asyncDialog;
        ArrayList<String> tmpStr = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            // The runnable is posted to the main looper with no delay. It runs only after
            // onPreExecute returns, so asyncDialog is still null during this method. The
            // one-second sleep after show() holds the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    asyncDialog = new ProgressDialog(
                            HistoryActivity_SpectrumClearance.this.mContext);

                    asyncDialog.setMessage(null);
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setCancelable(false);


                    asyncDialog.show();

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
            }, 0);



            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                try {
                    Thread.sleep(3000);

                } catch (Exception e) {
                    e.getMessage();
                }
            } finally {

            }

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {

            // asyncDialog is null if the posted runnable has not run yet.
            if (asyncDialog != null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Same null guard as in onCancelled. The sleep below runs on the main thread after the
            // dialog is dismissed.
            if (asyncDialog != null)
                asyncDialog.dismiss();

            try {
                Thread.sleep(3000);
            } catch (Exception e) {
                e.getMessage();
            }

            fab_menu.expand();
            // The filename is read only after the delays above, and createReport uses it through
            // rpt_imagePath.
            rpt_imagePath = mMap.getScreenFilename();
            createReport();

        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep it alive.
     * Messages that arrive after the activity has been collected are dropped.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;

        ChpBandHandler(HistoryActivity_SpectrumClearance activity) {
            mActivity = new WeakReference<HistoryActivity_SpectrumClearance>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity_SpectrumClearance activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

}
