/*
 * Evaluates operands and simple expressions against a process bean and a map of context variables.
 * Most public operations first resolve each operand through getValue: a String is parsed by its
 * first character into a ValueDescriptor, where "@" names a dataslot, "%" names a context variable
 * and "\" escapes a literal, and any other object is used as a constant. Results are then
 * converted by lenient convertTo helpers that fall back to 0, "" or false instead of throwing.
 * contextVars is shared state: copy and putVar write it, and later getValue and getVar calls read
 * it. A dataslot name containing a dot addresses a field of the business object held in the part
 * before the dot.
 */
package com.pelvinor.BizSolo.gel;

import com.pelvinor.BizSolo.beans.BSBoolean;
import com.pelvinor.BizSolo.beans.BSBusinessObject;
import com.pelvinor.BizSolo.beans.BSDouble;
import com.pelvinor.BizSolo.beans.BSLong;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.BSString;
import com.pelvinor.BizSolo.beans.BSTextArea;
import com.pelvinor.BizSolo.beans.Bean;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GELTools {

    /**
     * Tolerance used by compareAsNumbers, so 0.1 + 0.2 (0.30000000000000004) compared with 0.3 by
     * "==" is equal, because the difference is far below 1e-10.
     */
    private static final double EPSILON = 1e-10;
    /**
     * Holds variables addressed as "%name"; a name that was never stored reads as null.
     */
    public Map<String, Object> contextVars = new HashMap<String, Object>();
    /**
     * Supplies dataslots through getPropBSObject, so it must be non-null before any "@" operand is
     * read or written.
     */
    private Bean bean = null;

    public GELTools(Bean b) {
        bean = b;
    }

    /**
     * Parsed description of value (data slot, variable, etc.)
     *
     */
    private static class ValueDescriptor {

        /**
         * CONSTANT means value is used as is; DATASLOT and VARIABLE mean value is a name to be
         * looked up.
         */
        public static enum Type {

            CONSTANT, DATASLOT, VARIABLE;
        };
        public Type type = Type.CONSTANT;
        public Object value = null;

        public ValueDescriptor() {
        }

        /**
         * Strings are parsed for a prefix, another descriptor is copied field by field, and
         * anything else, including null, becomes a constant.
         */
        public ValueDescriptor(Object v) {
            if (v instanceof String) {
                ValueDescriptor vd = parseValue((String) v);
                this.value = vd.value;
                this.type = vd.type;
            } else if (v instanceof ValueDescriptor) {
                this.value = ((ValueDescriptor) v).value;
                this.type = ((ValueDescriptor) v).type;
            } else {
                this.value = v;
                this.type = Type.CONSTANT;
            }
        }

        private ValueDescriptor parseValue(String value) {
            ValueDescriptor rtn = new ValueDescriptor();
            rtn.type = Type.CONSTANT;
            rtn.value = null;
            if (null == value) {
                return rtn;
            }

            if (value.startsWith("\\")) {
                rtn.value = value.substring(1);

            } else if (value.startsWith("@")) {
                rtn.value = value.substring(1);
                rtn.type = Type.DATASLOT;

            } else if (value.startsWith("%")) {
                rtn.value = value.substring(1);
                rtn.type = Type.VARIABLE;

            } else {
                rtn.value = value;

            }
            return rtn;
        }
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the given array, so setting an element
     * writes through to the array and adding elements throws.
     */
    public List<String> toList(String[] values) {
        return java.util.Arrays.asList(values);
    }

    /**
     * Symbolic operators compare numerically, letter operators compare string forms
     * lexicographically, and "oeq"/"one" use equals. For example, "10" "<" "9" is false, but "10"
     * "lt" "9" is true because '1' sorts before '9'. A null operand makes every numeric comparison
     * act as equal, so "==" is true and "<" is false. Any unknown operation returns false.
     */
    public boolean compare(Object op1, String operation, Object op2) {
        Object value1 = getValue(op1);
        Object value2 = getValue(op2);

        if ("==".equals(operation)) {
            return compareAsNumbers(value1, value2) == 0;
        } else if ("!=".equals(operation)) {
            return compareAsNumbers(value1, value2) != 0;
        } else if ("<".equals(operation)) {
            return compareAsNumbers(value1, value2) < 0;
        } else if (">".equals(operation)) {
            return compareAsNumbers(value1, value2) > 0;
        } else if ("<=".equals(operation)) {
            return compareAsNumbers(value1, value2) <= 0;
        } else if (">=".equals(operation)) {
            return compareAsNumbers(value1, value2) >= 0;
        } else if ("eq".equals(operation)) {
            return compareAsStrings(value1, value2) == 0;
        } else if ("ne".equals(operation)) {
            return compareAsStrings(value1, value2) != 0;
        } else if ("lt".equals(operation)) {
            return compareAsStrings(value1, value2) < 0;
        } else if ("gt".equals(operation)) {
            return compareAsStrings(value1, value2) > 0;
        } else if ("le".equals(operation)) {
            return compareAsStrings(value1, value2) <= 0;
        } else if ("ge".equals(operation)) {
            return compareAsStrings(value1, value2) >= 0;
        } else if ("oeq".equals(operation)) {
            return compareAsObjects(value1, value2) == 0;
        } else if ("one".equals(operation)) {
            return compareAsObjects(value1, value2) != 0;
        } else {
            return false;
        }

    }

    /**
     * Measures the string form of the resolved operand, with null counting as length 0, against an
     * integer limit. For example, "abc" ">=" "3" is true. A limit that is not an integer, such as
     * "3.5", parses to 0.
     */
    public boolean compareLength(Object op, String operation, Object lengthOp) {
        Object value = getValue(op);
        String str = (null == value) ? "" : "" + value;
        int strLength = str.length();
        // A null resolved limit becomes the text "null" here, which converts to 0.
        int l = this.convertToInt("" + this.getValue(lengthOp)).intValue();

        if ("==".equals(operation)) {
            return strLength == l;
        } else if ("!=".equals(operation)) {
            return strLength != l;
        } else if ("<".equals(operation)) {
            return strLength < l;
        } else if (">".equals(operation)) {
            return strLength > l;
        } else if ("<=".equals(operation)) {
            return strLength <= l;
        } else if (">=".equals(operation)) {
            return strLength >= l;
        } else {
            return false;
        }
    }

    public void copy(Object srcObject, Object trgObject) {

        ValueDescriptor trg = new ValueDescriptor(trgObject);
        if (ValueDescriptor.Type.CONSTANT == trg.type) {
            throw new RuntimeException("Cannot copy to constant");
        }

        Object value = getValue(srcObject);
        switch (trg.type) {
            case VARIABLE:
                this.contextVars.put("" + trg.value, value);
                break;
            case DATASLOT:
                setDataslot("" + trg.value, value);
                break;
        }
    }

    /**
     * The descriptor constructor also accepts an existing ValueDescriptor, so already-parsed
     * operands pass through unchanged.
     */
    public Object getValue(Object value) {
        return this.getValue(new ValueDescriptor(value));
    }

    public Object getVar(String varName) {
        return contextVars.get(varName);
    }

    /**
     * Checks whether specified value is empty
     * @param op operator to check
     * @return true if specified value is empty or null
     */
    public boolean isEmpty(Object op) {
        // A String of only whitespace counts as empty. Non-string values such as 0 or
        // Boolean.FALSE do not count as empty.
        if (null == op) {
            return true;
        }

        Object value = getValue(op);
        if (null == value) {
            return true;
        }

        if (value instanceof String) {
            return (((String) value).trim().length() < 1);
        }

        return false;
    }

    public void putVar(String varName, Object value) {
        contextVars.put(varName, value);
    }

    /**
     * Compares operators as numbers
     * @param value1 1st operand
     * @param value2 2nd operand
     * @return -1 if op1 is less then op2,  1 if op1 is greater then op2, 0 if op1 is equal to op2 or either is null
     */
    private int compareAsNumbers(Object value1, Object value2) {
        if ((null == value1) || (null == value2)) {
            return 0;
        }
        // Both sides go through their string form, so text that is not a number converts to 0;
        // "abc" "==" "0" is therefore true.
        double d1 = this.convertToDouble("" + value1);
        double d2 = this.convertToDouble("" + value2);
        // With d1 = 1 and d2 = 2, d2 - d1 = 1 exceeds EPSILON, so the result is -1.
        if ((d2 - d1) > EPSILON) {
            return -1;
        } else if ((d1 - d2) > EPSILON) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Compares operands using method equals of 1st operand
     * @param value1 1st operand
     * @param value2 2d operand
     * @return 0 if operands "are equal" or 1 otherwise
     */
    private int compareAsObjects(Object value1, Object value2) {
        if (null == value1) {
            // When only value1 is null, equality is asked of value2, which avoids calling a method
            // on null.
            return (null == value2) ? 0 : ((value2.equals(value1)) ? 0 : 1);
        }
        return (value1.equals(value2)) ? 0 : 1;
    }

    /**
     * Compares operands as strings
     * @param value1 1st operand
     * @param value2 2d operand
     * @return String.compareTo result on string representations
     */
    private int compareAsStrings(Object value1, Object value2) {
        // Null maps to the empty string, so null "eq" "" is true. compareTo can return any int,
        // and compare only tests its sign.
        String str1 = (null == value1) ? "" : "" + value1;
        String str2 = (null == value2) ? "" : "" + value2;
        return str1.compareTo(str2);
    }

    public boolean match(Object patternObj, Object stringObj) {
        // Pattern.matches requires the whole string to match, not just a substring. A null pattern
        // becomes "", which matches only an empty string. An invalid regular expression throws
        // PatternSyntaxException.
        return Pattern.matches(this.convertToString(this.getValue(patternObj)), this.convertToString(this.getValue(stringObj)));
    }

    /**
     * Obtains value
     * @param vd parsed description of value to obtain
     * @return the constant, variable or dataslot value described
     */
    public Object getValue(ValueDescriptor vd) {
        if (null == vd) {
            return null;
        }

        Object value = null;
        // Names are turned into text with string concatenation, so a null name looks up the key
        // "null".
        switch (vd.type) {
            case VARIABLE:
                value = contextVars.get("" + vd.value);
                break;
            case DATASLOT:
                value = getDataslot("" + vd.value);
                break;
            default:
                value = vd.value;
        }

        return value;
    }

    /**
     * Calculates arithmetic or string operation
     * @param op1 1st operand or its description
     * @param operation operation to perform
     * @param op2 2d operand or its description
     * @return result of operation
     */
    public Object calculate(Object op1, Object operation, Object op2) {
        // Arithmetic operators convert both sides to doubles, so "2" "+" "3" yields 5.0 rather
        // than "23"; "." concatenates string forms, with null becoming "". Division by zero
        // follows IEEE rules and gives Infinity or NaN instead of throwing. An unknown operation,
        // or an operation object that is not an equal String, returns null.
        Object value1 = this.getValue(op1);
        Object value2 = this.getValue(op2);

        if ("+".equals(operation)) {
            return this.convertToDouble(value1) + this.convertToDouble(value2);
        } else if ("-".equals(operation)) {
            return this.convertToDouble(value1) - this.convertToDouble(value2);
        } else if ("*".equals(operation)) {
            return this.convertToDouble(value1) * this.convertToDouble(value2);
        } else if ("/".equals(operation)) {
            return this.convertToDouble(value1) / this.convertToDouble(value2);
        } else if (".".equals(operation)) { // string concatenation
            return "" + this.convertToString(value1) + this.convertToString(value2);
        } else {
            return null;
        }
    }

    /**
     * Each operand is resolved and converted, and values that are not numeric add 0. For example,
     * sum("1", "%x", "abc") with x unset is 1.0.
     */
    public double sum(Object... op) {
        double sum = 0;
        if ((null == op) || (op.length < 1)) {
            return 0;
        }

        for (Object o : op) {
            sum += this.convertToDouble(this.getValue(o));
        }

        return sum;
    }

    public double avg(Object... op) {
        if ((null == op) || (op.length < 1)) {
            return 0;
        }

        double sum = this.sum(op);

        // The divisor counts every operand, including those that converted to 0, so avg("2",
        // "abc") is 1.0.
        return sum / op.length;
    }

    public double min(Object... op) {
        if ((null == op) || (op.length < 1)) {
            return 0;
        }

        // Starting from the largest finite double means any finite operand replaces it on the
        // first iteration.
        double value = Double.MAX_VALUE;
        for (Object o : op) {
            double v = this.convertToDouble(this.getValue(o));
            if (v < value) {
                value = v;
            }
        }

        return value;
    }

    public double max(Object... op) {
        if ((null == op) || (op.length < 1)) {
            return 0;
        }

        // This is the most negative finite double; Double.MIN_VALUE would be the smallest positive
        // one.
        double value = -Double.MAX_VALUE;
        for (Object o : op) {
            double v = this.convertToDouble(this.getValue(o));
            if (v > value) {
                value = v;
            }
        }

        return value;
    }

    /**
     * Unlike the other operations, the argument is not resolved through getValue, so "@" and "%"
     * prefixes are not interpreted. A Calendar is returned as the same instance, and a Long is
     * taken as epoch milliseconds. Any other value is parsed as a decimal long; if parsing fails,
     * the exception is printed and a Calendar holding the current time is returned.
     */
    public Calendar toCalendar(Object value) {
        if (value instanceof Calendar) {
            return (Calendar) value;
        }

        Calendar calendar = Calendar.getInstance();

        if (value instanceof Long) {
            calendar.setTimeInMillis((Long) value);
        } else {
            try {
                calendar.setTimeInMillis(Long.parseLong("" + value));
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }

        return calendar;
    }

    /**
     * Obtains value of dataslot from process context.
     * @param name  name of dataslot OR bo.field
     * @return value of dataslot OR bo field
     */
    private Object getDataslot(String name) {
        // The dot must come after at least one character, so a name that starts with "." is
        // treated as a plain dataslot name.
        int indexOfDot = name.indexOf('.');

        if (indexOfDot > 0) {
            String dataslotName = name.substring(0, indexOfDot);
            String boPath = name.substring(indexOfDot + 1);

            // The cast throws ClassCastException if the dataslot before the dot is not a business
            // object.
            BSBusinessObject bo = (BSBusinessObject) bean.getPropBSObject(dataslotName);
            try {
                if (null == bo) {
                    return null;
                }
                String boClassName = bo.getClassName();
                int indexOfDotInClassName = boClassName.lastIndexOf('.');
                if (indexOfDotInClassName >= 0) {
                    // The path is qualified by the class's simple name: a class named "a.b.Order"
                    // and the name "order.customer.name" give "Order.customer.name".
                    boClassName = boClassName.substring(indexOfDotInClassName + 1);
                }
                return bo.getBusinessObjectPropertyValue(boClassName + '.' + boPath);
            } catch (Exception e) {
                // Wraps checked failures from the business object lookup so callers see only
                // unchecked exceptions.
                throw new RuntimeException(e);
            }
        }

        return bean.getPropBSObject(name).getValue();

    }

    /**
     * Sets value of dataslot in process context.
     * @param name  name of dataslot OR bo.field
     * @param value value to store, converted to the dataslot's type
     */
    private void setDataslot(String name, Object value) {
        int indexOfDot = name.indexOf('.');

        // Uses the same dot split and simple-class-name qualification as getDataslot, then updates
        // the field through updateBusinessObject.
        if (indexOfDot > 0) {
            String dataslotName = name.substring(0, indexOfDot);
            String boPath = name.substring(indexOfDot + 1);

            BSBusinessObject bo = (BSBusinessObject) bean.getPropBSObject(dataslotName);
            String boClassName = bo.getClassName();
            int indexOfDotInClassName = boClassName.lastIndexOf('.');
            if (indexOfDotInClassName >= 0) {
                boClassName = boClassName.substring(indexOfDotInClassName + 1);
            }
            try {
                bo.updateBusinessObject(boClassName + '.' + boPath, value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }

        BSObject dataslot = bean.getPropBSObject(name);
        // The conversion is chosen by the dataslot's class. For a BSLong, the value goes through a
        // double and is truncated, so "3.9" stores 3. Any other type receives the value
        // unconverted.
        if (dataslot instanceof BSString || dataslot instanceof BSTextArea) {
            dataslot.setValue(this.convertToString(value));
        } else if (dataslot instanceof BSBoolean) {
            dataslot.setValue(this.convertToBoolean(value));
        } else if (dataslot instanceof BSDouble) {
            dataslot.setValue(this.convertToDouble(value));
        } else if (dataslot instanceof BSLong) {
            dataslot.setValue(this.convertToDouble(value).longValue());
        } else {
            dataslot.setValue(value);
        }
    }

    /**
     * Converts value to boolean type
     * @param value object to convert
     * @return boolean representation of specified value
     */
    private Boolean convertToBoolean(Object value) {
        // Null and blank text are false. Any other text except "false", ignoring case, is true, so
        // "0" and "no" both become true.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        if (null == value) {
            return Boolean.FALSE;
        }

        String str = this.convertToString(value);

        if (str.trim().length() < 1) {
            return false;
        } else {
            return (!"false".equalsIgnoreCase(str));
        }
    }

    /**
     * Converts value to string type
     * @param value object to convert
     * @return string representation of specified value
     */
    private String convertToString(Object value) {
        // Null becomes "" here, whereas plain concatenation would give the text "null".
        if (value instanceof String) {
            return (String) value;
        }

        if (null == value) {
            return "";
        }

        return "" + value;
    }

    /**
     * "true" in any case gives 1, while "false", null (as "null") and other text that is not a
     * number fail parsing and give 0. The result is boxed, so callers may call longValue on it.
     */
    private Double convertToDouble(Object value) {
        String strValue = "" + value;
        if ("true".equalsIgnoreCase(strValue)) {
            return 1d;
        }

        try {
            return Double.parseDouble(strValue);
        } catch (Exception ex) {
            return 0d;
        }
    }

    /**
     * Decimal text such as "3.0" and numbers outside the int range fail parseInt and give 0.
     */
    private static Integer convertToInt(Object value) {
        String strValue = "" + value;
        if ("true".equalsIgnoreCase(strValue)) {
            return 1;
        }

        try {
            return Integer.parseInt(strValue);
        } catch (Exception ex) {
            return 0;
        }
    }
}
