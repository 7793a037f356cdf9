/*
 * Converts data slot values between stored Java objects and declared type names. convertInput
 * turns Strings into Float or Integer for the types float and int, and turns Doubles into Float
 * and Longs into Integer. convertOutput turns numbers into strings when a target object is given.
 */
package com.pelvinor.BizSolo.beans;

public class TypeConverter
{
  public static Object convertInput(Object value, String typeName)
    throws TypeConversionException
  {
    if (value == null) {
      return null;
    }
    Object result = value;
    String javaType = value.getClass().getName();
    Log.log("Dataslot value type is: " + javaType, 1);

    // typeName is compared with the full class name, such as java.lang.String; a match returns the
    // value unchanged.
    if (javaType.equals(typeName))
    {
      return result;
    }

    if (typeName.equals("float"))
    {
      if (value instanceof String)
      {
        Double d;
        try
        {
          d = Double.valueOf((String)value);
        } catch (NumberFormatException nfe) {
          throw new TypeConversionException(nfe.getMessage());
        }

        // The bound is Float.MAX_VALUE; for example "1e39" parses to a Double above it and throws
        // the truncation exception.
        if (d.doubleValue() > 3.4028234663852886E+38D)
          throw new TypeConversionException();

        result = new Float(d.floatValue());
      }
      else if (value instanceof Double)
      {
        Double d = (Double)value;

        if (d.doubleValue() > 3.4028234663852886E+38D)
          throw new TypeConversionException();

        result = new Float(d.floatValue());
      }

    }
    else if (typeName.equals("int"))
    {
      if (value instanceof String)
      {
        Long l;
        try
        {
          // Parsing as a Long lets values past int range be detected; "3000000000" parses but
          // exceeds Integer.MAX_VALUE and throws.
          l = Long.valueOf((String)value);
        } catch (NumberFormatException nfe) {
          throw new TypeConversionException(nfe.getMessage());
        }

        if (l.longValue() > 2147483647L)
          throw new TypeConversionException();

        result = new Integer((int)l.longValue());
      }
      else if (value instanceof Long)
      {
        Long l = (Long)value;

        if (l.longValue() > 2147483647L)
          throw new TypeConversionException();

        result = new Integer((int)l.longValue());
      }

    }

    // Any other type name, or a value class not handled above, comes back unchanged.
    return result;
  }

  public static Object convertOutput(Object value, Object obj)
  {
    if (value == null) {
      return null;
    }

    // Long, Float and Double are all Numbers, so non-numbers or a null obj pass through; a Long 5
    // with a non-null obj becomes "5".
    if ((obj == null) || (
      ((!(value instanceof Number)) && (!(value instanceof Long)) && (!(value instanceof Float)) && (!(value instanceof Double)))))

    {
      return value;
    }

    return value.toString();
  }
}
