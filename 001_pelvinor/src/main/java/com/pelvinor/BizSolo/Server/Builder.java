package com.pelvinor.BizSolo.Server;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * As the name suggests, this abstract class for all builder classes. This defines the generate() method
 * as an abstract method. All the builder classes extend this class and implement the generate() method
 * in a specific way.
 * 
 */
public abstract class Builder
{
  /**
   * An existing JSP containing this exact marker anywhere is returned unchanged instead of being
   * regenerated.
   */
  protected static final String DO_NOT_REGENERATE_TAG = "<!--bizsolo generate=\"false\"-->";

  /**
   * An abstract method which has to be implemented by all the concrete
   * Builder classes. This should do the actual generation or invoke
   * the implementations of the parent classes, to get the things done.
   */
  public abstract GeneratorStatus generate(GeneratorStatus gs) throws Exception;

  /**
   * Returns the content of the existing page JSP if it is marked not to be
   * regenerated, otherwise null.
   */
  protected String regenerate(String dir, String pageName)
  {
    // Spaces become underscores, so "My Page" is read from My_Page.jsp under the given directory.
    pageName = pageName.replaceAll(" ", "_");
    String filename = SBMConf.BIZSOLO_ROOT + "/" + dir + "/" + pageName + ".jsp";
    InputStream in = null;
    try
    {
      in = new FileInputStream(filename);
    }
    catch (FileNotFoundException e)
    {
      // No existing page means it is generated normally.
      return null;
    }

    StringBuffer str = new StringBuffer();
    char[] ba = new char[1024];
    // Decoded with the platform default charset.
    Reader reader = new InputStreamReader(in);
    int read = 0;
    try
    {
      while ((read = reader.read(ba)) != -1)
      {
        str.append(ba, 0, read);
      }
    }
    catch (IOException ieo)
    {
      // A read error is only printed. Whatever was read so far is still searched for the marker.
      ieo.printStackTrace();
    }
    try
    {
      if (null != in)
        in.close();
    }
    catch (IOException e)
    {
    }

    if (str.indexOf(DO_NOT_REGENERATE_TAG) != -1)
      return str.toString();
    return null;
  }
}
