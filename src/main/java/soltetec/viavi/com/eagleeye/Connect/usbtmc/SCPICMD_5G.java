/*
 * Holds SCPI command headers as plain string constants, which the program sends to an instrument
 * over the usbtmc link. The class has no behaviour, state or methods, only public static final
 * values. Callers send each value as it is or join an argument onto it. Headers are grouped by
 * subsystem prefix (INTERference, SPECtrum, REALtime, RAN and TAGS), with mode switches, system
 * queries and option codes beside them. Entries ending in a space expect a parameter appended
 * after them. Entries ending in '?' are queries. The rest end with no separator, so the caller
 * supplies one before any argument.
 */
package soltetec.viavi.com.eagleeye.Connect.usbtmc;

/**
 * Every field is a String initialised from a literal, which makes it a compile-time constant that
 * Java inlines into each class reading it. Editing a value here reaches those classes only once
 * they are recompiled too.
 */
public class SCPICMD_5G {
	
	/**
	 * These two prefixes end in a colon so that a subnode can be joined straight on; for example,
	 * "INTERference:" + "RBW" gives "INTERference:RBW".
	 */
	public static final String SCPICMD_5G_INTERFERENCE = "INTERference:";
	public static final String SCPICMD_5G_SPECTRUM = "SPECtrum:";
	public  static  final String SCPICMD_5G_MODE_RAN=  "MODE RANAnalyzer";
	public  static  final String SCPICMD_5G_MODE_SA = "MODE spectrumAnalyzer";
	public static  final String SCPICMD_5G_MODE_RTSA = "MODE realtimeAnalyzer";
	public static  final String SCPICMD_5G_MODE_IA = "MODE interferenceAnalyzer";
	public  static  final String SCPICMD_5G_MODE_TAGS=  "MODE AGPGSAnalyzer";
	/**
	 * Per SCPI, a header ending in '?' is a query: the instrument answers with a response that the
	 * caller must read back before sending the next query.
	 */
	public static final String SCPICMD_5G_QUERY_MODE = "MODE?";
	public static final String SCPICMD_5G_QUERY_IA_MODE = "INTERference:MODE?";
	public static final String SCPICMD_5G_QUERY_TAGS_MODE = "TAGS:MODE?";
    /**
     * IEEE 488.2 common command, which starts with '*' and sits outside every subsystem prefix;
     * the instrument answers with its identification string.
     */
    public static final String SCPICMD_5G_IDN = "*IDN?";
	/*INTERference and SPECtrum */
    public static final String SCPICMD_5G_AMPL_ATTE = "INTERference:AMPlitude:ATTenuation";
    public static final String SCPICMD_5G_SA_AMPL_ATTE = "SPECtrum:AMPlitude:ATTenuation ";
    public static final String SCPICMD_5G_RTSA_AMPL_ATTE = "REALtime:AMPlitude:ATTenuation ";
    public static final String SCPICMD_5G_RAN_AMPL_ATTE = "RAN:AMPlitude:ATTenuation ";
    public static final String SCPICMD_5G_TAGS_AMPL_ATTE = "TAGS:AMPlitude:ATTenuation ";
    

    /**
     * The same split holds throughout the amplitude groups: the INTERference entry has no trailing
     * space, while the SPECtrum, REALtime, RAN and TAGS entries end in one and take their value
     * directly.
     */
    public static final String SCPICMD_5G_AMPL_ATT_MODE = "INTERference:AMPlitude:MODE";
    public static final String SCPICMD_5G_SA_AMPL_ATT_MODE = "SPECtrum:AMPlitude:MODE ";
    public static final String SCPICMD_5G_RTSA_AMPL_ATT_MODE = "REALtime:AMPlitude:MODE ";
    public static final String SCPICMD_5G_RAN_AMPL_ATT_MODE = "RAN:AMPlitude:MODE ";
    public static final String SCPICMD_5G_TAGS_AMPL_ATT_MODE = "TAGS:AMPlitude:MODE ";

    /**
     * None of these five ends in a space. SCPI matches keywords regardless of case, with the
     * capitals only marking the short form, so AMPLitude here and AMPlitude above name the same
     * node.
     */
    public static final String SCPICMD_5G_AMPL_AUTO_PREAMPN = "INTERference:AMPLitude:PREAmp:AUTO";
    public static final String SCPICMD_5G_SA_AMPL_AUTO_PREAMPN = "SPECtrum:AMPLitude:PREAmp:AUTO";
    public static final String SCPICMD_5G_RTSA_AMPL_AUTO_PREAMP = "REALtime:AMPLitude:PREAmp:AUTO";
    public static final String SCPICMD_5G_RAN_AMPL_AUTO_PREAMPN = "RAN:AMPLitude:PREAmp:AUTO";
    public static final String SCPICMD_5G_TAGS_AMPL_AUTO_PREAMPN = "TAGS:AMPLitude:PREAmp:AUTO";


    public static final String SCPICMD_5G_AMPL_EXT_OFFS = "INTERference:AMPlitude:EXTernal";
    public static final String SCPICMD_5G_SA_AMPL_EXT_OFFS = "SPECtrum:AMPlitude:EXTernal ";
    public static final String SCPICMD_5G_RTSA_AMPL_EXT_OFFS = "REALtime:AMPlitude:EXTernal ";
    public static final String SCPICMD_5G_RAN_AMPL_EXT_OFFS = "RAN:AMPlitude:EXTernal ";
    public static final String SCPICMD_5G_TAGS_AMPL_EXT_OFFS = "TAGS:AMPlitude:EXTernal ";

