/*
 * Reads a saved measurement history XML file and turns it into a list of Trace objects, plus
 * display settings and cell sites. parsing loads the whole file into a string, then walks it with
 * an XmlPullParser. Start tags for Result and CellSite create a fresh object, text events keep the
 * latest text, and each end tag copies that text into a settings field, the current trace or the
 * current cell site. The getters are meant to be read after parsing has run, since until then they
 * return the defaults set here.
 */
package soltetec.viavi.com.eagleeye.History;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.GoTest.Trace;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HistoryParser {

    String TAG = "EAGLEEYE_HistoryParser";
    XmlPullParserFactory factory;
    XmlPullParser xpp;
    int eventType;
    String tagName = null;
    /**
     * Holds the content of the most recent TEXT event, so each leaf tag's value is the text seen
     * just before its closing tag.
     */
    private String text;

    /**
     * Created at a Result start tag and filled by the child end tags that follow; a child tag that
     * comes before any Result hits a null here and the exception ends the parse.
     */
    private Trace tra;
    private CellSiteData cellsite;
    /**
     * Never cleared, so calling parsing twice on one instance appends the second file's traces
     * after the first's.
     */
    private ArrayList<Trace> mTraceArray = new ArrayList<>();

    private LatLng source_loc = null;
    /**
     * These defaults (scale 10, Poor -130, Excellent -70) are what the getters return when the
     * file lacks the matching tag.
     */
    private int     measuremode = 0;
    private float   reflevel = 0f;
    private int     scale = 10;
    private float   fPoor = -130f;
    private float   fExcellent = -70f;
    private int     nLimit = 0;
    private float   fMeasureBW = 0f;

    private String mOperationMode = "";

    /**
     * Overwritten by every trace's MarkerNo and MarkerPosition, so after parsing these hold the
     * values of the last trace that had them.
     */
    private int        nMarkerNo    = 0;
    private int        nMarkerPos   = 0;

    private ArrayList<CellSiteData> mCellSiteArray = new ArrayList<>();

    public LatLng getSouceLoc(){ return source_loc; }
    public int getMeasureMode(){return measuremode;}
    public float getRefLevel(){return reflevel;}
    public int getScale(){return scale;}
    public float getPoor(){return fPoor;}
    public float getExcellent(){return fExcellent;}
    public int getLimit(){return nLimit;}
    public float getMeasureBW(){return fMeasureBW;}
    public String getOperationMode() { return mOperationMode; }
    public int getMarkerNo() {return nMarkerNo;}
    public int getMarkerPosition() {return nMarkerPos;}

    public ArrayList<CellSiteData> getCellSiteArray(){return mCellSiteArray;}

    /**
     * Returns the instance's trace list; any exception is logged and the traces completed up to
     * that point are still returned.
     */
    @SuppressLint("LongLogTag")
    public ArrayList<Trace> parsing(String filePathnName)
    {
        Log.d(TAG, "History Parser Start. Filename = "+filePathnName);

        try{

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            String data = null;
            factory.setNamespaceAware(true);

            try{

                File file = new File(filePathnName);
                FileInputStream fis = new FileInputStream(file.getPath());
                InputStreamReader isr = new InputStreamReader(fis);

                // The reader is read repeatedly until the end of the file.
                char[] InputBuffer = new char[8192];
                StringBuilder sb = new StringBuilder();
                int count;
                while ((count = isr.read(InputBuffer)) != -1) {
                    sb.append(InputBuffer, 0, count);
                }
                data = sb.toString();
                isr.close(); isr = null;
                fis.close();fis = null;

                // Set the parser data to the String read from the file.
                xpp.setInput(new StringReader(data));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            Log.d(TAG, "History Parser. Data = "+data);
            // The first event is START_DOCUMENT; each loop pass handles the current event and then
            // advances with next().
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT: // 문서의 처음을 만남
                        break;
                    case XmlPullParser.END_DOCUMENT: // 문서의 끝을 만남
                        break;
                    case XmlPullParser.START_TAG:
                        // Only Result and CellSite start tags matter here; all values are taken on
                        // end tags instead.
                        if (xpp.getName().equals("Result")) { // enter a new item
                            tra = new Trace();
                        } else if (xpp.getName().equals("CellSite")) { // enter a new item
                            cellsite = new CellSiteData();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        if (xpp.getName().equals("OperationMode")) {
                            mOperationMode = text;
                        } else if (xpp.getName().equals("MeasureMode")) {
                            // A value such as "10.0" makes Integer.parseInt throw, which stops the
                            // whole parse through the outer catch.
                            measuremode = Integer.parseInt(text);
                        } else if (xpp.getName().equals("MeasureBW")) {
                            fMeasureBW = Float.parseFloat(text);
                        } else if (xpp.getName().equals("RefLevel")) {
                            reflevel = Float.parseFloat(text);
                        } else if (xpp.getName().equals("Scale")) {
                            scale = Integer.parseInt(text);
                        } else if (xpp.getName().equals("Poor")) {
                            fPoor = Float.parseFloat(text);
                        } else if (xpp.getName().equals("Excellent")) {
                            fExcellent = Float.parseFloat(text);
                        } else if (xpp.getName().equals("Limit")) {
                            nLimit = Integer.parseInt(text);
                        }
                            //Lat Lng Frequency RSSI CenterFreq Span MarkerNo Trace
                        else if(xpp.getName().equals("Result")){
                            // Adding at the closing tag works because the children have already
                            // been set on the same object; a trace that fails mid-way is never
                            // added.
                            mTraceArray.add(tra);
                        } else if (xpp.getName().equals("Lat")) {
                            tra.setLatitude(Double.parseDouble(text));
                        } else if (xpp.getName().equals("Lon")) {
                            tra.setLongitude(Double.parseDouble(text));
                        } else if(xpp.getName().equals("Frequency")){
                            // Truncates toward zero after parsing as a double, e.g. "1850.7" gives
                            // 1850 and "1.8E9" gives 1800000000.
                            tra.setFrequency(Double.valueOf(text).longValue());
                        } else if(xpp.getName().equals("RSSI")){
                            tra.setmMaxTraceData(Float.parseFloat(text));
                        } else if(xpp.getName().equals("CenterFreq")){
                            tra.setCenterFreq(Double.valueOf(text).longValue());
                        } else if(xpp.getName().equals("Span")){
                            tra.setSpan(Double.valueOf(text).longValue());
                        } else if(xpp.getName().equals("MarkerNo")){
                            nMarkerNo = Integer.parseInt(text);
                            tra.setMarkerNo(nMarkerNo);
                        } else if(xpp.getName().equals("MarkerPosition")){
                            nMarkerPos = Integer.parseInt(text);
                            tra.setMarkerPos(nMarkerPos);
                            Log.d(TAG, "history parsring markerpos = "+nMarkerPos);
                        } else if (xpp.getName().equals("Time")) {
                            tra.setTimestamp(text);
                        } else if (xpp.getName().equals("Decision")) {
                            tra.setDecision(text);
                        } else if (xpp.getName().equals("Trace")) {
                            Log.d(TAG, "trace data =" + text);
                            int data_len = text.length();
                            // Text of 10 characters or fewer, such as "[]", counts as empty and is
                            // stored raw without per-point values.
                            if (data_len > 10) {
                                String text1 = text.replace("[", "");
                                text1 = text1.replace("]", "");

                                // For "[-80.1,-81.2,...]" the brackets are stripped and the split
                                // yields "-80.1", "-81.2" and so on, kept as strings.
                                String[] datastr = text1.split(",");

                                // Exactly 501 points are taken; extra values are ignored, and
                                // fewer than 501 raise an index exception that ends the parse.
                                for (int i = 0; i < 501; i++) {
                                    tra.addTdata(datastr[i]);
                                }

                                // The raw text, brackets included, is kept alongside the split
                                // points.
                                tra.setTrace(text);
                            } else {
                                Log.d(TAG, "trace data empty");
                                tra.setTrace(text);
                            }
                        } //Cellsite ID Latitude Longitude
                        else if (xpp.getName().equals("CellSite")) {
                            mCellSiteArray.add(cellsite);
                        } else if (xpp.getName().equals("ID")) {
                            cellsite.setID(text);
                        } else if (xpp.getName().equals("Latitude")) {
                            // Cell site coordinates are stored as the unparsed strings from the
                            // file.
                            cellsite.setLatitude(text);
                        } else if (xpp.getName().equals("Longitude")) {
                            cellsite.setLongitude(text);
                        } else if (xpp.getName().equals("Azimuth")) {
                            cellsite.setAzimuth(text);
                        }
                        break;

                  default:
                    break;
                }

                eventType = xpp.next();
            }

        } catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        // The returned list is the instance field itself, not a copy.
        return mTraceArray;
    }

}
