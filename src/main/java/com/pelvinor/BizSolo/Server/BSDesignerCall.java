/*
 * Command-line entry that reads a process XML file against a root directory, generates the
 * application's files, and reports the result on standard output. It reads process data through
 * ProcesGenerator, marks the last listed JSP file as not to be generated, prints each page's
 * request flag, and then runs generation and prints the exit code and messages. Bad arguments, a
 * missing root directory, an unreadable file or zero generatable files each end the run early with
 * a message.
 */
package com.pelvinor.BizSolo.Server;

import java.io.File;
import java.io.FileInputStream;

public class BSDesignerCall
{
  public BSDesignerCall() {}
  
  public static void use()
  {
    System.out.println("Error: Wrong number of parameters.");
    System.out.println();
    System.out.println("Syntax: java BSDesignerCall <xmlFileName> <rootDir>");
    System.out.println();
  }
  
  public static void main(String[] args)
  {
    // Exactly two arguments are accepted, and any other count prints the usage text.
    if (args.length < 2) {
      use();
    } else if (args.length > 2) {
      use();
    } else {
      String xmlFileString = args[0];
      String rootDirString = args[1];
      File xmlFile = new File(xmlFileString);
      File rootDir = new File(rootDirString);
      if (!rootDir.isDirectory()) {
        System.err.println("Root Dir must be a directory !");
        return;
      }
      FileInputStream xmlStream = null;
      try
      {
        xmlStream = new FileInputStream(xmlFile);
      }
      catch (Exception e)
      {
        String msg = "Invalid file / file not found : " + xmlFile.getName();
        System.err.println(msg);
        return;
      }
      ProcesGenerator pg = new ProcesGenerator();
      GeneratorStatus status = pg.readProcessData(xmlStream, rootDir);
      
      int nrOfFiles = status.getFileCount(0);
      if (nrOfFiles < 1) {
        System.err.println("No files can be generated");
        return;
      }
      // The file at the last index of the count is excluded. Its name loses four characters to
      // form the page name; for example "Start.jsp", length 9, becomes substring(0, 5), giving
      // "Start".
      File doNotGenerateThisFile = status.getFileAt(GeneratorStatus.TYPE_JSP, nrOfFiles - 1);
      String filename = doNotGenerateThisFile.getName();
      if (filename.length() < 4) {
        System.err.println("Invalid file name: " + filename);
        return;
      }
      status.setGenerationRequested(GeneratorStatus.TYPE_JSP, filename.substring(0, filename.length() - 4), false);
      System.out.println("Generate files:");
      
      PageList pagelist = status.getApplication().getPageList();
      for (int i = 0; i < pagelist.size(); i++)
      {
        Page page = (Page)pagelist.getItem(i);
        System.out.print("Page: " + page.getName() + ". Generation requested: ");
        System.out.println(status.isGenerationRequested(GeneratorStatus.TYPE_JSP, page.getName()));
      }
      // generateApp returns the status used for the report, which replaces the earlier object.
      status = pg.generateApp(status);
      System.out.println("ErrorCode: " + status.getExitCode());
      System.out.println("Errors: " + status.getMessageList());
    }
  }
}
