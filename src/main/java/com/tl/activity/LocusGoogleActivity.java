/*
 * Replays a device's recorded track on a map. At start it sends a first request, and the
 * HISTORYMAP reply gives an ip and port that are saved and used to log GpsService in. When the
 * user picks a day and a time window and searches, getInit builds a binary request, and an event
 * 54 reply is drawn as a green line with one car marker. All replies arrive as EventBus
 * MessageEvents handled in onMessageEvent while the activity is started. Play then moves carMarker
 * backwards along latLngs, one step every 100 ms on mTimeHandler.
 */
package com.tl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tl.R;
import com.tl.bean.ConnectPlay;
import com.tl.bean.Devices;
import com.tl.bean.GpsData;
import com.tl.bean.MessageEvent;
import com.tl.bean.TimeBody;
import com.tl.common.BaseActivity;
import com.tl.common.TitleBarView;
import com.tl.service.GpsService;
import com.tl.util.Const;
import com.tl.util.CoordinateUtil;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 谷歌轨迹回放
 */

public class LocusGoogleActivity extends BaseActivity implements OnMapReadyCallback {

    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    @BindView(R.id.btnDate)
    Button btnDate;
    @BindView(R.id.BtnStartTime)
    Button BtnStartTime;
    @BindView(R.id.BtnStopTime)
    Button BtnStopTime;
    @BindView(R.id.btnPlay)
    Button btnPlay;
    @BindView(R.id.ll_search)
    LinearLayout ll_search;
    @BindView(R.id.rgMap)
    RadioGroup rgRadioGroup;

    String title;
    Bundle mBundle;

    /**
     * Rounds coordinates to at most six decimal places before points are built from them.
     */
    DecimalFormat df = new DecimalFormat("#.######");
    /**
     * Cap on the loop counter in the event 54 handler. The counter is raised before the check, so
     * at most max - 1 entries (999) are read.
     */
    int max = 1000;
    private Map<String, List<Devices>> devicesCart;
    String deviceId;
    TimePickerView pvTime;
    String dateStr;
    /**
     * Set only in onMapReady. Search skips clearing the map while this is still null.
     */
    GoogleMap mMap;
    /**
     * Points of the current track in arrival order. Each event 54 rebuilds it and search sets it
     * to null, so play checks for null first.
     */
    List<LatLng> latLngs;
    LatLng mLatLng;

    /**
     * The single moving marker. It is reset to null on search so the next track builds a new one.
     */
    Marker carMarker;
    /**
     * Read from the isMap preference. When true, each point passes through
     * CoordinateUtil.transformFromWGSToGCJ before use.
     */
    boolean isChina;

    @Override
    public int initLayout() {
        return R.layout.activity_map_goole_history;
    }

