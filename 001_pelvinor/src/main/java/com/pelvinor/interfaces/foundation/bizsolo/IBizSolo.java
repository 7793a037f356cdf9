package com.pelvinor.interfaces.foundation.bizsolo;

import com.pelvinor.interfaces.foundation.messages.IMessage;

import java.io.File;
import java.io.InputStream;

public interface IBizSolo {

	/**
	 * Type overrides toString but not equals, so instances compare by identity. Use the shared
	 * constants below or compare toString values.
	 */
	public static class Type {

		private String name = "";

		public Type() {

		}

		public Type(String name) {
			this.name = name;
		}

		@Override
    public String toString() {
			return name;
		}
		public static boolean guard = false;
	}

	public static class DataslotType extends Type {

		public DataslotType(String string) {
			super(string);
		}
	}

	public static class FileType extends Type {

		public FileType(String string) {
			super(string);
		}
	}

	/**
	 * Interface fields are implicitly public static final, so each type is one shared instance.
	 */
	public static DataslotType DS_TYPE_BOOLEAN = new DataslotType("boolean");
	public static DataslotType DS_TYPE_DATETIME = new DataslotType("datetime");
	public static DataslotType DS_TYPE_DECIMAL = new DataslotType("decimal");
	public static DataslotType DS_TYPE_DOCUMENT = new DataslotType("document");
	public static DataslotType DS_TYPE_DOUBLE = new DataslotType("double");
	public static DataslotType DS_TYPE_LONG = new DataslotType("long");
	public static DataslotType DS_TYPE_OBJECT = new DataslotType("object");
	public static DataslotType DS_TYPE_STRING = new DataslotType("string");
	public static DataslotType DS_TYPE_UNKNOWN = new DataslotType("unknown");
	public static DataslotType DS_TYPE_URL = new DataslotType("url");
	public static DataslotType DS_TYPE_XML = new DataslotType("xml");
	public static FileType FILE_TYPE_JSP = new FileType("jsp");

	/**
	 * @param inputStream
	 *            InputStream of a template file.
	 * @param out
	 *            Output folder.
	 * @param fileName
	 *            name of the output file.
	 * @param args
	 *            argument.
	 * @return A result object describing the generation.
	 */
	public Object generateApplication(InputStream inputStream, File out,
			String fileName, String args[]);
	
	
	
	/**
	 * @param layoutStream
	 *            InputStream of a layout file.
	 * @param dataStream
	 *            InputStream of a data file.
	 * @param fileName
	 *            name of the output file.
	 * 
	 * @return A result object describing the generated page.
	 */
	public Object generatePage(InputStream layoutStream, InputStream dataStream,
			String fileName);

	/**
	 * Methods taking result expect the object returned by generateApplication or generatePage.
	 */
	public boolean isError(Object result);

	/**
	 * Valid indexes for getMessageAt run from 0 to this count minus one.
	 */
	public int getMessageCount(Object result);

	/**
	 * Returns a reference to the generated file of the given type.
	 */
	public File getFileFor(Object result, FileType fType, String dialect);

	/**
	 * Returns the message at the given index of the result.
	 */
	public IMessage getMessageAt(Object result, int index);

	public String getContent(Object result, FileType fType, String dialect);

	/**
	 * @param dataslotType
	 *            the dataslot type.
	 * @return the numeric code of the dataslot type.
	 */
	public int getDataslotType(DataslotType dataslotType);

}
