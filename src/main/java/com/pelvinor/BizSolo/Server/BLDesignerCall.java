/*
 * Command-line entry point that generates code for one page of a workflow described in an XML
 * file. It opens the file named in the first argument as a stream, passes it to
 * ProcesGenerator.generatePage together with the page name, and then prints the generated JSP code
 * for that page, the exit code and the message list to standard output. A wrong argument count
 * prints the usage text, and a file that cannot be opened prints an error to standard error and
 * returns before any generation takes place.
 */
package com.pelvinor.BizSolo.Server;

import java.io.File;
import java.io.FileInputStream;

/**
	This class is used by the BizLogic Designer interface to generate code for a particular
	workflow step
**/

public class BLDesignerCall {
	public static void main(String args[]) {
		// Exactly two arguments are accepted, the XML file path and the page name; any other count
		// only prints the usage text and returns.
		if( args.length != 2 ) {
			use();
		} else {
			String xmlFileString = args[0];
			String pageName = args[1];
			File xmlFile = new File(xmlFileString);
			FileInputStream xmlStream = null;
			try {
				xmlStream = new FileInputStream(xmlFile);
			} catch( Exception e ) {
				String msg = "Invalid file / file not found : "+xmlFile.getName()+", context(BLDesignerCall.main()). Error: "+e.getMessage();
				System.err.println(msg);
				return;
			}
			ProcesGenerator pg = new ProcesGenerator();
			GeneratorStatus status = pg.generatePage(xmlStream, null, pageName);
			// The output comes in a fixed order: first the generated JSP text for the named page,
			// then the exit code line, then the error message list.
			System.out.println(status.getFileCodeFor(GeneratorStatus.TYPE_JSP, pageName));
			System.out.println("ErrorCode: "+status.getExitCode());
			System.out.println("Errors: "+status.getMessageList());
		}
	}

	public static void use() {
		System.out.println("Error: Wrong number of parameters.");
		System.out.println();
		System.out.println("Syntax: java BLDesignerCall <xmlFileName> <workstepName>");
		System.out.println();
	}
}
