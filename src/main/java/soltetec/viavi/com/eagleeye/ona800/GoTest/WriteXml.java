/*
 * Serializes measurements to XML in a directory chosen by the save type, one file named after the
 * given base name. Each public write method calls open() for a fresh XmlWriter, which overwrites
 * the file. It then writes its elements and calls finish(), which closes the stream and returns
 * true. Hunting and Clearing results share writeHeader, writeCellSites and writeCommonPointFields,
 * and must close the TraceResult root that writeHeader opens. On any exception the stream is
 * closed through abandon() and false is returned. setApkVersion must be called before a result
 * write for its value to appear in the Version element.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.util.Log;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes measurement results to XML: hunting and clearing share the {@code TraceResult}
 * document, and spectrum setups get their own small {@code Setup} document.
 */
public class WriteXml
{
    private static final String TAG = "eagleeye.ona800.GoTest.WriteXml";

    /**
     * pathFor maps these three values to directories; any other value leaves newxmlfile null, so
     * every write returns false.
     */
    public static final int TYPE_SAVE = 0;
    public static final int TYPE_CONFIG = 1;
    public static final int TYPE_SETUP = 2;

    /* measure mode in which each point records its own marker position */
    private static final int MEASURE_MODE_PER_POINT_MARKER = 2;

    /**
     * This is written as the Version of Setup documents, while result documents use m_strApkVer
     * instead.
     */
    private static final String SETUP_FILE_VERSION = "0.1.0";

    /**
     * newxmlfile is null when the constructor returned early; open() checks for this before
     * creating a stream.
     */
    private File newxmlfile;

    private LatLng mSuspectedAreaLocation;

    /**
     * The empty default means Version is written as an empty element if setApkVersion is never
     * called; a null set later has the same effect through XmlWriter.tag.
     */
    private String m_strApkVer = "";

    public WriteXml(String filename, int type)
    {
        String path = pathFor(type);
        if (path == null)
        {
            Log.e(TAG, "unknown save type " + type + ", nothing will be written");
            return;
        }

        File directory = new File(path);
        // exists is tested first because mkdirs returns false for an existing directory.
        if (!directory.exists() && !directory.mkdirs())
        {
            Log.e(TAG, "could not create " + path);
            return;
        }

        newxmlfile = new File(directory, filename + ".xml");
        Log.d(TAG, "writing to " + newxmlfile);
    }

    private static String pathFor(int type)
    {
        switch (type)
        {
            case TYPE_SAVE:
                return EagleeyeUtils.PATH_EAGLE_SAVE;

            case TYPE_CONFIG:
                return EagleeyeUtils.PATH_EAGLE_CONFIG;

            case TYPE_SETUP:
                return EagleeyeUtils.PATH_EAGLE_SETUP;

            default:
                return null;
        }
    }

    public void setSuspectedLocation(LatLng mLocation)
    {
        this.mSuspectedAreaLocation = mLocation;
    }

    public void setApkVersion(String apkVersion)
    {
        this.m_strApkVer = apkVersion;
    }

    /**
     * Writes a Hunting measurement. Hunting has no measurement bandwidth, no limit and
     * no trace samples in its document.
     */
    public boolean writeToXml_new(List<Tracelog> measurement,
                                  List<CellSiteData> cellSites,
                                  int nMeasureMode,
                                  String strRefLevel,
                                  String strScale,
                                  String strPoor,
                                  String strExcellent)
    {
        // A null result means either no file was prepared or the stream could not be opened;
        // nothing is written and false is returned.
        XmlWriter xml = open();
        if (xml == null)
        {
            return false;
        }

        try
        {
            // Hunting passes null for both measure bandwidth and limit, so writeHeader leaves
            // those elements out entirely.
            writeHeader(xml, "Hunting", nMeasureMode, null, strRefLevel, strScale,
                    strPoor, strExcellent, null);

            // Cell sites are written inside TraceResult, after the header and before the first
            // Result.
            writeCellSites(xml, cellSites);

            for (Tracelog log : measurement)
            {
                xml.start("Result");
                writeCommonPointFields(xml, log);
                xml.tag("Time", log.getTimestamp());
                xml.end("Result");
            }

            // This closes the root element that writeHeader opened and left open.
            xml.end("TraceResult");
            // The result is true only if endDocument, flush and close all succeed; a failure in
            // any of them goes to the catch.
            return xml.finish(measurement.size());
        }
        catch (Exception e)
        {
            Log.e(TAG, "could not write " + newxmlfile, e);
            // The partly written document stays on disk; only the stream is closed.
            xml.abandon();
            return false;
        }
    }

