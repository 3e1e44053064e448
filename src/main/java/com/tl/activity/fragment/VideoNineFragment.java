/*
 * Shows eight live video tiles, each with its own native decoder, progress bar and network
 * connection. When the view is created, it reads the server address and client id from
 * preferences, creates one FrameRender per slot in slot order, and starts one VideoSocket thread
 * per slot. A MessageEvent with code 200, received on the main thread, names a slot. That slot's
 * initVideo method then opens a ReadVideoImpl on a background thread, whose onReceive feeds each
 * buffer to the slot's decoder and surface. Slots 0 and 1 decode through mHandler, while slots 2
 * to 7 decode under a lock on their PlayObject. onDestroy clears pending posts, stops further
 * decodes, closes recorded connections and releases every decoder.
 */
package com.tl.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.tl.R;
import com.tl.activity.PlaySurfaceView;
import com.tl.activity.VideoSocket;
import com.tl.bean.MessageEvent;
import com.tl.bean.PlayObject;
import com.tl.common.BaseFragment;
import com.tl.common.ReadVideoImpl;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoNineFragment extends BaseFragment implements BaseFragment.OnStatusListener {

    /**
     * Slot i renders to mPlaySurfaceView(i+1). Each initVideo method reads the holder of its own
     * view every time a buffer arrives.
     */
    @BindView(R.id.videoPlay1)
    PlaySurfaceView mPlaySurfaceView1;
    @BindView(R.id.videoPlay2)
    PlaySurfaceView mPlaySurfaceView2;
    @BindView(R.id.videoPlay3)
    PlaySurfaceView mPlaySurfaceView3;
    @BindView(R.id.videoPlay4)
    PlaySurfaceView mPlaySurfaceView4;
    @BindView(R.id.videoPlay5)
    PlaySurfaceView mPlaySurfaceView5;
    @BindView(R.id.videoPlay6)
    PlaySurfaceView mPlaySurfaceView6;
    @BindView(R.id.videoPlay7)
    PlaySurfaceView mPlaySurfaceView7;
    @BindView(R.id.videoPlay8)
    PlaySurfaceView mPlaySurfaceView8;
    /**
     * Injected in the order the ids are listed, so position i is slot i's bar; setLoading indexes
     * this list with the slot number.
     */
    @BindViews({R.id.pbVideo1, R.id.pbVideo2, R.id.pbVideo3, R.id.pbVideo4,
            R.id.pbVideo5, R.id.pbVideo6, R.id.pbVideo7, R.id.pbVideo8})
    List<ProgressBar> mProgressBars;
    @BindView(R.id.ll_video)
    LinearLayout ll_video;
    /**
     * ll_video2, fr_suf1 and fr_suf2 are the containers OnclickVideo shrinks and restores. Their
     * layout parameters are replaced with new objects on every tap rather than edited.
     */
    @BindView(R.id.ll_video2)
    LinearLayout ll_video2;
    @BindView(R.id.fr_suf1)
    FrameLayout fr_suf1;
    @BindView(R.id.fr_suf2)
    FrameLayout fr_suf2;
    /**
     * One PlayObject per slot, added by initView in slot order 0 to 7, so get(i) is slot i's
     * decoder together with the codec handle it must be used with. Each entry is also the lock
     * that slots 2 to 7 decode under and that onDestroy releases under.
     */
    ArrayList<PlayObject> frameRenders = new ArrayList<>();
    /**
     * Filled asynchronously as connections report onCreate, so its size may lag behind the number
     * of active slots. Connection threads add to it while onDestroy may be closing its entries.
     */
    List<ReadVideoImpl> sockets = new CopyOnWriteArrayList<>();
    /**
     * Read from the arguments in onCreateView. The initVideo methods take a parameter with the
     * same name, which shadows this field inside them, so their decoders and bars follow the
     * event's slot and not this value.
     */
    int index = 0;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment. setLoading and the slot 0 and 1 decodes run there, and onDestroy drops whatever is
     * still queued.
     */
    Handler mHandler = new Handler();
    /**
     * Number of slots initView sets up. Slots map one to one onto the eight surface views, the
     * eight bars and the eight dispatch branches of onMessageEvent, so a larger value would have
     * no view or branch to use.
     */
    int size = 8;
    String deviceId, clientID;
    /**
     * Cleared once in onDestroy. Every decode path checks it first, so buffers arriving after
     * teardown are skipped instead of reaching a released decoder.
     */
    boolean isWhileVideo = true;
    /**
     * True while the layout is in its normal state; each tap on tile 1 or 2 flips it.
     */
    boolean isOnclick = true;

    /**
     * Values are passed through the fragment arguments, so a fragment the system re-creates still
     * has them.
     */
    public static VideoNineFragment newInstance(String deviceId, int index) {
        VideoNineFragment mVideoNineFragment = new VideoNineFragment();
        Bundle b = new Bundle();
        b.putString("deviceId", deviceId);
        b.putInt("index", index);
        mVideoNineFragment.setArguments(b);
        return mVideoNineFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Views are bound and the arguments read here, before onViewCreated
        // calls initView, so deviceId is already set when initView passes it to each connection.
        View mView = inflater.inflate(R.layout.fragment_video_nine, container, false);
        ButterKnife.bind(this, mView);
        Bundle b = getArguments();
        if (b != null) {
            // With no arguments bundle, deviceId stays null and index stays 0.
            deviceId = b.getString("deviceId");
            index = b.getInt("index");
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    @Override
    public void onDestroyView() {
        // Nothing is torn down with the view; connections and decoders stay alive until onDestroy.
        super.onDestroyView();

    }

    /**
     * For slot i it first creates the decoder and reads its handle, then starts a VideoSocket on a
     * new thread with i in two argument positions. The decoder must already be in frameRenders
     * before any frame for slot i arrives, because every onReceive reads frameRenders.get(i).
     */
    public void initView() {
        String ip = PreferencesUtils.getString(getActivity(), "ip");
        String port = PreferencesUtils.getString(getActivity(), "port");
        // Kept in a field because each initVideo method passes it to its ReadVideoImpl later, on
        // another thread.
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        for (int i = 0; i < size; i++) {
            LogUtils.e("mFrameRender=" + i);
            FrameRender mFrameRender = new FrameRender();
            // get_codec returns the handle that every decodeStream call and the final release for
            // this decoder must be given; PlayObject keeps the two together.
            long handlerCode = mFrameRender.get_codec();
            frameRenders.add(new PlayObject(mFrameRender, handlerCode));

            // Integer.valueOf throws NumberFormatException if the stored port is missing or not a
            // decimal integer. This slot's decoder is already added by then; the exception leaves
            // initView, so no later slot gets a decoder or a connection.
            VideoSocket mVideoSocket = new VideoSocket(ip, Integer.valueOf(port), clientID, deviceId, i, 0L, 2, i);
            Thread mThread = new Thread(mVideoSocket);
            mThread.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e("onStart");
        // Registering here and unregistering in onStop means onMessageEvent only receives events
        // while the fragment is started. A non-sticky event posted while it is stopped never
        // reaches it.
        EventBus.getDefault().register(this);
    }

    /**
     * These OnStatusListener callbacks are empty, so recording, play, screen, audio, ratio, voice
     * and stop notifications change nothing in this fragment.
     */
    @Override
    public void onRec(boolean isRec) {

    }

    @Override
    public void onPlay(boolean isVideoPlay) {

    }

    @Override
    public void onStop() {
        LogUtils.e("onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onScr() {

    }

    @Override
    public void onAudio(boolean isPlay) {

    }

    @Override
    public void onRationChanged(int type) {

    }

    @Override
    public void onVoice(int status) {

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending runnable and message on this handler. Queued
            // setLoading posts and slot 0 and 1 decodes therefore don't touch views or decoders
            // after this point.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Set before the decoders are released. The write comes before each release's synchronized
        // block, so any decoding thread that takes the same PlayObject lock afterwards sees false.
        isWhileVideo = false;
        EventBus.getDefault().unregister(this);
        if (sockets != null) {
            // Only connections whose onCreate has already run are in the list. The copy-on-write
            // list lets this loop iterate while a connection thread adds itself.
            for (ReadVideoImpl readVideo : sockets) {
                readVideo.close();
            }
        }
        if (frameRenders != null && frameRenders.size() > 0) {
            for (PlayObject playObject : frameRenders) {
                // Each decoder is released with the code it was created with in initView, once a
                // decode running on a connection thread (slots 2 to 7) is done with it.
                synchronized (playObject) {
                    playObject.frameRender.release(playObject.code);
                }
            }
        }
        super.onDestroy();
    }

    MessageEvent event;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only event code 200 starts playback. Any other code is ignored, as is a code-200 event
        // whose index lies outside 0 to 7.
        if (event.getEvent() == 200) {
            LogUtils.e(event.getEvent() + "=video result=" + event.getIp() + "--" + event.getPort() + "--" + event.getLinkId());
            dismissProgressDialog();
            // Only the latest event is kept; each new one replaces the previous.
            this.event = event;
            if (event.getIndex() == 0) {
                initVideo(event, event.getIndex());
            } else if (event.getIndex() == 1) {
                initVideo2(event, event.getIndex());
            } else if (event.getIndex() == 2) {
                initVideo3(event, event.getIndex());
            } else if (event.getIndex() == 3) {
                initVideo4(event, event.getIndex());
            } else if (event.getIndex() == 4) {
                initVideo5(event, event.getIndex());
            } else if (event.getIndex() == 5) {
                initVideo6(event, event.getIndex());
            } else if (event.getIndex() == 6) {
                initVideo7(event, event.getIndex());
            } else if (event.getIndex() == 7) {
                initVideo8(event, event.getIndex());
            }
        }
    }

    /**
     * Opens slot 0. The ReadVideoImpl is constructed on a new thread, and any exception from it is
     * printed and dropped. onReceive is the only path that hides a slot's bar, so a slot that
     * never receives a buffer keeps its bar showing.
     */
    void initVideo(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===result play--->" + Utils.bytesToHexFun3(result, 50));

                            // The holder is read on the receiving thread, while the decode itself
                            // is posted to mHandler and runs there with this holder and buffer.
                            final SurfaceHolder holder = mPlaySurfaceView1.getSurfaceHolder();
                            // Called for every buffer, but setLoading only changes the bar while
                            // it is visible, so only the first buffer has a visible effect.
                            setLoading(0);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked when the posted runnable runs, not when it was
                                    // posted, so a buffer still queued at teardown is skipped.
                                    if (frameRenders.get(index) != null && isWhileVideo) {
                                        if (holder != null)
                                            frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            // Recorded once the connection reports onCreate, so onDestroy and a
                            // tap on the third tile can close it.
                            sockets.add(this);
                        }

                        // The error callbacks do nothing: no retry, message or bar change follows
                        // a failed connect or read.
                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Posts to mHandler so the view change happens on its looper thread even when called from a
     * connection thread. index selects the bar by its position in mProgressBars, which matches the
     * slot number.
     */
    void setLoading(final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(index);
                // The visibility check makes repeat calls change nothing. For slot 3, the first
                // buffer hides pbVideo4, and later posts find it GONE and skip it.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Same as initVideo, but for slot 1: it draws on mPlaySurfaceView2, hides the second bar, and
     * posts its decodes to mHandler.
     */
    void initVideo2(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===22 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceView2.getSurfaceHolder();
                            setLoading(1);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (frameRenders.get(index) != null && isWhileVideo) {
                                        if (holder != null)
                                            frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Sets up slot 2, drawing on mPlaySurfaceView3 with the third bar; its decode does not go
     * through mHandler.
     */
    void initVideo3(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===33 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceView3.getSurfaceHolder();

                            setLoading(2);
                            // Unlike slots 0 and 1, slots 2 to 7 decode directly on the thread
                            // that delivers onReceive, without posting to the handler.
                            // Under the lock onDestroy releases this decoder with, so it is
                            // not released while a decode runs.
                            synchronized (frameRenders.get(index)) {
                                if (frameRenders.get(index) != null && isWhileVideo) {
                                    if (holder != null)
                                        frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }


                        @Override
                        public void onCreate(String mes, Socket socket) {
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Slot 3, the same as initVideo3 but drawing on mPlaySurfaceView4 and hiding the fourth bar.
     * The decode runs under the PlayObject lock on the thread that calls onReceive.
     */
    void initVideo4(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===44 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceView4.getSurfaceHolder();
                            setLoading(3);
                            // Each slot locks only its own PlayObject, so decodes on different
                            // slots don't wait for each other. Only onDestroy's release of the
                            // same slot contends for this lock.
                            synchronized (frameRenders.get(index)) {
                                if (frameRenders.get(index) != null && isWhileVideo) {
                                    if (holder != null)
                                        frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Slot 4, drawing on mPlaySurfaceView5 with the fifth bar; the decode follows the locked path
     * of initVideo3.
     */
    void initVideo5(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===44 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceView5.getSurfaceHolder();
                            setLoading(4);
                            synchronized (frameRenders.get(index)) {
                                if (frameRenders.get(index) != null && isWhileVideo) {
                                    if (holder != null)
                                        frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Slot 5, drawing on mPlaySurfaceView6 with the sixth bar; same locked decode path.
     */
    void initVideo6(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===44 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceView6.getSurfaceHolder();
                            setLoading(5);
                            synchronized (frameRenders.get(index)) {
                                if (frameRenders.get(index) != null && isWhileVideo) {
                                    if (holder != null)
                                        frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Slot 6, drawing on mPlaySurfaceView7 with the seventh bar; same locked decode path.
     */
    void initVideo7(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===44 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceView7.getSurfaceHolder();
                            setLoading(6);
                            synchronized (frameRenders.get(index)) {
                                if (frameRenders.get(index) != null && isWhileVideo) {
                                    if (holder != null)
                                        frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Slot 7, the last one onMessageEvent dispatches, drawing on mPlaySurfaceView8 with the eighth
     * bar; same locked decode path.
     */
    void initVideo8(final MessageEvent event, final int index) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadVideoImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @Override
                        public void onReceive(byte[] head, final byte[] result, int readInt) {
                            LogUtils.e(readInt + "===44 result play--->" + Utils.bytesToHexFun3(result, 50));
                            final SurfaceHolder holder = mPlaySurfaceView8.getSurfaceHolder();

                            setLoading(7);
                            // If onDestroy holds this lock while releasing, the decode waits. Once
                            // it gets the lock, isWhileVideo is already false and the buffer is
                            // skipped.
                            synchronized (frameRenders.get(index)) {
                                if (frameRenders.get(index) != null && isWhileVideo) {
                                    if (holder != null)
                                        frameRenders.get(index).frameRender.decodeStream(result, result.length, frameRenders.get(index).code, holder.getSurface());
                                }
                            }
                        }


                        @Override
                        public void onCreate(String mes, Socket socket) {
                            sockets.add(this);
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread videoThread = new Thread(r);
        videoThread.start();
    }

    /**
     * Takes no action for any size or full-screen value.
     */
    public void setLH(int[] width_height, boolean isFullScreen) {

    }

    /**
     * Only the first three tiles respond to taps. The first two toggle the layout, and the third
     * closes a connection.
     */
    @OnClick({R.id.videoPlay1, R.id.videoPlay2, R.id.videoPlay3})
    public void OnclickVideo(View v) {
        switch (v.getId()) {
            case R.id.videoPlay1:
                // isOnclick is one flag shared by tiles 1 and 2. After either tile collapses the
                // layout, the next tap on either one takes the restore branch.
                if (isOnclick) {
                    isOnclick = false;
                    // LayoutParams(int, int) takes pixel sizes, so the second row and the second
                    // frame shrink to 2 by 2 pixels and take almost no room.
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(2, 2);
                    ll_video2.setLayoutParams(llVideo2);
                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(2, 2);
                    fr_suf2.setLayoutParams(ll_fr_suf);
                } else {
                    // Fresh params with MATCH_PARENT and weight 1 let a LinearLayout parent share
                    // space between ll_video2 and its other weighted children again.
                    LinearLayout.LayoutParams llVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    llVideo.weight = 1;
                    ll_video2.setLayoutParams(llVideo);
                    isOnclick = true;
                    LinearLayout.LayoutParams ll_fr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll_fr.weight = 1;
                    fr_suf2.setLayoutParams(ll_fr);
                }
                break;
            case R.id.videoPlay2:
                if (isOnclick) {
                    isOnclick = false;
                    // Here the second row becomes 2 by 5 pixels and the first frame, not the
                    // second, is shrunk. Which frame collapses therefore depends on which of the
                    // first two tiles was tapped.
                    LinearLayout.LayoutParams llVideo2 = new LinearLayout.LayoutParams(2, 5);
                    ll_video2.setLayoutParams(llVideo2);
                    LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(2, 2);
                    fr_suf1.setLayoutParams(ll_fr_suf);
                } else {
                    LinearLayout.LayoutParams llVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    llVideo.weight = 1;
                    ll_video2.setLayoutParams(llVideo);
                    isOnclick = true;
                    LinearLayout.LayoutParams ll_fr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll_fr.weight = 1;
                    fr_suf1.setLayoutParams(ll_fr);
                }
                break;
            case R.id.videoPlay3:
                // sockets holds connections in the order their onCreate callbacks arrived, which
                // need not be slot order, so the connection closed may belong to any slot.
                if (sockets != null) {
                    LogUtils.e("close=" + sockets.size());
                    // only the first open connection is closed
                    for (ReadVideoImpl readVideo : sockets) {
                        LogUtils.e("close=" + readVideo);
                        readVideo.close();
                        break;
                    }
                }
                break;
        }
    }

}
