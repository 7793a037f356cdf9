/*
 * Converts dataslot values between request types and part types. convertInput narrows a String or
 * Double to Float for "float", and a String or Long to Integer for "int". It throws
 * TypeConversionException for unparsable text or for values above the target's maximum, and
 * returns every other combination unchanged. convertOutput turns numbers into strings when a
 * target object is given.
 */
package com.pelvinor.BizSolo.beans;

public class TypeConverter {
	public static Object convertInput(Object argValue, String partType) throws TypeConversionException {
		Object convertedValue = argValue;
		if (argValue == null)
			return null;

		String argType = argValue.getClass().getName();
		Log.log("Dataslot value type is: " + argType, Log.DEBUG);
		// This compares the fully qualified class name, such as "java.lang.String", with the part
		// type, such as "float".
		if (!argType.equals(partType)) {
			if ("float".equals(partType)) {
				Double tmp = null;
				if (argValue instanceof String) {
					try {
						tmp = Double.valueOf((String) argValue);
					} catch (java.lang.NumberFormatException ex) {
						throw new TypeConversionException(ex.getMessage());
					}
					// "3.5e38" parses to a Double above Float.MAX_VALUE (about 3.4e38), so the
					// no-argument exception reporting truncation is thrown.
					if (tmp > Float.MAX_VALUE)
						throw new TypeConversionException();
					convertedValue = new Float(tmp.floatValue());
					return convertedValue;
				} else if (argValue instanceof Double) {
					tmp = (Double) argValue;
					if (tmp > Float.MAX_VALUE)
						throw new TypeConversionException();
					convertedValue = new Float(tmp.floatValue());
					return convertedValue;
				}
			}
			if ("int".equals(partType)) {
				Long tmp = null;
				if (argValue instanceof String) {
					try {
						tmp = Long.valueOf((String) argValue);
					} catch (java.lang.NumberFormatException ex) {
						throw new TypeConversionException(ex.getMessage());
					}
					// "3000000000" exceeds 2147483647 and throws, while "42" becomes Integer 42.
					// Text such as "4x" throws with NumberFormatException's message.
					if (tmp > Integer.MAX_VALUE)
						throw new TypeConversionException();
					convertedValue = new Integer(tmp.intValue());
					return convertedValue;
				} else if (argValue instanceof Long) {
					tmp = (Long) argValue;
					if (tmp > Integer.MAX_VALUE)
						throw new TypeConversionException();
					convertedValue = new Integer(tmp.intValue());
					return convertedValue;
				}
			}
		}
		return convertedValue;
	}

	public static Object convertOutput(Object fromObject, Object toObject) {
		if (fromObject == null)
			return null;

		// Only when toObject is non-null are numbers rendered with toString, so Long 7 becomes
		// "7".
		if (toObject != null) {
			if (fromObject instanceof Number || fromObject instanceof Long || fromObject instanceof Float
					|| fromObject instanceof Double) {
				return fromObject.toString();
			} else {
				return fromObject;
			}
		} else {
			return fromObject;
		}
	}
}
