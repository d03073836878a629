/*
 * Saves the current measurement session to files, reading a fresh Settings snapshot from the Host
 * on each save. saveAutomatic writes one XML under a timestamped Autosave_ name without asking the
 * user. promptAndSave shows a filename dialog, and confirming it runs onFilenameConfirmed. That
 * method writes the hunting or clearance XML, then the CSV pair for clearance, then the KML and
 * HTML, and finally calls back into the Host. The typed name is kept in resultFilename, which
 * saveCsv and saveKml read, so it must be set before they run.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.ParseKml;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;

/**
 * The session file save: the hunting/clearance prompts, the saves and the CSV/KML export
 * that follow.
 */
final class MapsExporter {
    private static final String TAG = "eagleeye.ona800.GoTest.MapsExporter";

    /** filename length at which the save prompt warns */
    private static final int FILENAME_WARN_LENGTH = 30;
    private static final String TIMESTAMP_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * Uses dashes instead of slashes and colons, so the default filename passes the slash check in
     * onFilenameConfirmed.
     */
    private static final String FILENAME_TIME_FORMAT = "yyyy-MM-dd-HH-mm-ss";

    /** the file type chosen in the save prompt */
    enum Format { HUNTING, CLEARANCE }

    /** the activity state the save path needs */
    static final class Settings {
        /**
         * Every save path returns early when this list is empty, so no file is ever written
         * without at least one trace.
         */
        final List<Tracelog> traces;
        /**
         * The hunting writer receives this list as is, but the clearance writer receives null in
         * place of an empty list.
         */
        final List<CellSiteData> cellSites;
        final int measureMode;
        final String refLevel;
        final String scale;
        final String colourPoor;
        final String colourExcellent;
        /** the measurement bandwidth captured for the save path (written into the clearance results) */
        final float measureBW;
        final int powerLimit;
        final int activeMarkerNo;
        final int markerXPos;
        final int failCount;
        final String apkVersion;
        final boolean clearanceMode;
        final Typeface titleFont;
        final Typeface inputFont;

        Settings(List<Tracelog> traces, List<CellSiteData> cellSites, int measureMode, String refLevel,
                 String scale, String colourPoor, String colourExcellent, float measureBW,
                 int powerLimit, int activeMarkerNo, int markerXPos, int failCount, String apkVersion,
                 boolean clearanceMode, Typeface titleFont, Typeface inputFont) {
            this.traces = traces;
            this.cellSites = cellSites;
            this.measureMode = measureMode;
            this.refLevel = refLevel;
            this.scale = scale;
            this.colourPoor = colourPoor;
            this.colourExcellent = colourExcellent;
            this.measureBW = measureBW;
            this.powerLimit = powerLimit;
            this.activeMarkerNo = activeMarkerNo;
            this.markerXPos = markerXPos;
            this.failCount = failCount;
            this.apkVersion = apkVersion;
            this.clearanceMode = clearanceMode;
            this.titleFont = titleFont;
            this.inputFont = inputFont;
        }
    }

    /** the activity-side callbacks the save path drives */
    interface Host {
        Activity activity();
        Settings settings();
        /** the suspected location written into the file */
        LatLng ensureSuspectedLocation();
        /**
         * Called only after a prompted save in CLEARANCE format, never after an autosave.
         */
        void clearFailCount();
        /** called once a prompted save has finished */
        void onSaveFinished();
    }

    private final Host host;

    /** the name typed into the save prompt, kept for the CSV/KML exporters which run after it */
    private String resultFilename = "";

    MapsExporter(Host host) {
        this.host = host;
    }

    /** the current time as a {@code yyyy-MM-dd-HH-mm-ss} string, used for the default save filename */
    static String currentTimeForFilename() {
        return DateFormat.format(FILENAME_TIME_FORMAT, System.currentTimeMillis()).toString();
    }

    /** the current time as a {@code yyyy/MM/dd HH:mm:ss} string */
    static String currentTimestamp() {
        return DateFormat.format(TIMESTAMP_FORMAT, System.currentTimeMillis()).toString();
    }

    /**
     * Writes the current measurement to an XML named Autosave_&lt;stamp&gt; without prompting the user.
     * Does nothing when there are no traces.
     */
    void saveAutomatic() {
        Settings s = host.settings();
        // Returns silently here, whereas the prompted save shows a toast when there is no test
        // data.
        if (s.traces.isEmpty()) {
            return;
        }

        // For example, "Autosave_" followed by the yyyy-MM-dd-HH-mm-ss stamp; no CSV or KML is
        // written on this path.
        String filename = "Autosave_" + currentTimeForFilename();

        boolean saved;
        // The XML kind follows the settings' clearance mode here, while a prompted save follows
        // the Format the caller chose.
        if (s.clearanceMode) {
            saved = writeClearanceXml(filename, s);
        } else {
            saved = writeHuntingXml(filename, s);
        }
        toast(saved ? R.string.filesaveok_auto : R.string.filesaveFail);
    }

