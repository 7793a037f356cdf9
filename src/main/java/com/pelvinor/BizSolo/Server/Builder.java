/*
 * Base for page generators: subclasses implement generate, and regenerate returns an existing JSP
 * only if it holds the do-not-regenerate marker.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract public class Builder {


 static protected final String DO_NOT_REGENERATE_TAG = "<!--bizsolo generate=\"false\"-->";

 abstract public GeneratorStatus generate(GeneratorStatus generatorStatus) throws Exception;

 protected String regenerate(String appName, String slashedWsName) {
    // Only spaces become underscores, so app Orders and name Sales/New Order read
    // BIZSOLO_ROOT/Orders/Sales/New_Order.jsp.
    slashedWsName = slashedWsName.replaceAll(" ", "_");
    String path = SBMConf.BIZSOLO_ROOT+"/"+appName+"/"+slashedWsName+".jsp";
    StringBuffer buffer = new StringBuffer();
    File fileToRead = new File(path);
    if (!fileToRead.exists()) return null;
    try(InputStream in = new FileInputStream(fileToRead)){

        int n = 0;
        byte[] b = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while((n = in.read(b))!= -1) {
          bytes.write(b, 0, n);
        }
        // Decoding after the whole read keeps UTF-8 characters split across 1024-byte chunks
        // intact.
        buffer.append(bytes.toString("UTF-8"));
      }
      catch (IOException e){
        throw new RuntimeException("Unable to read file at location : "+path, e);
      }

    // Exact substring match; without it the result is null, as for a missing file.
    if (buffer.indexOf(DO_NOT_REGENERATE_TAG) != -1){
      return buffer.toString();
    } else return null;
  }



}
