/*
 * Lets the user build a device selection: one grid shows every device from the supplied groups, a
 * second grid shows the current selection, and a search box filters the first grid by name.
 * newInstance must supply the two maps before the view is created, because onCreateView reads them
 * once to fill mDevices and to seed mDevicesSelect. Grid clicks, search text and button clicks all
 * change the shared lists mDevices, mDevicesSearch and mDevicesSelect. setFinish hands the
 * selection adapter's list back to the hosting activity.
 */
package com.tl.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.apkfuns.logutils.LogUtils;
import com.hjq.toast.ToastUtils;
import com.tl.R;
import com.tl.activity.adapter.ClickListener;
import com.tl.activity.adapter.GroupAdapter;
import com.tl.bean.Devices;
import com.tl.bean.GpsData;
import com.tl.common.BaseFragment;
import com.tl.common.BaseGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CarFragment extends BaseFragment {

    /**
     * Every device from all groups. Search results are drawn from this unfiltered list, and it is
     * put back when the search text becomes empty.
     */
    List<Devices> mDevices = new ArrayList<>();

    @BindView(R.id.gr_nav)
    BaseGridView baseGridView;
    @BindView(R.id.gr_nav_select)
    BaseGridView selectGridView;

    @BindView((R.id.tvTitle))
    TextView tvTitle;

    @BindView(R.id.search)
    EditText search;
    @BindView((R.id.cancel))
    TextView cancel;


    Map<String, List<Devices>> devicesMap;
    Map<String, GpsData> gpsDataMap;
    GroupAdapter mGroupAdapter;
    GroupAdapter mGroupAdapterSelect;
    String keyWord;
    /**
     * Reused result buffer: search clears and refills it on every text change.
     */
    List<Devices> mDevicesSearch = new ArrayList<>();
    /**
     * Selected devices, seeded from the GPS entries and extended by grid clicks.
     */
    List<Devices> mDevicesSelect = new ArrayList<>();

    public static CarFragment newInstance(Map<String, List<Devices>> devicesMap, Map<String, GpsData> gpsDataMap) {
        CarFragment mCarFragment = new CarFragment();
        mCarFragment.devicesMap = devicesMap;
        mCarFragment.gpsDataMap = gpsDataMap;
        return mCarFragment;
    }


    /**
     * Returns "" for null or empty input. Otherwise it returns the text with spaces, tabs and line
     * feeds squeezed out; carriage returns and other whitespace stay.
     */
    public String checkString(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            // strip spaces, tabs and line feeds
            int len = content.length();
            char[] strChar = content.toCharArray();
            int count = 0;

            // Compacts in place, with count as the write index and i as the read index. For " a
            // b", i=1 writes 'a' to slot 0 and i=3 writes 'b' to slot 1, so count ends at 2 and
            // copyOf keeps "ab".
            for (int i = 0; i < len; i++)
                if (' ' != strChar[i] && '\t' != strChar[i] && '\n' != strChar[i]) {
                    if (i != count) {
                        strChar[count] = strChar[i];
                    }
                    count++;
                }
            content = new String(Arrays.copyOf(strChar, count));
            return content;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_car, container, false);
        ButterKnife.bind(this, mView);


        // mDevices is the concatenation of all groups in the map's iteration order. The selection
        // is seeded only when both maps are non-null; its grid and adapter are always created.
        if (devicesMap != null) {
            for (String key : devicesMap.keySet()) {
                mDevices.addAll(devicesMap.get(key));
                LogUtils.e(devicesMap.get(key));
            }
            if (gpsDataMap != null) {

                // Each GPS entry becomes a selected device that carries only its id and its name
                // cleaned by checkString.
                for (String key : gpsDataMap.keySet()) {
                    Devices devices = new Devices();
                    devices.deviceId = gpsDataMap.get(key).clienId;
                    devices.deviceName = checkString(gpsDataMap.get(key).clienName);
                    mDevicesSelect.add(devices);
                }
            }

        }
        setTitle(mDevicesSelect.size());
        // The selection grid gets the flag true and a delete callback. The callback removes the
        // tapped device from mDevicesSelect by equals, and the size check skips removal when the
        // list is empty.
        mGroupAdapterSelect = new GroupAdapter(getContext(), mDevicesSelect, true, new ClickListener() {
            @Override
            public void delete(Devices devices) {
                if (mDevicesSelect != null && mDevicesSelect.size() > 0) {
                    mDevicesSelect.remove(devices);
                }

            }
        });
        selectGridView.setAdapter(mGroupAdapterSelect);

        mGroupAdapter = new GroupAdapter(getContext(), mDevices);
        baseGridView.setAdapter(mGroupAdapter);
        baseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's current list rather than mDevices, so while a search is
                // active the position indexes the filtered results.
                Devices devices = mGroupAdapter.getList().get(position);
                for (Devices d : mDevicesSelect) {
                    // A device counts as already selected when a selected name equals this
                    // device's name, both with spaces, tabs and line feeds removed. A match shows
                    // a toast and adds nothing.
                    if (checkString(d.deviceName).equals(checkString(devices.deviceName))) {
                        ToastUtils.show(R.string.carSelect);
                        return;
                    }
                }
                // A new device goes into both the backing list and the selection adapter.
                mDevicesSelect.add(devices);
                mGroupAdapterSelect.addItem(devices);
            }
        });
        // Touching the search box shows the cancel button, makes the box focusable and hides the
        // keyboard. Returning false lets the EditText still handle the touch itself.
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancel.setVisibility(View.VISIBLE);
                search.setFocusable(true);
                search.setFocusableInTouchMode(true);
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                return false;
            }
        });

        return mView;
    }

    /**
     * Empty here; onCreateView calls it once with the size of the seeded selection.
     */
    public void setTitle(int size) {
    }


    /**
     * Needs a non-empty list in the selection adapter. That list is cast to Serializable and sent
     * under the key "mDevicesSelect" with result code 200, and then the activity finishes. With
     * nothing selected, only a toast is shown.
     */
    public void setFinish() {
        if (mGroupAdapterSelect != null && mGroupAdapterSelect.getList().size() > 0) {
            Intent mIntent = new Intent();
            mIntent.putExtra("mDevicesSelect", (Serializable) mGroupAdapterSelect.getList());
            getActivity().setResult(200, mIntent);
            getActivity().finish();
        } else {
            ToastUtils.show(R.string.selectCar);
        }


    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs on every change of the search text. Empty text puts the full list back; otherwise the
     * text becomes the keyword and the grid is filtered.
     */
    @OnTextChanged(value = R.id.search, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence s, int start, int before, int count) {

        if (TextUtils.isEmpty(s)) {
            mGroupAdapter.addList(mDevices);
        } else {
            keyWord = s.toString();
            search();
        }
    }

    /**
     * Keeps the devices whose name contains the keyword, and the match is case-sensitive: with the
     * keyword "ar", "CarA" matches but "ARC" does not.
     */
    void search() {
        if (mDevicesSearch != null) {
            mDevicesSearch.clear();
        }
        if (mDevices != null) {
            for (Devices d : mDevices) {
                if (d.deviceName.contains(keyWord)) {
                    LogUtils.e("search=" + d.deviceName + "==" + keyWord);
                    mDevicesSearch.add(d);
                }
            }
            LogUtils.e("search=" + mDevicesSearch.size());
            mGroupAdapter.addList(mDevicesSearch);
        }
    }

    /**
     * Cancel empties the box, which fires onTextChanged with empty text and so restores the full
     * list. It then hides itself, removes focusability and hides the keyboard. tvSelect clears the
     * selection in both the adapter and mDevicesSelect.
     */
    @OnClick({R.id.cancel, R.id.tvSelect})
    void Onclick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                search.setText("");
                cancel.setVisibility(View.GONE);
                search.setFocusable(false);
                search.setFocusableInTouchMode(false);
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                break;
            case R.id.tvSelect:
                mGroupAdapterSelect.addList(null);
                mDevicesSelect.clear();
                break;
        }
    }
}
