// Stand-in for the BizLogic process server's client session: the user a connection was opened for.
package com.pelvinor.sbm.bizlogic.util;

import java.io.Serializable;

public class Session implements Serializable {

    private final long id;
    private final String user;
    private volatile boolean connected = true;

    public Session(long id, String user) {
        this.id = id;
        this.user = user;
    }

    public long getID() {
        return id;
    }

    public String getUser() {
        return user;
    }

    /** False once the session has been disconnected from the server. */
    public boolean isConnected() {
        return connected;
    }

    /** Called by the server when the session is disconnected. */
    public void close() {
        connected = false;
    }

    @Override
    public String toString() {
        return "Session[" + id + ", " + user + (connected ? "]" : ", disconnected]");
    }
}
