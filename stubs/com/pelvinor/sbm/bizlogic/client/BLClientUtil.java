// Stand-in for the BizLogic client library's helper: finds the process server through the home factory.
package com.pelvinor.sbm.bizlogic.client;

import com.pelvinor.sbm.bizlogic.server.ejb.BLServer;
import com.pelvinor.sbm.bizlogic.server.ejb.BLServerHome;
import com.pelvinor.sbm.util.SBMHomeFactory;

public class BLClientUtil {

    private BLClientUtil() {
    }

    public static BLServer getBizLogicServer() {
        return ((BLServerHome) SBMHomeFactory.self().lookupHome(BLServerHome.class)).create();
    }
}
