// Stand-in for the BizLogic process server's remote interface: signs users in and out (sessions in memory).
package com.pelvinor.sbm.bizlogic.server.ejb;

import com.pelvinor.sbm.bizlogic.util.BizLogicException;
import com.pelvinor.sbm.bizlogic.util.Session;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BLServer {

    /** The one server of this JVM, handed out by BLServerHome. */
    static final BLServer SERVER = new BLServer();

    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final AtomicLong sessionIds = new AtomicLong();

    BLServer() {
    }

    /** Registers (or changes the password of) a user allowed to connect; the host calls it. */
    public void addUser(String user, String password) {
        if (user == null || user.length() == 0)
            throw new IllegalArgumentException("user name is empty");
        passwords.put(user, password == null ? "" : password);
    }

    /** Opens a session for a registered user whose password matches. */
    public Session connect(String user, String password) throws RemoteException {
        String known = user == null ? null : passwords.get(user);
        if (known == null || !known.equals(password == null ? "" : password))
            throw new RemoteException("Cannot connect to BizLogic",
                    new BizLogicException("Invalid user name or password for user " + user));
        return new Session(sessionIds.incrementAndGet(), user);
    }

    public void disConnect(Session session) {
        if (session != null)
            session.close();
    }
}
