// Replacement for the OkSocket TCP client library (the members this app uses).
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.ConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Entry point: one connection manager per ip:port, the same one on every open(..), unless that
 * manager's options say setConnectionHolden(false): then open(..) makes a new manager for the
 * address (the old one is left as it is, for whoever still holds it).
 */
public final class OkSocket {

    private static final Map<String, ConnectionManager> MANAGERS = new HashMap<>();
    private static final Set<ConnectionManager> MADE = Collections.newSetFromMap(new WeakHashMap<ConnectionManager, Boolean>());

    private OkSocket() {
    }

    public static synchronized IConnectionManager open(ConnectionInfo info) {
        String key = info.getIp() + ":" + info.getPort();
        ConnectionManager manager = MANAGERS.get(key);
        if (manager == null || !manager.getOption().isConnectionHolden()) {
            manager = new ConnectionManager(info);
            MANAGERS.put(key, manager);
            MADE.add(manager);
        }
        return manager;
    }

    /**
     * Stand-in only, for tests: silences (unregisters every listener) and disconnects every
     * manager open(..) has made, and forgets them, so the next open(..) starts afresh.
     */
    public static void closeAll() {
        ArrayList<ConnectionManager> managers;
        synchronized (OkSocket.class) {
            managers = new ArrayList<>(MADE);
            MADE.clear();
            MANAGERS.clear();
        }
        for (ConnectionManager manager : managers) {
            manager.unRegisterAll();
            manager.disconnect();
        }
    }
}
