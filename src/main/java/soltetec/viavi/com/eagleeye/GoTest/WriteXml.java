/*
 * Creates one XML file per instance, in a directory chosen by a type code, then serialises
 * measurement results or spectrum setup values into it. The constructor fixes the target file in
 * newxmlfile, and every write method streams a whole document into that file. Each write replaces
 * whatever an earlier call on the same instance wrote. The Hunting, Clearing and full-trace
 * writers emit a TraceResult root, with header values first and then one Result element per
 * Tracelog in list order. The two setup writers emit a Setup root of flat elements. Each writer
 * returns true only when the document was ended, flushed and the stream closed without an
 * exception.
 */
package soltetec.viavi.com.eagleeye.GoTest;

import android.util.Log;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes are not synchronised: fileos is a field reassigned by every write method, so two writes
 * running at once on one instance would share and overwrite each other's stream.
 */
public class WriteXml {

	private String TAG = "EAGLEEYE_WriteXml";

	/**
	 * Target file, set once in the constructor and reused by every write method, so all of an
	 * instance's output goes to the same path.
	 */
	File newxmlfile;
	/**
	 * Holds the stream of the write in progress; each write method sets it to null, reopens it and
	 * closes it at the end of a successful write.
	 */
	FileOutputStream fileos;
	String FileName;

	private LatLng mSuspectedAreaLocation;

	/**
	 * Written into the Version element by writeToXml_new and writeToXml_Clearance; unless
	 * setApkVersion is called before them, that element is empty.
	 */
	private String m_strApkVer = "";
	private String m_strMeasuremode = "";
	private String m_strMeasureBW = "";
	private String m_strRefLevel = "";
	private String m_strScale = "";
	private String m_strPoor = "";
	private String m_strExcellent = "";
	private String m_strLimit = "";
	private int m_nMarkerNo = 0;
	private int m_nMarkerPos = 0;

	/**
	 * Resolves the directory from nType, creates it if needed and creates the empty file; an
	 * IOException is only logged, so the object is still built and later writes try the same path.
	 */
	public WriteXml(String filename, int nType) {

		try {
			Log.d("EAGLEEYE_WriteXml", "Write XML");

			FileName = filename;
			String strPath = "";
			// Only 0, 1 and 2 select a directory; any other code leaves strPath empty, so the file
			// name alone is used and resolves against the process working directory.
			if( nType == 0)
				strPath = EagleeyeUtils.PATH_EAGLE_SAVE;
			else if( nType == 1)
				strPath = EagleeyeUtils.PATH_EAGLE_CONFIG;
			else if( nType == 2)
				strPath = EagleeyeUtils.PATH_EAGLE_SETUP;

			Log.d(TAG, "PATH = "+strPath);

			File targetLocation = new File(strPath);

			// mkdirs also creates missing parent directories; its false result on failure is
			// ignored, and any later problem shows up when the file is created or opened.
			if( !targetLocation.exists() )
			{
				targetLocation.mkdirs();
			}

			// Path is built by plain concatenation, so the directory constant must end in a
			// separator, or the name is appended to the last directory component instead of going
			// inside it.
			newxmlfile = new File(strPath + FileName + ".xml");

			// Returns false without error when the file already exists; that file is kept here and
			// truncated later when a write method opens its stream.
			newxmlfile.createNewFile();

		}catch(IOException e)
		{
			Log.e("IOException", "exception in createNewFile() method");
		}
		
	}

	public void setSuspectedLocation( LatLng mLoc ) { mSuspectedAreaLocation = mLoc; }

	public void setApkVersion( String strValue ) { m_strApkVer = strValue; }