    public static final String SCPICMD_5G_AMPL_OFFS_MODE = "INTERference:AMPlitude:EXTernal:MODE";
    public static final String SCPICMD_5G_SA_AMPL_OFFS_MODE = "SPECtrum:AMPlitude:EXTernal:MODE ";
    public static final String SCPICMD_5G_RTSA_AMPL_OFFS_MODE = "REALtime:AMPlitude:EXTernal:MODE ";
    public static final String SCPICMD_5G_RAN_AMPL_OFFS_MODE = "RAN:AMPlitude:EXTernal:MODE ";
    public static final String SCPICMD_5G_TAGS_AMPL_OFFS_MODE = "TAGS:AMPlitude:EXTernal:MODE ";

    public static final String SCPICMD_5G_AMPL_SCAL_DIV = "INTERference:AMPlitude:SCALe";
    public static final String SCPICMD_5G_SA_AMPL_SCAL_DIV = "SPECtrum:AMPlitude:SCALe ";
    public static final String SCPICMD_5G_RTSA_AMPL_SCAL_DIV = "REALtime:AMPlitude:SCALe ";
    public static final String SCPICMD_5G_RAN_AMPL_SCAL_DIV = "RAN:AMPlitude:SCALe ";
    public static final String SCPICMD_5G_TAGS_AMPL_SCAL_DIV = "TAGS:AMPlitude:SCALe ";


    public static final String SCPICMD_5G_AVG = "INTERference:AVERage";
    public static final String SCPICMD_5G_SA_AVG = "SPECtrum:AVERage ";
    public static final String SCPICMD_5G_RTSA_AVG = "REALtime:AVERage ";
    public static final String SCPICMD_5G_RAN_AVG = "RAN:AVERage ";
    public static final String SCPICMD_5G_TAGS_AVG = "TAGS:AVERage ";

    /**
     * Only INTERference and SPECtrum have RBW value setters here; the REALtime, RAN and TAGS RBW
     * headers come after the mode pair below.
     */
    public static final String SCPICMD_5G_RBW = "INTERference:RBW";
    public static final String SCPICMD_5G_SA_RBW = "SPECtrum:RBW ";

    public static final String SCPICMD_5G_RBW_MODE = "INTERference:RBW:MODE";
    public static final String SCPICMD_5G_SA_RBW_MODE = "SPECtrum:RBW:MODE ";
    public static final String SCPICMD_5G_RTSA_RBW = "REALtime:RBW ";
    public static final String SCPICMD_5G_RTSA_RBW_MODE = "REALtime:RBW:MODE ";
    public static final String SCPICMD_5G_RAN_RBW = "RAN:RBW ";
    public static final String SCPICMD_5G_RAN_RBW_MODE = "RAN:RBW:MODE ";
    public static final String SCPICMD_5G_TAGS_RBW = "TAGS:RBW ";
    public static final String SCPICMD_5G_TAGS_RBW_MODE = "TAGS:RBW:MODE ";


    public static final String SCPICMD_5G_VBW = "INTERference:VBW";
    public static final String SCPICMD_5G_SA_VBW = "SPECtrum:VBW ";

    public static final String SCPICMD_5G_VBW_MODE = "INTERference:VBW:MODE";
    public static final String SCPICMD_5G_SA_VBW_MODE = "SPECtrum:VBW:MODE ";

    public static final String SCPICMD_5G_VBWRBW = "INTERference:VBW:RBW";
    public static final String SCPICMD_5G_SA_VBWRBW = "SPECtrum:VBW:RBW ";

    /**
     * The INTERference header is SWEEp:MODE, while REALtime and SPECtrum use SWEEp:TIME:MODE, so
     * the three strings are not one pattern with a swapped prefix.
     */
    public static final String SCPICMD_5G_SWEEP_TIME_MODE = "INTERference:SWEEp:MODE";
    public static final String SCPICMD_5G_RTSA_SWEEP_TIME_MODE = "REALtime:SWEEp:TIME:MODE";
    public static final String SCPICMD_5G_SA_SWEEP_TIME_MODE = "SPECtrum:SWEEp:TIME:MODE";

    public static final String SCPICMD_5G_SWEEP_HOLD = "INTERference:SWEEp:HOLD";
    public static final String SCPICMD_5G_SA_SWEEP_HOLD = "SPECtrum:SWEEp:HOLD";
    public static final String SCPICMD_5G_RTSA_SWEEP_HOLD = "REALtime:SWEEp:HOLD";
    public static final String SCPICMD_5G_TAGS_SWEEP_HOLD = "TAGS:SWEEp:HOLD ";
    
    /**
     * This header has no subsystem prefix, unlike its SPECtrum neighbour; to reach a subsystem, a
     * caller joins a prefix such as SCPICMD_5G_INTERFERENCE in front.
     */
    public static final String SCPICMD_5G_SWEEP_MODE = "SWEEp:MODE";
    public static final String SCPICMD_5G_SA_SWEEP_MODE = "SPECtrum:SWEEp:MODE";

    public static final String SCPICMD_5G_SWEEP_TYPE = "INTERference:SWEEp:TYPE";
    public static final String SCPICMD_5G_SA_SWEEP_TYPE = "SPECtrum:SWEEp:TYPE";
    public static final String SCPICMD_5G_RTSA_SWEEP_TYPE = "REALtime:SWEEp:TYPE";

