/*
 * Lets the user pick a saved spectrum setup XML file from the config folder, preview its values
 * and apply it, and also toggles the instrument screen lock and shows or hides bandwidth rows.
 * loadxml_setup lists the folder newest first, keeps the .xml entries in mFileArray and shows
 * their names in a single-choice dialog. Picking a name parses the file with SpectrumSetupParser
 * and shows a summary whose lines depend on mTargetType. Confirming parses the file again from
 * mRoot and mLoadFilename: for CA5G or ONA it applies the limit line and starts LoadSetupTask, and
 * for any other type it sends ten values as one packet. sendScreenLock flips m_bCA5GScreenLock and
 * sends the matching SCPI command, and setBWValueVisibility picks rows from nMode and
 * m_isTAGSModeOn.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Chart service that receives the limit line and a refresh when a CA5G or ONA setup with a
     * limit is confirmed.
     */
    private ChartService_spectrum_control mService;

    /**
     * Set to the config path on every loadxml_setup call, and read later by the dialog click
     * handlers to build the full file path.
     */
    private String mRoot;
    /**
     * Kept in a field so that the Ok handler, which runs from a second dialog, can parse the same
     * file again.
     */
    private String mLoadFilename;	//load file name
    /**
     * Cleared and refilled on each loadxml_setup call, holding only .xml entries in newest-first
     * order.
     */
    ArrayList<FileItem> mFileArray = new ArrayList<>();
    ArrayAdapter<String> arrayAdapter;
    /**
     * Pairs a file name with its formatted modification time, but only the name is read when the
     * dialog list is built.
     */
    private class FileItem {
        private String name;
        private String date;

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

        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }
    /**
     * Holds the last SCPI command that sendScreenLock built.
     */
    private String strCmd;

    /**
     * Builds and shows the file chooser, then returns true at once, before the user has picked
     * anything; all loading happens later in the click handlers.
     */
    private boolean loadxml_setup() {

        ContextThemeWrapper cw = new ContextThemeWrapper(SpectrumControl.this, R.style.AlertDialogTheme);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(cw);
        builderSingle.setTitle("Select setup file:");
        // Without this clear, each reopening would list every file again after the old entries.
        mFileArray.clear();

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;

        try {
            Log.d("SpectrumControl", "mRoot = " + mRoot);
            File directory = new File(mRoot);
            if(!directory.exists()){
                // On first use this creates the folder, so the list that follows is simply empty.
                directory.mkdirs();
            }
            File[] fileArray = directory.listFiles();
            // Newest files come first; if listFiles returns null, Arrays.sort throws and the catch
            // below leaves the list empty.
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);	//reverse date order

            Log.d("SpectrumControl", "fileArray.length = " + fileArray.length);
            java.text.DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

            for(File aFlist: fileArray) {
                String filename = aFlist.getName();
                String file_date = df.format(new Date(aFlist.lastModified()));

                // Only entries whose extension equals "xml" are kept, and the newest-first order
                // is preserved.
                if(EagleeyeUtils.getExtension(aFlist.getName()).equals("xml")){	// only load xml file
                    FileItem fileitem = new FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }


        // The adapter gets names in mFileArray order, so a click position maps to the same file.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        for(int i = 0; i < mFileArray.size(); i++) {
            arrayAdapter.add(mFileArray.get(i).getName());
        }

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
                mLoadFilename = strName;
                SpectrumSetupParser tmpParser = new SpectrumSetupParser();
                // The file is parsed here only to build the preview text, and the Ok handler
                // parses it again.
                SpectrumSetupData tmpSpecData = tmpParser.parsing(mRoot + "/" + mLoadFilename);
                String value = "\n Frequency: " + tmpSpecData.getLiCenterFreq() + "\n";
                value += " Span: " + tmpSpecData.getLiSpan() + "\n";
                value += " Reference Level: " + tmpSpecData.getfRefLevel() + "\n";
                value += " Scale: " + tmpSpecData.getnScaleDiv() + "\n";
                // CA4G leaves out Auto Preamp, CA5G shows Preamp 1 and Preamp 2, and every other
                // type shows a single Preamp line.
                if(!mTargetType.equals("CA4G"))
                    value += " Auto Preamp: " + tmpSpecData.getnAutoPreamp() + "\n";
                if(mTargetType.equals("CA5G"))
                    value += " Preamp 1: " + tmpSpecData.getnPreampMode() + "\n";
                else
                    value += " Preamp: " + tmpSpecData.getnPreampMode() + "\n";
                if(mTargetType.equals("CA5G"))
                    value += " Preamp 2: " + tmpSpecData.getnPreamp2Mode() + "\n";
                value += " Attenuation: " + tmpSpecData.getnAttenuationMode() + "\n";
                value += " RBW: " + tmpSpecData.getnRBW() + "\n";
                value += " VBW: " + tmpSpecData.getnVBW() + "\n";
                if(tmpParser.getLimit() != null){
                    value += " Limit: " + tmpParser.getLimit() + "\n";}
                else
                    value += " Limit: N/A\n";
                if(tmpParser.getSweepMode() != null){
                    // "0" shows Normal and "1" shows Fast, while any other non-null value adds no
                    // sweep line at all.
                    if(tmpParser.getSweepMode().equals("0"))
                        value += " Sweep Speed: Normal\n";
                    else if(tmpParser.getSweepMode().equals("1"))
                        value += " Sweep Speed: Fast\n";
                }
                else
                    value += " Sweep Speed: N/A\n";

                AlertDialog.Builder builderInner = new AlertDialog.Builder(SpectrumControl.this);
                builderInner.setTitle("Select setup file: ");
                // The message is the file name followed by the summary lines, which each start on
                // a new line.
                builderInner.setMessage(strName + value);

                Log.d("SpectrumControl", "load set values = " + value);

                builderInner.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();

                        // CA5G and ONA apply the setup through LoadSetupTask, and every other type
                        // gets the values as one packet.
                        if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                            SpectrumSetupParser tmpParser = new SpectrumSetupParser();
                            tmpParser.parsing(mRoot + "/" + mLoadFilename);

                            String strLimit = tmpParser.getLimit();
                            if (strLimit != null) {
                                setLimitline_enable(true);
                                // The limit must be an integer string: "-40" sets the current
                                // limit, the label and the chart line to -40, while "-40.5" makes
                                // parseInt throw.
                                mPowerLimit_current = Integer.parseInt(strLimit);
                                setLimitlineValue(Integer.parseInt(strLimit));
                                tv_limit_value.setText(String.valueOf(mPowerLimit_current));
                                mService.setLimitline(mPowerLimit_current);
                                setRefreshLimitLine();
                                mService.refreshChart();
                            }

                            // Starts only after any limit has been applied, and it runs whether or
                            // not the file had a limit.
                            LoadSetupTask lTask = new LoadSetupTask();
                            lTask.execute();
                        }
                        else {
                            SpectrumSetupParser tmpParser = new SpectrumSetupParser();
                            tmpParser.parsing(mRoot + "/" + mLoadFilename);
                            Log.d("SpectrumControl", "send setup filename = " + mRoot + "/" + mLoadFilename);

                            String strFreq = tmpParser.getCenterFreq();
                            String strSpan = tmpParser.getSpan();
                            String strRefLevel = tmpParser.getRefLevel();
                            String strScale = tmpParser.getScale();
                            String strAutoPreamp = tmpParser.getAutoPreamp();
                            String strPreamp = tmpParser.getPreamp1();
                            String strAtten = tmpParser.getAtten();
                            String strExtOffset = tmpParser.getExtOffset();

                            // MHz -> Hz
                            double fTmp = Double.parseDouble(tmpParser.getRBW()) * 1E06;
                            // The file holds RBW and VBW in MHz, so "1" becomes 1000000.0 and is
                            // sent as the string "1000000.0".
                            String strRBW = String.valueOf(fTmp);
                            fTmp = Double.parseDouble(tmpParser.getVBW()) * 1E06;
                            String strVBW = String.valueOf(fTmp);

                            // Position is the only thing that identifies each value in the array,
                            // so it must not be reordered.
                            String []strCmdArray = {strFreq, strSpan, strRefLevel, strScale, strAutoPreamp,
                                    strPreamp, strAtten, strExtOffset, strRBW, strVBW};

                            sendCA4GSetupPacket(strCmdArray);
                        }
                    }
                });
                builderInner.show();
            }
        });
        builderSingle.show();
        return true;
    }

    /**
     * Each call flips the flag and sends the matching command, and since the flag starts false the
     * first call sends LOCK.
     */
    private void sendScreenLock(){
        if(m_bCA5GScreenLock) {
            strCmd = "SYSTem:TOUCh:UNLOck";
            m_bCA5GScreenLock = false;
            Log.d("SpectrumControl", "Instrument screen unlock!");
        } else {
            strCmd = "SYSTem:TOUCh:LOCK";
            m_bCA5GScreenLock = true;
            Log.d("SpectrumControl", "Instrument screen lock!");
        }
        sendEquip5GSetupSCPI(strCmd ,false);
    }

    /**
     * With nMode 1, the six shared rows in both groups are shown and the TAGS-specific rows are
     * left as they are; any other nMode hides the six rows and sets the sensitivity rows from the
     * TAGS flag.
     */
    private void setBWValueVisibility(int nMode){
        if(nMode == 1) {
            rl_bwV_1.setVisibility(View.VISIBLE);
            rl_bwV_3.setVisibility(View.VISIBLE);
            rl_bwV_10.setVisibility(View.VISIBLE);
            rl_bwV_30.setVisibility(View.VISIBLE);
            rl_bwV_100.setVisibility(View.VISIBLE);
            rl_bwV_300.setVisibility(View.VISIBLE);

            rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);
        }
        else{
            rl_bwV_1.setVisibility(View.GONE);
            rl_bwV_3.setVisibility(View.GONE);
            rl_bwV_10.setVisibility(View.GONE);
            rl_bwV_30.setVisibility(View.GONE);
            rl_bwV_100.setVisibility(View.GONE);
            rl_bwV_300.setVisibility(View.GONE);

            rl_sensitivity_bwV_1.setVisibility(View.GONE);
            rl_sensitivity_bwV_3.setVisibility(View.GONE);
            rl_sensitivity_bwV_10.setVisibility(View.GONE);
            rl_sensitivity_bwV_30.setVisibility(View.GONE);
            rl_sensitivity_bwV_100.setVisibility(View.GONE);
            rl_sensitivity_bwV_300.setVisibility(View.GONE);

            // With TAGS on, only the 240k, 120k and 60k sensitivity rows stay visible, and with it
            // off those three are hidden while the other sensitivity rows are left unchanged.
            if(m_isTAGSModeOn){
                rl_sensitivity_bwV_auto.setVisibility(View.GONE);
                rl_sensitivity_bwV_3m.setVisibility(View.GONE);
                rl_sensitivity_bwV_300k.setVisibility(View.GONE);
                rl_sensitivity_bwV_10k.setVisibility(View.GONE);
                rl_sensitivity_bwV_3k.setVisibility(View.GONE);
                rl_sensitivity_bwV_1k.setVisibility(View.GONE);

                rl_sensitivity_bwV_240k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_120k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_60k.setVisibility(View.VISIBLE);
            }
            else{
                rl_sensitivity_bwV_240k.setVisibility(View.GONE);
                rl_sensitivity_bwV_120k.setVisibility(View.GONE);
                rl_sensitivity_bwV_60k.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default limit until a confirmed CA5G or ONA setup supplies one; the label and chart take the
     * value from here.
     */
    private int mPowerLimit_current = -50;

    /**
     * Decides both which preview lines appear and which apply path the Ok button takes.
     */
    private String mTargetType = "CA4G";

    /**
     * Starts false, so the instrument is assumed unlocked until the first toggle.
     */
    private boolean m_bCA5GScreenLock;                          // CA5G screen lock flag

    private boolean m_isTAGSModeOn;                          // TAGS mode flag

    TextView tv_limit_value;
    RelativeLayout rl_bwV_1, rl_bwV_3, rl_bwV_10, rl_bwV_30, rl_bwV_100, rl_bwV_300;
    /**
     * Sensitivity rows: the six shared values plus two sets switched by the TAGS flag in
     * setBWValueVisibility.
     */
    RelativeLayout rl_sensitivity_bwV_1, rl_sensitivity_bwV_3, rl_sensitivity_bwV_10, rl_sensitivity_bwV_30,
            rl_sensitivity_bwV_100, rl_sensitivity_bwV_300, rl_sensitivity_bwV_auto, rl_sensitivity_bwV_3m,
            rl_sensitivity_bwV_300k, rl_sensitivity_bwV_10k, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_1k,
            rl_sensitivity_bwV_240k, rl_sensitivity_bwV_120k, rl_sensitivity_bwV_60k;
}
