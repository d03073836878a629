/*
 * Collects the fields of an interference analysis report and up to five gallery images, then
 * writes them as an A4 PDF with the com.lowagie PDF library. onCreate fills the form from the
 * launching intent's extras, and each load button opens the image picker for one slot.
 * onActivityResult turns the picked URI into a file path and stores it in imagepath. The create
 * button copies the form into a ReportInfo, keeps only the filled image slots, and runs createPDF
 * on a worker thread. The worker posts message 0 (saved) or 1 (failed) to confirmHandler, which
 * reacts on the main thread. While the "ConType" preference is "usb", a USB attach/detach receiver
 * is registered in onResume and removed in onPause.
 */
package soltetec.viavi.com.eagleeye.report;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * State is shared through fields: the five-slot imagepath and imagename arrays are written by
 * onCreate, onActivityResult and the create button, and filename and current_filename carry the
 * written PDF's name from createPDF to confirmHandler.
 */
public class CreateReportActivity extends Activity {

    /**
     * Loaded from assets once in onCreate and used only on screen views; createPDF loads its own
     * PDF fonts separately.
     */
    Typeface robo_bold, robo_medium, robo_regular;
    Context mContext;
    TextView tv_specCtr_title;
    ImageView iv_specCtr_back;
    TextView tv_report_cancel, tv_report_create;
    RelativeLayout rl_report_main, rl_specCtl_specView_titleback;

    /**
     * Built at the end of onCreate and shown by the date field's touch listener; its callback
     * writes the chosen date back into et_report_date in dateFormatter's pattern.
     */
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;

    EditText et_report_title;
    EditText et_report_date;
    EditText et_report_engineer;
    EditText et_report_siteinfo;
    TextView tv_report_address, tv_report_location, tv_report_freq;
    EditText et_report_address2;
    EditText et_report_location2;
    EditText et_report_freq2;
    TextView tv_report_img1, tv_report_img2, tv_report_img3, tv_report_img4, tv_report_img5;
    TextView tv_report_file1, tv_report_file2, tv_report_file3, tv_report_file4, tv_report_file5;
    EditText et_report_img1;
    EditText et_report_img2;
    EditText et_report_img3;
    EditText et_report_img4;
    EditText et_report_img5;
    EditText et_report_remark;
    ImageView iv_report_load1, iv_report_load2, iv_report_load3, iv_report_load4, iv_report_load5;
    ImageView iv_report_cancel, iv_report_createpdf;
    TextView tv_report_date, tv_report_engineer, tv_report_siteinfo, tv_report_result;

    /**
     * The same string is used for the PendingIntent broadcast and in the receiver's IntentFilter,
     * so the USB permission reply is delivered to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    UsbManager mUsbManager;
    /**
     * Static, so it is shared by every instance of this activity; onResume rebuilds it each time
     * the connection type is "usb".
     */
    private static PendingIntent mPermissionIntent;
    /**
     * Read from the "ConType" preference in onResume and checked again in onPause, so whether the
     * receiver is unregistered follows the value read at the last resume.
     */
    private String conType = "wifi";

    /**
     * Each value serves both as the picker's request code and as the value kept in imageCallNo;
     * slot n uses code n and array index n-1.
     */
    private final int REQ_CODE_IMG_LOAD_1 = 1, REQ_CODE_IMG_LOAD_2 = 2, REQ_CODE_IMG_LOAD_3 = 3, REQ_CODE_IMG_LOAD_4 = 4, REQ_CODE_IMG_LOAD_5 = 5;
    String TAG = "CreateReportActivity";
    /**
     * Set by createPDF from the title, then overwritten in confirmHandler with current_filename so
     * the open button builds the path of the file actually written.
     */
    String filename;
    /**
     * Holds the name without ".pdf", e.g. "Site(2)" when "Site.pdf" and "Site(1).pdf" are already
     * present.
     */
    String current_filename;      // if filename exist , rename with (1)
    /**
     * Five fixed slots where "" marks an empty slot; slot 0 may be filled from the intent with the
     * name "Screenshot" before the user picks anything.
     */
    String[] imagepath = new String[5];
    String[] imagename = new String[5];
    /**
     * Rebuilt on every create click from the non-empty slots, keeping each path and its name at
     * the same index.
     */
    ArrayList<String> imagepath_List = new ArrayList<String>();
    ArrayList<String> imagename_List = new ArrayList<String>();
    /**
     * Records which slot launched the picker most recently; onActivityResult switches on this
     * value rather than on its requestCode argument.
     */
    public int imageCallNo=0;
    /**
     * One ReportInfo per activity, reused across create clicks; each click overwrites its fields
     * through the setters.
     */
    ReportInfo report;
    /**
     * Shown on the main thread before the worker starts and dismissed by the worker thread once
     * createPDF returns.
     */
    ProgressDialog asyncDialog;


