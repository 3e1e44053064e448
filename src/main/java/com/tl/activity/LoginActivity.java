/*
 * Login screen: checks the address, port, user and password fields, saves them to preferences, and
 * starts LoginService with them. The result returns as an EventBus MessageEvent while the activity
 * is started. Its message is shown in tv_err, and code 0 opens AcMainMenu once and closes this
 * screen. Saved values are loaded back into the fields only when the remember flag was stored as
 * true.
 */
package com.tl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.tl.R;
import com.tl.bean.MessageEvent;
import com.tl.common.BaseActivity;
import com.tl.service.LoginService;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.userid)
    EditText userid;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.btn_reset)
    Button btnReset;
    @BindView(R.id.tvAddress)
    EditText tvAddress;
    @BindView(R.id.tv_err)
    TextView tv_err;
    @BindView(R.id.cbRemeber)
    CheckBox cbRemeber;
    @BindView(R.id.svcport)
    EditText svcport;

    @Override
    public int initLayout() {
        return R.layout.activity_login_test;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @OnClick({R.id.btn_login, R.id.btn_reset, R.id.cbRemeber})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                onclickLogin();
                break;
            case R.id.btn_reset:
                setValue("", "", "", "", false);
                break;
            default:
                break;
        }
    }

    void onclickLogin() {
        String address = tvAddress.getText().toString();
        String port = svcport.getText().toString();
        String user = userid.getText().toString();
        String pass = password.getText().toString();
        // Checks run in order and stop at the first failure, so only one toast is shown.
        if (Utils.checkIsNull(address)) {
            showToast("The address is empty");
        } else if (Utils.checkIsNull(port)) {
            showToast("The port is empty");
        } else if (!TextUtils.isDigitsOnly(port) || port.length() > 5) {
            showToast("The port is wrong");
        } else if (Utils.checkIsNull(user)) {
            showToast("The user is empty");
        } else if (Utils.checkIsNull(pass)) {
            showToast("The password is empty");
        } else {
            // Both branches save all four values. The checkbox only sets the check flag, which
            // decides whether initData refills the fields next time. The track screen later reads
            // the saved name and password for its GPS login.
            if (cbRemeber.isChecked()) {
                setValue(address, port, user, pass, true);
            } else {
                setValue(address, port, user, pass, false);
            }
            showProgressDialog();
            Intent mIntent = new Intent(this, LoginService.class);
            mIntent.putExtra("action", "login");
            mIntent.putExtra("ip", address);
            mIntent.putExtra("port", Integer.valueOf(port));
            mIntent.putExtra("name", user);
            mIntent.putExtra("password", pass);
            startService(mIntent);
        }
    }

    @Override
    public void initData() {
        // Refills the fields only when the remember flag was saved as true.
        if (PreferencesUtils.getBoolean(this, "check", false)) {
            initView();
        }
    }

    public void setValue(String address, String port, String user, String pass, boolean remember) {
        PreferencesUtils.putString(this, "ip", address);
        PreferencesUtils.putString(this, "port", port);
        PreferencesUtils.putString(this, "name", user);
        PreferencesUtils.putString(this, "password", pass);
        PreferencesUtils.putBoolean(this, "check", remember);
    }

    /**
     * Overload with no arguments, separate from initView(Bundle), that fills the fields from saved
     * preferences.
     */
    public void initView() {
        tvAddress.setText(PreferencesUtils.getString(this, "ip", ""));
        svcport.setText(PreferencesUtils.getString(this, "port"));
        userid.setText(PreferencesUtils.getString(this, "name", ""));
        password.setText(PreferencesUtils.getString(this, "password", ""));
        cbRemeber.setChecked(PreferencesUtils.getBoolean(this, "check", false));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this); // 注册
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this); // 反注册
        super.onStop();
    }

    /**
     * Guards navigation so repeated code 0 events open AcMainMenu only once.
     */
    boolean isFirstLogin = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Every event closes the dialog and shows its message, whatever its code.
        dismissProgressDialog();
        tv_err.setText(event.getMsg());
        LogUtils.e(event.getMsg() + "=code=" + event.getEvent());
        if (event.getEvent() == 0) {
            if (isFirstLogin) {
                isFirstLogin = false;
                startActivity(new Intent(this, AcMainMenu.class));
                finish();

            }
        }
    }
}
