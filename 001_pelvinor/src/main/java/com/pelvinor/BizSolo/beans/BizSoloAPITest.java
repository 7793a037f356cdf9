/*
 * Manual run of the facade that prints uninstalled templates and installed apps, installs two
 * named templates, prints the app list, uninstalls one app and prints the list again.
 */
package com.pelvinor.BizSolo.beans;

public class BizSoloAPITest {

	public static void main(String[] args) {

    String[] bizSoloFiles = BizSoloAPI.getBizSoloFileList();
    if(bizSoloFiles!= null){
      for( int i = 0; i< bizSoloFiles.length;i++){
        System.out.println(bizSoloFiles[i]);
      }
    }
    
    
    System.out.println("BizSolo List");
    String[] apps = BizSoloAPI.getBizSoloAppList();
    if(apps!= null){
      for( int i = 0; i< apps.length;i++){
        System.out.println(apps[i]);
      }
    }
    // Install results are not checked; the listing that follows shows whether the installs took
    // effect.
    BizSoloAPI.installBizSoloApp("myApp1");
    BizSoloAPI.installBizSoloApp("myApp2");
    System.out.println("BizSolo List after install");
    apps = BizSoloAPI.getBizSoloAppList();
    for( int i = 0; i< apps.length;i++){
      System.out.println(apps[i]);
    }

    BizSoloAPI.uninstallBizSoloApp("myApp1");
    System.out.println("BizSolo List after uninstall");
    apps = BizSoloAPI.getBizSoloAppList();
    for( int i = 0; i< apps.length;i++){
      System.out.println(apps[i]);
    }
	}
}