    /**
     * Writes a Clearance (Spectrum Clearing) measurement, including the trace samples and
     * the limits it was judged against.
     */
    public boolean writeToXml_Clearance(List<Tracelog> measurement,
                                        List<CellSiteData> cellSites,
                                        int nMeasureMode,
                                        String strMeasureBW,
                                        String strRefLevel,
                                        String strScale,
                                        String strPoor,
                                        String strExcellent,
                                        String strLimit,
                                        int nNumMarker,
                                        int nMarkerPosition)
    {
        XmlWriter xml = open();
        if (xml == null)
        {
            return false;
        }

        try
        {
            // Clearing supplies both MeasureBW and Limit, so both appear in its header.
            writeHeader(xml, "Clearing", nMeasureMode, strMeasureBW, strRefLevel, strScale,
                    strPoor, strExcellent, strLimit);

            writeCellSites(xml, cellSites);

            for (Tracelog log : measurement)
            {
                xml.start("Result");
                writeCommonPointFields(xml, log);
                // The same marker count is repeated in every Result.
                xml.tag("MarkerNo", String.valueOf(nNumMarker));

                /* in per-point mode each point records the index of its own maximum */
                int markerPosition = (nMeasureMode == MEASURE_MODE_PER_POINT_MARKER)
                        ? log.getmMaxTraceDataIndex() : nMarkerPosition;
                // For example, in mode 2 with a point whose maximum sits at index 57, 57 is
                // written; in other modes every point gets the same nMarkerPosition.
                xml.tag("MarkerPosition", String.valueOf(markerPosition));

                xml.tag("Time", log.getTimestamp());
                xml.tag("Decision", log.getDecision());
                // The whole sample collection is written as one text node using its String.valueOf
                // form.
                xml.tag("Trace", String.valueOf(log.getTdata()));
                xml.end("Result");
            }

            xml.end("TraceResult");
            return xml.finish(measurement.size());
        }
        catch (Exception e)
        {
            Log.e(TAG, "could not write " + newxmlfile, e);
            xml.abandon();
            return false;
        }
    }

    /**
     * Writes a spectrum setup.
     */
    public boolean writeToXml_Setup(SpectrumSetupData data)
    {
        XmlWriter xml = open();
        if (xml == null)
        {
            return false;
        }

        try
        {
            xml.start("Setup");
            xml.tag("Version", SETUP_FILE_VERSION);

            // Each getter's string is written unchanged; a null becomes an empty element.
            xml.tag("MeasureMode", data.getMeasureMode());
            xml.tag("MeasureBW", data.getnMeasureBW());

            xml.tag("CenterFrequency", data.getLiCenterFreq());
            xml.tag("Span", data.getLiSpan());
            xml.tag("RefLevel", data.getfRefLevel());
            xml.tag("Scale", data.getnScaleDiv());
            xml.tag("AutoPreamp", data.getnAutoPreamp());
            xml.tag("Preamp1", data.getnPreampMode());
            xml.tag("Preamp2", data.getnPreamp2Mode());
            xml.tag("Attenuation", data.getnAttenuation());
            xml.tag("ExternalOffset", data.getfExternalOffset());
            xml.tag("ExternalOffsetMode", data.getnExternalOffsetMode());
            xml.tag("RBW", data.getnRBW());
            xml.tag("VBW", data.getnVBW());
            xml.tag("Limit", data.getLimit());
            xml.tag("SweepMode", data.getnSweepMode());
            xml.tag("VBWRBW", data.getnVBWRBW());
            xml.tag("Average", data.getnAverage());

            /* GatePulse */
            xml.tag("GatedSignalType", data.getnGatedSignalType());
            xml.tag("DualGate", data.getnDualGate());
            xml.tag("GatePeriod", data.getfGatePeriod());
            xml.tag("GatePeriodMode", data.getnGatePeriodMode());
            xml.tag("GateZeroSpanTime", data.getfGateZeroSpanTime());
            xml.tag("GateDelay", data.getfGateDelay());
            xml.tag("GateDelay2nd", data.getfGateDelay2nd());
            xml.tag("GateLength", data.getfGateLength());

            xml.end("Setup");
            // The setup counts as a single item in the log message.
            return xml.finish(1);
        }
        catch (Exception e)
        {
            Log.e(TAG, "could not write " + newxmlfile, e);
            xml.abandon();
            return false;
        }
    }

