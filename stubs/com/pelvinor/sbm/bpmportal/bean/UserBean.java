// Stand-in for the BPM portal's bean of the signed-in user (its presence in the session marks a portal user).
package com.pelvinor.sbm.bpmportal.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    private final String userName;

    public UserBean(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
