package com.pelvinor.BizSolo.Server;

/**
 * This class will act as the Data store in the scripts.
*/
public class Ds implements NamedObject {

    /**Type CONST, data store is a constant*/
    public static final String CONST_TYPE = "CONST";
    /**Type STRING, attribute type is String*/
    public static final String STRING_TYPE = "STRING";
    /**Type LONG, attribute type is Long*/
    public static final String LONG_TYPE = "LONG";
    /**Type DATETIME, attribute type is Date */
    public static final String DATETIME_TYPE = "DATETIME";
    /**Type DECIMAL, attribute type is Decimal*/
    public static final String DECIMAL_TYPE = "DECIMAL";
    /**Type BOOLEAN, attribute type is Boolean*/
    public static final String BOOLEAN_TYPE = "BOOLEAN";
    /**Type DOUBLE,  attribute type is Double*/
    public static final String DOUBLE_TYPE = "DOUBLE";
    /**Type DOCUMENT */
    public static final String DOCUMENT_TYPE = "DOCUMENT";
    /**Type URL */
    public static final String URL_TYPE = "URL";
    /**Type XML */
    public static final String XML_TYPE = "XML";
    /**Type LIST*/
    public static final String VECTOR_TYPE = "LIST";
    /**Type MAP*/
    public static final String MAP_TYPE = "MAP";
    /**Type OBJECT*/
    public static final String BSOBJECT_TYPE = "OBJECT";
    /**Type BSOBJECT*/
    public static final String OBJECT_TYPE = "BSOBJECT";
    /**Type textarea, multi line string*/
    public static final String MSTRING_TYPE = "textarea";
    /**Type radio*/
    public static final String RADIOSTRING_TYPE = "radio";
    /**Type checkbox*/
    public static final String CHECKBOXSTRING_TYPE = "checkbox";
    /**Type combo*/
    public static final String SELECTSTRING_TYPE = "combo";
    /**Type multiple selectstring*/
    public static final String MULTIPLESELECTSTRING_TYPE = "select";
    /**Dynamic choices type ds*/
    public static final String DYNAMIC_CHOICES_TYPE = "DYNCHOICES";
    /**Type password*/
    public static final String PASSWD_TYPE = "Password";
    /**Type iterator*/
    public static final String ITERATOR_TYPE = "ITERATOR";
    /**ds used for page name of exception page redirection */
    public static final String DS_EXCP_DS = "@EXCP_DS";
    /**ds to specify return page for server event triggers */
    public static final String DS_RETURNPAGE = "returnPage";
    /**user defined ds*/
    public static final String UD_DS = "UserDefinedDS";

    /**
     * Each Ds has one format object, created here and never replaced. The label, choices, size and
     * other format setters below write into it, and getFormatInfo hands out this same instance, so
     * changes made through either are seen by both.
     */
    private final DsFormatInfo formatInfo = new DsFormatInfo();

    /**
     * The name, type and value fields may hold null. Their getters turn null into an empty string.
     */
    private String name;
    private String description; 	
    private String type;
    private String value;

    /**
     * Set the name of the Ds.
     * @param name name of the DS
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Get the name of the Ds.
     */
    public String getName() {
        // An unnamed Ds gives "" here, so getJsp would emit a lookup such as
        // bean.getPropString("").
        if(name == null)
            return "";
        return this.name;
    }
    /**
     * Set the description of the Ds.
     * @param desc description of the DS
     */
    public void setDescription(String desc) {
        this.description = desc;
    }
    /**
     * Get the description of the Ds.
     */
    public String getDescription() {
        return this.description;
    }
    /**
     * Set the type of the Ds.
     * @param type type of the DS
     * @see #getType()
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Get the type of the Ds, or an empty string if none is set.
     * The known types are the *_TYPE constants of this class.
     */
    public String getType() {
        // An unset type gives "", which matches no constant, so getJsp treats it as unknown and
        // logs it.
        if(type == null)
            return "";
        return this.type;
    }
    /**
     * Set the value of the Ds.
     * @param value value of the Ds
     */
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * Get the value of the Ds.
     */
    public String getValue() {
        // For a CONST Ds with no value, this makes getJsp return an empty quoted string.
        if(value == null)
            return "";
        return this.value;
    }
    /**
     * Get the format info object.
     */
    public DsFormatInfo getFormatInfo() {
        return formatInfo;
    }

