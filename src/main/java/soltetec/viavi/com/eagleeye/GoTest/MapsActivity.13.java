package soltetec.viavi.com.eagleeye.GoTest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

public class MapsActivity extends FragmentActivity  implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    final Context mContext = this;
    private IMap mMap;

    private int mMainViewType;

    SoundEffect mSound;
    // colors
    private int[] mColorTable;

    private String mTargetType;

    SpectroSurfaceMini SpectroMiniSurfaceView;

    //Hunting
    private double cur_lat, cur_lon, des_lat, des_lon;
    private LatLng cur_latlng, des_latlng;


    // views & layouts
    private RelativeLayout rl_map_rootview;

    private int screen_width;
    private int screen_height;

    // trace and spectrogram containers
    private List<Tracelog> mTraceVertexArray;
    private ColorBar cb;
    private ArrayList<Integer> spectroDataList;
    private ArrayList<MarkerOptions> mMarkerArray;
    private ArrayList<ArrayList<String>> mTraceSpectroArray, mTraceSpectroArray_forRewindmode;

    private LatLngBounds latlngBounds;

    private boolean isMarkerLongDirection;
    private boolean isMarkerLongDirection_forNavi;
    private boolean isMinispectrumFolded;

    private AlgResults res;
    private ArrayList<AlgResults> mAlgresult_ArrList;
    private int preresultmode;
    private boolean isFindSource;
    private int fir_sCircle_zoomCnt, sec_sCircle_zoomCnt, thi_sCircle_zoomCnt;

    private LatLng last_circle_latlng;

    ///# SuspectedArea Info View
    RelativeLayout rl_susarea,  rl_susarea_small;
    TextView tv_susarea_title_addr_small;


    private void loadSpectrodata(){


        // ArrayList.clone is shallow. Later adds to mTraceSpectroArray do not reach the rewind
        // copy, but the inner row lists are shared.
        mTraceSpectroArray_forRewindmode = (ArrayList<ArrayList<String>>) mTraceSpectroArray.clone();

        Log.d("MapsActivity", "SpectroLogging > Final mTraceSpectroArray =  "+mTraceSpectroArray.size());
        RewindModeInitProgressDlg rewindtask = new RewindModeInitProgressDlg();
        // CA4G uses AsyncTask's serial executor. Other targets run on the thread pool, in parallel
        // with other tasks.
        if(mTargetType.equals("CA4G"))
            rewindtask.execute();
        else
            rewindtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void delSpectrodata(){
        //Spectro
        String filename = "spectrolog.txt";
        File logdata = new File(EagleeyeUtils.PATH_EAGLE_CACHE+filename);
        // The result of delete is ignored. A file that cannot be removed stays in place silently.
        if(logdata.exists())	logdata.delete();
    }


    //Spectro
    private Bitmap getCurrentSpectro(){
        // Assumes spectroDataList holds exactly 501 x 100 colours. createBitmap throws if the
        // array is shorter than width times height.
        final int w = 501;
        final int h = 100;

        int s_index = 0;
        int[] res = new int[spectroDataList.size()];
        for(int i : spectroDataList)	res[s_index++] = i;
        Log.d("MapsActivity","spectroCont w = "+w+" / "+h+" / "+spectroDataList.size());
        return Bitmap.createBitmap(res,w,h,Bitmap.Config.ARGB_8888);
    }


    /**
     * Same 501 x 100 image, scaled to the device screen. A failed createBitmap is swallowed, so
     * this returns null instead of throwing.
     */
    private Bitmap getCurrentSpectroFull(){
        int w = 501;
        int h = 100;

        int s_index = 0;
        int[] res = new int[spectroDataList.size()];
        for(int i : spectroDataList)	res[s_index++] = i;
        Point ptDevice = EagleeyeUtils.getScreenResolution(this);
        w = ptDevice.x;
        h = ptDevice.y;

        Log.d("MapsActivity","spectroCont full w = "+w+" / "+h+" / "+spectroDataList.size());
        Bitmap bOriginal = null, bResult = null;
        try { bOriginal = Bitmap.createBitmap(res,501,100,Bitmap.Config.ARGB_8888); } catch (Exception e) {}
        if (bOriginal != null) bResult = Bitmap.createScaledBitmap(bOriginal,w,h, true);
        Log.d("MapsActivity","spectroCont full resize = "+(bResult != null ? bResult.getWidth() : 0)+" / "+h+" / "+spectroDataList.size());
        return bResult;
    }


    private void setRewindSpectroview(int markerpos_index){


        Log.d("MapsActivity", "Spectro > setRewindSpectroview index =  "+markerpos_index);
        Log.d("MapsActivity", "Spectro > mMarkerArray.size() =  "+mMarkerArray.size());
        Log.d("MapsActivity", "Spectro > mTraceSpectroArray.size() =  "+mTraceSpectroArray.size());
        Log.d("MapsActivity", "Spectro > mTraceSpectroArray_forRewindmode.size() =  "+mTraceSpectroArray_forRewindmode.size());

        SpectroBitmapToImageTask2 task2 = new SpectroBitmapToImageTask2();
        task2.execute(getMarkerPositionOnSpectro(markerpos_index), markerpos_index);
    }


    private void updateSpectro(Bitmap bm){
        SpectroMiniSurfaceView.drawSpectro(bm);
    }



    /**
     * Scrolls the spectrogram by one row: the first 501 colours are dropped and one colour per
     * trace point is appended. The bitmap needs exactly 501 x 100 = 50100 colours, so the list
     * must already hold that many, and the trace must supply 501 points.
     */
    private Bitmap makeSpectroBitmap(Trace tra_d){
        // drop the oldest row, then append the new trace as a row of colours
        for(int i=0;i<501;i++)
            spectroDataList.remove(0);

        int s_index = 0;
        List tracedata = tra_d.getTdata();

        for(int j=0;j<tracedata.size();j++){

            // Trace values are shifted by 200 and clamped to 0..299 to index mColorTable. For
            // example, -85 becomes 115, and -250 clamps to 0. A failed lookup is logged and that
            // pixel is skipped, which leaves the row short.
            int ml = (int) Float.parseFloat(tracedata.get(j).toString());

            ml += 200;

            if(ml < 0)
                ml = 0;
            if(ml > 299)
                ml = 299;

            try{

                spectroDataList.add(mColorTable[ml]);
            }catch(Exception e){
                Log.e("MapsActivity",""+e.toString());
            }
        }


        final int w = 501;
        final int h = 100;
        s_index = 0;
        int[] res = new int[spectroDataList.size()];
        for(int i : spectroDataList)	res[s_index++] = i;
        return Bitmap.createBitmap(res,w,h,Bitmap.Config.ARGB_8888);
    }


    private int getColor_spectro(float specvalue) {
        int col = cb.getColorCode(specvalue, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        // Drops the alpha byte of the ARGB code and forces FF, so spectro colours are always
        // opaque. For example, 0x80123456 becomes "#FF123456". This relies on the hex string
        // having 8 digits.
        String tmp = Integer.toHexString(col).toUpperCase();
        String fina = "#FF"+tmp.substring(2, 8);

        return Color.parseColor(fina);
    }


    private String m_strColorPoor, m_strColorExcellent;
    private int getColor_spectro_clearance(float specvalue) {

        int col=0;

        if((m_strColorPoor.equals("") == false) && (m_strColorExcellent.equals("")==false)) {
            // Spreads the poor to excellent span over 10 steps, with excellent as the reference
            // level. For example, excellent -50 and poor -100 give a scale of 5.0.
            double fScale = (Double.parseDouble(m_strColorExcellent) - Double.parseDouble(m_strColorPoor))/(double) 10;
            Log.d("MapsActivity", "getColor reflevel= "+mRefLevel +" / scale = "+fScale);
            Log.d("MapsActivity", "getColor reflevel(excellent) = "+Double.parseDouble(m_strColorExcellent) + " / poor = "+m_strColorPoor
                    +" / scale = "+fScale);

            col = cb.getColorCode(specvalue, Float.parseFloat(m_strColorExcellent), (float)fScale);
        }
        String tmp = Integer.toHexString(col).toUpperCase();
        String fina = "#FF"+tmp.substring(2, 8);

        return Color.parseColor(fina);
    }

    private boolean m_bIAHuntingCompleted;
    private boolean mAutoSaveScreen;

    private String mScale;
    private String mRefLevel;

    /**
     * Message 1 stores one algorithm result. Message 5 carries a double[] of {latitude, longitude,
     * count, size} for the estimated source circle, and draws or updates that circle.
     */
    private void alg_handleMessage(Message inputMessage){
        double r;

        switch (inputMessage.what) {
            case 1:

                if (inputMessage.obj == null) return;

                res = (AlgResults)inputMessage.obj;
                // Message 5 reads the last entry of this list, so at least one message 1 must
                // arrive before the first message 5.
                mAlgresult_ArrList.add(res);

                Log.d("MapsActivity", "[No] "+res.getPointIndex()+" , [Cur Power] "+res.getPointPower()
                        +" , [NLLS Err D] "+res.getErrorDistance_NLLS()+" , [COM Err D] "+res.getErrorDistance_COM());

                break;

            case 5:
                double[] res_nlls_circle = (double[]) inputMessage.obj;
                Log.d("MapsActivity", "[res_nlls_circle[2]] "+ res_nlls_circle[2]);

                float nls_dis_error;
                double drift_radios = 0;
                Log.d("MapsActivity", "ALG_F_RESULT");
                LatLng centerloc  = new LatLng(res_nlls_circle[0], res_nlls_circle[1]);
                des_latlng = centerloc;

                try {
                    // The current position is taken from the fourth-last marker. With fewer than
                    // four markers, the message is dropped before anything is drawn.
                    cur_lat = mMarkerArray.get(mMarkerArray.size()-4).getPosition().latitude;
                    cur_lon = mMarkerArray.get(mMarkerArray.size()-4).getPosition().longitude;
                    cur_latlng = new LatLng(cur_lat, cur_lon);
                } catch (Exception e) {
                    e.getStackTrace();
                    return;
                }

                Log.d("MapsActivity", "[LAT] " + res_nlls_circle[0] + " , [LNG] "+ res_nlls_circle[1] +
                        " , [Count] "+ res_nlls_circle[2] + " , [Size] " + res_nlls_circle[3] );


                // The radius shrinks as the count grows. For example, size 500 and count 10 give
                // 500 x 1.0 = 500, while count 60 or more gives 0 or less. The per-mode minimum
                // below then sets the floor.
                r = res_nlls_circle[3] * (1.2 - res_nlls_circle[2] * 0.02);
                Log.d("MapsActivity", "[radios] " + r);

                // A zero or negative latitude skips all mode and counter updates. The circle is
                // still drawn or recoloured with the previous mode.
                if (res_nlls_circle[0] > 0) {
                    Log.d("MapsActivity", "=[mAlgresult_ArrList SIZE] " + mAlgresult_ArrList.size());
                    Log.d("MapsActivity", "=[fir_sCircle_zoomCnt ] " + fir_sCircle_zoomCnt);
                    Log.d("MapsActivity", "=[sec_sCircle_zoomCnt ] " + sec_sCircle_zoomCnt);
                    Log.d("MapsActivity", "=[thi_sCircle_zoomCnt ] " + thi_sCircle_zoomCnt);

                    // The distance between the new centre and the latest bounding centre decides
                    // the mode below: over 150 m resets to 0, otherwise the mode is 2 or 4.
                    nls_dis_error = distanceTo(centerloc, mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getCom2Bound().getCenter());

                    // refresh directions every 10th result while in small-circle mode
                    if (preresultmode == 2 && thi_sCircle_zoomCnt % 10 == 0) {
                        if(EagleeyeUtils.isOnline(mContext)){
                            Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                        }

                        cur_lat = cur_latlng.latitude;
                        cur_lon = cur_latlng.longitude;
                        des_lat = des_latlng.latitude;
                        des_lon = des_latlng.longitude;

                        try {
                            isMarkerLongDirection = false;
                            isMarkerLongDirection_forNavi = false;
                            m_bIAHuntingCompleted = true;
                            findDirections(cur_lat, cur_lon, des_lat, des_lon, "driving");
                        } catch (Exception e) {
                            Log.d("MapsActivity", e.toString());
                        }
                    }

                    // Tested before the increment, so the very first message also fits the camera
                    // and plays the sound. After that, this runs every 20th message unless the
                    // source was found.
                    if(fir_sCircle_zoomCnt%20 ==0
                            && preresultmode!= 4){


                        // Both points are framed only when they are more than 300 m apart.
                        if(distanceTo(cur_latlng, (des_latlng)) > 300){
                            latlngBounds = createLatLngBoundsObject(cur_latlng, des_latlng);
                            mMap.animateCamera(cur_latlng, des_latlng, screen_width, screen_height, 400);
                        }

                        if(mAutoSaveScreen && mTraceVertexArray.size()<1000){
                            Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #3 every 20sec!");
                        }
                        mSound.PlaySound(1, 2);
                    }

                    fir_sCircle_zoomCnt++;

                    if (nls_dis_error > 150 ) {
                        // result is too far from the bounding centre: start over
                        preresultmode = 0;

                        if (thi_sCircle_zoomCnt > 1) {
                            showSuspectedAreaInfoview(false);
                            thi_sCircle_zoomCnt= 1 ;
                        }
                    }
                    else {
                        preresultmode = 2;
                        des_latlng = centerloc;
                        sec_sCircle_zoomCnt++;

                        // && binds tighter than ||. The test reads as (count > 30 and error < 150)
                        // or (fill > 61% and error < 100).
                        if (res_nlls_circle[2] > 30 && nls_dis_error < 150 ||
                                mAlgresult_ArrList.get(mAlgresult_ArrList.size()-1).getmFinalFillPercent() > 61 && nls_dis_error < 100) {
                            preresultmode = 4;
                            thi_sCircle_zoomCnt++;
                            // isFindSource limits the directions request and sound to once per
                            // find. It is cleared again only when a mode-4 message arrives with
                            // count <= 0.
                            if(isFindSource==false){
                                if(EagleeyeUtils.isOnline(mContext)){
                                    Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                                }

                                des_lat = des_latlng.latitude;
                                des_lon = des_latlng.longitude;


                                try {
                                    isMarkerLongDirection = false;
                                    isMarkerLongDirection_forNavi = false;
                                    m_bIAHuntingCompleted = true;
                                    findDirections(cur_lat, cur_lon, des_lat, des_lon, "driving");
                                } catch (Exception e) {
                                    Log.d("MapsActivity", e.toString());
                                }

                                mSound.PlaySound(0, 0);
                                isFindSource = true;
                            }

                        }
                    }
                }

                // minimum circle radius per mode
                switch (preresultmode) {
                    case 0:
                        if (r < 200)
                            r = 200;
                        break;
                    case 2:
                        if (r < 100)
                            r = 100;
                        break;
                    case 4:
                        if (r < 50)
                            r = 50;
                        break;
                    default:
                        break;
                }
                Log.d("MapsActivity", "[preresultmode] = " + preresultmode);
                if (res_nlls_circle[2] > 0) {
                    //bounding Box
                    if (mMap.ALGCL_isEnabled()) {

                        mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                        mMap.ALGCL_setRadius(r);

                        drift_radios = distanceTo(mMap.ALGCL_getCenter(), centerloc);

                        // The circle is moved only when its centre drifts more than 50 m. A
                        // snapshot is taken only after a move of more than 500 m from the last
                        // centre, and while under 1000 trace vertices.
                        if(drift_radios > 50 ){
                            mMap.animateCircle(centerloc);

                            if(mAutoSaveScreen){
                                if(last_circle_latlng!=null&&distanceTo(last_circle_latlng, (centerloc))>500 && mTraceVertexArray.size()<1000){
                                    Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #3 Circle move!");
                                    mMap.snapshot(EagleeyeUtils.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true,false);
                                }
                            }

                        }
                    } else {
                        // First circle: stroke width 0 and z-index 3, so it draws over lower-z map
                        // overlays. The camera is fitted once the circle is created.
                        mMap.ALGCL_create( new CircleOptions()
                                .center(centerloc)
                                .radius(r)
                                .strokeColor(ALT_CIRCLE_GRADIENT_COLORS[7])
                                .zIndex(3f)
                                .strokeWidth(0)
                                .fillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]));
                        mSound.PlaySound(0, 0);

                        mSound.PlaySound(1, 2);

                        if(distanceTo(cur_latlng, (des_latlng)) > 300){
                            mMap.animateCamera(cur_latlng, (des_latlng), screen_width, screen_height, 400);
                        }
                        if(mAutoSaveScreen){
                            Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #2 first Circle!");
                            mMap.snapshot(EagleeyeUtils.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true,false);

                        }

                    }
                } else {
                    //bounding Box
                    if (mMap.ALGCL_isEnabled()) {

                        mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);

                        if (preresultmode == 4) {
                            isFindSource = false;
                        }
                    }
                }
                // Updated on every message 5, including ones that draw nothing, so the 500 m check
                // compares against the previous message.
                last_circle_latlng = centerloc;
                break;

            default:
                break;
        }
    }


    /**
     * Closes the large info panel along with its directions, then always shows the small panel
     * with the new address.
     */
    public void handleGetDirectionsResult_address(String addr) {

        if(rl_susarea.getVisibility() == View.VISIBLE){
            showSuspectedAreaInfoview(false);
            mMap.DIREC_enable(false);
        }
        if(rl_susarea_small.getVisibility() == View.VISIBLE){
            showSuspectedAreaInfoview_small(false);
        }

        showSuspectedAreaInfoview_small(true);
        tv_susarea_title_addr_small.setText(addr);
        Log.d("MapsActivity", "[tv_susarea_title_addr_small] SetText = " + addr);
    }


    private String FS_address, FS_location;
    /**
     * Hiding is animated. The view becomes GONE only when the animation ends, while the stored
     * address and location are cleared at once. An already GONE panel is left alone.
     */
    private void showSuspectedAreaInfoview(boolean isTitleview){
        Log.d("MapsActivity", "[showSuspectedAreaInfoview] = " + isTitleview);
        if(isTitleview==false){
            if(rl_susarea.getVisibility() == View.GONE)        return;
            Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
            mAni_right.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                    rl_susarea.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {}

                @Override
                public void onAnimationStart(Animation arg0) {}

            });
            rl_susarea.startAnimation(mAni_right);

            FS_address = "";
            FS_location = "";
        }
        else{
            // Made VISIBLE before the slide-in starts so the animation can be seen.
            rl_susarea.setVisibility(View.VISIBLE);
            Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.pull_in_left);
            mAni_right.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {}

                @Override
                public void onAnimationStart(Animation arg0) {}

            });
            rl_susarea.startAnimation(mAni_right);
        }
    }



    private void showSuspectedAreaInfoview_small(boolean isTitleview){

        if(isTitleview==false){
            rl_susarea_small.setVisibility(View.GONE);
        }
        else{
            rl_susarea_small.setVisibility(View.VISIBLE);
        }
    }

}
