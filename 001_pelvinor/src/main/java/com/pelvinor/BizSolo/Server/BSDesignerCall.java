/*
 * Command-line entry point that reads a process XML file and generates the application into a
 * given root directory. It checks the arguments and opens the file, then asks
 * ProcesGenerator.readProcessData for a GeneratorStatus. It flags one file's page as not to be
 * generated, prints whether each page is requested, and passes the same status to generateApp. Any
 * failed check prints an error and returns without generating anything.
 */
package com.pelvinor.BizSolo.Server;

import java.io.File;
import java.io.FileInputStream;

/**
 *  This is the main class for test from Designer
 * 
 */
public class BSDesignerCall
{

  /**
   * Reads the process XML file and generates the application into the root directory.
   */
  public static void main(String[] args)
  {
    // Exactly two arguments are accepted; any other count prints the usage text and ends.
    if ((args.length < 2) || (args.length > 2))
    {
      use();
      return;
    }

    String xmlFileName = args[0];
    String rootDirName = args[1];
    File xmlFile = new File(xmlFileName);
    File rootDir = new File(rootDirName);

    // The root is checked before the XML is opened, so a bad directory stops the run before any
    // file access.
    if (!rootDir.isDirectory())
    {
      System.err.println("Root Dir must be a directory !");
      return;
    }

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(xmlFile);
    }
    catch (Exception e) {
      System.err.println("Invalid file / file not found : " + xmlFile.getName());
      e.printStackTrace();
      return;
    }
    ProcesGenerator generator = new ProcesGenerator();
    GeneratorStatus status = generator.readProcessData(fis, rootDir);
    int fileCount = status.getFileCount(0);
    // A count of zero in group 0 means there is no file name to take a page name from.
    if (fileCount < 1) {
      System.err.println("No files can be generated");
      return;
    }
    String fileName = status.getFileAt(0, fileCount).getName();
    // A name shorter than four characters would make the substring end negative and throw; for
    // example, "Ab" gives 2 - 4 = -2.
    if (fileName.length() < 4) {
      System.err.println("Invalid file name: " + fileName);
      return;
    }
    // strip the four-character extension to get the page name
    status.setGenerationRequested(0, fileName.substring(0, fileName.length() - 4), false);

    System.out.println("Generate files:");
    PageList pageList = status.getApplication().getPageList();
    for (int i = 0; i < pageList.size(); i++) {
      Page page = (Page)pageList.getItem(i);
      System.out.print("Page: " + page.getName() + ". Generation requested: ");
      System.out.println(status.isGenerationRequested(0, page.getName()));
    }

    // The status returned by generateApp replaces the local one, and its exit code and messages
    // are printed.
    status = generator.generateApp(status);
    System.out.println("ErrorCode: " + status.getExitCode());
    System.out.println("Errors: " + status.getMessageList());
  }

  /**
   * Prints the usage.
   */
  public static void use() {
    System.out.println("Error: Wrong number of parameters.");
    System.out.println();
    System.out.println("Syntax: java BSDesignerCall <xmlFileName> <rootDir>");
    System.out.println();
  }
}
