package soltetec.viavi.com.eagleeye.GoTest;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.MarkerOptions;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;

public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private SocketServerService m_sockserver5g;
    private int m_nPort;
    private int m_nPortTMC;

    private boolean isSetupComplete;

    private String scpicmd5G[];
    private String scpicmdONA[];
    private int m_nTotalCnt, m_nSendCnt;
    private String receivedCmd[];
    private ArrayList<String> mSpectrumSpec;
    private int m_nSendMsgType;
    private Handler handler;
    private int m_nUpdateCnt;
    private String mCA5GVer;
    private int m_nParsingErrorCnt;
    private boolean m_bCA5GScreenLock;
    private boolean m_bLockPressed;
    private boolean m_bSpectrumClearanceMode;
    private String mOperationMode;

    private String mResultFilename;
    private String m_strColorPoor;
    private String m_strColorExcellent;
    private int m_nFailCount;
    private boolean m_b5PTraceSaveCompleted;
    private boolean m_b1PTraceSaveCompleted;
    private boolean m_b5PScreenSaveCompleted;
    private boolean m_b1PScreenSaveCompleted;
    private boolean m_bTAGSMode;
    private boolean m_bRANTAGSEnable;
    //TAGS installation parameters
    private String mTAGSMode;
    private String mTAGS_Span;
    private String mTAGS_Technology;
    private String mTAGS_SSBPeriodicity;
    private String mTAGS_SSBFrequency;
    private String mTAGS_GSCN;
    private String mTAGS_DownlinkSlot, mTAGS_UplinkSlot;
    private String mTAGS_DownlinkSymbol, mTAGS_UplinkSymbol;

    private String mTAGS_PCIMode, mTAGS_PCI, mTAGS_Slot, mTAGS_SlotNo;

    private String mTAGS_StartSymbolNo;
    private String mTAGS_SymbolWidth;
    private String mTAGS_PvsTSlotView;
    private String mTAGS_SymbolPhaseComp;

    private String mRANTAGSMode;

    private String mRoot;
    private String mPath;
    private String mLoadFilename;
    /**
     * Boxed Boolean, so it is null until first assigned, and unboxing it while null throws a
     * NullPointerException.
     */
    private Boolean m_beNBInfoLoaded;

    private ArrayList<FileItem> mFileArray;
    private List<CellSiteData> mCellSiteArray;
    private ArrayList<MarkerOptions> mCellSiteMarkerArray;
    private ArrayList<MarkerOptions> mAzimuthMarkerArray;

    private String m_strVersion;

    private String mBatteryStatus;
    private int m_nBatteryLevel;
    /**
     * Being final, this handler must be assigned exactly once while the activity is constructed
     * and cannot be replaced afterwards.
     */
    private final BatteryStatusHandler batteryStatusHandler;
    private boolean m_bBattery20PInformed;
    private boolean m_bBattery10PInformed;
    private boolean m_bBattery5PInformed;

    private String mTAGSSyncStatus;
    /**
     * Final, so it is assigned once at construction and stays the same instance for the activity's
     * lifetime.
     */
    private final TAGSSyncStatusHandler syncStatusHandler;

    private boolean m_bSpectroFull;
    private boolean m_bTouched;
    private boolean m_bIAHuntingCompleted;

    private ObjectMapper objectMapper;
    private SpectrumNetParser netParser;
    private String mFileName;
    private String mSelectedFileName;
    private String fileFilter;
    private List<Integer> mSpectrumNetArray;
    private boolean m_bSpectrumNetLoaded;
    ArrayList<Bitmap> spNetBmpList;
    private String m_strSpectrumNetColorPoor;
    private String m_strSpectrumNetColorExcellent;
    /**
     * Final, assigned once at construction; its messages look up the current mSelectedFileName
     * when they run.
     */
    private final SpectrumNetColorHandler updateSpectrumNetColorHandler;

    Handler mHandler_deviceCheckProgressDialog;
    Handler mHandler_showConlost;

    private BroadcastReceiver mBatInfoReceiver;

    BroadcastReceiver mUsbReceiver;

    Handler mHandler_tmcTask;

    private Runnable updateResults;

    Handler scpiHandler;

    android.location.LocationListener mLocationListener;

    Handler mHandler_loadeNB;
    Handler mHandler_hideeNB;
    Handler mHandler_cleareNB;

    Handler mHandler_hideSpectrumNet;
    Handler mHandler_loadSpectrumNet;
    Handler mHandler_showSpectrumNet;

    // Forwards message 1 to the activity to refresh the SpectrumNet colour code of the selected file
    class SpectrumNetColorHandler extends Handler
    {
        /**
         * Held weakly so a queued message does not by itself keep the activity reachable; once it
         * is collected, get() returns null and the update is dropped.
         */
        private final WeakReference<MapsActivity> mActivity;

        SpectrumNetColorHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update; any other message code is ignored.
            switch (msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // The file name is read from the enclosing activity's field when the
                        // message is handled, not carried in the message, so the latest selection
                        // set before handling is the one coloured.
                        activity.updateSpectrumNetColorCode(mSelectedFileName);
                    }
                    break;
                default:
            }
        }
    }

    // Forwards message 1 to the activity to show the current battery status
    class BatteryStatusHandler extends Handler
    {
        private final WeakReference<MapsActivity> mActivity;

        BatteryStatusHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update; other codes fall through to the empty default.
            switch (msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // The status string comes from the activity's field at handling time, so
                        // posting message 1 after several status changes shows only the newest
                        // one.
                        activity.updateBatteryStatus(mBatteryStatus);
                    }
                    break;
                default:
            }
        }
    }

    // Forwards message 1 to the activity to show the current TAGS sync status
    class TAGSSyncStatusHandler extends Handler
    {
        private final WeakReference<MapsActivity> mActivity;

        TAGSSyncStatusHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 triggers an update; other codes are ignored.
            switch (msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // The sync status is read from the field when the message runs, not when
                        // it was sent.
                        activity.updateSyncStatus(mTAGSSyncStatus);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Holds a file name with its date kept as a plain string, exactly as passed to the
     * constructor.
     */
    private class FileItem {

        private String name;
        private String date;

        //Name
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }

        //Date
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

}
