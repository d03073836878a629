/*
 * Reads a saved spectrum setup file on a background thread, sends its values to the instrument as
 * SCPI command strings, and then redraws the chart if the scale or sweep changed. The task reads
 * the activity fields mRoot, mLoadFilename, mTargetType, mConType, mOperationMode and the two TAGS
 * flags, so these must be set before it runs. For CA5G and ONA targets it builds three batches:
 * frequency and amplitude, then preamp and attenuation, then offset, bandwidth and sweep. Each
 * batch gets a prefix chosen by the TAGS and RAN flags, plus a SPECtrum copy when the operation
 * mode is "0". Any other target gets the values as one ten-slot array. Back on the UI thread,
 * onPostExecute compares the loaded scale and sweep with mScale and mSweep, and only a difference
 * updates m_specData and the chart.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import java.util.Objects;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {
    private ChartService_spectrum_control mService;
    /**
     * Scale last applied to the chart. onPostExecute compares the loaded scale to it, so the
     * default "10" means a file that also holds "10" causes no min/max reset or redraw.
     */
    private String mScale = "10";
    /**
     * Sweep mode last applied to the chart, as the raw code from the file ("0" or "1"). It may
     * become null if a loaded file has no sweep mode.
     */
    private String mSweep = "0";
    /**
     * Selects the command path in LoadSetupTask. "CA5G" and "ONA" get SCPI strings, and every
     * other value, this default included, goes through the ten-value array path.
     */
    private String mTargetType = "CA4G";
    /**
     * Chart state shared with updateChart5G. Only the scale division and sweep mode are written
     * here, and only when they differ from the last applied values.
     */
    SpectrumSetupData m_specData = new SpectrumSetupData();
    private String mConType;
    /**
     * SPECtrum-prefixed copy of the current batch. It is rebuilt just before each send, and only
     * when mOperationMode is "0", so it is never sent with values from an earlier batch.
     */
    private String strCmdSA;
    private String mOperationMode;
    private String mRoot;
    private String mLoadFilename;
    /**
     * When true, the command prefix is TAGS or RAN, depending on m_bRANTAGSEnable. When false, it
     * is INTERference, whatever the RAN flag holds.
     */
    private boolean m_isTAGSModeOn;
    /**
     * Only read while m_isTAGSModeOn is true. It then switches the prefix from TAGS to RAN, and
     * the span command to the RAN:TSPE subtree.
     */
    private boolean m_bRANTAGSEnable;

    /*
     * Parses a saved spectrum setup, sends the resulting SCPI commands for the
     * current target type, and refreshes the chart when scale or sweep changed.
     */
    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Dismissed on completion or cancel only when present, so the task runs the same with or
         * without a dialog.
         */
        ProgressDialog asyncDialog;
        /**
         * Loaded scale, kept as a field so onPostExecute can compare it with mScale after the
         * background work. It stays "" until the parser returns a value.
         */
        String strScale= "";
        String strSweepMode= "";
        /**
         * Text form of the sweep mode sent in the third batch. "0" maps to Normal and "1" to Fast;
         * any other code leaves the previous value, initially "".
         */
        String strSweepValue = "";
        /**
         * Reused for all three batches in turn. Each batch overwrites it with "=" before
         * appending, so nothing carries over between batches.
         */
        String strCmdTmp = "";

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The file path is mRoot joined to mLoadFilename with "/", so mRoot must not end
                // in a slash or the path gets a double one.
                SpectrumSetupParser specSetupParser = new SpectrumSetupParser();
                specSetupParser.parsing(mRoot+"/"+mLoadFilename);
                Log.d("SpectrumControl", "send setup filename = " + mRoot+"/"+mLoadFilename);

                String strCenterFreq = specSetupParser.getCenterFreq();
                String strSpan = specSetupParser.getSpan();
                String strRef = specSetupParser.getRefLevel();
                strScale = specSetupParser.getScale();
                String strAutoPreamp = specSetupParser.getAutoPreamp();
                String strPreamp1 = specSetupParser.getPreamp1();
                String strPreamp2 = specSetupParser.getPreamp2();
                String strAtten = specSetupParser.getAtten();
                String strExtOffset = specSetupParser.getExtOffset();
                String strRBW = specSetupParser.getRBW();
                String strVBW = specSetupParser.getVBW();
                specSetupParser.getMeasureMode();
                specSetupParser.getLimit();
                strSweepMode = specSetupParser.getSweepMode();

                // Only the second preamp is turned into text. "0" becomes Off and "1" becomes On;
                // any other value is passed on as read. A null value throws here and the task
                // returns false.
                if(strPreamp2.equals("0")) {
                    strPreamp2 = "Off";
                } else if(strPreamp2.equals("1")) {
                    strPreamp2 = "On";
                }

                // Each sleep swallows its own exception, so an interrupt only cuts that pause
                // short and sending carries on.
                try { Thread.sleep(50); } catch (Exception ex) { }

                // The CA5G and ONA branches send the same three batches with a few differences.
                // Here the preamp batch also carries the second preamp, and over wifi each batch
                // goes out once. In the TAGS form, the scale command has two spaces before its
                // value.
                if(mTargetType.equals("CA5G")) {
                    if (m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            // The RAN form differs from TAGS only in its prefix and in sending the
                            // span under RAN:TSPE. The reference level and scale have no unit
                            // suffix, unlike the frequency values, which end in " Hz".
                            strCmdTmp = "TAGS:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                    ":TAGS:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                    ":TAGS:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                    ":TAGS:" + "AMPlitude:SCALe" + "  " + strScale + ";";
                        } else {
                            strCmdTmp = "RAN:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                    ":RAN:TSPE:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                    ":RAN:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                    ":RAN:" + "AMPlitude:SCALe" + "  " + strScale + ";";
                        }
                    } else {
                        strCmdTmp = "INTERference:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                ":INTERference:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                ":INTERference:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                ":INTERference:" + "AMPlitude:SCALe" + " " + strScale + ";";
                    }

                    // The string "0" marks SA mode. Only then does each batch get a parallel
                    // SPECtrum command, which is sent right after the main command, 50 ms later.
                    if (mOperationMode.equals("0")) { //SA
                        strCmdSA = "SPECtrum:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                ":SPECtrum:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                ":SPECtrum:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                ":SPECtrum:" + "AMPlitude:SCALe" + " " + strScale + ";";
                    }

                    Log.d("SpectrumControl", "send setup scpi (CA5G)= " + strCmdTmp);

                    // Over wifi, each command goes out once after a 50 ms pause. Any other
                    // connection type sends the same command twice with a 100 ms pause before
                    // each.
                    if (mConType.equals("wifi")) {
                        try { Thread.sleep(50); } catch (Exception ex) { }
                        sendEquip5GPacket("liCenterFreq", strCmdTmp, 1, null);
                        if (mOperationMode.equals("0")) { //SA
                            try { Thread.sleep(50); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq", strCmdSA, 1, null);
                        }
                    } else {
                        // Example for a non-wifi link in SA mode: main, then SA, then main, then
                        // SA, with 100 ms before each main and 50 ms before each SA. That is four
                        // sends per batch.
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp, 1, null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq", strCmdSA, 1, null);
                            }
                        }
                    }

                    try { Thread.sleep(10); } catch (Exception ex) { }

                    // Second batch: automatic preamp, first preamp, second preamp (as Off/On text)
                    // and attenuation, under the same prefix rule as the first batch.
                    if (m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp = "TAGS:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";" ;
                            strCmdTmp += ":TAGS:" + "AMPlitude:PREAmp:FIRSt" + " "  + strPreamp1 + ";";
                            strCmdTmp += ":TAGS:" + "AMPlitude:PREAmp:SECond" + " "  + strPreamp2 + ";";
                            strCmdTmp += ":TAGS:" + "AMPlitude:ATTenuation" + " "  + strAtten + ";";
                        } else {
                            strCmdTmp = "RAN:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";" ;
                            strCmdTmp += ":RAN:" + "AMPlitude:PREAmp:FIRSt" + " "  + strPreamp1 + ";";
                            strCmdTmp += ":RAN:" + "AMPlitude:PREAmp:SECond" + " "  + strPreamp2 + ";";
                            strCmdTmp += ":RAN:" + "AMPlitude:ATTenuation" + " "  + strAtten + ";";
                        }
                    } else {
                        strCmdTmp = "INTERference:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";" ;
                        strCmdTmp += ":INTERference:" + "AMPlitude:PREAmp:FIRSt" + " "  + strPreamp1 + ";";
                        strCmdTmp += ":INTERference:" + "AMPlitude:PREAmp:SECond" + " "  + strPreamp2 + ";";
                        strCmdTmp += ":INTERference:" + "AMPlitude:ATTenuation" + " "  + strAtten + ";";
                    }
                    Log.d("SpectrumControl", "send setup scpi (CA5G)= "+strCmdTmp);

                    if (mOperationMode.equals("0")) { //SA
                        strCmdSA = "SPECtrum:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";" ;
                        strCmdSA += ":SPECtrum:" + "AMPlitude:PREAmp:FIRSt" + " "  + strPreamp1 + ";";
                        strCmdSA += ":SPECtrum:" + "AMPlitude:PREAmp:SECond" + " "  + strPreamp2 + ";";
                        strCmdSA += ":SPECtrum:" + "AMPlitude:ATTenuation" + " "  + strAtten + ";";
                    }

                    if (mConType.equals("wifi")) {
                        try { Thread.sleep(50); } catch (Exception ex) { }
                        sendEquip5GPacket("liCenterFreq",strCmdTmp,1,null);
                        if (mOperationMode.equals("0")) { //SA
                            try { Thread.sleep(50); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq",strCmdSA,1,null);
                        }
                    } else {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp, 1, null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq", strCmdSA, 1, null);
                            }
                        }
                    }

                    try { Thread.sleep(10); } catch (Exception ex) { }

                    // Only a null sweep mode is caught by this check, because == compares
                    // references. An empty string read from the file falls through to the checks
                    // below and keeps the previous value.
                    if (strSweepMode == null || strSweepMode == ""){
                        strSweepValue = "Normal";
                    }

                    // The "0".equals form stays false for a null mode, so these checks are safe
                    // after the block above.
                    if("0".equals(strSweepMode)) {
                        strSweepValue = "Normal";
                    } else if ("1".equals(strSweepMode)) {
                        strSweepValue = "Fast";
                    }

                    // In TAGS or RAN mode, the third batch holds only the external offset and RBW,
                    // with no VBW or sweep. RBW and VBW are always sent with a " MHz" suffix.
                    if (m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp = "TAGS:" + "AMPlitude:EXTernal" + " " + strExtOffset + ";";
                            strCmdTmp += ":TAGS:" + "RBW" + " " + strRBW + " MHz;";
                        } else {
                            strCmdTmp = "RAN:" + "AMPlitude:EXTernal" + " " + strExtOffset + ";";
                            strCmdTmp += ":RAN:" + "RBW" + " " + strRBW + " MHz;";
                        }
                    } else {
                        // The INTERference batch sends the sweep as SWEEp:TYPE, while the SPECtrum
                        // copy below uses SWEEp:MODE. Both use the same Normal/Fast text.
                        strCmdTmp = "INTERference:" + "RBW" + " " + strRBW + " MHz;";
                        strCmdTmp += ":INTERference:" + "VBW" + " "  + strVBW + " MHz;";
                        strCmdTmp += ":INTERference:" + "AMPlitude:EXTernal" + " "  + strExtOffset + ";";
                        strCmdTmp += ":INTERference:" + "SWEEp:TYPE" + " "  + strSweepValue + ";";
                    }
                    Log.d("SpectrumControl", "send setup scpi (CA5G)= "+strCmdTmp);

                    if (mOperationMode.equals("0")) { //SA
                        strCmdSA = "SPECtrum:" + "AMPlitude:EXTernal" + " " + strExtOffset + ";";
                        strCmdSA += ":SPECtrum:" + "RBW" + " " + strRBW + " MHz;";
                        strCmdSA += ":SPECtrum:" + "VBW" + " " + strVBW + " MHz;";
                        strCmdSA += ":SPECtrum:" + "SWEEp:MODE" + " " + strSweepValue + ";";
                    }

                    if (mConType.equals("wifi")) {
                        try { Thread.sleep(50); } catch (Exception ex) { }
                        sendEquip5GPacket("liCenterFreq",strCmdTmp,1,null);
                        if (mOperationMode.equals("0")) { //SA
                            try { Thread.sleep(50); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq",strCmdSA,1,null);
                        }
                    } else {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp, 1, null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq", strCmdSA, 1, null);
                            }
                        }
                    }

                    // Unlike the other pauses, this sleep is not wrapped. An interrupt here jumps
                    // to the outer catch and makes the whole task return false, even though all
                    // batches were sent.
                    Thread.sleep(10);
                } else if(mTargetType.equals("ONA")) {
                    if (m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp = "TAGS:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                    ":TAGS:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                    ":TAGS:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                    ":TAGS:" + "AMPlitude:SCALe" + " " + strScale + ";";
                        } else {
                            strCmdTmp = "RAN:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                    ":RAN:TSPE:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                    ":RAN:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                    ":RAN:" + "AMPlitude:SCALe" + " " + strScale + ";";
                        }
                    } else {
                        strCmdTmp = "INTERference:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                ":INTERference:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                ":INTERference:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                ":INTERference:" + "AMPlitude:SCALe" + " " + strScale + ";";
                    }

                    Log.d("SpectrumControl", "send setup scpi (ONA) = " + strCmdTmp);

                    if (mOperationMode.equals("0")) { //SA
                        strCmdSA = "SPECtrum:" + "FREQuency:CENTer" + " " + strCenterFreq + " Hz;" +
                                ":SPECtrum:" + "FREQuency:SPAN" + " " + strSpan + " Hz;" +
                                ":SPECtrum:" + "AMPlitude:REFerence" + " " + strRef + ";" +
                                ":SPECtrum:" + "AMPlitude:SCALe" + " " + strScale + ";";
                    }

                    // Both sides of this branch do the same thing: two rounds, 100 ms before the
                    // main command and 50 ms before the SA copy.
                    if (mConType.equals("wifi")) {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq",strCmdTmp,1,null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq",strCmdSA,1,null);
                            }
                        }
                    } else {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp, 1, null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq", strCmdSA, 1, null);
                            }
                        }
                    }

                    try { Thread.sleep(10); } catch (Exception ex) { }

                    // ONA preamp batch: automatic preamp, first preamp and attenuation only. The
                    // converted strPreamp2 is not used on this path.
                    if (m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp = "TAGS:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";";
                            strCmdTmp += ":TAGS:" + "AMPlitude:PREAmp:FIRSt" + " " + strPreamp1 + ";";
                            strCmdTmp += ":TAGS:" + "AMPlitude:ATTenuation" + " " + strAtten + ";";
                        } else {
                            strCmdTmp = "RAN:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";";
                            strCmdTmp += ":RAN:" + "AMPlitude:PREAmp:FIRSt" + " " + strPreamp1 + ";";
                            strCmdTmp += ":RAN:" + "AMPlitude:ATTenuation" + " " + strAtten + ";";
                        }
                    } else {
                        strCmdTmp = "INTERference:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";";
                        strCmdTmp += ":INTERference:" + "AMPlitude:PREAmp:FIRSt" + " " + strPreamp1 + ";";
                        strCmdTmp += ":INTERference:" + "AMPlitude:ATTenuation" + " " + strAtten + ";";
                    }

                    Log.d("SpectrumControl", "send setup scpi (ONA) = " + strCmdTmp);

                    if (mOperationMode.equals("0")) { //SA
                        strCmdSA = "SPECtrum:" + "AMPLitude:PREAmp:AUTO " + strAutoPreamp + ";";
                        strCmdSA += ":SPECtrum:" + "AMPlitude:PREAmp:FIRSt" + " " + strPreamp1 + ";";
                        strCmdSA += ":SPECtrum:" + "AMPlitude:ATTenuation" + " " + strAtten + ";";
                    }

                    if (mConType.equals("wifi")) {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq",strCmdTmp,1,null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq",strCmdSA,1,null);
                            }
                        }
                    } else {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp, 1, null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq", strCmdSA, 1, null);
                            }
                        }
                    }

                    try { Thread.sleep(10); } catch (Exception ex) { }

                    if (strSweepMode == null || strSweepMode == ""){
                        strSweepValue = "Normal";
                    }

                    if("0".equals(strSweepMode)) {
                        strSweepValue = "Normal";
                    } else if ("1".equals(strSweepMode)) {
                        strSweepValue = "Fast";
                    }

                    if (m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp = "TAGS:" + "AMPlitude:EXTernal" + " " + strExtOffset + ";";
                            strCmdTmp += ":TAGS:" + "RBW" + " " + strRBW + " MHz;";
                        } else {
                            strCmdTmp = "RAN:" + "AMPlitude:EXTernal" + " " + strExtOffset + ";";
                            strCmdTmp += ":RAN:" + "RBW" + " " + strRBW + " MHz;";
                        }
                    } else {
                        // The INTERference order here puts the external offset first, unlike CA5G,
                        // which sends RBW first. The instrument receives the same four settings
                        // either way.
                        strCmdTmp = "INTERference:" + "AMPlitude:EXTernal" + " " + strExtOffset + ";";
                        strCmdTmp += ":INTERference:" + "RBW" + " " + strRBW + " MHz;";
                        strCmdTmp += ":INTERference:" + "VBW" + " " + strVBW + " MHz;";
                        strCmdTmp += ":INTERference:" + "SWEEp:TYPE" + " " + strSweepValue + ";";
                    }
                    Log.d("SpectrumControl", "send setup scpi (ONA) = "+strCmdTmp);

                    if (mOperationMode.equals("0")) { //SA
                        strCmdSA = "SPECtrum:" + "AMPlitude:EXTernal" + " " + strExtOffset + ";";
                        strCmdSA += ":SPECtrum:" + "RBW" + " " + strRBW + " MHz;";
                        strCmdSA += ":SPECtrum:" + "VBW" + " " + strVBW + " MHz;";
                        strCmdSA += ":SPECtrum:" + "SWEEp:MODE" + " " + strSweepValue + ";";
                    }

                    if (mConType.equals("wifi")) {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq",strCmdTmp,1,null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq",strCmdSA,1,null);
                            }
                        }
                    } else {
                        for (int ii = 0; ii < 2; ii++) {
                            try { Thread.sleep(100); } catch (Exception ex) { }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp, 1, null);
                            if (mOperationMode.equals("0")) { //SA
                                try { Thread.sleep(50); } catch (Exception ex) { }
                                sendEquip5GPacket("liCenterFreq", strCmdSA, 1, null);
                            }
                        }
                    }

                    // Not wrapped, like the CA5G version. An interrupt here also turns a complete
                    // send into a false result.
                    Thread.sleep(10);

                } else {
                    // Every target other than CA5G and ONA, including the CA4G default, gets one
                    // fixed-order array. The slot order is centre frequency, span, reference,
                    // scale, auto preamp, preamp 1, attenuation, external offset, RBW, VBW.
                    // sendCA4GSetupPacket reads the values by that index, so the order must not
                    // change.
                    String[] strCmdParam = new String[10];
                    strCmdParam[0] = strCenterFreq;
                    strCmdParam[1] = strSpan;
                    strCmdParam[2] = strRef;
                    strCmdParam[3] = strScale;
                    strCmdParam[4] = strAutoPreamp;
                    strCmdParam[5] = strPreamp1;
                    strCmdParam[6] = strAtten;
                    strCmdParam[7] = strExtOffset;
                    strCmdParam[8] = strRBW;
                    strCmdParam[9] = strVBW;

                    // This path sends no sweep mode and no second preamp. strSweepMode is still
                    // read from the file, so onPostExecute can still update the sweep on the
                    // chart.
                    sendCA4GSetupPacket(strCmdParam);
                }
            } catch (Exception e) {
                // The stack trace is logged and false is returned, so onPostExecute skips all
                // chart changes.
                Log.e("SpectrumControl", "load setup failed", e);
                return false;
            }
            // True once every step has run. onPostExecute skips the chart update on false.
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if(asyncDialog != null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(asyncDialog != null)
                asyncDialog.dismiss();

            // A null result is treated like a failure, which avoids unboxing null in the check
            // below.
            if (result == null || result == false)
                return;

            Log.d("SpectrumControl", "send setup scpi (CA5G)= completed");
            Log.d("SpectrumControl", "send setup scpi (CA5G)= msweep = "+mSweep+ " / " + strSweepMode);

            // Example: mScale is "10" and the file holds "5". The min and max are reset, mScale
            // becomes "5", and the chart redraws with a scale division of "5". A file that also
            // holds "10" skips all of this, so mService is only touched on a change.
            if (mScale.equals(strScale) == false) {
                mService.setMin_reset();
                mService.setMax_reset();
                mScale = strScale;
                m_specData.setnScaleDiv(mScale);
                updateChart5G(m_specData);
            }

            // Objects.equals handles a null sweep from the file. With mSweep at "0" and a null
            // loaded value, they differ, so mSweep becomes null and the chart redraws. If both
            // scale and sweep changed, updateChart5G runs twice.
            if (Objects.equals(mSweep, strSweepMode) == false) {
                mSweep = strSweepMode;
                m_specData.setnSweepMode(mSweep);
                updateChart5G(m_specData);
            }
        }
    }
}
