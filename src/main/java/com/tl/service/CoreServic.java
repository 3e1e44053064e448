/*
 * An Android service that feeds requests to the shared Connector and prints the headers of the
 * data it pushes back. On creation it gets the Connector instance, registers itself as its
 * listener and calls connect("start") on a pool thread rather than in onCreate. Start commands
 * with action "login" or "mes" build a byte request and queue it with putRequest. Incoming buffers
 * arrive through pushData, which parses only a fixed 76-byte header and prints its fields. Binding
 * is not supported, since onBind returns null.
 */
package com.tl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tl.bean.LoginData;
import com.tl.bean.LoginHeadData;
import com.tl.bean.ResultHeadData;
import com.tl.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreServic extends Service implements
		Connector.ConnectorListener {

	private Connector connector;

	private ExecutorService mPools;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		connector = Connector.getInstance();
		connector.setConnectorListener(this);
		// The pool has three threads, but only the single connect task is submitted here.
		mPools = Executors.newFixedThreadPool(3);
		mPools.execute(new Runnable() {
			@Override
			public void run() {
				connector.connect("start");
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("service", "in onStartCommand");
		Log.w("service", "MyService:" + this);
		if (intent != null) {
			String action = intent.getStringExtra("action");
			Log.w("service", "action:" + action);

			// The "login" action queues the bytes returned by getLogin for a fixed LoginData.
			if (action.equals("login")) {
				//发送登陆信息
				LoginData loginData = new LoginData("demo_user", "demo_user");
				connector.putRequest(loginData.getLogin());
			}else if (action.equals("mes")) {
				// The "mes" action sends a header with fixed field values; its dataLength of 76
				// equals the 76-byte header length that pushData reads.
				LoginHeadData headData = new LoginHeadData();
				headData.dataLength.set(76L);
				headData.msgType.set(0);
				headData.event.set(40012);
				headData.number.set(500);
				headData.version.set(256);
				connector.putRequest(Utils.conver(headData.getByteBuffer()));
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void pushData(byte[] buff) {

		ResultHeadData headData = new ResultHeadData();
		int event;
		int size = 0;

		try {
			// Only the first 76 bytes are parsed and any body after them is ignored; an
			// IOException from read is caught and printed.
			headData.read(new ByteArrayInputStream(Utils.subBytes(buff, 0, 76)));
			event = headData.event.get();
			// size stays 0, so it only prefixes each printed line with 0.
			System.out.println("%%%%%%%%%%%%"+size+"%%%%%%%start%%%%%%%%%%%%%%\n\n");
			System.out.println(size+"=length="+headData.dataLength.get());
			System.out.println(size+"=msgType="+headData.msgType.get());
			System.out.println(size+"=event="+event);
			System.out.println(size+"=number="+headData.tag.get());
			System.out.println(size+"=version="+headData.version.get());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
