/*
 * A spectrum-control screen that copies spectrum-analyzer setup values from a SpectrumSetupData
 * into its own fields and onto its text and image views. refreshSpectrumValue turns frequency,
 * span and bandwidth strings into Hz strings, writes them back into the shared m_specData and sets
 * labels, preamp and attenuation icons and the chart's Y axis. refreshSpectrumValue_TAGS does the
 * same for TAGS timing values, but only when mTAGSMode is "1", and uses -999 plus per-field flag
 * arrays to decide between a value and "---". Views, mService and the flag arrays are
 * dereferenced, so they must be set before either refresh runs. Any exception is logged, and the
 * rest of that refresh is skipped.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity  {

	/**
	 * Takes the reference level and mScale as the chart's Y-axis settings at the end of
	 * refreshSpectrumValue.
	 */
	private ChartService_spectrum_control mService;

	/**
	 * The defaults are used only until the first refresh, which overwrites each of these with the
	 * value taken from the setup data.
	 */
	private String mCenterFreq = "100000000";
	private String mStartFreq = "9900000";
	private String mStopFreq = "11000000";
	private String mSpan = "1000000";
	private String mRBW = "100000";
	private String mRefLevel = "0";
	/**
	 * Read only as the second argument to mService.setYAxis; no refresh in this class changes it.
	 */
	private String mScale = "10";
	private String mAutoPreamp = "On";
	private String mPreamp = "0";
	private String mPreamp2 = "Off";
	private String mAtten = "0";
	/**
	 * "0" selects the auto attenuation icon and any other value the manual one; a null value is
	 * replaced by "Auto" during the refresh.
	 */
	private String mAttenMode = "0";
	private String mVBW = "0";
	/**
	 * "CA5G" or "ONA" route span handling through the gated-sweep branch; any other value,
	 * including this default, uses the length rule for the span.
	 */
	private String mTargetType = "CA4G";

	/**
	 * Holds the formatted gate span from the gated-sweep branch, the same string that is written
	 * into m_specData.
	 */
	private String mTDD_Span;

	TextView tv_center1, tv_start1, tv_stop1, tv_span1;
	TextView tv_bw_rbw2, tv_bw_vbw2;

	TextView tv_amp_ref1;
	TextView tv_amp_atten1;

	/**
	 * Becomes false only when the auto-preamp string equals "Off"; any other non-null string sets
	 * it true.
	 */
	private boolean m_bAutoPreamp;
	/**
	 * When true, the VBW label shows "---", but the scaled VBW is still stored in mVBW.
	 */
	private boolean m_isTAGSModeOn;

	// per-field update flags for the NR and LTE TDD values
	private boolean[] m_bTAGS_NR_TDDUpdate;
	/**
	 * LTE indexes 0 to 2 gate subframe, special subframe and bandwidth. NR indexes 0 to 4 gate
	 * downlink slot, uplink slot, downlink symbol, uplink symbol and pattern-2 slot. A false flag
	 * shows "---" even for a valid value.
	 */
	private boolean[] m_BTAGS_LTE_TDDUpdate;

	TextView tv_specCtl_info_center_v;
	TextView tv_specCtl_info_start_v;
	TextView tv_specCtl_info_stop_v;
	TextView tv_specCtl_info_span_v;
	TextView tv_specCtl_info_rbw_v;
	TextView tv_specCtl_info_atten_v;

	TextView tv_specCtrl_preamp_v;
	TextView tv_specCtrl_preamp2_v;



	// TAGS values
	TextView tv_tags_technology_value;          // "tags" technology 5G NR
	TextView tv_tags_ssb_frequency_value;       // "tags" Frequency
	TextView tv_tags_gscn_value;                // "tags" GSCN
	TextView tv_tags_downlinkslot_value;        // "tags" DownlinkSlot
	TextView tv_tags_uplinkslot_value;          // "tags" UplinkSlot
	TextView tv_tags_downlink_symbol_value;     // "tags" DownlinkSymbol
	TextView tv_tags_uplink_symbol_value;       // "tags" UplinkSymbol
	TextView tv_tags_pattern2slot_value;        // "tags" Pattern2Slot
	TextView tv_tags_slotno_value;              // "tags" SlotNo
	TextView tv_tags_startsymbolno_value;       // "tags" StartSymbolNo
	TextView tv_tags_symbolwidth_value;         // "tags" SymbolWidth
	TextView tv_tags_lte_subframe_value;
	TextView tv_tags_lte_bandwidth_value;
	TextView tv_tags_lte_specialsubframe_value;


	ImageView iv_amp_autopreamp;
	ImageView iv_amp_preamp;
	ImageView iv_amp_atten;
	ImageView iv_amp_preamp2;

	/**
	 * Receives the scaled span, gate span, frequency and TAGS values produced by the refreshes; it
	 * is a separate object from the one passed in as an argument.
	 */
	SpectrumSetupData m_specData = new SpectrumSetupData();
	
	// ===========================================================
	// TAGS settings
	// ===========================================================
	private String mTAGSMode;
	/**
	 * "NR" shows the 5G NR label and any other non-null value shows LTE; the LTE-only rows are
	 * filled only when this equals "LTE".
	 */
	private String mTAGS_Technology;
	private String mTAGS_SSBFrequency;
	private String mTAGS_GSCN;
	private String mTAGS_DownlinkSlot;
	private String mTAGS_UplinkSlot;
	private String mTAGS_DownlinkSymbol;
	private String mTAGS_UplinkSymbol;
	private String mTAGS_SlotNo;
	private String mTAGS_StartSymbolNo;
	private String mTAGS_SymbolWidth;
	private String mTAGS_Pattern2Slot;
	/**
	 * Chooses, for CA5G or ONA targets, between the gated branch, which also shows SPAN_GATE, and
	 * the branch that always scales span by 1000000.
	 */
	private boolean mTDD_isGatedSweepMode;
	private String  mTAGS_LTESubFrame;
	private String  mTAGS_LTESpecialSubFrame;
	private String  mTAGS_LTEBandwidth;
	private String  mTAGS_SyncStatus;
	

	// ===========================================================


	/**
	 * Set Spectrum values in page
	 *
	 * @param spectrumvalue the spectrum value parameter
	 */
	private void refreshSpectrumValue(SpectrumSetupData spectrumvalue) {
		// With grouping off, 1.0E8 formats as "100000000", so the result can be passed straight
		// back to Double.parseDouble.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(false); //no use of comma's

		String strTmp = null;
		double fVal;

		try {

			// All raw strings are copied into fields before any conversion, so a later parse
			// failure still leaves these unscaled values in the fields.
			mPreamp = spectrumvalue.getnPreampMode();
			mAtten = spectrumvalue.getnAttenuation();
			mRBW = spectrumvalue.getnRBW();
			mVBW = spectrumvalue.getnVBW();

			mCenterFreq = spectrumvalue.getLiCenterFreq();
			mStartFreq = spectrumvalue.getLiStartFreq();
			mStopFreq = spectrumvalue.getLiStopFreq();
			mSpan = spectrumvalue.getLiSpan();
			mRefLevel = spectrumvalue.getfRefLevel();
			String mTDD_SpanGate = spectrumvalue.getLiSpanGate();

			mAutoPreamp = spectrumvalue.getnAutoPreamp();
			mPreamp2 = spectrumvalue.getnPreamp2Mode();

			// Only these two target types look at the gated-sweep flag; every other target shares
			// the span code in the else branch.
			if(mTargetType.equals("CA5G") ||
			   mTargetType.equals("ONA"))
			{
				// SPAN_GATE value used only for gated sweep
			   if(mTDD_isGatedSweepMode)
			   {
				    // An empty SPAN_GATE string leaves fVal at 0, which formats as "0" and
				    // displays as a zero span.
				    fVal=0.0;
				    if(!(mTDD_SpanGate.equals("")))
					    fVal = Double.parseDouble(mTDD_SpanGate);

				    // values longer than 4 characters are taken as given, shorter ones are scaled by 1000000
				    if(mTDD_SpanGate.length()>4)
				    	fVal = fVal*1;
				    else
				        fVal = fVal*1000000;
				
				    // For example, gate "20" (length 2) becomes 20000000 and is formatted
				    // "20000000", while "20000000" (length 8) is kept unchanged.
				    strTmp = formatter.format(fVal); // formatted
				    mTDD_Span = strTmp;
				    m_specData.setLiSpanGate(strTmp);
				    
				    // The formatted string, not fVal, is parsed for display, so the label shows
				    // exactly what was stored in m_specData.
				    double dSpan = Double.parseDouble(strTmp);
				    tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation( dSpan, true));
				    tv_span1.setText(EagleeyeUtils.convertToStringRepresentation( dSpan, true));
				    
				    // In gated mode the span is rescaled and stored but not displayed, because
				    // both span labels already show the gate span.
				    fVal = Double.parseDouble(mSpan);
				    if(mSpan.length()>4)
				    	fVal = fVal*1;
				    else
				        fVal = fVal*1000000;
				    
					strTmp = formatter.format(fVal);// formatted		
					mSpan=strTmp;
					m_specData.setLiSpan(strTmp);
			   }
			   else
			   {
			
				    // Here the span is scaled without the length check, so "1" becomes "1000000"
				    // and "1000000" becomes "1000000000000".
				    fVal = Double.parseDouble(mSpan)*1000000; // multiplied 1000000  - MHz
					strTmp = formatter.format(fVal);// formatted		
					mSpan=strTmp;
					m_specData.setLiSpan(strTmp);
					
					 double dSpan = Double.parseDouble(strTmp);
				     tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation( dSpan, true));
				     tv_span1.setText(EagleeyeUtils.convertToStringRepresentation( dSpan, true));
			   }
			}
			else
			{
				// values longer than 4 characters are taken as given, shorter ones are scaled by 1000000
				fVal = Double.parseDouble(mSpan);
				// Same length rule as the gate span: "1" gives 1000000, while "1000000" (length 7)
				// stays 1000000.
				if(mSpan.length()>4)
					fVal = fVal*1;
				else
					fVal = fVal*1000000;
				strTmp = formatter.format(fVal);// formatted		
				mSpan=strTmp;
				m_specData.setLiSpan(strTmp);

				 double dSpan = Double.parseDouble(strTmp);
			     tv_specCtl_info_span_v.setText(EagleeyeUtils.convertToStringRepresentation( dSpan, true));
			     tv_span1.setText(EagleeyeUtils.convertToStringRepresentation( dSpan, true));
			}
			// Center, start and stop are always multiplied by 1000000, so "100" is stored and
			// displayed as 100000000.
			if (mCenterFreq != null) {

				fVal = Double.parseDouble(mCenterFreq)*1000000; // multiplied 1000000
				strTmp = formatter.format(fVal);// formatted
				mCenterFreq = strTmp;
				m_specData.setLiCenterFreq(strTmp);

                double dCF = Double.parseDouble(strTmp);
                tv_specCtl_info_center_v.setText(EagleeyeUtils.convertToStringRepresentation( dCF, true));
                tv_center1.setText(EagleeyeUtils.convertToStringRepresentation( dCF, true));
			}
			
			if (mStartFreq != null) {

				fVal = Double.parseDouble(mStartFreq)*1000000; // multiplied 1000000
				strTmp = formatter.format(fVal);// formatted
				mStartFreq = strTmp;
				m_specData.setLiStartFreq(strTmp);

                double dStart = Double.parseDouble(strTmp);
                tv_specCtl_info_start_v.setText(EagleeyeUtils.convertToStringRepresentation( dStart, true));
                tv_start1.setText(EagleeyeUtils.convertToStringRepresentation( dStart, true));
			}
			
			if (mStopFreq != null) {

				fVal = Double.parseDouble(mStopFreq)*1000000; // multiplied 1000000
				strTmp = formatter.format(fVal);// formatted
				mStopFreq = strTmp;
				m_specData.setLiStopFreq(strTmp);

                double dStop = Double.parseDouble(strTmp);
                tv_specCtl_info_stop_v .setText(EagleeyeUtils.convertToStringRepresentation(dStop, true));
                tv_stop1.setText(EagleeyeUtils.convertToStringRepresentation( dStop, true));
			}
			
			// Only the exact string "Off" turns auto preamp off; anything else, such as "On",
			// shows the on switch.
			if (mAutoPreamp != null) {
				
				if(mAutoPreamp.equals("Off")) {
					m_bAutoPreamp = false;
					iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
				} else {
					m_bAutoPreamp = true;
					iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
					}
			}

			if (mPreamp != null) {
				
				// As with auto preamp, any value other than "Off" shows on, including the default
				// "0".
				if(mPreamp.equals("Off")) 
				{
					iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
					tv_specCtrl_preamp_v.setText(R.string.set_off);
				} 
				else 
				{
				    iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
				    tv_specCtrl_preamp_v.setText(R.string.set_on);
				}
			}

			if (mPreamp2 != null) 
			{
				
				if(mPreamp2.equals("Off")) 
				{
					iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
					tv_specCtrl_preamp2_v.setText(R.string.set_off);
				} 
				else 
				{
				    iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
				    tv_specCtrl_preamp2_v.setText(R.string.set_on);
				    
				}
			}


            // Both modes display the same attenuation text; only the icon differs between "0"
            // (auto) and any other value (manual).
            if (mAttenMode != null) {

                if (mAttenMode.equals("0")) {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                    tv_amp_atten1.setText(mAtten + " dB");
                } else {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                    tv_amp_atten1.setText(mAtten + " dB");
                }
                tv_specCtl_info_atten_v.setText(mAtten + " dB");
            }
            else {
                // In the null case the info attenuation label is left untouched, and only the icon
                // and amplitude label are set.
                mAttenMode = "Auto";
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                tv_amp_atten1.setText(mAtten + " dB");
            }

			// Empty or null RBW is skipped, so the labels keep their previous text; "0.1" becomes
			// 100000.
			if (mRBW != null && !mRBW.equals("")) {

				fVal = Double.parseDouble(mRBW)*1000000; // multiplied 1000000
				strTmp = formatter.format(fVal);// formatted
				mRBW = strTmp;
				
				// The same scaled value goes to two labels, the amplitude panel with the false
				// flag and the info panel with the true flag.
				tv_bw_rbw2.setText(EagleeyeUtils.convertToStringRepresentation( Double.parseDouble(strTmp), false));

                tv_specCtl_info_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation( Double.parseDouble(strTmp), true));
			}

			if (mVBW != null && !mVBW.equals("")) {

				fVal = Double.parseDouble(mVBW)*1000000; // multiplied 1000000
				strTmp = formatter.format(fVal);// formatted
                Log.d("SpectrumControl", "refreshSpectrumValue" + " VBW = " + mVBW + " / " +strTmp);
				mVBW = strTmp;
				// The VBW is scaled and stored even when the label is blanked for TAGS mode.
				if(m_isTAGSModeOn)
				tv_bw_vbw2.setText("---");
				else
				tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation( Double.parseDouble(strTmp), false));
			}

			if (mRefLevel != null) {
				// Both strings must parse as floats; a failure here is caught below after all
				// earlier labels are already updated.
				mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
				tv_amp_ref1.setText(mRefLevel + " dBm");
			}

		} 
		catch (Exception e) 
		{
			// Any parse or null failure ends the refresh at that point, so views after the failing
			// value keep their old content.
			Log.e("SpectrumControl", e.getMessage());
		}
	}
	
	/**
	 * Set TAGS values in page
	 *
	 * @param spectrumvalue the spectrum value parameter
	 */
	private void refreshSpectrumValue_TAGS(SpectrumSetupData spectrumvalue) {
		// Formats the SSB frequency the same way as refreshSpectrumValue does, without comma
		// grouping.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(false); //no use of comma's
		String strTmp = null;
		double fVal;

		try {
            // The fields are refreshed from the argument even when TAGS mode is off, although the
            // views are then left unchanged.
            mTAGS_SSBFrequency = spectrumvalue.getSSBFrequency();
            mTAGS_GSCN = spectrumvalue.getGSCN();
            mTAGS_DownlinkSlot = spectrumvalue.getDownlinkSlot();
            mTAGS_UplinkSlot = spectrumvalue.getUplinkSlot();
            mTAGS_DownlinkSymbol = spectrumvalue.getDownlinkSymbol();
            mTAGS_UplinkSymbol = spectrumvalue.getUplinkSymbol();
            mTAGS_Pattern2Slot = spectrumvalue.getPattern2SLot();
            mTAGS_SlotNo = spectrumvalue.getSlotNo();
            mTAGS_StartSymbolNo = spectrumvalue.getStartSymbolNo();
            mTAGS_SymbolWidth = spectrumvalue.getSymbolWidth();
            mTAGS_Technology = spectrumvalue.getTechMode();            
            mTAGS_LTESubFrame = spectrumvalue.getLTESubFrame();
            mTAGS_LTESpecialSubFrame = spectrumvalue.getLTESpecialSubFrame();
            mTAGS_LTEBandwidth = spectrumvalue.getLTEBandwidth();
            mTAGS_SyncStatus = spectrumvalue.getTAGSSyncStatus();
          
            
            Log.d("SpectrumControl", "refreshSpectrumValue_TAGS sync = " + mTAGS_SyncStatus);

			// Only mode "1" updates views and m_specData; any other mode just keeps the copied
			// fields.
			if(mTAGSMode.equals("1")) 
			{
				if (mTAGS_Technology != null) {
					if(mTAGS_Technology.equals("NR"))
						tv_tags_technology_value.setText(R.string.tags_technology_5gnr);
					else
						tv_tags_technology_value.setText(R.string.tags_technology_lte);
				}
				if (mTAGS_SSBFrequency != null) {

					// Like the spectrum frequencies, "3500" is shown as 3500000000. The value is
					// displayed but not written into m_specData.
					fVal = Double.parseDouble(mTAGS_SSBFrequency)*1000000; // multiplied 1000000
					strTmp = formatter.format(fVal);
					Log.d("SpectrumControl", "ssb frequency = " + mTAGS_SSBFrequency + " / "  + strTmp );
					tv_tags_ssb_frequency_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(strTmp), true));
				}
				
				if (mTAGS_GSCN != null) {

					// Each integer TAGS value is parsed first, so a non-numeric string throws
					// before m_specData or the label is touched.
					int nTmp = Integer.parseInt(mTAGS_GSCN);
					m_specData.setGSCN(mTAGS_GSCN);

					// -999 marks a value with no reading; it is still stored in m_specData but
					// shown as "---".
					if( nTmp == -999) // a valid value is required
					{
						tv_tags_gscn_value.setText("---");
					}
					else
					tv_tags_gscn_value.setText(mTAGS_GSCN);
				}
				
				if (mTAGS_DownlinkSlot != null) {

					int nTmp = Integer.parseInt(mTAGS_DownlinkSlot);
					m_specData.setDownlinkSlot(mTAGS_DownlinkSlot);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_downlinkslot_value.setText("---");
			        }
					else
					{
						// Slot and symbol values need both a non-sentinel value and their update
						// flag to be shown.
						if(m_bTAGS_NR_TDDUpdate[0])
						{
			        	    tv_tags_downlinkslot_value.setText(mTAGS_DownlinkSlot);
						}
			            else 
						   tv_tags_downlinkslot_value.setText("---");
			        }
				} 

				if (mTAGS_UplinkSlot != null) {

					int nTmp = Integer.parseInt(mTAGS_UplinkSlot);
					m_specData.setUplinkSlot(mTAGS_UplinkSlot);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_uplinkslot_value.setText("---");
			        }
					else
					{
			            if(m_bTAGS_NR_TDDUpdate[1])
						{
			              tv_tags_uplinkslot_value.setText(mTAGS_UplinkSlot);
						}
				        else 
					      tv_tags_uplinkslot_value.setText("---");
			        }	
				}

				if (mTAGS_DownlinkSymbol != null) {

					int nTmp = Integer.parseInt(mTAGS_DownlinkSymbol);
					m_specData.setDownlinkSymbol(mTAGS_DownlinkSymbol);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_downlink_symbol_value.setText("---");
			        }
					else 
					{
		                if(m_bTAGS_NR_TDDUpdate[2])
						{
						   tv_tags_downlink_symbol_value.setText(mTAGS_DownlinkSymbol);
						}
			            else 
					       tv_tags_downlink_symbol_value.setText("---");
					}
				}

				if (mTAGS_UplinkSymbol != null) {

					int nTmp = Integer.parseInt(mTAGS_UplinkSymbol);
					m_specData.setUplinkSymbol(mTAGS_UplinkSymbol);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_uplink_symbol_value.setText("---");
			        }
					else {
			            if(m_bTAGS_NR_TDDUpdate[3])
						{
			              tv_tags_uplink_symbol_value.setText(mTAGS_UplinkSymbol);
						}
			            else 
			              tv_tags_uplink_symbol_value.setText("---");
			       }	
				}

				if (mTAGS_Pattern2Slot != null) {

					int nTmp = Integer.parseInt(mTAGS_Pattern2Slot);
					m_specData.setPattern2Slot(mTAGS_Pattern2Slot);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_pattern2slot_value.setText("---");
			        }
					else {
			            if(m_bTAGS_NR_TDDUpdate[4])
						{
			              tv_tags_pattern2slot_value.setText(mTAGS_Pattern2Slot);
						}
			            else 
			              tv_tags_pattern2slot_value.setText("---");
			       }	
				}

				if (mTAGS_SlotNo != null) {

					// Slot number, start symbol and symbol width have no update flag; any value
					// other than -999 is shown directly.
					int nTmp = Integer.parseInt(mTAGS_SlotNo);
					m_specData.setSlotNo(mTAGS_SlotNo);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_slotno_value.setText("---");
			        }
					else 
					tv_tags_slotno_value.setText(mTAGS_SlotNo);
				} 

				if (mTAGS_StartSymbolNo != null) {

					int nTmp = Integer.parseInt(mTAGS_StartSymbolNo);
					m_specData.setStartSymbolNo(mTAGS_StartSymbolNo);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_startsymbolno_value.setText("---");
			        }
					else 
					tv_tags_startsymbolno_value.setText(mTAGS_StartSymbolNo);
				} 

				if (mTAGS_SymbolWidth != null) {

					int nTmp = Integer.parseInt(mTAGS_SymbolWidth);
					m_specData.setSymbolWidth(mTAGS_SymbolWidth);

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_symbolwidth_value.setText("---");
			        }
					else 
					tv_tags_symbolwidth_value.setText(mTAGS_SymbolWidth);
				} 
			
				// LTE sub frame
				if (mTAGS_LTESubFrame != null && mTAGS_Technology.equals("LTE")) 
				{
					// LTE values are shown only, not stored in m_specData, and are checked only
					// when the technology is "LTE".
					int nTmp = Integer.parseInt(mTAGS_LTESubFrame);
	                strTmp=mTAGS_LTESubFrame;

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_lte_subframe_value.setText("---");
			        }
					else {
						// Index 0 of the LTE flag array gates the subframe, just as index 0 of the
						// NR array gates the downlink slot.
						if(m_BTAGS_LTE_TDDUpdate[0])
						{
							tv_tags_lte_subframe_value.setText(strTmp);
						}
			            else 
						   tv_tags_lte_subframe_value.setText("---");
					}
			
				}
			
			    // LTE special sub frame
				if (mTAGS_LTESpecialSubFrame != null && mTAGS_Technology.equals("LTE")) 
				{
					int nTmp = Integer.parseInt(mTAGS_LTESpecialSubFrame);
	                strTmp=mTAGS_LTESpecialSubFrame;

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_lte_specialsubframe_value.setText("---");
			        }
					else {
						if(m_BTAGS_LTE_TDDUpdate[1])
						{
							tv_tags_lte_specialsubframe_value.setText(strTmp);
						}
			            else 
						   tv_tags_lte_specialsubframe_value.setText("---");
					}
			
				}
				
				// LTE bandwidth
				if (mTAGS_LTEBandwidth != null && mTAGS_Technology.equals("LTE")) 
				{
					// The -999 test here reads the bandwidth value, which is also the text shown.
					int nTmp = Integer.parseInt(mTAGS_LTEBandwidth);
	                strTmp=mTAGS_LTEBandwidth;

					if( nTmp == -999) // a valid value is required
			        {
						tv_tags_lte_bandwidth_value.setText("---");
			        }
					else {
						if(m_BTAGS_LTE_TDDUpdate[2])
						{
							tv_tags_lte_bandwidth_value.setText(strTmp);
						}
			            else 
						   tv_tags_lte_bandwidth_value.setText("---");
					}
			
				}
				
				// update SyncStatus if not null
				if (mTAGS_SyncStatus != null) {
					Log.d("SpectrumControl", "update TAGS sync = " +mTAGS_SyncStatus);
					// The sync status is passed on only in TAGS mode, as the last step, after all
					// TAGS labels are set.
					updateSyncStatus(mTAGS_SyncStatus);
				}
			}
			
		} catch (Exception e) {
			// Same failure handling as the spectrum refresh: only the exception message is logged,
			// and the remaining rows are not updated.
			Log.e("SpectrumControl", e.getMessage());
		}
		
	}

}
