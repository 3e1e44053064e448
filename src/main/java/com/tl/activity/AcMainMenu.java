/*
 * Shows the main menu list and turns each tapped row into a screen launch. Row taps reach
 * OnItemClick. Some rows start CommonActivity directly, passing a title and a titleFlag that names
 * the page. Other rows post their position as a message number to handler, which builds an Intent
 * for MainActivity or PhotoActivity and may add an activityResult class name. The back key goes
 * through onKeyDown to a confirmation dialog whose positive button releases the renderer of every
 * PlayObject held by WjApplication and then kills the process.
 */
package com.tl.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.tl.R;
import com.tl.activity.adapter.MainMenuAdapter;
import com.tl.bean.PlayObject;
import com.tl.common.BaseActivity;
import com.tl.common.WjApplication;
import com.tl.util.Const;
import com.tl.util.PreferencesUtils;

import java.util.List;

public class AcMainMenu extends BaseActivity {

    @BindView(R.id.lv)
    ListView                lv;
    /**
     * Created in InitView and set on lv there.
     */
    private MainMenuAdapter adapter;

    @Override
    public int initLayout() {
        return R.layout.activity_ac_main_menu;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
        InitView();
    }

    /**
     * Attaches a new MainMenuAdapter to lv and routes row taps to OnItemClick; calling it again
     * replaces both.
     */
    public void InitView() {
        adapter = new MainMenuAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClick());

    }

    /**
     * Built without an explicit Looper, so it attaches to the looper of the thread that constructs
     * the activity, and its messages run there. Each message number selects a target screen, and
     * activityResult carries a fully qualified activity class name as a string. Numbers outside 0
     * to 4 leave intent null, so nothing starts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = null;
            switch (msg.what) {
                case 0:
                    intent = new Intent(AcMainMenu.this, MainActivity.class);
                    intent.putExtra("title", getString(Const.stringList[0]));
                    intent.putExtra("activityResult", "com.tl.activity.VideoActivityTest");
                    break;
                case 1:
                    intent = new Intent(AcMainMenu.this, MainActivity.class);
                    intent.putExtra("title", getString(Const.stringList[2]));
                    break;
                case 2:
                    intent = new Intent(AcMainMenu.this, PhotoActivity.class);
                    intent.putExtra("title", getString(Const.stringList[2]));
                    break;
                case 3:
                    intent = new Intent(AcMainMenu.this, MainActivity.class);
                    intent.putExtra("title", getString(Const.stringList[3]));
                    intent.putExtra("activityResult", "com.tl.activity.HistoryPlayActivity");
                    break;
                case 4:
                    intent = new Intent(AcMainMenu.this, MainActivity.class);
                    intent.putExtra("title", getString(Const.stringList[4]));
                    // Reads the stored iscbGaode choice with a default of false, so with no saved
                    // value the LocusGoogleActivity name is sent.
                    boolean isGaode = PreferencesUtils.getBoolean(AcMainMenu.this, "iscbGaode", false);
                    String activityResult;
                    if (isGaode) {
                        activityResult = "com.tl.activity.LocusActivity";
                    } else {
                        activityResult = "com.tl.activity.LocusGoogleActivity";
                    }
                    intent.putExtra("activityResult", activityResult);
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Replays the list's layout animation each time the user comes back to this screen.
        lv.startLayoutAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed by returning true and only opens the exit dialog; any other key
        // returns false, reporting it as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitDialog();
            return true;
        }
        return false;
    }

    /*
    退出
     */
    protected void ExitDialog() {
        // Builds a two-button dialog: the positive choice ends the app and the negative one only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit));
        builder.setMessage(getResources().getString(R.string.exit_info));
        builder.setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WjApplication mWjApplication = WjApplication.getInstance();
                List<PlayObject> mPlayObjects = mWjApplication.getPlayObject();
                // Each playing object's frameRender is released with its own code first, because
                // killProcess ends the process without the usual activity lifecycle callbacks.
                for (PlayObject playObject : mPlayObjects) {
                    playObject.frameRender.release(playObject.code);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.negative), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Click listener that opens the same exit dialog as the back key.
     */
    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ExitDialog();
        }
    }

    /**
     * Maps list positions to screens. Positions 1, 5 and 6 start CommonActivity with titleFlag
     * rec, setting and version. Positions 0, 2, 3 and 4 post the same number to handler, so the
     * launch happens on a later pass of its message loop. Any other position does nothing.
     */
    public class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            switch (position) {
                case 0:
                    handler.sendEmptyMessage(0);
                    break;
                case 1: {
                    Intent intent = new Intent(AcMainMenu.this, CommonActivity.class);
                    intent.putExtra("title", getString(R.string.main_category_video));
                    intent.putExtra("titleFlag", "rec");
                    startActivity(intent);
                    break;
                }
                case 2:
                    handler.sendEmptyMessage(2);
                    break;
                case 3:
                    handler.sendEmptyMessage(3);
                    break;
                case 4:
                    handler.sendEmptyMessage(4);
                    break;
                case 5: {
                    Intent intent = new Intent(AcMainMenu.this, CommonActivity.class);
                    intent.putExtra("title", getString(R.string.settingstitle));
                    intent.putExtra("titleFlag", "setting");
                    startActivity(intent);
                    break;
                }
                case 6: {
                    Intent intent = new Intent(AcMainMenu.this, CommonActivity.class);
                    intent.putExtra("title", getString(R.string.version));
                    intent.putExtra("titleFlag", "version");
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
