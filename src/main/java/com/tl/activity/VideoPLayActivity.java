/*
 * Plays a recorded clip for one device from a list over a socket connection. initData reads the
 * connection details and the chosen device from the intent extras and opens the connection. On
 * connect it sends a request built from the device's start and stop times. Each incoming packet
 * whose first header byte is 0x62 is decoded onto the surface by a shared PlayObject, and each
 * 0x16 packet is decoded to PCM and written to an AudioTrack. A popup over the surface offers
 * pause, snapshot, sound, back and a device strip that reconnects for another device, while the
 * isPlaying and isWhileAudio flags gate playback until close() clears them and releases the
 * socket, track and codec.
 */
package com.tl.activity;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tl.R;
import com.tl.activity.adapter.HistoryPlayAdapter;
import com.tl.activity.adapter.RecyclerViewAdapter;
import com.tl.bean.Devices;
import com.tl.bean.OkSendMes;
import com.tl.bean.PlayObject;
import com.tl.common.BaseActivity;
import com.tl.common.PopuClickListener;
import com.tl.common.WjApplication;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.easydarwin.audio.AudioCodec;

import rx.functions.Action1;

public class VideoPLayActivity extends BaseActivity {
    /**
     * 16-bit mono PCM at 8000 Hz describes the AudioTrack, and the same sample rate is passed to
     * AudioCodec.create.
     */
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    public static final int SAMPLE_RATE_INHZ = 8000;

    @BindView(R.id.play_video1)
    SurfaceView mTestSurface1;
    private SurfaceHolder mHolder1;

    /**
     * Decoder and handle pair taken from the application's shared list in initVideo, so it is
     * reused rather than rebuilt on each visit.
     */
    PlayObject mFrameRender1 = null;
    /**
     * Connection for the current playback; initSocketPlay replaces it each time a device is picked
     * or a retry runs.
     */
    IConnectionManager managerHistory = null;
    int channelIndex;
    String ip;
    int port;
    int linkId;
    String devicesId;
    String ClientID;
    Bundle mBundle;
    List<Devices> devicesList;
    Devices mDevices;
    int index;
    /**
     * Header length the reader protocol reports: 8 until the first header has been parsed, 23
     * after that. initSocketPlay resets it to 8 for every new connection.
     */
    int indexTag = 8;
    /**
     * Handle returned by AudioCodec.create; 0 means no codec yet, so playAudio creates one on the
     * first audio packet.
     */
    int hanleAudioCode = 0;
    AudioCodec mAudioCodec = null;
    /**
     * Body of the last video packet decoded; scrPhoto reuses it to write a snapshot.
     */
    private byte[] videoData;
    WjApplication mWjApplication;
    AudioTrack audioTrack = null;
    /**
     * Audio gate, cleared by pause, by the sound toggle and by close(); playAudio checks it again
     * under the lock.
     */
    boolean isWhileAudio = true;
    int minBufferSize;
    /**
     * Gate for both video and audio packets; packets that arrive while it is false are dropped,
     * not buffered.
     */
    boolean isPlaying = true;

