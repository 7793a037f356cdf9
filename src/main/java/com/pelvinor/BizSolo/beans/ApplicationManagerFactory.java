/*
 * Each call returns a fresh DBApplicationManagerImpl instance; none is shared or cached.
 */
package com.pelvinor.BizSolo.beans;

public class ApplicationManagerFactory {
  public static ApplicationManager getAppManager() {
    return new DBApplicationManagerImpl();
  }
}
