/*
 * Command-line tool that generates JSPs for BizSolo applications by passing each application name
 * to ProcesGenerator.installApp and treating exit code 0 as success. main picks a mode from the
 * first argument. With -all it takes every entry in the SBMConf.BIZSOLO_ROOT directory and skips
 * the excluded names, which always include "common" plus any names given after -e. With -i it
 * generates only the names given. A missing or unknown first argument prints the synopsis and
 * exits with status 0.
 */
package com.pelvinor.BizSolo.util;

import com.pelvinor.BizSolo.Server.ProcesGenerator;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.util.Vector;

public class ApplicationGenerator {
	
	public static void generateByName(String name) {
		ProcesGenerator pgen = new ProcesGenerator();
		// A non-zero exit code is only reported on standard error and nothing is thrown, so one
		// failed name does not end the caller's loop.
		if (pgen.installApp(name).getExitCode() == 0) {
			System.out.println("JSPs have been generated for " + name);
		} else {
			System.err.println("Error occured in generating JSPs for " + name);
		}
	}
	
	public static void generateForAll(Vector e) {
		// Every entry the directory lists, plain files included, is taken as an application name.
		String names[] = new File(SBMConf.BIZSOLO_ROOT).list();
		for (int i = 0; i < names.length; i++)
		{
			if ( ( e.contains(names[i]) ) && ( BizSoloUtil.guard == 0 ) ) continue;
			generateByName(names[i]);
			if ( BizSoloUtil.guard != 0 ) break;
		}
	}
	
	public static void main(String args[]) {
		if (args.length == 0)
		{
			printSynopsis();
			System.exit(0);
		}
		
		if (args[0].equals("-all")) 
		{
			Vector e = new Vector();
			e.add("common");
			if ((args.length > 1) && (args[1].equals("-e"))) 
			{
				for (int i = 2; i < args.length; i++)
				{
					e.add(args[i]);
					if ( BizSoloUtil.guard != 0 ) break;
				}
					
			}
			generateForAll(e);
			if ( BizSoloUtil.guard == 0 ) return;
			
		}
		
		if (args[0].equals("-i")) 
		{
			for (int i =1; i < args.length; i++)
			{
				generateByName(args[i]);
				if ( BizSoloUtil.guard != 0 ) break;
			}
			if ( BizSoloUtil.guard == 0 ) return;
		}
		
		printSynopsis();
		System.exit(0);
	}
	
	private static final void printSynopsis() {
		System.out.println("SYNOPSIS");
		System.out.println("  java com.pelvinor.BizSolo.util.ApplicationGenerator " +
						   "[ -all | -e | -i ] [ Filenames... ]\n");
		System.out.println("  -all          generates JSPs for all BizSolo applications");
		System.out.println("  -i            generates JSPs for specified applications");
		System.out.println("  -e            excludes the specified applications");
		System.out.println("                ex. java.com.pelvinor.BizSolo.util.ApplicationGenerator -all");
		System.out.println("                ex. java.com.pelvinor.BizSolo.util.ApplicationGenerator -all -e DBQuery SVBSurvey");
		System.out.println("                ex. java com.pelvinor.BizSolo.util.ApplicationGenerator -i DBQuery SVBSurvey");
	}
	
	
}
