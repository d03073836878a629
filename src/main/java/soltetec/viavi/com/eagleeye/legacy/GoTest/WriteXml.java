/*
 * Serializes spectrum measurement results and analyzer setup values into XML files on the device.
 * The constructor resolves a directory from a path type, makes sure it exists and creates the
 * target file. Each write method then opens a new stream on that same file, which replaces any
 * earlier content, writes one root element through an XmlSerializer and reports success as a
 * boolean. The result writers produce a TraceResult root with header fields followed by one Result
 * element per Tracelog, while the setup writers produce a Setup root of fixed tags. The version
 * set through setApkVersion appears only in the Version element of writeToXml_new and
 * writeToXml_Clearance, so it must be set before those calls.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.util.Log;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup.SpectrumSetupData;

import org.xmlpull.v1.XmlSerializer;

/**
 * Each instance is bound to one target file, and every write method targets newxmlfile, so writing
 * twice with the same instance keeps only the last document.
 */
public class WriteXml {
    private LatLng mSuspectedAreaLocation;
    private String TAG = "EAGLEEYE_WriteXml";

    /**
     * Base name without extension; the constructor appends .xml to it.
     */
    String FileName;
    /**
     * Resolved once in the constructor and reused by every write method.
     */
    File newxmlfile;
    /**
     * Each write method reassigns this stream before writing and closes it after flushing.
     */
    FileOutputStream fileos;

    /**
     * Written as the Version element text by writeToXml_new and writeToXml_Clearance; until
     * setApkVersion is called that element carries this initial value.
     */
    private String m_strApkVer = "";
    private String m_strMeasuremode= "";
    private String m_strMeasureBW= "";
    private String m_strRefLevel= "";
    private String m_strScale= "";
    private String m_strPoor= "";
    private String m_strExcellent= "";
    private String m_strLimit= "";
    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;

    /**
     * Maps nPathtype 0, 1 and 2 to the save, config and setup directories; any other value leaves
     * sPath as initialized, so the file name alone forms the path. The path is plain concatenation
     * of sPath, FileName and .xml, with no separator added here.
     */
    public WriteXml(String fName, int nPathtype){
        String sPath = "";
        try{
            Log.d(TAG, "Write XML");
            FileName = fName;
            if (nPathtype == 0) sPath = EagleeyeUtils.PATH_EAGLE_SAVE;
            else if (nPathtype == 1) sPath = EagleeyeUtils.PATH_EAGLE_CONFIG;
            else if (nPathtype == 2) sPath = EagleeyeUtils.PATH_EAGLE_SETUP;

            Log.d(TAG, "PATH = "+sPath);
            File dir = new File(sPath);
            // mkdirs also creates any missing parent directories on the way to sPath.
            if (!dir.exists()) dir.mkdirs();

            newxmlfile = new File(sPath + FileName + ".xml");
            // createNewFile leaves an existing file untouched and just returns false; its content
            // is replaced later, when a write method opens a FileOutputStream, which truncates it.
            newxmlfile.createNewFile();
        }catch (IOException e) {
            // An IOException here is only logged, so the instance is still built and later writes
            // try the same path.
            Log.e("IOException", "exception in createNewFile() method");
        }
    }

    public void setSuspectedLocation(LatLng latLng) {
        mSuspectedAreaLocation = latLng;
    }

    /**
     * Must be called before writeToXml_new or writeToXml_Clearance for their Version element to
     * carry it; the other writers never read it.
     */
    public void setApkVersion(String version) {
        m_strApkVer = version;
    }