    /**
     * Like the MODE lines at the top, these carry their parameter gatedSweep inside the string and
     * need nothing appended.
     */
    public static final String SCPICMD_5G_IA_GATEDSWEEP_MODE = "INTERference:MODE gatedSweep";
	public static final String  SCPICMD_5G_SA_GATEDSWEEP_MODE = "SPECtrum:MODE gatedSweep";

    public static final String SCPICMD_5G_SA_MODE = "SPECtrum:MODE";
    public static final String SCPICMD_5G_SA_DUAL_GATE = "SPECtrum:GATEd:DUAL:WINdow:MODE ";
    public static final String SCPICMD_5G_SA_GATED_SIGNAL = "SPECtrum:GATEd:SIGNal ";
    public static final String SCPICMD_5G_SA_GATED_TRIGGER = "SPECtrum:GATEd:TRIGger:MODE ";
    public static final String SCPICMD_5G_SA_GATED_SWEEP = "SPECtrum:GATEd:SWEEp:MODE";
    public static final String SCPICMD_5G_SA_GATED_SWEEP_ZERO = "SPECtrum:GATEd:SWEEp:MEASure:SELect"; /*ZEROSPAN*/
    public static final String SCPICMD_5G_SA_GATE_DELAY2ND = "SPECtrum:GATEd:DELAy:SECond "; /* 2nd delay for dual window */
    public static final String SCPICMD_5G_SA_GATE_DELAY = "SPECtrum:GATEd:DELAy ";
    public static final String SCPICMD_5G_SA_GATE_LENGTH = "SPECtrum:GATEd:LENGth ";
    public static final String SCPICMD_5G_SA_GATE_PERIOD_MODE = "SPECtrum:GATEd:PERIod:TYPE ";
    public static final String SCPICMD_5G_SA_GATE_PERIOD = "SPECtrum:GATEd:PERIod ";
    public static final String SCPICMD_5G_SA_GATE_ZEROSPAN_TIME = "SPECtrum:GATEd:SPAN:TIME ";
    public static final String SCPICMD_5G_SA_GATE_FREQ_SPAN = "SPECtrum:GATE:FREQuency:SPAN";
    public static final String SCPICMD_5G_SA_SCALE_AUTO = "SPECtrum:SCALe:AUTO";

    public static final String SCPICMD_5G_GATED_SWEEP = "INTERference:GATEd:SWEEp:MODE";
    public static final String SCPICMD_5G_GATE_DELAY = "GATEd:DELAy ";
    public static final String SCPICMD_5G_GATE_LENGTH = "GATEd:LENGth ";
    public static final String SCPICMD_5G_GATE_PERIOD_MODE = "GATEd:PERIod:TYPE ";
    public static final String SCPICMD_5G_GATE_PERIOD = "GATEd:PERIod ";

    /**
     * Detector headers exist for three subsystems only; as elsewhere, the INTERference form alone
     * lacks the trailing space.
     */
    public static final String SCPICMD_5G_TRAC_DET = "INTERference:TRAce:DETector";
    public static final String SCPICMD_5G_SA_TRAC_DET = "SPECtrum:TRAce:DETector ";
    public static final String SCPICMD_5G_RTSA_TRAC_DET = "REALtime:TRAce:DETector ";

    /**
     * This one has no prefix, so it reaches a subsystem only when joined behind one, as with
     * SCPICMD_5G_SWEEP_MODE.
     */
    public static final String SCPICMD_5G_TRIGGER = "TRIGger:MODE ";
    public static final String SCPICMD_5G_SA_TRIGGER = "SPECtrum:TRIGger:MODE ";
    public static final String SCPICMD_5G_RTSA_TRIGGER = "REALtime:TRIGger:MODE ";

    /**
     * This value and the next are identical strings, so either name yields the same header.
     */
    public static final String SCPICMD_5G_AMPL_REF_LEV = "INTERference:AMPlitude:REFerence";
    public static final String SCPICMD_5G_IA_AMPL_REF_LEV = "INTERference:AMPlitude:REFerence";
    public static final String SCPICMD_5G_SA_AMPL_REF_LEV = "SPECtrum:AMPlitude:REFerence ";
    public static final String SCPICMD_5G_RTSA_AMPL_REF_LEV = "REALtime:AMPlitude:REFerence ";
    public static final String SCPICMD_5G_RAN_AMPL_REF_LEV = "RAN:AMPlitude:REFerence ";
    public static final String SCPICMD_5G_TAGS_AMPL_REF_LEV = "TAGS:AMPlitude:REFerence ";

    public static final String SCPICMD_5G_AMPL_PRE_FIRST_MODE = "INTERference:AMPlitude:PREAmp:FIRSt";
    public static final String SCPICMD_5G_SA_AMPL_PRE1 = "SPECtrum:AMPlitude:PREAmp:FIRSt ";
    public static final String SCPICMD_5G_RTSA_AMPL_PRE1 = "REALtime:AMPlitude:PREAmp:FIRSt ";
    public static final String SCPICMD_5G_RAN_AMPL_PRE1 = "RAN:AMPlitude:PREAmp:FIRSt ";
    public static final String SCPICMD_5G_TAGS_AMPL_PRE1 = "TAGS:AMPlitude:PREAmp:FIRSt ";
    

    public static final String SCPICMD_5G_AMPL_PRE_SECOND_MODE = "INTERference:AMPlitude:PREAmp:SECond";
    public static final String SCPICMD_5G_SA_AMPL_PRE2 = "SPECtrum:AMPlitude:PREAmp:SECond ";
    public static final String SCPICMD_5G_RTSA_AMPL_PRE2 = "REALtime:AMPlitude:PREAmp:SECond ";
    public static final String SCPICMD_5G_RAN_AMPL_PRE2 = "RAN:AMPlitude:PREAmp:SECond ";
    public static final String SCPICMD_5G_TAGS_AMPL_PRE2 = "TAGS:AMPlitude:PREAmp:SECond ";
    