    /**
    * Set the choices
    * @param choices choices string
    */
    public void setChoices(String choices) {
        formatInfo.setChoices(choices);
    }

    /**
     * Get the choices.
     */
    public String getChoices() {
        return formatInfo.getChoices();
    }

    /**
     * Set the label for the Ds.
     * @param label label
     */
    public void setLabel(String label) {
        formatInfo.setLabel(label);
    }

    /**
     * Get the label for the Ds.
     */
    public String getLabel() {
        return formatInfo.getLabel();
    }

    /**
     * Set the editable for Ds.
     * @param edit editable
     */
    public void setEditable(String edit) {
        formatInfo.setEditable(edit);
    }

    /**
     * Get the editable for Ds.
     */
    public String getEditable() {
        return formatInfo.getEditable();
    }

    /**
     * Set the size of the Ds.
     * @param size size
     */
    public void setSize(String size) {
        formatInfo.setSize(size);
    }

    /**
     * Get the size of the Ds.
     */
    public String getSize() {
        return formatInfo.getSize();
    }

    /**
     * Set the length of the Ds.
     * @param length length
     */
    public void setLength(String length) {
        formatInfo.setLength(length);
    }

    /**
     * Get the length of the Ds.
     */
    public String getLength() {
        return formatInfo.getLength();
    }

    /**
     * Set the width of the Ds.
     * @param width width
     */
    public void setWidth(String width) {
        formatInfo.setWidth(width);
    }

    /**
     * Get the width of the Ds.
     */
    public String getWidth() {
        return formatInfo.getWidth();
    }

    /**
     * Set the height.
     * @param height height
     */
    public void setHeight(String height) {
        formatInfo.setHeight(height);
    }

    /** get the height */
    public String getHeight() {
        return formatInfo.getHeight();
    }

    /**
     * Set the required for Ds.
     * @param required required
     */
    public void setRequired(String required) {
        formatInfo.setRequired(required);
    }

    /** get whether the ds is required or not */
    public String getRequired() {
        return formatInfo.getRequired();
    }

    /**
     * Set the password for Ds.
     * @param password password
     */
    public void setPassword(String password) {
        formatInfo.setPassword(password);
    }

    /** get whether the ds is a password or not */
    public String getPassword() {
        return formatInfo.getPassword();
    }

    /**
     * Set the precision for Ds.
     * @param precision precision
     */
    public void setPrecision(String precision) {
        formatInfo.setPrecision(precision);
    }

    /** 
     * get the precision 
     * @see #setPrecision(String)
    */
    public String getPrecision() {
        return formatInfo.getPrecision();
    }

    /**
     * Set the scale for Ds.
     * @param scale scale
     */
    public void setScale(String scale) {
        formatInfo.setScale(scale);
    }

    /** get the scale */
    public String getScale() {
        return formatInfo.getScale();
    }

    /**
     * Set the multilinestring for Ds.
     * @param str string
     */
    public void setMultiLine(String str) {
        formatInfo.setMultiline(str);
    }

    /** get whether the ds is multiline or not */
    public String getMultiLine() {
        return formatInfo.getMultiline();
    }

    /**
     * Set append field.
     * @param append field
     */
    public void setAppendWith(String append) {
        formatInfo.setAppendWith(append);
    }

    /** get the append field */
    public String getAppendWith() {
        return formatInfo.getAppendWith();
    }

