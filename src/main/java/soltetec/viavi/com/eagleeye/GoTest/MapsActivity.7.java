package soltetec.viavi.com.eagleeye.GoTest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * Map measurement screen. It receives fused location updates through the Google API client and
 * runs the instrument link over wifi or USB.
 */
public class MapsActivity extends FragmentActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * These values are compared against mGPSLocationSource to decide which location service is
     * released on stop and on pause.
     */
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;

    private LatLng des_latlng;
    private ImageView iv_bottomInfo_gps;
    private ImageView iv_control_start;
    private String mConType;
    private GoogleApiClient mGoogleApiClient;
    LocationManager mLocationManager;
    private ChartService_spectrum mService;
    Typeface robo_bold, robo_medium;
    MockLocationProvider mock;
    final Context mContext = this;
    private Timer timer;
    private Timer timer_tagssync;

    private Timer timer_battery;

    private Timer timer_spec;
    boolean sendpRunning, isConnected;
    private int mGPSSource;
    private boolean mAutoSaveTrace;
    private int mMeasureMode;
    private String mScale;
    private String mRefLevel;
    private org.osmdroid.views.MapView oMapVIew;
    private String mOffMapRoot;
    private List<Tracelog> mTraceVertexArray;
    private boolean isOnStop;
    private SocketClient ssocket;
    private SocketClient5G ssocket5G;
    private boolean isRunning;
    private boolean callSpecCtrl;
    private DeviceTask deviceTask;
    private boolean isRetrying;
    public int mGPSLocationSource;
    private String mTargetType;
    private SocketServerService m_sockserver5g;
    private boolean m_bSpectrumClearanceMode;
    private String mResultFilename;
    private String m_strColorPoor;
    private String m_strColorExcellent;
    private String mTAGSMode;
    private List<CellSiteData> mCellSiteArray;
    private String m_strVersion;
    BroadcastReceiver mUsbReceiver;
    android.location.LocationListener mLocationListener;

    /**
     * Teardown runs in three separate try blocks, so an exception while closing sockets or timers
     * does not skip the location cleanup or the autosave. The autosave always runs last.
     */
    @Override
    protected void onStop() {
        Log.d("MapsActivity", "### onStop~");
        super.onStop();
        isOnStop = true;
        iv_control_start.clearAnimation();
        try {
            // A mock location provider exists only when the instrument supplies the GPS position.
            if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                if (mock != null) {
                    mock.shutdown();
                    mock = null;
                }
            }
            sendpRunning = false;
            if (mConType.equals("wifi")) {
                if (mTargetType.equals("CA4G")) {
                    if (timer_spec != null) {
                        timer_spec.cancel();
                        timer_spec = null;
                    }

                    if (ssocket != null && ssocket.isAlive()) {
                        // The stop byte goes out before the socket is closed. isAlive is checked
                        // again because the connection may have ended during the send.
                        ssocket.sendString((byte) -123, null);
                        if (ssocket.isAlive())
                            ssocket.closeSocket();
                    }
                } else {

                    // Targets other than CA4G over wifi use both the 5G client socket and a local
                    // server socket. Both are nulled after closing, so a later onStop skips them.
                    if (ssocket5G != null && ssocket5G.isAlive()) {
                        sendLiveFeedStopCmd();
                        if (ssocket5G.isAlive()) {
                            ssocket5G.closeSocket();
                            Log.d("MapsActivity", "onStop ssocket5G close socket!");
                            ssocket5G = null;
                        }

                    }
                    Log.d("MapsActivity", "onStop timer stop");
                    Log.d("MapsActivity", "onStop m_SockServer close status = " + m_sockserver5g);
                    if (m_sockserver5g != null) {
                        m_sockserver5g.closeSocket();
                        Log.d("MapsActivity", "onStop m_SockServer close socket!");
                        m_sockserver5g = null;
                    }
                }

            } else if (mTargetType.equals("CA5G")
                    || mTargetType.equals("ONA")) {
                sendLiveFeedStopCmd();
            }

            if (timer_battery != null) {
                timer_battery.cancel();
                timer_battery = null;
            }
            if (timer_tagssync != null) {
                timer_tagssync.cancel();
                timer_tagssync = null;
            }

        } catch (Exception e) {
            Log.e("MapsActivity", "onStop() Exception");
            Log.e("MapsActivity", e.toString());

        }

        try {
            mService.setIsLimitLine(false);
            timer.cancel();
            // Fused updates are removed, and the GPS icon set to inactive, only while the client
            // is still connected.
            if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                    iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_inactive);
                }
            }
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }

        isRetrying = false;
        try {
            if (mAutoSaveTrace) {
                Log.d("MapsActivity", "onStop saveauto = " + mAutoSaveTrace);
                // Clearance mode saves in its own format instead of the regular autosave.
                if (m_bSpectrumClearanceMode) {
                    savexml_clearance();
                } else {
                    savexml_auto();
                }
            }
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MapsActivity", "onPause~");
        // The live-feed stop command must go out before deviceTask is closed. If any USB step
        // throws, the rest of this block is skipped, but the LocationManager cleanup below still
        // runs.
        if (mConType.equals("usb")) {
            try {
                sendLiveFeedStopCmd();
                deviceTask.close();
                unregisterReceiver(mUsbReceiver);
                Log.d("MapsActivity", "**# [USB Receiver] unregisterReceiver.");
            } catch (Exception e) {
                Log.e("MapsActivity", e.toString());
            }
        }
        Log.d("MapsActivity", "onPause mGPSLocationSource = " + mGPSLocationSource);
        // LocationManager updates are removed on pause, while fused Google API updates are removed
        // only in onStop.
        if (mGPSLocationSource == LOC_SOURCE_LOCMNG) {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("MapsActivity", "### onDestroy~");
        // Every target except CA4G leaves with gated sweep off. The preference is cleared and the
        // instrument is told to select MeasureZero. apply() writes the preference asynchronously.
        if (!mTargetType.equals("CA4G")) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor mEdit1 = SP.edit();
            mEdit1.putBoolean("tdd_gatedsweep", false);
            mEdit1.apply();
            sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);
            Log.d("MapsActivity", "onDestroy gated sweep off");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MapsActivity", "### onKeyDown~ " + keyCode);

        // 4 is the Back key. Returning true consumes it, so the default back handling never runs.
        if (keyCode == 4) {
            Log.d("MapsActivity", "### isConnected = " + isConnected);

            // While a measurement is running, Stop exits and Save opens the save dialog without
            // exiting. Cancel only closes the prompt.
            if (isRunning) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(R.string.mapsactivity_dialog_isstop_title)
                        .setMessage(R.string.mapsactivity_dialog_isstop_message)
                        .setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                callSpecCtrl = true;
                                exitByBackKey();
                            }
                        }).setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                savexml();
                            }
                        }).setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).show();
            } else {
                callSpecCtrl = true;
                exitByBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The caller receives RESULT_OK only while connected. CA4G stores the current ih_mode for the
     * next start, and other targets switch gated sweep off here as well as in onDestroy.
     */
    protected void exitByBackKey() {
        Intent intent = getIntent();
        if (isConnected)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor mEdit1 = SP.edit();


        if (!mTargetType.equals("CA4G")) {
            //send again
            sendEquip5GSetupSCPI("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero", false);
            mEdit1.putBoolean("tdd_gatedsweep", false);
            mEdit1.apply();

        } else {
            mEdit1.putString("ih_mode", mTAGSMode);
            mEdit1.apply();
            Log.d("MapsActivity", "ih mode = " + mTAGSMode);
        }
        finish();
        // finish() does not end this method, so the timer is still cancelled after it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The dash-separated pattern makes this usable in file names. getCurrentTimestamp uses slashes
     * and colons and is meant for display.
     */
    private String getCurrentTime() {
        return DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
    }

    private String getCurrentTimestamp() {
        return DateFormat.format("yyyy/MM/dd HH:mm:ss", System.currentTimeMillis()).toString();
    }

    /**
     * Nothing is written and no toast is shown when the trace list is empty. A missing destination
     * is replaced by 0,0 and kept in des_latlng, so later saves also write 0,0.
     */
    private void savexml_auto() {
        if (mTraceVertexArray.size() > 0) {
            String filename = "Autosave_" + getCurrentTime();

            WriteXml writexml = new WriteXml(filename, 0);
            if (des_latlng != null) {
                Log.d("MapsActivity", "dest location : " + des_latlng.latitude + " / " + des_latlng.longitude);
                writexml.setSuspectedLocation(des_latlng);
            } else {
                LatLng tempLatlng = new LatLng(0, 0);
                des_latlng = tempLatlng;
                writexml.setSuspectedLocation(des_latlng);
            }

            if (m_strVersion != "")
                writexml.setApkVersion(m_strVersion);

            if (writexml.writeToXml_new(mTraceVertexArray, mCellSiteArray, mMeasureMode, mRefLevel, mScale, m_strColorPoor, m_strColorExcellent)) {
                Toast.makeText(this, R.string.filesaveok_auto, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.filesaveFail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Always returns true, whether or not anything was saved. With an empty trace list only a
     * toast is shown.
     */
    private boolean savexml() {
        if (mTraceVertexArray.size() > 0) {
            LayoutInflater li = LayoutInflater.from(mContext);
            View promptsView = li.inflate(R.layout.savedialog, null);
            // Building Dialog Box
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            TextView tv_savetitle;
            alertDialogBuilder.setView(promptsView);

            tv_savetitle = (TextView) promptsView.findViewById(R.id.tv_savedlgTitle);
            tv_savetitle.setTypeface(robo_bold);

            final EditText et_save = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            et_save.setTypeface(robo_medium);
            // The default name is the current time in a format that uses dashes only, with no
            // slashes or colons, so it passes the slash check.
            et_save.setText(getCurrentTime());
            // The dialog cannot be dismissed by Back or by touching outside. It closes only
            // through OK or Cancel.
            alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Validating Edit Text
                    String filename = et_save.getText().toString();

                    // The name is recorded before it is validated, so a rejected empty name or a
                    // name containing a slash is still stored in mResultFilename.
                    mResultFilename = filename;
                    if (filename == null || filename.equals("")) {
                        Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
                    } else {
                        // A slash would put the file in a subdirectory, so such names are refused.
                        if (filename.contains("/")) {
                            Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
                        } else {
                            WriteXml writexml = new WriteXml(filename, 0);

                            if (des_latlng != null) {
                                Log.d("MapsActivity", "dest location : " + des_latlng.latitude + " / " + des_latlng.longitude);
                                writexml.setSuspectedLocation(des_latlng);
                            } else {
                                LatLng tempLatlng = new LatLng(0, 0);
                                des_latlng = tempLatlng;
                                writexml.setSuspectedLocation(des_latlng);
                            }
                            if (m_strVersion != "")
                                writexml.setApkVersion(m_strVersion);

                            boolean savefile = writexml.writeToXml_new(mTraceVertexArray, mCellSiteArray, mMeasureMode, mRefLevel, mScale, m_strColorPoor, m_strColorExcellent);
                            // The KML file is written whatever the XML result was, and recording
                            // stops afterwards in both cases.
                            savekml();
                            if (savefile) {
                                Toast.makeText(MapsActivity.this, R.string.filesaveok, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MapsActivity.this, R.string.filesaveFail, Toast.LENGTH_SHORT).show();
                            }

                            recordingStop();
                        }
                    }
                }
            })

                    .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create an alert dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();
            et_save.addTextChangedListener(new TextWatcher() {
                String input_Text;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reaching 30 characters only shows a warning. The name is not shortened and
                    // saving is not blocked.
                    if (s.toString().length() >= 30) {
                        Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // the OK button is enabled only while a file name is entered
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    String s = et_save.getText().toString();
                    if (s.length() > 0) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    input_Text = s.toString();
                }
            });

            alertDialog.show();
        } else {
            Toast.makeText(this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void loadingOSMmaps() {


        File directory = new File(mOffMapRoot);
        // The folder is created when missing, so an empty list is returned rather than a missing
        // directory.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File[] mapfilelist = directory.listFiles();
        Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        Log.d("MapsActivity", "mapfilelist.length = " + mapfilelist.length);
        // Each selectMapFile call replaces the map's tile provider. Because the list is sorted
        // newest first, the .sqlite file handled last, the oldest, is the one left on the map.
        for (File aMapFilelist : mapfilelist) {
            String file_name = aMapFilelist.getName();

            if (file_name.toLowerCase().endsWith(".sqlite")) {
                selectMapFile(file_name);
                oMapVIew.invalidate();
            }

        }

    }

    /**
     * Loads only a file that exists under PATH_EAGLE_OFFLINEMAP whose extension is registered with
     * osmdroid and is exactly lowercase "sqlite". The loop in loadingOSMmaps matches ".sqlite"
     * case-insensitively, so a file named "MAP.SQLITE" is passed in here but not loaded.
     */
    public void selectMapFile(String filename) {
        File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + filename);
        Log.d("MapsActivity", "selected file name : " + f.getName());
        String ext = getExtension(filename);
        if (f.exists()) {
            // now possible to access the file
            if (filename.length() == 0) {


            } else if (ArchiveFileFactory.isFileExtensionRegistered(filename) && ext.equals("sqlite")) {
                try {
                    final OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(mContext),
                            new File[]{f});
                    oMapVIew.setTileProvider(tileProvider);

                    //set initial tile source
                    final IArchiveFile[] archives = tileProvider.getArchives();
                    // The tile source comes from the first source of the first archive. When the
                    // archive holds no sources, the osmdroid default is used.
                    if (archives.length > 0) {
                        //set an archive
                        final Set<String> tileSources = archives[0].getTileSources();
                        if (!tileSources.isEmpty()) {
                            final String source = tileSources.iterator().next();
                            oMapVIew.setTileSource(FileBasedTileSource.getSource(source));
                        } else {
                            oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        }
                    } else {
                        oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    }
                    oMapVIew.invalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, so "a.b.sqlite" gives "sqlite". With no dot,
     * lastIndexOf is -1 and the whole name comes back, so "map" gives "map". A trailing dot, as in
     * "map.", leaves an empty string and returns null.
     */
    public static String getExtension(String fileStr) {
        String fileExtension = fileStr.substring(fileStr.lastIndexOf(".") + 1,
                fileStr.length());
        return TextUtils.isEmpty(fileExtension) ? null : fileExtension;
    }

}
