/*
 * Reads an XML history file into memory and walks it with a pull parser. It builds a list of Trace
 * records and a list of cell-site records, and also captures display settings: mode, reference
 * level, scale, thresholds, limit, bandwidth and marker. Text content is held from the latest TEXT
 * event and applied when the next END_TAG arrives, so each leaf value lands on its closing tag.
 * Call parsing(filename) first; the getters then return what that pass set, or their defaults for
 * tags that were absent.
 */
package soltetec.viavi.com.eagleeye.ona800.History;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HistoryParser {
    String TAG = "EAGLEEYE_HistoryParser";

    XmlPullParserFactory factory;
    XmlPullParser xpp;
    int eventType;

    String tagName = null;

    /**
     * The record being filled: created at a Result or CellSite start tag, written to by the leaf
     * tags inside it, and added to its list at the matching end tag.
     */
    private Trace tra;
    private CellSiteData cellsite;

    /**
     * Holds the text of the most recent TEXT event, which is read when the following END_TAG
     * arrives.
     */
    private String text;
    private ArrayList<Trace> mTraceArray;

    private LatLng source_loc = null;
    private int measuremode = 0;
    private float reflevel = 0.0f;
    /**
     * Scale 10, Poor -130 and Excellent -70 remain in effect when the file lacks those tags.
     */
    private int scale = 10;
    private float fPoor  = -130.0f;
    private float fExcellent = -70.0f;
    private int nLimit = 0;
    private float fMeasureBW = 0.0f;
    private String mOperationMode = "";
    private int nMarkerNo = 0;
    private int nMarkerPos = 0;

    private ArrayList<CellSiteData> mCellSiteArray;

    /**
     * The lists are created only here, so calling parsing again on the same instance appends to
     * the earlier results.
     */
    public HistoryParser(){
        mTraceArray = new ArrayList<Trace>();
        mCellSiteArray = new ArrayList<CellSiteData>();
    }

    public LatLng getSouceLoc(){ return  source_loc; }
    public int getMeasureMode() { return measuremode; }
    public float getRefLevel() { return reflevel; }
    public int getScale() { return scale; }
    public float getPoor() { return fPoor; }
    public float getExcellent() { return fExcellent; }
    public int getLimit() { return nLimit; }
    public float getMeasureBW() { return fMeasureBW; }
    public String getOperationMode() { return mOperationMode; }
    public int getMarkerNo() { return nMarkerNo; }
    public int getMarkerPosition() { return nMarkerPos; }
    public ArrayList<CellSiteData> getCellSiteArray() { return mCellSiteArray; }

    /**
     * Returns the parser's own trace list, holding every Result closed before the end of the
     * document or before the first exception.
     */
    public ArrayList<Trace> parsing(String filename) {

        Log.d(TAG, "History Parser Start. Filename = " + filename);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            factory.setNamespaceAware(true);

            String mFileData = null;

            try {
                FileInputStream fis;
                String filePath = filename;
                File rfile = new File(filePath);

                fis = new FileInputStream(rfile.getPath());
                InputStreamReader is = new InputStreamReader(fis);
                // Reads in 8192-char chunks; count is the number filled by the last read, so only
                // that slice is appended.
                char[] input = new char[8192];
                StringBuilder sb = new StringBuilder();
                int count;
                while ((count = is.read(input)) != -1) {
                    sb.append(input, 0, count);
                }
                mFileData = sb.toString();
                is.close();
                fis.close();

                // The parser reads from the buffered string, not from the file stream, which is
                // already closed at this point.
                xpp.setInput( new StringReader ( mFileData ) );

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "History Parser. Data = " + mFileData);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // Only Result and CellSite open records; every other start tag is ignored
                        // until its end tag.
                        if (xpp.getName().equals("Result")) {
                            tra = new Trace();
                        } else if (xpp.getName().equals("CellSite")) {
                            cellsite = new CellSiteData();
                        }

                        break;

                    // Container end tags store the finished record; leaf end tags convert the held
                    // text and assign it.
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("OperationMode")) {
                            mOperationMode = text;
                        }
                        else if( xpp.getName().equals("MeasureMode") ){
                            // Integer.parseInt rejects text such as "10.0"; the exception ends the
                            // whole parse through the outer catch.
                            measuremode = Integer.parseInt(text);
                        }
                        else if( xpp.getName().equals("MeasureBW") ){
                            fMeasureBW = Float.parseFloat(text);
                        }
                        else if( xpp.getName().equals("RefLevel") ){
                            reflevel = Float.parseFloat(text);
                        }
                        else if( xpp.getName().equals("Scale") ){
                            scale = Integer.parseInt(text);
                        }
                        else if( xpp.getName().equals("Poor") ){
                            fPoor = Float.parseFloat(text);
                        }
                        else if( xpp.getName().equals("Excellent") ){
                            fExcellent = Float.parseFloat(text);
                        }
                        else if( xpp.getName().equals("Limit") ){
                            nLimit = Integer.parseInt(text);
                        }
                       else if (xpp.getName().equals("Result")) {
                            // Lat through Trace write into tra, so they rely on an enclosing
                            // Result having set it.
                            mTraceArray.add(tra);
                        } else if (xpp.getName().equals("Lat")) {
                            tra.setLatitude(Double.parseDouble(text));
                        } else if (xpp.getName().equals("Lon")) {
                            tra.setLongitude(Double.parseDouble(text));
                        } else if (xpp.getName().equals("Frequency")) {
                            // Parsed as a double and then truncated toward zero, so "1850.7"
                            // becomes 1850.
                            tra.setFrequency(Double.valueOf(text).longValue());
                        } else if (xpp.getName().equals("RSSI")) {
                            tra.setmMaxTraceData(Float.parseFloat(text));
                        } else if (xpp.getName().equals("CenterFreq")) {
                            tra.setCenterFreq(Double.valueOf(text).longValue());
                        } else if (xpp.getName().equals("Span")) {
                            tra.setSpan(Double.valueOf(text).longValue());
                        }else if(xpp.getName().equals("MarkerNo")) {
                            // Kept both on the parser, where the last one seen wins, and on the
                            // current trace.
                            nMarkerNo = Integer.parseInt(text);
                            tra.setMarkerNo(nMarkerNo);
                        } else if(xpp.getName().equals("MarkerPosition")) {
                            nMarkerPos = Integer.parseInt(text);
                            tra.setMarkerPos(nMarkerPos);
                            Log.d(TAG, "history parsring markerpos = " + nMarkerPos);
                        } else if(xpp.getName().equals("Time")) {
                            tra.setTimestamp(text);
                        } else if(xpp.getName().equals("Decision")) {
                            tra.setDecision(text);
                        } else if(xpp.getName().equals("Trace")) {
                            Log.d(TAG, "trace data =" + text);

                            int length = text.length();
                            // Text of 10 characters or fewer counts as an empty trace. Longer text
                            // loses its brackets and is split on commas, so "[1,2,3]" becomes
                            // three items.
                            if (length > 10) {
                                String s = text.replace("[", "");
                                s = s.replace("]", "");
                                String[] arrayData = s.split(",");

                                // Copies exactly 501 values: any beyond that are ignored, and a
                                // shorter array throws, which ends parsing early through the outer
                                // catch.
                                for(int i = 0; i < 501; i++)
                                {
                                    tra.addTdata(arrayData[i]);
                                }

                                // The raw bracketed text is stored alongside the split values.
                                tra.setTrace(text);
                            } else {
                                Log.d(TAG, "trace data empty");
                                tra.setTrace(text);
                            }
                        }
                        else if(xpp.getName().equals("CellSite")) {
                            // The cell site is added only at its closing tag, after ID, Latitude,
                            // Longitude and Azimuth have been set.
                            mCellSiteArray.add(cellsite);
                        } else if(xpp.getName().equals("ID")) {
                            cellsite.setID(text);
                        } else if(xpp.getName().equals("Latitude")) {
                            cellsite.setLatitude(text);
                        } else if(xpp.getName().equals("Longitude")) {
                            cellsite.setLongitude(text);
                        } else if(xpp.getName().equals("Azimuth")) {
                            cellsite.setAzimuth(text);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = xpp.getText();

                        break;
                    default:
                        break;

                }
                eventType = xpp.next();
            }
        }
        catch (Exception e) {
            // Any exception stops parsing; traces already closed remain in the returned list.
            Log.e(TAG, e.toString());
        }

        return mTraceArray;
    }
}
