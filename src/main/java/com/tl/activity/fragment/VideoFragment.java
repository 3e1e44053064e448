/*
 * Streams audio from a remote device and shows a hold-to-talk recording dialog. Once the view
 * exists, initView reads the server address from preferences and opens a ReadVoiceImpl connection
 * on a background thread. Received packets go to the shared AudioTrackPlay unless the user is
 * holding the dialog. Pressing the dialog requests permissions before handing the connection to
 * RecDialog.setVoice, and releasing it calls setVoice with false. EventBus delivery is limited to
 * the span between onStart and onStop.
 */
package com.tl.activity.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tl.R;
import com.tl.bean.MessageEvent;
import com.tl.common.AudioTrackPlay;
import com.tl.common.BaseFragment;
import com.tl.common.ReadVoiceImpl;
import com.tl.common.RecDialog;
import com.tl.common.VoiceTouchListener;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class VideoFragment extends BaseFragment implements BaseFragment.OnStatusListener{


    /**
     * Fetched lazily from AudioTrackPlay.getInstance() inside onReceive, so it is first touched on
     * the connection's thread.
     */
    AudioTrackPlay mAudioTrackPlay;
    /**
     * Stays 0 when there are no arguments, and is passed to ReadVoiceImpl as both the fifth and
     * the seventh constructor argument.
     */
    int index =0;
    /**
     * Written by the dialog's touch listener on the main thread and read in onReceive on the
     * connection thread, hence volatile.
     */
    volatile boolean isVoice =false;
    RecDialog mRecDialog;
    // Set on the connection's thread, read on the main thread.
    volatile ReadVoiceImpl readVoice;
    /**
     * deviceId comes from the arguments and is null if none were set. clientID is read from
     * preferences in initView.
     */
    String deviceId, clientID;
    /**
     * Holds the most recent event whose code is 200.
     */
    MessageEvent event;

    /**
     * Use this factory so deviceId and index are in the arguments, which onCreateView reads before
     * onViewCreated calls initView, which passes both into ReadVoiceImpl. A fragment the system
     * re-creates keeps them.
     */
    public static VideoFragment newInstance(String deviceId, int index) {

        VideoFragment fragment = new VideoFragment();
        Bundle b = new Bundle();
        b.putString("deviceId", deviceId);
        b.putInt("index", index);
        fragment.setArguments(b);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_video,container,false);
        ButterKnife.bind(this,mView);
        Bundle b = getArguments();
        if (b != null) {
            deviceId = b.getString("deviceId");
            index = b.getInt("index");
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        // Each ACTION_DOWN sets isVoice and goes through playAudio's permission request. ACTION_UP
        // clears the flag and calls setVoice directly, with no permission check.
        mRecDialog = new RecDialog(getActivity(), new VoiceTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isVoice = true;
                    playAudio();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isVoice = false;
                    mRecDialog.setVoice(isVoice, readVoice);
                }
                return false;
            }

            @Override
            public void dismiss() {

            }
        });
        mRecDialog.show();
    }

    @Override
    public void onDestroyView() {
        // The dialog and the voice connection belong to this view; onViewCreated opens new ones.
        mRecDialog.dismiss();
        if (readVoice != null) {
            readVoice.close();
        }
        super.onDestroyView();
    }
    public void initView() {
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        // Both values are strings. A port that Integer.valueOf cannot parse throws inside the
        // thread, where the catch logs it and readVoice stays null.
        final String ip = PreferencesUtils.getString(getActivity(),"ip");
        final String port = PreferencesUtils.getString(getActivity(),"port");

        // The connection is built on this new thread instead of the main thread, and nothing here
        // waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("audio init");
                try {

                    new ReadVoiceImpl(ip,Integer.valueOf(port),clientID,deviceId,index,0,index) {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onReceive(byte[] temp,byte[] result, int type) {
                            LogUtils.e(type +"===result audio--->"+Utils.bytesToHexFun3(result,50));
                            // Fetched once and then reused for each later packet on this
                            // connection.
                            if(mAudioTrackPlay == null){
                                mAudioTrackPlay =  AudioTrackPlay.getInstance();
                            }
                            // skip the 4-byte prefix; incoming audio is muted while recording
                            if( mAudioTrackPlay!=null && result!=null && result.length > 0 && !isVoice)
                                mAudioTrackPlay.playAudio(Utils.subBytes(result,4,result.length-4),type);
                        }

                        @Override
                        public void onCreate(String status,Socket socket) {
                            // readVoice stays null until this callback runs, so an early touch on
                            // the dialog passes null to setVoice.
                            readVoice = this;
                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {

                        }
                    };


                }catch (Exception e){
                    LogUtils.e("audio init err");
                    e.printStackTrace();
                }
            }

        }).start();
    }


    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e("onStart");
        // Pairs with the unregister in onStop so the fragment is registered at most once, and
        // onMessageEvent runs only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogUtils.e("onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // Only code 200 is handled. It closes the progress dialog and keeps the event, and every
        // other code is ignored.
        if(event.getEvent() == 200 ) {
            LogUtils.e(event.getEvent()+"=video result="+event.getIp()+"--"+event.getPort()+"--"+event.getLinkId());
            dismissProgressDialog();
            this.event = event;
            if (event.getIndex() == 0) {
            }
        }
    }

    /**
     * The OnStatusListener callbacks from BaseFragment do nothing in this fragment.
     */
    @Override
    public void onVoice(int status) {

    }

    @Override
    public void onScr() {

    }

    @Override
    public void onAudio(boolean isPlay) {

    }

    @Override
    public void onPlay(boolean play) {

    }

    @Override
    public void onRec(boolean isRec) {

    }

    @Override
    public void onRationChanged(int type) {

    }

    @Override
    public void onStopPlay() {

    }

    /**
     * RxPermissions emits a single Boolean that is true only when all three permissions are
     * granted, and a denial leaves setVoice uncalled. Because the callback reads isVoice when it
     * fires, a press released before the grant arrives leads to setVoice(false) twice: once from
     * ACTION_UP and once here.
     */
    public void playAudio() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());

        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    // readVoice can still be null here if the connection's onCreate has not run
                    // yet.
                    mRecDialog.setVoice(isVoice, readVoice);
                }
            }
        });
    }
}
