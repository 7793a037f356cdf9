/*
 * Checked exception for dataslot value conversion failures; default message reports truncation.
 */
package com.pelvinor.BizSolo.beans;

public class TypeConversionException extends Exception {
	public TypeConversionException() {
		this("Value truncated during conversion");
	}

	public TypeConversionException(String msg) {
		super(msg);
	}
}
