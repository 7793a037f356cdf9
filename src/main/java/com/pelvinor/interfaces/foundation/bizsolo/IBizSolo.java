package com.pelvinor.interfaces.foundation.bizsolo;

import com.pelvinor.interfaces.foundation.messages.IMessage;

import java.io.File;
import java.io.InputStream;

/**
 * Interface for BizSolo instance.
 */
public interface IBizSolo {

  /**
   * Base for the named type constants. toString returns the name, which is "" only when the no-arg
   * constructor is used. Type does not override equals, so two instances with the same name are
   * still unequal.
   */
  static class Type {
    private String name = "";
    public Type() {}
    public Type(String name) {
      this.name = name;
    }
    public String toString() {
      return name;
    }
  }

  public static class FileType extends Type {
    public FileType(String name) { super(name); }
  }
  /**
   * The file type to pass as anyType to getFileFor and getContent when extracting the generated
   * JSP for a portType.
   */
  public static final FileType FILE_TYPE_JSP    = new FileType("jsp");

  public static class DataslotType extends Type {
    public DataslotType(String name) { super(name); }
  }
  /**
   * Dataslot type constants, one per supported kind. Since equality is identity, callers should
   * pass these shared instances rather than building new ones with the same name. getDataslotType
   * maps them to integer codes.
   */
  public static final DataslotType DS_TYPE_BOOLEAN  = new DataslotType("boolean");
  public static final DataslotType DS_TYPE_DATETIME = new DataslotType("datetime");
  public static final DataslotType DS_TYPE_DECIMAL  = new DataslotType("decimal");
  public static final DataslotType DS_TYPE_DOCUMENT = new DataslotType("document");
  public static final DataslotType DS_TYPE_DOUBLE  = new DataslotType("double");
  public static final DataslotType DS_TYPE_LONG  = new DataslotType("long");
  public static final DataslotType DS_TYPE_OBJECT   = new DataslotType("object");
  public static final DataslotType DS_TYPE_STRING   = new DataslotType("string");
  /**
   * Kept alongside the concrete kinds so that a dataslot whose type cannot be matched still has a
   * DataslotType.
   */
  public static final DataslotType DS_TYPE_UNKNOWN  = new DataslotType("unknown");
  public static final DataslotType DS_TYPE_URL      = new DataslotType("url");
  public static final DataslotType DS_TYPE_XML      = new DataslotType("xml");

  // Generation method (based on a WSDL InputStream)

  /**
   * Generation method (based on a WSDL InputStream).
   * @param    instream Input stream of the WSDL.
   * @param    targetDir Where the BizSolo application will be stored.
   * @param    webAppName BizSolo application name.
   * @param    serviceNames List of service (port or portType) names to process.
   *           If null then all services will be processed.
   * @return   Result of the various analysis of the WSDL and of the generations.
   */
  Object generateApplication(InputStream instream, File targetDir, String webAppName, String[] serviceNames);

  /**
   * Generation method (based on a XML+XSL InputStream).
   * @param    instream XML InputStream.
   * @param    xslstream XSL InputStream.
   * @param    webAppName name of the page and of the BizSolo application.
   * @return   Result of the various analysis and of the generations.
   */
  Object generatePage(InputStream instream, InputStream xslstream, String webAppName);

  // getDataslotType method

  /**
   * Get dataslot type
   * @param   type Type of the dataslot.
   * @return  Type as an integer.
   */
  int getDataslotType(DataslotType type);

  // Message management methods

  /**
   * Get the number of messages in the given result.
   * @param   result The result instance to query.
   * @return  Number of messages.
   */
  int getMessageCount(Object result);

  /**
   * Get a message in the given result.
   * @param   result The result instance to query.
   * @param   index The 0-based index of the message.
   * @return  The message.
   */
  IMessage getMessageAt(Object result, int index);

  /**
   * Tells whether the given result is an error.
   * @param   result The result instance to query.
   * @return  true if the result is an error.
   */
  boolean isError(Object result);

  // Result extraction methods

  /**
   * Get a file object, this is not necessarily a real file.
   * @param   result The result to query.
   * @param   anyType In particular FILE_TYPE_JSP.
   * @param   name The identifier of the file to be extracted (typically a portType name
   *          for jsp files).
   * @return  A File.
   */
  File getFileFor(Object result, FileType anyType, String name);

  /**
   * Get a file content given a type and a name.
   * @param   result The result to query.
   * @param   anyType In particular FILE_TYPE_JSP.
   * @param   name The identifier of the file to be extracted (typically a portType name
   *          for jsp files).
   * @return  A String holding the file content.
   */
  String getContent(Object result, FileType anyType, String name);
  
}