    @Override
    public void initData() {
        // The map arrives later through onMapReady, so mMap is null until that callback runs.
        SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fm_google_map);
        mapFragment.getMapAsync(this);
        // Defaults the query day to today, since getInit needs dateStr.
        setInitDate(new Date());
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            title = mBundle.getString("title");
            deviceId = mBundle.getString("deviceId");
        }
        isChina = PreferencesUtils.getBoolean(this,"isMap",false);
        rgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                for (int i = 0; i < rgRadioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) rgRadioGroup.getChildAt(i);
                    if (rb.isChecked()) {
                        // Stores the checked button's label in the shared Const.maxNumber, so
                        // every label in rgMap must parse as an integer.
                        Const.maxNumber = Integer.valueOf(rb.getText().toString());
                        break;
                    }
                }
            }
        });
        // Sends the first request at once, using today's date and the current texts of the two
        // time buttons.
        sendMes();
    }

    /**
     * Keeps dateStr and the button text in step. getInit parses dateStr together with a time as
     * yyyy-MM-dd HH:mm:ss.
     */
    void setInitDate(Date date) {
        dateStr = Utils.getTime(date, "yyyy-MM-dd");
        btnDate.setText(dateStr);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop, so replies that arrive while
        // stopped are not handled here.
        EventBus.getDefault().register(this); // 注册
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this); // 反注册
        super.onStop();
    }

    /**
     * Runs on the main thread and branches on the event code: HISTORYMAP logs GpsService in, 54
     * draws a track and 400 reports an error. Code 0 and all other codes do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == Const.HISTORYMAP) {
            dismissProgressDialog();
            GpsData mGpsData = event.getmGpsData();
            LogUtils.e("HISTORYMAP-->ip=" + mGpsData.ip);
            LogUtils.e("HISTORYMAP-->port=" + mGpsData.port);
            // Saves the returned address for reuse, then starts GpsService with the name and
            // password that LoginActivity saved.
            PreferencesUtils.putString(this, "gpsip", mGpsData.ip);
            PreferencesUtils.putString(this, "gpsport",  mGpsData.port + "");
            Intent mIntent = new Intent(this, GpsService.class);
            mIntent.putExtra("action", "login");
            mIntent.putExtra("ip", mGpsData.ip);
            mIntent.putExtra("port", Integer.valueOf(mGpsData.port));
            mIntent.putExtra("name", PreferencesUtils.getString(getApplicationContext(), "name", ""));
            mIntent.putExtra("password", PreferencesUtils.getString(getApplicationContext(), "password", ""));
            startService(mIntent);
        } else if (event.getEvent() == 0) {
        } else if (event.getEvent() == 54) {

            btnPlay.setVisibility(View.VISIBLE);
            // Each event 54 replaces the point list, so a second reply does not append to the
            // first.
            latLngs = new ArrayList<>();
            List<GpsData> gpsDatas = event.getGpsData();
            LogUtils.e("GpsService>>------------>" + gpsDatas.size());
            LatLng mLatLngFirst = null;
            GpsData dataFirst = null;
            int numberIndex = 0;
            int readCount = 0;
            for (GpsData data : gpsDatas) {
                // Counted before the check, so the loop stops on the 1000th entry without reading
                // it.
                readCount = readCount + 1;
                if (max <= readCount)
                    break;

                // Raw values are divided by 10000 and then converted by getFormat. For example, a
                // raw latitude of 28368340 becomes 2836.834 and then about 28.6139.
                double lat = getFormat(Double.valueOf(data.latitude) / 10000.0);
                double lon = getFormat(Double.valueOf(data.longitude) / 10000.0);

                // Only points with a positive latitude and a positive longitude are kept; zero or
                // negative values are skipped.
                if (lat > 0 && lon > 0) {

                    com.amap.api.maps2d.model.LatLng amapLatLng;
                    if(isChina){
                        // Coordinates are rounded through df and parsed back to double before any
                        // transform.
                        amapLatLng = CoordinateUtil.transformFromWGSToGCJ(new com.amap.api.maps2d.model.LatLng(Double.valueOf(df.format(lat)), Double.valueOf(df.format(lon))));
                    }else{
                        amapLatLng = new com.amap.api.maps2d.model.LatLng(Double.valueOf(df.format(lat)), Double.valueOf(df.format(lon)));
                    }
                    mLatLng = new LatLng(amapLatLng.latitude, amapLatLng.longitude);

                    // dataFirst is taken from the second kept point (numberIndex 1), not the
                    // first.
                    if (mLatLngFirst == null) {
                        if (numberIndex >= 1) {
                            dataFirst = data;
                            mLatLngFirst = mLatLng;
                        }
                    }
                    latLngs.add(mLatLng);

                    numberIndex++;
                    LogUtils.e("" + df.format(lon) + "," + df.format(lat) + "---GpsService>>--mLatLng----" + mLatLng.toString());

                }


                // Checked on every entry. The marker is therefore built right after the second
                // kept point is added, and it sits at that point; later entries leave it in place.
                if (carMarker == null) {
                    if (mLatLng != null && dataFirst != null) {
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(mLatLng);
                        markerOption.title(title).snippet("location:" + mLatLng.latitude + ", " + mLatLng.longitude);
                        markerOption.draggable(true);
                        // The icon is a custom layout showing the car image and the title, which
                        // Utils.createDrawableFromView renders to a bitmap.
                        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                        TextView numTxt = (TextView) view.findViewById(R.id.num_txt);
                        ImageView carIcon = (ImageView) view.findViewById(R.id.carIcon);

                        carIcon.setImageResource(R.drawable.east_green);
                        numTxt.setText(title);
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, view)));
                        carMarker = mMap.addMarker(markerOption);
                    }
                }
            }
            dismissProgressDialog();
            // Centres on mLatLng, the last kept point, at zoom 9. An empty track leaves the camera
            // where it was.
            if (latLngs.size() > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 9));
            }
            // The polyline is added even when latLngs is empty.
            mMap.addPolyline(new PolylineOptions() .addAll(latLngs) .width(10) .color(Color.GREEN));

        } else if (event.getEvent() == 400) {
            showToast("err");
            dismissProgressDialog();
        }
    }

    /**
     * Treats the input as degrees times 100 plus minutes and returns decimal degrees. dd is the
     * whole hundreds, mm the remaining whole minutes, and ssss the fraction times 100 (cast
     * through float), divided by 6000. For 2836.834: dd=28, mm=36, ssss about 83.4, giving 28 +
     * 0.6 + 0.0139 = 28.6139.
     */
    double getFormat(double f_latitude) {
        LogUtils.e("map=>>>" + f_latitude);
        int dd = (int) f_latitude / 100;
        int mm = (int) (f_latitude - dd * 100);
        double ssss = (float) ((f_latitude - (int) f_latitude) * 100);
        double d = dd + (double) mm * 1.0f / 60.0f + ssss / 6000.0f;
        LogUtils.e("map=result>>>" + d);
        return d;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        titleBarView.setTitle(getString(R.string.track_playback));
        titleBarView.setRightVisable(true);
        titleBarView.setRightText("GONE");
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                LocusGoogleActivity.this.finish();
            }

            @Override
            public void rightClick() {
                // The right title text names what the next click will do: GONE while the search
                // bar is shown, VISIBLE while it is hidden.
                if (ll_search.getVisibility() == View.VISIBLE) {
                    ll_search.setVisibility(View.GONE);
                    titleBarView.setRightText("VISIBLE");
                } else {
                    titleBarView.setRightText("GONE");
                    ll_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any pending play step so the runnable does not touch the marker after the activity
        // is gone.
        super.onDestroy();
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Initial request: message 10541 with number Const.HISTORYMAP, handed to the inherited
     * sendMes(byte[]). The progress dialog stays open until an event handler dismisses it.
     */
    void sendMes() {
        showProgressDialog();
        sendMes(getInit(10541, Const.HISTORYMAP));
    }

    /**
     * 获取发送socket数据
     */
    byte[] getInit(int msgName, int number) {
        // Fixed 84-byte frame, matching dataLength. It holds the ConnectPlay header at offset 0,
        // ClientID bytes from 12, deviceId bytes from 44 and the TimeBody from 76. The id slots
        // are 32 bytes each, and unwritten bytes stay zero.
        byte[] headData = new byte[84];
        ConnectPlay connectPing = new ConnectPlay();
        connectPing.dataLength.set(84L);
        connectPing.msgType.set(0);
        connectPing.msgName.set(msgName);
        connectPing.number.set(number);
        connectPing.version.set(256);
        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, headData, 0, bytePing.length);
        // ClientID is read from preferences with no default given here.
        byte[] client = PreferencesUtils.getString(this, "ClientID").getBytes();
        System.arraycopy(client, 0, headData, 12, client.length);
        // deviceId comes from the launching intent's extras and must be set before this runs.
        byte[] device = deviceId.getBytes();
        System.arraycopy(device, 0, headData, 44, device.length);
        System.out.println("ok=" + Arrays.toString(headData));
        TimeBody body = new TimeBody();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Joins the chosen day with the start button's HH:mm:ss text, so the button text must
            // keep that form for parsing to succeed.
            Date myDatestart = format.parse(dateStr + " " + BtnStartTime.getText().toString());
            Calendar calstart = Calendar.getInstance();
            calstart.setTime(myDatestart);
            // Both ends are moved three hours forward before conversion: a start of 08:00:00
            // becomes 11:00:00 on the same day, then whole seconds since the epoch.
            calstart.add(Calendar.HOUR_OF_DAY, 3);
            Date date_start = calstart.getTime();

            Date myDate = format.parse(dateStr + " " + BtnStopTime.getText().toString());
            Calendar calStop = Calendar.getInstance();
            calStop.setTime(myDate);
            calStop.add(Calendar.HOUR_OF_DAY, 3);
            Date date_stop = calStop.getTime();

            body.timeStart.set(date_start.getTime() / 1000);
            body.timeStop.set(date_stop.getTime() / 1000);
        } catch (Exception e1) {
            // If parsing fails, the stack trace is printed and this method never sets the time
            // fields.
            e1.printStackTrace();
        }


        byte[] byteBody = Utils.conver(body.getByteBuffer());
        // The body goes at offset 76, right after the 44-to-76 device slot.
        System.arraycopy(byteBody, 0, headData, 76, byteBody.length);
        return headData;
    }


    @OnClick({R.id.btnDate, R.id.btnPlay, R.id.BtnStartTime, R.id.BtnStopTime, R.id.btnSearch})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnDate:
                pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        setInitDate(date);
                    }
                });
                pvTime.show();
                break;
            case R.id.BtnStartTime:
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStartTime.setText(Utils.getTime(date, "HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.BtnStopTime:
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStopTime.setText(Utils.getTime(date, "HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.btnSearch:
                // Search hides the bar, stops any running playback and clears the map before
                // asking for the new track.
                showProgressDialog();
                titleBarView.setRightText("VISIBLE");
                ll_search.setVisibility(View.GONE);
                if (mTimeHandler != null) {
                    mTimeHandler.removeCallbacksAndMessages(null);
                }
                if (mMap != null) {
                    mMap.clear();
                    // Reset so the next event 54 builds a fresh marker and point list.
                    carMarker = null;
                    latLngs = null;
                }
                btnPlay.setEnabled(true);
                // Track request: message 10542 with Const.HISTORYMAPLIST, sent through the
                // inherited sendMesMap.
                sendMesMap(getInit(10542, Const.HISTORYMAPLIST));
                break;
            case R.id.btnPlay:
                // Needs at least two points. The button stays disabled until playback ends or
                // fails.
                if (latLngs != null && latLngs.size() > 1) {
                    btnPlay.setEnabled(false);
                    // Starts from the last index. play lowers index before reading, so the first
                    // position shown is size - 2.
                    index = latLngs.size() -1;
                    play();
                } else {
                    showToast("not Track playback");
                }
                break;
            default:
                break;
        }
    }



    /**
     * Schedules one step 100 ms ahead. Each step moves carMarker to latLngs at index and then
     * reschedules itself, walking from the end of the list toward the start. For 10 points it
     * shows indexes 8 down to 2, then re-enables Play.
     */
    void play() {
        mTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    index=index-1;
                    LatLng latLng = latLngs.get(index);
                    if (latLng != null) {
                        // Any exception here, including a null marker or an index out of range,
                        // ends playback in the catch block and re-enables Play.
                        carMarker.setPosition(latLng);
                        carMarker.setSnippet("location:" + latLng.longitude + "," + latLng.latitude);
                        carMarker.setTitle("index=" + index);
                        carMarker.hideInfoWindow();
                        // Hiding and reshowing the info window makes it show the updated title and
                        // snippet.
                        carMarker.showInfoWindow();
                        if (index  <= 2) {
                            btnPlay.setEnabled(true);
                            mTimeHandler.removeCallbacksAndMessages(null);
                        } else {
                            play();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btnPlay.setEnabled(true);
                    mTimeHandler.removeCallbacksAndMessages(null);
                }
            }
        }, 100);
    }

    /**
     * Created while the activity is constructed, so play steps run on that thread's looper, the
     * main thread.
     */
    Handler mTimeHandler = new Handler();
    /**
     * Current playback position in latLngs. The Play button sets it and each play step lowers it.
     */
    int index=0;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Starts centred on a fixed point at zoom 9 until a track moves the camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.6139, 77.2090), 9));
    }
}