    public static final String SCPICMD_5G_AMPL_AUTO_PREAMP = "INTERference:AMPlitude:AUTO:PREAmp";
    public static final String SCPICMD_5G_SA_AMPL_AUTO_PREAMP = "SPECtrum:AMPlitude:AUTO:PREAmp ";

    /**
     * Channel link and channel number setters exist for SPECtrum, INTERference and TAGS only; the
     * INTERference entries again lack the trailing space.
     */
    public static final String SCPICMD_5G_SA_FREQ_LINK = "SPECtrum:CHANnel:LINK ";
    public static final String SCPICMD_5G_FREQ_LINK = "INTERference:CHANnel:LINK";
    public static final String SCPICMD_5G_TAGS_FREQ_LINK = "TAGS:CHANnel:LINK ";

    public static final String SCPICMD_5G_SA_FREQ_CHAN_STD = "SPECtrum:CHANnel:NUMber ";
    public static final String SCPICMD_5G_FREQ_CHAN_STD = "INTERference:CHANnel:NUMber";
    public static final String SCPICMD_5G_TAGS_FREQ_CHAN_STD = "TAGS:CHANnel:NUMber ";

    public static final String SCPICMD_5G_FREQ_START = "INTERference:FREQuency:STARt";
    public static final String SCPICMD_5G_SA_FREQ_START = "SPECtrum:FREQuency:STARt ";
    public static final String SCPICMD_5G_RTSA_FREQ_START = "REALtime:FREQuency:STARt ";
    public static final String SCPICMD_5G_RAN_FREQ_START = "RAN:FREQuency:STARt ";
    public static final String SCPICMD_5G_TAGS_FREQ_START = "TAGS:FREQuency:STARt ";

    public static final String SCPICMD_5G_FREQ_STOP = "INTERference:FREQuency:STOP";
    public static final String SCPICMD_5G_SA_FREQ_STOP = "SPECtrum:FREQuency:STOP ";
    public static final String SCPICMD_5G_RTSA_FREQ_STOP = "REALtime:FREQuency:STOP ";
    public static final String SCPICMD_5G_RAN_FREQ_STOP = "RAN:FREQuency:STOP ";
    public static final String SCPICMD_5G_TAGS_FREQ_STOP = "TAGS:FREQuency:STOP ";

    /**
     * Centre-frequency headers come in up to two forms per subsystem; the RAN one is defined with
     * the RAN group below.
     */
    public static final String SCPICMD_5G_FREQ_CENTER = "INTERference:FREQuency:CENTer";
    public static final String SCPICMD_5G_SA_FREQ_CENTER = "SPECtrum:FREQuency:CENTer ";
    /**
     * Same header as the line above but with no trailing space. Joining "?" to it gives the query
     * "SPECtrum:FREQuency:CENTer?", whereas the spaced form would give "SPECtrum:FREQuency:CENTer
     * ?".
     */
    public static final String SCPICMD_5G_SA_FREQ_CENTER_ = "SPECtrum:FREQuency:CENTer";
    public static final String SCPICMD_5G_RTSA_FREQ_CENTER = "REALtime:FREQuency:CENTer ";
    public static final String SCPICMD_5G_RTSA_FREQ_CENTER_ = "REALtime:FREQuency:CENTer";
    public static final String SCPICMD_5G_TAGS_FREQ_CENTER = "TAGS:FREQuency:CENTer ";

    public static final String SCPICMD_5G_FREQ_SPAN = "INTERference:FREQuency:SPAN";
    public static final String SCPICMD_5G_SA_FREQ_SPAN = "SPECtrum:FREQuency:SPAN ";
    public static final String SCPICMD_5G_RTSA_FREQ_SPAN = "REALtime:FREQuency:SPAN ";
    /**
     * The RAN span sits under RAN:TSPE:FREQuency instead of directly under RAN:FREQuency like its
     * start and stop siblings.
     */
    public static final String SCPICMD_5G_RAN_FREQ_SPAN = "RAN:TSPE:FREQuency:SPAN ";
    public static final String SCPICMD_5G_TAGS_FREQ_SPAN = "TAGS:FREQuency:SPAN ";

    /**
     * Unlike the value setters around it, this header ends with no space, so a caller passing a
     * bandwidth must add the separator.
     */
    public static final String SCPICMD_5G_SA_INT_BW            = "SPECtrum:CHPower:INTergrated:BANDwidth";
	/**
	 * These SPECtrum marker actions take no argument and have no trailing space, so they are sent
	 * exactly as stored.
	 */
	public static final String SCPICMD_5G_SA_MARKER_TO_CENTER = "SPECtrum:MARKer:MOVE:CENTer";
	public static final String SCPICMD_5G_SA_MARKER_TO_STOP = "SPECtrum:MARKer:MOVE:STOP";
	public static final String SCPICMD_5G_SA_MARKER_TO_START = "SPECtrum:MARKer:MOVE:STARt";
	public static final String SCPICMD_5G_SA_MARKER_SEARCH_MIN = "SPECtrum:MARKer:SEARch:MIN";
	public static final String SCPICMD_5G_SA_MARKER_SEARCH_PEAK = "SPECtrum:MARKer:SEARch:PEAK";
	public static final String SCPICMD_5G_SA_MARKER_SEARCH_RIGHT = "SPECtrum:MARKer:SEARch:RIGHt";
	public static final String SCPICMD_5G_SA_MARKER_SEARCH_LEFT = "SPECtrum:MARKer:SEARch:LEFT";
	public static final String SCPICMD_5G_SA_MARKER_SEARCH_NEXT = "SPECtrum:MARKer:SEARch:NEXT";
	public static final String SCPICMD_5G_SA_MARKER_ALL_OFF = "SPECtrum:MARKer:OFF:ALL";

