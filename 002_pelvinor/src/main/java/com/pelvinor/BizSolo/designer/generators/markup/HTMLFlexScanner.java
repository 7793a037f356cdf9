package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.Reader;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * The scanner of the markup {@link Parser}: splits a JSP/HTML page into the
 * tokens of {@link sym}.
 */
public class HTMLFlexScanner implements Scanner {

  // Placeholder: the scanner itself is filled in by the markup issue.

  protected Reader reader;

  public HTMLFlexScanner(Reader reader) {
    this.reader = reader;
  }

  public Symbol next_token() throws Exception {
    throw new UnsupportedOperationException("HTMLFlexScanner is not written yet; the markup issue fills it");
  }
}
