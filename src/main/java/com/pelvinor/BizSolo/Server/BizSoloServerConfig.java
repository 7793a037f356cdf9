package com.pelvinor.BizSolo.Server;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;

/**
 * Static configuration of the BizSolo server.
 *
 */

public class BizSoloServerConfig
{
  /**
   * Name of the serialized BizSoloHT file
   */
  public static final String BizSoloHTSerFileName               = "BizSoloHT.ser";

  /**
   * Default implementation of AppManager
   */
  public static final String DEFAULT_APPMGR_IMPL                = "com.pelvinor.BizSolo.beans.DBApplicationManagerImpl";

  /**
   * Local Resource Bundle
   */
  public static final String baseClass                          = "com.pelvinor.BizSolo.Server.BizSoloResources";

  /**
   * Usually http or https
   */
  public static String RequestProtocol                          = "";

  /**
   * Starts empty; init does not set it.
   */
  public static String BizSoloReturnPage                        = "";

  /**
   * The roots of the application
   */
  public static String BizSoloRoot                              = SBMConf.BIZSOLO_ROOT;

  /**
   * Copied from SBMConf when this class loads. Later changes to the SBMConf field are not seen
   * here.
   */
  public static String BizSoloWebAppDir                         = SBMConf.BIZSOLO_WEBAPPDIR;

  public BizSoloServerConfig()
  {
  }

  /**
   * Synchronized so concurrent callers do not interleave the assignments. It always resets the
   * protocol to http.
   */
  public static synchronized void init() throws Exception
  {
    RequestProtocol = "http";

    // The first separator is always "/". With home "H" on Windows this gives
    // "H/BizSolo\BizSoloHT.ser".
    BizSoloHTSerFileFullName = SBMConf.SBM_APPLICATION_HOME + "/BizSolo" + File.separator + BizSoloHTSerFileName;
  }

  /**
   * UseOptimizedController is a config option
   */
  public static String UseOptimizedController                   = null;
  
  /**
   * UseXSL is a config option
   */
  public static String UseXSL                                   = null;
   
  /**
   * BuildNo contains the build info of the server
   */
  public static String BuildNo                                                  = null;

  /**
   * BizSoloHTSerFileFullName is the fullname of the serialized BizSoloHT file
   */
  public static String BizSoloHTSerFileFullName                 = null;
  
  /**
   * XSL file name for the web application
   */
  public static String webAppXSLFileName                        = null;
  
  /**
   * XSL file name for the business logic
   */
  public static String bizLogicXSLFileName                      = null;


}
