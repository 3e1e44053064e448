/*
 * Shows the latest position of each tracked vehicle as a marker on a Google map. initData indexes
 * the devices passed in the intent by id so fixes can be labelled with names. Fixes arrive as
 * EventBus events on the main thread while the activity is started, and they are drawn only after
 * onMapReady has supplied the map. Each fix updates a per-id latest-fix table capped at carSize
 * ids, then either moves that id's marker or creates one. Choosing vehicles through the title bar
 * clears the map and reserves exactly the chosen ids.
 */
package com.tl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.apkfuns.logutils.LogUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tl.R;
import com.tl.bean.Devices;
import com.tl.bean.GpsData;
import com.tl.bean.MessageEvent;
import com.tl.common.BaseActivity;
import com.tl.common.TitleBarView;
import com.tl.util.CoordinateUtil;
import com.tl.util.Const;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 谷歌地图 车辆位置: the Google-map twin of MapActivity. One marker per device from the GPS pushes
 * (event 206), at most carSize devices; the title bar's right button picks the devices to show.
 */
public class MapsGoogleActivity extends BaseActivity implements OnMapReadyCallback {
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    /**
     * Null until onMapReady, which getMapAsync in initView triggers. onMessageEvent and
     * onActivityResult both check it before use.
     */
    GoogleMap mMap;
    //设备ID对应的设备
    Map<String, Devices> mapDevice = new HashMap<>();
    //设备ID对应的位置数据
    Map<String, GpsData> mGpsDataMapNumber = new HashMap<>();

    /**
     * Loaded in initView; String.format fills it with a single "lat,lon" argument to build a new
     * marker's snippet.
     */
    String locationStr;

    /**
     * Cleared by the first fix that gets drawn, so the camera jumps only once per activity
     * instance.
     */
    boolean isFirstFix = true;
    //最多显示的车辆数量
    int carSize = 20;
    //设备ID对应的标记
    Map<String, Marker> mMarkerMap = new HashMap<>();

    /**
     * Groups of devices from the "devices" extra. They are kept whole so the vehicle picker gets
     * the same groups, and stay null when the extra is absent, in which case the picker is
     * refused.
     */
    private Map<String, List<Devices>> devicesCart;

    // "isMap" (settings): the fixes are WGS-84 and are moved to GCJ-02 before they are drawn.
    boolean isChina;

    @Override
    public int initLayout() {
        return R.layout.activity_maps_google;
    }

