// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Heartbeat of one connection. pulse() sends the pulse at once and then every
 * options.getPulseFrequency() ms; every pulse not answered by feed() counts as lost, and when
 * options.getPulseFeedLoseTimes() pulses are lost in a row the connection is dropped with an
 * IOException (listeners get onSocketDisconnection with it). Stops when the connection ends.
 */
public class PulseManager {

    private final ConnectionManager mManager;
    private final AtomicInteger mLost = new AtomicInteger();
    private IPulseSendable mSendable;
    private Timer mTimer;

    PulseManager(ConnectionManager manager) {
        mManager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        mSendable = sendable;
        return this;
    }

    /** (Re)starts the heartbeat with the pulse set by setPulseSendable. */
    public synchronized void pulse() {
        stop();
        if (mSendable == null) {
            return;
        }
        final IPulseSendable sendable = mSendable;
        final int loseTimes = mManager.getOption().getPulseFeedLoseTimes();
        mLost.set(0);
        mTimer = new Timer("OkSocket-pulse " + mManager.getConnectionInfo(), true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mLost.getAndIncrement() >= loseTimes) {
                    cancel();
                    mManager.disconnect(new IOException("heartbeat lost: " + loseTimes + " pulses unanswered"));
                } else {
                    mManager.send(sendable);
                }
            }
        }, 0, Math.max(1, mManager.getOption().getPulseFrequency()));
    }

    /** The server answered: the lost count starts again from 0. */
    public void feed() {
        mLost.set(0);
    }

    synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
