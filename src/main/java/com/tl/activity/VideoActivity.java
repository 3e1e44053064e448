package com.tl.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.tl.R;
import com.tl.common.MyGridView;
import com.tl.common.TitleBarView;

/**
 * The fields and the click handler that VideoActivity_ViewBinding sets and calls. Nothing starts
 * this screen and it sets no layout of its own: a caller that binds it provides a view holding
 * these ids.
 */
public class VideoActivity extends AppCompatActivity {

    TitleBarView mTitleBarView;
    SurfaceView mTestSurface1;
    SurfaceView mTestSurface2;
    SurfaceView mTestSurface3;
    SurfaceView mTestSurface4;
    MyGridView gr_nav;
    RelativeLayout videoRel;
    LinearLayout llBottom;
    TextView tvCH;

    /**
     * Channel of the last surface tapped, 0 to 3.
     */
    int selectChannel = 0;

    /**
     * A surface tap selects its channel and names it in tvCH; setting shows or hides the bottom
     * bar; stop closes the screen. The other buttons act on a stream, which this screen does not
     * hold, so they are only logged.
     */
    public void onclickView(View v) {
        switch (v.getId()) {
            case R.id.play_video1:
                selectChannel(0);
                break;
            case R.id.play_video2:
                selectChannel(1);
                break;
            case R.id.play_video3:
                selectChannel(2);
                break;
            case R.id.play_video4:
                selectChannel(3);
                break;
            case R.id.setting:
                llBottom.setVisibility(llBottom.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.stop:
                finish();
                break;
            default:
                LogUtils.e("onclickView no stream, id=" + v.getId());
                break;
        }
    }

    void selectChannel(int channel) {
        selectChannel = channel;
        tvCH.setText("CH" + (channel + 1));
    }
}
