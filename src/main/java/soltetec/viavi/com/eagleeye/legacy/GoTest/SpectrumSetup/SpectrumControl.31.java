package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity that pushes a stored spectrum setup to the connected equipment. The target type,
 * TAGS/RAN flags, operation mode and connection type decide which command prefixes are used and
 * how often each packet is sent.
 */
public class SpectrumControl extends AppCompatActivity {
    private ChartService_spectrum_control mService;
    /**
     * mScale and mSweep hold the values last applied to the chart. onPostExecute compares them
     * with the values read from the loaded file.
     */
    private String mScale = "10";
    private String mSweep = "0";
    private String mTargetType = "CA4G";
    SpectrumSetupData m_specData = new SpectrumSetupData();
    private String mConType;
    private String strCmdSA;
    private String mOperationMode;
    private String mRoot;
    private String mLoadFilename;
    private boolean m_isTAGSModeOn;
    private boolean m_bRANTAGSEnable;

    /* LoadSetupTask start */

    /*
     * Loads a saved spectrum setup file, builds the SCPI commands for the current target
     * (CA5G, ONA or CA4G), sends them to the equipment and refreshes the chart when the
     * scale or sweep mode changed.
     */
    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        /**
         * These start empty for each task instance. doInBackground fills them, and onPostExecute
         * reads them after the background work finishes.
         */
        String strScale="";
        String strSweepMode="";
        String strSweepValue="";
        String strCmdTmp="";

