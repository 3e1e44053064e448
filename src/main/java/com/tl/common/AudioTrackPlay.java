/*
 * Decodes encoded audio frames through a native AudioCodec handle and plays the resulting PCM
 * through one streaming AudioTrack at 8000 Hz, mono, 16-bit. The single instance from getInstance
 * keeps both the codec handle and the track between calls, and creates each lazily on first use,
 * so playAudio can be fed frame after frame. close stops and releases only the track; the next
 * playAudio builds a new one while reusing the codec handle.
 */
package com.tl.common;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.support.annotation.RequiresApi;

import com.apkfuns.logutils.LogUtils;
import com.tl.util.Utils;

import java.util.Arrays;

import org.easydarwin.audio.AudioCodec;

public class AudioTrackPlay {
	public final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;//单声道
	private static AudioTrackPlay instance;
	public final static int SAMPLE_RATE_INHZ = 8000;//8000
	AudioTrack audioTrack = null;
	int minBufferSize;
	/**
	 * Codec handle; 0 means none yet, so playAudio creates one, and tries creation again on the
	 * next call if create returned 0.
	 */
	int hanleAudioCode=0;
	AudioCodec  mAudioCodec=null;
	public synchronized static AudioTrackPlay getInstance() {
		if (instance == null) {
			instance = new AudioTrackPlay();
		}
		return instance;
	}

	@RequiresApi(api = 21)
	public void playAudio(byte[] audio,int type) {
		try {
			// The type argument only matters on the call that creates the codec; later calls keep
			// decoding with the type given first.
			if(hanleAudioCode==0) {
				mAudioCodec = new AudioCodec();
				hanleAudioCode= mAudioCodec.create(type,SAMPLE_RATE_INHZ,1,SAMPLE_RATE_INHZ*2);
			}
            LogUtils.e("code_="+hanleAudioCode);
			byte[] pcm=new byte[3000];
			int[] outLength=new int[2];
			mAudioCodec.decode(hanleAudioCode,audio,0,audio.length,pcm,outLength);
			LogUtils.e(outLength[0]+"----"+audio.length+"--g726-->"+Arrays.toString(audio));

			if(outLength==null||outLength[0]<1) {
				return;
			}
			playInModeStream(Utils.subBytes(pcm,0,outLength[0]),outLength[0]);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 实时播放
	 *
	 * @param buf
	 * @param bufSize
	 */
	@RequiresApi(api = 21)
	private void playInModeStream(byte[] buf, int bufSize) {
		// Built and started once; MODE_STREAM lets successive decoded chunks be written as they
		// arrive.
		if(audioTrack==null) {
			minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_INHZ, CHANNEL_CONFIG, AUDIO_FORMAT);
			audioTrack = new AudioTrack(
					new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
					new AudioFormat.Builder().setSampleRate(SAMPLE_RATE_INHZ).setEncoding(AUDIO_FORMAT)
							.setChannelMask(CHANNEL_CONFIG).build(),
					minBufferSize,
					AudioTrack.MODE_STREAM,
					AudioManager.AUDIO_SESSION_ID_GENERATE
			);

			audioTrack.play();
		}
		audioTrack.write(buf, 0, bufSize);
	}

	public void close() {
		try {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