	/**
	 * Writes a Hunting document with RefLevel and Scale copied verbatim and no Version, Poor,
	 * Excellent or cell site elements; each Tracelog becomes one Result of position, frequency,
	 * RSSI (the trace maximum), centre frequency, span and timestamp.
	 */
	public boolean writeToXml(List<Tracelog> TraArrays, int measuremode, String reflevel, String scale)
	{
		Log.d(TAG, "writeToXml>>>>>>>>> XML >> "+TraArrays.size());
		fileos = null;
		try {
			// FileOutputStream without an append flag truncates the file, so this call discards
			// any earlier contents before anything new is written.
			fileos = new FileOutputStream(newxmlfile);
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "can't create FileOutputStream");
		}
		XmlSerializer serializer = Xml.newSerializer();
		try{

			serializer.setOutput(fileos, "UTF-8");
			// A null encoding takes the UTF-8 given to setOutput for the declaration, and true
			// adds standalone="yes".
			serializer.startDocument(null, Boolean.valueOf(true));
			// Indentation is switched on after startDocument, so it applies to every element from
			// the root down.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			// Element order here defines the file layout; anything parsing these files expects the
			// header elements before the repeated Result blocks.
			serializer.startTag(null, "TraceResult");
			serializer.startTag(null, "OperationMode");
			serializer.text("Hunting");
			serializer.endTag(null, "OperationMode");
			serializer.startTag(null, "MeasureMode");
			serializer.text(String.valueOf(measuremode));
			serializer.endTag(null, "MeasureMode");
			serializer.startTag(null, "RefLevel");
			serializer.text(reflevel);
			serializer.endTag(null, "RefLevel");
			serializer.startTag(null, "Scale");
			serializer.text(scale);
			serializer.endTag(null, "Scale");

			// An empty list still yields a valid document holding only the header elements; a
			// Tracelog with a null LatLng throws inside the try, so the method logs the error and
			// returns false.
			for(int i=0; i< TraArrays.size(); i++)
			{
				serializer.startTag(null, "Result");
				serializer.startTag(null, "Lat");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().latitude));
				serializer.endTag(null, "Lat");
				serializer.startTag(null, "Lon");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().longitude));
				serializer.endTag(null, "Lon");
				serializer.startTag(null, "Frequency");
				serializer.text(String.valueOf(TraArrays.get(i).getFrequency()));
				serializer.endTag(null, "Frequency");
				serializer.startTag(null, "RSSI");
				serializer.text(String.valueOf(TraArrays.get(i).getmMaxTraceData()));
				serializer.endTag(null, "RSSI");
				serializer.startTag(null, "CenterFreq");
				serializer.text(String.valueOf(TraArrays.get(i).getCenterFreq()));
				serializer.endTag(null, "CenterFreq");
				serializer.startTag(null, "Span");
				serializer.text(String.valueOf(TraArrays.get(i).getSpan()));
				serializer.endTag(null, "Span");
				serializer.startTag(null, "Time");
				serializer.text(String.valueOf(TraArrays.get(i).getTimestamp()));
				serializer.endTag(null, "Time");
				serializer.endTag(null, "Result");

				// Log index is 1-based, so the first Result is logged as [1].
				Log.d(TAG, "writee #2 >> ["+(i+1)+"] "+String.valueOf(TraArrays.get(i).getLatLng().latitude) +"\t / "+ String.valueOf(TraArrays.get(i).getLatLng().longitude)
						+"\t , " +String.valueOf(TraArrays.get(i).getmMaxTraceData()));

			}


			serializer.endTag(null, "TraceResult");
			serializer.endDocument();
			serializer.flush();
			fileos.close();

			return true;
		}catch(Exception e)
		{
			Log.e(TAG, "error occurred while creating xml file");
			Log.e(TAG,e.toString());
		}
		return false;
	}

	/**
	 * Same Hunting layout as writeToXml, plus Version from setApkVersion, the Poor and Excellent
	 * thresholds, and one CellSite element per site before the Result elements.
	 */
	public boolean writeToXml_new(List<Tracelog> TraArrays, List<CellSiteData> cellSiteArray, int measuremode, String reflevel, String scale, String poor, String excellent)
	{
		Log.d(TAG, "writeToXml>>>>>>>>> XML >> "+TraArrays.size());
		fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "can't create FileOutputStream");
		}
		XmlSerializer serializer = Xml.newSerializer();
		try{

			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "TraceResult");
			serializer.startTag(null, "Version");
			serializer.text(m_strApkVer);
			serializer.endTag(null, "Version");
			serializer.startTag(null, "OperationMode");
			serializer.text("Hunting");
			serializer.endTag(null, "OperationMode");
			serializer.startTag(null, "MeasureMode");
			serializer.text(String.valueOf(measuremode));
			serializer.endTag(null, "MeasureMode");
			serializer.startTag(null, "RefLevel");
			serializer.text(reflevel);
			serializer.endTag(null, "RefLevel");
			serializer.startTag(null, "Scale");
			serializer.text(scale);
			serializer.endTag(null, "Scale");
			serializer.startTag(null, "Poor");
			serializer.text(poor);
			serializer.endTag(null, "Poor");
			serializer.startTag(null, "Excellent");
			serializer.text(excellent);
			serializer.endTag(null, "Excellent");

			// cellSiteArray is dereferenced without a null check, so null throws inside the try
			// and the method returns false; an empty list just emits no CellSite elements.
			if( cellSiteArray.size() > 0 )
			{
				for (int i = 0; i < cellSiteArray.size(); i++) {
					serializer.startTag(null, "CellSite");
					serializer.startTag(null, "ID");
					serializer.text(String.valueOf(cellSiteArray.get(i).getID()));
					serializer.endTag(null, "ID");
					// In this layout cell sites use Latitude and Longitude tags, while
					// writeToXml_Clearance writes Lat and Lon; a reader must handle both.
					serializer.startTag(null, "Latitude");
					serializer.text(String.valueOf(cellSiteArray.get(i).getLatitude()));
					serializer.endTag(null, "Latitude");
					serializer.startTag(null, "Longitude");
					serializer.text(String.valueOf(cellSiteArray.get(i).getLongitude()));
					serializer.endTag(null, "Longitude");
					serializer.startTag(null, "Azimuth");
					serializer.text(String.valueOf(cellSiteArray.get(i).getAzimuth()));
					serializer.endTag(null, "Azimuth");
					serializer.endTag(null, "CellSite");
				}
			}

			for(int i=0; i< TraArrays.size(); i++)
			{
				serializer.startTag(null, "Result");
				serializer.startTag(null, "Lat");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().latitude));
				serializer.endTag(null, "Lat");
				serializer.startTag(null, "Lon");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().longitude));
				serializer.endTag(null, "Lon");
				serializer.startTag(null, "Frequency");
				serializer.text(String.valueOf(TraArrays.get(i).getFrequency()));
				serializer.endTag(null, "Frequency");
				serializer.startTag(null, "RSSI");
				serializer.text(String.valueOf(TraArrays.get(i).getmMaxTraceData()));
				serializer.endTag(null, "RSSI");
				serializer.startTag(null, "CenterFreq");
				serializer.text(String.valueOf(TraArrays.get(i).getCenterFreq()));
				serializer.endTag(null, "CenterFreq");
				serializer.startTag(null, "Span");
				serializer.text(String.valueOf(TraArrays.get(i).getSpan()));
				serializer.endTag(null, "Span");
				serializer.startTag(null, "Time");
				serializer.text(String.valueOf(TraArrays.get(i).getTimestamp()));
				serializer.endTag(null, "Time");
				serializer.endTag(null, "Result");

				Log.d(TAG, "writee #2 >> ["+(i+1)+"] "+String.valueOf(TraArrays.get(i).getLatLng().latitude) +"\t / "+ String.valueOf(TraArrays.get(i).getLatLng().longitude)
						+"\t , " +String.valueOf(TraArrays.get(i).getmMaxTraceData()));

			}


			serializer.endTag(null, "TraceResult");
			serializer.endDocument();
			serializer.flush();
			fileos.close();

			return true;
		}catch(Exception e)
		{
			Log.e(TAG, "error occurred while creating xml file");
			Log.e(TAG,e.toString());
		}
		return false;
	}

	/**
	 * Writes a Clearing document whose header adds MeasureBW and Limit; each Result also carries
	 * marker number, marker position, decision and the raw trace, and cellSiteArray may be null
	 * here.
	 */
	public boolean writeToXml_Clearance(List<Tracelog> TraArrays, List<CellSiteData> cellSiteArray, int measuremode, String measureBW, String reflevel, String scale, String poor, String excellent, String limit, int nMarkerNo, int nMarkerPos)
	{
		// Runs before the stream is opened and outside the try, so a limit that is not a parseable
		// float throws to the caller and leaves the file untouched.
		Float.parseFloat(limit);
		Log.d(TAG, "writeToXml>>>>>>>>> XML >> "+TraArrays.size());
		fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "can't create FileOutputStream");
		}

		XmlSerializer serializer = Xml.newSerializer();
		try{

			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "TraceResult");
			serializer.startTag(null, "Version");
			serializer.text(m_strApkVer);
			serializer.endTag(null, "Version");
			serializer.startTag(null, "OperationMode");
			// OperationMode is the only header value that marks this file as Clearing rather than
			// Hunting.
			serializer.text("Clearing");
			serializer.endTag(null, "OperationMode");
			serializer.startTag(null, "MeasureMode");
			serializer.text(String.valueOf(measuremode));
			serializer.endTag(null, "MeasureMode");
			serializer.startTag(null, "MeasureBW");
			serializer.text(measureBW);
			serializer.endTag(null, "MeasureBW");
			serializer.startTag(null, "RefLevel");
			serializer.text(reflevel);
			serializer.endTag(null, "RefLevel");
			serializer.startTag(null, "Scale");
			serializer.text(scale);
			serializer.endTag(null, "Scale");
			serializer.startTag(null, "Poor");
			serializer.text(poor);
			serializer.endTag(null, "Poor");
			serializer.startTag(null, "Excellent");
			serializer.text(excellent);
			serializer.endTag(null, "Excellent");
			serializer.startTag(null, "Limit");
			serializer.text(limit);
			serializer.endTag(null, "Limit");

			// Unlike writeToXml_new, null is accepted here and treated like an empty list.
			if( cellSiteArray!= null && cellSiteArray.size() > 0 )
			{
				for (int i = 0; i < cellSiteArray.size(); i++) {
					serializer.startTag(null, "CellSite");
					serializer.startTag(null, "ID");
					serializer.text(String.valueOf(cellSiteArray.get(i).getID()));
					serializer.endTag(null, "ID");
					// Cell site coordinates use Lat and Lon, the same tag names as the Result
					// elements.
					serializer.startTag(null, "Lat");
					serializer.text(String.valueOf(cellSiteArray.get(i).getLatitude()));
					serializer.endTag(null, "Lat");
					serializer.startTag(null, "Lon");
					serializer.text(String.valueOf(cellSiteArray.get(i).getLongitude()));
					serializer.endTag(null, "Lon");
					serializer.startTag(null, "Azimuth");
					serializer.text(String.valueOf(cellSiteArray.get(i).getAzimuth()));
					serializer.endTag(null, "Azimuth");
					serializer.endTag(null, "CellSite");
				}
			}

			for(int i=0; i< TraArrays.size(); i++)
			{
				serializer.startTag(null, "Result"); //Result
				serializer.startTag(null, "Lat");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().latitude));
				serializer.endTag(null, "Lat");
				serializer.startTag(null, "Lon");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().longitude));
				serializer.endTag(null, "Lon");
				serializer.startTag(null, "Frequency");
				serializer.text(String.valueOf(TraArrays.get(i).getFrequency()));
				serializer.endTag(null, "Frequency");
				serializer.startTag(null, "RSSI");
				serializer.text(String.valueOf(TraArrays.get(i).getmMaxTraceData()));
				serializer.endTag(null, "RSSI");
				serializer.startTag(null, "CenterFreq");
				serializer.text(String.valueOf(TraArrays.get(i).getCenterFreq()));
				serializer.endTag(null, "CenterFreq");
				serializer.startTag(null, "Span");
				serializer.text(String.valueOf(TraArrays.get(i).getSpan()));
				serializer.endTag(null, "Span");

				// The same nMarkerNo is repeated in every Result; it does not vary per trace.
				serializer.startTag(null, "MarkerNo");
				serializer.text(String.valueOf(nMarkerNo));
				serializer.endTag(null, "MarkerNo");

				serializer.startTag(null, "MarkerPosition");
				// Mode 2 stores each trace's own peak index; any other mode repeats the caller's
				// fixed position, e.g. measuremode 1 with nMarkerPos 250 gives 250 in every
				// Result.
				if( measuremode == 2 )
				{
					serializer.text(String.valueOf(TraArrays.get(i).getmMaxTraceDataIndex()));
					Log.d(TAG, "marker pos = " + TraArrays.get(i).getmMaxTraceDataIndex());
				}
				else
					serializer.text(String.valueOf(nMarkerPos));

				serializer.endTag(null, "MarkerPosition");

				serializer.startTag(null, "Time");
				serializer.text(String.valueOf(TraArrays.get(i).getTimestamp()));
				serializer.endTag(null, "Time");

				serializer.startTag(null, "Decision");
				// Decision is written with String.valueOf, so the text is whatever form Tracelog
				// returns, for example true or false for a boolean.
				serializer.text(String.valueOf(TraArrays.get(i).getDecision()));
				serializer.endTag(null, "Decision");

				TraArrays.get(i).getmMaxTraceData();

				serializer.startTag(null, "Trace");
				// The trace goes out as one String.valueOf of whatever getTdata returns; it is not
				// joined element by element as in writeToFullXml.
				serializer.text(String.valueOf(TraArrays.get(i).getTdata()));
				serializer.endTag(null, "Trace");

				serializer.endTag(null, "Result"); //Result

				Log.d(TAG, "writee #2 >> ["+(i+1)+"] "+String.valueOf(TraArrays.get(i).getLatLng().latitude) +"\t / "+ String.valueOf(TraArrays.get(i).getLatLng().longitude)
						+"\t , " +String.valueOf(TraArrays.get(i).getmMaxTraceData()));

			}


			serializer.endTag(null, "TraceResult");
			serializer.endDocument();
			serializer.flush();
			fileos.close();

			return true;
		}catch(Exception e)
		{
			Log.e(TAG, "error occurred while creating xml file");
			Log.e(TAG,e.toString());
		}
		return false;
	}

	/**
	 * Like writeToXml but with no OperationMode element, and with each Result also carrying its
	 * whole trace as comma-joined text in TraData, placed between RSSI and CenterFreq.
	 */
	public boolean writeToFullXml(List<Tracelog> TraArrays, int measuremode, String reflevel, String scale)
	{
		Log.d(TAG, "writeToXml>>>>>>>>> XML >> "+TraArrays.size());
		fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "can't create FileOutputStream");
		}

		XmlSerializer serializer = Xml.newSerializer();
		try{

			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "TraceResult");
			serializer.startTag(null, "MeasureMode");
			serializer.text(String.valueOf(measuremode));
			serializer.endTag(null, "MeasureMode");
			serializer.startTag(null, "RefLevel");
			serializer.text(reflevel);
			serializer.endTag(null, "RefLevel");
			serializer.startTag(null, "Scale");
			serializer.text(scale);
			serializer.endTag(null, "Scale");

			for(int i=0; i< TraArrays.size(); i++)
			{

				serializer.startTag(null, "Result");
				serializer.startTag(null, "Lat");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().latitude));
				serializer.endTag(null, "Lat");
				serializer.startTag(null, "Lon");
				serializer.text(String.valueOf(TraArrays.get(i).getLatLng().longitude));
				serializer.endTag(null, "Lon");
				serializer.startTag(null, "Frequency");
				serializer.text(String.valueOf(TraArrays.get(i).getFrequency()));
				serializer.endTag(null, "Frequency");
				serializer.startTag(null, "RSSI");
				serializer.text(String.valueOf(TraArrays.get(i).getmMaxTraceData()));
				serializer.endTag(null, "RSSI");

				// Built fresh for each Result so traces never run into one another.
				String strTrace = "";

				serializer.startTag(null, "TraData");
				// Each sample is followed by a comma, so the text ends with a trailing comma:
				// samples 1.5 and -2.0 give "1.5,-2.0,", and an empty trace gives an empty TraData
				// element.
				for( int j=0 ; j< TraArrays.get(i).getTdata().size(); j++) {
					// Repeated string concatenation grows with the square of the sample count, so
					// very long traces make this loop slow.
					strTrace += TraArrays.get(i).getTdata().get(j) + ",";
				}
				serializer.text(strTrace);
				serializer.endTag(null, "TraData");

				serializer.startTag(null, "CenterFreq");
				serializer.text(String.valueOf(TraArrays.get(i).getCenterFreq()));
				serializer.endTag(null, "CenterFreq");
				serializer.startTag(null, "Span");
				serializer.text(String.valueOf(TraArrays.get(i).getSpan()));
				serializer.endTag(null, "Span");
				serializer.startTag(null, "Time");
				serializer.text(String.valueOf(TraArrays.get(i).getTimestamp()));
				serializer.endTag(null, "Time");
				serializer.endTag(null, "Result");

				Log.d(TAG, "writee #2 >> ["+(i+1)+"] "+String.valueOf(TraArrays.get(i).getLatLng().latitude) +"\t / "+ String.valueOf(TraArrays.get(i).getLatLng().longitude)
						+"\t , " +String.valueOf(TraArrays.get(i).getmMaxTraceData()));

			}


			serializer.endTag(null, "TraceResult");
			serializer.endDocument();
			serializer.flush();
			fileos.close();

			return true;
		}catch(Exception e)
		{
			Log.e(TAG, "error occurred while creating xml file");
			Log.e(TAG,e.toString());
		}
		return false;
	}
	
	/**
	 * Writes a Setup document from a list of strings read strictly by position, so the caller must
	 * add them in exactly the tag order below.
	 */
	public boolean writeToXml_Setup_old(List<String> listSetup)
	{
		XmlSerializer serializer;
		fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "can't create FileOutputStream");
		}
		
		// The empty check comes after the stream is opened, so an empty list still leaves the file
		// truncated when the method returns false.
		if( listSetup.size() == 0 )
			return false;
		
		// Cursor into listSetup: entry 0 is MeasureMode, 1 CenterFrequency and so on, up to entry
		// 12 for Preamp2.
		int nIndex=0;
		
		serializer = Xml.newSerializer();
		try{

			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "Setup");
			serializer.startTag(null, "MeasureMode");
			// A list with fewer than 13 entries throws IndexOutOfBoundsException at the first
			// missing index; it is caught, the method returns false, and the document is left cut
			// off.
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "MeasureMode");
			serializer.startTag(null, "CenterFrequency");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "CenterFrequency");
			serializer.startTag(null, "Span");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "Span");
			serializer.startTag(null, "RefLevel");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "RefLevel");
			serializer.startTag(null, "Scale");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "Scale");
			serializer.startTag(null, "AutoPreamp");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "AutoPreamp");
			serializer.startTag(null, "Preamp1");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "Preamp1");
			serializer.startTag(null, "Attenuation");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "Attenuation");
			serializer.startTag(null, "ExternalOffset");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "ExternalOffset");
			serializer.startTag(null, "RBW");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "RBW");
			serializer.startTag(null, "VBW");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "VBW");
			serializer.startTag(null, "Limit");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "Limit");
			// In this positional layout Preamp2 is the last value; writeToXml_Setup puts it right
			// after Preamp1 and adds SweepMode at the end.
			serializer.startTag(null, "Preamp2");
			serializer.text(listSetup.get(nIndex++));
			serializer.endTag(null, "Preamp2");
			serializer.endTag(null, "Setup");
			
			serializer.endDocument();
			serializer.flush();
			fileos.close();

			return true;
		}catch(Exception e)
		{
			Log.e(TAG, "error occurred while creating xml file");
			Log.e(TAG,e.toString());
		}
		return false;
	}

	/**
	 * Writes the same Setup root from a SpectrumSetupData object; every getter used must return a
	 * String, since each value goes straight into serializer.text.
	 */
	public boolean writeToXml_Setup(SpectrumSetupData mSetup)
	{
		XmlSerializer serializer;
		fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "can't create FileOutputStream");
		}

		serializer = Xml.newSerializer();
		try{

			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "Setup");

			serializer.startTag(null, "MeasureMode");
			// A getter returning null passes null to text; whether the serializer writes an empty
			// element or throws depends on the XmlSerializer implementation.
			serializer.text(mSetup.getMeasureMode());
			serializer.endTag(null, "MeasureMode");
			serializer.startTag(null, "CenterFrequency");
			serializer.text(mSetup.getLiCenterFreq());
			serializer.endTag(null, "CenterFrequency");
			serializer.startTag(null, "Span");
			serializer.text(mSetup.getLiSpan());
			serializer.endTag(null, "Span");
			serializer.startTag(null, "RefLevel");
			serializer.text(mSetup.getfRefLevel());
			serializer.endTag(null, "RefLevel");
			serializer.startTag(null, "Scale");
			serializer.text(mSetup.getnScaleDiv());
			serializer.endTag(null, "Scale");
			serializer.startTag(null, "AutoPreamp");
			serializer.text(mSetup.getnAutoPreamp());
			serializer.endTag(null, "AutoPreamp");
			serializer.startTag(null, "Preamp1");
			serializer.text(mSetup.getnPreampMode());
			serializer.endTag(null, "Preamp1");
			// The element order differs from writeToXml_Setup_old, so a reader should look values
			// up by tag name rather than by position.
			serializer.startTag(null, "Preamp2");
			serializer.text(mSetup.getnPreamp2Mode());
			serializer.endTag(null, "Preamp2");
			serializer.startTag(null, "Attenuation");
			serializer.text(mSetup.getnAttenuation());
			serializer.endTag(null, "Attenuation");
			serializer.startTag(null, "ExternalOffset");
			serializer.text(mSetup.getfExternalOffset());
			serializer.endTag(null, "ExternalOffset");
			serializer.startTag(null, "RBW");
			serializer.text(mSetup.getnRBW());
			serializer.endTag(null, "RBW");
			serializer.startTag(null, "VBW");
			serializer.text(mSetup.getnVBW());
			serializer.endTag(null, "VBW");
			serializer.startTag(null, "Limit");
			serializer.text(mSetup.getLimit());
			serializer.endTag(null, "Limit");
			// SweepMode exists only in this layout; files from the positional writer lack it.
			serializer.startTag(null, "SweepMode");
			serializer.text(mSetup.getnSweepMode());
			serializer.endTag(null, "SweepMode");


			serializer.endTag(null, "Setup");

			serializer.endDocument();
			serializer.flush();
			fileos.close();

			return true;
		}catch(Exception e)
		{
			Log.e(TAG, "error occurred while creating xml file");
			Log.e(TAG,e.toString());
		}
		return false;
	}

	/**
	 * Returns true for any input without opening the stream or touching the file.
	 */
	public boolean writeToKML(List<Trace> TraArrays)
	{

		return true;
	}

}
