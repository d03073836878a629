package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;

public class SpectrumControl extends AppCompatActivity {
    SpectrumSetupData m_specData = new SpectrumSetupData();

    TextView tv_tags_technology_value;
    TextView tv_tags_ssb_frequency_value;
    TextView tv_tags_gscn_value;
    TextView tv_tags_downlinkslot_value;
    TextView tv_tags_uplinkslot_value;
    TextView tv_tags_downlink_symbol_value;
    TextView tv_tags_uplink_symbol_value;
    TextView tv_tags_pattern2slot_value;
    TextView tv_tags_slotno_value;
    TextView tv_tags_startsymbolno_value;
    TextView tv_tags_symbolwidth_value;
    TextView tv_tags_lte_subframe_value;
    TextView tv_tags_lte_specialsubframe_value;
    TextView tv_tags_lte_bandwidth_value;

    /**
     * Flags that choose whether an NR TDD value may be shown. Index 0 is downlink slot, 1 uplink
     * slot, 2 downlink symbol, 3 uplink symbol and 4 pattern 2 slot, so the array needs at least
     * five entries.
     */
    private boolean[] m_bTAGS_NR_TDDUpdate;
    /**
     * Flags for the LTE TDD values. Index 0 is subframe, 1 special subframe and 2 bandwidth, so
     * the array needs at least three entries.
     */
    private boolean[] m_BTAGS_LTE_TDDUpdate;

    private String mTAGSMode;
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
    private String mTAGS_LTESubFrame;
    private String mTAGS_LTESpecialSubFrame;
    private String mTAGS_LTEBandwidth;
    private String mTAGS_SyncStatus;

