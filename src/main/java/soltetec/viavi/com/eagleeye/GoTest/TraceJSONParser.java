package soltetec.viavi.com.eagleeye.GoTest;

import android.util.Log;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceJSONParser {
	private String debugTrace = null;
	private String strDateTime, strTimestamp, strfirmwareVersion, strLatitude, strLongitude;
	private String datetime, latitude, longitude, time, timestamp;
	private String latAzimuth, latDeg, latMin, latSec, lonAzimuth, lonDeg, lonMin, lonSec, unit;
	private String length;
	private String strCenterFreq, strStartFreq, strStopFreq, strSpan, strRefLevel, strScaleDiv;
	private String strAttenMode, strPreamp1, strPreamp2, strExtOffset, strExtOffsetMode;
	private String strRBW, strVBW, strRBWMode, strVBWMode, strVBWRBW, strAverage;
	private String strSweepType, strHold, strGatedSweep, strSelectGatedSweep, strAutoPreamp, strSpanGate;
	private String strRadioFrequency, strPattern2Slot, strTechMode;
	private String strFreqRange, strUsedNTypePort, strSlotNo, strStartSymbolNo, strSymbolWidth;
	private String strDlSlot, strUlSlot, strSelectSymbolComp;
	private String strSSBFrequency, strSSBPeriodicity, ssbBlockPattern ;
	private String strPciMode, strPciValue ;
	private String strSSBSCS, strDlSymbol, strUlSymbol;
	private String strBandwidth ;
	private String strLTEBandwidth;
	private String strLTESubFrameAssignment  ;
	private String strLTESpecialSubFrameAssignment ;
	private String strSyncStatus, strSyncGSCN, strSib1Mode ;


	private String TAG = "TraceJSONParser";
	private String str = "[]";

	private int m_nErrorCount = 0;

	private int nAttenuation = -1;
	
	public Trace parsing(String respTrace) {
		new StringBuffer();

		Trace tra = new Trace();
		String datastr = "";
		String strDataVersion ="";

		if (respTrace.contains("\\n")) {

			respTrace.indexOf("\\n");
			respTrace.matches(".*\\n");
			String cc = respTrace.replaceAll("\\n", "");
			respTrace = cc;


		}

		JSONObject jsonObj = null;
		try {

			jsonObj = new JSONObject(respTrace);
			JSONObject json_info = null;

			json_info = jsonObj.getJSONObject("information");
			strDateTime = json_info.getString("datetime");

			if (json_info.has("firmwareVersion")) {
				strfirmwareVersion = json_info.getString("firmwareVersion");
			}

			if (json_info.has("dataVersion")) {
				strDataVersion = json_info.getString("dataVersion");
			} else {
				strDataVersion = "1.0";
			}
			float fDataVersion = Float.parseFloat(strDataVersion);

			strLatitude = json_info.optString("latitude", "null");
			strLongitude = json_info.optString("longitude", "null");
			tra.setNS(json_info.optString("latAzimuth", "null"));
			tra.setLatDeg(json_info.optString("latDeg", "null"));
			tra.setLatMin(json_info.optString("latMin", "null"));
			tra.setLatSec(json_info.optString("latSec", "null"));
			tra.setEW(json_info.optString("lonAzimuth", "null"));
			tra.setLonDeg(json_info.optString("lonDeg", "null"));
			tra.setLonMin(json_info.optString("lonMin", "null"));
			tra.setLonSec(json_info.optString("lonSec", "null"));

			strTimestamp = json_info.getString("timestamp");


			// Data version 1.1 and later carries the measurement settings in a separate "config" object
			if (fDataVersion >= 1.1)
			{
				JSONObject json_config = null;

				json_config = jsonObj.getJSONObject("config");

				if (json_config.has("centerFrequency")) {
					strCenterFreq = json_config.getString("centerFrequency");
					tra.setCenterFreqStr(strCenterFreq);
				}

				if (json_config.has("startFrequency")) {
					strStartFreq = json_config.getString("startFrequency");
					tra.setStartFreqStr(strStartFreq);
				}

				if (json_config.has("stopFrequency")) {
					strStopFreq = json_config.getString("stopFrequency");
					tra.setStopFreqStr(strStopFreq);
				}

				if (json_config.has("spanFrequency")) {
					strSpan = json_config.getString("spanFrequency");
					tra.setSpanStr(strSpan);
				}

				if (json_config.has("referenceLevel")) {
					strRefLevel = json_config.getString("referenceLevel");
					tra.setReferenceLevel(strRefLevel);

				}
				if (json_config.has("scaleDivision")) {
					strScaleDiv = json_config.getString("scaleDivision");
					tra.setScale(strScaleDiv);
				}

				if (json_config.has("attenuationValue")) {
					nAttenuation = json_config.getInt("attenuationValue");
					tra.setAttenuation(nAttenuation);
				}
				if (json_config.has("attenuationMode")) {
					strAttenMode = json_config.getString("attenuationMode");
				}
				if (json_config.has("firstAmp")) {
					strPreamp1 = json_config.getString("firstAmp");
					tra.setPreamp(strPreamp1);
				}

				if (json_config.has("secondAmp")) {
					strPreamp2 = json_config.getString("secondAmp");
					tra.setPreampSecond(strPreamp2);
				}

				if (json_config.has("externalOffset")) {
					strExtOffset = json_config.getString("externalOffset");
				}
				if (json_config.has("externalOffsetMode")) {
					strExtOffsetMode = json_config.getString("externalOffsetMode");
				}
				if (json_config.has("resolutionBandwidth")) {
					strRBW = json_config.getString("resolutionBandwidth");
					tra.setRBW(strRBW);
				}
				if (json_config.has("videoBandwidth")) {
					strVBW = json_config.getString("videoBandwidth");
					tra.setVBW(strVBW);
				}
				if (json_config.has("resolutionBandwidthMode")) {
					strRBWMode = json_config.getString("resolutionBandwidthMode");
				}
				if (json_config.has("videoBandwidthMode")) {
					strVBWMode = json_config.getString("videoBandwidthMode");
				}
				if (json_config.has("videoPerResolutionBandwidth")) {
					strVBWRBW = json_config.getString("videoPerResolutionBandwidth");
					tra.setVBWRBW(strVBWRBW);
				}
				if (json_config.has("average")) {
					strAverage = json_config.getString("average");
				}

				if (json_config.has("typeSweepMode")) {
					strSweepType = json_config.getString("typeSweepMode");
				}
				if (json_config.has("holdMeasure")) {
					strHold = json_config.getString("holdMeasure");
				}
				if (json_config.has("modeGatedSweep")) {
					strGatedSweep = json_config.getString("modeGatedSweep");
					tra.setGatedSweepMode(strGatedSweep);
				}
				if (json_config.has("selectModeGatedSweep")) {
					strSelectGatedSweep = json_config.getString("selectModeGatedSweep");
					tra.setselectModeGatedSweep(strSelectGatedSweep);
				}
				if (json_config.has("autoPreampMode")) {
					strAutoPreamp = json_config.getString("autoPreampMode");
					tra.setAutoPreamp(strAutoPreamp);
				}

				if (json_config.has("spanFrequencyGATE")) {
					strSpanGate = json_config.getString("spanFrequencyGATE");
					tra.setSpanGate(strSpanGate);
				}

				if (json_config.has("ssbBlockPattern")) {
					ssbBlockPattern = json_config.getString("ssbBlockPattern");
					tra.setSSBBlockPattern(ssbBlockPattern);
				}

				if (json_config.has("periodicity")) {
					strSSBPeriodicity = json_config.getString("periodicity");
					tra.setSSBPeriodicity(strSSBPeriodicity);
				}

				if (json_config.has("syncSSBCenterFreq")) {
					strSSBFrequency = json_config.getString("syncSSBCenterFreq");
					tra.setSSBFrequency(strSSBFrequency);
				}

				if (json_config.has("pciMode")) {
					strPciMode = json_config.getString("pciMode");
					tra.setPCIMode(strPciMode);
				}

				if (json_config.has("pciValue")) {
					strPciValue = json_config.getString("pciValue");
					tra.setPCIValue(strPciValue);
				}

				if (json_config.has("bandwidth")) {
					strBandwidth = json_config.getString("bandwidth");
					tra.setBandwidth(strBandwidth);
				}
				if (json_config.has("syncGSCN")) {
					strSyncGSCN = json_config.getString("syncGSCN");
					tra.setSyncGSCN(strSyncGSCN);
				}
				if (json_config.has("ssbSCS")) {
					strSSBSCS = json_config.getString("ssbSCS");
					tra.setSSBSCS(strSSBSCS);
				}
				if (json_config.has("freqRange")) {
					strFreqRange = json_config.getString("freqRange");
					tra.setFrequencyRange(strFreqRange);
				}
				if (json_config.has("slotNo")) {
					strSlotNo = json_config.getString("slotNo");
					tra.setSlotNo(strSlotNo);
				}
				if (json_config.has("startSymbolNo")) {
					strStartSymbolNo = json_config.getString("startSymbolNo");
					tra.setStartSymbolNo(strStartSymbolNo);
				}
				if (json_config.has("symbolWidth")) {
					strSymbolWidth = json_config.getString("symbolWidth");
					tra.setSymbolWidth(strSymbolWidth);
				}
				if (json_config.has("dlSymbol")) {
					strDlSymbol = json_config.getString("dlSymbol");
					tra.setDlSymbol(strDlSymbol);
				}

				if (json_config.has("ulSymbol")) {
					strUlSymbol = json_config.getString("ulSymbol");
					tra.setUlSymbol(strUlSymbol);
				}

				if (json_config.has("dlSlot")) {
					strDlSlot = json_config.getString("dlSlot");
					tra.setDlSlot(strDlSlot);
				}
				if (json_config.has("ulSlot")) {
					strUlSlot = json_config.getString("ulSlot");
					tra.setUlSlot(strUlSlot);
				}
				if (json_config.has("selectSymbolPhaseComp")) {
					strSelectSymbolComp = json_config.getString("selectSymbolPhaseComp");
					tra.setSelectSymbolComp(strSelectSymbolComp);
				}
				if (json_config.has("usedNTypePort")) {
					strUsedNTypePort = json_config.getString("usedNTypePort");
					tra.setUsedNTypePort(strUsedNTypePort);
				}
				if (json_config.has("radioFrequency")) {
					strRadioFrequency = json_config.getString("radioFrequency");
					tra.setRadioFrequency(strRadioFrequency);
				}
				if (json_config.has("pattern2Slot")) {
					strPattern2Slot = json_config.getString("pattern2Slot");
					tra.setPattern2Slot(strPattern2Slot);
				}
				if (json_config.has("techMode")) {
					strTechMode = json_config.getString("techMode");
					Log.d(TAG, "dataversion techMode = " + strTechMode);
					tra.setTechMode(strTechMode);
				}

				if (json_config.has("sib1Mode")) {
					strSib1Mode = json_config.getString("sib1Mode");
					tra.setSib1Mode(strSib1Mode);
				}
				if (json_config.has("lteSpecialSubFrameAssignment")) {
					strLTESpecialSubFrameAssignment = json_config.getString("lteSpecialSubFrameAssignment");
					tra.setSpecialSubFrameAssignment(strLTESpecialSubFrameAssignment);
				}
				if (json_config.has("lteSubFrameAssignment")) {
					strLTESubFrameAssignment = json_config.getString("lteSubFrameAssignment");
					tra.setSubFrameAssignment(strLTESubFrameAssignment);
				}
				if (json_config.has("ltebandwidthEnum")) {
					strLTEBandwidth = json_config.getString("ltebandwidthEnum");
					Log.d(TAG, "dataversion ltebandwidthEnum = " + strLTEBandwidth);
					tra.setLTEBandwidth(strLTEBandwidth);
				}
				if (json_config.has("syncStatus")) {
					strSyncStatus = json_config.getString("syncStatus");
					Log.d(TAG, "dataversion syncStatus = " + strSyncStatus);
					tra.setSyncStatus(strSyncStatus);
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "json config err = " + e.getMessage());
		}

		try {
			JSONArray tempArr = null;
			JSONObject json_result = null;
			JSONArray json_data = null;
			JSONObject json_values = null;
			JSONObject json_dataValue = null;

			String strNumTrace="";

			// Version 1.0 keeps settings and trace values together in the first "results" entry
			if (strDataVersion.equals("1.0") ) {
				JSONArray jsonArray = jsonObj.getJSONArray("results");

				json_values = jsonArray.getJSONObject(0);

				if (json_values.has("centerFrequency")) {
					strCenterFreq = json_values.getString("centerFrequency");
					tra.setCenterFreqStr(strCenterFreq);
				}
				if (json_values.has("startFrequency")) {
					strStartFreq = json_values.getString("startFrequency");
					tra.setStartFreqStr(strStartFreq);
				}
				if (json_values.has("stopFrequency")) {
					strStopFreq = json_values.getString("stopFrequency");
					tra.setStopFreqStr(strStopFreq);
				}
				if (json_values.has("spanFrequency")) {
					strSpan = json_values.getString("spanFrequency");
					tra.setSpanStr(strSpan);
				}

				if (json_values.has("referenceLevel")) {
					strRefLevel = json_values.getString("referenceLevel");
				}
				if (json_values.has("scaleDivision")) {
					strScaleDiv = json_values.getString("scaleDivision");
				}
				if (json_values.has("attenuationValue")) {
					nAttenuation = json_values.getInt("attenuationValue");
					tra.setAttenuation(nAttenuation);
				}
				if (json_values.has("attenuationMode")) {
					strAttenMode = json_values.getString("attenuationMode");
				}
				if (json_values.has("firstAmp")) {
					strPreamp1 = json_values.getString("firstAmp");
					tra.setPreamp(strPreamp1);
				}
				if (json_values.has("externalOffset")) {
					strExtOffset = json_values.getString("externalOffset");
				}
				if (json_values.has("externalOffsetMode") && json_values.has("resolutionBandwidth")) {
					strRBW = json_values.getString("resolutionBandwidth");
					tra.setRBW(strRBW);
				}

				if (json_values.has("videoBandwidth")) {
					strVBW = json_values.getString("videoBandwidth");
					tra.setVBW(strVBW);
				}
				if (json_values.has("resolutionBandwidthMode")) {
					strRBWMode = json_values.getString("resolutionBandwidthMode");
				}
				if (json_values.has("videoBandwidthMode")) {
					strVBWMode = json_values.getString("videoBandwidthMode");
				}
				if (json_values.has("videoPerResolutionBandwidth")) {
					strVBWRBW = json_values.getString("videoPerResolutionBandwidth");
				}
				if (json_values.has("average")) {
					strAverage = json_values.getString("average");
				}

				if (json_values.has("typeSweepMode")) {
					strSweepType = json_values.getString("typeSweepMode");
				}
				if (json_values.has("holdMeasure")) {
					strHold = json_values.getString("holdMeasure");
				}
				if (json_values.has("modeGatedSweep")) {
					strGatedSweep = json_values.getString("modeGatedSweep");
				}

				if (json_values.has("length")) {
					strNumTrace = json_values.getString("length");
				}

				Log.d(TAG, "trace length = " + strNumTrace);

				json_values.getString("time");
				json_values.getString("unit");

				tempArr = json_values.getJSONArray("value");

				Log.d(TAG, "trace length2 = " + tempArr.length());
			}
			else
			{
				try {
					json_result = jsonObj.getJSONObject("results");
					json_data = json_result.getJSONArray("data");
					json_dataValue = json_data.getJSONObject(0);

					if (json_dataValue.has("length")) {
						strNumTrace = json_dataValue.getString("length");
					}
					json_dataValue.getString("time");
					json_dataValue.getString("unit");


					try {
						tempArr = json_dataValue.getJSONArray("value");
					} catch (JSONException e) {
						json_dataValue.getString("value");
						Log.e(TAG, "json array exception = " + e.getMessage());
					}


				} catch (Exception e) {
					e.getMessage();
				}
			}

			if (strNumTrace.equals("")) {
				Log.e(TAG, "json strnum exception = " + strNumTrace);

				return null;
			} else if (tempArr == null) {
				Log.e(TAG, "json value array missing");

				return null;
			} else {
				if (Integer.parseInt(strNumTrace) != tempArr.length()) {
					Log.d(TAG, "trace length result = " + tempArr.length());
					return null;
				} else {

					// Read up to 501 trace points, stripping stray characters from each value
					for (int i = 0; i < 501; i++) {
						try {
							datastr = tempArr.getString(i);

							datastr = getOnlyDigits(datastr);

							try {
								if (datastr.contains("\n") ||datastr.contains("\r") || datastr.contains("#")) {
									Log.d(TAG, "wrong data = " + datastr);

									datastr = getOnlyDigits(datastr);
									datastr = datastr.replaceAll(" ", "");
									datastr = datastr.replaceAll("#", "");
									datastr = datastr.replace("\u000B", "");
									datastr = datastr.replace("\t", "");

									Log.d(TAG, "fixed data = " + datastr);
								}
								datastr = datastr.replace("\u000B", "");
								datastr = datastr.replace("\t", "");
								tra.addTdata(datastr);
							} catch (Exception e) {
								Log.d(TAG, "parsing error = " + datastr + " / " + e.getMessage());
							}
						} catch (JSONException jsonEx) {
							Log.e(TAG, "result exception = " + jsonEx.toString() + " / " + jsonEx.getMessage());
							break;
						}
					}
					debugTrace = respTrace;
				}
			}
		} catch (JSONException e) {

			Log.e(TAG, "json err = " + e.getMessage());

			return null;
		}

		return tra;
	}

	private static String getOnlyDigits(String s) {
		Pattern pattern = Pattern.compile("[^0-9-.]");
		String number = pattern.matcher(s).replaceAll("");

		return number;
	}

	private static String getOnlyStrings(String s) {
		Pattern pattern = Pattern.compile("[^a-z A-Z]");
		String number = pattern.matcher(s).replaceAll("");

		return number;
	}

	public String removeSpecialCharacter(String data) {
		String removedSpecialChar = data;

		if (removedSpecialChar.contains("#")) {
			removedSpecialChar = removedSpecialChar.replaceAll("#", "");
		}

		return removedSpecialChar;
	}
}
