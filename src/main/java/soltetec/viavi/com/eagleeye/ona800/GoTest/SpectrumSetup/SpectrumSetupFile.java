/*
 * Dialog helpers to name, save, list and preview spectrum setup XML files, all static with no
 * state shared between calls. askName shows a dialog prefilled with a timestamped name, checks the
 * typed name and hands it to a NameListener. write passes the setup data to WriteXml and toasts
 * whether that worked. askSetup lists the .xml files in a folder newest first, parses a tapped
 * file with a new SpectrumSetupParser, and shows a summary built by describe. Only after the user
 * presses OK on that summary does it pass the file name to a SetupListener.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.WriteXml;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Save / load of spectrum setup files inside {@link EagleeyeUtils#PATH_EAGLE_CONFIG}.
 */
final class SpectrumSetupFile {

    private static final String TAG = "eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupFile";
    static final String ROOT = EagleeyeUtils.PATH_EAGLE_CONFIG;

    private SpectrumSetupFile() {}

    /** Default file name, based on the current time. */
    static String suggestedName() {
        // The pattern gives names such as "Setup_" followed by year, month, day, hour, minute and
        // second, all dash-separated, so the suggestion never holds a slash and passes askName's
        // check.
        return "Setup_" + DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis());
    }

    /**
     * The listener is called only with a non-empty name that has no '/'; an invalid name just
     * shows a toast, and the dialog still closes because a builder positive button dismisses it
     * after the click.
     */
    static void askName(final Context ctx, Typeface titleFont, Typeface editFont, final NameListener listener) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.savedialog, null);
        ((TextView) view.findViewById(R.id.tv_savedlgTitle)).setTypeface(titleFont);
        final EditText et_save = view.findViewById(R.id.editTextDialogUserInput);
        et_save.setTypeface(editFont);
        // This is set before the TextWatcher below is added, so the prefill does not fire the
        // watcher.
        et_save.setText(suggestedName());

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, 5);
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et_save.getText().toString();
                        // The watcher normally keeps OK disabled while the field is empty, so this
                        // is a second guard on the same rule.
                        if (text.equals("")) {
                            Toast.makeText(ctx, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
                        } else if (text.contains("/")) {
                            Toast.makeText(ctx, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onName(text);
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // The dialog is created before the watcher is added because afterTextChanged needs this
        // reference to reach the positive button.
        final AlertDialog alertDialog = builder.create();

        // Enable the OK button only while a name is typed, and warn about long names.
        et_save.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit while the text is 30 or more characters long; the name is
                // never cut, so longer names are still accepted.
                if (s.toString().length() >= 30) {
                    Toast.makeText(ctx, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only on user edits after show(), when the button exists; emptying the field
                // disables OK and typing again enables it.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setEnabled(et_save.getText().toString().length() > 0);
            }
        });

        // Asks for the soft keyboard so the name can be edited at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * The given name and the constant 1 go unchanged to WriteXml; the boolean from
     * writeToXml_Setup alone picks the success or failure toast.
     */
    static void write(Context context, String setup, SpectrumSetupData setupData) {
        WriteXml writeXml = new WriteXml(setup, 1);
        boolean written = writeXml.writeToXml_Setup(setupData);
        Log.d(TAG, "setup written = " + setup + " / ok = " + written);
        Toast.makeText(context, written ? R.string.filesaveok : R.string.filesaveFail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Two dialogs in sequence: a list of file names, then for the tapped name a summary whose OK
     * button reports that name to the listener.
     */
    static void askSetup(final Context ctx, final String root, final SetupListener listener) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.AlertDialogTheme);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(ctw);
        alertbox.setTitle("Select setup file:");

        // A listbox for the filenames.
        final ArrayAdapter<String> names = new ArrayAdapter<>(ctx, android.R.layout.select_dialog_singlechoice);
        // list returns names newest first, or an empty list on failure, in which case the dialog
        // shows only the cancel button.
        for (String fileName : list(root)) {
            names.add(fileName);
        }
        alertbox.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertbox.setAdapter(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index into the same adapter, so it maps straight back to
                // the file name.
                final String setup = names.getItem(which);
                final SpectrumSetupData spectrumSetupData;
                // A new parser for each tap means no values from an earlier file carry over into
                // this summary.
                final SpectrumSetupParser parser = new SpectrumSetupParser();
                // The full path is root, a slash and the name; parsing still returns a data object
                // when the read or parse fails.
                spectrumSetupData = parser.parsing(root + "/" + setup);
                AlertDialog.Builder alertbox2 = new AlertDialog.Builder(ctx);
                alertbox2.setTitle("Select setup file: ");
                alertbox2.setMessage(setup + describe(parser, spectrumSetupData));
                alertbox2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface okDialog, int okWhich) {
                        okDialog.dismiss();
                        // Only the bare file name goes to the listener, not the parsed data or the
                        // full path.
                        listener.onSetup(setup);
                    }
                });
                alertbox2.show();
            }
        });
        alertbox.show();
    }

    /**
     * Creates the folder if it is missing, then keeps only names whose extension is exactly "xml",
     * ordered newest modified first. Any exception is logged and whatever was collected so far is
     * returned.
     */
    private static List<String> list(String root) {
        List<String> out = new ArrayList<>();
        try {
            File file = new File(root);
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] files = file.listFiles();
            // Sorting comes before filtering, so the kept names keep newest-first order.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file1 : files) {
                String extension = EagleeyeUtils.getExtension(file1.getName());
                if (extension.equals("xml")) {
                    out.add(file1.getName());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "could not list the setup directory = " + root, e);
        }
        return out;
    }

    /**
     * Builds a newline-separated summary from both sources. Optional values come from the parser's
     * string getters, which are null when a tag was missing and then print as "N/A". Frequency,
     * span, levels, preamp, attenuation, RBW and VBW come from the data object.
     */
    private static String describe(SpectrumSetupParser parser, SpectrumSetupData data) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n Version: ").append(parser.getVersion()).append("\n");

        String mode = parser.getMeasureMode();

        // "1" shows CH Power, "2" shows Peak, any other non-null value shows RSSI, and null shows
        // N/A.
        if ("1".equals(mode))
            sb.append(" Tracking Mode: CH Power").append("\n");
        else if ("2".equals(mode))
            sb.append(" Tracking Mode: Peak").append("\n");
        else if (mode != null)
            sb.append(" Tracking Mode: RSSI").append("\n");
        else
            sb.append(" Tracking Mode: N/A").append("\n");


        sb.append(" Tracking Bandwidth (MHz): ").append(parser.getMeasureBW() != null ? parser.getMeasureBW() : "N/A").append("\n");

        // Center frequency and span are read as whole numbers and passed to hzToMHzText for
        // display.
        sb.append(" Frequency: ").append(EagleeyeUtils.hzToMHzText(Long.parseLong(data.getLiCenterFreq()))).append("\n");
        sb.append(" Span: ").append(EagleeyeUtils.hzToMHzText(Long.parseLong(data.getLiSpan()))).append("\n");
        sb.append(" Reference Level: ").append(data.getfRefLevel()).append(" dBm").append("\n");
        sb.append(" Scale: ").append(data.getnScaleDiv()).append(" dB").append("\n");
        sb.append(" Preamp: ").append(data.getnPreampMode()).append("\n");
        sb.append(" Attenuation: ").append(data.getnAttenuation()).append(" dB").append("\n");
        sb.append(" External Offset: ").append(data.getfExternalOffset()).append(" dB").append("\n");

        // With no ExternalOffsetMode tag the mode is inferred from the offset value: "0.0" gives
        // Off, "1.5" gives On.
        String tmp = parser.getExtOffsetMode();
        if(tmp == null)
            tmp = (Double.parseDouble(data.getfExternalOffset()) == 0) ? "Off" : "On";

        sb.append(" External Offset Mode: ").append(tmp).append("\n");

        sb.append(" RBW: ").append(data.getnRBW()).append(" MHz").append("\n");
        sb.append(" VBW: ").append(data.getnVBW()).append(" MHz").append("\n");

        sb.append(" Limit: ").append((parser.getLimit() != null) ? parser.getLimit() + " dBm" : "N/A").append("\n");

        // null shows N/A, "0" shows Normal and "1" shows Fast; any other value adds no Sweep Speed
        // line.
        tmp = parser.getSweepMode();
        if(tmp == null)
            sb.append(" Sweep Speed: N/A").append("\n");
        else if(tmp.equals("0"))
            sb.append(" Sweep Speed: Normal").append("\n");
        else if(tmp.equals("1"))
            sb.append(" Sweep Speed: Fast").append("\n");

        sb.append(" VBW/RBW Ratio: ").append(parser.getVBWRBW() != null ? parser.getVBWRBW() : "N/A").append("\n");
        sb.append(" Average: ").append(parser.getAverage() != null ? parser.getAverage() : "N/A").append("\n");
        sb.append(" TDD Std Signal: ").append(parser.getGatedSignalType() != null ? parser.getGatedSignalType() : "N/A").append("\n");
        sb.append(" TDD Dual Gate: ").append(parser.getDualGate() != null ? parser.getDualGate() : "N/A").append("\n");
        sb.append(" TDD Gate Period: ").append(parser.getGatePeriod() != null ? parser.getGatePeriod() : "N/A").append("\n");
        sb.append(" TDD Period Mode: ").append(parser.getGatePeriodMode() != null ? parser.getGatePeriodMode() : "N/A").append("\n");
        sb.append(" TDD Zero Span Time: ").append(parser.getGateZeroSpanTime() != null ? parser.getGateZeroSpanTime() : "N/A").append("\n");
        sb.append(" TDD Gate Delay: ").append(parser.getGateDelay() != null ? parser.getGateDelay() : "N/A").append("\n");
        sb.append(" TDD Gate Delay 2nd: ").append(parser.getGateDelay2nd() != null ? parser.getGateDelay2nd() : "N/A").append("\n");
        sb.append(" TDD Gate Length: ").append(parser.getGateLength() != null ? parser.getGateLength() : "N/A").append("\n");

        return sb.toString();
    }

    /**
     * Receives a name that askName has already checked.
     */
    interface NameListener {
        void onName(String name);
    }

    /**
     * Receives the bare file name of the setup the user confirmed.
     */
    interface SetupListener {
        void onSetup(String setup);
    }

}
