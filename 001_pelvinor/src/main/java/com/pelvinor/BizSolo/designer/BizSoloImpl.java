/*
 * Lets a designer front end generate applications and pages by passing each request to a new
 * ProcesGenerator, then query the status object it returns. That status is typed as Object, so
 * each query method checks it is a GeneratorStatus and throws RuntimeException if not. The query
 * methods then read messages, generated files or file contents from it. Target names and dataslot
 * type names are turned into integer codes here, and main runs one application generation from the
 * command line.
 */
package com.pelvinor.BizSolo.designer;

import com.pelvinor.BizSolo.Server.GeneratorStatus;
import com.pelvinor.BizSolo.Server.ProcesGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BizSoloImpl
{

	public Object generateApplication(InputStream in, File out, String host, String epNames[])
		throws RuntimeException
	{
		ProcesGenerator bsi = new ProcesGenerator();
		return bsi.generateApp(in, out, host, epNames);
	}

	public Object generatePage(InputStream in, InputStream ds, String path)
		throws RuntimeException
	{
		ProcesGenerator bsi = new ProcesGenerator();
		return bsi.generatePage(in, ds, path);
	}

	public String getContent(Object status, String target, String fileType)
		throws RuntimeException
	{
		if (!(status instanceof GeneratorStatus))
			throw new RuntimeException("Not a GeneratorStatus");
		else
			return ((GeneratorStatus)status).getFileCodeFor(getStatusFileType(target), fileType);
	}

	/**
	 * Matches the type name ignoring case; null or an unknown name gives -1. For example, "Double"
	 * gives 3 and "int" gives -1.
	 */
	public int getDataslotType(String type)
		throws RuntimeException
	{
		if (type == null)
			return -1;
		if (type.equalsIgnoreCase("boolean"))
			return 1;
		if (type.equalsIgnoreCase("datetime"))
			return 8;
		if (type.equalsIgnoreCase("decimal"))
			return 7;
		if (type.equalsIgnoreCase("document"))
			return 5;
		if (type.equalsIgnoreCase("double"))
			return 3;
		if (type.equalsIgnoreCase("long"))
			return 2;
		if (type.equalsIgnoreCase("object"))
			return 4;
		if (type.equalsIgnoreCase("string"))
			return 0;
		else
			return -1;
	}

	public File getFileFor(Object status, String target, String fileName)
		throws RuntimeException
	{
		if (!(status instanceof GeneratorStatus))
			throw new RuntimeException("Not a GeneratorStatus");
		else
			return ((GeneratorStatus)status).getFileFor(getStatusFileType(target), fileName);
	}

	public BizSoloMessage getMessageAt(Object status, int index)
		throws RuntimeException
	{
		if (!(status instanceof GeneratorStatus))
			throw new RuntimeException("Not a GeneratorStatus");
		GeneratorStatus gs = (GeneratorStatus)status;
		String msg = gs.getMessageAt(index);
		// Status message types are swapped: 1 becomes 2, 2 becomes 1, and any other value keeps
		// the default of 2.
		int type = 2;
		switch (gs.getMessageTypeAt(index)){
			case 1:
				type = 2;
				break;
				
			case 2:
				type = 1;
				break;
		}
		BizSoloMessage bsm = new BizSoloMessage();
		bsm.setType(type);
		bsm.setText(msg);
		return bsm;
	}

	public int getMessageCount(Object status)
		throws RuntimeException
	{
		if (!(status instanceof GeneratorStatus))
			throw new RuntimeException("Not a GeneratorStatus");
		else
			return ((GeneratorStatus)status).getMessageCount();
	}

	/**
	 * Only "jsp", in any case, is a known target and gives file type 0; null and every other
	 * target give -1.
	 */
	private int getStatusFileType(String target)
	{
		if (target == null)
			return -1;
		if (target.equalsIgnoreCase("jsp"))
			return 0;
		else
			return -1;
	}

	public boolean isError(Object status)
		throws RuntimeException
	{
		if (!(status instanceof GeneratorStatus))
			throw new RuntimeException("Not a GeneratorStatus");
		GeneratorStatus gs = (GeneratorStatus)status;
		// The status counts as an error as soon as any message has type 1.
		for (int i = 0; i < gs.getMessageCount(); i++)
			if (gs.getMessageTypeAt(i) == 1)
				return true;

		return false;
	}

	public static void main(String[] args) {
		try {
			// Takes the input file as the first argument and the output location as the second,
			// with an empty host and the single name Default.
			File src = new File(args[0]);
			File dest = new File(args[1]);
			InputStream inputstream = new FileInputStream(src);
			BizSoloImpl bsi = new BizSoloImpl();
			bsi.generateApplication(
				inputstream,
				dest,
				"",
				new String[] { "Default"});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
