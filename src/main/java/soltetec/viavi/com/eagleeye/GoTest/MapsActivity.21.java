package soltetec.viavi.com.eagleeye.GoTest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Map screen that shows spectrum-net JSON results as a heatmap and per-site wedge markers. It
 * sends the file's center frequency and span as SCPI and lets the user browse for csv or json
 * files.
 */
public class MapsActivity  extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    final Context mContext = this;
    private IMap mMap;
    private int mMapType;
    private ColorBar cb;
    private String m_strColorPoor;
    private String m_strColorExcellent;
    private boolean m_bTAGSMode;
    private boolean m_bRANTAGSEnable;
    private String mLoadFilename;
    private String mTAGSSyncStatus;
    private ObjectMapper objectMapper;
    private String mFileName;
    private String mSelectedFileName;
    private List<Integer> mSpectrumNetArray;
    ArrayList<Bitmap> spNetBmpList;
    private String m_strSpectrumNetColorPoor;
    private String m_strSpectrumNetColorExcellent;
    Handler mHandler_loadSpectrumNet;

    /**
     * Draws a filled pie wedge on a transparent 128×128 bitmap, with radius 64 from the center.
     * Angles are in degrees, with 0 pointing right and values growing clockwise, so startAngle 90
     * with sweep 30 fills from straight down towards the lower left.
     */
    private Bitmap drawCustomMarker(int color, int startAngle, int sweepAngle) {
        int width = 128;
        int height = 128;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float centerX = width / 2;
        float centerY = height / 2;
        float radius = Math.min(centerX, centerY);
        Path path = new Path();
        path.moveTo(centerX, centerY); // Center of the pie
        // Start of the arc
        path.lineTo(centerX + (float) Math.cos(Math.toRadians(startAngle)) * radius,
                centerY + (float) Math.sin(Math.toRadians(startAngle)) * radius);
        // Draw the arc
        path.arcTo(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false);
        // Close the pie shape
        path.lineTo(centerX, centerY);
        canvas.drawPath(path, paint); // Draw the path on the canvas
        return bitmap;
    }
    private void addCustomMarker(int nIndex, double flatitude, double flongitude, int nAzimuth, double fPower) {
        LatLng markerPosition = new LatLng(flatitude, flongitude);
        int nColor = cb.getColorCode((float) fPower, -100.0F, 10.0F);
        Log.d("MapsActivity", "marker azimuth = " + nAzimuth + " / color = " + nColor);
        // The azimuth is used directly as the canvas start angle, with a fixed 30-degree sweep.
        BitmapDescriptor customMarker = BitmapDescriptorFactory.fromBitmap(drawCustomMarker(nColor, nAzimuth, 30));
        try {
            // The snippet layout, with nIndex in the first and sixth fields, is the same one
            // addSpectrumNetMarker uses.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(markerPosition)
                    .icon(customMarker)
                    .title(String.valueOf(nAzimuth))
                    .snippet(nIndex + ",0,0,,0," + nIndex + "," + "Impacted" + ",");

            mMap.addMarker(markerOptions, null);
        }
        catch(Exception e){
            Log.d("MapsActivity", " marker error = " + e.getMessage());
        }
    }
    /**
     * Scales x and y by separate factors, so the aspect ratio is not kept: 256×200 to 128×128
     * gives 0.5 and 0.64. Filtering is off, so pixels are sampled without smoothing.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        Log.d("MapsActivity", "getResizedBitmap = " + width + " / " + height);
        // Recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    private void addSpectrumNetMarker(int nIndex, double flatitude, double flongitude, List<Integer> nAzimuth, List<Integer> fPower) {
        LatLng markerPosition = new LatLng(flatitude, flongitude);
        int nDataSize = fPower.size();
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        Bitmap mCircleBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.map_cell_site_circle);
        int nCircleWidth = mCircleBitmap.getWidth();
        int nCircleHeight = mCircleBitmap.getHeight();
        int newWidth = 128;
        int newHeight = 128;
        Point ptDevice = EagleeyeUtils.getScreenResolution(this);
        int width = ptDevice.x;
        int height = ptDevice.y;
        // Circle size depends on the device screen width
        if(width == 2048){
            newWidth = 128;
            newHeight = 128;
        }
        else if(width == 2560){
            newWidth = 136;
            newHeight = 136;
        }
        else if(width == 2304){
            newWidth = 160;
            newHeight = 160;
        }
        Bitmap resizedBitmap = getResizedBitmap(mCircleBitmap, newWidth, newHeight);
        // nAzimuth must have at least as many entries as fPower, since the same index is read from
        // both.
        for (int i=0;i<nDataSize;i++) {
            int nColor;
            // Uses the spectrum-net color range when both of its values are set, otherwise the
            // general one. Both values of the chosen pair must parse as numbers, and parsing runs
            // outside the try below. fScale is a tenth of the range, so excellent -50 and poor
            // -100 give 5.
            if (m_strSpectrumNetColorPoor != "" && m_strSpectrumNetColorExcellent != "") {
                Log.d("MapsActivity", ">>> spnet poor = " + m_strSpectrumNetColorPoor + " / excellent = " + m_strSpectrumNetColorExcellent);
                double fScale = (Double.parseDouble(m_strSpectrumNetColorExcellent) - Double.parseDouble(m_strSpectrumNetColorPoor)) / 10;
                nColor = cb.getColorCode((float) fPower.get(i), Float.parseFloat(m_strSpectrumNetColorExcellent), (float) fScale);
            }
            else {
                Log.d("MapsActivity", ">>> spnet poor org = " + m_strColorPoor + " / excellent = " + m_strColorExcellent);
                double fScale = (Double.parseDouble(m_strColorExcellent) - Double.parseDouble(m_strColorPoor)) / 10;
                nColor = cb.getColorCode((float) fPower.get(i), Float.parseFloat(m_strColorExcellent), (float) fScale);
            }
            // Each entry adds two layers, the shared circle and then its wedge, so bitmapList
            // holds 2 × n bitmaps drawn in that order.
            bitmapList.add(resizedBitmap);
            bitmapList.add(drawCustomMarker(nColor, nAzimuth.get(i), 30));
            Log.d("MapsActivity", "json result: marker azimuth = " + String.valueOf(nAzimuth.get(i)) + " / power = " + String.valueOf(fPower.get(i)));
        }
        // Uses the list's text form, for example "[120, 240]".
        String strAzimuth = String.valueOf(nAzimuth);
        BitmapDescriptor customMarker = combineBitmapDescriptors(bitmapList);
        try {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(markerPosition)
                    .icon(customMarker)
                    .title(strAzimuth)
                    .snippet(nIndex + ",0,0,,0," + nIndex + "," + "Impacted" + ",");
            // Map type 0 gets the marker without a bitmap, and other types get the combined
            // bitmap. Either way one bitmap per marker is appended to spNetBmpList.
            if(mMapType == 0){
                mMap.addSpectrumNetMarker(markerOptions, null);
                Bitmap spectrumNetBm = EagleeyeUtils.combineBitmaps(bitmapList, 128, 128);
                spNetBmpList.add(spectrumNetBm);
            }
            else {
                Bitmap mTmpBmp =  EagleeyeUtils.combineBitmaps(bitmapList, 128, 128);
                spNetBmpList.add(mTmpBmp);
                mMap.addSpectrumNetMarker(markerOptions, mTmpBmp);
            }
        }
        catch(Exception e){
            Log.d("MapsActivity", " marker error = " + e.getMessage());
        }
    }
    /**
     * Writes into the app's own external pictures folder and overwrites any file with the same
     * name. The folder is null when shared storage is unavailable. Quality 100 has no effect on
     * PNG, which is lossless.
     */
    public void saveBitmapAsPNG(Bitmap bitmap, String fileName) {
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(storageDir == null) {
            Log.d("MapsActivity", "png saved : failed - directory null");
            return;
        }
        File file = new File(storageDir, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            Log.d("MapsActivity", "png saved : " + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void saveBitmapsSequentially(List<Bitmap> bitmaps) {
        Log.d("MapsActivity", "png saved : size" + bitmaps.size());
        for (int i = 0; i < bitmaps.size(); i++) {
            // Names run from image_1 to image_n, so each call overwrites the files of the previous
            // one.
            String fileName = "image_" + (i + 1); // Generate unique filename
            saveBitmapAsPNG(bitmaps.get(i), fileName);
        }
    }
    private boolean loadjson_SpectrumNet(String strFileName){
        File file = new File(strFileName);
        Log.d("MapsActivity", "loadJson = " + strFileName);
        // Old spectrum-net markers and the heatmap are cleared before the file is read, so a file
        // that fails to parse leaves the map empty rather than showing the previous result.
        mSpectrumNetArray.clear();
        mMap.clearSpectrumNetMarker();
        mMap.clearHeatmap();
        mLoadFilename = strFileName;
        try{
            // Extra fields in the JSON are ignored instead of failing the whole read.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            //Read json
            SpectrumNetData impactedCells = objectMapper.readValue(file, SpectrumNetData.class);
            Map<String, ImpactedRealCell> duplicateLocationsMap = new HashMap<>();
            int nSpectrumNetFreq = impactedCells.getulChannelCenterFreq();
            impactedCells.getInterferenceBandwidth();
            int nSpectrumNetBW =  impactedCells.getulChannelBW();
            String strCmd = "";
            //set eagle frequency and span
            if(m_bTAGSMode == true){
                if(m_bRANTAGSEnable == false) {
                    strCmd = "TAGS" + ":FREQuency:CENTer " + nSpectrumNetFreq + " MHz";
                    strCmd = strCmd + ";" + ":TAGS:FREQuency:SPAN " + nSpectrumNetBW + " MHz";
                }
                else{
                    strCmd = "RAN" + ":FREQuency:CENTer " + nSpectrumNetFreq + " MHz";
                    strCmd = strCmd + ";" + ":RAN:TSPE" + ":FREQuency:SPAN " + nSpectrumNetBW + " MHz";
                }
            }
            else {
                strCmd = "INTERference" + ":FREQuency:CENTer " + nSpectrumNetFreq + " MHz";
                strCmd = strCmd + ";" + ":INTERference:FREQuency:SPAN " + nSpectrumNetBW + " MHz";
            }
            if(strCmd != "")
                sendEquip5GSetupSCPI(strCmd, false);
            Log.d("MapsActivity", ">>> spnet impacted cell size = " + impactedCells.cellList.size());
            int nCnt = 0;
            // Merge cells at the same location into one entry
            for (ImpactedCell cell : impactedCells.cellList) {
                // Cells merge only when their coordinates print to the same text, so 37.5 and
                // 37.50001 stay separate markers. The first cell at a spot starts one-element
                // arrays and later ones append, so azimuth, beamwidth and power stay at the same
                // index.
                String locationKey = cell.getLatitude() + "," + cell.getLongitude();
                Log.d("MapsActivity", "json result = " + locationKey);
                if (!duplicateLocationsMap.containsKey(locationKey)) {
                    ImpactedRealCell realCell = new ImpactedRealCell();
                    realCell.setLatitude(cell.getLatitude());
                    realCell.setLongitude(cell.getLongitude());
                    realCell.setAntennaAzimuth(new int[]{cell.getAntennaAzimuth()});
                    realCell.setAntennaHorizBwDeg(new int[]{cell.getAntennaHorizBwDeg()});
                    realCell.setInterfPwrDbm(new int[]{cell.getInterfPwrDbm()});
                    realCell.setInterfPwrMeasBwKHz(new int[]{cell.getInterfPwrMeasBwKHz()});
                    duplicateLocationsMap.put(locationKey, realCell);
                }
                else {
                    ImpactedRealCell realCell = duplicateLocationsMap.get(locationKey);
                    realCell.addAntennaAzimuth(cell.getAntennaAzimuth());
                    realCell.addAntennaHorizBwDeg(cell.getAntennaHorizBwDeg());
                    realCell.addInterfPwrDbm(cell.getInterfPwrDbm());
                    realCell.addInterfPwrMeasBwKHz(cell.getInterfPwrMeasBwKHz());
                }
            }
            ArrayList<double[]> filteredList = new ArrayList<>();
            Log.d("MapsActivity", ">>> spnet result total heatmap = " + impactedCells.heatmap.size());
            double fThreshold = 0.00390625;
            double fLatitude1 = 0.0;
            double fLatitude2 = 0.0;
            // fLatitude1 and fLatitude2 come from the first two rows whether or not those rows
            // pass the filter. With fewer than two rows they stay 0.0. The distance is only
            // logged.
            for (double[] fArray : impactedCells.heatmap) {
                if(nCnt == 0)
                    fLatitude1 = fArray[0];
                else if (nCnt == 1)
                    fLatitude2 = fArray[0];
                // Keeps rows whose third value is above 0.00390625 (1/256). Rows with two values
                // or fewer are dropped.
                if (fArray.length > 2 && fArray[2] > fThreshold) {
                    Log.d("MapsActivity", " heatmap location = " + fArray[0] + " / " + fArray[1]);
                    filteredList.add(fArray);
                }
                nCnt++;
            }
            double fDistance = EagleeyeUtils.calculateDistance(fLatitude1, fLatitude2);
            Log.d("MapsActivity", " impacted lat location = " + fLatitude1 + " / " + fLatitude2);
            Log.d("MapsActivity", " impacted lat distance = " + fDistance);
            Log.d("MapsActivity", ">>> spnet result size = " + filteredList.size());
            for (double[] array : filteredList) {
                // Loop through each element in the current row
                for (double value : array) {
                    Log.d("MapsActivity", "spnet filterd heatmap = " + value);
                }
            }
            Log.d("MapsActivity", "spnet filterd heatmap " + filteredList.size());
            // The heatmap was cleared above, so a file whose rows are all filtered out shows none.
            if(filteredList.size() >= 1){
                mMap.displayHeatMap(filteredList);
            }

            // Add a marker for each merged location
            double fTmpLat = 0;
            double fTmpLon = 0;
            int nIndex = 0;
            Log.d("MapsActivity", ">>> spnet impacted filtered size = " + duplicateLocationsMap.size());
            // HashMap iteration does not follow the file's order, so marker indexes and the order
            // of spNetBmpList are not tied to the JSON order. The camera ends on whichever
            // location comes last here, or on 0,0 when there are no cells.
            for (ImpactedRealCell realCell : duplicateLocationsMap.values()) {
                fTmpLat = realCell.getLatitude();
                fTmpLon = realCell.getLongitude();
                Log.d("MapsActivity", "spnet impacted ant power = " + realCell.getInterfPwrDbm());
                addSpectrumNetMarker(nIndex, fTmpLat, fTmpLon, realCell.getAntennaAzimuth(), realCell.getInterfPwrDbm());
                mSpectrumNetArray.add(nIndex);
                nIndex++;
            }
            mSelectedFileName = strFileName;
            mMap.animateCameraWithZoom(new LatLng(fTmpLat, fTmpLon), 16.0F);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Returns true even after an IOException. mSelectedFileName is set only after all markers
        // are added, so it changes only when a load gets through; mLoadFilename is set before the
        // read.
        return true;
    }
    private List<String> fileList;
    private ArrayAdapter<String> fileAdapter;
    private ArrayAdapter<String> folderAdapter;

    private String currentDirectory;
    private String fileFilter;
    /**
     * fileFilter must already be "csv" or "json" before this opens, since the listing and the
     * click handlers call equals on it.
     */
    private boolean showFileExplorerDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.file_explorer_layout);

        // Set the dialog's window attributes
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // These sizes are raw pixels and are not scaled for screen density.
        lp.width = 800; // Width of the dialog
        lp.height = 900; // Height of the dialog
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // Access UI elements
        ListView folderListView = (ListView) dialog.findViewById(R.id.folderListView);
        ListView fileListView = (ListView) dialog.findViewById(R.id.fileListView);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        final TextView selectedFileTextView = (TextView) dialog.findViewById(R.id.selectedFileTextView);
        RadioGroup filterRadioGroup = (RadioGroup) dialog.findViewById(R.id.filterRadioGroup);
        RadioButton csvRadioButton = (RadioButton) dialog.findViewById(R.id.csvRadioButton);
        RadioButton jsonRadioButton = (RadioButton) dialog.findViewById(R.id.jsonRadioButton);

        // Start in the config directory
        currentDirectory = EagleeyeUtils.PATH_EAGLE_CONFIG;

        folderListView.setAdapter(folderAdapter);
        fileListView.setAdapter(fileAdapter);

        // Set the title text
        titleTextView.setText("Load files - " + currentDirectory);

        // Check the radio button of the current file filter
        if ("csv".equals(fileFilter)) {
            csvRadioButton.setChecked(true);
        } else if ("json".equals(fileFilter)) {
            jsonRadioButton.setChecked(true);
        }

        // Radio button click listener
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.csvRadioButton) {
                    fileFilter = "csv";
                } else if (checkedId == R.id.jsonRadioButton) {
                    fileFilter = "json";
                }
                refreshFileList();
            }
        });

        // Folder click listener
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedFolder = folderAdapter.getItem(position);
                // ".." moves to the parent, and any other name is appended after "/".
                if (selectedFolder.equals("..")) {
                    // Navigate to the parent directory
                    currentDirectory = new File(currentDirectory).getParent();
                }
                else{
                    currentDirectory += "/" +selectedFolder;
                }
                refreshFileList();
                loadFolders();
                Log.d("MapsActivity","current dir = " + currentDirectory);
                titleTextView.setText("Load files - " + currentDirectory);
            }
        });

        // File click listener
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedFile = fileAdapter.getItem(position);
                if ((fileFilter.equals("csv") && selectedFile.endsWith(".csv")) || (fileFilter.equals("json") && selectedFile.endsWith(".json"))) {
                    String filePath = currentDirectory + selectedFile;
                    selectedFileTextView.setText("Selected file: " + filePath);
                    // Save the last selected file type
                    SharedPreferences sharedPreferences = getSharedPreferences("FileExplorerPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("lastFileType", fileFilter);
                    editor.apply();

                    if (selectedFile.endsWith(".csv")) {
                        loadcsv_eNB(selectedFile);
                    }
                    else if(selectedFile.endsWith(".json")){
                        // The full path is stored in mFileName before message 0 is posted to
                        // mHandler_loadSpectrumNet, which does the load.
                        mFileName = currentDirectory + "/" + selectedFile;
                        mHandler_loadSpectrumNet.sendEmptyMessage(0);
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext, "Only JSON and CSV files are allowed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadFolders();
        refreshFileList();
        dialog.show();
        return true;
    }

    private void loadFolders() {
        folderAdapter.clear();
        File currentDir = new File(currentDirectory);
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folderAdapter.add(file.getName());
                }
            }
        }

        // Add ".." to navigate to the parent directory
        if (!currentDirectory.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            folderAdapter.insert("..", 0);
        }
    }
    private void refreshFileList() {
        fileList.clear();
        File currentDir = new File(currentDirectory);
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (fileFilter.equals("csv") && file.getName().endsWith(".csv")) {
                        fileList.add(file.getName());
                    } else if (fileFilter.equals("json") && file.getName().endsWith(".json")) {
                        fileList.add(file.getName());
                    }
                }
            }
        }
        // Only the backing list changes here, so fileAdapter must be built over fileList for the
        // new names to show.
        fileAdapter.notifyDataSetChanged();
    }
    //Handler for 5G trace messages
    static class Trace5GHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        Trace5GHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }
        @Override
        public void handleMessage(Message inputMessage) {
            MapsActivity activity = mActivity.get();
            if (activity != null) {
                activity.trace5G_handleMessage(inputMessage);
            }
        }
    }
    /**
     * Holds the activity weakly for the same reason as Trace5GHandler.
     */
    static class TraceHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        TraceHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }
        @Override
        public void handleMessage(Message inputMessage) {
            MapsActivity activity = mActivity.get();
            if (activity != null) {
                activity.trace_handleMessage(inputMessage);
            }
        }
    }
    /**
     * Not static, since it reads mTAGSSyncStatus from the enclosing activity. Only message 1 is
     * handled, and other messages are ignored.
     */
    class TAGSSyncStatusHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;

        TAGSSyncStatusHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:{
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.updateSyncStatus(mTAGSSyncStatus);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
