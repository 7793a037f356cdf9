/*
 * Command-line entry that reads an XML file and asks ProcesGenerator to generate an application
 * into a webapp directory under the root and parent-app arguments, then prints the exit code and
 * messages of the returned status.
 */
package com.pelvinor.BizSolo.Server;

import java.io.File;
import java.io.FileInputStream;

/**
 * PrivateWebAppCall.java
 * 
 */
public class PrivateWebAppCall {

    public PrivateWebAppCall() {
    }

    public static void main(String args[]) {
        // xml file, root dir and parent app are all required
        if (args.length != 3) {
            use();
            return;
        }

        String xmlFileString = args[0];
        String rootDirString = args[1];
        String parentApp = args[2];

        File xmlFile = new File(xmlFileString);
        // Example: root /srv and parent app shop give /srv/shop/webapp; this directory must
        // already exist.
        File rootDir = new File(rootDirString + File.separator + parentApp + File.separator
                + "webapp");

        if (!rootDir.isDirectory()) {
            System.err.println("Root Dir must be a directory !");
            return;
        }

        FileInputStream xmlStream = null;

        // A missing or unreadable file ends the run with a message on standard error before any
        // generation.
        try {
            xmlStream = new FileInputStream(xmlFile);
        } catch (Exception e) {
            String msg = "Invalid file / file not found : " + xmlFile.getName()
                    + "\n Error: " + e.getMessage();
            System.err.println(msg);
            return;
        }

        ProcesGenerator pg = new ProcesGenerator();
        GeneratorStatus status = pg.generateApp(xmlStream, rootDir, parentApp);

        // Results go to standard output; main does not set the process exit code from them.
        System.out.println("ErrorCode: " + status.getExitCode());
        System.out.println("Messages: " + status.getMessageList());
    }

    public static void use() {
        System.out.println("Error: Wrong number of parameters.");
        System.out.println();
        System.out.println("Syntax: java PrivateWebAppCall <xmlFileName> <rootDir> <parentApp>");
        System.out.println();
    }
}
