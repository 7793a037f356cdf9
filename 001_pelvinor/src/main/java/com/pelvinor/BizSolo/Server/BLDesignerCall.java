/*
 * Command-line entry point: reads the XML file named in the first argument, generates code for the
 * workstep named in the second, and prints the code, exit code and messages to standard output.
 */
package com.pelvinor.BizSolo.Server;

import java.io.File;
import java.io.FileInputStream;

/**
 * This class provides command line access to generate page code.
 */
public class BLDesignerCall {

	public static void main(String args[]) {
		try {
			// Any count other than two prints the syntax and returns normally.
			if (args.length != 2) {
				use();
				return;
			}

			String xmlFileName = args[0];
			String workstep = args[1];

			File file = new File(xmlFileName);
			FileInputStream is;
			// A missing or unreadable file is reported on standard error and ends the run before
			// any generation.
			try {
				is = new FileInputStream(file);
			} catch (Exception e) {
				String err = "Invalid file / file not found : " + file.getName();
				System.err.println(err);
				e.printStackTrace();
				return;
			}

			// Passes null as the second argument; the result is then read for entry 0 under the
			// same workstep name.
			GeneratorStatus status = new ProcesGenerator().generatePage(is, null, workstep);
			System.out.println(status.getFileCodeFor(0, workstep));
			System.out.println("ErrorCode: " + status.getExitCode());
			System.out.println("Errors: " + status.getMessageList());
		} catch (Exception e) {
			throw e;
		}
	}

	public static void use() {
		System.out.println("Error: Wrong number of parameters.");
		System.out.println();
		System.out.println("Syntax: java BLDesignerCall <xmlFileName> <workstepName>");
		System.out.println();
	}
}
