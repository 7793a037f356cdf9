package com.pelvinor.sbm.bizsolo.util;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Serves the web application folder ./webapp as context /sbm in embedded Tomcat 9.
 * The pages see the classes and jars the program itself was started with.
 */
public class WebServer {

  /** Starts the container on the given port (0: any free port) and returns it. */
  public static Tomcat start(int port) throws Exception {
    Tomcat tomcat = new Tomcat();
    // Tomcat's work and temp files go under target/tomcat, resolved against the working directory.
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    tomcat.setPort(port);
    // This call creates the default connector. Without it, embedded Tomcat 9 opens no port.
    tomcat.getConnector();
    Context ctx = tomcat.addWebapp("/sbm", new File("webapp").getAbsolutePath());
    // The pages load classes through the program's own class loader.
    ctx.setParentClassLoader(WebServer.class.getClassLoader());
    StandardJarScanner scanner = (StandardJarScanner) ctx.getJarScanner();
    // Manifest Class-Path entries and classpath folders are left unscanned.
    scanner.setScanManifest(false);
    scanner.setScanAllDirectories(false);
    StandardManager sessions = new StandardManager();
    sessions.setPathname(null); // sessions are not kept across restarts
    ctx.setManager(sessions);
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception {
    Tomcat tomcat = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("BizSolo: http://localhost:" + tomcat.getConnector().getLocalPort() + "/sbm/");
    tomcat.getServer().await();
  }
}