    /**
     * Opens the TraceResult root and leaves it open for the caller. It writes Version,
     * OperationMode, MeasureMode, an optional MeasureBW, RefLevel, Scale, Poor, Excellent and an
     * optional Limit, in that order.
     */
    private void writeHeader(XmlWriter xml,
                             String strOperationMode,
                             int nMeasureMode,
                             String strMeasureBW,
                             String strRefLevel,
                             String strScale,
                             String strPoor,
                             String strExcellent,
                             String strLimit) throws IOException
    {
        xml.start("TraceResult");

        /* Version */
        xml.tag("Version", this.m_strApkVer);
        xml.tag("OperationMode", strOperationMode);
        xml.tag("MeasureMode", String.valueOf(nMeasureMode));
        if (strMeasureBW != null)
        {
            xml.tag("MeasureBW", strMeasureBW);
        }
        xml.tag("RefLevel", strRefLevel);
        xml.tag("Scale", strScale);
        xml.tag("Poor", strPoor);
        xml.tag("Excellent", strExcellent);
        if (strLimit != null)
        {
            xml.tag("Limit", strLimit);
        }
    }

    /* one <CellSite> per cell site: ID, Latitude, Longitude and Azimuth */
    private void writeCellSites(XmlWriter xml, List<CellSiteData> cellSites) throws IOException
    {
        // A null list and an empty list both produce no CellSite elements.
        if (cellSites == null)
        {
            return;
        }

        for (CellSiteData cellSite : cellSites)
        {
            xml.start("CellSite");
            xml.tag("ID", String.valueOf(cellSite.getID()));
            xml.tag("Latitude", String.valueOf(cellSite.getLatitude()));
            xml.tag("Longitude", String.valueOf(cellSite.getLongitude()));
            xml.tag("Azimuth", String.valueOf(cellSite.getAzimuth()));
            xml.end("CellSite");
        }
    }

    /**
     * Latitude and longitude come from getLatLng; RSSI is the point's maximum trace value. A null
     * LatLng throws a NullPointerException, which the caller's catch turns into false.
     */
    private void writeCommonPointFields(XmlWriter xml, Tracelog log) throws IOException
    {
        xml.tag("Lat", String.valueOf(log.getLatLng().latitude));
        xml.tag("Lon", String.valueOf(log.getLatLng().longitude));
        xml.tag("Frequency", String.valueOf(log.getFrequency()));
        xml.tag("RSSI", String.valueOf(log.getmMaxTraceData()));
        xml.tag("CenterFreq", String.valueOf(log.getCenterFreq()));
        xml.tag("Span", String.valueOf(log.getSpan()));
    }

    /**
     * This method creates the stream that finish() or abandon() must later close.
     */
    private XmlWriter open()
    {
        if (newxmlfile == null)
        {
            Log.e(TAG, "no output file, the constructor did not get one ready");
            return null;
        }

        try
        {
            return new XmlWriter(newxmlfile);
        }
        catch (IOException e)
        {
            Log.e(TAG, "could not open " + newxmlfile, e);
            return null;
        }
    }

    /*
     * Serializes the documents this class writes. The underlying file stream is closed
     * by finish() or abandon().
     */
    private static final class XmlWriter
    {
        private static final String FEATURE_INDENT =
                "http://xmlpull.org/v1/doc/features.html#indent-output";

        private final FileOutputStream out;
        private final XmlSerializer serializer;

        /**
         * The stream is opened first because setOutput needs it; startDocument must come after
         * setOutput and writes the XML declaration with standalone set to true.
         */
        XmlWriter(File file) throws IOException
        {
            this.out = new FileOutputStream(file);
            this.serializer = Xml.newSerializer();
            this.serializer.setOutput(out, "UTF-8");
            this.serializer.startDocument(null, true);
            this.serializer.setFeature(FEATURE_INDENT, true);
        }

        void start(String name) throws IOException
        {
            serializer.startTag(null, name);
        }

        void end(String name) throws IOException
        {
            serializer.endTag(null, name);
        }

        /* null content is written as an empty element */
        void tag(String name, String value) throws IOException
        {
            // serializer.text escapes markup characters, so values such as cell IDs or decisions
            // cannot break the document structure.
            serializer.startTag(null, name);
            serializer.text((value != null) ? value : "");
            serializer.endTag(null, name);
        }

        /**
         * The flush before close makes buffered serializer output reach the file; nPoints is used
         * only in the log line.
         */
        boolean finish(int nPoints) throws IOException
        {
            serializer.endDocument();
            serializer.flush();
            out.close();

            Log.d(TAG, "wrote " + nPoints + " points");
            return true;
        }

        /**
         * A close failure is logged rather than thrown, so the caller's catch block can still
         * return false.
         */
        void abandon()
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "could not close the output stream", e);
            }
        }
    }
}
