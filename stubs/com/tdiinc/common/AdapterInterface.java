// Stand-in for the platform's adapter contract: an adapter takes its input dataslots and hands back its output dataslots.
package com.tdiinc.common;

import java.util.Hashtable;

public interface AdapterInterface {

    void setAllInputDataslots(Hashtable inputs);

    Hashtable getAllOutputDataslots();
}
