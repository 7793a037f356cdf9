/*
 * Command-line driver: takes an optional single flag and then a UTF-8 file, scans and parses it,
 * builds a node tree from the parse listener's collected objects, and prints the tree with a debug
 * or dump visitor.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.FileInputStream;
import java.io.InputStreamReader;

class Main {
  public static void main(String[] args) {
    try {
      int i=0;
      boolean parsetrace = false;
      boolean debug = false;
      boolean debugVisit = false;

      // Only args[0] is checked as a flag; a missing argument throws, and that exception is caught
      // and printed below.
      if(args[i].equals("-debug")) {
        debug = true; i++;
      } else if(args[i].equals("-debugvisit")) {
        debugVisit = true; i++;
      } else if(args[i].equals("-trace")) {
        parsetrace = true; i++;
      }

      Parser p = new Parser(new HTMLFlexScanner(
        new InputStreamReader(new FileInputStream(args[i]), "UTF-8")));

      if(parsetrace) 
        p.setTraceEnabled(true);

      Object result;
      if(debug)
        result = p.debug_parse().value;
      else
        result = p.parse().value;

      BasicParseListener pl = p.pl;

      Node root = BasicNodeFactory.buildDocument(new BasicNodeFactory(), pl.parsedObjs.iterator());

      if(debugVisit)
        root.accept(new DebugVisitor(System.out));
      else
        root.accept(new DumpVisitor(System.out));

      System.out.println();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
