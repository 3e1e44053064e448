/*
 * Shows four live video channels of one device in a two-by-two grid, with listening, talk-back,
 * screenshots and recording for the selected channel. For each channel a VideoSocket runs on its
 * own thread, and onMessageEvent, on the main thread, opens a ReadVideoImpl by the event's index.
 * The reader's onReceive keeps the latest frame in mapVideos, stamps the channel in videoConnects
 * and decodes onto that channel's PlaySurfaceView through its PlayObject in frameRenders. The
 * selected channel is the one whose label is coloured #FF4081; getCur reads it back, and
 * screenshot, record and audio act on it. A watchdog reopens quiet channels, and onPlay(false) or
 * onStopPlay close the readers.
 */
package com.tl.activity.fragment;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tl.R;
import com.tl.activity.PlaySurfaceView;
import com.tl.activity.VideoActivityTest;
import com.tl.activity.VideoSocket;
import com.tl.bean.MessageEvent;
import com.tl.bean.PlayObject;
import com.tl.bean.VideoConnect;
import com.tl.common.AudioTrackPlay;
import com.tl.common.BaseFragment;
import com.tl.common.PopuClickListener;
import com.tl.common.ReadAudioImpl;
import com.tl.common.ReadVideoImpl;
import com.tl.common.ReadVoiceImpl;
import com.tl.common.RecDialog;
import com.tl.common.VoiceTouchListener;
import com.tl.common.WjApplication;
import com.tl.util.Const;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * Each channel uses the same position in TvNumbers, mPlaySurfaceViews, fr_sufs, fl_videos,
 * mProgressBars and frameRenders, so channel 2 is the third element of every one of these lists.
 * The OnStatusListener callbacks below (onScr, onRec, onPlay, onAudio, onRationChanged, onVoice,
 * onStopPlay) are how the fragment is driven from outside.
 */
public class VideoFourFragment extends BaseFragment implements BaseFragment.OnStatusListener {


    /**
     * Channel labels. No field stores the selected channel: the selected label is coloured
     * #FF4081, and getCur finds the selection by that colour alone.
     */
    @BindViews({R.id.TvNumber1, R.id.TvNumber2, R.id.TvNumber3, R.id.TvNumber4})
    List<TextView> TvNumbers;
    /**
     * Surfaces the decoder draws on. Each onReceive fetches the surface holder per frame and skips
     * decoding while it is null.
     */
    @BindViews({R.id.videoPlay1, R.id.videoPlay2, R.id.videoPlay3, R.id.videoPlay4})
    List<PlaySurfaceView> mPlaySurfaceViews;
    /**
     * Tile containers. onClickTwo puts the tap handlers on them, double taps resize them, and
     * setBgFr swaps their background drawable.
     */
    @BindViews({R.id.fr_suf1, R.id.fr_suf2, R.id.fr_suf3, R.id.fr_suf4})
    List<FrameLayout> fr_sufs;
    /**
     * Inner frames whose height and width setWh sets from the ratio type and the enlarged state.
     */
    @BindViews({R.id.fl_video1, R.id.fl_video2, R.id.fl_video3, R.id.fl_video4})
    List<FrameLayout> fl_videos;
    /**
     * Per-channel loading spinners. setLoadingVis shows one when a reader connects, and setLoading
     * hides it on the first frame or on an error.
     */
    @BindViews({R.id.pbVideo1, R.id.pbVideo2, R.id.pbVideo3, R.id.pbVideo4})
    List<ProgressBar> mProgressBars;


    /**
     * setWh uses videoHeight for type 1 and for any enlarged tile, and videoHeight_l for type 0.
     */
    @BindDimen(R.dimen.videoHeight)
    int videoHeight;
    @BindDimen(R.dimen.videoHeight_l)
    int videoHeight_l;
    /**
     * A double tap on tile 0 or 1 shrinks ll_video2, and one on tile 2 or 3 shrinks ll_video. Each
     * row container is therefore the row the tapping pair does not sit in.
     */
    @BindView(R.id.ll_video)
    LinearLayout ll_video;
    @BindView(R.id.ll_video2)
    LinearLayout ll_video2;

