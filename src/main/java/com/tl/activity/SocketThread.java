/*
 * Runs a non-blocking NIO client on its own thread and reports to a Handler. run opens the
 * channel, starts the connect and registers for OP_CONNECT, then loops on the selector. A
 * connectable key finishes the connection, sends MSG_CONNECT and switches the key to OP_READ. A
 * readable key turns each chunk of up to 256 bytes into a UTF-8 string sent as MSG_RECEIVE.
 * sendMsgToServer writes from a new thread on each call, and the loop stops once the channel is
 * closed, after which the selector is closed.
 */
package com.tl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tl.util.Const;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

public class SocketThread extends Thread {
    // 缓冲区大小
    private static final int MAX_SIZE = 256;

    // nio的socket通道
    private SocketChannel mClientChannel;

    // 接收选择器
    private Selector mSelector;

    // 用于读取数据，接收信息
    private static Charset mCharSet=Charset.forName("UTF-8");

    // IP地址
    private String mIp;
    private int mPort;

    // 主线程的handler
    Handler mMainHander;

    String TAG = "pqy";

    /**
     * The selector is opened here, before the thread starts, because run passes it to both the
     * channel setup and the select loop.
     */
    public SocketThread(Handler mHandler, String ip, int port) {
        mMainHander = mHandler;
        mIp = ip;
        mPort = port;
        try {
            mSelector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // 初始化ClientChannel
        initClientChannel(mSelector);
        // 开始选择器的选择
        startSelector(mSelector);
    }

    // 初始化ClientChannel
    private void initClientChannel(Selector selector) {
        try {
            mClientChannel = SocketChannel.open();
            mClientChannel.configureBlocking(false);
            // In non-blocking mode connect usually returns before the connection exists, so
            // completion is left to the OP_CONNECT event.
            mClientChannel.connect(new InetSocketAddress(mIp,mPort));
            mClientChannel.register(selector,SelectionKey.OP_CONNECT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // 开始选择器的选择
    private void startSelector(Selector selector) {
        // A channel closed by a failed connect, a read error, end of stream or a send error ends
        // this loop at its next check.
        while (mClientChannel != null && mClientChannel.isOpen()){
            int n = 0;
            try {
                n = selector.select();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // select returns 0 when woken without ready keys, and n also stays 0 if select threw.
            if (n==0){
                continue;
            }
            // 得到selector的集合
            Set<SelectionKey> selectedKeys = selector.selectedKeys();
            Iterator<SelectionKey> iterator = selectedKeys.iterator();
            while (iterator.hasNext()){
                SelectionKey selectionKey = iterator.next();
                // 判断key是否是可以连接
                if (selectionKey.isValid() && selectionKey.isConnectable()){
                    // 连接服务器
                    connectServer(selectionKey);
                }
                // 可读取
                if (selectionKey.isValid() && selectionKey.isReadable()) {
                    // 接收消息
                    readMsg(selectionKey);
                }
                // 可写入
                if (selectionKey.isValid() && selectionKey.isWritable()) {
                    // 可以写入了(这个不重要，了解即可)
                }
                // The selector never clears selectedKeys itself, so without this removal the same
                // key would be handled again on the next pass.
                iterator.remove();
            }
        }
        try {
            selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // 连接服务器
    private void connectServer(SelectionKey selectionKey) {
        try {
            // finishConnect throws if the connection attempt failed; the catch then cancels the
            // key and closes the channel, which ends the selector loop.
            mClientChannel.finishConnect();
            // 连接成功后，开始发送数据
            mMainHander.sendEmptyMessage(Const.MSG_CONNECT);
            // 设置SelectionKey可读取数据
            selectionKey.interestOps(SelectionKey.OP_READ);
            Log.i(TAG,"connected to:"+mClientChannel.socket().getInetAddress());
        } catch (IOException e) {
            e.printStackTrace();
            selectionKey.cancel();
            try {
                mClientChannel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    // 接收数据
    private void readMsg(SelectionKey selectionKey) {
        if (selectionKey == null || mClientChannel==null){
            return;
        }
        // A single read takes at most 256 bytes, so a longer reply arrives as several MSG_RECEIVE
        // messages, each decoded on its own.
        ByteBuffer dataBuffer = ByteBuffer.allocate(MAX_SIZE);
        int count = 0;
        try {
            count = mClientChannel.read(dataBuffer);
        } catch (IOException e) {
            // After a read error count stays 0, so neither branch below runs and no message is
            // sent.
            e.printStackTrace();
            selectionKey.cancel();
            try {
                mClientChannel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        // 服务器关闭了连接
        if (count<0){
            selectionKey.cancel();
            try {
                mClientChannel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // 读取到数据
        if (count>0){
            ((Buffer) dataBuffer).flip();
            byte[] bytes = new byte[dataBuffer.remaining()];
            dataBuffer.get(bytes);
            String data = new String(bytes,mCharSet);
            Message message = mMainHander.obtainMessage();
            message.what = Const.MSG_RECEIVE;
            Bundle bundle = new Bundle();
            bundle.putString(Const.DATA_RECEIVE,data);
            message.setData(bundle);
            mMainHander.sendMessage(message);
        }
    }

    // 发送数据
    public void sendMsgToServer(final String data){
        // Each call starts its own thread, so the caller never waits on the write; two calls made
        // close together have no set order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] dataBytes = data.getBytes(mCharSet);
                ByteBuffer dataBuffer = ByteBuffer.allocate(dataBytes.length);
                dataBuffer.put(dataBytes);
                // 相当于修改标志位的
                ((Buffer) dataBuffer).flip();

                try {
                    // A non-blocking write may send only part of the buffer, so it repeats until
                    // every byte is out.
                    while (dataBuffer.hasRemaining()){
                        mClientChannel.write(dataBuffer);
                    }
                    Log.i(TAG,"send data"+data);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the Handler gets MSG_SEND_ERROR and the channel is closed, which
                    // also ends the selector loop.
                    mMainHander.sendEmptyMessage(Const.MSG_SEND_ERROR);
                    try {
                        if (mClientChannel != null) {
                            mClientChannel.close();
                        }
                    } catch (IOException e1){
                        e1.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
