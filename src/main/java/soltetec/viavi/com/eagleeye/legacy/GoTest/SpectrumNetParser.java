package soltetec.viavi.com.eagleeye.legacy.GoTest;

/**
 * Holder the map screen keeps for spectrum-net files. The files themselves are read with Jackson
 * into ona800's SpectrumNetData, so this parser carries no state of its own.
 */
public class SpectrumNetParser {
}