    /**
     * Holds the last connection event. onMessageEvent overwrites it for every channel.
     */
    MessageEvent event;
    String deviceId, clientID;
    /**
     * Channel number taken from the arguments. initVoice opens the talk connection on it.
     */
    int index;
    /**
     * One PlayObject per channel, holding its FrameRender and the codec handle that decodeStream
     * and decode_image both need. Position i serves channel i.
     */
    ArrayList<PlayObject> frameRenders = new ArrayList<>();
    /**
     * Open video readers. Reader callbacks add and remove entries while the watchdog and onPlay
     * iterate on the main thread. A CopyOnWriteArrayList iterates over a snapshot, so that mix
     * does not throw ConcurrentModificationException.
     */
    List<ReadVideoImpl> sockets = new CopyOnWriteArrayList<>();
    /**
     * Latest frame per channel under the keys "0" to "3". onScr, onRec and onAudio treat a missing
     * key as that channel having no stream yet.
     */
    Map<String, byte[]> mapVideos = new HashMap<>();
    /**
     * Frames collected from the channel in isRec while recording. onRec(false) writes them out and
     * clears the list a second later.
     */
    List<byte[]> frameFiles = new CopyOnWriteArrayList<>();
    /**
     * Width of the screen. setWh uses it as the side of the square when an enlarged tile is shown
     * with typeFlag 0.
     */
    int screenWidth;
    String title;


    public static VideoFourFragment newInstance(String deviceId, int index) {
        VideoFourFragment mVideoFourFragment = new VideoFourFragment();
        // Kept in the arguments, so a fragment the system re-creates still has them.
        Bundle b = new Bundle();
        b.putString("deviceId", deviceId);
        b.putInt("index", index);
        mVideoFourFragment.setArguments(b);
        return mVideoFourFragment;
    }