	/**
	 * Unprefixed copies of the marker actions above; sent bare, they carry no subsystem, so a
	 * prefix is joined in front where one is needed.
	 */
	public static final String SCPICMD_5G_MARKER_TO_CENTER = "MARKer:MOVE:CENTer";
	public static final String SCPICMD_5G_MARKER_TO_STOP = "MARKer:MOVE:STOP";
	public static final String SCPICMD_5G_MARKER_TO_START = "MARKer:MOVE:STARt";
	public static final String SCPICMD_5G_MARKER_SEARCH_MIN = "MARKer:SEARch:MIN";
	public static final String SCPICMD_5G_MARKER_SEARCH_PEAK = "MARKer:SEARch:PEAK";
	public static final String SCPICMD_5G_MARKER_SEARCH_RIGHT = "MARKer:SEARch:RIGHt";
	public static final String SCPICMD_5G_MARKER_SEARCH_LEFT = "MARKer:SEARch:LEFT";
	public static final String SCPICMD_5G_MARKER_SEARCH_NEXT = "MARKer:SEARch:NEXT";
	public static final String SCPICMD_5G_MARKER_ALL_OFF = "MARKer:OFF:ALL";

	/**
	 * Trace-data queries; the reply holds the trace points, which the caller must read back and
	 * parse.
	 */
	public static final String SCPICMD_5G_SA_TRACE_DATA = "SPECtrum:TRACe:DATA?";
	public static final String SCPICMD_5G_IA_TRACE_DATA = "INTERference:TRACe:DATA?";

    /* RAN */
    public static final String SCPICMD_5G_RAN_SSBTYPE = "RAN:SSB:TYPE ";
    public static final String SCPICMD_5G_RAN_MODE = "RAN:MODE ";
    public static final String SCPICMD_5G_RAN_FREQ_CENTER =	"RAN:FREQuency:CENTer ";
    public static final String SCPICMD_5G_RAN_FREQBAND =	"RAN:FREQuency:BAND ";
    public static final String SCPICMD_5G_RAN_GSCN =	"RAN:GSCN ";
    public static final String SCPICMD_5G_RAN_TECH = "RAN:TECHnology ";
    public static final String SCPICMD_5G_RAN_CLOCKSELECT = "RAN:HW:SOURce:CLOCk:SELect ";
    public static final String SCPICMD_5G_RAN_NTYPEUSE = "RAN:PORT:NTYPe:USE ";

    public static final String SCPICMD_5G_RAN_SSBBLOCK = "RAN:SSBBlockpattern ";
    public static final String SCPICMD_5G_RAN_SSBPER = "RAN:PERiodicity ";
    public static final String SCPICMD_5G_RAN_SSBCENTERFREQ = "RAN:SSB:CENTer ";
    public static final String SCPICMD_5G_RAN_SSBSCS = "RAN:SSB:SCS ";
    public static final String SCPICMD_5G_RAN_RADIOCENTERFREQ = "RAN:RADiofrequency:CENTer ";

    public static final String SCPICMD_5G_RAN_PCI = "RAN:PCI ";
    public static final String SCPICMD_5G_RAN_PCIMODE =	"RAN:PCI:MODE ";

    /**
     * Slot and symbol headers come in DL and UL pairs with matching node names, so the two
     * directions differ only in the last keyword.
     */
    public static final String SCPICMD_5G_RAN_SLOTNO = "RAN:SLOT ";
    public static final String SCPICMD_5G_RAN_SYMBOLSTART = "RAN:SYMBol:STARt ";
    public static final String SCPICMD_5G_RAN_SYMBOLWIDTH = "RAN:SYMBol:WIDTH ";
    public static final String SCPICMD_5G_RAN_SYMBOLPHASETYPE = "RAN:SYMbolphase:TYPE ";
    public static final String SCPICMD_5G_RAN_SLOTDL = "RAN:SLOT:DL ";
    public static final String SCPICMD_5G_RAN_SYMBOLDL =	"RAN:SYMBol:DL ";
    public static final String SCPICMD_5G_RAN_PATTERN2SLOT = "RAN:SLOT:PATT ";
    public static final String SCPICMD_5G_RAN_SLOTUL = "RAN:SLOT:UL ";
    public static final String SCPICMD_5G_RAN_SYMBOLUL =	"RAN:SYMBol:UL ";

    /**
     * The LTE entries nest under RAN:LTE, apart from the plain RAN:BANDwidth, which sits directly
     * under RAN.
     */
    public static final String SCPICMD_5G_RAN_SPECIALSUBFRAME =	"RAN:LTE:SPECial ";
    public static final String SCPICMD_5G_RAN_BANDWIDTH = "RAN:BANDwidth ";
    public static final String SCPICMD_5G_RAN_LTESUBFRAME =	"RAN:LTE:SUBFrame ";
    public static final String SCPICMD_5G_RAN_LTEBANDWIDTH =	"RAN:LTE:BANDwidth ";

    public static final String SCPICMD_5G_RAN_LNAMODE = "RAN:AMPLitude:LNA:MODE ";
    public static final String SCPICMD_5G_RAN_LINEARITY = "RAN:AMPLitude:LINearity ";

