package com.pelvinor.BizSolo.Server;

import com.pelvinor.sbm.bizlogic.server.dataslots.OpenEdgeDatatypeFactory;
import com.pelvinor.sbm.util.SBMUtil;

/**
 * Class Ds
 * This class represents the processing of dataslots, dataslots information being presented along with the dataslot formatting
 * information and helps in building proper JSP code for dataslots processing.
 */
public class Ds implements NamedObject {
    /**
     * getJsp emits a CONST dataslot's value as a quoted literal, not a bean lookup.
     */
    public static final String CONST_TYPE = "CONST";

    public static final String STRING_TYPE = "STRING";
    public static final String LONG_TYPE = "LONG";
    public static final String DATETIME_TYPE = "DATETIME";
    public static final String DECIMAL_TYPE = "DECIMAL";
    public static final String BOOLEAN_TYPE = "BOOLEAN";
    public static final String DOUBLE_TYPE = "DOUBLE";
    public static final String DOCUMENT_TYPE = "DOCUMENT";
    public static final String URL_TYPE = "URL";
    public static final String XML_TYPE = "XML";
    public static final String VECTOR_TYPE = "LIST";
	public static final String MAP_TYPE = "MAP";
    public static final String ABL_CHARACTER_TYPE = "ABL_CHARACTER";
    public static final String ABL_LONGCHAR_TYPE = "ABL_LONGCHAR";
    public static final String ABL_INT64_TYPE = "ABL_INT64";
    public static final String ABL_INTEGER_TYPE = "ABL_INTEGER";
    public static final String ABL_LOGICAL_TYPE = "ABL_LOGICAL";
    public static final String ABL_DECIMAL_TYPE = "ABL_DECIMAL";
    public static final String ABL_DATETIMETZ_TYPE = "ABL_DATETIMETZ";

    /**
     * The names and strings are crossed. "OBJECT" is BSOBJECT_TYPE and is read with
     * getPropBSObject; "BSOBJECT" is OBJECT_TYPE and is read with getPropObject.
     */
    public static final String BSOBJECT_TYPE = "OBJECT";
    public static final String OBJECT_TYPE = "BSOBJECT";

    /**
     * These lower-case widget names are also matched as dataslot types in getJsp.
     */
    public static final String MSTRING_TYPE = "textarea";
    public static final String RADIOSTRING_TYPE = "radio";
    public static final String CHECKBOXSTRING_TYPE = "checkbox";
    public static final String SELECTSTRING_TYPE = "combo";
    public static final String MULTIPLESELECTSTRING_TYPE = "select";

    public static final String DYNAMIC_CHOICES_TYPE = "DYNCHOICES";
    /**
     * Mixed case matters: getJsp compares types with case-sensitive equals.
     */
    public static final String PASSWORD_TYPE = "Password";
    public static final String ITERATOR_TYPE = "ITERATOR";

    public static final String DS_EXCP_DS = "@EXCP_DS";
    public static final String DS_RETURNPAGE = "returnPage";

    public static final String UD_DS = "UserDefinedDS";


    private String name;
    private String description;
    private String type;
    private String value;

    /**
     * Each Ds owns one format object. The formatting setters write into it, and getFormatInfo
     * returns that same instance.
     */
    private DsFormatInfo formatInfo = new DsFormatInfo();