    /**
     * Sets up the custom action bar and the views, fills the form from the intent extras, wires
     * every button, and prepares the date picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);

        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mContext = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ActionBar mActionBar = getActionBar();
        // The activity's theme must provide an action bar, otherwise startup stops here with an
        // AssertionError.
        if (mActionBar == null)
            throw new AssertionError();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        tv_specCtr_title = (TextView) mCustomView.findViewById(R.id.tv_specCtr_title);
        tv_specCtr_title.setTypeface(robo_medium);
        tv_specCtr_title.setText(R.string.report_apptitle);
        iv_specCtr_back = (ImageView) mCustomView.findViewById(R.id.iv_specCtr_back);
        rl_specCtl_specView_titleback = (RelativeLayout) mCustomView.findViewById(R.id.rl_specCtl_specView_titleback);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        tv_report_cancel = (TextView) findViewById(R.id.tv_report_cancel);
        tv_report_create = (TextView) findViewById(R.id.tv_report_create);
        tv_report_cancel.setTypeface(robo_bold);
        tv_report_create.setTypeface(robo_bold);

        // Tapping the back area in the title bar behaves like the hardware back key.
        rl_specCtl_specView_titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitByBackKey();
            }
        });

        // Slots start as "" so the create button's empty-slot test and the caption defaults never
        // see null.
        for(int i=0; i<5; i++){
            imagepath[i]="";
            imagename[i]="";
        }
        rl_report_main = (RelativeLayout) findViewById(R.id.rl_report_main);
        // Tapping the background hides the keyboard; the title field's window token identifies the
        // window the keyboard belongs to.
        rl_report_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm == null) throw new AssertionError();
                imm.hideSoftInputFromWindow(et_report_title.getWindowToken(), 0);
            }
        });
        // Must run before the extras are applied below, because it binds the file labels and edit
        // fields those lines write into and clears the labels.
        initComponant();

        Intent intent = this.getIntent();
        report = new ReportInfo();
        // The launching intent must carry extras, and "filename" must be non-null because equals
        // is called on it directly.
        String freq = intent.getExtras().getString("frequency");
        String addr = intent.getExtras().getString("address");
        String loc = intent.getExtras().getString("location");
        String filename = intent.getExtras().getString("filename");

        // "0" means no screenshot; otherwise the path fills slot 0 and the label shows the text
        // after the last "/", e.g. "/a/b/shot.png" shows "shot.png".
        if(!filename.equals("0")){
            Log.d(TAG, "intent filename ------------>" + filename);
            imagepath[0] = filename;
            imagename[0] = "Screenshot";
            tv_report_file1.setText(filename.substring(filename.lastIndexOf("/")+1));
        }

        // Processed after "filename", so when both extras are present "image1" decides slot 0's
        // path.
        String imgfilename = intent.getExtras().getString("image1");
        if(imgfilename!=null && !imgfilename.equals("")){
            Log.d(TAG, "intent filename ------------>" + imgfilename);

            imagepath[0] = imgfilename;
            imagename[0] = "Screenshot";
            tv_report_file1.setText(imgfilename.substring(imgfilename.lastIndexOf("/")+1));
        }

        Log.d(TAG, "Receive frequency = " + freq);
        Log.d(TAG, "Receive addr = " + addr);
        Log.d(TAG, "Receive loc = " + loc);

        // Only the null test matters here; each extra that is present is copied into its edit
        // field, and a missing one leaves the field empty.
        try {
            if (freq == null || freq.equals(null)) {
                // none
            } else {
                et_report_freq2.setText(freq.toString());
            }

            if (addr == null || addr.equals(null)) {
                //none
            } else {
                et_report_address2.setText(addr.toString());
            }

            if (loc == null || loc.equals(null)) {
                //none
            } else {
                et_report_location2.setText(loc.toString());
            }
        }catch(Exception e){
            Log.e(TAG, "frq > "+e.toString());
        }

        String remark = intent.getExtras().getString("remark");
        et_report_remark.setText(remark);

        // Each load button stores its slot code in imageCallNo before opening the picker with the
        // same number as request code, so the result lands in that slot.
        iv_report_load1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCallNo= REQ_CODE_IMG_LOAD_1;
                getImagefromGallary(1);
            }
        });
        iv_report_load2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCallNo=REQ_CODE_IMG_LOAD_2;
                getImagefromGallary(2);
            }
        });
        iv_report_load3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCallNo=REQ_CODE_IMG_LOAD_3;
                getImagefromGallary(3);
            }
        });
        iv_report_load4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCallNo=REQ_CODE_IMG_LOAD_4;
                getImagefromGallary(4);
            }
        });
        iv_report_load5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCallNo=REQ_CODE_IMG_LOAD_5;
                getImagefromGallary(5);
            }
        });
        iv_report_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitByBackKey();
            }
        });
        // Refuses to start without a title; otherwise it snapshots every field into report and
        // starts PDF writing in the background.
        iv_report_createpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(et_report_title.getText().toString().equals("")){
                    Toast.makeText(CreateReportActivity.this, R.string.report_toast_titleNull, Toast.LENGTH_LONG).show();
                }else {
                    report.setTitle(et_report_title.getText().toString());
                    report.setDate(et_report_date.getText().toString());
                    report.setEngineerName(et_report_engineer.getText().toString());
                    report.setSiteInfo(et_report_siteinfo.getText().toString());

                    report.setAddress(et_report_address2.getText().toString());
                    report.setLocation(et_report_location2.getText().toString());
                    report.setFrequency(et_report_freq2.getText().toString());

                    report.setRemark(et_report_remark.getText().toString());

                    // A non-blank caption replaces the slot's name; a blank one keeps the earlier
                    // value, "Screenshot" for a prefilled slot 0 or "" otherwise, e.g. an image
                    // picked into slot 2 with no caption is printed as "[]".
                    if(et_report_img1.getText() != null && !et_report_img1.getText().toString().equals("")){
                        imagename[0] = et_report_img1.getText().toString();
                    }
                    if(et_report_img2.getText() != null && !et_report_img2.getText().toString().equals("")){
                        imagename[1] = et_report_img2.getText().toString();
                    }
                    if(et_report_img3.getText() != null && !et_report_img3.getText().toString().equals("")){
                        imagename[2] = et_report_img3.getText().toString();
                    }
                    if(et_report_img4.getText() != null && !et_report_img4.getText().toString().equals("")){
                        imagename[3] = et_report_img4.getText().toString();
                    }
                    if(et_report_img5.getText() != null && !et_report_img5.getText().toString().equals("")){
                        imagename[4] = et_report_img5.getText().toString();
                    }

                    // Cleared first so repeated clicks do not append the same images again.
                    imagepath_List.clear();
                    imagename_List.clear();
                    // Compacts the slots in order, e.g. images in slots 1 and 4 only give lists of
                    // size 2 holding slot 1 then slot 4, each path paired with its name.
                    for(int i=0; i<5; i++){
                        if(imagepath[i] == null || imagepath[i].equals("")){

                        }else{
                            imagepath_List.add(imagepath[i]);
                            imagename_List.add(imagename[i]);
                        }
                    }

                    report.setImage(imagepath_List);
                    report.setImagename(imagename_List);

                    // Not cancelable, so the user cannot change the form while the worker reads it
                    // and writes the file.
                    asyncDialog = new ProgressDialog(mContext, 5);
                    asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    asyncDialog.setCancelable(false);
                    asyncDialog.setMessage(getString(R.string.report_gopdf));
                    asyncDialog.show();
                    // createPDF does file and bitmap work off the main thread; its result reaches
                    // the UI only through confirmHandler, 0 for success and 1 for failure.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (createPDF(report)) confirmHandler.sendEmptyMessage(0);
                            else confirmHandler.sendEmptyMessage(1);
                            asyncDialog.dismiss();
                        }
                    }).start();
                }
            }
        });

        // Two-digit day and month and a four-digit year joined by hyphens; Locale.US keeps the
        // digits ASCII.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Returns false so the EditText still handles the touch itself; text cannot be typed
        // because initComponant sets its input type to TYPE_NULL.
        et_report_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_report_date.getWindowToken(), 0);
                fromDatePickerDialog.show();
                return false;
            }
        });

        // The field starts with today's date, and the picker opens on the same day.
        Calendar newCalendar = Calendar.getInstance();
        Calendar newDate = Calendar.getInstance();
        et_report_date.setText(dateFormatter.format(newDate.getTime()));
        fromDatePickerDialog = new DatePickerDialog(mContext, 5, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker's month is zero-based like Calendar's, so it is passed to
                // Calendar.set unchanged.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                et_report_date.setText(dateFormatter.format(newDate.getTime()));

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Asks for an image from external media storage; imgno, 1 to 5, comes back as the request code
     * in onActivityResult.
     */
    private void getImagefromGallary(int imgno){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("vnd.android.cursor.dir/image");
        photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent,imgno);
    }

    /**
     * The back key is consumed and routed through exitByBackKey, which finishes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitByBackKey();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each way out of the activity goes through here, so the caller always receives RESULT_OK
     * together with the intent it started this activity with.
     */
    public void finish() {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Only in "usb" mode are the USB manager, the immutable permission PendingIntent and the
     * receiver for permission, attach and detach broadcasts set up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = pref.getString("ConType", "wifi");
        if (conType.equals("usb")) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters only in "usb" mode; any exception from unregisterReceiver, for example when the
     * receiver is not registered, is logged and ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (conType.equals("usb")) {
            try {
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    protected void exitByBackKey() {
        finish();
    }

    /**
     * A cancelled pick, or a URI whose path cannot be resolved, leaves the slot as it was;
     * otherwise slot imageCallNo-1 gets the path and its label gets the text after the last "/".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name_str=null;
        switch (imageCallNo) {
            case 1:
                if(resultCode==RESULT_OK) {
                    name_str = getImageNameToUri(data.getData());
                    if (name_str == null) break;
                    imagepath[0] = name_str;
                    tv_report_file1.setText(name_str.substring(name_str.lastIndexOf("/")+1));
                }
                break;
            case 2:
                if(resultCode==RESULT_OK) {
                    name_str = getImageNameToUri(data.getData());
                    if (name_str == null) break;
                    imagepath[1] = name_str;
                    tv_report_file2.setText(name_str.substring(name_str.lastIndexOf("/")+1));
                }
                break;
            case 3:
                if(resultCode==RESULT_OK) {
                    name_str = getImageNameToUri(data.getData());
                    if (name_str == null) break;
                    imagepath[2] = name_str;
                    tv_report_file3.setText(name_str.substring(name_str.lastIndexOf("/")+1));
                }
                break;
            case 4:
                if(resultCode==RESULT_OK) {
                    name_str = getImageNameToUri(data.getData());
                    if (name_str == null) break;
                    imagepath[3] = name_str;
                    tv_report_file4.setText(name_str.substring(name_str.lastIndexOf("/")+1));
                }
                break;
            case 5:
                if(resultCode==RESULT_OK) {
                    name_str = getImageNameToUri(data.getData());
                    if (name_str == null) break;
                    imagepath[4] = name_str;
                    tv_report_file5.setText(name_str.substring(name_str.lastIndexOf("/")+1));
                }
                break;
        }

        Log.d(TAG, "LOAD IMAGE path = " + name_str);
    }

    /**
     * Resolves a content URI to a file path by reading MediaStore's DATA column from the first
     * row; a null cursor gives null. managedQuery ties the cursor to the activity, so it is not
     * closed here.
     */
    private String getImageNameToUri(Uri data) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = managedQuery(data, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
        }
    }

    /**
     * Writes report into a new PDF in EagleeyeUtils.PATH_EAGLE_REPORT and returns true; any
     * exception is logged and gives false. It reads et_report_title directly, so it depends on the
     * view state at the time of the click.
     */
    public boolean createPDF(ReportInfo report){
        // Four fonts with Identity-H encoding and embedding, at 20, 14, 16 and 13 points for
        // title, subtitles, section headings and section text.
        Font F_title = FontFactory.getFont("assets/fonts/Roboto-Bold.ttf", BaseFont.IDENTITY_H,
                BaseFont.EMBEDDED, 20);
        Font F_subtitle = FontFactory.getFont("assets/fonts/Roboto-Medium.ttf", BaseFont.IDENTITY_H,
                BaseFont.EMBEDDED, 14);
        Font F_tabletitle = FontFactory.getFont("assets/fonts/Roboto-Bold.ttf", BaseFont.IDENTITY_H,
                BaseFont.EMBEDDED, 16);
        Font F_tablesubtitle = FontFactory.getFont("assets/fonts/Roboto-Medium.ttf", BaseFont.IDENTITY_H,
                BaseFont.EMBEDDED, 13);

        Document doc = new Document(PageSize.A4);
        doc.addSubject(report.getTitle());
        try {
            // Open to write
            String PDFFilePath = EagleeyeUtils.PATH_EAGLE_REPORT;
            // The title becomes the file name: a title with "/" past its first character has every
            // "/" removed, e.g. "A/B" gives "AB", and an empty result becomes "noname".
            filename = et_report_title.getText().toString();
            if(filename.indexOf("/")>0){
                filename = filename.replace("/", "");
            }
            if(filename == null || filename.equals("")){
                filename = "noname";
            }
            Log.d(TAG, "createPDF filename  >> "+filename);

            // mkdirs creates the whole report directory tree when it is missing.
            File dir = new File(PDFFilePath);
            if(!dir.exists()) dir.mkdirs();

            // Existing files are never overwritten: if "Site.pdf" exists the loop tries
            // "Site(1).pdf", then "Site(2).pdf", until a name is free.
            File pdfFile = new File(PDFFilePath, filename + ".pdf" );
            current_filename = filename;
            int nCount = 0;
            while(pdfFile.exists()){
                pdfFile = new File(PDFFilePath, filename + "(" + ++nCount + ").pdf" );
                current_filename = filename + "(" + nCount + ")";
            }
            Log.d(TAG, "createPDF current_filename  >> "+current_filename);

            // The writer must be attached to the document before open, or nothing added later
            // reaches the file.
            PdfWriter.getInstance(doc, new FileOutputStream(pdfFile));
            doc.open();

            Paragraph p1 = new Paragraph("Interference Analysis Report",F_title);
            p1.setAlignment(Element.ALIGN_LEFT);
            p1.setFont(F_title);
            doc.add(p1);
            // A horizontal rule below the heading, drawn at offset -10.
            LineSeparator ls = new LineSeparator();
            ls.setOffset(-10f);
            doc.add(ls);

            // Each of these holds three blank lines and is added several times as vertical spacing
            // between sections.
            Paragraph paragraph4 = new Paragraph();
            paragraph4.add(new Paragraph(" "));
            paragraph4.add(new Paragraph(" "));
            paragraph4.add(new Paragraph(" "));

            Paragraph paragraph6 = new Paragraph();
            paragraph6.add(new Paragraph(" "));
            paragraph6.add(new Paragraph(" "));
            paragraph6.add(new Paragraph(" "));

            doc.add(paragraph4);

            String str= "  Title: "+report.getTitle();
            Paragraph p_title = new Paragraph(str,F_subtitle);
            str= "  Date: "+report.getDate();
            Paragraph p_date = new Paragraph(str,F_subtitle);
            str= "  Engineer: "+report.getEngineerName();
            Paragraph p_name = new Paragraph(str,F_subtitle);
            str= "  Site Information: "+report.getSiteInfo();
            Paragraph p_siteinfo = new Paragraph(str,F_subtitle);

            p_title.setFont(F_subtitle);
            p_date.setFont(F_subtitle);
            p_name.setFont(F_subtitle);
            p_siteinfo.setFont(F_subtitle);

            doc.add(p_title);
            doc.add(p_date);
            doc.add(p_name);
            doc.add(p_siteinfo);

            doc.add(paragraph4);
            Paragraph p_result = new Paragraph("Result",F_tabletitle);
            doc.add(p_result);
            str= "   - Address: "+report.getAddress();
            Paragraph p_address = new Paragraph(str,F_tablesubtitle);
            str= "   - Location: "+report.getLocation();
            Paragraph p_location = new Paragraph(str,F_tablesubtitle);
            str= "   - Frequency: "+report.getFrequency();
            Paragraph p_freq = new Paragraph(str,F_tablesubtitle);

            p_address.setFont(F_subtitle);
            p_location.setFont(F_subtitle);
            p_freq.setFont(F_subtitle);
            doc.add(p_address);
            doc.add(p_location);
            doc.add(p_freq);

            doc.add(paragraph6);
            Paragraph p_screenshot = new Paragraph("Screenshot",F_tabletitle);
            doc.add(p_screenshot);

            // Entry i of the image name list captions image i; if the name list is shorter, the
            // caption falls back to the file name after the last "/". With no images both loops
            // are skipped and only the heading remains.
            Image[] myImg;
            int imgcnt = report.getImage().size();
            Paragraph[] para_imagename;
            myImg = new Image[imgcnt];
            para_imagename = new Paragraph[imgcnt];
            if(imgcnt>0) {
                for (int i = 0; i < imgcnt; i++) {
                    String imagename="";
                    if(report.getImagename().size()>i){
                        imagename = report.getImagename().get(i).toString();
                    }else{
                        String name = report.getImage().get(i).toString();
                        Log.d(TAG, "name = "+name);
                        imagename = name.substring(name.lastIndexOf("/") + 1);
                    }
                    Log.d(TAG, "["+i+"]imagename = "+imagename);
                    para_imagename[i] = new Paragraph("["+imagename+"]");
                    para_imagename[i].setSpacingBefore(5);
                    para_imagename[i].setSpacingAfter(5);
                    para_imagename[i].setFont(F_tablesubtitle);

                    // Each file is decoded at inSampleSize 2, half the width and height, then
                    // re-encoded as PNG, which ignores the quality value, and embedded at 35
                    // percent of its decoded size. A file that cannot be decoded makes decodeFile
                    // return null, the compress call then throws, and the generic catch returns
                    // false.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    File image = new File(report.getImage().get(i).toString());
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inSampleSize = 2;
                    Bitmap bitmap;
                    bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);

                    myImg[i] = Image.getInstance(stream.toByteArray());
                    myImg[i].setAlignment(Element.ALIGN_LEFT);
                    myImg[i].scalePercent(35f);
                    myImg[i].setSpacingBefore(10);
                }

                // two images per page: new page before the 2nd, 4th and 6th image
                for(int j=0; j<imgcnt; j++){
                    // With five images, the first page holds the report header, the Screenshot
                    // heading and image 1; image 2 starts a new page shared with image 3, and
                    // image 4 starts another shared with image 5.
                    if(j==1||j==3||j==5) {
                        doc.newPage();
                    }
                    doc.add(para_imagename[j]);
                    doc.add(myImg[j]);
                    doc.add(paragraph6);
                }
            }
            // After the image block, the Remark heading and text follow, 30 points below the last
            // spacer.
            doc.add(paragraph6);

            Paragraph p3 = new Paragraph("Remark",F_tabletitle);
            p3.setFont(F_tabletitle);
            p3.setSpacingBefore(30);
            doc.add(p3);
            String remark = report.getRemark();
            Paragraph p4 = new Paragraph(remark,F_tablesubtitle);
            p4.setFont(F_tablesubtitle);
            p4.setSpacingBefore(5);
            doc.add(p4);

        } catch (DocumentException de) {
            Log.e(TAG, "DocumentException:" + de);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "ioException:" + e);
            return false;
        } finally {
            doc.close();
        }

        return true;
    }


    /**
     * This is created with the activity on the main thread, so handleMessage runs there and may
     * show dialogs. Message 0 shows a dialog; message 1 shows a toast.
     */
    private Handler confirmHandler = new Handler() {
        // On success, current_filename is copied into filename so the open button uses the name
        // actually written, including any "(n)" suffix.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    filename = current_filename;
                    Log.d(TAG, "current_filename  confirmHandler >> "+current_filename);
                    if(filename == null || filename.equals("")){
                        filename = "noname";
                    }
                    Log.d(TAG, "filename  confirmHandler >> "+filename);
                    // The positive button just closes the activity; the negative one tries to open
                    // the saved PDF first, using a path that must match the one createPDF wrote.
                    AlertDialog dialog = new AlertDialog.Builder(mContext, 5)
                            .setMessage(R.string.report_pdf_save)
                            .setPositiveButton(R.string.report_pdf_save_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.report_pdf_save_openfile, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        File f = new File(EagleeyeUtils.PATH_EAGLE_REPORT + filename +".pdf");
                                        Intent intent = new Intent(Intent.ACTION_VIEW);

                                        // The content URI comes from the FileProvider with this
                                        // authority, which must match a provider declared for the
                                        // app whose paths include the report directory. The read
                                        // grant lets the viewer open it, and NO_HISTORY keeps the
                                        // viewer out of the back stack. If no viewer exists or the
                                        // URI cannot be built, the error is logged and the
                                        // activity stays open.
                                        Uri apkURI = FileProvider.getUriForFile(
                                                CreateReportActivity.this,
                                                "soltetec.viavi.com.soltetec.provider", f);
                                        intent.setDataAndType(apkURI, "application/pdf");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception e) {
                                        Log.d(TAG, "Open pdf file error : "+e.toString());
                                    }
                                }
                            })
                            .show();
                    break;
                case 1:
                    Toast.makeText(mContext, R.string.report_pdf_save_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    /**
     * Binds every form view, clears the five file labels, applies the on-screen fonts, and gives
     * the title field initial focus.
     */
    private void initComponant() {
        tv_report_date = (TextView)findViewById(R.id.tv_report_date);
        tv_report_engineer = (TextView)findViewById(R.id.tv_report_engineer);
        tv_report_siteinfo = (TextView)findViewById(R.id.tv_report_siteinfo);
        tv_report_result = (TextView)findViewById(R.id.tv_report_result);
        tv_report_address = (TextView)findViewById(R.id.tv_report_address);
        tv_report_location = (TextView)findViewById(R.id.tv_report_location);
        tv_report_freq = (TextView)findViewById(R.id.tv_report_freq);
        tv_report_img1 = (TextView)findViewById(R.id.tv_report_img1);
        tv_report_file1 = (TextView)findViewById(R.id.tv_report_file1);
        tv_report_img2 = (TextView)findViewById(R.id.tv_report_img2);
        tv_report_file2 = (TextView)findViewById(R.id.tv_report_file2);
        tv_report_img3 = (TextView)findViewById(R.id.tv_report_img3);
        tv_report_file3 = (TextView)findViewById(R.id.tv_report_file3);
        tv_report_img4 = (TextView)findViewById(R.id.tv_report_img4);
        tv_report_file4 = (TextView)findViewById(R.id.tv_report_file4);
        tv_report_img5 = (TextView)findViewById(R.id.tv_report_img5);
        tv_report_file5 = (TextView)findViewById(R.id.tv_report_file5);

        tv_report_file1.setText("");
        tv_report_file2.setText("");
        tv_report_file3.setText("");
        tv_report_file4.setText("");
        tv_report_file5.setText("");

        et_report_title = (EditText)findViewById(R.id.et_report_title);
        et_report_date = (EditText)findViewById(R.id.et_report_date);
        et_report_engineer = (EditText)findViewById(R.id.et_report_engineer);
        et_report_siteinfo = (EditText)findViewById(R.id.et_report_siteinfo);
        et_report_address2 = (EditText)findViewById(R.id.et_report_address2);
        et_report_location2 = (EditText)findViewById(R.id.et_report_location2);
        et_report_freq2 = (EditText)findViewById(R.id.et_report_freq2);
        et_report_img1 = (EditText)findViewById(R.id.et_report_img1);
        et_report_img2 = (EditText)findViewById(R.id.et_report_img2);
        et_report_img3 = (EditText)findViewById(R.id.et_report_img3);
        et_report_img4 = (EditText)findViewById(R.id.et_report_img4);
        et_report_img5 = (EditText)findViewById(R.id.et_report_img5);
        et_report_remark = (EditText)findViewById(R.id.et_report_remark);

        iv_report_load1 = (ImageView)findViewById(R.id.iv_report_load1);
        iv_report_load2 = (ImageView)findViewById(R.id.iv_report_load2);
        iv_report_load3 = (ImageView)findViewById(R.id.iv_report_load3);
        iv_report_load4 = (ImageView)findViewById(R.id.iv_report_load4);
        iv_report_load5 = (ImageView)findViewById(R.id.iv_report_load5);
        iv_report_cancel = (ImageView)findViewById(R.id.iv_report_cancel);
        iv_report_createpdf = (ImageView)findViewById(R.id.iv_report_createpdf);

        tv_report_date.setTypeface(robo_medium);
        tv_report_engineer.setTypeface(robo_medium);
        tv_report_siteinfo.setTypeface(robo_medium);
        tv_report_result.setTypeface(robo_regular);
        tv_report_address.setTypeface(robo_medium);
        et_report_address2.setTypeface(robo_regular);
        tv_report_location.setTypeface(robo_medium);
        et_report_location2.setTypeface(robo_regular);
        tv_report_freq.setTypeface(robo_medium);
        et_report_freq2.setTypeface(robo_regular);
        tv_report_img1.setTypeface(robo_medium);
        tv_report_file1.setTypeface(robo_regular);
        tv_report_img2.setTypeface(robo_medium);
        tv_report_file2.setTypeface(robo_regular);
        tv_report_img3.setTypeface(robo_medium);
        tv_report_file3.setTypeface(robo_regular);
        tv_report_img4.setTypeface(robo_medium);
        tv_report_file4.setTypeface(robo_regular);
        tv_report_img5.setTypeface(robo_medium);
        tv_report_file5.setTypeface(robo_regular);

        et_report_title.setTypeface(robo_bold);
        et_report_date.setTypeface(robo_regular);
        et_report_engineer.setTypeface(robo_regular);
        et_report_siteinfo.setTypeface(robo_regular);
        et_report_img1.setTypeface(robo_regular);
        et_report_img2.setTypeface(robo_regular);
        et_report_img3.setTypeface(robo_regular);
        et_report_img4.setTypeface(robo_regular);
        et_report_img5.setTypeface(robo_regular);
        et_report_remark.setTypeface(robo_regular);

        // TYPE_NULL blocks keyboard entry, so the date changes only through the date picker.
        et_report_date.setInputType(InputType.TYPE_NULL);
        et_report_title.requestFocus();
    }

    /**
     * On attach, shows a toast and requests permission for the device; the reply arrives as
     * ACTION_USB_PERMISSION through the same filter but matches neither branch. On detach it only
     * shows a toast.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

}
