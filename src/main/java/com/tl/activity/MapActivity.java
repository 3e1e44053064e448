/*
 * Shows live device positions on an AMap 2D map. initData indexes every device from the "devices"
 * extra by id. Each Const.Map event stores that device's GpsData and either redraws its existing
 * marker or adds a new one, up to carSize devices, and the first drawn position centres the
 * camera. The right title-bar button opens CommonActivity to pick devices, and a result of 200
 * removes every marker and limits tracking to the chosen devices. MapView lifecycle calls are
 * forwarded from this activity's own callbacks.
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.apkfuns.logutils.LogUtils;
import com.tl.R;
import com.tl.bean.Devices;
import com.tl.bean.GpsData;
import com.tl.bean.MessageEvent;
import com.tl.common.BaseActivity;
import com.tl.common.TitleBarView;
import com.tl.util.Const;
import com.tl.util.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapActivity extends BaseActivity {
@BindView(R.id.titleBar)
TitleBarView titleBarView;
    @BindView(R.id.map)
    MapView mMapView;
    /**
     * Set in initView from mMapView; used to add markers and move the camera.
     */
    AMap mMap;
    //设备ID对应的设备
    Map<String, Devices> mapDevice = new HashMap<>();
    //设备ID对应的位置数据
    Map<String, GpsData> mGpsDataMapNumber = new HashMap<>();

    /**
     * Format for a marker's snippet, filled with "latitude,longitude".
     */
    String locationStr;

    /**
     * Cleared after the first position is drawn, so the camera is centred only once.
     */
    boolean isFirstFix = true;
    //最多显示的车辆数量
    int carSize = 20;
    //设备ID对应的标记
    Map<String, Marker> mMarkerMap = new HashMap<>();

    /**
     * Maps a group name to its devices, as passed in; it is also forwarded to CommonActivity.
     */
    private  Map<String,List<Devices>>  devicesCart;

    @Override
    public int initLayout() {
        return R.layout.activity_map;
    }

    @Override
    public void initData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // Flattens every group into mapDevice, so GPS updates, which carry only an id, can be
            // labelled with the device name.
            devicesCart  = (Map<String,List<Devices>>) getIntent().getSerializableExtra("devices");
            Set<String> keys= devicesCart.keySet();
            for(String  key:keys){
                List<Devices> device = devicesCart.get(key);
                for(Devices d:device){
                    LogUtils.e("car="+d.deviceAre+"=="+d.deviceId);
                    mapDevice.put(d.deviceId,d);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // This method will be called when a MessageEvent is posted (in the UI thread)
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == Const.Map) {
            GpsData data = event.getmGpsData();
            //设置名字
            String title = data.clienId;
            // Ids with no known device are labelled with the id itself.
            if (mapDevice.get(data.clienId) != null) {
                title = mapDevice.get(data.clienId).deviceName;
            }
            data.clienName = title;

            // A known id is always updated, while a new id is dropped once carSize devices are
            // tracked. After a selection result the map holds exactly the chosen ids and carSize
            // equals their count, so only those ids pass.
            if (mGpsDataMapNumber.get(data.clienId) != null) {
                mGpsDataMapNumber.put(data.clienId, data);
            } else {
                if (mGpsDataMapNumber.size() >= carSize) {
                    return;
                }
                mGpsDataMapNumber.put(data.clienId, data);
            }
            LatLng mLatLng = null;
            Marker mMarker = null;
            if (mGpsDataMapNumber != null) {
                // Reads back the entry just stored, which is the same object as data.
                data = mGpsDataMapNumber.get(data.clienId);
                if (data != null) {
                    // An existing marker is redrawn in place: the icon is rebuilt from the new
                    // heading and name, and the position and snippet are updated.
                    if (mMarkerMap.get(data.clienId) != null) {
                        Marker marker = mMarkerMap.get(data.clienId);
                        int icon = getIcon(data);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View markerView = inflater.inflate(R.layout.custom_marker_layout, null);
                        TextView numTxt = (TextView) markerView.findViewById(R.id.num_txt);
                        ImageView carIcon = (ImageView) markerView.findViewById(R.id.carIcon);
                        carIcon.setImageResource(icon);
                        numTxt.setText(data.clienName);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, markerView)));
                        // Each raw coordinate is converted from ddmm.mmmm by getFormat, then
                        // passed through Utils.getFormat before Utils.getLL builds the point.
                        mLatLng = Utils.getLL(Utils.getFormat(getFormat(Double.valueOf(data.latitude))), Utils.getFormat(getFormat(Double.valueOf(data.longitude))));
                        marker.setPosition(mLatLng);
                        marker.setSnippet(String.format(locationStr, mLatLng.latitude+","+mLatLng.longitude));
                    } else {
                        //第一次画新图标
                        MarkerOptions markerOption = new MarkerOptions();
                        //位置
                        mLatLng = Utils.getLL(Utils.getFormat(getFormat(Double.valueOf(data.latitude))), Utils.getFormat(getFormat(Double.valueOf(data.longitude))));
                        markerOption.position(mLatLng);
                        LogUtils.e("location="+Utils.getFormat(getFormat(Double.valueOf(data.latitude)))+", "+Utils.getFormat(getFormat(Double.valueOf(data.longitude))));
                        LogUtils.e("location=Format"+mLatLng.latitude+", "+mLatLng.longitude);

                        // title is the name chosen above, the same text drawn inside the marker
                        // view.
                        markerOption.title(title)
                                .snippet(String.format(locationStr, mLatLng.latitude+","+mLatLng.longitude));
                        //设置可拖动
                        markerOption.draggable(true);

                        // The marker face is a layout inflated with no parent, filled with the
                        // heading icon and name, and rendered to a bitmap.
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View markerView = inflater.inflate(R.layout.custom_marker_layout, null);

                        TextView numTxt = (TextView) markerView.findViewById(R.id.num_txt);
                        ImageView carIcon = (ImageView) markerView.findViewById(R.id.carIcon);

                        int icon = getIcon(data);
                        carIcon.setImageResource(icon);
                        numTxt.setText(data.clienName);
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, markerView)));

                        // Stored by id, so later updates for this device move this marker instead
                        // of adding another.
                        mMarker = mMap.addMarker(markerOption);
                        mMarkerMap.put(data.clienId, mMarker);
                    }
                }
            }

            // Only a newly added marker sets mMarker, so the info window opens only if the first
            // drawn position belongs to a new marker. The camera moves to zoom level 10 either
            // way.
            if (isFirstFix && mLatLng != null) {
                isFirstFix = false;
                if (mMarker != null) {
                    mMarker.showInfoWindow();
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        mLatLng, 10));
            }
            LogUtils.e("loc car=" + mGpsDataMapNumber.size());
        }
    }
    int northIcon,southIcon,eastIcon,westIcon,northeastIcon,southeastIcon,northwestIcon,southwestIcon;
    /**
     * Maps the heading in mGps.direction, parsed from text, to a green arrow drawable. Exactly 0,
     * 90, 180 and 270 give west, north, east and south, and the open ranges between them give
     * northwest, northeast, southeast and southwest; for example, 45 gives northwest_green. Values
     * below 0 or at 360 and above match no branch and return 0. Each branch also records its
     * drawable in the matching field.
     */
    int getIcon(GpsData mGps) {
        int icon = 0;
        //绿色 方向
        double direction = Double.valueOf(mGps.direction);
        if (direction == 0) {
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
    double getFormat(double f_latitude){
        // Splits the value into whole degrees, whole minutes and the fraction after the point. For
        // 3130.5, dd is 31, mm is 30 and ssss is 50, so the result is 31 + 30/60 + 50/6000, about
        // 31.5083. The fraction passes through float on the way.
        LogUtils.e("map=>>>" + f_latitude);
        // The cast applies before the division, so this divides the whole part as an int.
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
        // The MapView must receive onCreate with the saved state before getMap is called.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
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
                // Uses request code 100 and sends the currently tracked entries as
                // "selectDevices".
                if(devicesCart != null) {
                    Intent intent = new Intent(MapActivity.this, CommonActivity.class);
                    intent.putExtra("title", getString(R.string.car));
                    intent.putExtra("titleFlag", "car");
                    intent.putExtra("devices", (Serializable) devicesCart);
                    intent.putExtra("selectDevices",(Serializable) mGpsDataMapNumber);
                    startActivityForResult(intent,100);
                }else{
                    showToast("车辆获取失败,退出APP,再试试");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView needs each of these lifecycle calls forwarded to keep its rendering and
        // state in step with the activity.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("mapcode="+requestCode +"---"+resultCode);
        // Only resultCode 200 with an "mDevicesSelect" extra replaces the tracked set; any other
        // result leaves the map unchanged.
        if(resultCode == 200) {
            if (data != null && data.hasExtra("mDevicesSelect")) {
                // Every marker on the map is one of mMarkerMap's, on screen or not.
                Collection<Marker> markers = mMarkerMap.values();
                if(markers != null) {
                    for (Marker m : markers) {
                        m.remove();
                    }
                }
                List<Devices> mDevicesSelect = ( List<Devices>) data
                        .getSerializableExtra("mDevicesSelect");
                LogUtils.e("mapcode="+mDevicesSelect.size());
                // Each chosen device gets a placeholder GpsData holding only its id and name,
                // which reserves its slot, and carSize becomes the selection size. Markers are
                // removed and forgotten, so each chosen device gets a fresh marker on its next
                // update. isFirstFix is not reset, so the camera stays where it is.
                mMarkerMap.clear();
                mGpsDataMapNumber.clear();
                carSize =   mDevicesSelect.size();
                for (Devices d:mDevicesSelect){
                    GpsData mGpsData = new GpsData();
                    mGpsData.clienId = d.deviceId;
                    mGpsData.clienName = d.deviceName;
                    mGpsDataMapNumber.put(d.deviceId,mGpsData);
                }
            }
        }
    }

}