    @Override
    public int initLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initData() {
        mBundle = getIntent().getExtras();
        // Without extras no connection is opened and the device fields stay unset.
        if (mBundle != null) {
            channelIndex = mBundle.getInt("channelIndex");
            ip = mBundle.getString("ip");
            port = mBundle.getInt("port");
            linkId = mBundle.getInt("linkId");
            devicesId = mBundle.getString("devicesId");
            ClientID = PreferencesUtils.getString(this, "ClientID");
            devicesList = (List<Devices>) mBundle.getSerializable("devicesList");
            index = mBundle.getInt("index");
            // index picks the device whose name, start and stop times and type go into the request
            // and the popup title.
            mDevices = devicesList.get(index);
            initSocketPlay(ip, port, linkId);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initVideo();
        // Posting defers the popup until the surface view is attached, so showAtLocation has a
        // window to anchor to.
        mTestSurface1.post(new Runnable() {
            @Override
            public void run() {
                dialog(0,0);
            }
        });
    }

    @OnClick(R.id.play_video1)
    public void OnclickView(View v) {
        // Tapping the surface shows the popup again; dialog dismisses any popup that is already
        // showing first.
        dialog(0,0);
    }


    /**
     * Reuses the first PlayObject in the application's list; only when the list is empty does it
     * create a FrameRender, ask it for a codec handle and add the pair so later screens find it.
     * The surface callback only logs, and removes itself when the surface is destroyed.
     */
    void initVideo() {
        mHolder1 = mTestSurface1.getHolder();
        mWjApplication = WjApplication.getInstance();
        List<PlayObject> mPlayObjects = mWjApplication.getPlayObject();
        boolean isAdd = false;
        if (mPlayObjects.size() > 0) {
            mFrameRender1 = mPlayObjects.get(0);
        } else {
            isAdd = true;
        }
        if (isAdd) {
            final FrameRender mFrameRender = new FrameRender();
            long handlerCode = mFrameRender.get_codec();
            mFrameRender1 = new PlayObject(mFrameRender, handlerCode);
            mWjApplication.addFrameRender(mFrameRender1);
        }
        mHolder1.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                LogUtils.e("csh surfaceCreated1aaa");
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                LogUtils.e("csh surfaceCreated1bbb");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                LogUtils.e("csh surfaceCreated1ccc surfaceDestroyed");
                if (mHolder1 != null) {
                    mHolder1.removeCallback(this);
                }
            }
        });
        LogUtils.e("csh surfaceCreated1dddd");
    }

    private void initSocketPlay(final String ipAddress, final int port, final int linkId) {
        LogUtils.e("history" + " ip=" + ipAddress);
        // Set before the protocol is installed so each new connection starts by reading the 8-byte
        // first header.
        indexTag = 8;
        try {
            ConnectionInfo info = new ConnectionInfo(ipAddress, port);
            managerHistory = OkSocket.open(info);
            OkSocketOptions options = managerHistory.getOption();
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            builder.setConnectionHolden(false);    //设置该连接是否长连接
            // The first packet has an 8-byte header; every later packet has a 23-byte header
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    LogUtils.e("history" + " 1header header=" + indexTag);
                    return indexTag;
                }

                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    LogUtils.e("history" + " 1header=" + "getBodyLength过来取内容");
                    int Length = 0;
                    // First header: two 4-byte big-endian ints are read only for logging, the body
                    // length stays 0, and indexTag switches to 23 so every later read takes a
                    // 23-byte header. The byteOrder argument is not used; ByteBuffer's default
                    // big-endian order applies.
                    if (getHeaderLength() == 8) {
                        int tag = ByteBuffer.wrap(Utils.subBytes(header, 0, 4)).getInt();
                        int taget = ByteBuffer.wrap(Utils.subBytes(header, 4, 4)).getInt();
                        LogUtils.e("history" + " 1header tag=" + tag + "==" + taget);
                        indexTag = 23;
                    } else {
                        LogUtils.e("history" + " 1video data header=" + header.length);
                        // Byte 0 of a 23-byte header is the type. For 0x62 and 0x16 the body
                        // length is the big-endian int at bytes 11 to 14, so 00 00 05 DC there
                        // gives 1500. Any other type leaves the length at 0, so no body is read.
                        byte type = ByteBuffer.wrap(Utils.subBytes(header, 0, 1)).get();
                        LogUtils.e("history" + " 1video data  type=" + type);
                        if (type == 0x62) {
                            Length = ByteBuffer.wrap(Utils.subBytes(header, 11, 4)).getInt();
                            LogUtils.e("history" + " 1video data Length98=" + Length);
                            LogUtils.e("history" + " 1video data Length98=" + Utils.bytesToHexFun3(header));
                        } else if (type == 0x16) {
                            Length = ByteBuffer.wrap(Utils.subBytes(header, 11, 4)).getInt();
                            LogUtils.e("history" + " 1video data Length98=" + Length);
                            LogUtils.e("history" + " 1video data Length98=" + Utils.bytesToHexFun3(header));
                        }
                    }
                    return Length;
                }
            });

            managerHistory.option(builder.build());
            managerHistory.registerReceiver(new SocketActionAdapter() {
                @Override
                public void onSocketIOThreadStart(String action) {
                    super.onSocketIOThreadStart(action);
                    LogUtils.d("history" + " 1video8888 onSocketIOThreadStart=" + action);
                }

                @Override
                public void onSocketIOThreadShutdown(String action, Exception e) {
                    super.onSocketIOThreadShutdown(action, e);
                    LogUtils.d("history" + " 1video8888 onSocketIOThreadShutdown=" + action);
                }

                @Override
                public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                    super.onSocketDisconnection(info, action, e);
                    LogUtils.d("history" + " 1video8888 onSocketDisconnection=" + info + "=" + action);
                    // Detaches this listener from the manager once the connection drops.
                    managerHistory.unRegisterReceiver(this);
                }

                @Override
                public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                    super.onSocketConnectionSuccess(info, action);
                    LogUtils.d("history" + " 1video8888 onSocketConnectionSuccess连接成功=");
                    // The request uses the current mDevices, which a device pick may have changed;
                    // Integer.valueOf throws NumberFormatException if the type is not numeric.
                    byte[] history = new VideoHistorySocket(ipAddress, port, ClientID, devicesId,
                            channelIndex, mDevices.startTime, mDevices.stopTime, linkId, Integer.valueOf(mDevices.type)).init(false);
                    LogUtils.e("history" + " send video=" + Utils.bytesToHexFun3(history));
                    LogUtils.e("history" + " send video=" + history.length);
                    dismissProgressDialog();
                    managerHistory.send(new OkSendMes(history));
                }

                @Override
                public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                    super.onSocketConnectionFailed(info, action, e);
                    // Detaches this listener; a retry goes through initSocketPlay and registers a
                    // new one. The ip field now holds the stored login address, so later device
                    // switches connect there too.
                    managerHistory.unRegisterReceiver(this);
                    ip = PreferencesUtils.getString(VideoPLayActivity.this, "ip");
                    // One more try, at the login address, only when that is not the one that failed.
                    if (!TextUtils.equals(ip, ipAddress)) initSocketPlay(ip, port, linkId);
                    LogUtils.e("history" + " 1video8888 onSocketConnectionFailed=" + info + "=" + action);
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                    super.onSocketReadResponse(info, action, data);
                    LogUtils.e("=history" + " 8888onSockets数据回来了ReadResponse=" + info + "=" + data.getBodyBytes());
                    // The type comes from header byte 0, as in getBodyLength; the length read
                    // below serves only the log lines.
                    byte type = ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(), 0, 1)).get();

                    int Length = 0;

                    if (data.getBodyBytes().length > 0 && type == 0x62 || type == 0x16) {
                        Length = ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(), 11, 4)).getInt();
                        LogUtils.e(type + "==" + Length + "-1video" + "8888 data getHeadByteslength=" + data.getHeadBytes().length);
                        LogUtils.e(type + "==" + Length + "-1video" + "8888 data getBodyBytes=" + data.getBodyBytes().length);
                        LogUtils.e(type + "==" + Length + "-1video" + "8888 data type=" + type);


                        // An audio body loses its first 4 bytes before decoding, and it plays only
                        // while both flags are set.
                        if (type == 0x16 && isPlaying && isWhileAudio) {
                            byte[] result = data.getBodyBytes();
                            if (result != null && result.length > 0) {
                                playAudio(Utils.subBytes(result, 4, result.length - 4));
                            }

                        } else if (type == 0x62 && isPlaying) {
                            // The body replaces videoData only while playing and is decoded
                            // straight onto mHolder1's surface with the shared codec handle.
                            videoData = data.getBodyBytes();
                            if (mFrameRender1 != null) {
                                mFrameRender1.frameRender.decodeStream(videoData, videoData.length, mFrameRender1.code, mHolder1.getSurface());
                            }
                        }
                    }

                }

                @Override
                public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                    super.onSocketWriteResponse(info, action, data);
                    LogUtils.e("history" + " 1video8888 onSocketWriteResponse=" + info + "=" + action);
                }

                @Override
                public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                    super.onPulseSend(info, data);
                    LogUtils.e("history" + " 1video8888 onPulseSend=" + info + "=" + data);
                }
            });
            // connect() returns at once; the outcome arrives through the receiver's success or
            // failure callbacks.
            managerHistory.connect();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("history" + " " + e.getMessage());

        }
    }

    /** Synchronized with close(), which releases the codec and the track. */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized void playAudio(byte[] result) {
        // Because the method is synchronized, a packet that arrives during close() waits for it
        // and then returns here, seeing the cleared flag.
        if (!isWhileAudio) return;
        try {
            if (hanleAudioCode == 0) {
                mAudioCodec = new AudioCodec();
                // Created lazily and kept until close(); the sample rate passed here matches the
                // one used to build the AudioTrack.
                hanleAudioCode = mAudioCodec.create(0x1100B, SAMPLE_RATE_INHZ, 1, 16000);
            }
            // Decoded PCM lands in a fixed 3000-byte buffer and telen[0] gets its length; only
            // that many bytes are played, so 320 bytes become 160 16-bit samples, 20 ms of mono
            // audio at 8000 Hz.
            byte[] bytes = new byte[3000];
            int[] telen = new int[2];
            mAudioCodec.decode(hanleAudioCode, result, 0, result.length, bytes, telen);
            if (telen != null && telen[0] >= 1) {
                playInModeStream(Utils.subBytes(bytes, 0, telen[0]), telen[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void playInModeStream(byte[] bytes, int size) {
        // The track is built once, on the first decoded chunk, in streaming mode with the minimum
        // buffer size, and started before the first write.
        if (audioTrack == null) {
            minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_INHZ,
                    CHANNEL_CONFIG, AUDIO_FORMAT);
            audioTrack = new AudioTrack(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build(),
                    new AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE_INHZ)
                            .setEncoding(AUDIO_FORMAT)
                            .setChannelMask(CHANNEL_CONFIG)
                            .build(),
                    minBufferSize,
                    AudioTrack.MODE_STREAM,
                    0);
            audioTrack.play();
        }
        // A stream-mode write blocks until the bytes are queued, so slow playback holds up the
        // socket callback thread.
        audioTrack.write(bytes, 0, size);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back closes with status true, which finishes the screen after a 500 ms progress dialog;
        // returning true stops the default Back handling from finishing it at once. All other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtils.d("video" + " onKeyDown", "onKeyDown");
            close(true);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // Also when the screen goes without Back, as on rotation.
        dialogDismiss();
        // false releases the resources without scheduling a finish, since the activity is already
        // going away.
        close(false);
        super.onDestroy();
    }

    /**
     * isPlaying is cleared before the socket is disconnected so packets still in flight stop
     * reaching the decoders. Audio is released under the same lock as playAudio, so a write never
     * runs against a released track. The track and codec fields are set to null, so a repeated
     * call skips releasing them.
     */
    synchronized void close(boolean status) {
        try {
            isPlaying = false;
            if (managerHistory != null) {
                managerHistory.disconnect();
            }
            isWhileAudio = false;
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            if (mAudioCodec != null) {
                mAudioCodec.close(hanleAudioCode);
                mAudioCodec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("err=" + e.getClass());
        }
        // Only the Back paths pass true: a progress dialog shows for 500 ms, then the activity
        // finishes.
        if (status) {
            showProgressDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    finish();
                }
            }, 500);
        }
    }

    /**
     * Tag 0 means paused. A fresh button has no tag, so the first tap pauses, stores 0 and shows
     * the off icon; the next tap resumes both video and audio and stores 1.
     */
    void setImageVideo(ImageView iv_play, int on, int off) {
        Object isPlay = iv_play.getTag();
        if (null != isPlay && isPlay.equals(0)) {
            isPlaying = true;
            isWhileAudio = true;
            iv_play.setTag(1);
            iv_play.setImageResource(on);
        } else {
            isPlaying = false;
            isWhileAudio = false;
            iv_play.setTag(0);
            iv_play.setImageResource(off);
        }
    }

    /**
     * The same tag toggle as setImageVideo, but it gates only audio; video keeps playing.
     */
    void setImageAudio(ImageView iv_play, int on, int off) {
        Object isPlay = iv_play.getTag();
        if (null != isPlay && isPlay.equals(0)) {
            isWhileAudio = true;
            iv_play.setTag(1);
            iv_play.setImageResource(on);
        } else {
            isWhileAudio = false;
            iv_play.setTag(0);
            iv_play.setImageResource(off);
        }
    }

    HistoryPlayAdapter titleAdapter;
    View customView = null;
    PopupWindow popupwindow;

    /**
     * The view is inflated once and reused, but its listeners are bound again on every call. x and
     * y offset the popup from the top-left of the window that holds the surface.
     */
    public void dialog(int x, int y) {
        if (popupwindow != null) {
            popupwindow.dismiss();
        }

        if (null == customView) {
            customView = LayoutInflater.from(this).inflate(R.layout.dialog_item_history, null, false);
        }
        customView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(true);
            }
        });
        TextView title = (TextView) customView.findViewById(R.id.title);
        // mDevices is read here, so the title follows the device last picked from the strip.
        title.setText(mDevices.deviceName);
        final ImageView iv_play = (ImageView) customView.findViewById(R.id.iv_play);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setImageVideo(iv_play, R.drawable.preview_toolbar_stop_normal, R.drawable.preview_toolbar_play_normal);
                LogUtils.e("tag=" + iv_play.getTag());
            }
        });
        final ImageView iv_scr = (ImageView) customView.findViewById(R.id.iv_scr);
        iv_scr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrPhoto();
            }
        });
        final ImageView iv_audio = (ImageView) customView.findViewById(R.id.iv_audio);
        iv_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setImageAudio(iv_audio, R.drawable.preview_toolbar_soundclose_normal, R.drawable.preview_toolbar_soundopen_hover);
            }
        });
        LinearLayout llbg = (LinearLayout) customView.findViewById(R.id.ll_title);
        // 90 out of 255 makes the title and bottom bars translucent over the video.
        llbg.getBackground().setAlpha(90);
        LinearLayout ll_Bottom = (LinearLayout) customView.findViewById(R.id.ll_Bottom);
        ll_Bottom.getBackground().setAlpha(90);
        final RecyclerView recyclerView = (RecyclerView) customView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter and its item listener are created only on the first call; later calls keep
        // the same adapter and selection.
        if (titleAdapter == null) {
            titleAdapter = new HistoryPlayAdapter(this);
            recyclerView.setAdapter(titleAdapter);
            titleAdapter.refresh(devicesList, index);
            recyclerView.scrollToPosition(index);
            titleAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, final int position) {
                    titleAdapter.updateItem(position);
                    recyclerView.scrollToPosition(position);
                    // The old connection is dropped before mDevices changes, and the reconnect
                    // waits one second. It goes to ip, which may already be the stored login
                    // address after a failover. The progress dialog closes when the new connection
                    // succeeds.
                    managerHistory.disconnect();
                    mDevices = devicesList.get(position);
                    showProgressDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initSocketPlay(ip, port, linkId);
                        }
                    }, 1000);
                }
            });
        }

        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the popup's own background hides it; a tap on the surface brings it
                // back.
                dialogDismiss();
            }
        });
        // Sized by the first two values that getWh returns.
        popupwindow = new PopupWindow(customView, getWh()[0], getWh()[1]);
        popupwindow.setClippingEnabled(false);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setAnimationStyle(R.style.AnimationPreview);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The taps reported here are only logged.
        customView.setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            public void oneClick(View v, MotionEvent event) {
                LogUtils.e("click======" + "点击事件");
            }

            public void doubleClick(View v, MotionEvent event) {
                LogUtils.e("click======" + "双击事件");
            }
        }));
        // Anchoring on mTestSurface1 places the popup in the surface's window.
        popupwindow.showAtLocation(mTestSurface1, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void dialogDismiss() {
        if (popupwindow != null) {
            popupwindow.dismiss();
        }
    }

    /**
     * Once the permissions are granted, the last video packet is decoded into a JPEG under the
     * tl/photo folder, named by the current time in milliseconds. If no packet has arrived yet, an
     * error toast shows instead.
     */
    void scrPhoto() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (videoData != null && videoData.length > 0) {
                                File path = new File(Utils.getSDPath() + "tl/photo/");
                                if (!path.exists()) {
                                    path.mkdirs();
                                }
                                if (mFrameRender1 != null) {
                                    mFrameRender1.frameRender.decode_image(videoData, videoData.length, mFrameRender1.code, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
                                }
                                showToast(R.string.scrPhoto);
                            } else {
                                showToast(R.string.scrErr);
                            }
                        } else {
                            showToast(R.string.Permissions);
                        }
                    }
                });
    }

}
