/*
 * Resolves any external entity met while parsing to an empty input, so no outside content is read;
 * it keeps a reference to the BSDocument it serves.
 */
package com.pelvinor.BizSolo.beans;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class BSDocumentClosure implements EntityResolver
{
  final BSDocument doc;

 BSDocumentClosure(BSDocument doc)
 {
   this.doc = doc;
 }

  // external entities resolve to empty content
  public InputSource resolveEntity(String publicId, String systemId) {
    return new InputSource(new StringReader(""));
  }
}
