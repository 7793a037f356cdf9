package com.pelvinor.BizSolo.beans;

import java.util.Set;

/*
 * Interface Class to manage BizSolo applications.
 */

public interface ApplicationManager {

  /**
   * adds an application to the BizSolo install base if it not already installed
   * and returns true
   * 
   * @param appName
   *          app name
   * @param startURL
   *          application start URL
   * 
   * @return returns true if operation was successful
   */
  public boolean addApplication(String appName, String startURL);

  /**
   * removes an application from the BizSolo install base if it already installed
   * and returns true
   * 
   * @param appName
   *          app name
   * @return returns true if operation was successful
   */
  public boolean removeApplication(String appName);

  /**
   * get application start url from the repository
   * 
   * @param appName
   *          application name
   * @return application URL
   */
  public String getAppStartURL(String appName);

  /**
   * gets the list of installed applications
   * 
   * @return set of application names
   */
  public Set getInstalledApps();

  /**
   * Reports whether appName is in the install base that addApplication and removeApplication
   * change; those two return true only when that change succeeds.
   */
  public boolean isAppInstalled(String appName);
}