    /** Prompts for a filename, then writes the XML, the KML and, when {@code format} is CLEARANCE, the CSV. */
    void promptAndSave(Format format) {
        Settings s = host.settings();
        if (s.traces.isEmpty()) {
            toast(R.string.mapsactivity_toast_save_notestdata);
            return;
        }

        Log.d(TAG, "saving " + s.traces.size() + " points as " + format);
        Activity activity = host.activity();

        // Inflated with no parent, because the AlertDialog built below supplies the container
        // through setView.
        View view = LayoutInflater.from(activity).inflate(R.layout.savedialog, null);
        TextView tv_savedlgtitle = view.findViewById(R.id.tv_savedlgTitle);
        tv_savedlgtitle.setTypeface(s.titleFont);
        final EditText et_save = view.findViewById(R.id.editTextDialogUserInput);
        et_save.setTypeface(s.inputFont);
        // Prefills the field with the time stamp, so the OK button starts enabled.
        et_save.setText(currentTimeForFilename());

        final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An AlertDialog button closes the dialog after this handler returns, so a
                        // rejected name still closes the prompt and the user must reopen it.
                        onFilenameConfirmed(et_save.getText().toString(), format);
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();

        et_save.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns and never truncates; every edit at 30 or more characters shows
                // another long toast, for example each character typed past the 30th.
                if (s.length() >= FILENAME_WARN_LENGTH) {
                    // Notification that the text has reached the length limit
                    toast(R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // getButton returns null until the dialog has been shown, hence the check before
                // enabling or disabling.
                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setEnabled(et_save.getText().length() > 0); // Disable OK Button for len==0
                }
            }
        });
        // The window exists once create() has run, so the keyboard request is set before show().
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void onFilenameConfirmed(String entered, Format format) {
        // Kept as a guard even though the OK button is disabled for an empty field.
        if (entered.isEmpty()) {
            toast(R.string.mapsactivity_toast_save_filenameNull);
            return;
        }
        // A slash would turn the name into a path into another directory, so it is refused.
        if (entered.contains("/")) {
            toast(R.string.mapsactivity_toast_save_filenameErr);
            return;
        }

        // Stored before any writing, because saveCsv and saveKml take their filename from this
        // field rather than from a parameter.
        resultFilename = entered;
        Settings s = host.settings();
        boolean saved;
        if (format == Format.CLEARANCE) {
            saved = writeClearanceXml(entered, s);
        } else {
            saved = writeHuntingXml(entered, s);
        }
        // The CSV and KML files are written even when the XML save failed; the toast below reports
        // only the XML result.
        if (format == Format.CLEARANCE) {
            saveCsv(s);
        }
        saveKml(s);
        toast(saved ? R.string.filesaveok : R.string.filesaveFail);

        // Runs whether or not the XML was saved.
        host.onSaveFinished();

        if (format == Format.CLEARANCE) {
            host.clearFailCount();
        }
    }

    private boolean writeHuntingXml(String filename, Settings s) {
        WriteXml xml = newWriter(filename, s);
        return xml.writeToXml_new(s.traces, s.cellSites, s.measureMode, s.refLevel, s.scale,
                s.colourPoor, s.colourExcellent);
    }

    private boolean writeClearanceXml(String filename, Settings s) {
        Log.d(TAG, "clearance poor = " + s.colourPoor + ", excellent = " + s.colourExcellent
                + ", limit = " + s.powerLimit + ", points = " + s.traces.size()
                + ", failed = " + s.failCount + ", marker = " + s.activeMarkerNo
                + " at " + s.markerXPos);
        WriteXml xml = newWriter(filename, s);
        // An empty cell-site list is passed on as null.
        List<CellSiteData> bsInfoList = s.cellSites.isEmpty() ? null : s.cellSites;
        // The bandwidth and limit are passed as text, for example 5.0f becomes "5.0" and -80
        // becomes "-80".
        return xml.writeToXml_Clearance(s.traces, bsInfoList, s.measureMode,
                String.valueOf(s.measureBW), s.refLevel, s.scale, s.colourPoor,
                s.colourExcellent, String.valueOf(s.powerLimit), s.activeMarkerNo, s.markerXPos);
    }

    private WriteXml newWriter(String filename, Settings s) {
        WriteXml xml = new WriteXml(filename, 0);
        // Called once for each writer; the result is dereferenced below, so the Host must return a
        // non-null location.
        LatLng latlonSus = host.ensureSuspectedLocation();
        Log.d(TAG, "suspected area = " + latlonSus.latitude + ", " + latlonSus.longitude);
        xml.setSuspectedLocation(latlonSus);
        // An empty version string is simply not written into the file.
        if (!s.apkVersion.isEmpty()) {
            xml.setApkVersion(s.apkVersion);
        }
        return xml;
    }

    private void saveCsv(Settings s) {
        // Only reached from the prompted save, which has already rejected empty traces, so this
        // check does not normally fire.
        if (s.traces.isEmpty()) {
            return;
        }

        // Writes two CSV files under the prompted name; a failure is only logged and is not
        // reported to the user.
        WriteCSV csv = new WriteCSV(resultFilename, 0);
        if (!csv.writeToCsv(s.traces, s.failCount, String.valueOf(s.powerLimit))) {
            Log.e(TAG, "could not write the results csv");
        }
        if (!csv.writeToTraceCsv(s.traces, s.failCount, String.valueOf(s.powerLimit))) {
            Log.e(TAG, "could not write the trace csv");
        }
    }

    private void saveKml(Settings s) {
        ParseKml parseKML = new ParseKml(host.activity(), resultFilename, s.colourPoor, s.colourExcellent);
        // Branches on the settings' clearance mode rather than on the prompt's Format, so a
        // hunting-format save made in clearance mode gets clearance KML.
        if (s.clearanceMode) {
            parseKML.setResultsKml_clearance(s.traces, 0, s.refLevel, s.scale);
            parseKML.setResultsHtml_clearance(s.traces, 0, s.refLevel, s.scale);
        } else {
            parseKML.setResultsKml_hunting(s.traces, s.refLevel, s.scale);
            parseKML.setResultsHtml_clearance(s.traces, 1, s.refLevel, s.scale);
        }
    }

    private void toast(int messageId) {
        // Short toasts are used by default; only the filename-length warning uses a long one.
        toast(messageId, Toast.LENGTH_SHORT);
    }

    private void toast(int messageId, int duration) {
        Toast.makeText(host.activity(), messageId, duration).show();
    }
}
