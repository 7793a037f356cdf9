/*
 * Implements IBizSolo by giving each generation call a fresh ProcesGenerator and reading results
 * back from the status object it returns. That status is passed around as Object: every method
 * that takes one accepts only a GeneratorStatus and throws RuntimeException for anything else.
 * String or enum type names map to GeneratorStatus and InternalDataslot constants, ignoring case.
 * main generates an application from a process file into an output directory.
 */
package com.pelvinor.BizSolo.designer;

import com.pelvinor.BizSolo.Server.GeneratorStatus;
import com.pelvinor.BizSolo.Server.InternalDataslot;
import com.pelvinor.BizSolo.Server.ProcesGenerator;
import com.pelvinor.interfaces.foundation.bizsolo.IBizSolo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BizSoloImpl implements IBizSolo
{     
     
  public Object generateApplication(InputStream isProcess, File dirRoot,
                                    String pageType, String[] jdbcConnNames)
  {
      ProcesGenerator pg = new ProcesGenerator();
      return pg.generateApp(isProcess, dirRoot, pageType, jdbcConnNames);
  }

  public Object generatePage(InputStream isProcess, InputStream isPage, 
                             String name)
  {
      ProcesGenerator pg = new ProcesGenerator();
      return pg.generatePage(isProcess, isPage, name); 
  }
  
  public String getContent(Object status, String fileType, String name)
  {
    if (status instanceof GeneratorStatus)
    {
	GeneratorStatus gs = (GeneratorStatus) status;
	return gs.getFileCodeFor(getStatusFileType(fileType), name);
    }
    else
    {
      throw new RuntimeException("Not a GeneratorStatus");
    }
  }

  /**
   * The FileType is turned into text with String.valueOf, so its toString must match a spelling
   * such as "jsp". A null argument becomes the text "null", which maps to -1.
   */
  public String getContent(Object status, FileType fileType, String name)
  {
    return getContent(status, String.valueOf(fileType), name);
  }

  /**
   * A null type becomes the text "null" through String.valueOf and so yields TYPE_UNKNOWN.
   */
  public int getDataslotType(DataslotType type)
  {
    return getDataslotType(String.valueOf(type));
  }

  /**
   * Matching ignores case, so "Boolean" and "BOOLEAN" both give TYPE_BOOLEAN. Null or any name not
   * listed gives TYPE_UNKNOWN.
   */
  public int getDataslotType(String type)
  {

    if (type == null)
      return InternalDataslot.TYPE_UNKNOWN;

    if ("boolean".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_BOOLEAN;

    if ("datetime".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_DATETIME;

    if ("decimal".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_DECIMAL;

    if ("document".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_DOCUMENT;

    if ("double".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_DOUBLE;

    if ("long".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_LONG;

    if ("object".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_OBJECT;

    if ("string".equalsIgnoreCase(type))
      return InternalDataslot.TYPE_STRING;

    return InternalDataslot.TYPE_UNKNOWN;
  }

  public File getFileFor(Object status, FileType fileType, String name)
  {
    return getFileFor(status, String.valueOf(fileType), name);
  }

  public File getFileFor(Object status, String fileType, String name)
  {
    if (status instanceof GeneratorStatus)
    {
	GeneratorStatus gs = (GeneratorStatus) status;
	return gs.getFileFor(getStatusFileType(fileType), name);
    }
    else
    {
      throw new RuntimeException("Not a GeneratorStatus");
    }
  }

  public BizSoloMessage getMessageAt(Object status, int index)
  {
    if (status instanceof GeneratorStatus)
    {
	GeneratorStatus gs = (GeneratorStatus)status;
	String text = gs.getMessageAt(index);

	// map the generator's message type onto the message type
	int typeBizSolo = gs.getMessageTypeAt(index);
        // The default is 2, so any generator type other than ERROR or WARNING is reported like an
        // error. Only WARNING maps to 1.
        int typeMessage= 2;
        switch (typeBizSolo) {
        case GeneratorStatus.ERROR: 
            typeMessage = 2;
            break;
        case GeneratorStatus.WARNING:
            typeMessage = 1;            
            break;
        }

	BizSoloMessage msg = new BizSoloMessage();
	msg.setType(typeMessage);
	msg.setText(text);

	return msg;
    }
    else
    {
      // Client is passing a non GeneratorStatus object
      throw new RuntimeException("Not a GeneratorStatus");
    }

  }

  public int getMessageCount(Object status)
  {
    if (status instanceof GeneratorStatus)
    {
	GeneratorStatus gs = (GeneratorStatus) status;
	return gs.getMessageCount();
    }
    else
    {
      throw new RuntimeException("Not a GeneratorStatus");
    }
  }

  /**
   * Only "jsp", in any case, is recognised. Any other name, null included, gives -1, which is
   * handed to GeneratorStatus unchanged.
   */
  private int getStatusFileType(String type)
  {
    if (type == null)
      return -1;

    if ("jsp".equalsIgnoreCase(type))
      return GeneratorStatus.TYPE_JSP;

    return -1;
  }

  public boolean isError(Object status)
  {
    if (status instanceof GeneratorStatus)
    {
	GeneratorStatus gs = (GeneratorStatus) status;
	// Stops at the first ERROR message. A status with only warnings, or with no messages at all,
	// gives false.
	for (int i = 0; i < gs.getMessageCount(); i++) {
	    if (gs.getMessageTypeAt(i) == GeneratorStatus.ERROR) {
		return true;
	    }
	}
	return false;
    }
    else
    {
      throw new RuntimeException("Not a GeneratorStatus");
    }
  }

  public static void main(String[] args)
  {
    try
    {
      // Expects the process file path first and the output root second. A missing argument throws
      // ArrayIndexOutOfBoundsException, which the catch below reports only as a message.
      File fInput = new File(args[0]);
      File dirRoot = new File(args[1]);

      FileInputStream fis = new FileInputStream(fInput);
      BizSoloImpl impl = new BizSoloImpl();
      // Uses an empty page type and the single connection name "Default". The returned status is
      // never inspected, so generator errors are not printed.
      impl.generateApplication(fis, dirRoot, "", new String[] { "Default" });
    }
    catch (Exception ex)
    {
      System.out.println("Exception occurred: " + ex.getMessage());
    }
    
  }

}
