package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Container for file information:
     * name and date
     */
    private class FileItem {

        private String name;
        private String date;

        /** Returns name of the file.
         *
         * @return the file name
         */
        public String getName() {
            return name;
        }

        /** Set file name.
         *
         * @param name the name of the file
         */
        public void setName(String name) {
            this.name = name;
        }

        /**Returns the date of the file.
         *
         * @return the file date
         */
        public String getDate() {
            return date;
        }

        /**Set file date.
         *
         * @param date the file date
         */
        public void setDate(String date) {
            this.date = date;
        }

        /**Creates file item.
         *
         * @param name filename
         * @param date file date
         */
        public FileItem(String name, String date) {
            // Values are stored as given, with no null or format checks.
            this.name = name;
            this.date = date;
        }
    }
    private String mOperationMode;
    private String mSetupFilename;
    private boolean m_bSaveSetupPressed, m_bLoadSetupPressed;
    private String mRoot;
    private String mPath;
    private String mLoadFilename;
    private boolean m_bCA5GScreenLock;
    ArrayList<SpectrumControl.FileItem> mFileArray;
    ArrayList arrayList;


    private boolean m_bTAGSMode, m_isTAGSModeOn, m_bRANTAGSEnable;
    private boolean m_bSSBAutoSearchPressed, m_bSSBAutoSearchStopPressed, m_bTAGSSearchPressed, m_bTAGSSearchStopPressed;
    private boolean m_bSSBAutoSearchRunning, m_bTAGSSearchRunning;
    private boolean m_bSiB1UpdateStatus;
    private boolean[] m_bTAGS_NR_TDDUpdate, m_BTAGS_LTE_TDDUpdate;
    private int mTAGS_TechNo;
    private String mTAGSMode, mTAGS_Technology, mTAGS_Span, mTAGS_SSBPeriodicity, mTAGS_SSBFrequency, mTAGS_GSCN;
    private String mTAGS_DownlinkSlot, mTAGS_UplinkSlot, mTAGS_DownlinkSymbol, mTAGS_UplinkSymbol;
    private String mTAGS_PCIMode, mTAGS_PCI, mTAGS_SlotNo, mTAGS_StartSymbolNo, mTAGS_SymbolWidth, mTAGS_Pattern2Slot;
    private String mTAGS_LTESubFrame, mTAGS_LTESpecialSubFrame, mTAGS_LTEBandwidth, mTAGS_SyncStatus;
    private int m_nSSBAutoSearchCount, m_nSiB1SearchCount, m_nMiB1SearchCount;
    private String mRANTAGSMode;
    ArrayList tags_arrayList;
    private String mTAGSSyncStatus;

    /**
     * Pushes the TAGS sync status to the activity. The status string is read when the message is
     * handled, not when it is sent, so a later change before delivery wins.
     */
    class TAGSSyncStatusHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TAGSSyncStatusHandler(SpectrumControl activity){
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update. Any other code is ignored.
            switch (msg.what){
                case 1:

                    // If the activity has already been collected, the message is dropped without
                    // effect.
                    SpectrumControl spectrum = mActivity.get();
                    if(spectrum != null){
                        spectrum.updateSyncStatus(mTAGSSyncStatus);
                    }
                    break;
            }
        }
    }
    /**
     * Final, so it is assigned once when the activity is constructed and never replaced.
     */
    private final TAGSSyncStatusHandler syncStatusHandler;

    Handler mHandler_tmcTask;
    Handler mHandler_deviceCheckProgressDialog;
    private Runnable closeDialog;
    private Runnable updateResults;
    Handler scpiHandler;

    Handler mHandler_showConlost;
    BroadcastReceiver mUsbReceiver;
}