    /**
     * Copies every TAGS value out of specData, then updates the views only when mTAGSMode is "1".
     * A value of -999 means no value and is shown as "---". mTAGSMode must be set before this
     * runs. Any exception, such as a null mode or a non-numeric string, is logged and ends the
     * call, so views after the failing field keep their old text.
     */
    private void refreshSpectrumValue_TAGS(SpectrumSetupData specData) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);

        try {
            mTAGS_SSBFrequency = specData.getSSBFrequency();
            mTAGS_GSCN = specData.getGSCN();
            mTAGS_DownlinkSlot = specData.getDownlinkSlot();
            mTAGS_UplinkSlot = specData.getUplinkSlot();
            mTAGS_DownlinkSymbol = specData.getDownlinkSymbol();
            mTAGS_UplinkSymbol = specData.getUplinkSymbol();
            mTAGS_Pattern2Slot = specData.getPattern2SLot();
            mTAGS_SlotNo = specData.getSlotNo();
            mTAGS_StartSymbolNo = specData.getStartSymbolNo();
            mTAGS_SymbolWidth = specData.getSymbolWidth();
            mTAGS_Technology = specData.getTechMode();
            mTAGS_LTESubFrame = specData.getLTESubFrame();
            mTAGS_LTESpecialSubFrame = specData.getLTESpecialSubFrame();
            mTAGS_LTEBandwidth = specData.getLTEBandwidth();
            mTAGS_SyncStatus = specData.getTAGSSyncStatus();
            Log.d("SpectrumControl", "refreshSpectrumValue_TAGS sync = " + mTAGS_SyncStatus);

            if (mTAGSMode.equals("1")) {
                // Any technology other than "NR" is shown as LTE.
                if(mTAGS_Technology != null) {
                    if(mTAGS_Technology.equals("NR")) {
                        tv_tags_technology_value.setText(R.string.tags_technology_5gnr);
                    }else
                        tv_tags_technology_value.setText(R.string.tags_technology_lte);
                }

                if (mTAGS_SSBFrequency != null) {
                    // value is given in MHz, shown in Hz
                    double tagsSSBFrequency = Double.parseDouble(mTAGS_SSBFrequency) * 1E06;

                    // Grouping is off so the formatted text has no separators and can be parsed
                    // back as a double on the next lines.
                    String tagsSSBFrequencyString = formatter.format(tagsSSBFrequency);

                    Log.d("SpectrumControl", "ssb frequency = " + mTAGS_SSBFrequency + " / " + tagsSSBFrequencyString);

                    tv_tags_ssb_frequency_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(tagsSSBFrequencyString),true));
                }

                if (mTAGS_GSCN != null) {
                    int GSCN = Integer.parseInt(mTAGS_GSCN);
                    // The value is stored in m_specData before the -999 check, so the -999 marker
                    // is stored too.
                    m_specData.setGSCN(mTAGS_GSCN);
                    if (GSCN == -999) {
                        tv_tags_gscn_value.setText("---");
                    } else {
                        tv_tags_gscn_value.setText(mTAGS_GSCN);
                    }
                }

                if (mTAGS_DownlinkSlot != null) {
                    int DownlinkSlot = Integer.parseInt(mTAGS_DownlinkSlot);
                    m_specData.setDownlinkSlot(mTAGS_DownlinkSlot);

                    if (DownlinkSlot == -999) {
                        tv_tags_downlinkslot_value.setText("---");
                    } else {
                        // A real value is shown only while its update flag is set. Otherwise the
                        // view shows "---", the same as for -999.
                        if (m_bTAGS_NR_TDDUpdate[0]) {
                            tv_tags_downlinkslot_value.setText(mTAGS_DownlinkSlot);
                        } else {
                            tv_tags_downlinkslot_value.setText("---");
                        }
                    }
                }

                if (mTAGS_UplinkSlot != null) {
                    int UplinkSlot = Integer.parseInt(mTAGS_UplinkSlot);
                    m_specData.setUplinkSlot(mTAGS_UplinkSlot);
                    if (UplinkSlot == -999) {
                        tv_tags_uplinkslot_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[1]) {
                            tv_tags_uplinkslot_value.setText(mTAGS_UplinkSlot);
                        } else {
                            tv_tags_uplinkslot_value.setText("---");
                        }
                    }
                }

                if (mTAGS_DownlinkSymbol != null) {
                    int DownlinkSymbol = Integer.parseInt(mTAGS_DownlinkSymbol);
                    m_specData.setDownlinkSymbol(mTAGS_DownlinkSymbol);
                    if (DownlinkSymbol == -999) {
                        tv_tags_downlink_symbol_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[2]) {
                            tv_tags_downlink_symbol_value.setText(mTAGS_DownlinkSymbol);
                        } else {
                            tv_tags_downlink_symbol_value.setText("---");
                        }
                    }
                }


                if (mTAGS_UplinkSymbol != null) {
                    int Uplinksymbol = Integer.parseInt(mTAGS_UplinkSymbol);
                    m_specData.setUplinkSymbol(mTAGS_UplinkSymbol);
                    if (Uplinksymbol == -999) {
                        tv_tags_uplink_symbol_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[3]) {
                            tv_tags_uplink_symbol_value.setText(mTAGS_UplinkSymbol);
                        } else {
                            tv_tags_uplink_symbol_value.setText("---");
                        }
                    }
                }

                if (mTAGS_Pattern2Slot != null) {
                    int Pattern2Slot = Integer.parseInt(mTAGS_Pattern2Slot);
                    m_specData.setPattern2Slot(mTAGS_Pattern2Slot);
                    if (Pattern2Slot == -999) {
                        tv_tags_pattern2slot_value.setText("---");
                    } else {
                        if (m_bTAGS_NR_TDDUpdate[4]) {
                            tv_tags_pattern2slot_value.setText(mTAGS_Pattern2Slot);
                        } else {
                            tv_tags_pattern2slot_value.setText("---");
                        }
                    }
                }

                // Slot number, start symbol and symbol width ignore the update flags and are shown
                // whenever they are not -999.
                if (mTAGS_SlotNo != null) {
                    int SlotNo = Integer.parseInt(mTAGS_SlotNo);
                    m_specData.setSlotNo(mTAGS_SlotNo);
                    if (SlotNo == -999) {
                        tv_tags_slotno_value.setText("---");
                    } else {
                        tv_tags_slotno_value.setText(mTAGS_SlotNo);
                    }
                }


                if (mTAGS_StartSymbolNo != null) {
                    int StartSymbolNo = Integer.parseInt(mTAGS_StartSymbolNo);
                    m_specData.setStartSymbolNo(mTAGS_StartSymbolNo);
                    if (StartSymbolNo == -999) {
                        tv_tags_startsymbolno_value.setText("---");
                    } else {
                        tv_tags_startsymbolno_value.setText(mTAGS_StartSymbolNo);
                    }
                }

                if (mTAGS_SymbolWidth != null) {
                    int SymbolWidth = Integer.parseInt(mTAGS_SymbolWidth);
                    m_specData.setSymbolWidth(mTAGS_SymbolWidth);
                    if (SymbolWidth == -999) {
                        tv_tags_symbolwidth_value.setText("---");
                    } else {
                        tv_tags_symbolwidth_value.setText(mTAGS_SymbolWidth);
                    }
                }

                // The LTE fields are read only when the technology is exactly "LTE", and unlike
                // the NR fields they are not copied into m_specData.
                if (mTAGS_LTESubFrame != null && mTAGS_Technology.equals("LTE")) {
                    int SubFrame = Integer.parseInt(mTAGS_LTESubFrame);

                    String strTemp_LTESubFrame = mTAGS_LTESubFrame;

                    if (SubFrame == -999) {
                        tv_tags_lte_subframe_value.setText("---");
                    } else {
                        if (m_BTAGS_LTE_TDDUpdate[0]) {
                            tv_tags_lte_subframe_value.setText(strTemp_LTESubFrame);
                        } else {
                            tv_tags_lte_subframe_value.setText("---");
                        }
                    }
                }

                if (mTAGS_LTESpecialSubFrame != null && mTAGS_Technology.equals("LTE")) {
                    int SpecicialSubFrame = Integer.parseInt(mTAGS_LTESpecialSubFrame);
                    String strTemp_LTESpecialSubFrame = mTAGS_LTESpecialSubFrame;

                    if (SpecicialSubFrame == -999) {
                        tv_tags_lte_specialsubframe_value.setText("---");
                    } else {
                        if (m_BTAGS_LTE_TDDUpdate[1]) {
                            tv_tags_lte_specialsubframe_value.setText(strTemp_LTESpecialSubFrame);
                        } else {
                            tv_tags_lte_specialsubframe_value.setText("---");
                        }
                    }
                }

                if (mTAGS_LTEBandwidth != null && mTAGS_Technology.equals("LTE")) {
                    int Lte_Bandwidth = Integer.parseInt(mTAGS_LTESpecialSubFrame);
                    String strLTE_Bandwidth = mTAGS_LTEBandwidth;

                    if (Lte_Bandwidth == -999) {
                        tv_tags_lte_bandwidth_value.setText("---");
                    } else {
                        if (m_BTAGS_LTE_TDDUpdate[2]) {
                            tv_tags_lte_bandwidth_value.setText(strLTE_Bandwidth);
                        } else {
                            tv_tags_lte_bandwidth_value.setText("---");
                        }
                    }
                }

                // Sync status is passed on for both technologies and for every value except null.
                if (mTAGS_SyncStatus != null) {
                    Log.d("SpectrumControl", "update TAGS sync = " + mTAGS_SyncStatus);
                    updateSyncStatus(mTAGS_SyncStatus);
                }
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.getMessage());
        }
    }
}
