package soltetec.viavi.com.eagleeye.legacy.History;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener
{
	private String TAG = "HistoryActivity_SC";

	private String mRoot = "";
	private String mLoadFilename = "";
	ArrayList<FileItem> mFileArray = new ArrayList<FileItem>();
	/**
	 * The activity itself, used as the context for dialogs and inflaters.
	 */
	final Context mContext = this;
	FloatingActionsMenu fab_menu;
	EditText et_color_poor;
	EditText et_color_excellent;
	EditText et_popup_color_poor;
	EditText et_popup_color_excellent;
	private String m_strSelectedFilename;

	public Typeface robo_medium;
	public Typeface robo_regular;

	private String rpt_imagePath;
	private String mCustom_Poor;
	private String mCustom_Excellent;

	private IMap mMap;
	private ChartService_history mService;

	TextView tv_color_poor;
	TextView tv_color_excellent;

	/**
	 * Always returns false.
	 */
	private boolean blockBottomMenu() {
		boolean g_block = false;
		return g_block;
	}

	/**
	 * Opens a non-cancelable dialog for the poor and excellent thresholds, prefilled with -90 and
	 * -60. On OK it validates them and redraws the selected file with the new colours.
	 */
	private boolean displayColorCodePopup() {
		LayoutInflater li = LayoutInflater.from(mContext);
		View promptsView = li.inflate(R.layout.dialog_colorcode, null);

		final AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialogBuilder.setView(promptsView);

		tv_color_poor = (TextView) promptsView.findViewById(R.id.tv_colorcode_poor_title);
		tv_color_excellent = (TextView) promptsView.findViewById(R.id.tv_colorcode_excel_title);

		et_popup_color_poor = (EditText) promptsView.findViewById(R.id.et_colorcode_poor_value);
		et_popup_color_excellent = (EditText) promptsView.findViewById(R.id.et_colorcode_excel_value);

		tv_color_poor.setTypeface(robo_medium);
		tv_color_excellent.setTypeface(robo_medium);

		et_popup_color_poor.setTypeface(robo_medium);
		et_popup_color_excellent.setTypeface(robo_medium);

		et_popup_color_poor.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

				}
				// Returning false lets the Enter key continue to the default handling after the
				// keyboard is hidden.
				return false;
			}
		});

		et_popup_color_excellent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_color_poor.getWindowToken(), 0);

				}
				return false;
			}
		});

		et_popup_color_excellent.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the soft keyboard up until it is hidden explicitly.
		imm.showSoftInput(et_popup_color_excellent, InputMethodManager.SHOW_FORCED);

		try {
			et_popup_color_excellent.setText("-60");
			et_popup_color_poor.setText("-90");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// set warning threshold
								double warnningValue;

								// mCustom_Poor is assigned before it is validated, so a rejected
								// value stays stored. The dialog still closes, because AlertDialog
								// buttons dismiss it after onClick returns.
								mCustom_Poor = et_color_poor.getText().toString();
								try {
									warnningValue = Double.parseDouble(mCustom_Poor);
								} catch (NumberFormatException e) {
									e.getMessage();

									Log.d(TAG, "displayColorCodePopup err = " + e.toString());
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								// Only a lower bound is checked for the poor threshold: anything
								// below -200 is rejected, with no upper limit.
								if (warnningValue < -200 ) {
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								mCustom_Excellent = et_color_excellent.getText().toString();
								try {
									warnningValue = Double.parseDouble(mCustom_Excellent);
								} catch (NumberFormatException e) {
									e.getMessage();

									Log.d(TAG, "displayColorCodePopup err = " + e.toString());
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								// Only an upper bound is checked for the excellent threshold:
								// anything above 200 is rejected, with no lower limit.
								if (warnningValue > 200 ) {
									Toast.makeText(HistoryActivity_SpectrumClearance.this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
									return;
								}

								Log.d(TAG, "displayColorCodePopup custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent);

								// refresh with the new color code
								refreshHistory_newColor(m_strSelectedFilename);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog and show it
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Width and height are in pixels and are set before the dialog is shown.
		alertDialog.getWindow().setLayout(926, 464);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);

			}
		});

		// show it
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}

		return true;
	}

	private void updateColorCode() {

		// Because of the else-if, only the first field that contains "-" is parsed. When the poor
		// text has a minus sign, the excellent text is not checked here.
		if (mCustom_Poor.contains("-")) {
			try {
				Double.parseDouble(mCustom_Poor);
			} catch (NumberFormatException e) {
				e.getMessage();

				Log.d(TAG, "updateColorCode err = " + e.toString());
				Toast.makeText(this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
				return;
			}

		} else if (mCustom_Excellent.contains("-")) {
			try {
				Double.parseDouble(mCustom_Excellent);
			} catch (NumberFormatException e) {
				e.getMessage();

				Log.d(TAG, "updateColorCode err = " + e.toString());
				Toast.makeText(this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		Log.d(TAG, "updateColorCode custom color code = " + mCustom_Poor + " / " + mCustom_Excellent);

		// An empty field keeps the previous custom value instead of clearing it.
		if ((et_color_poor.getText().length()) > 0)
			mCustom_Poor = et_color_poor.getText().toString();
		if ((et_color_excellent.getText().length()) > 0)
			mCustom_Excellent = et_color_excellent.getText().toString();

		Log.d(TAG, "updateColorCode custom > poor " + mCustom_Poor + " / excellent = " + mCustom_Excellent);

		refreshHistory_newColor(m_strSelectedFilename);

		et_color_poor.clearFocus();
		et_color_excellent.clearFocus();
	}

	/**
	 * Returns the whole file as one string with line breaks removed, or null on any IOException,
	 * including a missing file.
	 */
	private String read(String fileStr) {

		StringBuilder returnString = new StringBuilder();

		try {
			Log.d(TAG, "json filename = " + fileStr);

			File file = new File(fileStr);

			FileInputStream fIn = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}

		} catch (IOException e) {
			return null;
		}

		return returnString.toString();
	}

	/**
	 * Shows the .json files in the config folder, newest first, and parses the one the user picks.
	 */
	private void loadSpectrumNetConfig() {

		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);

		alert.setTitle("Select setup file:");

		mFileArray.clear();
		mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
		try {
			File f = new File(mRoot);

			if (!f.exists()) {
				// Creating the folder first makes listFiles return an empty array rather than null
				// on a fresh install. If listing still fails, the exception is swallowed and the
				// list stays empty.
				f.mkdirs();
			}
			File[] files = f.listFiles();
			Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

			// The formatted date is stored in each FileItem, but this dialog's adapter shows only
			// the names.
			DateFormat formatter = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");

			for (File inFile : files) {
				String strName = inFile.getName();
				String strDate = formatter.format(new Date(inFile.lastModified()));

				String ext = EagleeyeUtils.getExtension(inFile.getName());
				if (ext.equals("json")) {
					FileItem temp = new FileItem(strName, strDate);
					mFileArray.add(temp);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_singlechoice);
		for (int i = 0; i < mFileArray.size(); i++) {
			arrayAdapter.add(mFileArray.get(i).getName());
		}

		alert.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});

		alert.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String strName = arrayAdapter.getItem(which);
						// The root path and file name are joined with no separator, so
						// PATH_EAGLE_CONFIG must end with one.
						mLoadFilename = mRoot + strName;

						String strJson = read(mLoadFilename);

						HistoryJsonParser json_parser = new HistoryJsonParser();
						// strJson is null when the file could not be read.
						json_parser.parsing(strJson);
					}
				});
		alert.show();
	}

	public void disableMarkerReady() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive. Messages
	 * that arrive after it is collected are dropped.
	 */
	static class ChpBandHandler extends Handler {
		private final WeakReference<HistoryActivity_SpectrumClearance> mActivity;

		ChpBandHandler(HistoryActivity_SpectrumClearance activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HistoryActivity_SpectrumClearance activity = mActivity.get();
			if (activity != null) {
				activity.chpband_handleMessage(msg);
			}
		}
	}

	/**
	 * mode is not set by the constructor and stays null until setMode is called.
	 */
	private class FileItem {

		private String name;
		private String date;
		private String mode;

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

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}


		public FileItem(String name, String date) {
			super();
			this.name = name;
			this.date = date;
		}
	}

	/**
	 * Inflates a fresh row on every call; convertView is not reused.
	 */
	private class MyAdapter extends ArrayAdapter<FileItem> {
		private final Context context;
		private final ArrayList<FileItem> itemsArrayList;

		public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {

			super(context, R.layout.drawer_list_item, itemsArrayList);

			this.context = context;
			this.itemsArrayList = itemsArrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 1. Create inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 2. Get rowView from inflater
			View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

			// 3. Get the two text view from the rowView
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_listitem);
			TextView tv_date = (TextView) rowView.findViewById(R.id.tv_listitem2);


			// 4. Set the text for textView
			tv_name.setText(itemsArrayList.get(position).getName());
			tv_date.setText(itemsArrayList.get(position).getDate());

			tv_name.setTypeface(robo_regular);
			tv_date.setTypeface(robo_regular);

			// 5. return rowView
			return rowView;
		}
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rewind mode is turned off on both the chart service and the map before the new item
			// is loaded.
			mService.setRewindMode(false);
			mMap.setRewindmode(false);
			selectItem(position);
		}
	}

	/**
	 * Produces the report after fixed waits of 3 s in the background and 3 s more in
	 * onPostExecute. The map's screen filename is read last, just before createReport.
	 */
	private class RunReport extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog asyncDialog;
		String strTmp = "";
		ArrayList<String> tmpStr = new ArrayList<String>();

		@Override
		protected void onPreExecute() {

			Handler handler = new Handler(Looper.getMainLooper());
			// With a zero delay the dialog is built on the next main-looper pass, after
			// onPreExecute has returned. The runnable then blocks the main thread for one second
			// after showing it.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					asyncDialog = new ProgressDialog(mContext);
					asyncDialog.setMessage(null);
					asyncDialog.setContentView(R.layout.progress_layout);
					asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					asyncDialog.setCancelable(false);
					asyncDialog.show();

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.getMessage();
					}
				}
			}, 0);

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {
				Thread.sleep(3000);
			} catch (Exception e) {
				try {
					e.getMessage();

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Throwable throwable) {
				throw throwable;

			}
			return true;
		}

		@Override
		protected void onCancelled(Boolean result) {
			if (asyncDialog != null) {
				asyncDialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog is dismissed before the 3 s sleep. The sleep runs on the UI thread, so
			// the screen stays frozen until the menu expands.
			if (asyncDialog != null) {
				asyncDialog.dismiss();
			}

			try {
				Thread.sleep(3000);
			} catch (Exception e) {
				e.getMessage();
			}
			fab_menu.expand();

			rpt_imagePath = mMap.getScreenFilename();

			HistoryActivity_SpectrumClearance.this.createReport();
		}
	}

}