    WjApplication mWjApplication;
    Handler mHandler = new Handler();
    /**
     * Number of channels initView creates decoders for and starts. Every bound view list holds
     * four entries to match.
     */
    int size = 4;
    /**
     * isPlay records whether listening is on, so setBgFr can move audio to a newly selected
     * channel.
     */
    boolean isWhileAudio = false, isPlay = false;
    /**
     * audioIndex is the channel listening was started for. typeFlag is the last type from
     * onRationChanged; it starts at 1, so setWh uses videoHeight until a ratio change arrives.
     */
    int audioIndex = 0, typeFlag = 1;
    /**
     * Written from the reader thread once the talk connection is up and read on the main thread,
     * hence volatile. Null means there is no talk connection.
     */
    volatile ReadVoiceImpl readVoice = null;
    ReadAudioImpl readAudio;
    RecDialog mRecDialog;
    AudioTrackPlay mAudioTrackPlay = null;
    /**
     * True while the talk button is held. The talk reader's onReceive reads it on its own thread
     * and drops incoming audio meanwhile.
     */
    volatile boolean isVoice;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_video_four, container, false);
        // Binding must come first, because onClickTwo, called a few lines below, reads the bound
        // lists.
        ButterKnife.bind(this, mView);
        screenWidth = getWh()[0];
        Bundle b = getArguments();
        // Without arguments, deviceId stays null and index stays 0.
        if (b != null) {
            title = b.getString("title");
            deviceId = b.getString("deviceId");
            index = b.getInt("index");
        }
        // Only the tap listeners are installed here. The streams themselves start in onViewCreated
        // through initView.
        onClickTwo();
        // Starts the reconnect watchdog. Its first check runs 12000 ms later, after initView has
        // filled videoConnects.
        videoConnects();
        LogUtils.e(Utils.getTestDeviceInfo(getActivity())[0] + "=um=" + Utils.getTestDeviceInfo(getActivity())[1]);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so views are bound and the watchdog is already scheduled.
        // Passing true lets initView create decoders when the application holds fewer than four.
        initView(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Prepares decoders and opens all four streams. Decoders live in the application and are
     * reused. With four or more stored, frameRenders takes all of them. Otherwise, on a first
     * call, one FrameRender per channel is created, its codec handle is fetched with get_codec,
     * and the pair is stored both here and in the application.
     */
    public void initView(boolean isFirst) {
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        mWjApplication = WjApplication.getInstance();
        List<PlayObject> mPlayObjects = mWjApplication.getPlayObject();
        boolean isAdd = false;
        if (mPlayObjects.size() >= 4) {
            frameRenders.addAll(mPlayObjects);
        } else {
            isAdd = true;
        }
        for (int i = 0; i < size; i++) {
            if (isFirst) {
                if (isAdd) {
                    FrameRender mFrameRender = new FrameRender();
                    long handlerCode = mFrameRender.get_codec();
                    PlayObject play = new PlayObject(mFrameRender, handlerCode);
                    mWjApplication.addFrameRender(play);
                    frameRenders.add(play);
                }
            }
            // A fresh timestamp per channel gives each new stream about 11 seconds before the
            // watchdog reopens it.
            videoConnects.put("" + i, new VideoConnect(new Date(), i, 0));
            startVideo(i);
        }
        // Selects channel 0. If listening is on for another channel, setBgFr moves it to channel
        // 0.
        setBgFr(fr_sufs.get(0), TvNumbers.get(0));
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e("onStart");
        // Registered only between onStart and onStop, so connection events posted while the
        // fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogUtils.e("onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Returns the position of the first red label, e.g. 2 when the third label is red. With no red
     * label the loop passes all four labels and returns 4, which is not a valid channel.
     */
    public int getCur() {
        int cur = 0;
        int red = Color.parseColor("#FF4081");
        for (TextView tv : TvNumbers) {
            if (tv.getCurrentTextColor() == red) {
                break;
            }
            cur++;
        }
        return cur;
    }

    @Override
    public void onScr() {
        int cur = getCur();
        if (mapVideos.get(String.valueOf(cur)) != null) {
            scrPhoto(cur, mapVideos.get(String.valueOf(cur)));
        } else {
            showToast("Screenshot null");
        }
    }

    /**
     * Asks for storage and phone-state permissions. RxPermissions emits a single true only when
     * every requested permission is granted. On true, the photo folder under Utils.getSDPath() is
     * created if needed before decoding.
     */
    void scrPhoto(final int indexPage, final byte[] videoData) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            File path = new File(Utils.getSDPath() + "tl/photo/");
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            scrPhoto(indexPage, videoData, path);
                        } else {
                            showToast("Screenshot null");
                        }

                    }
                });

    }

    /**
     * Decodes one stored frame into a JPEG named by the current time in milliseconds. It uses the
     * channel's own decoder and codec handle from frameRenders. The success toast is shown before
     * decode_image runs, and an empty frame gets the failure toast.
     */
    void scrPhoto(int indexPage, byte[] scr, File path) {
        FrameRender fr = frameRenders.get(indexPage).frameRender;
        if (fr != null && scr.length > 0) {
            showToast("Screenshot CH" + (indexPage + 1) + "success");
            fr.decode_image(scr, scr.length, frameRenders.get(indexPage).code, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
        } else {
            showToast("Screenshot not");
        }
    }

    /**
     * Channel being recorded, or -1 when none. That channel's onReceive appends to frameFiles, and
     * selectVideo refuses to change the selection while it is not -1.
     */
    int isRec = -1;

    @Override
    public void onRec(boolean isRecFlag) {
        int cur = getCur();
        if (mapVideos.get(String.valueOf(cur)) != null) {
            if (isRecFlag) {
                isRec = getCur();
                TvNumbers.get(isRec).setText("CH" + (isRec + 1) + " REC...");
                LogUtils.e("==rec==isRec" + isRec);
            } else {
                // Stopping reverts the label of the recorded channel, not the selected one. The
                // two can only match because selectVideo freezes the selection during recording.
                TvNumbers.get(isRec).setText("CH" + (isRec + 1));
                isRec = -1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                int i = 0;
                // The folder name joins title, the marker #tl# and the stop time as
                // MM-dd-HH-mm-ss.
                File file = new File(Utils.getSDPath() + "/tl/video/" + title + "#tl#" + Utils.getTime(new Date(), "MM-dd-HH-mm-ss"));

                if (!file.exists()) {
                    file.mkdirs();
                }
                // Each buffered frame becomes its own file: 0.h264, 1.h264 and so on. If a write
                // throws, i is not advanced, so the next frame reuses that number.
                for (byte[] bs : frameFiles) {
                    try {
                        LogUtils.e("name=-------->file" + i);
                        writeBytesToFile(file, bs, i);
                        i++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog stays up for at least one second, and only then is the buffer
                // cleared. No frames are added by then, because isRec is already -1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameFiles.clear();
                        dismissProgressDialog();

                    }
                }, 1000);
            }
        } else {
            showToast("Rec err");
        }
    }

    /**
     * Copies the array in 1024-byte chunks into a file named i.h264 inside folder f.
     * FileOutputStream truncates by default, so an existing file of that name is overwritten.
     */
    public void writeBytesToFile(File f, byte[] bs, int i) throws IOException {
        OutputStream out = new FileOutputStream(f.getAbsolutePath() + File.separator + i + ".h264");
        InputStream is = new ByteArrayInputStream(bs);
        byte[] buff = new byte[1024];
        int len = 0;
        while ((len = is.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        is.close();
        out.close();
    }

    @Override
    public void onPlay(boolean isVideoPlay) {
        if (isVideoPlay) {
            surFace(true);
            isWhileVideo = true;
            initView(false);
        } else {
            // Clearing isWhileVideo first stops pending decodes and watchdog checks. Emptying
            // mapVideos makes screenshot, record and audio report errors until frames arrive
            // again.
            showProgressDialog();
            try {
                isWhileVideo = false;
                if (sockets != null && sockets.size() > 0) {
                    LogUtils.e("socketsSize=" + sockets.size());
                    for (ReadVideoImpl readVideo : sockets) {
                        if (readVideo != null) {
                            readVideo.close();
                        }
                    }
                    sockets.clear();
                }
                if (readAudio != null) {
                    readAudio.close();
                    readAudio = null;
                }
                if (mapVideos != null) {
                    mapVideos.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The surfaces are hidden 2500 ms later, behind the progress dialog.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    surFace(false);
                    dismissProgressDialog();
                }
            }, 2500);
        }
    }

    /**
     * INVISIBLE keeps the tiles' space in the layout, whereas onStopPlay uses GONE.
     */
    void surFace(boolean isVIs) {
        for (PlaySurfaceView playSurfaceView : mPlaySurfaceViews) {
            playSurfaceView.setVisibility(isVIs ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onAudio(boolean isPlay) {
        LogUtils.e("audio=" + isPlay);
        if (Build.VERSION.SDK_INT >= 21) {
            int cur = getCur();
            if (mapVideos.get(String.valueOf(cur)) != null) {
                this.isPlay = isPlay;
                if (isPlay) {
                    playAudio();
                } else {
                    // Closes the listening reader but leaves the reference set. playAudio closes
                    // it again before replacing it.
                    if (readAudio != null) {
                        readAudio.close();
                    }
                }
            } else {
                showToast("play audio err");
            }
        } else {
            showToast("system version is below 5.0");
        }

    }

    /**
     * Called on each press of the talk button. Once storage and RECORD_AUDIO are granted, it
     * passes the pressed state and the talk reader to the dialog. readVoice can still be null if
     * the connection started by initVoice has not come up.
     */
    public void playVoice() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            mRecDialog.setVoice(isVoice, readVoice);
                        }
                    }
                });
    }

    /**
     * Replaces any listening connection. The old reader is closed, the selected channel becomes
     * audioIndex, and a VideoSocket runs on a new thread. Its last argument, 22, is the index that
     * onMessageEvent routes to initAudio.
     */
    void playAudio() {
        if (readAudio != null) {
            readAudio.close();
        }
        audioIndex = getCur();
        isWhileAudio = true;
        String ip = PreferencesUtils.getString(getActivity(), "ip");
        String port = PreferencesUtils.getString(getActivity(), "port");
        // Integer.valueOf throws NumberFormatException if the stored port is missing or not a
        // number, and nothing in this method catches it.
        VideoSocket mVideoSocket = new VideoSocket(ip, Integer.valueOf(port), clientID, deviceId, audioIndex, 0, 1, 22);

        Thread mThread = new Thread(mVideoSocket);
        mThread.start();
    }

    /**
     * type 0 uses videoHeight_l and type 1 uses videoHeight. While a tile is enlarged (isOnclick
     * false), the height is forced to videoHeight, or to a screenWidth square when typeFlag is 0.
     */
    void setWh(FrameLayout fr, int type) {
        //设置自适应
        FrameLayout.LayoutParams llVideo2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The tile is centred in its parent, and its width fills the parent unless the enlarged
        // square case below sets it.
        llVideo2.gravity = Gravity.CENTER;

        if (type == 0) {
            llVideo2.height = videoHeight_l;

        } else if (type == 1) {
            llVideo2.height = videoHeight;
        }

        if (!isOnclick) {
            llVideo2.height = videoHeight;
            if (typeFlag == 0) {
                llVideo2.height = screenWidth;
                llVideo2.width = screenWidth;
            }
        }
        fr.setLayoutParams(llVideo2);

        // The host must be VideoActivityTest, or this cast throws ClassCastException. The activity
        // is told whether the grid is at normal size.
        VideoActivityTest videoActivityTest = (VideoActivityTest) getActivity();
        videoActivityTest.setVis(isOnclick);
    }

    @Override
    public void onRationChanged(int type) {
        typeFlag = type;
        for (FrameLayout fr : fl_videos) {
            setWh(fr, type);
        }
    }

    @Override
    public void onVoice(int status) {
        if (readVoice == null) {
            initVoice();
        }
        mRecDialog = new RecDialog(getActivity(), new VoiceTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing checks permissions and then starts talking; releasing hands the stopped
                // state straight to the dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isVoice = true;
                    playVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isVoice = false;
                    mRecDialog.setVoice(isVoice, readVoice);
                }
                return false;
            }

            @Override
            public void dismiss() {
                isVoice = false;
                // None exists if the dialog closes before the connection is up or after it failed.
                if (readVoice != null) {
                    readVoice.close();
                }
                // Clearing readVoice makes the next onVoice open a new talk connection.
                readVoice = null;
            }
        });
        mRecDialog.show();
    }

    /**
     * Opens the talk connection on a new thread, using this fragment's index as the channel.
     * readVoice is set only from onCreate, and both error callbacks are empty, so a failed
     * connection leaves it null.
     */
    public void initVoice() {
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        String ip = PreferencesUtils.getString(getActivity(), "ip");
        String port = PreferencesUtils.getString(getActivity(), "port");

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("audio init");
                try {
                    new ReadVoiceImpl(ip, Integer.valueOf(port), clientID, deviceId, index, 0, index) {
                        @Override
                        public void onCreate(String status, Socket socket) {
                            readVoice = this;
                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }

                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public void onReceive(byte[] head, byte[] result, int type) {
                            LogUtils.e(type + "===result audio--->" + Utils.bytesToHexFun3(result, 50));

                            // The playback singleton is fetched on the first packet and kept in
                            // mAudioTrackPlay. The listening reader reuses it.
                            if (mAudioTrackPlay == null) {
                                mAudioTrackPlay = AudioTrackPlay.getInstance();
                            }
                            if (mAudioTrackPlay != null && result != null && result.length > 0) {
                                // Incoming audio is dropped while the talk button is held. A
                                // sub-range of each packet goes to playback, together with the
                                // type the reader passes.
                                if (!isVoice) {
                                    mAudioTrackPlay.playAudio(Utils.subBytes(result, 4, result.length - 4), type);
                                }
                            }
                        }
                    };
                } catch (Exception e) {
                    // Construction failures, including a bad port number, are only logged.
                    LogUtils.e("audio init err");
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onStopPlay() {
        LogUtils.e("onDestroyTest--->" + "onStopPlay");

        try {
            isWhileVideo = false;

            if (osTimeConnect != null) {
                osTimeConnect.removeCallbacksAndMessages(null);
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);

            }
            if (sockets != null && sockets.size() > 0) {
                LogUtils.e("socketsSize=" + sockets.size());
                for (ReadVideoImpl readVideo : sockets) {
                    readVideo.close();
                }
            }
            if (readAudio != null) {
                readAudio.close();
                readAudio = null;
            }
            if (mAudioTrackPlay != null) {
                mAudioTrackPlay.close();
            }

            for (PlaySurfaceView p : mPlaySurfaceViews) {
                p.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        LogUtils.e("onDestroyTest-->" + "fr");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Requests one channel's stream with a VideoSocket on a new thread, using request type 2 and
     * the channel as the last argument. That argument is in the 0 to 3 range onMessageEvent
     * dispatches on. The ip and port are read again on every call, so the watchdog's reconnects
     * pick up changed settings.
     */
    void startVideo(int index) {
        String ip = PreferencesUtils.getString(getActivity(), "ip");
        String port = PreferencesUtils.getString(getActivity(), "port");
        VideoSocket mVideoSocket = new VideoSocket(ip, Integer.valueOf(port), clientID, deviceId, index, 0, 2, index);
        Thread mThread = new Thread(mVideoSocket);
        mThread.start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == 200) {
            dismissProgressDialog();
            if (Const.isIpLogin) {
                String ip = PreferencesUtils.getString(getActivity(), "ip");
                event.setIp(ip);
            }
            this.event = event;
            // Index 0 to 3 opens that channel's video reader. Other indexes, apart from 22, are
            // ignored.
            if (event.getIndex() == 0) {
                initVideo(event, event.getIndex());
            } else if (event.getIndex() == 1) {
                initVideo2(event, event.getIndex());
            } else if (event.getIndex() == 2) {
                initVideo3(event, event.getIndex());
            } else if (event.getIndex() == 3) {
                initVideo4(event, event.getIndex());
            } else if (event.getIndex() == 22) {
                // Listening follows the selection at the moment the event arrives, not the channel
                // recorded in audioIndex.
                initAudio(event, getCur());

            }

        } else if (event.getEvent() == 400) {
            String s = getResources().getString(R.string.videoErr);
            showToast(String.format(s, event.getIndex() + "", event.getMsg()));
        }
    }

    /**
     * Opens the listening reader on a new thread. readAudio is set from onCreate. Unlike the talk
     * reader, this one plays every packet, with no isVoice check.
     */
    void initAudio(final MessageEvent event, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadAudioImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onCreate(String status, Socket socket) {
                            readAudio = this;
                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }

                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onReceive(byte[] result, int type) {
                            LogUtils.e(type + "===result audio--->" + Utils.bytesToHexFun3(result, 50));
                            if (mAudioTrackPlay == null) {
                                mAudioTrackPlay = AudioTrackPlay.getInstance();
                            }
                            if (mAudioTrackPlay != null && result != null && result.length > 0) {
                                mAudioTrackPlay.playAudio(Utils.subBytes(result, 4, result.length - 4), type);
                            }
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /**
     * Opens channel 0's reader on a new thread. Its callbacks touch views only through posts to
     * mHandler, by way of setLoading and setLoadingVis.
     */
    void initVideo(MessageEvent event, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onCreate(String status, Socket socket) {
                            setLoadingVis(0);
                            // Readers are appended in the order they connect. The watchdog finds
                            // them by channel.
                            sockets.add(this);

                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {
                            LogUtils.e("err video=" + status);
                            // After a creation error on channel 0, later connection events use the
                            // stored ip instead of the one they carry.
                            Const.isIpLogin = true;
                            setLoading(0, status);
                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {
                            // Unlike channels 1 to 3, channel 0 leaves its reader in sockets after
                            // an error. The watchdog closes and removes it once the channel has
                            // gone quiet.
                            LogUtils.e("err video mes=" + mes);
                            setLoading(0, mes);
                        }

                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceViews.get(0).getSurfaceHolder();
                            setLoading(0);
                            if (isRec == 0) {
                                frameFiles.add(result);
                            }
                            mapVideos.put("0", result);

                            videoConnects.put("0", new VideoConnect(new Date(), 0, 0));
                            // Because the decode is posted to mHandler, onStopPlay's
                            // removeCallbacksAndMessages also drops frames still queued. The
                            // decode is skipped once isWhileVideo is false or the holder is null.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (frameRenders.get(index) != null && isWhileVideo) {
                                        if (holder != null) {
                                            frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                        }
                                    }
                                }
                            });

                        }
                    };
                } catch (Exception e) {
                    LogUtils.e("err read " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hides a channel's spinner from any thread by posting to the main thread. Only a VISIBLE bar
     * is changed, so the per-frame calls after the first do nothing.
     */
    void setLoading(final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(index);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Behaves the same as the one-argument form; the message is not displayed.
     */
    void setLoading(final int index, final String mes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(index);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the spinner only if it is GONE, so an INVISIBLE bar stays hidden.
     */
    void setLoadingVis(final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(index);
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Channel 1, built like initVideo, but both error callbacks remove the reader from sockets.
     */
    void initVideo2(MessageEvent event, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onCreate(String status, Socket socket) {
                            setLoadingVis(1);
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {
                            setLoading(1, status);
                            sockets.remove(this);
                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {
                            setLoading(1, mes);
                            sockets.remove(this);
                        }

                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===22 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceViews.get(1).getSurfaceHolder();
                            setLoading(1);
                            mapVideos.put("1", result);
                            if (isRec == 1) {
                                frameFiles.add(result);
                            }
                            videoConnects.put("1", new VideoConnect(new Date(), 1, 0));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (frameRenders.get(index) != null && isWhileVideo) {
                                        if (holder != null) {
                                            frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                        }
                                    }
                                }
                            });
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Channel 2, like initVideo2, except that onReceive calls decodeStream directly on the
     * reader's thread instead of posting to mHandler. Removing mHandler callbacks therefore does
     * not stop these decodes; only isWhileVideo does.
     */
    void initVideo3(MessageEvent event, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onCreate(String status, Socket socket) {
                            setLoadingVis(2);
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {
                            setLoading(2, status);
                            sockets.remove(this);
                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {
                            setLoading(2, mes);
                            sockets.remove(this);
                        }

                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===33 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceViews.get(2).getSurfaceHolder();
                            setLoading(2);
                            if (isRec == 2) {
                                frameFiles.add(result);
                            }
                            mapVideos.put("2", result);
                            videoConnects.put("2", new VideoConnect(new Date(), 2, 0));
                            if (frameRenders.get(index) != null && isWhileVideo) {
                                if (holder != null) {
                                    frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Channel 3, the same as initVideo3 but for index 3.
     */
    void initVideo4(MessageEvent event, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onCreate(String status, Socket socket) {
                            setLoadingVis(3);
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {
                            setLoading(3, status);
                            sockets.remove(this);
                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {
                            setLoading(3, mes);
                            sockets.remove(this);
                        }

                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===44 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceViews.get(3).getSurfaceHolder();
                            setLoading(3);
                            if (isRec == 3) {
                                frameFiles.add(result);
                            }
                            mapVideos.put("3", result);
                            videoConnects.put("3", new VideoConnect(new Date(), 3, 0));
                            if (frameRenders.get(index) != null && isWhileVideo) {
                                if (holder != null) {
                                    frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Every tile's background and label is reset before the chosen one is marked. That leaves
     * exactly one red label, which getCur relies on.
     */
    void setBgFr(FrameLayout fr, TextView tv) {
        int colorRed = Color.parseColor("#FF4081");
        int colorWhite = Color.parseColor("#FFFFFF");
        //选中为桃红色，其他为白色
        for (FrameLayout layout : fr_sufs) {
            layout.setBackgroundResource(R.drawable.bg_play_up);
        }
        for (TextView tv_ : TvNumbers) {
            tv_.setTextColor(colorWhite);
        }
        tv.setTextColor(colorRed);
        fr.setBackgroundResource(R.drawable.bg_play);
        // When audio is on and the selection has moved to another channel, audio is restarted.
        // getCur reads the new selection only now that the labels are recoloured.
        if (isPlay && audioIndex != getCur()) {
            onAudio(true);
        }
    }


    /**
     * True while the grid is at normal size and false while a tile is enlarged. One flag serves
     * all four tiles.
     */
    boolean isOnclick = true;

    /**
     * A single tap selects a tile. A double tap toggles enlarging it: the other row shrinks to a
     * few pixels, and so does the other tile in the same row. The next double tap restores every
     * size with weight 1 and MATCH_PARENT.
     */
    void onClickTwo() {

        // Tile 0 shrinks ll_video2 and its row partner, tile 1, to 2 by 2 px. Tiles 1 to 3 use 2
        // by 5 for the row instead. Because isOnclick is shared, a double tap on any tile after
        // another was enlarged takes the restore branch, and that branch restores only the tapped
        // tile's own row and partner.
        fr_sufs.get(0).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(0);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {

                if (isOnclick) {
                    isOnclick = false;

                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(2, 2);
                    ll_video2.setLayoutParams(llVideo2);

                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(2, 2);
                    fr_sufs.get(1).setLayoutParams(ll_fr_suf);
                } else {
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    llVideo2.weight = 1;
                    ll_video2.setLayoutParams(llVideo2);
                    isOnclick = true;
                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll_fr_suf.weight = 1;
                    fr_sufs.get(1).setLayoutParams(ll_fr_suf);
                }
                // setWh runs after isOnclick has changed, so it sizes the tile for the new state
                // and tells the activity about it.
                setWh(fl_videos.get(0), typeFlag);
            }
        }));

        fr_sufs.get(1).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(1);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {

                if (isOnclick) {
                    isOnclick = false;

                    // Tile 1 mirrors tile 0: same row to shrink, but 2 by 5 px, and the partner it
                    // shrinks is tile 0.
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(2, 5);
                    ll_video2.setLayoutParams(llVideo2);

                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(2, 2);
                    fr_sufs.get(0).setLayoutParams(ll_fr_suf);

                } else {
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    llVideo2.weight = 1;
                    ll_video2.setLayoutParams(llVideo2);
                    isOnclick = true;
                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll_fr_suf.weight = 1;
                    fr_sufs.get(0).setLayoutParams(ll_fr_suf);
                }
                setWh(fl_videos.get(1), typeFlag);

            }
        }));


        fr_sufs.get(2).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(2);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {
                if (isOnclick) {
                    isOnclick = false;

                    // Tiles 2 and 3 shrink ll_video and each other, the mirror of tiles 0 and 1.
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(2, 5);
                    ll_video.setLayoutParams(llVideo2);

                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(2, 2);
                    fr_sufs.get(3).setLayoutParams(ll_fr_suf);
                } else {
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    llVideo2.weight = 1;
                    ll_video.setLayoutParams(llVideo2);
                    isOnclick = true;
                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll_fr_suf.weight = 1;
                    fr_sufs.get(3).setLayoutParams(ll_fr_suf);
                }
                setWh(fl_videos.get(2), typeFlag);
            }
        }));


        fr_sufs.get(3).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(3);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {
                if (isOnclick) {
                    isOnclick = false;

                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(2, 5);
                    ll_video.setLayoutParams(llVideo2);

                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(2, 2);
                    fr_sufs.get(2).setLayoutParams(ll_fr_suf);
                } else {
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    llVideo2.weight = 1;
                    ll_video.setLayoutParams(llVideo2);
                    isOnclick = true;
                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll_fr_suf.weight = 1;
                    fr_sufs.get(2).setLayoutParams(ll_fr_suf);
                }
                setWh(fl_videos.get(3), typeFlag);
            }
        }));
    }


    /**
     * The selection is frozen during recording. The toast names the recording channel, e.g. "CH3
     * recording,Please stop CH3" when isRec is 2.
     */
    void selectVideo(int selectIndex) {
        if (isRec == -1) {

            setBgFr(fr_sufs.get(selectIndex), TvNumbers.get(selectIndex));

        } else {
            showToast("CH" + (isRec + 1) + " recording,Please stop CH" + (isRec + 1));
        }
    }


    // 通道重联
    Handler osTimeConnect = new Handler();
    // 重联通道信息
    Map<String, VideoConnect> videoConnects = new HashMap<>();
    boolean isWhileVideo = true;//是否看视频

    /**
     * Reconnect watchdog. Every 12000 ms, any channel whose last frame is at least 11 seconds old
     * by Utils.calLastedTime has its reader closed and its stream requested again.
     */
    public void videoConnects() {
        // The try covers only the scheduling call. An exception thrown later inside the runnable
        // is not caught here.
        try {
            osTimeConnect.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // While isWhileVideo is false, the checks are skipped but the task still
                    // reschedules itself. Only onStopPlay's removeCallbacksAndMessages ends the
                    // chain.
                    if (videoConnects != null && videoConnects.size() > 0 && isWhileVideo) {
                        for (String key : videoConnects.keySet()) {
                            LogUtils.e(key + "=connectVideo=" + videoConnects.get(key).toString());
                            VideoConnect videoConnect = videoConnects.get(key);
                            if (Utils.calLastedTime(videoConnect.date) >= 11) {
                                // Resetting the date gives the reopened stream a new window. A
                                // channel that never sends a frame is stamped by initView, found
                                // stale at the first 12000 ms tick and reopened, then reopened
                                // again at each later tick.
                                videoConnect.date = new Date();
                                LogUtils.e("=connectVideo=重连通道=" + videoConnect.index);
                                // The reader closed is the one playing this channel, wherever it
                                // sits in the list, which follows connection order.
                                for (ReadVideoImpl read : sockets) {
                                    if (read != null && read.index == videoConnect.index) {
                                        read.close();
                                        // Removing an entry inside the loop does not disturb it,
                                        // because the CopyOnWriteArrayList iterator walks a
                                        // snapshot.
                                        sockets.remove(read);
                                    }
                                }
                                // The stream is requested again even when no reader for this
                                // channel was found in sockets.
                                startVideo(videoConnect.index);
                            }
                        }
                    }
                    // Re-arms itself, so the check repeats every 12000 ms.
                    videoConnects();
                }
            }, 12000);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("=connectVideo=err=" + e.getMessage());

        }

    }


}