    public Ds() {
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the dataslot name.
     */
    public String getName() {
        // A null name becomes an empty string, so generated code never contains the text null.
        if (name == null)
            return Const.ES;
        else
            return name;
    }

    /**
     * Sets the description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the description.
     */
    public String getDescription() {
        // Unlike the other getters, this one can return null.
        return description;
    }

    /**
     * Sets the Ds Type of the Dataslot
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the Ds type. (STRING, LONG, DATETIME, etc)
     */
    public String getType() {
        if (type == null)
            return Const.ES;
        else
            return type;
    }

    /**
     * For constants contains the constant value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the constant value (Used only for type = CONST)
     */
    public String getValue() {
        if (value == null)
            return Const.ES;
        else
            return value;
    }

    /**
     * @return formatting info about current dataslot
     */
    public DsFormatInfo getFormatInfo(){
      return formatInfo;
    }

    /**
     * Sets the choices for this dataslot (This being a String containing coma separated
     * java constants correctly enclosed in double quotes ')
     */
    public void setChoices(String choices) {
        formatInfo.setChoices(choices);
    }

    /**
     * Gets the list of choices for the possible value selection
     */
    public String getChoices() {
        return formatInfo.getChoices();
    }

    /**
     * Sets the label attribute of the dataslot. The label is the text which is displayed to the user before the dataslot
     * value. For example: if label is <b>Name</b>, end the dataslot is a string, user will see "Name: [                 </b>]"
     *
     * @see #setDescription(String)
     */
    public void setLabel(String label) {
        formatInfo.setLabel(label);
    }

    /**
     * Gets the label attribute of the dataslot. The label is the text which is displayed to the user before the dataslot
     * value. For example: if label is <b>Name</b>, end the dataslot is a string, user will see "Name: [                 </b>]"
     *
     * @see #setDescription(String)
     */
    public String getLabel() {
        return formatInfo.getLabel();
    }

    /**
     * Editable can be either "Editable" or "Read-only"
     */
    public void setEditable(String editable) {
        formatInfo.setEditable(editable);
    }

    public String getEditable() {
        return formatInfo.getEditable();
    }

    /**
     * Sets the dataslot text-field size
     */
    public void setSize(String size) {
        formatInfo.setSize(size);
    }

    public String getSize() {
        return formatInfo.getSize();
    }

    public void setLength(String length) {
        formatInfo.setLength(length);
    }

    public String getLength() {
        return formatInfo.getLength();
    }

    /**
     * Sets the dataslot text-field width
     */
    public void setWidth(String width) {
        formatInfo.setWidth(width);
    }

    public String getWidth() {
        return formatInfo.getWidth();
    }

    /**
     * Sets the dataslot text-field height
     */
    public void setHeight(String height) {
        formatInfo.setHeight(height);
    }

    public String getHeight() {
        return formatInfo.getHeight();
    }

    public void setRequired(String required) {
        formatInfo.setRequired(required);
    }

    public String getRequired() {
        return formatInfo.getRequired();
    }

    public void setPassword(String required) {
        formatInfo.setPassword(required);
    }

    public String getPassword() {
        return formatInfo.getPassword();
    }

    public void setPrecision(String precision) {
        formatInfo.setPrecision(precision);
    }

    public String getPrecision() {
        return formatInfo.getPrecision();
    }

    public void setScale(String scale) {
        formatInfo.setScale(scale);
    }

    public String getScale() {
        return formatInfo.getScale();
    }

    public void setMultiLine(String multiLine) {
        formatInfo.setMultiline(multiLine);
    }

    public String getMultiLine() {
        return formatInfo.getMultiline();
    }

    public void setAppendWith(String appendWith) {
        formatInfo.setAppendWith(appendWith);
    }

    public String getAppendWith() {
        return formatInfo.getAppendWith();
    }

    /**
     * Gets the JSP equivalent to evaluate this dataslot referece.
     */
    public String getJsp() {
        // The order of checks decides the getter. LONG, DATETIME, DOUBLE and BOOLEAN are matched
        // before the SBMUtil check. Any other type it accepts is read through the OpenEdge-mapped
        // class. Example: LONG "qty" gives bean.getPropLong("qty").
        if (CONST_TYPE.equals(getType())) {
            // A value abc becomes "abc", and an unset value becomes "".
            return (Const.Q + getValue() + Const.Q);
        } else if (LONG_TYPE.equals(getType())) {
            return ("bean.getPropLong(" + Const.Q + getName() + Const.Q + ")");
        } else if (DATETIME_TYPE.equals(getType())) {
            // The date getter's result is wrapped in a java.sql.Timestamp.
            return ("new java.sql.Timestamp(bean.getPropDate(" + Const.Q + getName() + Const.Q + "))");
        } else if (DOUBLE_TYPE.equals(getType())) {
            return ("bean.getPropDouble(" + Const.Q + getName() + Const.Q + ")");
        } else if (BOOLEAN_TYPE.equals(getType())) {
            return ("bean.getPropBoolean(" + Const.Q + getName() + Const.Q + ")");
        } else if (SBMUtil.isValidDataslotType(getType())) {
            // The getter name is built from the mapped class's simple name. A class named X gives
            // bean.getPropX("name").
            return ("bean.getProp" + OpenEdgeDatatypeFactory.getMappedOEClass(getType()).getSimpleName() + "(" + Const.Q + getName() + Const.Q + ")");
        }else if (MAP_TYPE.equals(getType())) {
            return ("bean.getPropMap(" + Const.Q + getName() + Const.Q + ")");
        } else if (STRING_TYPE.equals(getType()) || PASSWORD_TYPE.equals(getType())) {
            return ("bean.getPropString(" + Const.Q + getName() + Const.Q + ")");
        } else if (MSTRING_TYPE.equals(getType())) {
            return ("bean.getPropString(" + Const.Q + getName() + Const.Q + ")");
        } else if (SELECTSTRING_TYPE.equals(getType())) {
            return ("bean.getPropString(" + Const.Q + getName() + Const.Q + ")");
        } else if (MULTIPLESELECTSTRING_TYPE.equals(getType())) {
            return ("bean.getPropObject(" + Const.Q + getName() + Const.Q + ")");
        } else if (RADIOSTRING_TYPE.equals(getType())) {
            return ("bean.getPropString(" + Const.Q + getName() + Const.Q + ")");
        } else if (CHECKBOXSTRING_TYPE.equals(getType())) {
            return ("bean.getPropObject(" + Const.Q + getName() + Const.Q + ")");
        } else if (ITERATOR_TYPE.equals(getType())) {
            return ("bean.getPropString(" + Const.Q + getName() + Const.Q + ")");
        } else if (OBJECT_TYPE.equals(getType())) {
            return ("bean.getPropObject(" + Const.Q + getName() + Const.Q + ")");
        } else if (DECIMAL_TYPE.equals(getType())) {
                    return ("bean.getPropObject(" + Const.Q + getName() + Const.Q + ")");
        }else if (VECTOR_TYPE.equals(getType())) {
            return ("bean.getPropVector(" + Const.Q + getName() + Const.Q + ")");
        } else if (BSOBJECT_TYPE.equals(getType()) || DYNAMIC_CHOICES_TYPE.equals(getType()) || URL_TYPE.equals(getType())) {
            return ("bean.getPropBSObject(" + Const.Q + getName() + Const.Q + ")");
        } else if (XML_TYPE.equals(getType())) {
            return ("bean.getPropBSObject(" + Const.Q + getName() + Const.Q + ")");
        } else {
            // An unknown type is logged with its name and type. The method still returns a valid
            // empty string literal for the generated code.
            BizSoloLog.log("BizSolo_ERR_044", new String[]{getName(), getType()});
            return "\"\"";
        }
    }

    /**
     * Uses the raw fields, so an unset name or type prints as null, unlike getName and getType.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("Name: ");
        buff.append(name);
        buff.append(", type: ");
        buff.append(type);
        buff.append(", label: ");
        buff.append(getLabel());
        buff.append(", value: ");
        buff.append(value);
        buff.append(", choices: ");
        buff.append(getChoices());
        buff.append("\n");
        return buff.toString();
    }

}
