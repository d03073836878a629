/*
 * Collects report details and up to five images in a form and writes them out as an A4 PDF in the
 * report directory. onCreate binds the views through initComponant, pre-fills fields from the
 * launching intent's extras, and wires each image slot to a gallery picker; the picker's result
 * comes back by slot index through onActivityResult. Pressing create copies the form into a
 * ReportInfo, shows a spinner and runs createPDF on a worker thread. The outcome returns to the
 * main thread as a message to confirmHandler, which reads the name createPDF stored in
 * currentFilename. While the connection type preference is "usb", a receiver for USB attach and
 * detach is registered between onResume and onPause.
 */
package soltetec.viavi.com.eagleeye.ona800.report;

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
import android.os.Looper;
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
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.report.ReportInfo;

public class CreateReportActivity extends Activity {
    private static final String TAG = "eagleeye.ona800.report.CreateReportActivity";
    /**
     * Number of image slots; the four view-id arrays, the view arrays and the path and name arrays
     * are all indexed by slot 0 to MAX_IMAGES-1.
     */
    private static final int MAX_IMAGES = 5;
    /**
     * Display name given to an image passed in by the launching intent, which always lands in slot
     * 0.
     */
    private static final String DEFAULT_IMAGE_NAME = "Screenshot";
    /**
     * Used as the PDF base name when the title yields nothing, and by the handler when
     * currentFilename is unset.
     */
    private static final String FALLBACK_PDF_NAME = "noname";
    /**
     * The what codes the worker thread sends to confirmHandler.
     */
    private static final int MSG_PDF_OK = 0;
    private static final int MSG_PDF_FAILED = 1;
    /**
     * Value of the "filename" extra that means no screenshot was passed.
     */
    public static final String NO_FILENAME = "0";
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Resource ids listed in slot order; initComponant loops MAX_IMAGES times over each array, so
     * every array needs exactly MAX_IMAGES entries.
     */
    private static final int[] ID_TV_IMG = {
            R.id.tv_report_img1, R.id.tv_report_img2, R.id.tv_report_img3, R.id.tv_report_img4, R.id.tv_report_img5
    };
    private static final int[] ID_TV_FILE = {
            R.id.tv_report_file1, R.id.tv_report_file2, R.id.tv_report_file3, R.id.tv_report_file4, R.id.tv_report_file5
    };
    private static final int[] ID_ET_IMG = {
            R.id.et_report_img1, R.id.et_report_img2, R.id.et_report_img3, R.id.et_report_img4, R.id.et_report_img5
    };
    private static final int[] ID_IV_LOAD = {
            R.id.iv_report_load1, R.id.iv_report_load2, R.id.iv_report_load3, R.id.iv_report_load4, R.id.iv_report_load5
    };

    private Typeface robo_bold;
    private Typeface robo_medium;
    private Typeface robo_regular;

    private EditText et_report_title;
    private EditText et_report_date;
    private EditText et_report_engineer;
    private EditText et_report_siteinfo;
    private EditText et_report_address2;
    private EditText et_report_location2;
    private EditText et_report_freq2;
    private EditText et_report_remark;

    private TextView tv_specCtr_title;
    private ImageView iv_report_createpdf;
    private ImageView iv_report_cancel;
    private RelativeLayout rl_specCtl_specView_titleback;
    private TextView tv_report_date;
    private TextView tv_report_engineer;
    private TextView tv_report_siteinfo;
    private TextView tv_report_result;
    private TextView tv_report_address;
    private TextView tv_report_location;
    private TextView tv_report_freq;
    private TextView tv_report_cancel;
    private TextView tv_report_create;

    private final TextView[] tv_report_img = new TextView[MAX_IMAGES];
    private final TextView[] tv_report_file = new TextView[MAX_IMAGES];
    private final EditText[] et_report_img = new EditText[MAX_IMAGES];
    private final ImageView[] iv_report_load = new ImageView[MAX_IMAGES];

    /**
     * Each path entry starts as "" and is filled by the intent extras or the gallery picker; an
     * empty entry marks a slot with no image.
     */
    private final String[] imagePaths = new String[MAX_IMAGES];
    /**
     * Per-slot caption, paired with imagePaths by index; a name typed in the slot's box overwrites
     * it when the PDF is requested.
     */
    private final String[] imageNames = new String[MAX_IMAGES];

    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;

