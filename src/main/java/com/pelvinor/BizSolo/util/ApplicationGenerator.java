/*
 * Command-line entry point that generates JSPs for BizSolo applications through ProcesGenerator.
 * main either installs the named applications or every entry of the BizSolo root directory, minus
 * an exclude list, and prints success or the last error for each.
 */
package com.pelvinor.BizSolo.util;

import com.pelvinor.BizSolo.Server.GeneratorStatus;
import com.pelvinor.BizSolo.Server.ProcesGenerator;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.util.Vector;

public class ApplicationGenerator
{

	public static void generateByName(String appName)
	{
		ProcesGenerator pg = new ProcesGenerator();
		GeneratorStatus gs = pg.installApp(appName);
		// Only GeneratorStatus.SUCCESS counts as success; any other exit code prints the last
		// error to standard error.
		if( gs.getExitCode() == GeneratorStatus.SUCCESS )
			System.out.println("JSPs have been generated for " + appName);	
		else
			System.err.println("Error occured in generating JSPs for " + appName + ": " + gs.getLastError());
	}

	public static void generateForAll(Vector excludeList)
	{
		// Obtain list of all BizSolo applications and generate JSPs
		File	bizsoloDir = new File(SBMConf.BIZSOLO_ROOT);
		// Every entry name in the root directory is treated as an application name.
		String []	appNames = bizsoloDir.list();
		for( int i = 0; i < appNames.length; i++ )
		{
			// Skip the excluded applications
			if( !excludeList.contains(appNames[i]) )
				generateByName(appNames[i]);
		}
		return;
	}

	public static void main(String[] args)
	{
		if( args.length == 0 )
		{
				printSynopsis();
				return;
		}

		if( "-all".equals(args[0]) )
		{
			// Always skip the "common" directory
			Vector excludeList = new Vector();
			excludeList.add("common");
			// "-e" is recognised only as the second argument; for example "-all -e DBQuery
			// SVBSurvey" excludes common, DBQuery and SVBSurvey.
			if( args.length > 1 && "-e".equals(args[1]) )
			{
				for( int i = 2; i < args.length; i++ )
					excludeList.add(args[i]);
			}
			generateForAll(excludeList);
		}
		else if( "-i".equals(args[0]) )
		{
			// generate for each of the application specified
			for( int i = 1; i < args.length; i++ )
				generateByName(args[i]);	
		}
		else
		{
				printSynopsis();
				return;
		}
		return;
	}

	private static final void printSynopsis()
	{
		System.out.println("SYNOPSIS");
		System.out.println("  java com.pelvinor.BizSolo.util.ApplicationGenerator [ -all | -e | -i ] [ Filenames... ]\n");
		System.out.println("  -all          generates JSPs for all BizSolo applications");
		System.out.println("  -i            generates JSPs for specified applications");
		System.out.println("  -e            excludes the specified applications");
		System.out.println("                ex. java.com.pelvinor.BizSolo.util.ApplicationGenerator -all");
		System.out.println("                ex. java.com.pelvinor.BizSolo.util.ApplicationGenerator -all -e DBQuery SVBSurvey");
		System.out.println("                ex. java com.pelvinor.BizSolo.util.ApplicationGenerator -i DBQuery SVBSurvey");
		return;
	}
}
