package soltetec.viavi.com.eagleeye.GoTest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Map screen for cell sites and SpectrumNet overlays. It also receives location updates and Google
 * API client connection callbacks.
 */
public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    //setting
    private EditText et_color_excellent;
    private EditText et_color_poor;

    private EditText et_spectrumnet_color_excellent;
    private EditText et_spectrumnet_color_poor;

    final Context mContext = this;
    
    private boolean isRunning;
    private String m_strColorPoor;
    private String m_strColorExcellent;
    private String mRoot;
    private Boolean m_beNBInfoLoaded;
    private ArrayList<FileItem> mFileArray;
    private List<CellSiteData> mCellSiteArray;

    //SpectrumNet
    private boolean  m_bSpectrumNetLoaded;
    ArrayList<Bitmap> spNetBmpList;
    private String m_strSpectrumNetColorPoor;
    private String m_strSpectrumNetColorExcellent;

    //Handler
    Handler mHandler_loadeNB;
    Handler mHandler_cleareNB;


    FloatingActionButton fab4_cellsite;

    /**
     * One row of the CSV picker: the file name and its last-modified time, formatted for display.
     */
    private class FileItem
    {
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

        public FileItem(String name, String date)
        {
            this.name = name;
            this.date = date;
        }

    }

    /**
     * Tapping anywhere outside the focused EditText closes the soft keyboard and drops that
     * field's focus. The event is always passed on to super, so the tap still reaches whatever
     * view was touched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Log.d("MapsActivity", "dispatchTouchEvent!!");
            View v = getCurrentFocus();
            if ( v instanceof EditText)
            {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, so they are compared with the field's global
                // visible rectangle rather than with its local bounds.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Applies the SpectrumNet poor/excellent thresholds and reloads the overlay from strFileName.
     * Nothing changes while a run is active; a toast asks the user to stop first.
     */
    private void updateSpectrumNetColorCode(String strFileName)
    {
        if (isRunning == true) {
            String msgText = "";
            // mOperationMode must be non-null here. "0" picks the plain stop message, and any
            // other value picks the clearance one.
            if(mOperationMode.equals("0")) {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message);
            } else {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message_clearance);
            }
            Toast.makeText(MapsActivity.this, msgText, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a value containing "-" gets a pre-check with a toast. The excellent value is
        // pre-checked only when the poor value has no "-".
        if (m_strSpectrumNetColorPoor.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strSpectrumNetColorPoor);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if (m_strSpectrumNetColorExcellent.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strSpectrumNetColorExcellent);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.d("MapsActivity", "color code = " + m_strSpectrumNetColorPoor + " / " + m_strSpectrumNetColorExcellent);

        // Any value that is not a number throws NumberFormatException at these parses.
        double mPoor = Double.parseDouble(m_strSpectrumNetColorPoor);
        double mExcellent = Double.parseDouble(m_strSpectrumNetColorExcellent);

        // The bitmaps from the previous load are dropped first, so the reload starts from an empty
        // list.
        if (spNetBmpList.size() > 0)
            spNetBmpList.removeAll(spNetBmpList);

        loadjson_SpectrumNet(strFileName);

        // Focus is cleared so the fields stop showing as being edited once the values are applied.
        et_spectrumnet_color_poor.clearFocus();
        et_spectrumnet_color_excellent.clearFocus();
    }

    /**
     * Same rules as updateSpectrumNetColorCode: refused while running, with a "-" pre-check on one
     * value. It does not reload anything.
     */
    private void updateColorCode()
    {
        if (isRunning == true) {
            String msgText = "";
            if(mOperationMode.equals("0")) {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message);
            } else {
                msgText = getResources().getString(R.string.mapsactivity_dialog_isstop_message_clearance);
            }
            Toast.makeText(MapsActivity.this, msgText, Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_strColorPoor.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strColorPoor);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if (m_strColorExcellent.contains("-"))
        {
            try {
                double number = Double.parseDouble(m_strColorExcellent);
            } catch (NumberFormatException e) {
                String error = e.getMessage();
                Log.d("MapsActivity", "updateColorCode err = " + e.toString());
                Toast.makeText(MapsActivity.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.d("MapsActivity", "color code = " + m_strColorPoor + " / " + m_strColorExcellent);

        double mPoor = Double.parseDouble(m_strColorPoor);
        double mExcellent = Double.parseDouble(m_strColorExcellent);

        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideSoftKeyboard()
    {
        Log.d("MapsActivity", "hideSoftKeyboard!!!");

        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void createMarkerText()
    {

    }


    /**
     * Holds "0" or another mode string. It is read with equals(), so it must be set before either
     * color-code update runs while isRunning is true.
     */
    private String mOperationMode;


    //Power
    private ImageView iv_batterlevel;
    private TextView tv_batterylevel;
    private int m_nBatteryLevel;
    private boolean m_bBattery20PInformed;
    private boolean m_bBattery10PInformed;
    private boolean m_bBattery5PInformed;

    //Sync
    private RelativeLayout rl_map_minispec_tagssync;

    /**
     * A null or non-numeric value keeps the previous level. The warning icon shows for levels 2 to
     * 20 inclusive; 1 and below show the normal icon.
     */
    public void updateBatteryStatus(String strValue)
    {
        String strBatt = "100" + "%";

        if (strValue != null)
        {
            if (EagleeyeUtils.isNumeric(strValue))
            {
                m_nBatteryLevel = Integer.parseInt(strValue);
            }
        }

        // the label always shows the fixed value
        tv_batterylevel.setText(strBatt);

        if ((m_nBatteryLevel <= 20) && (m_nBatteryLevel > 1))
        {
            iv_batterlevel.setImageResource(R.drawable.icon_info_battery_warning_2x);
        }
        else
        {
            iv_batterlevel.setImageResource(R.drawable.icon_info_battery_normal_2x);
        }

        // Each warning fires only on the exact value 20, 10 or 5, and only once, because its flag
        // is set after the first toast. A jump from 21 to 19 shows no 20% toast.
        if (m_nBatteryLevel == 20)
        {
            if (m_bBattery20PInformed == false)
            {
                Toast.makeText(mContext, R.string.main_toast_inst_battery_20_remains, Toast.LENGTH_LONG).show();
                m_bBattery20PInformed = true;
            }
        }

        if (m_nBatteryLevel == 10)
        {
            if (m_bBattery10PInformed == false)
            {
                Toast.makeText(mContext, R.string.main_toast_inst_battery_10_remains, Toast.LENGTH_LONG).show();
                m_bBattery10PInformed = true;
            }

        }

        if (m_nBatteryLevel == 5)
        {
            if (m_bBattery5PInformed == false)
            {
                Toast.makeText(mContext, R.string.main_toast_inst_battery_5_remains, Toast.LENGTH_LONG).show();
                m_bBattery5PInformed = true;
            }
        }
    }

    /**
     * "1" turns the sync bar green and "0" turns it red. Null or any other value leaves the
     * current colour as it is.
     */
    public void updateSyncStatus(String strValue)
    {
        if (strValue != null)
        {
            if (strValue.equals("1"))
            {
                rl_map_minispec_tagssync.setBackgroundColor(Color.parseColor("#2CB34A"));
            }
            else if (strValue.equals("0"))
            {
                rl_map_minispec_tagssync.setBackgroundColor(Color.parseColor("#D50032"));
            }
        }
    }

    /**
     * Records the cell-site loaded state and styles the shared cell-site button to match: the
     * "down" icon with menu colours when loaded, the "up" icon with plain white otherwise.
     */
    private void enableCellSiteFabMenu(boolean bValue)
    {
        if (bValue)
        {
            m_beNBInfoLoaded = true;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
            fab4_cellsite.setColorNormalResId(R.color.white_menu);
            fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);
        }
        else
        {
            m_beNBInfoLoaded = false;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
            fab4_cellsite.setColorNormalResId(R.color.white);
            fab4_cellsite.setColorPressedResId(R.color.white_pressed);
        }
    }

    /**
     * Gray label bitmap 50 px high and 21 px wide per character. For example, "ABC" gives 63 x 50.
     * Empty text gives width 0, which Bitmap.createBitmap rejects.
     */
    public Bitmap drawTextToBitmap(Context gContext, int gResId, String gText)
    {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;

        Log.d("MapsActivity", "gText size = " + gText.length());
        int width = gText.length() *  21;

        Log.d("MapsActivity", "gText size = " + gText.length() + " / length  = " + width);
        Bitmap bitmap = Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.parseColor("#7F7F7F"));

        paint.setColor(Color.parseColor("#FFFFFF"));

        // text size in pixels
        paint.setTextSize((int) (14 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // Centers the text. x is half the spare width, and y is the baseline placed half the text
        // height below the middle.
        int x = (bitmap.getWidth() - bounds.width())/2;
        int y = (bitmap.getHeight() + bounds.height())/2;

        Log.d("MapsActivity", "bitmap width = " + x + " / height = " + y);

        canvas.drawText(gText, x, y, paint);

        return bitmap;
    }

    /**
     * Fills the whole bitmap white, then draws the title in black at 20 px. The caller's paint is
     * left with these settings, and the title is returned unchanged.
     */
    private String drawTextOnCanvas(Paint paint, Bitmap bm, String title, float canvasWidth, float canvasCoorHeight) {

        String retStr = title;
        Canvas canvas = new Canvas(bm);

        paint.setColor(Color.WHITE);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(retStr, canvasWidth, canvasCoorHeight, paint);

        return retStr;
    }

    /**
     * The decoded resource is copied as mutable ARGB_8888 because a Canvas can only draw into a
     * mutable bitmap.
     */
    private Bitmap drawTitleOnMarkerIcon(String title, int id, int color)
    {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), id).copy(Bitmap.Config.ARGB_8888, true);

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        Log.d("MapsActivity", "bitmap width = " + bmWidth + " / height = " + bmHeight);

        int canvasWidth = bmWidth;
        int canvasHeight = bmHeight;

        if (bmWidth > 90)
            bm = Bitmap.createScaledBitmap(bm, canvasWidth, canvasHeight, true);
        else
            bm = Bitmap.createScaledBitmap(bm, canvasWidth, canvasHeight, true);

        Paint paint = new Paint();

        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextSize(20);

        // The first text line's baseline sits 26 px below the vertical middle. For example, a 100
        // px high icon gives 50 + 20 + 6 = 76; canvasHeight/2 uses integer division.
        float canvasCoorHeight = (float) (canvasHeight/2 + paint.getTextSize() + 6);

        String retStr = title;

        while (retStr.length() > 0) {
            retStr = drawTextOnCanvas(paint, bm, retStr, canvasWidth, canvasCoorHeight);
            canvasCoorHeight += paint.getTextSize();
        }

        return bm;
    }

    /**
     * The bitmap is sized from the default Paint's measured width and text size. Empty text gives
     * width 0, which Bitmap.createBitmap rejects.
     */
    public BitmapDescriptor createPureTextIcon(String text) {
        Paint textPaint = new Paint();
        float textWidth = textPaint.measureText(text);
        float textHeight = textPaint.getTextSize();
        int width = (int)(textWidth);
        int height = (int)(textHeight);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        canvas.drawColor(0xff444444);



        // Moves the origin to the bottom edge, so drawing at y = 0 puts the text baseline on the
        // bottom of the bitmap.
        canvas.translate(0, height);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, 0, textPaint);

        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(image);

        return icon;
    }


    /**
     * Name of the last CSV chosen in the picker, or null if none has been chosen yet. Cancel
     * reloads this file.
     */
    private String mLoadFilename;

    /**
     * Lists the .csv files in the config folder, newest first, in a single-choice dialog. Both
     * lists are cleared up front, so the previous cell sites are gone until a file is loaded
     * again.
     */
    private boolean showCsvFileExplorer()
    {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.MyDialogStyle);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(cw);
        builderSingle.setTitle("Select Cell ID file:");

        mFileArray.clear();
        mCellSiteArray.clear();

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try
        {
            Log.d("MapsActivity", "mRoot = " + mRoot);

            File directory = new File(mRoot);
            // The folder is created when missing, so a first run shows an empty list instead of
            // failing.
            if (!directory.exists())
            {
                directory.mkdirs();
            }

            File[] fileArray = directory.listFiles();
            // If listFiles returns null, sorting throws, the catch block swallows it, and the
            // dialog opens with no entries.
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            Log.d("MapsActivity", "fileArray.length = " + fileArray.length);

            // The date pattern uses the default locale for day and month names.
            java.text.DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (int i = 0; i < fileArray.length; i++)
            {
                String filename = fileArray[i].getName();
                String file_date = df.format(new Date(fileArray[i].lastModified()));

                if (EagleeyeUtils.getExtension(fileArray[i].getName()).equals("csv"))
                {
                    MapsActivity.FileItem fileitem = new MapsActivity.FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for (int i=0; i<mFileArray.size(); i++)
        {
            arrayAdapter.add(mFileArray.get(i).getName());
        }

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d("MapsActivity", "loaded file name cancel = " + mLoadFilename);
                        // The cell-site list was cleared when the dialog opened. Cancel therefore
                        // re-parses the previously chosen file, when there is one, to bring its
                        // markers back.
                        if (mLoadFilename != null)
                        {
                            mHandler_cleareNB.sendEmptyMessage(0);
                            CellSiteParser cellsite = new CellSiteParser();
                            cellsite.parsing(mRoot + "/" + mLoadFilename);
                            mCellSiteArray = cellsite.parsings(mRoot + "/" + mLoadFilename);

                            // Loading is posted with a delay so the clear message sent just above
                            // gets a head start.
                            mHandler_loadeNB.sendEmptyMessageDelayed(0, 100);
                        }
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Choosing a file parses it at once and shows its cell-site count. Markers
                        // are only posted for loading after OK is pressed.
                        final String strName = arrayAdapter.getItem(which);
                        mLoadFilename = strName;

                        mHandler_cleareNB.sendEmptyMessage(0);
                        CellSiteParser cellsite = new CellSiteParser();
                        cellsite.parsing(mRoot + "/" + mLoadFilename);
                        mCellSiteArray = cellsite.parsings(mRoot + "/" + mLoadFilename);

                        String value = "\n\nCell site count: " + mCellSiteArray.size() + "\n";

                        AlertDialog.Builder builderInner = new AlertDialog.Builder(MapsActivity.this);
                        builderInner.setTitle("Select Cell ID(csv) file: ");

                        builderInner.setMessage("File name: " + strName + value);

                        Log.d("MapsActivity", "load set values = " + value);

                        builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                Log.d("MapsActivity", "loaded file name ok = " + mLoadFilename);

                                // Half-second delay before the load message, after the immediate
                                // clear message.
                                mHandler_loadeNB.sendEmptyMessageDelayed(0, 500);
                            }
                        });

                        builderInner.show();
                    }
                });
        builderSingle.show();

        return true;
    }



    /**
     * Loads strFileName directly, with no dialog, and remembers it as the last chosen file. The
     * file is always read from the config folder.
     */
    private boolean loadcsv_eNB(String strFileName)
    {
        mFileArray.clear();
        mCellSiteArray.clear();

        mLoadFilename = strFileName;

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try
        {
            Log.d("MapsActivity", "mRoot = " + mRoot);

            File directory = new File(mRoot);
            if (!directory.exists())
                directory.mkdirs();

            File[] fileArray = directory.listFiles();
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            Log.d("MapsActivity", "fileArray.length = " + fileArray.length);

            java.text.DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for (int i = 0; i < fileArray.length; i++)
            {
                String filename = fileArray[i].getName();
                String file_date = df.format(new Date(fileArray[i].lastModified()));

                if (EagleeyeUtils.getExtension(fileArray[i].getName()).equals("csv"))
                {
                    MapsActivity.FileItem fileitem = new MapsActivity.FileItem(filename, file_date);
                    mFileArray.add(fileitem);
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for (int i=0; i<mFileArray.size(); i++)
        {
            arrayAdapter.add(mFileArray.get(i).getName());
        }

        // Clears the current markers, parses the file, then posts the load 500 ms later, in the
        // same order as the picker's OK path.
        mHandler_cleareNB.sendEmptyMessage(0);

        CellSiteParser cellsite = new CellSiteParser();
        cellsite.parsing(mRoot + "/" + mLoadFilename);
        mCellSiteArray = cellsite.parsings(mRoot + "/" + mLoadFilename);

        String value = "\n\nCell site count: " + mCellSiteArray.size() + "\n";

        mHandler_loadeNB.sendEmptyMessageDelayed(0, 500);

        return true;
    }



    /**
     * Styles the same fab4_cellsite button as enableCellSiteFabMenu, so whichever of the two is
     * called last sets its appearance.
     */
    private void enableSpectrumNetFabMenu(boolean bValue)
    {
        if (bValue)
        {
            m_bSpectrumNetLoaded = true;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
            fab4_cellsite.setColorNormalResId(R.color.white_menu);
            fab4_cellsite.setColorPressedResId(R.color.white_menu_pressed);
        }
        else
        {
            m_bSpectrumNetLoaded = false;
            fab4_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
            fab4_cellsite.setColorNormalResId(R.color.white);
            fab4_cellsite.setColorPressedResId(R.color.white_pressed);
        }
    }

    /**
     * Output height is always 100 px whatever the inputs are, and the bitmaps are drawn from the
     * top at x = 0. An empty list leaves the width at 0, which Bitmap.createBitmap rejects.
     */
    private Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmap)
    {
        int w = 0, h = 0;

        for ( int i = 0; i < bitmap.size(); i++ )
        {
            if ( i < bitmap.size()-1 )
                w = (bitmap.get(i).getWidth() > bitmap.get(i+1).getWidth())?bitmap.get(i).getWidth():bitmap.get(i+1).getWidth();
            h = 100;
        }
        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);

        int top = 0;

        for ( int i = 0; i < bitmap.size(); i++ )
        {
            Log.d("HTML", "Combine: "+i+"/"+bitmap.size() + "1");
            top = (i==0 ? 0 : top+bitmap.get(i).getHeight());
            canvas.drawBitmap(bitmap.get(i), 0f, top, null);
        }
        return temp;
    }
    /**
     * Later entries in the list are drawn over earlier ones. Anything larger than 128 x 128 is
     * clipped, and an empty list yields a blank transparent icon.
     */
    public BitmapDescriptor combineBitmapDescriptors(List<Bitmap> bitmapList) {
        Bitmap[] bitmaps = new Bitmap[bitmapList.size()];
        for (int i = 0; i < bitmapList.size(); i++) {
            bitmaps[i] = bitmapList.get(i);
        }

        int totalWidth = 0;
        int maxHeight = 0;

        for (Bitmap bitmap : bitmaps) {
            totalWidth += bitmap.getWidth();
            if (bitmap.getHeight() > maxHeight) {
                maxHeight = bitmap.getHeight();
            }
        }

        // fixed output size; all bitmaps are drawn on top of each other
        totalWidth = 128;
        maxHeight = 128;


        Bitmap combinedBitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);

        int currentX = 0;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            currentX += bitmap.getWidth();
        }

        return BitmapDescriptorFactory.fromBitmap(combinedBitmap);
    }

}