    /**
     * Returns the JSP expression that reads this ds from the bean, based on its type.
     */
    public String getJsp() {
        // Builds Java source text for the bean lookup rather than reading a value. Types are
        // matched with case-sensitive equals, so "password" does not match PASSWD_TYPE, which
        // holds "Password". For example, a LONG Ds named qty gives bean.getPropLong("qty").
        // OBJECT_TYPE holds "BSOBJECT" and maps to getPropObject, while BSOBJECT_TYPE holds
        // "OBJECT" and maps to getPropBSObject.
        if (CONST_TYPE.equals(getType()))
            return "\"" + getValue() + "\"";
        else if(LONG_TYPE.equals(getType()))
            return "bean.getPropLong(\"" + getName() + "\"" + ")";
        else if(DATETIME_TYPE.equals(getType()))
            return "new java.sql.Timestamp(bean.getPropDate(\"" + getName() + "\"" + "))";
        else if(DOUBLE_TYPE.equals(getType()))
            return "bean.getPropDouble(\"" + getName() + "\"" + ")";
        else if(BOOLEAN_TYPE.equals(getType()))
            return "bean.getPropBoolean(\"" + getName() + "\"" + ")";
        else if(MAP_TYPE.equals(getType()))
            return "bean.getPropMap(\"" + getName() + "\"" + ")";
        else if(STRING_TYPE.equals(getType()) || PASSWD_TYPE.equals(getType()) || MSTRING_TYPE.equals(getType()))
            return "bean.getPropString(\"" + getName() + "\"" + ")";
        else if(SELECTSTRING_TYPE.equals(getType()))
            return "bean.getPropString(\"" + getName() + "\"" + ")";
        else if(MULTIPLESELECTSTRING_TYPE.equals(getType()))
            return "bean.getPropObject(\"" + getName() + "\"" + ")";
        else if(RADIOSTRING_TYPE.equals(getType()))
            return "bean.getPropString(\"" + getName() + "\"" + ")";
        else if(CHECKBOXSTRING_TYPE.equals(getType()))
            return "bean.getPropObject(\"" + getName() + "\"" + ")";
        else if(ITERATOR_TYPE.equals(getType()))
            return "bean.getPropString(\"" + getName() + "\"" + ")";
        else if(OBJECT_TYPE.equals(getType()))
            return "bean.getPropObject(\"" + getName() + "\"" + ")";
        else if(DECIMAL_TYPE.equals(getType()))
            return "bean.getPropObject(\"" + getName() + "\"" + ")";
        else if(VECTOR_TYPE.equals(getType()))
            return "bean.getPropVector(\"" + getName() + "\"" + ")";
        else if(BSOBJECT_TYPE.equals(getType()))
            return "bean.getPropBSObject(\"" + getName() + "\"" + ")";
        else if(DYNAMIC_CHOICES_TYPE.equals(getType()))
            return "bean.getPropBSObject(\"" + getName() + "\"" + ")";
        else if(URL_TYPE.equals(getType()))
            return "bean.getPropBSObject(\"" + getName() + "\"" + ")";
        else if(XML_TYPE.equals(getType()))
            return "bean.getPropBSObject(\"" + getName() + "\"" + ")";
        else {
            // Reached for an empty type, for DOCUMENT_TYPE, which has no branch above, and for any
            // other unmatched string. The name and type are logged as the arguments of
            // BizSolo_ERR_044.
            String[] args = {getName(), getType()};
            BizSoloLog.log("BizSolo_ERR_044", args);
            // An empty string literal still gives the caller a well formed expression.
            return "\"\"";
        }
    }

    /**
    * Return the (name, type, label, value, choices) as a pretty string
    */
    public String toString() {
        // Name, type and value are read from the fields, so unset ones print as "null". Label and
        // choices come through getters and print as empty. The trailing newline puts each Ds on
        // its own line when several are appended.
        StringBuffer buff= new StringBuffer();
        buff.append("Name: ");
        buff.append(this.name);
        buff.append(", type: ");
        buff.append(this.type);
        buff.append(", label: ");
        buff.append(this.getLabel());
        buff.append(", value: ");
        buff.append(this.value);
        buff.append(", choices: ");
        buff.append(this.getChoices());
        buff.append("\n");
        return buff.toString();
    }
}
