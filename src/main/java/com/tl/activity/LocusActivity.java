/*
 * Shows one device's recorded route on an AMap map for a chosen day and time window, and can
 * animate a car marker backwards along it. initData sends a request packet built by getInit, then
 * waits for EventBus messages. A Const.HISTORYMAP reply carries a GPS server address, which is
 * saved and passed to GpsService with a login action. A reply with code 54 carries route points,
 * which are converted, stored in latLngs and drawn as a green polyline. The search button clears
 * the map and requests the route again, and the play button moves carMarker through latLngs on
 * mTimeHandler.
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.apkfuns.logutils.LogUtils;
import com.bigkoo.pickerview.TimePickerView;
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
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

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

public class LocusActivity extends BaseActivity {


    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    @BindView(R.id.BtnStartTime)
    Button BtnStartTime;
    @BindView(R.id.BtnStopTime)
    Button BtnStopTime;
    @BindView(R.id.map)
    MapView mMapView;
    //声明AMap对象
    AMap mMap;
    @BindView(R.id.ll_search)
    LinearLayout ll_search;
    @BindView(R.id.btnPlay)
    Button btnPlay;
    @BindView(R.id.btnDate)
    Button btnDate;
    @BindView(R.id.rgMap)
    RadioGroup rgRadioGroup;
    /**
     * Taken from the intent extras, and used as both the marker label and its title; stays null
     * when there are no extras.
     */
    String title;
    Bundle mBundle;
    LatLng mLatLng;
    TimePickerView pvTime;

    String dateStr;
    /**
     * Declared but not read or written by any method here.
     */
    private Map<String, List<Devices>> devicesCart;
    /**
     * Rounds to at most six decimals and drops trailing zeros, so 22.5409450 formats as
     * "22.540945".
     */
    DecimalFormat df = new DecimalFormat("#.######");
    /**
     * Holds the converted points of the last route response. It is null before the first response
     * and again right after each search, which is why the play button checks it.
     */
    List<LatLng> latLngs;
    /**
     * Created while the activity is constructed, so it posts to the main looper and play() can
     * touch the marker and button directly.
     */
    Handler mTimeHandler = new Handler();
    /**
     * Playback cursor into latLngs, set to the last position by the play button and decremented by
     * each play() tick.
     */
    int index = 0;

    /**
     * Copied into every request packet at byte 44, so it must be set from the intent before
     * initData calls sendMes.
     */
    String deviceId;
    @Override
    public int initLayout() {
        return R.layout.activity_map_history;
    }

    @Override
    public void initData() {

        setInitDate(new Date());
        // Extras are read before sendMes runs, because getInit needs deviceId.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            title=mBundle.getString("title");
            deviceId=mBundle.getString("deviceId");
        }

        // Each checked change scans the group for the checked button and parses its label as an
        // integer into the shared Const.maxNumber, so every child must be a RadioButton whose text
        // is a plain number.
        rgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                for (int i = 0; i < rgRadioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) rgRadioGroup.getChildAt(i);
                    if (rb.isChecked()) {
                        Const.maxNumber= Integer.valueOf(rb.getText().toString());
                       break;
                    }
                }
            }
        });

        // The first request uses the default date and whatever the start and stop buttons show at
        // that moment.
        sendMes();
    }

    /**
     * Sets the day used by getInit, in yyyy-MM-dd form; times of day come separately from the two
     * time buttons.
     */
    void setInitDate(Date date) {
        dateStr = Utils.getTime(date, "yyyy-MM-dd");
        btnDate.setText(dateStr);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop, and ThreadMode.MAIN lets the
        // handler update views.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == Const.HISTORYMAP) {
            // GPS server address received: log in to it through the service
            dismissProgressDialog();
            GpsData mGpsData=event.getmGpsData();
            LogUtils.e("HISTORYMAP-->ip=" + mGpsData.ip);
            LogUtils.e("HISTORYMAP-->port=" + mGpsData.port);
            // Host and port are saved as strings under "gpsip" and "gpsport", so other code can
            // read them later without this event.
            PreferencesUtils.putString(this, "gpsip", mGpsData.ip);
            PreferencesUtils.putString(this, "gpsport", "" + mGpsData.port);
            Intent mIntent = new Intent(this, GpsService.class);
            mIntent.putExtra("action","login");
            mIntent.putExtra("ip", mGpsData.ip);
            mIntent.putExtra("port", Integer.valueOf(mGpsData.port));
            // Name and password come from preferences, defaulting to an empty string when not
            // stored.
            mIntent.putExtra("name", PreferencesUtils.getString(getApplicationContext(),"name",""));
            mIntent.putExtra("password",PreferencesUtils.getString(getApplicationContext(),"password",""));
            startService(mIntent);


        } else if (event.getEvent() == 54) {
            // Track playback data received
            btnPlay.setVisibility(View.VISIBLE);
            // A new list replaces any earlier one, so the play button always works on the latest
            // response.
            latLngs = new ArrayList<>();
            List<GpsData> gpsDatas = event.getGpsData();
            LogUtils.e("GpsService>>--test---11------->" + gpsDatas.size());
            LatLng mLatLngFirst=null;
            GpsData dataFirst=null;
            int numberIndex=0;
            for (GpsData data : gpsDatas) {
                // Each raw value is divided by 10000 and converted from degrees-and-minutes by
                // getFormat. For example, 22324567 becomes 2232.4567 and then 22.540945.
                double lat = getFormat(Double.valueOf(data.latitude) / 10000);
                double lon = getFormat(Double.valueOf(data.longitude) / 10000);
                // Only points whose latitude and longitude are both positive are kept; all others
                // are skipped and do not advance numberIndex.
                if (lat > 0 && lon > 0) {
                    // getLL takes the latitude first. Both are rounded to 6 decimals by df first.
                    mLatLng = getLL(df.format(lat), df.format(lon));
                    // numberIndex counts kept points before the increment below, so this records
                    // the second kept point. With fewer than two kept points dataFirst stays null
                    // and no marker is made.
                    if(mLatLngFirst==null&&numberIndex>=1) {
                        dataFirst=data;
                        mLatLngFirst=mLatLng;
                    }
                    latLngs.add(mLatLng);
                    numberIndex++;
                    LogUtils.e(df.format(lon) + "," + df.format(lat) + "---GpsService>>--mLatLng----" + mLatLng.toString());
                }

            }
            // The marker is created once per search, at the last kept point, as the search cleared
            // the map and the old marker with it. play() moves it.
            if(carMarker==null&& mLatLng!=null&&dataFirst!=null) {
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(mLatLng);
                markerOption.title(title).snippet("location:" + mLatLng.latitude + ", " + mLatLng.longitude);
                markerOption.draggable(true);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.custom_marker_layout, null);
                TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
                ImageView carIcon = (ImageView) marker.findViewById(R.id.carIcon);
                carIcon.setImageResource(R.drawable.east_green);
                numTxt.setText(title);
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, marker)));
                carMarker = mMap.addMarker(markerOption);
            }

            // The camera centres on the last kept point at zoom 11, when there is one.
            if (latLngs.size() > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 11));
            }
            // The polyline is added even when no point was kept, which leaves an empty line.
            mMap.addPolyline((new PolylineOptions())
                    .addAll(latLngs)
                    .width(10)
                    .color(Color.GREEN));//划线
            dismissProgressDialog();
        } else if (event.getEvent() == 400) {
            dismissProgressDialog();
            showToast(getString(R.string.track_playback)+" err");
        }
    }


    //  纬度转为度数  -- 此方法适用于高德地图
     double getFormat(double f_latitude) {
        LogUtils.e("map=>>>" + f_latitude);
        int dd, mm;
        double ssss, result;
        dd = (int) f_latitude / 100;
        mm = (int) (f_latitude - dd * 100);
        ssss = (float) ((f_latitude - (int) f_latitude) * 100.0);
        result = dd + mm*1.0 / 60.0 + ssss*1.0 / 6000.0;
        LogUtils.e("map=result>>>" + result);
        return result;

    }

    /**
     * Parses the two rounded strings back into a LatLng, then has AMap's CoordinateConverter turn
     * the GPS coordinate into the map's own coordinate system, so points line up with the base
     * map.
     */
    LatLng getLL(String lat, String lon) {
        LatLng mLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        converter.coord(mLatLng);

        LatLng sourceLatLng = converter.convert();

        return sourceLatLng;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // MapView needs onCreate with the saved state before getMap returns a usable AMap.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();

        titleBarView.setTitle(getString(R.string.track_playback));
        titleBarView.setRightVisable(true);
        // The right text names the state a click would give the search panel. It shows "GONE"
        // while the panel is visible and "VISIBLE" while it is hidden.
        titleBarView.setRightText("GONE");
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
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
   Marker carMarker;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        if(mTimeHandler!=null){
            // Drops any queued play() tick so none runs after the activity is gone.
            mTimeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 获取
     */
    void sendMes() {
        showProgressDialog();
        // Request name 10541 goes with Const.HISTORYMAP, while the search button sends 10542 with
        // Const.HISTORYMAPLIST using the same packet layout.
        sendMes(getInit(10541, Const.HISTORYMAP));
    }

    /**
     * Builds an 84-byte packet: the ConnectPlay header at 0, the stored client ID at 12, deviceId
     * at 44 and the TimeBody at 76. The offsets leave 32 bytes each for the client ID and device
     * ID and 8 for the body. Parts that are not written stay zero.
     */
    byte[] getInit(int msgName, int number) {
        byte[] headData = new byte[84];
        ConnectPlay connectPing = new ConnectPlay();
        connectPing.dataLength.set(84);
        connectPing.msgType.set(0);
        connectPing.msgName.set(msgName);
        connectPing.number.set(number);
        connectPing.version.set(0x0100);
        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, headData, 0, bytePing.length);

        byte[] client = PreferencesUtils.getString(this,"ClientID").getBytes();
        System.arraycopy(client, 0, headData, 12, client.length);

        byte[] device = deviceId.getBytes();
        System.arraycopy(device, 0, headData, 44, device.length);
        // This prints the packet before the time body is copied in.
        System.out.println("ok=" + Arrays.toString(headData));
        TimeBody body = new TimeBody();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_start, date_stop;
        try {
            // The start and stop texts must be in HH:mm:ss form to combine with dateStr into the
            // yyyy-MM-dd HH:mm:ss pattern.
            Date myDatestart = format.parse(dateStr + " " + BtnStartTime.getText().toString());
            Calendar calstart = Calendar.getInstance();
            calstart.setTime(myDatestart);
            // Both times are shifted forward three hours before conversion, so a start of 08:00:00
            // is sent as 11:00:00 of the same day.
            calstart.add(Calendar.HOUR_OF_DAY, 3);
            date_start = calstart.getTime();

            Date myDate = format.parse(dateStr + " " + BtnStopTime.getText().toString());

            Calendar calStop  = Calendar.getInstance();
            calStop.setTime(myDate);
            calStop.add(Calendar.HOUR_OF_DAY, 3);
            date_stop = calStop.getTime();

            // Epoch milliseconds are sent as seconds. These sets come after both parses, so if
            // either parse fails, neither field is set and the exception is only printed.
            body.timeStart.set(date_start.getTime() / 1000);
            body.timeStop.set(date_stop.getTime() / 1000);

        }catch (Exception e) {
            e.printStackTrace();
        }


        byte[] byteBody = Utils.conver(body.getByteBuffer());

        System.arraycopy(byteBody, 0, headData, 76, byteBody.length);
        return headData;
    }


    @OnClick({R.id.btnDate,R.id.BtnStartTime, R.id.BtnStopTime, R.id.btnSearch,R.id.btnPlay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDate:
                // Each picker is built fresh on every click with the current time preselected;
                // only the chosen value is written back, into dateStr or a button label.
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

            // Pending playback ticks, the old route, its marker and points are removed before the
            // new request, so an old animation cannot keep moving over new data.
            case R.id.btnSearch:
                showProgressDialog();
                // Hiding the panel here keeps the title bar's right text matched with its state.
                titleBarView.setRightText("VISIBLE");
                ll_search.setVisibility(View.GONE);
                if(mTimeHandler!=null){
                    mTimeHandler.removeCallbacksAndMessages(null);
                }
                if(mMap!=null){
                    mMap.clear();
                    carMarker = null;
                    latLngs = null;
                }
                btnPlay.setEnabled(true);
             // The search reads the latest date and button times through getInit, so picker
             // changes made since the last request take effect now.
             sendMesMap(getInit(10542, Const.HISTORYMAPLIST));
                break;
            case R.id.btnPlay:
                if ( latLngs != null&&latLngs.size()>1) {
                    // Disabled during playback so a second tap cannot start another chain of
                    // ticks; play() enables it again when the chain ends.
                    btnPlay.setEnabled(false);
                     // latLngs must hold at least two points from a received route, as a route
                     // with fewer has no marker and no point before its last.
                     index=latLngs.size()-1;
                    play();
                }else {

                    showToast(getString(R.string.track_playback)+"is null");
                }
                break;
        }
    }
    /**
     * Each tick first decrements index and then reads it, so playback starts at size-2 and walks
     * backwards every 100 ms. It stops after showing an index of 2 or less. For 10 points it shows
     * indices 8 down to 2.
     */
    void play(){
        // Each run posts the next one only after updating the marker, so exactly one tick is
        // pending at a time until the stop branch clears the queue.
        mTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 index--;
                    LatLng latLng = latLngs.get(index);
                    if (latLng != null) {

                        carMarker.setPosition(latLng);
                        carMarker.setSnippet("location:" + latLng.longitude+ "," +latLng.latitude);
                        // Hiding and then showing the info window shows it again with the snippet
                        // just set.
                        carMarker.hideInfoWindow();
                        carMarker.showInfoWindow();
                        if(index<=2){
                            btnPlay.setEnabled(true);
                            mTimeHandler.removeCallbacksAndMessages(null);
                        }else {
                            play();
                        }
                    }
            }
        },100);
    }

}
