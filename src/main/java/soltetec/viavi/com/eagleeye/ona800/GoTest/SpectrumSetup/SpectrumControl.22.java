package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;

public class SpectrumControl extends AppCompatActivity {

    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();
    private TextView tv_tags_technology_value;
    private TextView tv_tags_ssb_frequency_value;
    private TextView tv_tags_gscn_value;
    private TextView tv_tags_downlinkslot_value;
    private TextView tv_tags_uplinkslot_value;
    private TextView tv_tags_downlink_symbol_value;
    private TextView tv_tags_uplink_symbol_value;
    private TextView tv_tags_pattern2slot_value;
    private TextView tv_tags_slotno_value;
    private TextView tv_tags_startsymbolno_value;
    private TextView tv_tags_symbolwidth_value;
    private TextView tv_tags_lte_subframe_value;
    private TextView tv_tags_lte_specialsubframe_value;
    private TextView tv_tags_lte_bandwidth_value;

    private String mOperationHuntingMode = "";
    private String mTAGS_Technology = "";
    private String mTAGS_SSBFrequency = "";
    private String mTAGS_GSCN = "";
    /**
     * Numeric defaults are valid integer strings so Integer.parseInt does not throw before real
     * data arrives.
     */
    private String mTAGS_DownlinkSlot = "0";
    private String mTAGS_UplinkSlot = "0";
    private String mTAGS_DownlinkSymbol = "0";
    private String mTAGS_UplinkSymbol = "0";
    private String mTAGS_SlotNo = "0";
    private String mTAGS_StartSymbolNo = "1";
    private String mTAGS_SymbolWidth = "1";
    private String mTAGS_Pattern2Slot = "0";
    private String mTAGS_LTESubFrame = "1";
    private String mTAGS_LTESpecialSubFrame = "1";
    private String mTAGS_LTEBandwidth = "";

    /**
     * Java starts both arrays all false, so the flagged fields show "---" until their flag is set.
     */
    private boolean mTAGS_NR_FieldUpdated[] = new boolean[5]; // DL Slot, UL Slot, DL Symbol, UL Symbol, Pattern2Slot
    private boolean mTAGS_LTE_FieldUpdated[] = new boolean[3]; // LTE Subframe, LTE Special Subframe, LTE Bandwidth
    private String mTAGS_SyncStatus = "";

