/*
 * Builds a PDF report from a form that the calling screen pre-fills through intent extras
 * (frequency, address, location, remark and an optional screenshot path), using iText's
 * com.lowagie API. The user can attach up to five gallery images, and each slot's file path and
 * caption live in parallel five-entry arrays. Tapping create copies the form into a ReportInfo,
 * writes the PDF on a worker thread, and reports the outcome to confirmHandler, which runs on the
 * main thread and offers to open the new file through a FileProvider URI. While the stored
 * connection type is "usb", a receiver is registered between onResume and onPause to react to USB
 * devices being attached or detached.
 */
package soltetec.viavi.com.eagleeye.legacy.report;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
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

public class CreateReportActivity extends Activity {

	String TAG = "CreateReportActivity";
	Context mContext;
	ProgressDialog asyncDialog;
	// Font
	Typeface robo_bold;
	Typeface robo_regular;
	Typeface robo_medium;
	
	// ActionBar
	RelativeLayout rl_specCtl_specView_titleback;
	RelativeLayout rl_report_main;
	TextView tv_specCtr_title;
	ImageView iv_specCtr_back;
	
	// Top menu
	TextView tv_report_cancel;
	TextView tv_report_create;
	
	TextView tv_report_date;
	TextView tv_report_engineer;
	TextView tv_report_siteinfo;
	
	TextView tv_report_result;
	TextView tv_report_address;
	TextView tv_report_location;
	TextView tv_report_freq;
	
	TextView tv_report_img1;
	TextView tv_report_file1;
	
	TextView tv_report_img2;
	TextView tv_report_file2;
	
	TextView tv_report_img3;
	TextView tv_report_file3;
	
	TextView tv_report_img4;
	TextView tv_report_file4;
	
	TextView tv_report_img5;
	TextView tv_report_file5;
	
	EditText et_report_title;
	EditText et_report_date;
	EditText et_report_engineer;
	EditText et_report_siteinfo;
	
	EditText et_report_address2;
	EditText et_report_location2;
	EditText et_report_freq2;

	EditText et_report_img1;
	EditText et_report_img2;
	EditText et_report_img3;
	EditText et_report_img4;
	EditText et_report_img5;
	
	EditText et_report_remark;
	
	ImageView iv_report_load1;
	ImageView iv_report_load2;
	ImageView iv_report_load3;
	ImageView iv_report_load4;
	ImageView iv_report_load5;
	
	ImageView iv_report_cancel;
	ImageView iv_report_createpdf;
	
	ReportInfo report;
	
	/**
	 * Set by createPDF and then overwritten by confirmHandler with current_filename, so after a
	 * successful save it holds the name actually written, without the ".pdf" extension.
	 */
	String filename;
	/**
	 * Base name plus any "(n)" suffix that createPDF chose to avoid overwriting an existing file;
	 * confirmHandler rebuilds the path to open from it.
	 */
	String current_filename;
    /**
     * Each load button sends its own code, but onActivityResult picks the slot from imageCallNo
     * rather than from this value.
     */
    private final int REQ_CODE_IMG_LOAD_1 = 1;
    private final int REQ_CODE_IMG_LOAD_2 = 2;
    private final int REQ_CODE_IMG_LOAD_3 = 3;
    private final int REQ_CODE_IMG_LOAD_4 = 4;
    private final int REQ_CODE_IMG_LOAD_5 = 5;
	
	/**
	 * Slot k (0 to 4) holds the chosen image's file path, or "" when the slot is empty;
	 * imagename[k] holds the caption at the same index.
	 */
	String[] imagepath = new String[5];
    String[] imagename = new String[5];
	/**
	 * Rebuilt on every create tap from the non-empty slots only, so the two lists always have the
	 * same length and order.
	 */
	ArrayList<String> imagepath_List = new ArrayList<String>();
	ArrayList<String> imagename_List = new ArrayList<String>();
    /**
     * Which load button (1 to 5) was tapped last; onActivityResult stores the returned image into
     * slot imageCallNo - 1.
     */
    public int imageCallNo=0;
    
