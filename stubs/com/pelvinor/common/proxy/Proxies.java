// Stand-in for the BPM platform's proxies of a user: the users who may act for it.
package com.pelvinor.common.proxy;

import java.util.ArrayList;
import java.util.List;

public class Proxies {

    private final String user;
    private final List<String> proxyUserNames;

    Proxies(String user, List<String> proxyUserNames) {
        this.user = user;
        this.proxyUserNames = proxyUserNames;
    }

    public String getUser() {
        return user;
    }

    public List<String> getProxyUserNames() {
        return new ArrayList<String>(proxyUserNames);
    }
}