    public static final String SCPICMD_5G_RAN_SWEEP_HOLD = "RAN:SWEEp:HOLD ";

    /**
     * Several settings come as a pair: a setter ending in a space and a query ending in '?' on the
     * same node, as with SIB1:MODE and SSB:MODE here.
     */
    public static final String SCPICMD_5G_RAN_SEARCH =	"RAN:SIB1:MODE ";
    public static final String SCPICMD_5G_RAN_SEARCH_QUERY =	"RAN:SIB1:MODE?";
    /**
     * SYNC?, MIB? and SIB? are queries only, with no matching setter in this class.
     */
    public static final String SCPICMD_5G_RAN_SSBSYNC_QUERY =	"RAN:SYNC?";
    public static final String SCPICMD_5G_RAN_SSBAUTOSEARCH = "RAN:SSB:MODE ";
    public static final String SCPICMD_5G_RAN_SSBAUTOSEARCH_QUERY = "RAN:SSB:MODE?";
    public static final String SCPICMD_5G_RAN_MIBSYNC_QUERY = "RAN:MIB?";
    public static final String SCPICMD_5G_RAN_SIBSYNC_QUERY = "RAN:SIB?";

    /* TAGS */
    public static final String SCPICMD_5G_TAGS_SSBTYPE = "TAGS:SSB:TYPE ";
    public static final String SCPICMD_5G_TAGS_MODE = "TAGS:MODE ";
    public static final String SCPICMD_5G_TAGS_FREQBAND =	"TAGS:FREQuency:BAND ";
    public static final String SCPICMD_5G_TAGS_GSCN =	"TAGS:GSCN ";
    public static final String SCPICMD_5G_TAGS_TECH = "TAGS:TECHnology ";
    public static final String SCPICMD_5G_TAGS_CLOCKSELECT = "TAGS:HW:SOURce:CLOCk:SELect ";
    public static final String SCPICMD_5G_TAGS_NTYPEUSE = "TAGS:PORT:NTYPe:USE ";

    public static final String SCPICMD_5G_TAGS_SSBBLOCK = "TAGS:SSBBlockpattern ";
    public static final String SCPICMD_5G_TAGS_SSBPER = "TAGS:PERiodicity ";
    public static final String SCPICMD_5G_TAGS_SSBCENTERFREQ = "TAGS:SSB:CENTer ";
    public static final String SCPICMD_5G_TAGS_SSBSCS = "TAGS:SSB:SCS ";
    public static final String SCPICMD_5G_TAGS_RADIOCENTERFREQ = "TAGS:RADiofrequency:CENTer ";

    public static final String SCPICMD_5G_TAGS_PCI = "TAGS:PCI ";
    public static final String SCPICMD_5G_TAGS_PCIMODE =	"TAGS:PCI:MODE ";

    public static final String SCPICMD_5G_TAGS_SLOTNO = "TAGS:SLOT ";
    public static final String SCPICMD_5G_TAGS_SYMBOLSTART = "TAGS:SYMBol:STARt ";
    public static final String SCPICMD_5G_TAGS_SYMBOLWIDTH = "TAGS:SYMBol:WIDTH ";
    public static final String SCPICMD_5G_TAGS_SYMBOLPHASETYPE = "TAGS:SYMbolphase:TYPE ";
    public static final String SCPICMD_5G_TAGS_SLOTDL = "TAGS:SLOT:DL ";
    public static final String SCPICMD_5G_TAGS_SYMBOLDL =	"TAGS:SYMBol:DL ";
    public static final String SCPICMD_5G_TAGS_PATTERN2SLOT = "TAGS:SLOT:PATT ";
    public static final String SCPICMD_5G_TAGS_SLOTUL = "TAGS:SLOT:UL ";
    public static final String SCPICMD_5G_TAGS_SYMBOLUL =	"TAGS:SYMBol:UL ";

    public static final String SCPICMD_5G_TAGS_SPECIALSUBFRAME =	"TAGS:LTE:SPECial ";
    public static final String SCPICMD_5G_TAGS_BANDWIDTH = "TAGS:BANDwidth ";
    public static final String SCPICMD_5G_TAGS_LTESUBFRAME =	"TAGS:LTE:SUBFrame ";
    public static final String SCPICMD_5G_TAGS_LTEBANDWIDTH =	"TAGS:LTE:BANDwidth ";

    public static final String SCPICMD_5G_TAGS_LNAMODE = "TAGS:AMPLitude:LNA:MODE ";
    public static final String SCPICMD_5G_TAGS_LINEARITY = "TAGS:AMPLitude:LINearity ";

    /**
     * As with RAN, the SIB1 and SSB search modes have a spaced setter paired with a '?' query.
     */
    public static final String SCPICMD_5G_TAGS_SEARCH =	"TAGS:SIB1:MODE ";
    public static final String SCPICMD_5G_TAGS_SEARCH_QUERY =	"TAGS:SIB1:MODE?";
    public static final String SCPICMD_5G_TAGS_SSBSYNC_QUERY =	"TAGS:SYNC?";
    public static final String SCPICMD_5G_TAGS_SSBAUTOSEARCH = "TAGS:SSB:MODE ";
    public static final String SCPICMD_5G_TAGS_SSBAUTOSEARCH_QUERY = "TAGS:SSB:MODE?";
    public static final String SCPICMD_5G_TAGS_MIBSYNC_QUERY = "TAGS:MIB?";
    public static final String SCPICMD_5G_TAGS_SIBSYNC_QUERY = "TAGS:SIB?";


