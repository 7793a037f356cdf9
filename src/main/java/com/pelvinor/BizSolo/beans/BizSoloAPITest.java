/*
 * Manual driver that calls the BizSolo API in sequence. It prints the uninstalled app directories
 * and the installed apps, installs two apps, lists the apps again, uninstalls one and lists them
 * once more. The GeneratorStatus results are discarded, so failures show up only through the
 * printed lists and the logs.
 */
package com.pelvinor.BizSolo.beans;

/*
* Test Drive for the BizSolo public API
*/
public class BizSoloAPITest
{
  public static void main(String[] argv)
  {
    String[] bizsoloFiles = BizSoloAPI.getBizSoloFileList();
    if (bizsoloFiles != null) {
      for (int i = 0; i < bizsoloFiles.length; i++) {
        System.out.println(bizsoloFiles[i]);
      }
    }

    
    System.out.println("BizSolo List");
    String[] bizsoloList = BizSoloAPI.getBizSoloAppList();
    if (bizsoloList != null) {
      for (int i = 0; i < bizsoloList.length; i++) {
        System.out.println(bizsoloList[i]);
      }
    }

    BizSoloAPI.installBizSoloApp("LoanRequest");
    BizSoloAPI.installBizSoloApp("myApp2");

    System.out.println("BizSolo List after install");
    bizsoloList = BizSoloAPI.getBizSoloAppList();
    // No null check is needed because getBizSoloAppList always builds a new array when it returns.
    for (int i = 0; i < bizsoloList.length; i++) {
      System.out.println(bizsoloList[i]);
    }

    BizSoloAPI.uninstallBizSoloApp("LoanRequest");
    System.out.println("BizSolo List after uninstall");
    bizsoloList = BizSoloAPI.getBizSoloAppList();
    for (int i = 0; i < bizsoloList.length; i++) {
      System.out.println(bizsoloList[i]);
    }

  }
}
