// Stand-in for the BizLogic process server's remote interface: signs users in and out (sessions in memory); its users
// are those of the sign-in configuration umacl.conf ("user.<name>.password"), read through the user manager.
package com.pelvinor.sbm.bizlogic.server.ejb;

import com.pelvinor.sbm.bizlogic.util.BizLogicException;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.tdiinc.userManager.User;
import com.tdiinc.userManager.UserManager;

import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicLong;

public class BLServer {

    /** The one server of this JVM, handed out by BLServerHome. */
    static final BLServer SERVER = new BLServer();

    private final AtomicLong sessionIds = new AtomicLong();

    BLServer() {
    }

    /** Opens a session for a configured user whose password matches. */
    public Session connect(String user, String password) throws RemoteException {
        User known = null;
        try {
            known = UserManager.getUser(user);
        } catch (IllegalArgumentException e) {
            // not a user name
        }
        String expected = known == null ? null : known.getAttribute("password");
        if (expected == null || !expected.equals(password))
            throw new RemoteException("Cannot connect to BizLogic",
                    new BizLogicException("Invalid user name or password for user " + user));
        return new Session(sessionIds.incrementAndGet(), user);
    }

    public void disConnect(Session session) {
        if (session != null)
            session.close();
    }
}
