/*
 * Loads a saved measurement history from an XML file and rebuilds it as a list of Trace objects,
 * along with session settings and cell sites. parsing reads the whole file into a string and walks
 * it with a pull parser. A Result or CellSite start tag creates a new object, each text event is
 * remembered, and each end tag copies that remembered text into a setting field or into the
 * current Trace or CellSiteData. Settings and markers stay in fields for the getters after parsing
 * returns. The trace and cell site lists belong to the instance and are never cleared, so a second
 * call on the same parser appends to the earlier results.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HistoryParser {
    String TAG = "EAGLEEYE_HistoryParser";
    XmlPullParser xpp;
    String tagName = null;
    private ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Trace opened by the latest Result start tag. Child tags such as Lat or RSSI write into it,
     * and it still points at the last trace after its Result closes.
     */
    private Trace tra; //temp storage
    /**
     * Content of the latest TEXT event. For a leaf element this is that element's own content,
     * while an empty element sees whatever text came before it.
     */
    private String text;
    int eventType;
    private LatLng source_loc = null;
    private int measuremode = 0;
    private float reflevel = 0;
    /**
     * These defaults apply when the file has no Scale, Poor or Excellent tag. Each is overwritten
     * by the last such tag seen.
     */
    private int scale = 10;
    private float fPoor = (float)-130;
    private float fExcellent = (float)-70;
    private int nLimit = 0;
    private float fMeasureBW = 0;
    private String mOperationMode = "";
    /**
     * Hold the last MarkerNo and MarkerPosition in the file. Each trace also gets its own copy
     * through its setters.
     */
    private int nMarkerNo;
    private int nMarkerPos;
    private ArrayList<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();
    private CellSiteData cellsite;
    XmlPullParserFactory factory;

    public LatLng getSouceLoc()
    {
        return source_loc;
    }
    public int getMeasureMode()
    {
        return measuremode;
    }
    public float getRefLevel()
    {
        return reflevel;
    }

    public int getScale(){return scale;}
    public float getPoor(){return fPoor;}
    public float getExcellent(){return fExcellent;}
    public int getLimit(){return nLimit;}
    public float getMeasureBW(){return fMeasureBW;}
    public String getOperationMode(){return mOperationMode;}
    public int getMarkerNo() { return nMarkerNo; }
    public int getMarkerPosition() { return nMarkerPos; }
    /**
     * Returns the list field itself, so changes made by the caller show up in this parser's list.
     */
    public ArrayList<CellSiteData> getCellSiteArray() { return mCellSiteArray; }



    /**
     * Always returns the trace list. An exception inside the event loop stops the walk and is
     * logged, and the traces completed before it are still returned.
     */
    public ArrayList<Trace> parsing(String filename) {
        Log.d(TAG, "History Parser Start. Filename = " + filename);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();

            factory.setNamespaceAware(true);

            File fileInv = null;
            FileInputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            String fileData = null;

            try {
                fileInv = new File(filename);

                inputStream = new FileInputStream(fileInv.getPath());

                // Decodes the file bytes with the platform default charset.
                inputStreamReader = new InputStreamReader(inputStream);

                // The reader is read repeatedly until the end of the file.
                char[] inputBuffer = new char[8192];
                StringBuilder dataBuilder = new StringBuilder();
                int readCount;

                while ((readCount = inputStreamReader.read(inputBuffer)) != -1) {
                    dataBuilder.append(inputBuffer, 0, readCount);
                }

                fileData = dataBuilder.toString();

                inputStreamReader.close();

                inputStream.close();

                // The parser reads from the in-memory copy of the file. If reading failed, the
                // stack trace is printed and the parser is left without input, so the event loop
                // below fails into the outer catch.
                xpp.setInput(new StringReader(fileData)); // pass input whatever xml you have

            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.d(TAG, "History Parser. Data = " + fileData);
            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {

                switch(eventType)
                {
                    case XmlPullParser.START_DOCUMENT:


                        break;
                    case XmlPullParser.START_TAG:

                        // The new Trace is only added to the list at the matching Result end tag,
                        // so a Result that never closes is not returned.
                        if(xpp.getName().equals("Result"))           //need to fill out latitude, longitude and tracedata
                        {
                            tra = new Trace();
                        }
                        else if(xpp.getName().equals("CellSite"))
                        {
                            cellsite = new CellSiteData();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();

                        break;

                    case XmlPullParser.END_TAG:

                        // End tags decide where the saved text goes. Tag names not listed here are
                        // ignored.
                        if(xpp.getName().equals("OperationMode"))
                        {
                            mOperationMode = text;
                        }
                        else if(xpp.getName().equals("MeasureMode"))
                        {
                            // A non-numeric value throws NumberFormatException, which ends the
                            // whole parse through the outer catch. The same holds for the other
                            // numeric tags below.
                            measuremode = Integer.parseInt(text);
                        }
                        else if(xpp.getName().equals("MeasureBW"))
                        {
                            fMeasureBW = Float.parseFloat(text);
                        }
                        else if(xpp.getName().equals("RefLevel"))
                        {
                            reflevel = Float.parseFloat(text);
                        }
                        else if(xpp.getName().equals("Scale"))
                        {
                            scale = Integer.parseInt(text);
                        }
                        else if(xpp.getName().equals("Poor"))
                        {
                            fPoor = Float.parseFloat(text);
                        }
                        else if(xpp.getName().equals("Excellent"))
                        {
                            fExcellent = Float.parseFloat(text);
                        }
                        else if(xpp.getName().equals("Limit"))
                        {
                            nLimit = Integer.parseInt(text);
                        }
                        else if(xpp.getName().equals("Result"))
                        {
                            mTraceArray.add(tra);
                        }
                        else if(xpp.getName().equals("Lat"))
                        {
                            // Needs a Result start tag earlier in the file. Otherwise tra is null
                            // and the parse stops in the outer catch. The same holds for every
                            // trace tag below.
                            tra.setLatitude(Double.parseDouble(text));
                        }
                        else if(xpp.getName().equals("Lon"))
                        {
                            tra.setLongitude(Double.parseDouble(text));
                        }
                        else if(xpp.getName().equals("Frequency"))
                        {
                            // The value is read as a double and then truncated, so "1850.7"
                            // becomes 1850 and "1.85E9" becomes 1850000000.
                            tra.setFrequency(Double.valueOf(text).longValue());
                        }
                        else if(xpp.getName().equals("RSSI"))
                        {
                            tra.setmMaxTraceData(Float.parseFloat(text));
                        }
                        else if(xpp.getName().equals("CenterFreq"))
                        {
                            tra.setCenterFreq(Double.valueOf(text).longValue());
                        }
                        else if(xpp.getName().equals("Span"))
                        {
                            tra.setSpan(Double.valueOf(text).longValue());
                        }
                        else if(xpp.getName().equals("MarkerNo"))
                        {
                            nMarkerNo = Integer.parseInt(text); //int
                            tra.setMarkerNo(nMarkerNo);
                        }
                        else if(xpp.getName().equals("MarkerPosition"))
                        {
                            nMarkerPos = Integer.parseInt(text); //int
                            tra.setMarkerPos(nMarkerPos);
                            Log.d(TAG, "history parsring markerpos = " + nMarkerPos);
                        }
                        else if(xpp.getName().equals("Time"))
                        {
                            tra.setTimestamp(text);
                        }
                        else if(xpp.getName().equals("Decision"))
                        {
                            tra.setDecision(text);
                        }
                        else if(xpp.getName().equals("Trace"))
                        {
                            String datas = text;
                            Log.d(TAG, "trace data =" + datas);
                            int len = datas.length();

                            // Text of 10 characters or fewer is treated as no trace data and is
                            // stored unchanged through setTrace.
                            if(len > 10) { //trace 데이터가 있는 경우에만.
                                datas = datas.replace("[", "");
                                datas = datas.replace("]", "");
                                // For "[-90.5,-91.0,...]", removing the brackets and splitting
                                // gives the strings "-90.5", "-91.0" and so on.
                                String[] temp = datas.split(",");

                                // Expects at least 501 values and adds exactly the first 501.
                                // Fewer values throw ArrayIndexOutOfBoundsException and end the
                                // parse, and any extra values are not added.
                                for (int i = 0; i < 501; i++) {
                                    if(i == 0)
                                    {
                                        tra.addTdata(temp[i]);
                                    }
                                    else
                                    {
                                        tra.addTdata(temp[i]);
                                    }
                                }

                                // The raw text, brackets included, is kept alongside the parsed
                                // values.
                                tra.setTrace(text);
                            } else {
                                Log.d(TAG, "trace data empty");
                                String temp = text;
                                tra.setTrace(temp);
                            }
                        }

                        //Cellsite
                        else if(xpp.getName().equals("CellSite"))
                        {
                            // Like Result, a cell site is added only when its CellSite tag closes.
                            mCellSiteArray.add(cellsite);
                        }
                        else if(xpp.getName().equals("ID"))
                        {
                            // Cell site fields are stored as the raw strings from the file, not
                            // parsed into numbers. They need a CellSite start tag earlier in the
                            // file so that cellsite is not null.
                            cellsite.setID(text);
                        }
                        else if(xpp.getName().equals("Latitude"))
                        {
                            cellsite.setLatitude(text);
                        }
                        else if(xpp.getName().equals("Longitude"))
                        {
                            cellsite.setLongitude(text);
                        }
                        else if(xpp.getName().equals("Azimuth"))
                        {
                            cellsite.setAzimuth(text);
                        }
                        break;
                }

                eventType = xpp.next();

            }

        }catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        return mTraceArray;
    }
}