        @Override
        protected Boolean doInBackground(Void... params) {

            SpectrumSetupParser mDataManager;
            try {
                mDataManager = new SpectrumSetupParser ( );
            } catch (Exception e) {
                // If the parser cannot be created, nothing is sent and strScale and strSweepMode
                // keep their initial values. onPostExecute still runs and compares those against
                // mScale and mSweep.
                return true;
            }

            try {
                // The path is built as root + "/" + file name, so mRoot is expected to carry no
                // trailing separator. Everything from here to the end of the try shares the one
                // catch below, so a failure at any step skips all later steps.
                mDataManager.parsing(mRoot+"/"+mLoadFilename);
                Log.d("SpectrumControl","send setup filename = "+mRoot+"/"+mLoadFilename);
                String centerFreq = mDataManager.getCenterFreq ( );
                String span = mDataManager.getSpan ( );
                String refLevel = mDataManager.getRefLevel ( );
                strScale = mDataManager.getScale ( );
                String autoPreamp = mDataManager.getAutoPreamp ( );
                String preamp1 = mDataManager.getPreamp1 ( );
                String preamp2 = mDataManager.getPreamp2 ( );
                String atten = mDataManager.getAtten ( );
                String extOffset = mDataManager.getExtOffset ( );
                String rbw = mDataManager.getRBW ( );
                String vbw = mDataManager.getVBW ( );
                mDataManager.getMeasureMode();
                mDataManager.getLimit();


                strSweepMode = mDataManager.getSweepMode();

                // Only preamp2 is mapped from "0"/"1" to "Off"/"On". Any other value, and preamp1
                // in every case, is sent exactly as stored in the file.
                if (preamp2.equals("0")) {
                    preamp2 = "Off";
                } else if (preamp2.equals("1")) {
                    preamp2 = "On";
                }

                try {
                    Thread.sleep(50);
                } catch ( Exception e ) {

                }

                // Any target type other than CA5G or ONA, including the "CA4G" default, takes the
                // last branch.
                if (mTargetType.equals("CA5G")) {
                    if ( m_isTAGSModeOn == true) {
                        if (m_bRANTAGSEnable == false) {
                            // Each command after the first starts with ":" after the ";". In SCPI
                            // this returns to the root, so every header in the packet is absolute.
                            // Dropping the colon would make the next header relative to the
                            // previous one.
                            strCmdTmp =  "TAGS:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":TAGS:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":TAGS:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:SCALe  " + strScale +";" ;
                        }
                        else {
                            // RAN uses a different span path (TSPE) from TAGS and INTERference.
                            // The other three commands mirror the TAGS ones.
                            strCmdTmp =  "RAN:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":RAN:TSPE:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":RAN:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":RAN:AMPlitude:SCALe  " + strScale +";" ;
                        }

                    } else {
                        strCmdTmp =  "INTERference:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdTmp += ":INTERference:FREQuency:SPAN " + span + " Hz;" ;
                        strCmdTmp += ":INTERference:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:SCALe " + strScale +";" ;
                    }

                    // strCmdSA is rebuilt only in operation mode "0", and it is sent only under
                    // the same test. A value left over from an earlier group is therefore never
                    // sent.
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdSA += ":SPECtrum:FREQuency:SPAN " + span +" Hz;" ;
                        strCmdSA += ":SPECtrum:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:SCALe " + strScale +";" ;
                    }
                    Log.d("SpectrumControl","send setup scpi (CA5G)= " + strCmdTmp);

                    // Over wifi each group goes out once. Other connections send it twice with a
                    // 100 ms pause before each round. Example, CA5G non-wifi in operation mode
                    // "0": 2 rounds × (100 + 50) ms gives 300 ms of sleeping and 4 packets per
                    // group, and 12 packets over the three groups.
                    if(mConType.equals("wifi")==true) {
                        try {
                            Thread.sleep(50);
                        } catch ( Exception e ) {

                        }
                        sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                        if(mOperationMode.equals("0") ){
                            try {
                                Thread.sleep(50);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                        }
                    }
                    else { // other connections send each command twice
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }

                    // A 10 ms pause separates one command group from the next in addition to the
                    // per-send pauses.
                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }

                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPLitude:PREAmp:AUTO" + autoPreamp +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":TAGS:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                            strCmdTmp += ":TAGS:AMPlitude:ATTenuation " + atten + ";" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPLitude:PREAmp:AUTO" + autoPreamp +";" ;
                            strCmdTmp += ":RAN:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":RAN:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                            strCmdTmp += ":RAN:AMPlitude:ATTenuation " + atten + ";" ;
                        }

                    } else {
                        strCmdTmp =  "INTERference:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdTmp += ":INTERference:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                        strCmdTmp += ":INTERference:AMPlitude:ATTenuation " + atten + ";" ;
                    }
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:PREAmp:SECond " + preamp2 + ";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:ATTenuation " + atten + ";" ;
                    }

                    Log.d("SpectrumControl","send setup scpi (CA5G)= " + strCmdTmp);

                    if(mConType.equals("wifi")==true) {
                        try {
                            Thread.sleep(50);
                        } catch ( Exception e ) {

                        }
                        sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                        if(mOperationMode.equals("0") ){
                            try {
                                Thread.sleep(50);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                        }
                    }
                    else { // other connections send each command twice
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }


                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }
                    // An empty or missing sweep mode counts as "0" (Normal) and "1" means Fast.
                    // Any other value leaves strSweepValue at its initial empty string, because
                    // each task instance runs only once.
                    if(strSweepMode ==null || strSweepMode.isEmpty())
                        strSweepValue = "Normal";
                    else if (strSweepMode.equals("0")) {
                        strSweepValue = "Normal";
                    } else if (strSweepMode.equals("1")) {
                        strSweepValue = "Fast";
                    }

                    // The TAGS and RAN groups carry only the external offset and RBW. VBW and
                    // sweep type are sent only in the INTERference and SPECtrum groups.
                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":TAGS:RBW " + rbw + " MHz;" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":RAN:RBW " + rbw + " MHz;" ;
                        }

                    } else {
                        strCmdTmp =  "INTERference:RBW " + rbw + " MHz;" ;
                        strCmdTmp += ":INTERference:VBW " + vbw + " MHz;" ;
                        strCmdTmp += ":INTERference:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdTmp += ":INTERference:SWEEp:TYPE " + strSweepValue + ";" ;
                    }

                    Log.d("SpectrumControl","send setup scpi (CA5G)= " + strCmdTmp);
                    if(mOperationMode.equals("0") ){

                        strCmdSA =  "SPECtrum:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdSA += ":SPECtrum:RBW " + rbw + " MHz;" ;
                        strCmdSA += ":SPECtrum:VBW " + vbw + " MHz;" ;
                        // The spectrum analyser path uses SWEEp:MODE, while INTERference uses
                        // SWEEp:TYPE. Both take the same Normal/Fast value.
                        strCmdSA += ":SPECtrum:SWEEp:MODE " + strSweepValue + ";" ;
                    }

                    if(mConType.equals("wifi")==true) {
                        try {
                            Thread.sleep(50);
                        } catch ( Exception e ) {

                        }
                        sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                        if(mOperationMode.equals("0") ){
                            try {
                                Thread.sleep(50);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                        }
                    }
                    else { // other connections send each command twice
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }

                    // This sleep sits outside an inner try, so an interrupt here goes to the outer
                    // catch. Nothing is skipped, since it is the last step of the branch.
                    Thread.sleep(10);
                }
                else if (mTargetType.equals("ONA")) {
                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":TAGS:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":TAGS:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:SCALe " + strScale +";" ;
                        }
                        else {
                            strCmdTmp =  "RAN:FREQuency:CENTer " + centerFreq + " Hz;" ;
                            strCmdTmp += ":RAN:TSPE:FREQuency:SPAN " + span + " Hz;" ;
                            strCmdTmp += ":RAN:AMPlitude:REFerence " + refLevel +";" ;
                            strCmdTmp += ":RAN:AMPlitude:SCALe " + strScale +";" ;
                        }

                    } else {
                        strCmdTmp  =  "INTERference:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdTmp += ":INTERference:FREQuency:SPAN " + span + " Hz;" ;
                        strCmdTmp += ":INTERference:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:SCALe " + strScale +";" ;
                    }

                    Log.d("SpectrumControl","send setup scpi (ONA) = " + strCmdTmp);
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:FREQuency:CENTer " + centerFreq + " Hz;" ;
                        strCmdSA += ":SPECtrum:FREQuency:SPAN " + span +" Hz;" ;
                        strCmdSA += ":SPECtrum:AMPlitude:REFerence " + refLevel +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:SCALe " + strScale +";" ;
                    }


                    // Unlike CA5G, ONA repeats every group twice even over wifi, so both branches
                    // here do the same thing.
                    if(mConType.equals("wifi")==true) {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }
                    else {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }

                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }

                    // ONA omits the second preamp setting in every mode, so the On/Off mapping of
                    // preamp2 applies only to CA5G.
                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPLitude:PREAmp:AUTO" + autoPreamp +";" ;
                            strCmdTmp += ":TAGS:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":TAGS:AMPlitude:ATTenuation " + atten + ";" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPLitude:PREAmp:AUTO" + autoPreamp +";" ;
                            strCmdTmp += ":RAN:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                            strCmdTmp += ":RAN:AMPlitude:ATTenuation " + atten + ";" ;
                        }

                    } else {
                        strCmdTmp  =  "INTERference:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdTmp += ":INTERference:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdTmp += ":INTERference:AMPlitude:ATTenuation " + atten + ";" ;
                    }


                    Log.d("SpectrumControl","send setup scpi (ONA) = " + strCmdTmp);
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:AMPLitude:PREAmp:AUTO " + autoPreamp +";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:PREAmp:FIRSt " + preamp1 + ";" ;
                        strCmdSA += ":SPECtrum:AMPlitude:ATTenuation " + atten + ";" ;
                    }


                    if(mConType.equals("wifi")==true) {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);

                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }
                    else {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }


                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }
                    if(strSweepMode ==null || strSweepMode.isEmpty())
                        strSweepValue = "Normal";
                    else if (strSweepMode.equals("0")) {
                        strSweepValue = "Normal";
                    } else if (strSweepMode.equals("1")) {
                        strSweepValue = "Fast";
                    }

                    if ( m_isTAGSModeOn == true ) {
                        if (m_bRANTAGSEnable == false) {
                            strCmdTmp =  "TAGS:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":TAGS:RBW " + rbw + " MHz;" ;
                        }
                        else {
                            strCmdTmp =  "RAN:AMPlitude:EXTernal " + extOffset + ";" ;
                            strCmdTmp += ":RAN:RBW " + rbw + " MHz;" ;
                        }

                    } else {
                        strCmdTmp  =  "INTERference:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdTmp += ":INTERference:RBW " + rbw + " MHz;" ;
                        strCmdTmp += ":INTERference:VBW " + vbw + " MHz;" ;
                        strCmdTmp += ":INTERference:SWEEp:TYPE " + strSweepValue + ";" ;
                    }


                    Log.d("SpectrumControl","send setup scpi (ONA) = " + strCmdTmp);
                    if(mOperationMode.equals("0") ){
                        strCmdSA =  "SPECtrum:AMPlitude:EXTernal " + extOffset + ";" ;
                        strCmdSA += ":SPECtrum:RBW " + rbw + " MHz;" ;
                        strCmdSA += ":SPECtrum:VBW " + vbw + " MHz;" ;
                        strCmdSA += ":SPECtrum:SWEEp:MODE " + strSweepValue + ";" ;
                    }


                    if(mConType.equals("wifi")==true) {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }
                    else {
                        for ( int iii = 0 ; iii <2 ; iii++ ) {
                            try {
                                Thread.sleep(100);
                            } catch ( Exception e ) {

                            }
                            sendEquip5GPacket("liCenterFreq", strCmdTmp,1,null);
                            if(mOperationMode.equals("0") ){
                                try {
                                    Thread.sleep(50);
                                } catch ( Exception e ) {

                                }
                                sendEquip5GPacket("liCenterFreq", strCmdSA,1,null);
                            }
                        }
                    }

                    Thread.sleep(10);


                }
                else{
                    // CA4G hands the values over as one array, where the index fixes each value's
                    // meaning. It carries no second preamp and no sweep mode.
                    String[] setupTmp = new String[10];

                    setupTmp[0] = centerFreq;
                    setupTmp[1] = span;
                    setupTmp[2] = refLevel;
                    setupTmp[3] = strScale;
                    setupTmp[4] = autoPreamp;
                    setupTmp[5] = preamp1;
                    setupTmp[6] = atten;
                    setupTmp[7] = extOffset;
                    setupTmp[8] = rbw;
                    setupTmp[9] = vbw;
                    sendCA4GSetupPacket(setupTmp);

                }




            } catch (Exception exception_parse_setup) {
                // Any exception from parsing, sending or an interrupted final sleep is swallowed.
                // Command groups already sent stay applied on the equipment, later groups are
                // never sent, and the task still returns true, so onPostExecute runs either way.
                ;
            }

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if(asyncDialog!=null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(asyncDialog!=null)
                asyncDialog.dismiss();

            Log.d("SpectrumControl","send setup scpi (CA5G)= completed");
            Log.d("SpectrumControl","send setup scpi (CA5G)= msweep = "+mSweep+" / "+strSweepMode);

            // A scale change resets the chart's min and max before the new scale division is
            // applied. Changing the order would leave the old min and max in the redraw.
            if ( mScale.equals(strScale) == false) {
                mService.setMin_reset();
                mService.setMax_reset();
                mScale = strScale;
                m_specData.setnScaleDiv(mScale);
                updateChart5G(m_specData);
            }

            // A null sweep mode from the file never equals mSweep, so mSweep becomes null and is
            // passed on as is. If both scale and sweep changed, the chart is updated twice.
            if ( mSweep.equals(strSweepMode) == false) {
                mSweep = strSweepMode;
                m_specData.setnSweepMode(mSweep);
                updateChart5G(m_specData);
            }

        }

    } /* LoadSetupTask end */

}