    private DatePickerDialog fromDatePickerDialog;

    private SimpleDateFormat dateFormatter;
    
 // ################### USB #####################
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	UsbManager mUsbManager;
	private static PendingIntent mPermissionIntent;
  	/**
  	 * Re-read from preferences in each onResume; onPause checks it so it only unregisters a
  	 * receiver that onResume registered.
  	 */
  	private String conType = "wifi";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);
        
        // ############ Custom Font ##########################
		robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf") ;  
		robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf") ;  
		robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf") ;  
		
		mContext = CreateReportActivity.this;
		
		// Resizing the window when the keyboard opens keeps the lower text fields reachable
		// instead of hidden behind it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// ################ actionBar layout #############
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
		
		tv_specCtr_title = (TextView) mCustomView.findViewById(R.id.tv_specCtr_title);
		tv_specCtr_title.setTypeface(robo_medium);
		tv_specCtr_title.setText(R.string.report_apptitle);
		iv_specCtr_back = (ImageView) mCustomView.findViewById(R.id.iv_specCtr_back);
		rl_specCtl_specView_titleback = (RelativeLayout) mCustomView.findViewById(R.id.rl_specCtl_specView_titleback);
		 
		actionBar.setCustomView(mCustomView); 
		actionBar.setDisplayShowCustomEnabled(true); 

		// top Menu
		tv_report_cancel = (TextView) findViewById(R.id.tv_report_cancel);
		tv_report_create = (TextView) findViewById(R.id.tv_report_create);
		tv_report_cancel.setTypeface(robo_bold);
		tv_report_create.setTypeface(robo_bold);

		rl_specCtl_specView_titleback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				exitByBackKey();
			}
		});
		
		// init Image path & name
		for(int i=0 ; i<5 ; i++) {
			// Empty strings rather than null mark unused slots; the create handler and the file
			// labels both test for "".
			imagepath[i] = "";
	    	imagename[i] = "";
		}
		// ### Main layout event - make keyboard hide ###
		rl_report_main = (RelativeLayout)findViewById(R.id.rl_report_main);
		// Any window token works for hiding the keyboard, so the title field's token covers the
		// whole form.
		rl_report_main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et_report_title.getWindowToken(), 0);
				
			}
		});
		
		// Must run before the extras below are applied, because it binds the views they write to
		// and blanks the five file labels.
		initComponant();
		
		Intent intent = getIntent();
		report = new ReportInfo();
		
		String frequency = intent.getExtras().getString("frequency");
		String address = intent.getExtras().getString("address");
		String location = intent.getExtras().getString("location");
		String filename = intent.getExtras().getString("filename");
		
		// The string "0" means no screenshot was passed. Otherwise slot 0 gets the path, the
		// caption "Screenshot", and a label showing only the part after the last '/'.
		if(!filename.equals("0")) {
			Log.d(TAG, "intent filename ------------>"+filename);
			imagepath[0] = filename;
			imagename[0] = "Screenshot";
			tv_report_file1.setText(filename.substring(filename.lastIndexOf("/")+1));
		}
		
		// Runs after the filename check, so when both extras are present, image1 replaces whatever
		// slot 0 received from filename.
		String addImage1 = intent.getExtras().getString("image1");
		if(addImage1!=null && !addImage1.equals("")) {
			Log.d(TAG, "intent filename ------------>"+addImage1);
			imagepath[0] = addImage1;
			imagename[0] = "Screenshot";
			tv_report_file1.setText(addImage1.substring(addImage1.lastIndexOf("/")+1));
		}
		
		
		Log.d(TAG, "Receive frequency = " + frequency) ;
		Log.d(TAG, "Receive addr = "+ address) ;
		Log.d(TAG, "Receive loc = "+location) ;
		
		// Only non-null extras are copied, so a missing extra leaves that field with its layout
		// default.
		try {

			if((frequency != null && (frequency.equals(null)==false)) ) {
				et_report_freq2.setText(frequency.toString());
			}
			
			if((address != null && (address.equals(null)==false)) ) {
				et_report_address2.setText(address.toString());
			}
			if((location != null && (location.equals(null)==false)) ) {
				et_report_location2.setText(location.toString());
			}
		} catch(Exception e) {
			Log.e(TAG, "frq > " + e.toString());
		}
		
		String remark = intent.getExtras().getString("remark");
		et_report_remark.setText(remark);
	
	 	// Each button records its slot number before opening the gallery, so onActivityResult
	 	// knows which slot to fill.
	 	iv_report_load1.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View view) {
	        		imageCallNo = 1;
					getImagefromGallary(REQ_CODE_IMG_LOAD_1);
	        	}
	        });
	        
	        iv_report_load2.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View view) {
	        		imageCallNo = 2;
					getImagefromGallary(REQ_CODE_IMG_LOAD_2);
	        	}
	        });
	        
	        iv_report_load3.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View view) {
	        		imageCallNo = 3;
					getImagefromGallary(REQ_CODE_IMG_LOAD_3);
	        	}
	        });
	        
	        iv_report_load4.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View view) {
	        		imageCallNo = 4;
					getImagefromGallary(REQ_CODE_IMG_LOAD_4);
	        	}
	        });
	        
	        iv_report_load5.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View view) {
	        		imageCallNo = 5;
					getImagefromGallary(REQ_CODE_IMG_LOAD_5);
	        	}
	        });
	        
	        iv_report_cancel.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View view) {
	        		exitByBackKey();
	        	}
	        });
	        
	        // Validates the title, copies every field into report, then moves PDF writing off the
	        // UI thread behind a modal spinner.
	        iv_report_createpdf.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View view) {

	        		// Apply data to ReportInfo for pdf report generator
	        		if(et_report_title.getText().toString().equals("")) {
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
	        		
	        		// A typed caption replaces the slot's default; slot 0 defaults to "Screenshot"
	        		// only when the intent supplied an image, and the other slots default to "".
	        		if((et_report_img1.getText() != null) && !(et_report_img1.getText().toString().equals("")))
	        			imagename[0] = et_report_img1.getText().toString();
	        		if((et_report_img2.getText() != null) && !(et_report_img2.getText().toString().equals("")))
	        			imagename[1] = et_report_img2.getText().toString();
	        		if((et_report_img3.getText() != null) && !(et_report_img3.getText().toString().equals("")))
	        			imagename[2] = et_report_img3.getText().toString();
	        		if((et_report_img4.getText() != null) && !(et_report_img4.getText().toString().equals("")))
	        			imagename[3] = et_report_img4.getText().toString();
	        		if((et_report_img5.getText() != null) && !(et_report_img5.getText().toString().equals("")))
	        			imagename[4] = et_report_img5.getText().toString();
	        		

	        		// Cleared first so that repeated taps don't pile up entries. Example: images
	        		// in slots 0 and 3 only give two-entry lists, pairing [path0, path3] with
	        		// [name0, name3].
	        		imagepath_List.clear();
	        		imagename_List.clear();
	        		for(int k=0 ; k<5 ; k++) {
	        			if((imagepath[k] != null) && !(imagepath[k].equals(""))) {
	        				imagepath_List.add(imagepath[k]);
	        				imagename_List.add(imagename[k]);
	        			}
	        		}
	        		report.setImage(imagepath_List);
	        		report.setImagename(imagename_List);
	        		
 
					// Not cancelable, so the user cannot interact with the form while the file is
					// being written.
					asyncDialog = new ProgressDialog(mContext,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					asyncDialog.setCancelable(false);
					asyncDialog.setMessage(getString(R.string.report_gopdf));
					asyncDialog.show();
					
					// createPDF does file and bitmap work, so it runs here; the result reaches the
					// UI only through confirmHandler, with 0 meaning saved and 1 meaning failed.
					new Thread(new Runnable() {
						public void run() {
							boolean toagge = createPDF(report);
			         		if(toagge) {
			     				confirmHandler.sendEmptyMessage(0);
			         		}
			         		else {
			         			confirmHandler.sendEmptyMessage(1);
			         		}
			         		asyncDialog.dismiss();
						}
					}).start();
	        	}
	        });

		// ############ Set DatePicker ###########################
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		// The field has InputType.TYPE_NULL, so the picker is the only way to change it; returning
		// false lets the EditText still handle the touch.
		et_report_date.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et_report_date.getWindowToken(), 0);
		        
				fromDatePickerDialog.show();
				return false;
			}
		});
		
		// The field starts with today's date in dd-MM-yyyy form, and the picker opens on the date
		// it was built with.
		Calendar newCalendar = Calendar.getInstance();
		Calendar getCal = Calendar.getInstance();
		et_report_date.setText(dateFormatter.format(getCal.getTime()));
		
		fromDatePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
		        new DatePickerDialog.OnDateSetListener() {

		    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    	Calendar newDate = Calendar.getInstance();
		    	// monthOfYear is zero-based, the same as Calendar, so it is passed through
		    	// unchanged; format then prints it one-based, so index 2 prints as "03".
		    	newDate.set(year, monthOfYear, dayOfMonth);
				et_report_date.setText(dateFormatter.format(newDate.getTime()));
				
		    }

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		
		
		
		
    		
    }
	
    /**
     * Opens the system image picker on external media; the result arrives in onActivityResult with
     * the given request code.
     */
    private void getImagefromGallary(int requestCode) {
    	Intent intent = new Intent(Intent.ACTION_PICK);
	    intent.setType("vnd.android.cursor.dir/image");
	    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(intent, requestCode);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back goes through exitByBackKey, so it leaves via the overridden finish() like the other
    	// exit paths.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		exitByBackKey();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override
    public void finish() {
        // Every exit reports RESULT_OK with the launching intent, whether or not a PDF was
        // written.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Defaults to "wifi" when no preference is stored; only the exact value "usb" enables the
		// USB receiver.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		conType = pref.getString("ConType", "wifi");
		if (conType.equals("usb")) {
			mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
			
			// FLAG_IMMUTABLE is needed for a broadcast PendingIntent on newer Android versions;
			// requestPermission answers through this intent.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
	
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			// Paired with unregisterReceiver in onPause, so the receiver is live only while the
			// activity is in the foreground.
			registerReceiver(mUsbReceiver, filter);
			Log.d(TAG, "**# [USB Receiver] registerReceiver.");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (conType.equals("usb")) {
			try {
				// Exceptions are caught and logged, so a receiver that is not registered cannot
				// crash onPause.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		
		String LOAD_IMAGE_PATH = null;
		// A cancelled pick (resultCode not RESULT_OK) leaves the slot's previous path and label
		// unchanged.
		switch(imageCallNo) {
			case 1 :
				if(resultCode ==RESULT_OK) { 
					// When the lookup returns "", lastIndexOf gives -1 and substring(0) gives "",
					// so both the slot and the label become empty and the create handler skips the
					// slot.
					LOAD_IMAGE_PATH = getImageNameToUri(imageReturnedIntent.getData());
					imagepath[0] = LOAD_IMAGE_PATH;
	    			tv_report_file1.setText(LOAD_IMAGE_PATH.substring(LOAD_IMAGE_PATH.lastIndexOf("/")+1));
		    	}
				break;
			case 2 :
				if(resultCode ==RESULT_OK) { 
					LOAD_IMAGE_PATH = getImageNameToUri(imageReturnedIntent.getData());
					imagepath[1] = LOAD_IMAGE_PATH;
	    			tv_report_file2.setText(LOAD_IMAGE_PATH.substring(LOAD_IMAGE_PATH.lastIndexOf("/")+1));
		    	}
				break;
			case 3 :
				if(resultCode ==RESULT_OK) { 
					LOAD_IMAGE_PATH = getImageNameToUri(imageReturnedIntent.getData());
					imagepath[2] = LOAD_IMAGE_PATH;
	    			tv_report_file3.setText(LOAD_IMAGE_PATH.substring(LOAD_IMAGE_PATH.lastIndexOf("/")+1));
		    	}
				break;
			case 4 :
				if(resultCode ==RESULT_OK) { 
					LOAD_IMAGE_PATH = getImageNameToUri(imageReturnedIntent.getData());
					imagepath[3] = LOAD_IMAGE_PATH;
	    			tv_report_file4.setText(LOAD_IMAGE_PATH.substring(LOAD_IMAGE_PATH.lastIndexOf("/")+1));
		    	}
				break;
			case 5 :
				if(resultCode ==RESULT_OK) { 
					LOAD_IMAGE_PATH = getImageNameToUri(imageReturnedIntent.getData());
					imagepath[4] = LOAD_IMAGE_PATH;
	    			tv_report_file5.setText(LOAD_IMAGE_PATH.substring(LOAD_IMAGE_PATH.lastIndexOf("/")+1));
		    	}
				break;
		}

		Log.d(TAG, "LOAD IMAGE path = "+LOAD_IMAGE_PATH);
	}
	
	private String getImageNameToUri(Uri data) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    // Asks the content provider for the DATA column, the image's file path; createPDF later
	    // needs a real file path to decode the bitmap.
	    Cursor cursor = managedQuery(data, projection, null, null, null);
	    // No cursor or no row yields "", the same empty marker the slot arrays use.
	    if(cursor == null || !cursor.moveToFirst()) {
	    	return "";
	    }
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

	    String imgPath = cursor.getString(column_index);

	    return imgPath == null ? "" : imgPath;
	}
	
	/**
	 * Writes the report as an A4 PDF: a heading, the title block, the result fields, the images
	 * with captions, and the remark. Returns false on any exception and true otherwise; the
	 * document is closed in both cases.
	 */
	public boolean createPDF(ReportInfo info) { 

		Document document = new Document(PageSize.A4);
		document.addSubject(info.getTitle());

		// Loads the bundled Roboto TTFs with Identity-H encoding and embedding enabled, at sizes
		// 20 (heading), 14 (fields), 16 (section titles) and 13 (captions and remark).
		Font font = FontFactory.getFont("assets/fonts/Roboto-Bold.ttf",
                "Identity-H", true, 20);
		Font font1 = FontFactory.getFont("assets/fonts/Roboto-Medium.ttf",
                "Identity-H", true, 14);
		Font font2 = FontFactory.getFont("assets/fonts/Roboto-Bold.ttf",
                "Identity-H", true, 16);
		Font font3 = FontFactory.getFont("assets/fonts/Roboto-Medium.ttf",
                "Identity-H", true, 13);
	
		try { 
			
			String path = EagleeyeUtils.PATH_EAGLE_REPORT;
			// The file name comes from the title with '/' characters removed, so the title cannot
			// add directory levels under the report folder.
			filename = et_report_title.getText().toString();
			if(filename.indexOf("/") > 0) {
				filename = filename.replace("/", "");
			}
			
			// Falls back to "noname" when nothing is left, for example when the title consisted
			// only of removed characters.
			if(filename == null || filename.equals("")) {
				filename = "noname";
			}
			Log.d(TAG,"createPDF filename  >> "+filename);
			File dir = new File(path);
			if(!dir.exists())
			dir.mkdirs();

			// Append a counter until the file name is unused
			int i=0;
			// Example: when "Site.pdf" and "Site(1).pdf" already exist, the loop stops at i = 2,
			// writes "Site(2).pdf" and stores "Site(2)" in current_filename.
			File file = new File(dir, filename+".pdf");
			current_filename = filename;
			while(file.exists()){
			    i++;
			    file = new File(dir, filename+"("+i+")"+".pdf");
			    current_filename = filename+"("+i+")";
			}
			Log.d(TAG,"createPDF current_filename  >> "+current_filename);
			
            // The writer must be attached before open(); the output file is created here and
            // filled as elements are added.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            
			document.open();
			Paragraph top= new Paragraph("Interference Analysis Report", font);
			top.setAlignment(Paragraph.ALIGN_LEFT);
			top.setFont(font);
			document.add(top);

			LineSeparator line = new LineSeparator();
			line.setOffset(-10);
			document.add(line);
			// Three blank lines used as a spacer. It is added twice; pre, below, ends up with
			// three blank lines once the later add runs.
			Paragraph temp = new Paragraph();
			temp.add(new Paragraph (" "));
			temp.add(new Paragraph (" "));
			temp.add(new Paragraph (" "));
			
			Paragraph pre = new Paragraph();
			pre.add(new Paragraph (" "));
			pre.add(new Paragraph (" "));

			Paragraph interval = new Paragraph();

			
			pre.add(new Paragraph (" "));
			
			
			document.add(temp);
			
			
			// The variable names do not match the labels; what is printed is title, date, engineer
			// and site information, in that order.
			Paragraph pdate = new Paragraph("  Title: "+info.getTitle(), font1);
			Paragraph pengi = new Paragraph("  Date: "+info.getDate(), font1);
			Paragraph paddr = new Paragraph("  Engineer: "+info.getEngineerName(), font1);
			Paragraph pfreq = new Paragraph("  Site Information: "+info.getSiteInfo(), font1);

			pdate.setFont(font1);
			pengi.setFont(font1);
			paddr.setFont(font1);
			pfreq.setFont(font1);
			
			document.add(pdate);
			document.add(pengi);
			document.add(paddr);
			document.add(pfreq);
			
			document.add(temp);
			
			Paragraph result = new Paragraph("Result", font2);
			document.add(result);
			
			Paragraph addr = new Paragraph("   - Address: "+info.getAddress(), font3);
			Paragraph loc = new Paragraph("   - Location: "+info.getLocation(), font3);
			Paragraph freq = new Paragraph("   - Frequency: "+info.getFrequency(), font3);
			
			addr.setFont(font1);
			loc.setFont(font1);
			freq.setFont(font1);
			
			document.add(addr);
			document.add(loc);
			document.add(freq);
			
			document.add(pre);
			
			Paragraph spectrum = new Paragraph("Screenshot", font2);
			document.add(spectrum);
			
			// The loop sizes come from the image list, while captions are read from the name list;
			// when a name entry is missing, the caption falls back to the path's file name.
			int imageCount = info.getImage().size();
			
			Image[] image = new Image[imageCount];
			Paragraph[] imagename = new Paragraph[imageCount];
			
			if(imageCount>0) {
				for(int idx=0 ; idx<imageCount ; idx++) {

					
					String prename = "";
					if(info.getImagename().size() > idx) {
						prename = info.getImagename().get(idx).toString();
					} else {
						prename = info.getImage().get(idx).toString();
						Log.d(TAG, "name = " + prename);
						prename = prename.substring(prename.lastIndexOf("/")+1);
					}
					
					Log.d(TAG, "["+idx+"]imagename = " + prename);
					imagename[idx] = new Paragraph("["+prename+"]");
					
					imagename[idx].setSpacingBefore(5);
					imagename[idx].setSpacingAfter(5);
					imagename[idx].setFont(font3);
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Each image is decoded from its file path at half size and re-encoded as
					// lossless PNG bytes for iText.
					File checkdir = new File((String) info.getImage().get(idx).toString());
					
					BitmapFactory.Options bmpoption = new BitmapFactory.Options();
			        // An inSampleSize of 2 halves width and height, giving a quarter of the
			        // pixels. Example: a 1080-pixel-wide image decodes to 540 pixels.
			        bmpoption.inSampleSize = 2;
					
			        Bitmap bm = BitmapFactory.decodeFile(checkdir.getAbsolutePath(), bmpoption);
			        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			        image[idx] = Image.getInstance(stream.toByteArray());
					image[idx].setAlignment(Image.LEFT);
						// Scaling to 35% makes that 540-pixel-wide bitmap about 189 points wide on
						// the page.
						image[idx].scalePercent(35f);
						image[idx].setSpacingBefore(10f);
						
				}
				
				// Page breaks come before images at indexes 1, 3 and 5. Image 0 shares the first
				// page with the text, then images 1-2 and 3-4 each get a page, so five slots need
				// three pages.
				for(int j=0 ; j<imageCount ; j++) {
					if(j == 1 || j == 3 || j == 5)
						document.newPage();
					document.add(imagename[j]);
					document.add(image[j]);
					document.add(pre);
				}
				
			}
			
            document.add(pre);
            
			Paragraph remarkpara = new Paragraph("Remark", font2);
			remarkpara.setFont(font2);
			remarkpara.setSpacingBefore(30);
			document.add(remarkpara);
			
			Paragraph reamrk = new Paragraph(info.getRemark(), font3);
			reamrk.setFont(font3);
			reamrk.setSpacingBefore(5);
			
			document.add(reamrk);
			
		} catch (DocumentException de) { 
			Log.e(TAG, "DocumentException:" + de); 
			return false;
		} catch (Exception e) { 
			Log.e(TAG, "ioException:" + e); 
			return false;
		} 
		finally { 
			// Closing the document completes the PDF output, and it runs on both the success and
			// the failure paths.
			document.close();
		}
		return true;
	}

	private static void addEmptyLine(Paragraph paragraph, int number) { 
		for (int i = 0; i < number; i++) { 
		} 
	}
	
	/**
	 * Binds every form view by ID and applies the three Roboto typefaces; onCreate reads and
	 * writes these fields right after this returns.
	 */
	private void initComponant() {
		tv_report_date 		= (TextView)findViewById(R.id.tv_report_date);
		tv_report_engineer 	= (TextView)findViewById(R.id.tv_report_engineer);
		tv_report_siteinfo 	= (TextView)findViewById(R.id.tv_report_siteinfo);
		
		tv_report_result	= (TextView)findViewById(R.id.tv_report_result);
		tv_report_address	= (TextView)findViewById(R.id.tv_report_address);
		tv_report_location	= (TextView)findViewById(R.id.tv_report_location);
		tv_report_freq		= (TextView)findViewById(R.id.tv_report_freq);
		
		tv_report_img1		= (TextView)findViewById(R.id.tv_report_img1);
		tv_report_file1		= (TextView)findViewById(R.id.tv_report_file1);
		
		tv_report_img2		= (TextView)findViewById(R.id.tv_report_img2);
		tv_report_file2		= (TextView)findViewById(R.id.tv_report_file2);
		
		tv_report_img3		= (TextView)findViewById(R.id.tv_report_img3);
		tv_report_file3		= (TextView)findViewById(R.id.tv_report_file3);
		
		tv_report_img4		= (TextView)findViewById(R.id.tv_report_img4);
		tv_report_file4		= (TextView)findViewById(R.id.tv_report_file4);
		
		tv_report_img5		= (TextView)findViewById(R.id.tv_report_img5);
		tv_report_file5		= (TextView)findViewById(R.id.tv_report_file5);
		
		// Starting blank means a label shows a name only after an intent extra or a gallery pick
		// sets it.
		tv_report_file1.setText("");
		tv_report_file2.setText("");
		tv_report_file3.setText("");
		tv_report_file4.setText("");
		tv_report_file5.setText("");
		
		et_report_title 	= (EditText)findViewById(R.id.et_report_title);
		et_report_date 		= (EditText)findViewById(R.id.et_report_date);
		et_report_engineer	= (EditText)findViewById(R.id.et_report_engineer);
		et_report_siteinfo 	= (EditText)findViewById(R.id.et_report_siteinfo);
		
		et_report_address2	= (EditText)findViewById(R.id.et_report_address2);
		et_report_location2	= (EditText)findViewById(R.id.et_report_location2);
		et_report_freq2		= (EditText)findViewById(R.id.et_report_freq2);
		
		et_report_img1		= (EditText)findViewById(R.id.et_report_img1);
		et_report_img2		= (EditText)findViewById(R.id.et_report_img2);
		et_report_img3		= (EditText)findViewById(R.id.et_report_img3);
		et_report_img4		= (EditText)findViewById(R.id.et_report_img4);
		et_report_img5		= (EditText)findViewById(R.id.et_report_img5);
		
		et_report_remark 	= (EditText)findViewById(R.id.et_report_remark);
		
		iv_report_load1 	= (ImageView)findViewById(R.id.iv_report_load1);
		iv_report_load2 	= (ImageView)findViewById(R.id.iv_report_load2);
		iv_report_load3 	= (ImageView)findViewById(R.id.iv_report_load3);
		iv_report_load4 	= (ImageView)findViewById(R.id.iv_report_load4);
		iv_report_load5 	= (ImageView)findViewById(R.id.iv_report_load5);
		
		iv_report_cancel	= (ImageView)findViewById(R.id.iv_report_cancel);
		iv_report_createpdf	= (ImageView)findViewById(R.id.iv_report_createpdf);
		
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
		
		// TYPE_NULL stops the keyboard from editing the date, so the value can only change through
		// the picker.
		et_report_date.setInputType(InputType.TYPE_NULL);
		et_report_title.requestFocus();
	}
	
	/**
	 * On success (what == 0) it offers to close the screen or open the saved PDF; on failure it
	 * says the PDF could not be saved.
	 */
	@SuppressLint("HandlerLeak")
	private Handler confirmHandler = new Handler() {
		// Created on the main thread during activity construction, so dialogs and toasts shown
		// here run on the UI thread even though the worker thread sends the message.
		public void handleMessage(Message msg)
		{
			if(msg.what == 0) {	
				// Takes the suffixed name createPDF actually used, so "Open" targets the new file
				// and not an older file with the same base name.
				filename = current_filename;
				Log.d(TAG,"current_filename  confirmHandler >> "+current_filename);
				if(filename == null || filename.equals("")) {
					filename = "noname";
				}
				Log.d(TAG,"filename  confirmHandler >> "+filename);
				new AlertDialog.Builder(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.report_pdf_save)
				.setPositiveButton(R.string.report_pdf_save_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton(R.string.report_pdf_save_openfile, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					  try {
						  File pdfFile = new File(EagleeyeUtils.PATH_EAGLE_REPORT + filename + ".pdf");
						  
						  Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
						  // The authority must match a FileProvider declared for this app;
						  // FLAG_GRANT_READ_URI_PERMISSION lets the external viewer read the
						  // content URI.
						  pdfIntent.setDataAndType(FileProvider.getUriForFile(CreateReportActivity.this, "soltetec.viavi.com.soltetec.provider", pdfFile), "application/pdf");
						  pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						  pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						  startActivity(pdfIntent);						  
						  finish();
					  } catch(Exception e) {
						  Log.d(TAG, "Open pdf file error : "+e.toString());
					  }
					}
				}).show();
			} 
			else {
				Toast.makeText(mContext, R.string.report_pdf_save_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	// ################## USB ####################
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Attach shows a toast and asks the user for permission on the new device; detach only
		// shows a toast. The permission reply also matches the filter but falls through both
		// branches.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				
				// call method to set up device communication
				Log.d(TAG, "USB DEVICE ATTACHED");
				Toast.makeText(mContext, R.string.usbattached, Toast.LENGTH_LONG).show();
				UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				mUsbManager.requestPermission(device, mPermissionIntent);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Log.d(TAG, "USB DEVICE DETACHED");
				Toast.makeText(mContext, R.string.usbdetached, Toast.LENGTH_LONG).show();
			}
		}
	};
}