    // Reads the TAGS values from the given data, stores them in this screen's setup data and shows them;
    // -999 marks a value that is not available and is shown as "---".
    private void refreshSpectrumValue_TAGS (SpectrumSetupData mSpectrumSetupData) {
        // Grouping is turned off so the formatted frequency can be parsed back by
        // Double.parseDouble; a grouped "3,500,010,000" would throw.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        // Any null or unparsable value aborts the rest of the block, so labels set before the
        // failure keep their new text and later ones keep their old text.
        try {
            mTAGS_SSBFrequency = mSpectrumSetupData.getSSBFrequency();
            mTAGS_GSCN = mSpectrumSetupData.getGSCN();
            mTAGS_DownlinkSlot = mSpectrumSetupData.getDownlinkSlot();
            mTAGS_UplinkSlot = mSpectrumSetupData.getUplinkSlot();
            mTAGS_DownlinkSymbol = mSpectrumSetupData.getDownlinkSymbol();
            mTAGS_UplinkSymbol = mSpectrumSetupData.getUplinkSymbol();
            mTAGS_Pattern2Slot = mSpectrumSetupData.getPattern2SLot();

            mTAGS_SlotNo = mSpectrumSetupData.getSlotNo();
            mTAGS_StartSymbolNo = mSpectrumSetupData.getStartSymbolNo();
            mTAGS_SymbolWidth = mSpectrumSetupData.getSymbolWidth();
            mTAGS_Technology = mSpectrumSetupData.getTechMode();
            mTAGS_LTESubFrame = mSpectrumSetupData.getLTESubFrame();
            mTAGS_LTESpecialSubFrame = mSpectrumSetupData.getLTESpecialSubFrame();
            mTAGS_LTEBandwidth = mSpectrumSetupData.getLTEBandwidth();
            mTAGS_SyncStatus = mSpectrumSetupData.getTAGSSyncStatus();
            // All values are copied into fields before this check, so they are kept even when the
            // hunting mode is not "1"; only the labels are skipped.
            if (!mOperationHuntingMode.equals("1"))
                return;
            // Any technology string other than "NR" is shown with the LTE label.
            if (mTAGS_Technology != null) {
                tv_tags_technology_value.setText((mTAGS_Technology.equals("NR") ?
                        R.string.tags_technology_5gnr : R.string.tags_technology_lte));
            }

            if (mTAGS_SSBFrequency != null) {
                // Scales the SSB value by 1,000,000 before display, e.g. "3500.01" gives
                // "3500010000". The default NumberFormat keeps at most three fraction digits, so
                // the result is rounded there.
                String ssbFrequency = nf.format(Double.parseDouble(mTAGS_SSBFrequency)*1000000);
                tv_tags_ssb_frequency_value.setText(EagleeyeConvert.
                        convertToStringRepresentation(Double.parseDouble
                                (ssbFrequency), true));
            }

            if (mTAGS_GSCN != null) {
                // "this." writes to the screen's own setup data; the parameter of the same name is
                // only the source.
                this.mSpectrumSetupData.setGSCN(mTAGS_GSCN);
                tv_tags_gscn_value.setText
                        ((Integer.parseInt(mTAGS_GSCN)
                                != -999) ?
                                mTAGS_GSCN : "---");
            }

            if (mTAGS_DownlinkSlot != null) {
                this.mSpectrumSetupData.setDownlinkSlot(mTAGS_DownlinkSlot);
                // NR slot and symbol values need both a real value and their mTAGS_NR_FieldUpdated
                // flag, in the index order listed with that array; otherwise "---" is shown.
                tv_tags_downlinkslot_value.setText
                        ((Integer.parseInt(mTAGS_DownlinkSlot)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[0] ) ?
                                mTAGS_DownlinkSlot : "---");
            }

            if (mTAGS_UplinkSlot != null) {
                this.mSpectrumSetupData.setUplinkSlot(mTAGS_UplinkSlot);
                tv_tags_uplinkslot_value.setText
                        ((Integer.parseInt(mTAGS_UplinkSlot)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[1] ) ?
                                mTAGS_UplinkSlot : "---");
            }

            if (mTAGS_DownlinkSymbol != null) {
                this.mSpectrumSetupData.setDownlinkSymbol(mTAGS_DownlinkSymbol);
                tv_tags_downlink_symbol_value.setText
                        ((Integer.parseInt(mTAGS_DownlinkSymbol)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[2] ) ?
                                mTAGS_DownlinkSymbol : "---");
            }

            if (mTAGS_UplinkSymbol != null) {
                this.mSpectrumSetupData.setUplinkSymbol(mTAGS_UplinkSymbol);
                tv_tags_uplink_symbol_value.setText
                        ((Integer.parseInt(mTAGS_UplinkSymbol)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[3] ) ?
                                mTAGS_UplinkSymbol : "---");
            }

            if (mTAGS_Pattern2Slot != null) {
                this.mSpectrumSetupData.setPattern2Slot(mTAGS_Pattern2Slot);
                tv_tags_pattern2slot_value.setText
                        ((Integer.parseInt(mTAGS_Pattern2Slot)
                                != -999 &&
                                mTAGS_NR_FieldUpdated[4] ) ?
                                mTAGS_Pattern2Slot : "---");
            }

            // Slot number, start symbol and symbol width have no update flag and are shown
            // whenever they are not -999.
            if (mTAGS_SlotNo != null) {
                this.mSpectrumSetupData.setSlotNo(mTAGS_SlotNo);
                tv_tags_slotno_value.setText
                        ((Integer.parseInt(mTAGS_SlotNo)
                                != -999) ?
                                mTAGS_SlotNo : "---");
            }

            if (mTAGS_StartSymbolNo != null) {
                this.mSpectrumSetupData.setStartSymbolNo(mTAGS_StartSymbolNo);
                tv_tags_startsymbolno_value.setText
                        ((Integer.parseInt(mTAGS_StartSymbolNo)
                                != -999) ?
                                mTAGS_StartSymbolNo : "---");
            }

            if (mTAGS_SymbolWidth != null) {
                this.mSpectrumSetupData.setSymbolWidth(mTAGS_SymbolWidth);
                tv_tags_symbolwidth_value.setText
                        ((Integer.parseInt(mTAGS_SymbolWidth)
                                != -999) ?
                                mTAGS_SymbolWidth : "---");
            }

            // LTE labels are only touched when the technology is exactly "LTE"; for any other
            // technology they keep whatever text they had.
            if (mTAGS_LTESubFrame != null && mTAGS_Technology.equals("LTE")) {
                tv_tags_lte_subframe_value.setText
                        ((Integer.parseInt(mTAGS_LTESubFrame)
                                != -999 &&
                                mTAGS_LTE_FieldUpdated[0]) ?
                                mTAGS_LTESubFrame : "---");
            }

            if (mTAGS_LTESpecialSubFrame != null && mTAGS_Technology.equals("LTE")) {
                tv_tags_lte_specialsubframe_value.setText
                        ((Integer.parseInt(mTAGS_LTESpecialSubFrame)
                                != -999 &&
                                mTAGS_LTE_FieldUpdated[1]) ?
                                mTAGS_LTESpecialSubFrame : "---");
            }

            if (mTAGS_LTEBandwidth != null && mTAGS_Technology.equals("LTE")) {
                tv_tags_lte_bandwidth_value.setText
                        ((Integer.parseInt(mTAGS_LTESpecialSubFrame)
                                != -999 &&
                                mTAGS_LTE_FieldUpdated[2]) ?
                                mTAGS_LTEBandwidth : "---");
            }

            // Sync status is handled last, so it is skipped if any earlier value fails to parse.
            if (mTAGS_SyncStatus != null) {
                updateSyncStatus(mTAGS_SyncStatus);
            }
       }
       catch (Exception e) {
          Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags values not applied = " + e);
       }
    }
}
