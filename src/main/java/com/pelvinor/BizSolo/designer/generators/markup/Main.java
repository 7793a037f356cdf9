/*
 * Command-line driver that parses one UTF-8 file with the markup scanner and parser. It builds a
 * node tree from what the parser's listener collected and prints it with a dump visitor or, under
 * -debugvisit, a debug visitor. An optional first flag (-debug, -debugvisit or -trace) moves the
 * file name to the second argument.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.FileInputStream;
import java.io.InputStreamReader;

class Main {

	
	public static void main(String argv[]) {

		try {
            boolean debug = false;
            boolean debugvisit = false;
            boolean trace = false;
            String file;
            
            // Only one flag is recognised, and only in first position. With no arguments, argv[0]
            // throws and the catch below prints the exception message.
            if ("-debug".equals(argv[0])) {
                debug = true;
                file = argv[1];
            }
            else if ("-debugvisit".equals(argv[0])) {
                debugvisit = true;
                file = argv[1];
            }
            else if ("-trace".equals(argv[0])) {
                trace = true;
                file = argv[1];
            }
            else {
                file = argv[0];
            }
            
			HTMLFlexScanner s = new HTMLFlexScanner(new InputStreamReader(new FileInputStream(file),"UTF-8") );
			Parser p = new Parser(s);

			if (trace) {
				p.setTraceEnabled(true);
			}

			Object parsedObjs = null;
            if (debug) {
                parsedObjs = p.debug_parse().value;
            }
            else {
                parsedObjs = p.parse().value;
            }
			BasicParseListener listener = p.pl;

			BasicNodeFactory nodeFactory = new BasicNodeFactory();

			// The document is built from the objects the parser's listener gathered during
			// parsing.
			Node doc = BasicNodeFactory.buildDocument(nodeFactory,listener.parsedObjs.iterator());
            if (debugvisit) {
               doc.accept(new DebugVisitor(System.out));
            } 
            else {
    			doc.accept(new DumpVisitor(System.out));
            }
			System.out.println();

		}

		catch (Exception e) {
			System.out.println("Error occurred: " + e.getMessage());
		}
	}
}
