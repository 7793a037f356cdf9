// Stand-in for the BizLogic process server's EJB home: creates the (single, in-memory) server.
package com.pelvinor.sbm.bizlogic.server.ejb;

public class BLServerHome {

    public BLServerHome() {
    }

    public BLServer create() {
        return BLServer.SERVER;
    }
}
