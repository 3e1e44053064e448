/*
 * Plays a directory of video segment files one after another on a SurfaceView, and offers to leave
 * once the tick after the last file comes round. initView sorts the files and waits for the
 * surface. play() then posts a self-renewing tick on osHandler every speed milliseconds, and each
 * tick hands the file at fileIndex to the single decoder thread. That thread streams the file
 * through the FrameRender and codec handle held in mFrameRender1 onto the surface. fileIndex,
 * isPlay and speed are shared by the ticks, the buttons and the surface callbacks, and a snapshot
 * re-reads the last started file for decode_image.
 */
package com.tl.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tl.R;
import com.tl.bean.PlayObject;
import com.tl.common.BaseActivity;
import com.tl.common.WjApplication;
import com.tl.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.functions.Action1;

//视频测试--播放
public class VideoActivityTestPlay extends BaseActivity {

    /**
     * Directory named by the intent's filePath extra; every entry that listFiles returns for it is
     * queued as a segment.
     */
    String filePath;
    /**
     * Sorted once in initView; fileIndex walks through it, and the snapshot button reads
     * files[fileIndex - 1].
     */
    File[] files;

    /**
     * Decoder object plus codec handle, shared through WjApplication: the first registered
     * PlayObject is reused, and a new one is created and registered only when that list is empty.
     */
    PlayObject mFrameRender1 = null;
    /**
     * Index of the file the next tick starts, changed only on the main thread by the ticks and the
     * speed button; 0 means nothing has started yet.
     */
    volatile int fileIndex = 0;