    /*RTS-A*/
    public static final String SCPICMD_5G_RTSA_MODE = "REALtime:MODE ";
    public static final String SCPICMD_5G_RTSA_SWEEP_MODE = "REALtime:SWEEp:MODE";
    public static final String SCPICMD_5G_RTSA_SCALE_AUTO = "REALtime:SCALe:AUTO";


    /* System */
	public static final String SCPICMD_5G_SYS_FW = "SYSTem:VERSion?";
	public static final String SCPICMD_5G_SYS_SN = "SYSTem:SERIal?";
	public static final String SCPICMD_5G_SYS_BATTERY_REMAINS   = "SYSTem:BATTery:REMAIN?";
	public static final String SCPICMD_5G_SYS_BATTERY_STATUS    = "SYSTem:BATTery:STATus?";
	/**
	 * The feed port setter ends in a space for its value. Start, stop and the DATA? query below
	 * take no argument.
	 */
	public static final String SCPICMD_5G_SYS_FEED_PORT =   "SYSTem:FEED:PORT ";
	public static final String SCPICMD_5G_SYS_FEED_START = "SYSTem:FEED:STARt";
	public static final String SCPICMD_5G_SYS_FEED_STOP =   "SYSTem:FEED:STOP";
	public static final String SCPICMD_5G_SYS_FEED_DATA =   "SYSTem:FEED:DATA?";
	/**
	 * Query whose reply lists enabled software options, matched against the option codes that
	 * follow.
	 */
	public static final String SCPICMD_5G_SYS_SW_OPTIONS =  "SYSTem:OPTion:ENAable:STATus?";
    /**
     * SW_OPTION_6G and SW_OPTION_6GO hold the same code, so an equality test against either
     * matches the same reply text.
     */
    public final static String SW_OPTION_6G                 = "F001";
    public final static String SW_OPTION_6GO                = "F001";
    /**
     * F018 is a prefix of F018O, and F002 is a prefix of F002N, F002O and F002NO. A substring or
     * prefix test on the reply therefore cannot tell these apart, while an exact equality test
     * can.
     */
    public final static String SW_OPTION_18G                = "F018";
    public final static String SW_OPTION_18GO               = "F018O";
    public final static String SW_OPTION_40G                = "F002";
    public final static String SW_OPTION_40GN               = "F002N";
    public final static String SW_OPTION_40GO               = "F002O";
    public final static String SW_OPTION_40GNO              = "F002NO";

	/**
	 * A paired lock and unlock command for the instrument's touch screen, each sent with no
	 * argument.
	 */
	public static final String SCPICMD_5G_SYS_SCREEN_LOCK = "SYSTem:TOUCh:LOCK";
	public static final String SCPICMD_5G_SYS_SCREEN_UNLOCK = "SYSTem:TOUCh:UNLOck";

	/* IA*/
    public static final String SCPICMD_5G_IA_LIMIT_MODE = "INTERference:LIMIt:DISPlay:LINE:MODE";
    public static final String SCPICMD_5G_IA_LIMIT_AMPL = "INTERference:LIMIt:DISPlay:LINE:AMPlitude";
    public static final String SCPICMD_5G_IA_DUAL_GATE = "INTERference:GATEd:DUAL:WINdow:MODE ";

    public static final String SCPICMD_5G_IA_AMPL_EXT_OFFS = "INTERference:AMPlitude:EXTernal ";
    public static final String SCPICMD_5G_IA_AMPL_ATTE = "INTERference:AMPlitude:ATTenuation ";
    public static final String SCPICMD_5G_IA_AMPL_MODE = "INTERference:AMPlitude:MODE ";
    public static final String SCPICMD_5G_IA_AMPL_PRE1 = "INTERference:AMPlitude:PREAmp:FIRSt ";
    public static final String SCPICMD_5G_IA_AMPL_PRE2 = "INTERference:AMPlitude:PREAmp:SECOnd ";
    public static final String SCPICMD_5G_IA_AMPL_AUTO = "INTERference:AMPlitude:AUTO:PREAmp ";
    public static final String SCPICMD_5G_IA_AMPL_OFFS_MODE = "INTERference:AMPlitude:EXTernal:MODE ";
    public static final String SCPICMD_5G_IA_AMPL_SCAL_DIV = "INTERference:AMPlitude:SCALe ";

    public static final String SCPICMD_5G_IA_FREQ_LINK = "INTERference:CHANnel:LINK ";
    public static final String SCPICMD_5G_IA_FREQ_CHAN_STD = "INTERference:CHANnel:NUMber ";
    public static final String SCPICMD_5G_IA_FREQ_START = "INTERference:FREQuency:STARt ";
    public static final String SCPICMD_5G_IA_FREQ_STOP = "INTERference:FREQuency:STOP ";
    public static final String SCPICMD_5G_IA_FREQ_CENTER = "INTERference:FREQuency:CENTer ";
    public static final String SCPICMD_5G_IA_FREQ_SPAN = "INTERference:FREQuency:SPAN ";

