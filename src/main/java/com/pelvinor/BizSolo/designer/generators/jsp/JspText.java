/*
 * Parses an existing JSP file into a markup tree, keeps its raw text, and rewrites chosen parts of
 * the tree through Updater objects before writing the tree back out as a string. parseContent must
 * run first, because it fills document, options and original, which every generate method reads.
 * If the file's options turn regeneration off, generateJsp and generatePresentation return the
 * original text untouched. The start, activity and non-presentation generators always run their
 * updater. Problems go to the GeneratorStatus, prefixed with the file's base name when one is
 * known, so setGeneratorStatus must be called before any parsing or generating.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.Application;
import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.GeneratorStatus;
import com.pelvinor.BizSolo.Server.NamedObjectList;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.JspNode;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.Options;
import com.pelvinor.BizSolo.designer.generators.markup.Updater;
import com.pelvinor.BizSolo.designer.generators.markup.WriteVisitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class JspText {

  /**
   * encoding used for reading files
   */
  protected static final String encoding = "UTF-8";

  protected boolean regenerationDisabled = false;

  /**
   * document tree
   */
  protected Node document;

  /**
   * bizsolo options
   */
  protected Options options;

  protected GeneratorStatus generatorStatus;

  /**
   * Full text read by keepOriginal, returned unchanged when regeneration is off.
   */
  protected String original;

  /**
   * Base name of the file being parsed, set by parseContent(String); while it is null, messages
   * carry no file prefix.
   */
  protected String errorFilename = null;

  /**
   * Keeps only the last path element, e.g. "pages/order.jsp" gives "order.jsp".
   */
  protected static String buildErrorFilename(String filename) {
    return new File(filename).getName();
  }

  /**
   * Labels.get returns the id itself, so the raw message id is what reaches the status.
   */
  protected void errorMsg(String msgid) {
    if (errorFilename != null) {
      generatorStatus.addErrorMessage(errorFilename + " : " + Labels.get(Labels.GENERATOR, msgid));
    } else {
      generatorStatus.addErrorMessage(Labels.get(Labels.GENERATOR, msgid));
    }
  }

  /**
   * Reports the exception's localized message with the same file prefix as the id-based variant.
   */
  protected void errorMsg(Exception e) {
    if (errorFilename != null) {
      generatorStatus.addErrorMessage(errorFilename + " : " + e.getLocalizedMessage());
    } else {
      generatorStatus.addErrorMessage(e.getLocalizedMessage());
    }
  }

  protected void warningMsg(String msgid) {
    if (errorFilename != null) {
      generatorStatus.addWarningMessage(errorFilename + " : " + Labels.get(Labels.GENERATOR, msgid));
    } else {
      generatorStatus.addWarningMessage(Labels.get(Labels.GENERATOR, msgid));
    }
  }

  public void setGeneratorStatus(GeneratorStatus generatorStatus) {
    this.generatorStatus = generatorStatus;
  }

  public GeneratorStatus getGeneratorStatus() {
    return generatorStatus;
  }

  /**
   * Copies every item of nol in list order, so a list of three dataslots gives an array of length
   * three.
   */
  protected Object[] dsArray(NamedObjectList nol) {
    Object[] dsArray = new Object[nol.size()];
    for (int i = 0; i < nol.size(); i ++) {
      dsArray[i] = nol.getItem(i);
    }
    return dsArray;
  }

  /**
   * get Ds'es which are in nol by names in dslist
   */
  protected Object[] dsArray(Vector dslist, NamedObjectList nol) {
    Object[] dsArray = new Object[dslist.size()];
    for (int i = 0; i < dslist.size(); i ++) {
      // Slot i holds the item named by entry i of dslist, so the array follows dslist order, not
      // nol order.
      dsArray[i] = nol.getItemByName((String)dslist.get(i));
    }
    return dsArray;
  }

  /**
   * get Ds'es which are in nol by names in dslist,
   * but only editable ones.
   */
  protected Object[] editableDsArray(Page page, Vector dslist, NamedObjectList nol) {
    // Keeps only the names the page marks editable, so the result can be shorter than dslist;
    // order is kept, e.g. A, B, C with only B editable gives one element.
    Vector temp = new Vector();
    for (int i = 0; i < dslist.size(); i ++) {
      String dsName = (String)dslist.get(i);
      if (page.isEditable(dsName)) {
        Ds ds = (Ds)nol.getItemByName(dsName);
        temp.add(ds);
      }
    }
    return temp.toArray();
  }

  /**
   * Does the same lookup as dsArray(Vector, NamedObjectList) with the arguments swapped;
   * generateActivity uses this form.
   */
  protected Object[] dsArray(NamedObjectList nol, Vector dsNames) {
    Object[] dsArray = new Object[dsNames.size()];
    for (int i = 0; i < dsNames.size(); i ++) {
      dsArray[i] = nol.getItemByName((String)dsNames.get(i));
    }
    return dsArray;
  }

  public boolean parseStartContent(String startInitFilename) {
    return false;
  }

  /**
   * parse content of file
   * @param filename filename
   */
  public boolean parseContent(String filename) {
    if (filename == null) {
      return false;
    }

    // Set before the file is opened so messages raised while parsing carry this name; a failure to
    // open the file is only logged to Console.
    errorFilename = buildErrorFilename(filename);
    
    try {
      return parseContent(new FileInputStream(filename));
    } catch (Exception e) {
      Console.log(Console.LOG_ERR, this,  "parseContent: While parsing " + filename);
      Console.log(Console.LOG_ERR, this,  e);
      return false;
    }
  }

  //jsp percentsign text parts and compound blocks
  //are not subject to merge
  protected boolean isJsp() {
    // True when at least one JspNode appears anywhere in the tree.
    return !NodeUtil.searchNodeByClass(document, JspNode.class).isEmpty();
  }

  protected boolean subjectToMerge() {
    // Either marker element anywhere in the tree makes the file mergeable.
    return NodeUtil.findDescendantNamed("bizsolo:initApp", document) != null ||
           NodeUtil.findDescendantNamed("bizsolo:if", document) != null ;
  }

  //bizsolo jsp markup cannot be interpreted
  protected boolean oldStyleJsp() {
    // A file with JSP nodes but neither marker cannot be merged; a file without JSP nodes never
    // counts as old style.
    if (isJsp()) {
      return !subjectToMerge();
    }
    return false;
  }

  protected Reader keepOriginal(Reader in) throws java.io.IOException {
    // Cleared first so that a failed read does not leave text from an earlier parse behind.
    original = null;
    StringBuffer sb = new StringBuffer();

    char [] buf = new char[1024];
    // The first pass appends zero characters because len starts at 0; each later pass appends what
    // read returned, until read reports -1 at end of input.
    for (int len = 0; len != -1; len = in.read(buf, 0, 1024)) {
      sb.append(buf, 0, len);
    }
    original = sb.toString();

    // The parser reads from this copy, so the parsed tree and the unchanged-output path rest on
    // identical text.
    return new StringReader(original);
  }

  /**
   * parse content of inputstream
   * @param is input stream
   */
  public boolean parseContent(InputStream is) {
    if (is == null) {
      return false;
    }

    try {
      // Decodes the stream as UTF-8 and stores the raw text before parsing it.
      document = NodeUtil.parseDocument(keepOriginal(new InputStreamReader(is, encoding)));

      if (document != null) {
        // Options are read from the parsed tree itself, so they exist only after a successful
        // parse.
        options = Options.read(document);

        // Checked before the old-style test, so a file with regeneration off is accepted even if
        // it is old-style JSP.
        if (!options.regenerate()) {
          regenerationDisabledWarning();
          return true;
        }

        if (oldStyleJsp()) {
          errorMsg("old_style_jsp");
          return false;          
        }

        return true;
      } else {
        // Separates three failures: no text was read, text was read but the parser rejected it, or
        // the file was empty, which is only logged.
        if (original == null) {
          errorMsg("reading_error");
        } else if (original.length() != 0) {
          errorMsg("parser_error");
        } else {
          Console.log(Console.LOG_ERR, this,  "File had 0 length");
        }
        return false;
      }
    } catch (UnsupportedEncodingException e) {
      Console.log(Console.LOG_ERR, this,  e);
      return false;
    } catch (Exception e) {
      Console.log(Console.LOG_ERR, this,  e);
      return false;
    }
  }

  protected void regenerationDisabledWarning() {
    Console.log(Console.LOG_ERR, this,  "don't touch existing jsp, REGENERATE=FALSE");
    
    if (options.regenerateWarning()) {
      warningMsg("regenerate_false");
    }
  }

  /**
   * generates JSP for bizsite page
   */
  public String generateJsp(Builder builder, BL_JSPGen jspgen, Application app, Page page) {
    // An empty string also results when parseContent has not produced a tree; options is set
    // whenever document is non-null.
    if(   document == null
       || jspgen == null
       || app == null
       || page == null
       ) {
      return "";
    }

    try {
      if (options.regenerate()) {
        Console.log(Console.LOG_ERR, this,  "generate bizsite jsp from existing");
        //update all default children here
        Updater formUpdater = new FormUpdater(document, 
            dsArray(page.getDsList(), app.getDsList()), jspgen, page);
        formUpdater.update();

        Updater setUpdater = new SetUpdater(document,
            editableDsArray(page, page.getDsList(), app.getDsList()), jspgen, builder, page);
        setUpdater.update();

        Updater initUpdater = new InitUpdater(document, 
            dsArray(page.getDsList(), app.getDsList()), jspgen, builder, page);
        initUpdater.update();

        // START pages get no workitem or footer update.
        if (!"START".equals(page.getType())) {
          Updater workitemUpdater = new WorkitemUpdater(document, jspgen, page);
          workitemUpdater.update();

          Updater footerUpdater = new JspFooterUpdater(document, jspgen, page);
          footerUpdater.update();
        }

        return pageAsString();
      } else {
        return original;
      }
    } catch(IOException e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    } catch(Exception e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    }
  }

  /**
   * generates jsp for bizsolo page
   */
  public String generatePresentation(Builder builder, BL_JSPGen jspgen, Application app, Page page) {
    if(   document == null
       || jspgen == null
       || app == null
       || page == null
       ) {
      return "";
    }
    try {
      // Unlike generateJsp, only the form and workitem parts are refreshed.
      if (options.regenerate()) {
        Console.log(Console.LOG_ERR, this,  "generate bizsolo jsp from existing");
        //update default form and workitem
        Updater formUpdater = new FormUpdater(document,
            dsArray(page.getDsList(), app.getDsList()), jspgen, page);
        formUpdater.update();

        Updater workitemUpdater = new WorkitemUpdater(document, jspgen, page);
        workitemUpdater.update();

        return pageAsString();
      } else {
        return original;
      }
    } catch(IOException e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    } catch(Exception e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    }
  }

  public String generateStart(Builder builder, BL_JSPGen jspgen, Application app, Page page) {
    if(   document == null
       || jspgen == null
       || app == null
       || page == null
       ) {
      return "";
    }

    Console.log(Console.LOG_ERR, this,  "generate start init from existing");

    // There is no regenerate check here: the start init update always runs, with every dataslot of
    // the application rather than only the page's.
    try {
      //update
      Updater startInitUpdater = new StartInitUpdater(document,
          dsArray(app.getDsList()), jspgen, builder, page);
      startInitUpdater.update();

      return pageAsString();
    } catch (IOException e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    } catch (Exception e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    }
  }

  public String generateActivity(Builder builder, BL_JSPGen jspgen, Application app, Page page) {
    if(   document == null
       || jspgen == null
       || app == null
       || page == null
       ) {
      return "";
    }

    Console.log(Console.LOG_ERR, this,  "generate start activity from existing");

    try {
      // Resolves the page's dataslot names against the application list through the
      // dsArray(NamedObjectList, Vector) form.
      Updater startSetUpdater = new StartSetUpdater(document,
          dsArray(app.getDsList(), page.getDsList()), jspgen, builder, page);
      startSetUpdater.update();

      return pageAsString();
    } catch (IOException e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    } catch (Exception e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    }
  }

  public String generateNonPresentation(Builder builder, BL_JSPGen jspgen, Application app, Page page) {
    if(   document == null
       || jspgen == null
       || app == null
       || page == null
       ) {
      return "";
    }

    Console.log(Console.LOG_ERR, this,  "generate start non-presentation from existing");

    try {
      page.getType();
      // The updater itself chooses what to generate from the page type.
      Updater updater = new NonPresentationUpdater(document, jspgen, builder, page);
      updater.update();

      return pageAsString();
    } catch (IOException e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    } catch (Exception e) {
      Console.log(Console.LOG_ERR, this,  e);
      errorMsg(e);
      return "";
    }
  }

  /**
   * get target contents as string
   */
  public String pageAsString() throws IOException {
    // WriteVisitor writes out the whole tree, including the updaters' changes, into the writer's
    // buffer.
    StringWriter stringWriter = new StringWriter();
    document.accept(new WriteVisitor(stringWriter));
    stringWriter.flush();
    stringWriter.close();
    return stringWriter.getBuffer().toString();
  }
}