    @Override
    public void initData() {
        // Read only here, so a change to the setting applies the next time the activity is
        // created.
        isChina = PreferencesUtils.getBoolean(this, "isMap", false);
        // The bundle check only guards against missing extras; the "devices" map is read again
        // from the intent and may still be null.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            devicesCart = (Map<String, List<Devices>>) getIntent().getSerializableExtra("devices");
            if (devicesCart != null) {
                Set<String> keys = devicesCart.keySet();
                for (String key : keys) {
                    List<Devices> device = devicesCart.get(key);
                    for (Devices d : device) {
                        LogUtils.e("car=" + d.deviceAre + "==" + d.deviceId);
                        // Groups are flattened into one lookup by id. If an id appears in two
                        // groups, the one seen last in the map's iteration order wins.
                        mapDevice.put(d.deviceId, d);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. Fixes posted while the activity is stopped
        // are not delivered here, and markers resume with the next fix after onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Fixes that arrive before the map is ready are dropped; the next fix of that device draws it.
        if (event.getEvent() == Const.Map && mMap != null) {
            // An id with no known device keeps its raw id as the marker label.
            GpsData data = event.getmGpsData();
            //设置名字
            String title = data.clienId;
            if (mapDevice.get(data.clienId) != null) {
                title = mapDevice.get(data.clienId).deviceName;
            }
            data.clienName = title;

            if (mGpsDataMapNumber.get(data.clienId) != null) {
                mGpsDataMapNumber.put(data.clienId, data);
            } else {
                // A known id is always updated. A new id is dropped once carSize ids are tracked.
                if (mGpsDataMapNumber.size() >= carSize) {
                    return;
                }
                mGpsDataMapNumber.put(data.clienId, data);
            }
            LatLng mLatLng = null;
            Marker mMarker = null;
            // Re-reading the table yields the fix just stored, so data is non-null here. A
            // placeholder entry left by onActivityResult is replaced by the first real fix for its
            // id.
            data = mGpsDataMapNumber.get(data.clienId);
            if (data != null) {
                if (mMarkerMap.get(data.clienId) != null) {
                    // An existing marker gets its view rebuilt and is moved.
                    Marker marker = mMarkerMap.get(data.clienId);
                    int icon = getIcon(data);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View markerView = inflater.inflate(R.layout.custom_marker_layout, null);
                    TextView numTxt = (TextView) markerView.findViewById(R.id.num_txt);
                    ImageView carIcon = (ImageView) markerView.findViewById(R.id.carIcon);
                    carIcon.setImageResource(icon);
                    numTxt.setText(data.clienName);
                    // The marker view is re-inflated and rendered for every fix, so the label and
                    // arrow follow the latest name and direction. Only icon and position change
                    // here; the title and snippet keep the values set when the marker was created.
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, markerView)));
                    mLatLng = getLL(data);
                    marker.setPosition(mLatLng);
                } else {
                    //第一次画新图标
                    MarkerOptions markerOption = new MarkerOptions();
                    //位置
                    mLatLng = getLL(data);
                    markerOption.position(mLatLng);
                    LogUtils.e("location=" + mLatLng.latitude + ", " + mLatLng.longitude);

                    // The title is the device name or the raw id chosen above; the snippet holds
                    // the position at creation time.
                    markerOption.title(title)
                            .snippet(String.format(locationStr, mLatLng.latitude + "," + mLatLng.longitude));
                    //设置可拖动
                    markerOption.draggable(true);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View markerView = inflater.inflate(R.layout.custom_marker_layout, null);

                    TextView numTxt = (TextView) markerView.findViewById(R.id.num_txt);
                    ImageView carIcon = (ImageView) markerView.findViewById(R.id.carIcon);

                    int icon = getIcon(data);
                    carIcon.setImageResource(icon);
                    numTxt.setText(data.clienName);
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, markerView)));

                    // Storing the returned marker by id is what sends the next fix for this id
                    // down the move branch above.
                    mMarker = mMap.addMarker(markerOption);
                    mMarkerMap.put(data.clienId, mMarker);
                }
            }

            // The camera moves once, to the first position received, at zoom 10.
            if (isFirstFix && mLatLng != null) {
                isFirstFix = false;
                if (mMarker != null) {
                    // mMarker is set only when this fix created a marker, so the info window opens
                    // only if the first drawn fix was a new marker.
                    mMarker.showInfoWindow();
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        mLatLng, 10));
            }
            LogUtils.e("loc car=" + mGpsDataMapNumber.size());
        }
    }

    /**
     * The fix's ddmm.mmmm values as decimal degrees (rounded as MapActivity rounds them), moved
     * from WGS-84 to GCJ-02 when "isMap" is set.
     */
    LatLng getLL(GpsData data) {
        // Each coordinate goes from ddmm.mmmm to decimal degrees (getFormat), then through
        // Utils.getFormat's string and back to a double. For example, 3112.5000 becomes about
        // 31.2083 before that formatting.
        double lat = Double.valueOf(Utils.getFormat(getFormat(Double.valueOf(data.latitude))));
        double lon = Double.valueOf(Utils.getFormat(getFormat(Double.valueOf(data.longitude))));
        com.amap.api.maps2d.model.LatLng amapLatLng;
        // CoordinateUtil works on AMap's LatLng, so the value passes through that type and is
        // copied into Google's LatLng at the end.
        if (isChina) {
            amapLatLng = CoordinateUtil.transformFromWGSToGCJ(new com.amap.api.maps2d.model.LatLng(lat, lon));
        } else {
            amapLatLng = new com.amap.api.maps2d.model.LatLng(lat, lon);
        }
        return new LatLng(amapLatLng.latitude, amapLatLng.longitude);
    }

    int northIcon, southIcon, eastIcon, westIcon, northeastIcon, southeastIcon, northwestIcon, southwestIcon;

    /**
     * Maps direction to an arrow, as MapActivity does: 0 is west, 90 north, 180 east and 270
     * south, with the four quadrants in between. Values outside [0, 360) return 0.
     */
    int getIcon(GpsData mGps) {
        int icon = 0;
        //绿色 方向
        double direction = Double.valueOf(mGps.direction);
        if (direction == 0) {
            // These fields only remember the resource last chosen for each arrow; callers use the
            // return value.
            westIcon = R.drawable.west_green;
            icon = westIcon;
        } else if (direction > 0 && direction < 90) {
            northwestIcon = R.drawable.northwest_green;
            icon = northwestIcon;
        } else if (direction == 90) {
            northIcon = R.drawable.north_green;
            icon = northIcon;
        } else if (direction > 90 && direction < 180) {
            northeastIcon = R.drawable.northeast_green;
            icon = northeastIcon;
        } else if (direction == 180) {
            eastIcon = R.drawable.east_green;
            icon = eastIcon;
        } else if (direction > 180 && direction < 270) {
            southeastIcon = R.drawable.southeast_green;
            icon = southeastIcon;
        } else if (direction == 270) {
            southIcon = R.drawable.south_green;
            icon = southIcon;
        } else if (direction > 270 && direction < 360) {
            southwestIcon = R.drawable.southwest_green;
            icon = southwestIcon;
        }
        return icon;
    }

    // ddmm.mmmm -> decimal degrees
    double getFormat(double f_latitude) {
        LogUtils.e("map=>>>" + f_latitude);
        // The cast applies before the division. For 3112.5000: dd = 3112 / 100 = 31 in integer
        // math, mm = (int)(3112.5 - 3100) = 12, ssss = 0.5 * 100 = 50, so result = 31 + 12/60 +
        // 50/6000 ≈ 31.2083. A negative input keeps its sign in every part: -3112.5000 gives about
        // -31.2083. The float cast limits ssss to float precision.
        int dd = (int) f_latitude / 100;
        int mm = (int) (f_latitude - dd * 100);
        double ssss = (float) ((f_latitude - (int) f_latitude) * 100);
        double result = dd + (mm * 1.0) / 60 + ssss / 6000;

        LogUtils.e("map=>>>" + result);
        return result;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        locationStr = getString(R.string.locationStr);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fm_google_map);
        // onMapReady is called later; fixes that arrive before it are dropped by onMessageEvent.
        mapFragment.getMapAsync(this);
        titleBarView.setTitle(getString(R.string.mapTitle));
        titleBarView.setRightVisable(true);
        titleBarView.setRightText(getString(R.string.car));
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                if (devicesCart != null) {
                    // The picker receives the device groups and the current per-id fix table,
                    // whose keys are the ids now tracked. Its answer returns through
                    // onActivityResult with request code 100.
                    Intent intent = new Intent(MapsGoogleActivity.this, CommonActivity.class);
                    intent.putExtra("title", getString(R.string.car));
                    intent.putExtra("titleFlag", "car");
                    intent.putExtra("devices", (Serializable) devicesCart);
                    intent.putExtra("selectDevices", (Serializable) mGpsDataMapNumber);
                    startActivityForResult(intent, 100);
                } else {
                    showToast("车辆获取失败,退出APP,再试试");
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Only the zoom buttons are turned on; other map settings stay at their defaults.
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("mapcode=" + requestCode + "---" + resultCode);
        // Only result code 200 with an mDevicesSelect extra changes the map.
        if (resultCode == 200) {
            // requestCode is not checked, so any returning result with code 200 and this extra
            // resets the tracked set.
            if (data != null && data.hasExtra("mDevicesSelect")) {
                // Every marker on the map is one of mMarkerMap's, so clearing the map removes them.
                if (mMap != null) {
                    mMap.clear();
                }
                List<Devices> mDevicesSelect = (List<Devices>) data
                        .getSerializableExtra("mDevicesSelect");
                LogUtils.e("mapcode=" + mDevicesSelect.size());
                // The next fix for each id draws a new marker instead of moving a removed one.
                mMarkerMap.clear();
                mGpsDataMapNumber.clear();
                // Example: choosing 3 devices sets carSize to 3 and adds 3 placeholders, so only
                // those ids are accepted. An empty selection sets carSize to 0, after which every
                // new id fails the size check.
                carSize = mDevicesSelect.size();
                for (Devices d : mDevicesSelect) {
                    // Placeholder entries reserve one slot per selected id, so later fixes for
                    // those ids pass the carSize check and no other id is accepted.
                    GpsData mGpsData = new GpsData();
                    mGpsData.clienId = d.deviceId;
                    mGpsData.clienName = d.deviceName;
                    mGpsDataMapNumber.put(d.deviceId, mGpsData);
                }
            }
        }
    }

}