    public static final String SCPICMD_5G_IA_GATED_SIGNAL = "INTERference:GATEd:SIGNal ";
    public static final String SCPICMD_5G_IA_GATED_TRIGGER = "INTERference:GATEd:TRIGger:MODE ";
    public static final String SCPICMD_5G_IA_GATED_SWEEP = "INTERference:GATEd:SWEEp:MODE ";
    public static final String SCPICMD_5G_IA_GATED_SWEEP_ZERO = "INTERference:GATEd:SWEEp:MEASure:SELect"; /*ZEROSPAN*/
    public static final String SCPICMD_5G_IA_GATE_DELAY2ND = "INTERference:GATEd:DELAy:SECond "; /* 2nd delay for dual window */
    public static final String SCPICMD_5G_IA_GATE_DELAY = "INTERference:GATEd:DELAy ";
    public static final String SCPICMD_5G_IA_GATE_LENGTH = "INTERference:GATEd:LENGth ";
    public static final String SCPICMD_5G_IA_GATE_PERIOD_MODE = "INTERference:GATEd:PERIod:TYPE ";
    public static final String SCPICMD_5G_IA_GATE_PERIOD = "INTERference:GATEd:PERIod ";
    public static final String SCPICMD_5G_IA_GATE_ZEROSPAN_TIME = "INTERference:GATEd:SPAN:TIME ";

    public static final String SCPICMD_5G_IA_AVG = "INTERference:AVERage ";

    public static final String SCPICMD_5G_IA_RBW = "INTERference:RBW ";
    public static final String SCPICMD_5G_IA_RBW_MODE = "INTERference:RBW:MODE ";
    public static final String SCPICMD_5G_IA_SWEEP_TIME = "INTERference:SWEEp:TIME ";

    public static final String SCPICMD_5G_IA_VBW = "INTERference:VBW ";
    public static final String SCPICMD_5G_IA_VBWRBW = "INTERference:VBW:RBW ";

    public static final String SCPICMD_5G_IA_VBW_MODE = "INTERference:VBW:MODE ";

    public static final String SCPICMD_5G_IA_SWEEP_ONCE = "INTERference:SWEEp:ONCE ";
	public static final String SCPICMD_5G_IA_SWEEP_HOLD = "INTERference:SWEEp:HOLD ";
    /**
     * Despite its MODE name, the value is INTERference:SWEEp:TYPE, the same string as
     * SCPICMD_5G_SWEEP_TYPE.
     */
    public static final String SCPICMD_5G_IA_SWEEP_MODE = "INTERference:SWEEp:TYPE";

    public static final String SCPICMD_5G_IA_TRAC_DET = "INTERference:TRAce:DETector ";

    public static final String SCPICMD_5G_IA_TRIGGER = "INTERference:TRIGger:MODE ";

    /**
     * Each MARKer entry here holds a literal '#' right after MARKer, where SCPI puts a numeric
     * suffix to choose one of several like nodes. The text is thus a pattern, and sent unchanged
     * it names no marker.
     */
    public static final String SCPICMD_5G_IA_MARKER = "INTERference:MARKer#";
    public static final String SCPICMD_5G_IA_MARKER_TYPE = "INTERference:MARKer#:TYPE";
    public static final String SCPICMD_5G_IA_MARKER_ALWAYS = "INTERference:MARKer#:ALWAys";
    public static final String SCPICMD_5G_IA_MARKER_FREQ = "INTERference:MARKer#:FREQuency";
    public static final String SCPICMD_5G_IA_MARKER_AMPL = "INTERference:MARKer#:AMPLitude";
	public static final String SCPICMD_5G_IA_MARKER_DELTA_FREQ = "INTERference:MARKer#:DELTa:FREQuency";
	public static final String SCPICMD_5G_IA_MARKER_DELTA_AMPL = "INTERference:MARKer#:DELTa:AMPLitude";
    /**
     * These two are queries and also contain the '#', so they are rewritten like the setters above
     * before sending.
     */
    public static final String SCPICMD_5G_IA_MAKKER_RESULT = "INTERference:MARKer#:RESUlt:POWer?";
    public static final String SCPICMD_5G_IA_MARKER_DELTA_RESULT = "INTERference:MARKer#:DELTa:RESUlt:POWer?";
    public static final String SCPICMD_5G_IA_MODE = "INTERference:MODE ";

    /**
     * These marker actions have no '#', so unlike the lines above they are sent with no marker
     * number in them.
     */
    public static final String SCPICMD_5G_IA_MARKER_TO_START = "INTERference:MARKer:MOVE:STARt";
    public static final String SCPICMD_5G_IA_MARKER_TO_STOP = "INTERference:MARKer:MOVE:STOP";
    public static final String SCPICMD_5G_IA_MARKER_TO_CENTER = "INTERference:MARKer:MOVE:CENTer";
    public static final String SCPICMD_5G_IA_MARKER_SEARCH_PEAK = "INTERference:MARKer:SEARch:PEAK";
    public static final String SCPICMD_5G_IA_MARKER_SEARCH_NEXT = "INTERference:MARKer:SEARch:NEXT";
    public static final String SCPICMD_5G_IA_MARKER_SEARCH_MIN = "INTERference:MARKer:SEARch:MIN";
    public static final String SCPICMD_5G_IA_MARKER_SEARCH_RIGHT = "INTERference:MARKer:SEARch:RIGHt";
    public static final String SCPICMD_5G_IA_MARKER_SEARCH_LEFT = "INTERference:MARKer:SEARch:LEFT";
    public static final String SCPICMD_5G_IA_MARKER_ALL_OFF = "INTERference:MARKer:OFF:ALL";
    public static final String SCPICMD_5G_IA_SCALE_AUTO = "INTERference:SCALe:AUTO";

    /**
     * Holds the same string as SCPICMD_5G_IA_MARKER, '#' included, so the two names cannot be told
     * apart by value.
     */
    public static final String SCPICMD_5G_IA_RESET = "INTERference:MARKer#";
}
