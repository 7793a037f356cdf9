package com.pelvinor.BizSolo.beans;

import java.io.Serializable;

/**
 * A bean that represents user identification token. It is used to initiate a
 * BizSolo session.
 */
public class AuthInfoBean implements Serializable {

  /* user identification token */
  private String user;

  /* password */
  private String password;

  /**
   * Leaves user and password null until the setters fill them.
   */
  public AuthInfoBean() {
  }

  public AuthInfoBean(String user, String password) {
    this.user = user;
    this.password = password;
  }

  /**
   * Accessors are final, so subclasses cannot override them.
   */
  public final void setUser(String user) {
    this.user = user;
  }

  public final String getUser() {
    return user;
  }

  public final void setPassword(String password) {
    this.password = password;
  }

  public final String getPassword() {
    return password;
  }
}