    /**
     * Writes the Hunting-mode result document: header tags OperationMode, MeasureMode, RefLevel
     * and Scale, then one Result per list entry in list order. The list must be non-null, since
     * its size is read in the log before the try and that exception is not caught. Returns true
     * only after the stream is closed; any exception thrown while serializing is logged and turned
     * into false.
     */
    public boolean writeToXml(List<Tracelog> list, int mode, String reflevel, String scale) {

        Log.d(TAG, "writeToXml>>>>>>>>> XML >> " + list.size());

        //we have to bind the new file with a FileOutputStream
        fileos = null;
        try{
            // Opening the stream truncates newxmlfile, so earlier content is gone from this point
            // even if serialization later fails.
            fileos = new FileOutputStream(newxmlfile);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        //we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        // setOutput binds the serializer to fileos with UTF-8, and characters such as < or &
        // passed to text are escaped by the serializer.
        try {
            //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            //Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            //set indentation option
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // Every startTag below is paired with an endTag of the same name; the serializer
            // rejects an endTag whose name does not match the open tag.
            serializer.startTag(null, "TraceResult");

            serializer.startTag(null, "OperationMode");
            // OperationMode is fixed to Hunting in this writer whatever mode is passed.
            serializer.text("Hunting");
            serializer.endTag(null, "OperationMode");

            serializer.startTag(null, "MeasureMode");
            // mode is written as decimal integer text, so 2 becomes "2".
            serializer.text(String.valueOf(mode));
            serializer.endTag(null, "MeasureMode");

            serializer.startTag(null, "RefLevel");
            // reflevel and scale are written as given, with no numeric check.
            serializer.text(reflevel);
            serializer.endTag(null, "RefLevel");

            serializer.startTag(null, "Scale");
            serializer.text(scale);
            serializer.endTag(null, "Scale");


            // An empty list still produces a complete document with the header tags and no Result
            // elements.
            for (int i = 0; i < list.size(); i++) {
                serializer.startTag(null, "Result");

                serializer.startTag(null, "Lat");
                // getLatLng must return a non-null value for every entry; the double is written in
                // Double.toString form, so 37.5665 becomes "37.5665".
                serializer.text(String.valueOf(list.get(i).getLatLng().latitude));
                serializer.endTag(null, "Lat");

                serializer.startTag(null, "Lon");
                serializer.text(String.valueOf(list.get(i).getLatLng().longitude));
                serializer.endTag(null, "Lon");

                serializer.startTag(null, "Frequency");
                serializer.text(String.valueOf(list.get(i).getFrequency()));
                serializer.endTag(null, "Frequency");

                serializer.startTag(null, "RSSI");
                // RSSI takes the entry's maximum trace value, the same value echoed in the per-row
                // debug log.
                serializer.text(String.valueOf(list.get(i).getmMaxTraceData()));
                serializer.endTag(null, "RSSI");

                serializer.startTag(null, "CenterFreq");
                serializer.text(String.valueOf(list.get(i).getCenterFreq()));
                serializer.endTag(null, "CenterFreq");

                serializer.startTag(null, "Span");
                serializer.text(String.valueOf(list.get(i).getSpan()));
                serializer.endTag(null, "Span");

                serializer.startTag(null, "Time");
                serializer.text(String.valueOf(list.get(i).getTimestamp()));
                serializer.endTag(null, "Time");

                serializer.endTag(null, "Result");
                // Logs each row with a 1-based index, so the first entry shows as [1].
                Log.d(TAG, "writee #2 >> [" + (i + 1) + "] " + String.valueOf(list.get(i).getLatLng().latitude) + "\t / " + String.valueOf(list.get(i).getLatLng().longitude) + "\t , " + String.valueOf(list.get(i).getmMaxTraceData()));
            }

            // Closing the root after the loop keeps every Result a child of TraceResult.
            serializer.endTag(null, "TraceResult");

            // endDocument closes any tags still open and flushes; the explicit flush and close
            // below then release the file before true is returned.
            serializer.endDocument();
            //write xml data into the FileOutputStream
            serializer.flush();
            //finally we close the file stream
            fileos.close();
            return true;

        }catch (Exception e) {
            // Catches any Exception, not just IOException, so runtime errors such as a
            // NullPointerException from an entry also end here and become false.
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
            return false;
        }

    }

    /**
     * Same layout as writeToXml, with Version, Poor and Excellent added to the header and one
     * CellSite element per entry of CellSiteData placed before all Result elements. CellSiteData
     * must be non-null: its size is read inside the try, so a null list throws a
     * NullPointerException that is caught and returns false after the file was already truncated.
     */
    public boolean writeToXml_new(List<Tracelog> list, List<CellSiteData> CellSiteData, int mode, String reflevel, String scale, String Poor, String Excellent) {

        Log.d(TAG, "writeToXml>>>>>>>>> XML >> " + list.size());

        //we have to bind the new file with a FileOutputStream
        fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        //we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        try {
            //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            //Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            //set indentation option
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "TraceResult");

            // Comes from m_strApkVer, set through setApkVersion; this method takes no version
            // argument.
            serializer.startTag(null, "Version");
            serializer.text(m_strApkVer);
            serializer.endTag(null, "Version");

            serializer.startTag(null, "OperationMode");
            serializer.text("Hunting");
            serializer.endTag(null, "OperationMode");

            serializer.startTag(null, "MeasureMode");
            serializer.text(String.valueOf(mode));
            serializer.endTag(null, "MeasureMode");

            serializer.startTag(null, "RefLevel");
            serializer.text(reflevel);
            serializer.endTag(null, "RefLevel");

            serializer.startTag(null, "Scale");
            serializer.text(scale);
            serializer.endTag(null, "Scale");

            // Poor and Excellent are written verbatim as given, without parsing.
            serializer.startTag(null, "Poor");
            serializer.text(Poor);
            serializer.endTag(null, "Poor");

            serializer.startTag(null, "Excellent");
            serializer.text(Excellent);
            serializer.endTag(null, "Excellent");

            int CellSitesize = 0;
            CellSitesize = CellSiteData.size();
            // With zero sites no CellSite element appears and the Result rows follow the header
            // directly.
            if (CellSitesize > 0) {
                for (int i = 0; i < CellSiteData.size(); i++) {
                    serializer.startTag(null, "CellSite");

                    serializer.startTag(null, "ID");
                    // ID, coordinates and azimuth are each written as String.valueOf of the
                    // getter's result.
                    serializer.text(String.valueOf(CellSiteData.get(i).getID()));
                    serializer.endTag(null, "ID");

                    serializer.startTag(null, "Latitude");
                    serializer.text(String.valueOf(CellSiteData.get(i).getLatitude()));
                    serializer.endTag(null, "Latitude");

                    serializer.startTag(null, "Longitude");
                    serializer.text(String.valueOf(CellSiteData.get(i).getLongitude()));
                    serializer.endTag(null, "Longitude");

                    serializer.startTag(null, "Azimuth");
                    serializer.text(String.valueOf(CellSiteData.get(i).getAzimuth()));
                    serializer.endTag(null, "Azimuth");

                    serializer.endTag(null, "CellSite");
                }
            }

            // Result rows always follow all CellSite elements, so a reader meets every site before
            // the first measurement.
            for (int i = 0; i < list.size(); i++) {
                serializer.startTag(null, "Result");

                serializer.startTag(null, "Lat");
                serializer.text(String.valueOf(list.get(i).getLatLng().latitude));
                serializer.endTag(null, "Lat");

                serializer.startTag(null, "Lon");
                serializer.text(String.valueOf(list.get(i).getLatLng().longitude));
                serializer.endTag(null, "Lon");

                serializer.startTag(null, "Frequency");
                serializer.text(String.valueOf(list.get(i).getFrequency()));
                serializer.endTag(null, "Frequency");

                serializer.startTag(null, "RSSI");
                serializer.text(String.valueOf(list.get(i).getmMaxTraceData()));
                serializer.endTag(null, "RSSI");

                serializer.startTag(null, "CenterFreq");
                serializer.text(String.valueOf(list.get(i).getCenterFreq()));
                serializer.endTag(null, "CenterFreq");

                serializer.startTag(null, "Span");
                serializer.text(String.valueOf(list.get(i).getSpan()));
                serializer.endTag(null, "Span");

                serializer.startTag(null, "Time");
                serializer.text(String.valueOf(list.get(i).getTimestamp()));
                serializer.endTag(null, "Time");

                serializer.endTag(null, "Result");
                Log.d(TAG, "writee #2 >> [" + (i + 1) + "] " + String.valueOf(list.get(i).getLatLng().latitude) + "\t / " + String.valueOf(list.get(i).getLatLng().longitude) + "\t , " + String.valueOf(list.get(i).getmMaxTraceData()));
            }

            serializer.endTag(null, "TraceResult");

            serializer.endDocument();
            //write xml data into the FileOutputStream
            serializer.flush();
            //finally we close the file stream
            fileos.close();
            return true;

        }catch (Exception e) {
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
            return false;
        }

    }

    /**
     * Writes the Clearing-mode document: the header adds MeasureBW and Limit to the writeToXml_new
     * header, cell sites are optional, and each Result also carries MarkerNo, MarkerPosition,
     * Decision and the whole trace. Limit is parsed before the stream is opened, so a non-numeric
     * value throws NumberFormatException to the caller and leaves the existing file unchanged; a
     * null Limit throws there as well.
     */
    public boolean writeToXml_Clearance(List<Tracelog> list, List<CellSiteData> CellSiteData, int mode, String MeasureBW, String reflevel, String scale, String Poor, String Excellent, String Limit, int MarkerNo, int MarkerPosition) {

        // the limit is parsed only to reject a non-numeric value
        Float.parseFloat(Limit);

        Log.d(TAG, "writeToXml>>>>>>>>> XML >> " + list.size());

        //we have to bind the new file with a FileOutputStream
        fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }


        //we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        try {
            //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            //Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            //set indentation option
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "TraceResult");

            serializer.startTag(null, "Version");
            serializer.text(m_strApkVer);
            serializer.endTag(null, "Version");

            serializer.startTag(null, "OperationMode");
            // Clearing sets this document apart from the Hunting documents of writeToXml and
            // writeToXml_new.
            serializer.text("Clearing");
            serializer.endTag(null, "OperationMode");

            serializer.startTag(null, "MeasureMode");
            serializer.text(String.valueOf(mode));
            serializer.endTag(null, "MeasureMode");

            serializer.startTag(null, "MeasureBW");
            serializer.text(MeasureBW);
            serializer.endTag(null, "MeasureBW");

            serializer.startTag(null, "RefLevel");
            serializer.text(reflevel);
            serializer.endTag(null, "RefLevel");

            serializer.startTag(null, "Scale");
            serializer.text(scale);
            serializer.endTag(null, "Scale");

            serializer.startTag(null, "Poor");
            serializer.text(Poor);
            serializer.endTag(null, "Poor");

            serializer.startTag(null, "Excellent");
            serializer.text(Excellent);
            serializer.endTag(null, "Excellent");

            serializer.startTag(null, "Limit");
            // Written as the caller's string, not the parsed float, so "-60" and "-60.0" each keep
            // their own text.
            serializer.text(Limit);
            serializer.endTag(null, "Limit");

            int CellSitesize = 0;
            // Unlike writeToXml_new, a null cell-site list is accepted here and simply yields no
            // CellSite elements.
            if(CellSiteData !=null)
                CellSitesize = CellSiteData.size();
            if (CellSitesize > 0) {
                for (int i = 0; i < CellSiteData.size(); i++) {
                    serializer.startTag(null, "CellSite");

                    serializer.startTag(null, "ID");
                    serializer.text(String.valueOf(CellSiteData.get(i).getID()));
                    serializer.endTag(null, "ID");

                    serializer.startTag(null, "Latitude");
                    serializer.text(String.valueOf(CellSiteData.get(i).getLatitude()));
                    serializer.endTag(null, "Latitude");

                    serializer.startTag(null, "Longitude");
                    serializer.text(String.valueOf(CellSiteData.get(i).getLongitude()));
                    serializer.endTag(null, "Longitude");

                    serializer.startTag(null, "Azimuth");
                    serializer.text(String.valueOf(CellSiteData.get(i).getAzimuth()));
                    serializer.endTag(null, "Azimuth");

                    serializer.endTag(null, "CellSite");
                }
            }

            for (int i = 0; i < list.size(); i++) {
                serializer.startTag(null, "Result");

                serializer.startTag(null, "Lat");
                serializer.text(String.valueOf(list.get(i).getLatLng().latitude));
                serializer.endTag(null, "Lat");

                serializer.startTag(null, "Lon");
                serializer.text(String.valueOf(list.get(i).getLatLng().longitude));
                serializer.endTag(null, "Lon");

                serializer.startTag(null, "Frequency");
                serializer.text(String.valueOf(list.get(i).getFrequency()));
                serializer.endTag(null, "Frequency");

                serializer.startTag(null, "RSSI");
                serializer.text(String.valueOf(list.get(i).getmMaxTraceData()));
                serializer.endTag(null, "RSSI");

                serializer.startTag(null, "CenterFreq");
                serializer.text(String.valueOf(list.get(i).getCenterFreq()));
                serializer.endTag(null, "CenterFreq");

                serializer.startTag(null, "Span");
                serializer.text(String.valueOf(list.get(i).getSpan()));
                serializer.endTag(null, "Span");

                serializer.startTag(null, "MarkerNo");
                // MarkerNo is the same argument on every Result row.
                serializer.text(String.valueOf(MarkerNo));
                serializer.endTag(null, "MarkerNo");

                serializer.startTag(null, "MarkerPosition");
                // In mode 2 each row records its own peak index from getmMaxTraceDataIndex, so an
                // entry whose maximum lies at index 245 writes 245; in any other mode every row
                // repeats the MarkerPosition argument.
                if(mode == 2) {
                    serializer.text(String.valueOf(list.get(i).getmMaxTraceDataIndex()));
                    Log.d(TAG, "marker pos = "+String.valueOf(list.get(i).getmMaxTraceDataIndex()));
                } else
                    serializer.text(String.valueOf(MarkerPosition));
                serializer.endTag(null, "MarkerPosition");

                serializer.startTag(null, "Time");
                serializer.text(String.valueOf(list.get(i).getTimestamp()));
                serializer.endTag(null, "Time");

                serializer.startTag(null, "Decision");

                // Decision goes through String.valueOf, so whatever type getDecision returns
                // appears in its string form.
                serializer.text(String.valueOf(list.get(i).getDecision()));
                serializer.endTag(null, "Decision");

                list.get(i).getmMaxTraceData();
                serializer.startTag(null, "Trace");
                // String.valueOf relies on the trace object's own toString, so the text format
                // comes from that type, not from the comma joining used for TraData in
                // writeToFullXml.
                serializer.text(String.valueOf(list.get(i).getTdata()));
                serializer.endTag(null, "Trace");

                serializer.endTag(null, "Result");
                Log.d(TAG, "writee #2 >> [" + (i + 1) + "] " + String.valueOf(list.get(i).getLatLng().latitude) + "\t / " + String.valueOf(list.get(i).getLatLng().longitude) + "\t , " + String.valueOf(list.get(i).getmMaxTraceData()));
            }

            serializer.endTag(null, "TraceResult");

            serializer.endDocument();
            //write xml data into the FileOutputStream
            serializer.flush();
            //finally we close the file stream
            fileos.close();
            return true;

        }catch (Exception e) {
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
            return false;
        }

    }

    /**
     * Writes the full-trace document: no OperationMode or Version element, the MeasureMode,
     * RefLevel and Scale header, and per Result a TraData element holding every trace point in
     * addition to the summary fields. The same list non-null rule and false-on-exception result as
     * writeToXml apply.
     */
    public boolean writeToFullXml(List<Tracelog> list, int mode, String reflevel, String scale) {

        Log.d(TAG, "writeToXml>>>>>>>>> XML >> " + list.size());

        //we have to bind the new file with a FileOutputStream
        fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        //we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        try {
            //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            //Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            //set indentation option
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "TraceResult");

            serializer.startTag(null, "MeasureMode");
            serializer.text(String.valueOf(mode));
            serializer.endTag(null, "MeasureMode");

            serializer.startTag(null, "RefLevel");
            serializer.text(reflevel);
            serializer.endTag(null, "RefLevel");

            serializer.startTag(null, "Scale");
            serializer.text(scale);
            serializer.endTag(null, "Scale");


            // An empty list yields only the header elements.
            for (int i = 0; i < list.size(); i++) {
                serializer.startTag(null, "Result");

                serializer.startTag(null, "Lat");
                serializer.text(String.valueOf(list.get(i).getLatLng().latitude));
                serializer.endTag(null, "Lat");

                serializer.startTag(null, "Lon");
                serializer.text(String.valueOf(list.get(i).getLatLng().longitude));
                serializer.endTag(null, "Lon");

                serializer.startTag(null, "Frequency");
                serializer.text(String.valueOf(list.get(i).getFrequency()));
                serializer.endTag(null, "Frequency");

                serializer.startTag(null, "RSSI");
                serializer.text(String.valueOf(list.get(i).getmMaxTraceData()));
                serializer.endTag(null, "RSSI");

                // Builds the point list by appending each value and then a comma, so a trace
                // holding -50.0 and -48.0 becomes "-50.0,-48.0," with a trailing comma, and an
                // empty trace gives an empty TraData element.
                String sTraceData = "";
                serializer.startTag(null, "TraData");
                for (int j = 0; j < list.get(i).getTdata().size(); j++) {
                    sTraceData += list.get(i).getTdata().get(j)+",";
                }
                serializer.text(sTraceData);
                serializer.endTag(null, "TraData");

                serializer.startTag(null, "CenterFreq");
                serializer.text(String.valueOf(list.get(i).getCenterFreq()));
                serializer.endTag(null, "CenterFreq");

                serializer.startTag(null, "Span");
                serializer.text(String.valueOf(list.get(i).getSpan()));
                serializer.endTag(null, "Span");

                serializer.startTag(null, "Time");
                serializer.text(String.valueOf(list.get(i).getTimestamp()));
                serializer.endTag(null, "Time");

                serializer.endTag(null, "Result");
                Log.d(TAG, "writee #2 >> [" + (i + 1) + "] " + String.valueOf(list.get(i).getLatLng().latitude) + "\t / " + String.valueOf(list.get(i).getLatLng().longitude) + "\t , " + String.valueOf(list.get(i).getmMaxTraceData()));
            }

            serializer.endTag(null, "TraceResult");

            serializer.endDocument();
            //write xml data into the FileOutputStream
            serializer.flush();
            //finally we close the file stream
            fileos.close();
            return true;

        }catch (Exception e) {
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
            return false;
        }

    }

    public boolean writeToKML(List<Trace> list) {


        return true;
    }

    /**
     * Writes a Setup document from a positional list: indices 0 through 12 map in order to
     * MeasureMode, CenterFrequency, Span, RefLevel, Scale, AutoPreamp, Preamp1, Attenuation,
     * ExternalOffset, RBW, VBW, Limit and Preamp2. A non-empty list shorter than 13 entries throws
     * IndexOutOfBoundsException inside the try and returns false, and entries past index 12 are
     * ignored.
     */
    public boolean writeToXml_Setup_old(List<String> arData){

        //we have to bind the new file with a FileOutputStream
        fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        // The empty check runs after the stream is opened, so an empty list still truncates the
        // file before returning false.
        int size = arData.size();
        if(size == 0) return false;

        //we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        try {
            //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            //Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            //set indentation option
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // Setup is the root here, unlike the TraceResult root of the result writers.
            serializer.startTag(null, "Setup");

            serializer.startTag(null, "MeasureMode");
            serializer.text(arData.get(0));
            serializer.endTag(null, "MeasureMode");

            serializer.startTag(null, "CenterFrequency");
            serializer.text(arData.get(1));
            serializer.endTag(null, "CenterFrequency");

            serializer.startTag(null, "Span");
            serializer.text(arData.get(2));
            serializer.endTag(null, "Span");

            serializer.startTag(null, "RefLevel");
            serializer.text(arData.get(3));
            serializer.endTag(null, "RefLevel");

            serializer.startTag(null, "Scale");
            serializer.text(arData.get(4));
            serializer.endTag(null, "Scale");

            serializer.startTag(null, "AutoPreamp");
            serializer.text(arData.get(5));
            serializer.endTag(null, "AutoPreamp");

            serializer.startTag(null, "Preamp1");
            serializer.text(arData.get(6));
            serializer.endTag(null, "Preamp1");

            serializer.startTag(null, "Attenuation");
            serializer.text(arData.get(7));
            serializer.endTag(null, "Attenuation");

            serializer.startTag(null, "ExternalOffset");
            serializer.text(arData.get(8));
            serializer.endTag(null, "ExternalOffset");

            serializer.startTag(null, "RBW");
            serializer.text(arData.get(9));
            serializer.endTag(null, "RBW");

            serializer.startTag(null, "VBW");
            serializer.text(arData.get(10));
            serializer.endTag(null, "VBW");

            serializer.startTag(null, "Limit");
            serializer.text(arData.get(11));
            serializer.endTag(null, "Limit");

            // Preamp2 comes last here as index 12, while writeToXml_Setup places it right after
            // Preamp1.
            serializer.startTag(null, "Preamp2");
            serializer.text(arData.get(12));
            serializer.endTag(null, "Preamp2");

            serializer.endTag(null, "Setup");

            serializer.endDocument();
            //write xml data into the FileOutputStream
            serializer.flush();
            //finally we close the file stream
            fileos.close();
            return true;

        }catch (Exception e) {
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Writes the same Setup layout from a SpectrumSetupData object, with Preamp2 directly after
     * Preamp1 and a SweepMode element at the end. Each getter's result is passed to text
     * unchanged, so the getters supply the final strings. A null data object causes a
     * NullPointerException that is caught and returns false.
     */
    public boolean writeToXml_Setup(SpectrumSetupData data){
        //we have to bind the new file with a FileOutputStream
        fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        //we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        try {
            //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            //Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            //set indentation option
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "Setup");

            serializer.startTag(null, "MeasureMode");
            serializer.text(data.getMeasureMode());
            serializer.endTag(null, "MeasureMode");

            serializer.startTag(null, "CenterFrequency");
            serializer.text(data.getLiCenterFreq());
            serializer.endTag(null, "CenterFrequency");

            serializer.startTag(null, "Span");
            serializer.text(data.getLiSpan());
            serializer.endTag(null, "Span");

            serializer.startTag(null, "RefLevel");
            serializer.text(data.getfRefLevel());
            serializer.endTag(null, "RefLevel");

            serializer.startTag(null, "Scale");
            serializer.text(data.getnScaleDiv());
            serializer.endTag(null, "Scale");

            serializer.startTag(null, "AutoPreamp");
            serializer.text(data.getnAutoPreamp());
            serializer.endTag(null, "AutoPreamp");

            serializer.startTag(null, "Preamp1");
            serializer.text(data.getnPreampMode());
            serializer.endTag(null, "Preamp1");

            serializer.startTag(null, "Preamp2");
            serializer.text(data.getnPreamp2Mode());
            serializer.endTag(null, "Preamp2");

            serializer.startTag(null, "Attenuation");
            serializer.text(data.getnAttenuation());
            serializer.endTag(null, "Attenuation");

            serializer.startTag(null, "ExternalOffset");
            serializer.text(data.getfExternalOffset());
            serializer.endTag(null, "ExternalOffset");

            serializer.startTag(null, "RBW");
            serializer.text(data.getnRBW());
            serializer.endTag(null, "RBW");

            serializer.startTag(null, "VBW");
            serializer.text(data.getnVBW());
            serializer.endTag(null, "VBW");

            serializer.startTag(null, "Limit");
            serializer.text(data.getLimit());
            serializer.endTag(null, "Limit");

            // SweepMode exists only in this writer; writeToXml_Setup_old has no slot for it.
            serializer.startTag(null, "SweepMode");
            serializer.text(data.getnSweepMode());
            serializer.endTag(null, "SweepMode");

            serializer.endTag(null, "Setup");

            // Same close sequence as the result writers: endDocument, flush, then close before
            // reporting true.
            serializer.endDocument();
            //write xml data into the FileOutputStream
            serializer.flush();
            //finally we close the file stream
            fileos.close();
            return true;

        }catch (Exception e) {
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
            return false;
        }
    }
}