    /**
     * Milliseconds between ticks, toggled between 200 and 50 by the iv_audio button; at 200 the
     * tenth file is queued about two seconds after play starts.
     */
    int speed = 200;
    /**
     * Carries only the playback ticks, so removeCallbacksAndMessages(null) on it stops playback
     * without cancelling the progress-dialog dismissals, which go through their own Handlers.
     */
    Handler osHandler = new Handler();
    /** Decodes the files one at a time, in the order the ticks start them. */
    ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * False only after the play button pauses; surfaceCreated and the speed button check it before
     * starting ticks.
     */
    boolean isPlay = true;
    @BindView(R.id.videoPlay)
    SurfaceView mPlaySurfaceView;
    @BindView(R.id.Tvtitle)
    TextView Tvtitle;
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.iv_audio)
    TextView iv_audio;
    @BindView(R.id.ll_title)
    View ll_title;
    @BindView(R.id.ll_Bottom)
    View ll_Bottom;
    /**
     * Whole contents of the snapshot file, read on the click and used later inside scrPhoto's
     * permission callback.
     */
    byte[] videoData;
    WjApplication mWjApplication;
    String title;
    @Override
    public int initLayout() {
        return R.layout.activity_test_play;
    }

    @Override
    public void initData() {

    }

    /**
     * Holder of the play surface; the decoder thread fetches its Surface again for every chunk it
     * decodes.
     */
    private SurfaceHolder mHolder;

    /**
     * Reads the directory and title from the intent and settles mFrameRender1 before calling the
     * no-argument initView, so every later tick finds a decoder.
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        filePath = getIntent().getStringExtra("filePath");
        title = getIntent().getStringExtra("title");
        mWjApplication = WjApplication.getInstance();
        List<PlayObject> mPlayObjects = mWjApplication.getPlayObject();
        boolean isAdd = false;
        if (mPlayObjects.size() > 0) {

            mFrameRender1 = mPlayObjects.get(0);
        } else {
            isAdd = true;
        }

        if (isAdd) {
            FrameRender mFrameRender = new FrameRender();
            // The handle from get_codec travels with the renderer into every decodeStream and
            // decode_image call.
            long code = mFrameRender.get_codec();
            mFrameRender1 = new PlayObject(mFrameRender, code);
            mWjApplication.addFrameRender(mFrameRender1);
        }
        Tvtitle.setText(title);
        initView();
    }

    /**
     * Shows the progress dialog, orders the files and leaves playback to surfaceCreated, because
     * decoding needs the holder's surface.
     */
    public void initView() {
        showProgressDialog();
        File f = new File(filePath);
        // Files play in the order they were recorded: 0.h264, 1.h264, ... 10.h264, shorter names
        // first, since listFiles returns them in no set order.
        files = f.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                // For 2.h264 and 10.h264 the lengths 6 and 7 give -1, so 2 comes first; comparing
                // names alone would put 10 first, because '1' sorts before '2'.
                int byLength = a.getName().length() - b.getName().length();
                return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
            }
        });
        mHolder = mPlaySurfaceView.getHolder();

        mHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                // A fresh Handler, so clearing osHandler never cancels this one-second dismissal.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 1000);
                // Paused playback stays paused until the play button.
                if (isPlay) play();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.e("errVideo surfaceChanged");
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.e("errVideo surfaceDestroyed");
                // No ticks without a surface; surfaceCreated starts them again from fileIndex.
                osHandler.removeCallbacksAndMessages(null);
            }
        });

    }

    /**
     * Each call starts its own chain of ticks, so outside the tick itself it is called only when
     * none is pending: at surface creation, on resume after a pause, or right after osHandler is
     * cleared.
     */
    public void play() {
        osHandler.postDelayed(new Runnable() {
            public void run() {
                // Queuing the next tick first keeps the rhythm at speed milliseconds whatever this
                // tick does; the end branch removes that queued tick again.
                play();
                // With three files, the ticks start indices 0, 1 and 2, and the fourth tick finds
                // 3 >= 3 and shows the exit dialog.
                if (fileIndex >= files.length) {
                    ExitDialog();
                    osHandler.removeCallbacksAndMessages(null);
                } else {
                    final File file = files[fileIndex];
                    if (file != null) {
                        // Decoded on the decoder thread after the files before it, so a decode
                        // that takes longer than speed delays the next file's decode instead of
                        // overlapping it on the same codec and surface.
                        decoder.execute(new Runnable() {
                            public void run() {
                                test_decode(file.getAbsolutePath());
                            }
                        });
                    }
                    // The task captured file, so incrementing here does not change what it
                    // decodes.
                    fileIndex++;
                }
            }
        }, speed);
    }

    /**
     * shutdownNow drops the files still waiting for the decoder and attempts to interrupt the one
     * being decoded.
     */
    public void onDestroy() {
        super.onDestroy();
        osHandler.removeCallbacksAndMessages(null);
        decoder.shutdownNow();
    }

    /**
     * Stops new ticks at once but finishes only after two seconds behind a progress dialog; files
     * already handed to the decoder keep decoding until onDestroy shuts it down.
     */
    void finishActivity() {
        osHandler.removeCallbacksAndMessages(null);
        showProgressDialog();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismissProgressDialog();
                VideoActivityTestPlay.this.finish();
            }
        }, 2000);
    }

    /**
     * Feeds the file to the decoder in 8192-byte chunks as they are read. Any exception ends this
     * file and is only printed. The file is closed either way.
     */
    private void test_decode(String videoPath) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(videoPath);
            byte[] bytes = new byte[8192];
            int length;
            // read returns up to 8192 bytes: a 20000-byte file gives 8192, 8192 and 3616, and
            // passing length keeps the stale tail of the buffer out of the last call.
            while ((length = inputStream.read(bytes)) != -1) {
                long start = System.currentTimeMillis();
                mFrameRender1.frameRender.decodeStream(bytes, length, mFrameRender1.code, mHolder.getSurface());

                long end = System.currentTimeMillis();
                // Logs each chunk's size and how many milliseconds decodeStream spent on it.
                Log.i("mCodecWrapper", length + "==spend" + (end - start));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes clicks from the five bound controls by view id.
     */
    @OnClick({R.id.iv_back, R.id.videoPlay, R.id.iv_play, R.id.iv_scr, R.id.iv_audio})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
            case R.id.videoPlay:

                // The bottom bar's visibility decides, and the title bar is always set to match
                // it.
                if (ll_Bottom.getVisibility() == View.VISIBLE) {
                    ll_Bottom.setVisibility(View.GONE);
                    ll_title.setVisibility(View.GONE);
                } else {
                    ll_Bottom.setVisibility(View.VISIBLE);
                    ll_title.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_play:
                // Pausing keeps fileIndex, so resuming continues with the next file after one speed
                // interval.
                if (isPlay) {
                    isPlay = false;
                    osHandler.removeCallbacksAndMessages(null);
                } else {
                    isPlay = true;
                    play();
                }
                // The icon shows the stop image while playing and the play image while paused.
                iv_play.setImageResource(isPlay ? R.drawable.preview_toolbar_stop_normal : R.drawable.preview_toolbar_play_normal);
                break;
            case R.id.iv_scr:
                // before the first tick nothing is shown yet
                if (fileIndex == 0) {
                    return;
                }
                // files[fileIndex - 1] is the file the last tick started, the one shown.
                final File file = files[fileIndex - 1];
                // Reads the whole file into memory on the main thread; null means opening or
                // reading failed, and the click then does nothing.
                videoData = InputStreamByteArray(file.getAbsolutePath());
                if (videoData == null) {
                    return;
                }
                scrPhoto();
                break;
            case R.id.iv_audio:

                showProgressDialog();
                // When isFastClick_ returns true, the click stops here with a toast before
                // playback is touched.
                if (Utils.isFastClick_()) {
                    showToast("Processing...");
                    return;
                }
                // Changing the speed restarts playback from the first file; while paused, from
                // the play button.
                osHandler.removeCallbacksAndMessages(null);
                fileIndex = 0;
                if (speed == 200) speed = 50;
                else speed = 200;
                // The label reads 2X at 50 ms and 0X at 200 ms.
                iv_audio.setText(speed == 50 ? "2X" : "0X");
                if (isPlay) play();

                // Has its own Handler, so the osHandler clear above cannot cancel this dismissal.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 2000);
                break;
        }
    }

    /**
     * Asks for storage and phone-state permissions. RxPermissions emits true only when all three
     * are granted, and only then is the snapshot written as a JPEG named by the current time in
     * milliseconds.
     */
    void scrPhoto() {
        RxPermissions rxPermissions = new RxPermissions(VideoActivityTestPlay.this);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                )
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (videoData != null && videoData.length > 0) {
                                //创建保存照片的文件夹
                                File path = new File(Utils.getSDPath() + "tl/photo/");
                                if (!path.exists()) path.mkdirs();
                                if (mFrameRender1 != null) {
                                    // decode_image receives the complete segment bytes, their
                                    // length, the codec handle and the target file path.
                                    mFrameRender1.frameRender.decode_image(videoData, videoData.length, mFrameRender1.code, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
                                }
                                showToast(R.string.scrPhoto);
                            } else {
                                showToast(R.string.scrErr);
                            }
                        } else {
                            showToast(R.string.scrErr);
                        }

                    }
                });

    }

    /**
     * 将一个文件转化为字节数组
     */
    private byte[] InputStreamByteArray(String filePath) {
        byte[] data = null;
        //--------------------1:将文件转化为输入流------------------
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            //--------------------2:从输入流中读取数据-------------------
            data = toByteArray(in);

            //--------------------3:关闭输入流-------------------
            in.close();

        } catch (Exception e) {
        }
        return data;

    }

    /**
     * toByteArray(inputStream):将InputStream转换为byte[]由于是byte数组不知道数组的长度，因此只能用到ByteArrayOutputStream的toByteArray函数。
     */
    private byte[] toByteArray(InputStream in) throws IOException {
        //创建一个字节输出缓冲
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024 * 4];
        //当前读取长度
        int len = 0;
        //write方法
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }
        return out.toByteArray();
    }


    /**
     * 点击返回监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return false;
    }


    /**
     * Shown when the last file has been played. Negative only closes the dialog. Because fileIndex
     * stays past the end, starting play again shows this dialog again.
     */
    protected void ExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit));
        builder.setMessage(getResources().getString(R.string.play_info));
        // The positive button leaves through finishActivity, after its two-second progress dialog.
        builder.setPositiveButton(getResources().getString(R.string.positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishActivity();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show(); // 让弹出框显示
    }

}