    private RelativeLayout rl_report_main;
    private Context mContext;
    /**
     * Read from preferences on each onResume; onPause checks the same value to decide whether a
     * receiver needs unregistering.
     */
    private String conType = "wifi";
    /**
     * Written by createPDF on the worker thread before it signals confirmHandler, so the handler
     * sees the name actually used, including any "(n)" suffix.
     */
    private String currentFilename;

    private ProgressDialog asyncDialog;

    private UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;

    private ReportInfo report;

    /**
     * Bound to the main looper so the dialogs below are built on the UI thread even though the
     * message is sent from the PDF worker thread.
     */
    private final Handler confirmHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The spinner was shown before the worker started; it is dismissed first on both
            // outcomes.
            if (asyncDialog != null && asyncDialog.isShowing()) {
                asyncDialog.dismiss();
            }

            if (msg.what == MSG_PDF_FAILED) {
                new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(R.string.report_pdf_save_failed)
                        .setPositiveButton(R.string.report_pdf_save_ok, null)
                        .show();
                return;
            }

            // The file name is captured in a final local so the button listener opens the file
            // that was just written.
            final String savedName = (currentFilename == null || currentFilename.isEmpty())
                    ? FALLBACK_PDF_NAME : currentFilename;
            Log.d(TAG, "PDF saved as " + savedName);

            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(R.string.report_pdf_save)
                    .setPositiveButton(R.string.report_pdf_save_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // finish() is overridden to set RESULT_OK, so the caller gets that
                            // result from this button as well.
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.report_pdf_save_openfile, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openSavedPdf(savedName);
                        }
                    })
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fonts are loaded before initComponant runs because it applies them to the views it
        // binds.
        setContentView(R.layout.activity_create_report);

        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        mContext = this;

        // Resize the layout when the soft keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.actionbar, null);
            tv_specCtr_title = (TextView) mCustomView.findViewById(R.id.tv_specCtr_title);
            tv_specCtr_title.setTypeface(robo_medium);
            tv_specCtr_title.setText(R.string.report_apptitle);

            rl_specCtl_specView_titleback = (RelativeLayout) mCustomView.findViewById(R.id.rl_specCtl_specView_titleback);
            rl_specCtl_specView_titleback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitByBackKey();
                }
            });
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        tv_report_cancel = (TextView) findViewById(R.id.tv_report_cancel);
        tv_report_create = (TextView) findViewById(R.id.tv_report_create);
        tv_report_cancel.setTypeface(robo_bold);
        tv_report_create.setTypeface(robo_bold);

        // Slots start as empty strings, not null, so the emptiness checks in the create handler
        // and onActivityResult work on untouched slots.
        for (int i = 0; i < MAX_IMAGES; i++) {
            imagePaths[i] = "";
            imageNames[i] = "";
        }

        rl_report_main = (RelativeLayout) findViewById(R.id.rl_report_main);
        rl_report_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(et_report_title.getWindowToken(), 0);
                }
            }
        });

        // Must run before readIntentExtras and the listener loop, both of which use the view
        // fields it fills.
        initComponant();

        report = new ReportInfo();
        readIntentExtras();

        for (int i = 0; i < MAX_IMAGES; i++) {
            // Copied into a final local so each listener keeps its own slot; the slot becomes the
            // request code for the picker.
            final int imageSlot = i;
            iv_report_load[imageSlot].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getImagefromGallary(imageSlot);
                }
            });
        }

        iv_report_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitByBackKey();
            }
        });

        iv_report_createpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title stops here, so createPDF normally gets a non-empty title to use
                // as the file name.
                if (et_report_title.getText().toString().isEmpty()) {
                    Toast.makeText(CreateReportActivity.this, R.string.report_toast_titleNull, Toast.LENGTH_LONG).show();
                    return;
                }

                report.setTitle(et_report_title.getText().toString());
                report.setDate(et_report_date.getText().toString());
                report.setEngineerName(et_report_engineer.getText().toString());
                report.setSiteInfo(et_report_siteinfo.getText().toString());
                report.setAddress(et_report_address2.getText().toString());
                report.setLocation(et_report_location2.getText().toString());
                report.setFrequency(et_report_freq2.getText().toString());
                report.setRemark(et_report_remark.getText().toString());

                ArrayList<String> path = new ArrayList<String>();
                ArrayList<String> name = new ArrayList<String>();

                // Only slots holding a path go into the lists, so list positions are compacted:
                // with images in slots 0 and 3 only, they become list entries 0 and 1.
                for (int i = 0; i < MAX_IMAGES; i++) {
                    // A name typed into the box replaces the image's default name
                    String typedName = et_report_img[i].getText().toString();
                    if (!typedName.isEmpty()) {
                        imageNames[i] = typedName;
                    }
                    if (imagePaths[i] != null && !imagePaths[i].isEmpty()) {
                        path.add(imagePaths[i]);
                        name.add(imageNames[i]);
                    }
                }

                report.setImage(path);
                report.setImagename(name);

                // Not cancelable, so the user cannot leave the spinner while the worker is still
                // writing the file.
                asyncDialog = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                asyncDialog.setCancelable(false);
                asyncDialog.setMessage(getString(R.string.report_gopdf));
                asyncDialog.show();

                // createPDF does file and bitmap work off the UI thread; its boolean result is
                // turned into MSG_PDF_OK or MSG_PDF_FAILED for confirmHandler.
                Thread asthread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = createPDF(report);
                        confirmHandler.sendEmptyMessage(result ? MSG_PDF_OK : MSG_PDF_FAILED);
                    }
                });
                asthread.start();
            }
        });

        // Set up the date picker
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        // The field starts at today's date in dd-MM-yyyy form, with day and month padded to two
        // digits.
        et_report_date.setText(dateFormatter.format(newCalendar.getTime()));

        fromDatePickerDialog = new DatePickerDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker reports months from zero, the same as Calendar.set, so the value is
                // passed straight through.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                et_report_date.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        et_report_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on finger-up only. The keyboard is hidden before the picker opens; the
                // field's input type is TYPE_NULL, so the date can only change through the dialog.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(et_report_date.getWindowToken(), 0);
                    }
                    fromDatePickerDialog.show();
                    v.performClick();
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
    }

    /**
     * Pre-fills the form from the launching intent.
     * A passed screenshot is pre-loaded as image 1.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Log.w(TAG, "Launched with no extras; the form starts empty.");
            return;
        }

        // Any extra that is missing keeps its field's current text rather than clearing it.
        String frequency = extras.getString("frequency");
        String address = extras.getString("address");
        String location = extras.getString("location");
        Log.d(TAG, "Received frequency = "+frequency+" / addr = "+address+" / loc = "+location);
        if (frequency != null) et_report_freq2.setText(frequency);
        if (address != null) et_report_address2.setText(address);
        if (location != null) et_report_location2.setText(location);

        String remark = extras.getString("remark");
        if (remark != null) et_report_remark.setText(remark);

        // "image1" wins when it is non-empty; otherwise "filename" is used unless it is absent or
        // equals NO_FILENAME.
        String screenshot = extras.getString("image1");
        if (screenshot == null || screenshot.isEmpty()) {
            // fall back to the "filename" extra
            String legacy = extras.getString("filename");
            screenshot = (legacy == null || legacy.equals(NO_FILENAME)) ? null : legacy;
        }
        if (screenshot != null) {
            Log.d(TAG, "Pre-loaded screenshot: " + screenshot);
            imagePaths[0] = screenshot;
            imageNames[0] = DEFAULT_IMAGE_NAME;
            // Only the part after the last slash is shown, so "dir/shot.png" appears as
            // "shot.png"; with no slash, lastIndexOf gives -1 and the whole path is shown.
            tv_report_file[0].setText(screenshot.substring(screenshot.lastIndexOf("/") + 1));
        }
    }

    /**
     * Builds a content Uri for the PDF under the report directory through the FileProvider and
     * asks another app to view it with temporary read permission. This activity closes only when
     * the viewer starts; on any failure it only logs and stays open.
     */
    private void openSavedPdf(String name) {
        try {
            Uri attachmentUri = FileProvider.getUriForFile(CreateReportActivity.this,
                    "soltetec.viavi.com.soltetec.provider",
                    new File(EagleeyeUtils.PATH_EAGLE_REPORT + name + ".pdf"));
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(attachmentUri, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdfIntent);
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Open pdf file error : " + e);
        }
    }

    /**
     * The slot number becomes the request code, which onActivityResult uses to know which slot to
     * fill.
     */
    private void getImagefromGallary(int slot) {
        Intent mintent = new Intent(Intent.ACTION_PICK);
        mintent.setType("vnd.android.cursor.dir/image");
        mintent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(mintent, slot);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitByBackKey, the same path as the cancel and title-back controls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every exit, including back and cancel, returns RESULT_OK along with the launching
        // intent.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this.getBaseContext());
        // Defaults to "wifi" when the preference is unset; only the exact value "usb" continues to
        // the USB setup below.
        conType = settings.getString("ConType", "wifi");
        if (!conType.equals("usb")) {
            return;
        }

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // The permission PendingIntent is created immutable; it is passed to requestPermission
        // when a device is attached.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);
        Log.d(TAG, "**# [USB Receiver] registerReceiver." );
    }

    protected void onPause() {

        super.onPause();

        // Unregistering is wrapped in a try because the receiver may not be registered; any
        // exception is only logged.
        if (conType.equals("usb")) {
            try {
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver." );
            } catch (Exception e1) {
                Log.e(TAG, e1.toString());
            }
        }
    }

    protected void exitByBackKey() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request codes 0 to MAX_IMAGES-1 that came from getImagefromGallary, with
        // result -1 (RESULT_OK) and a Uri in the data; anything else is ignored.
        if (requestCode >= 0 && requestCode < MAX_IMAGES && resultCode == -1 && data != null && data.getData() != null) {
            String path = resolveImagePath(data.getData());
            if (path == null) {
                Log.w(TAG, "Picked image has no local path: " + data.getData());
                return;
            }
            // Only the path is updated; the slot's name keeps its earlier value, such as
            // DEFAULT_IMAGE_NAME for a pre-loaded slot 0.
            imagePaths[requestCode] = path;
            tv_report_file[requestCode].setText(path.substring(path.lastIndexOf("/") + 1));
            Log.d(TAG, "LOAD IMAGE path = " + path);
        }
    }

    /** Resolves a picked content Uri to a local file path. */
    private String resolveImagePath(Uri uri) {
        // Queries the MediaStore DATA column for the picked Uri. It returns null when the cursor
        // is null or empty, when the column is missing, or when the query throws;
        // try-with-resources closes the cursor on every path.
        String[] projection = { MediaStore.Images.Media.DATA };
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(projection[0]);
            return columnIndex < 0 ? null : cursor.getString(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "Could not resolve picked image: " + e);
            return null;
        }
    }

    /**
     * Returns true only when the whole document was written; any exception returns false after
     * logging, and the finally block closes the document only if open() succeeded.
     */
    public boolean createPDF(ReportInfo report) {
        Document doc = new Document(PageSize.A4);
        doc.addSubject(report.getTitle());

        // The fonts are embedded with Identity-H encoding, so text that is not Latin-1 in the form
        // fields can still be drawn.
        Font heading = FontFactory.getFont("assets/fonts/Roboto-Bold.ttf", BaseFont.IDENTITY_H, true, 20);
        Font subheading = FontFactory.getFont("assets/fonts/Roboto-Medium.ttf", BaseFont.IDENTITY_H, true, 14);
        Font subheading2 = FontFactory.getFont("assets/fonts/Roboto-Bold.ttf", BaseFont.IDENTITY_H, true, 16);
        Font body = FontFactory.getFont("assets/fonts/Roboto-Medium.ttf", BaseFont.IDENTITY_H, true, 13);

        boolean documentOpened = false;
        try {
            String directory_path = EagleeyeUtils.PATH_EAGLE_REPORT;
            // Slashes are stripped so the title cannot add directory levels, e.g. "site/A" becomes
            // "siteA".
            String filename = et_report_title.getText().toString().replace("/", "");
            if (filename.isEmpty()) {
                filename = FALLBACK_PDF_NAME;
            }

            File file = new File(directory_path);
            if (!file.exists() && !file.mkdirs()) {
                // mkdirs() returns false if the directory already exists too, hence the check
                Log.e(TAG, "Could not create the report directory " + directory_path);
                return false;
            }

            // keep any previously saved reports; append a running suffix on collision
            file = new File(directory_path, filename + ".pdf");
            currentFilename = filename;
            int duplicate = 0;
            // Existing reports are never overwritten: if "Site.pdf" exists the name becomes
            // "Site(1)", then "Site(2)", until no file by that name exists.
            while (file.exists()) {
                duplicate++;
                currentFilename = filename + "(" + duplicate + ")";
                file = new File(directory_path, currentFilename + ".pdf");
            }

            Log.d(TAG, "createPDF writing " + file.getAbsolutePath());
            // The writer must be attached before open(), and open() must come before any add().
            PdfWriter.getInstance(doc, new FileOutputStream(file));
            doc.open();
            documentOpened = true;

            Paragraph p_head = new Paragraph("Interference Analysis Report", heading);
            p_head.setAlignment(Element.ALIGN_LEFT);
            p_head.setFont(heading);
            doc.add(p_head);

            LineSeparator line = new LineSeparator();
            line.setOffset(-10);
            doc.add(line);

            // Three blank lines, added as vertical spacing both here and after the site
            // information.
            Paragraph p_info = new Paragraph();
            p_info.add(new Paragraph(" "));
            p_info.add(new Paragraph(" "));
            p_info.add(new Paragraph(" "));

            // Two blank lines, reused as a spacer after each image and after the results section.
            Paragraph p_empty = new Paragraph();
            p_empty.add(new Paragraph(" "));
            p_empty.add(new Paragraph(" "));

            doc.add(p_info);

            Paragraph p_title = new Paragraph("  Title: " + report.getTitle(), subheading);
            Paragraph p_date = new Paragraph("  Date: " + report.getDate(), subheading);
            Paragraph p_engineerName = new Paragraph("  Engineer: " + report.getEngineerName(), subheading);
            Paragraph p_siteinfo = new Paragraph("  Site Information: " + report.getSiteInfo(), subheading);

            doc.add(p_title);
            doc.add(p_date);
            doc.add(p_engineerName);
            doc.add(p_siteinfo);
            doc.add(p_info);

            Paragraph p_freq = new Paragraph("Result", subheading2);
            doc.add(p_freq);

            Paragraph p_address = new Paragraph("   - Address: " + report.getAddress(), body);
            Paragraph p_location = new Paragraph("   - Location: " + report.getLocation(), body);
            Paragraph p_frequency = new Paragraph("   - Frequency: " + report.getFrequency(), body);

            p_address.setFont(subheading);
            p_location.setFont(subheading);
            p_frequency.setFont(subheading);

            doc.add(p_address);
            doc.add(p_location);
            doc.add(p_frequency);

            doc.add(p_empty);

            Paragraph p_img = new Paragraph("Screenshot", subheading2);
            doc.add(p_img);

            int num_img = report.getImage().size();
            Image[] img = new Image[num_img];
            Paragraph[] p_imgName = new Paragraph[num_img];

            for (int i = 0; i < num_img; i++) {
                String path = report.getImage().get(i);
                // The caption comes from the name list when it has an entry at this index;
                // otherwise it falls back to the file name after the last slash.
                String dataname = report.getImagename().size() > i ?
                        report.getImagename().get(i) : path.substring(path.lastIndexOf("/") + 1);
                Log.d(TAG, "[" + i + "] imagename = " + dataname + " path = " + path);

                p_imgName[i] = new Paragraph("[" + dataname + "]");
                p_imgName[i].setSpacingBefore(5f);
                p_imgName[i].setSpacingAfter(5f);
                p_imgName[i].setFont(body);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels, to limit memory
                // before re-encoding the bitmap as PNG for the PDF.
                options.inSampleSize = 2;
                Bitmap bm = BitmapFactory.decodeFile(new File(path).getAbsolutePath(), options);
                if (bm == null) {
                    // an unreadable image is skipped instead of failing the whole report
                    Log.w(TAG, "Skipping unreadable image " + path);
                    continue;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // Each Image is later drawn at 35 percent of its size, on top of the halving done
                // at decode time.
                img[i] = Image.getInstance(stream.toByteArray());
                img[i].setAlignment(Element.ALIGN_LEFT);
                img[i].scalePercent(35);
                img[i].setSpacingBefore(10f);
            }

            // start a new page before the second and the fourth screenshot
            for (int i = 0; i < num_img; i++) {
                // Skipped images leave null entries, and their caption is not drawn either; since
                // this check comes first, a skipped index 1 or 3 also skips its page break.
                if (img[i] == null) {
                    continue;
                }
                // With five images, image 0 shares the first page with the details, images 1 and 2
                // share the next page, and images 3 and 4 share the last.
                if (i == 1 || i == 3) {
                    doc.newPage();
                }
                doc.add(p_imgName[i]);
                doc.add(img[i]);
                doc.add(p_empty);
            }

            doc.add(p_empty);

            Paragraph p_remarkTitle = new Paragraph("Remark", subheading2);
            p_remarkTitle.setSpacingBefore(30f);
            doc.add(p_remarkTitle);

            Paragraph p_remark = new Paragraph(report.getRemark(), body);
            p_remark.setSpacingBefore(5f);
            doc.add(p_remark);
        } catch (DocumentException de) {
            Log.e(TAG, "Could not build the report document: " + de);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Could not write the report file: " + e);
            return false;
        } finally {
            if (documentOpened) {
                doc.close();
            }
        }

        return true;
    }

    /**
     * Binds each view by id and applies the fonts loaded in onCreate. The per-slot loop fills the
     * four slot arrays from the id arrays, and each slot's file label starts empty.
     */
    private void initComponant() {
        tv_report_date = (TextView) findViewById(R.id.tv_report_date);
        tv_report_engineer = (TextView) findViewById(R.id.tv_report_engineer);
        tv_report_siteinfo = (TextView) findViewById(R.id.tv_report_siteinfo);
        tv_report_result = (TextView) findViewById(R.id.tv_report_result);
        tv_report_address = (TextView) findViewById(R.id.tv_report_address);
        tv_report_location = (TextView) findViewById(R.id.tv_report_location);
        tv_report_freq = (TextView) findViewById(R.id.tv_report_freq);

        et_report_title = (EditText) findViewById(R.id.et_report_title);
        et_report_date = (EditText) findViewById(R.id.et_report_date);
        et_report_engineer = (EditText) findViewById(R.id.et_report_engineer);
        et_report_siteinfo = (EditText) findViewById(R.id.et_report_siteinfo);
        et_report_address2 = (EditText) findViewById(R.id.et_report_address2);
        et_report_location2 = (EditText) findViewById(R.id.et_report_location2);
        et_report_freq2 = (EditText) findViewById(R.id.et_report_freq2);
        et_report_remark = (EditText) findViewById(R.id.et_report_remark);

        iv_report_cancel = (ImageView) findViewById(R.id.iv_report_cancel);
        iv_report_createpdf = (ImageView) findViewById(R.id.iv_report_createpdf);

        for (int i = 0; i < MAX_IMAGES; i++) {
            tv_report_img[i] = (TextView) findViewById(ID_TV_IMG[i]);
            tv_report_file[i] = (TextView) findViewById(ID_TV_FILE[i]);
            et_report_img[i] = (EditText) findViewById(ID_ET_IMG[i]);
            iv_report_load[i] = (ImageView) findViewById(ID_IV_LOAD[i]);

            tv_report_file[i].setText("");
            tv_report_img[i].setTypeface(robo_medium);
            tv_report_file[i].setTypeface(robo_regular);
            et_report_img[i].setTypeface(robo_regular);
        }

        tv_report_date.setTypeface(robo_medium);
        tv_report_engineer.setTypeface(robo_medium);
        tv_report_siteinfo.setTypeface(robo_medium);
        tv_report_result.setTypeface(robo_regular);
        tv_report_address.setTypeface(robo_medium);
        tv_report_location.setTypeface(robo_medium);
        tv_report_freq.setTypeface(robo_medium);

        et_report_title.setTypeface(robo_bold);
        et_report_date.setTypeface(robo_regular);
        et_report_engineer.setTypeface(robo_regular);
        et_report_siteinfo.setTypeface(robo_regular);
        et_report_address2.setTypeface(robo_regular);
        et_report_location2.setTypeface(robo_regular);
        et_report_freq2.setTypeface(robo_regular);
        et_report_remark.setTypeface(robo_regular);

        // With TYPE_NULL no keyboard opens for the date field, leaving the touch listener's date
        // picker as the only way to change it.
        et_report_date.setInputType(InputType.TYPE_NULL);
        et_report_title.requestFocus();
    }

    /**
     * Registered by onResume only when the connection type is "usb". On attach it shows a toast
     * and asks the user for permission to use the device; on detach it only shows a toast.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();

                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
            }
        }
    };

}
