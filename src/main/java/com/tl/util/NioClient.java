/*
 * Non-blocking TCP client that sends one fixed request once connected, then reads the reply in
 * fixed-size chunks. init must run before listen, which blocks its thread in a select loop until
 * the server closes the connection. indexSize sets the size of the next chunk: 8 bytes first, then
 * a 23-byte header, then a body sized from that header, then 23 again.
 */
package com.tl.util;

import com.apkfuns.logutils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;

public class NioClient {
    private Selector selector;
    private byte[] buf;
    private ByteBuffer buffer;
    private int indexSize = 8;

    /**
     * The connect call may return before the connection is complete, so only OP_CONNECT is
     * registered here and listen finishes the handshake; buf keeps a reference to the request
     * array.
     */
    public NioClient init(String serverIp, int port, byte[] bytes) throws IOException {
        buf = bytes;
        SocketChannel socketChannel = SocketChannel.open();
        System.out.println(Arrays.toString(bytes));
        socketChannel.configureBlocking(false);
        selector = Selector.open();
        socketChannel.connect(new InetSocketAddress(serverIp, port));
        //此时是注册了一个连接事件
        socketChannel.register(selector, SelectionKey.OP_CONNECT);
        return this;
    }

    public void listen() throws IOException {

        System.out.println("");
        while (true) {
            //检测每个注册过的通道上是否有事件发生
            selector.select();
            Iterator<SelectionKey> ite = selector.selectedKeys().iterator();
            while (ite.hasNext()) {
                SelectionKey key = ite.next();
                // The key must be removed from the selected set, or the next select would handle
                // the same event again.
                ite.remove();
                //连接事件发生
                if (key.isConnectable()) {
                    SocketChannel socketChannel = (SocketChannel) key.channel();
                    //如果正在连接
                    if (socketChannel.isConnectionPending()) {
                        //完成连接
                        socketChannel.finishConnect();
                    }
                    socketChannel.configureBlocking(false);
                    //发送请求信息
                    ByteBuffer request = ByteBuffer.wrap(buf);
                    // A non-blocking write may send only part of the buffer, so this loops until
                    // the whole request is out.
                    while (request.hasRemaining()) {
                        socketChannel.write(request);
                    }
                    //监听读事件
                    socketChannel.register(selector, SelectionKey.OP_READ);
                    System.out.println("");
                } else if (key.isReadable()) {
                    SocketChannel socketChannel = (SocketChannel) key.channel();
                    //开辟 indexSize 大小的字节缓冲区
                    if (buffer == null) {
                        buffer = ByteBuffer.allocate(indexSize);
                    }
                    //读取数据；服务器关闭连接时结束监听
                    if (socketChannel.read(buffer) < 0) {
                        // A negative read means end of stream; closing the selector as well ends
                        // listen, and init must run again before listening anew.
                        socketChannel.close();
                        selector.close();
                        return;
                    }
                    //读满 indexSize 字节后才处理
                    if (buffer.hasRemaining()) {
                        continue;
                    }
                    // array() returns the whole backing array, whose length equals the chunk size,
                    // so the branches below tell a header from a body by length. Clearing buffer
                    // makes the next read allocate a fresh chunk of the new indexSize.
                    byte[] byteArray = buffer.array();
                    buffer = null;
                    if (indexSize == 8) {
                        indexSize = 23;
                    } else if (byteArray.length == 23) {
                        // Example: a header whose byte 0 is 98 and whose length bytes are 00 00 01
                        // 00 makes the next chunk 256 bytes; any other type, or a negative length,
                        // gives 0.
                        indexSize = getBodyLength(byteArray);
                    } else {
                        if (indexSize != 0 && byteArray.length == indexSize) {
                            LogUtils.e(byteArray.length + "" + Utils.bytesToHexFun3(byteArray));
                            indexSize = 23;
                        } else if (byteArray.length == 0) {
                            indexSize = 23;
                        }
                    }
                    LogUtils.e(indexSize + "" + byteArray.length);
                }
            }
        }

    }

    // 包头第一个字节为类型，类型 98 时从偏移 11 读取 4 字节的包体长度
    private int getBodyLength(byte[] headBytes) {

        byte[] typeBytes = Utils.subBytes(headBytes,0,1);
        byte type = ByteBuffer.wrap(typeBytes).get();
        int bodyLength = 0;
        if (type == 98){
            byte[] lengthBytes = Utils.subBytes(headBytes,11,4);
            bodyLength = ByteBuffer.wrap(lengthBytes).getInt();
        }
        if (bodyLength < 0) {
            return 0;
        }
        return bodyLength ;
    }

}
