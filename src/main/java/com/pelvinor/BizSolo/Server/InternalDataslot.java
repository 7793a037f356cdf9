/*
 * Holds the attributes of one dataslot and maps numeric type codes to their internal, Java and
 * display names. The static types table is indexed by the TYPE_ constants, so TYPE_STRING through
 * TYPE_XML are its row numbers, and getType(String) turns an internal name back into that row.
 * Every constructor funnels into the twelve-argument one, which runs each setter so that null
 * strings and values become empty strings. Choices are kept as one separator-delimited string and
 * split on demand by getChoiceList; equals and hashCode work over the same eleven fields.
 */
package com.pelvinor.BizSolo.Server;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * InternalDataslot.java All attributes for individual dataslots are stored in
 * an object of this type. The object offers methods both for accessing
 * individual attributes and for handling all attributes of a dataslot at once.
 * 
 */
public class InternalDataslot implements Cloneable, Serializable {
    /**
     * Column positions within each row of types; the three name lookups below pick their column
     * with these.
     */
    private static final int INDEX_NAME_INTERNAL = 0;

    private static final int INDEX_NAME_JAVA = 1;

    private static final int INDEX_NAME_DISPLAY = 2;

    /**
     * Returned by getType(String) for an unknown name, and answered with "?" by the name lookups;
     * it is not a row of types.
     */
    public static final int TYPE_UNKNOWN = -1;

    /**
     * Codes 0 to 9 are row indexes into types, so their order must match the table rows.
     */
    public static final int TYPE_STRING = 0;

    public static final int TYPE_BOOLEAN = 1;

    public static final int TYPE_LONG = 2;

    public static final int TYPE_DOUBLE = 3;

    public static final int TYPE_OBJECT = 4;

    public static final int TYPE_DOCUMENT = 5;

    public static final int TYPE_URL = 6;

    public static final int TYPE_DECIMAL = 7;

    public static final int TYPE_DATETIME = 8;

    public static final int TYPE_XML = 9;

    /**
     * Rows follow the TYPE_ codes; several types share a Java name, e.g. DOCUMENT, URL and XML all
     * map to String and DATETIME to long.
     */
    private static final String types[][] = {
            // INDEX_NAME_INTERNAL INDEX_NAME_JAVA INDEX_NAME_DISPLAY
            { "STRING", "String", "String" }, { "BOOLEAN", "boolean", "Boolean" },
            { "LONG", "long", "Long" }, { "DOUBLE", "double", "Double" },
            { "OBJECT", "Object", "Object" }, { "DOCUMENT", "String", "Document" },
            { "URL", "String", "URL" }, { "DECIMAL", "Object", "Decimal" },
            { "DATETIME", "long", "DateTime" }, { "XML", "String", "XML" } };

    public static int getTypeCount() {
        return types.length;
    }

    /**
     * Precondition: index is -1 or between 0 and getTypeCount()-1; any other value, such as -2 or
     * 10, throws ArrayIndexOutOfBoundsException from the array access.
     */
    public static String getTypeInternalName(int index) {
        if (index == -1)
            return ("?");
        else
            return types[index][INDEX_NAME_INTERNAL];
    }

    public static String getTypeName(int index) {
        if (index == -1)
            return ("?");
        else
            return types[index][INDEX_NAME_DISPLAY];
    }

    public static String getTypeJavaName(int index) {
        if (index == -1)
            return ("?");
        else
            return types[index][INDEX_NAME_JAVA];
    }

    /**
     * Linear, case-sensitive scan of the internal-name column: "DECIMAL" yields 7, while "decimal"
     * or null yields -1.
     */
    public static int getType(String name) {
        int ret = -1;
        for (int i = 0; i < types.length; i++)
            if (types[i][INDEX_NAME_INTERNAL].equals(name)) {
                ret = i;
                break;
            }

        return ret;
    }

    private String name = "";

    private int type = 0;

    private Object value = "";

    private String choices = "";

    private boolean public_ = false;

    /**
     * Every constructor overwrites this through setPrecision, and the shorter constructors pass an
     * empty string; scale is handled the same way.
     */
    private String precision = "10";// default value for precision

    private String scale = "2";// default value for scale

    private String append = "";

    private boolean multiline = false;

    private boolean readonly = false;

    private boolean required = false;

    private String description = "";

    /**
     * Assigns through the setters so the null-to-empty rules also apply at construction;
     * description is stored as given, without that substitution.
     */
    public InternalDataslot(String _name, int _type, Object _value, String _choices,
            boolean _public, String _append, boolean _multiline, boolean _readonly,
            boolean _required, String _description, String _precision, String _scale) {
        setName(_name);
        setType(_type);
        setValue(_value);
        setChoices(_choices);
        setPublic(_public);
        setAppendWith(_append);
        setMultiLine(_multiline);
        setReadOnly(_readonly);
        setRequired(_required);
        setDescription(_description);
        setPrecision(_precision);
        setScale(_scale);
    }

    /**
     * Leaves precision and scale as empty strings.
     */
    public InternalDataslot(String name, int type, Object value, String choices,
            boolean _public, String append, boolean multiline, boolean readonly,
            boolean required, String description) {
        this(name, type, value, choices, _public, append, multiline, readonly, required,
                description, "", "");
    }

    /**
     * Defaults to not required with an empty description.
     */
    public InternalDataslot(String name, int type, Object value, String choices,
            boolean _public, String append, boolean multiline, boolean readonly) {
        this(name, type, value, choices, _public, append, multiline, readonly, false, "");
    }

    /**
     * Creates a public, editable, single-line string slot with empty name, value and choices.
     */
    public InternalDataslot() {
        this("", TYPE_STRING, "", "", true, "", false, false);
    }

    public final void setName(String _name) {
        name = (_name != null) ? _name : "";
    }

    public String getName() {
        return name;
    }

    public final void setType(int _type) {
        type = _type;
    }

    public int getType() {
        return type;
    }

    /**
     * A null value becomes the empty string, so getValue never returns null, which toString relies
     * on when it calls getValue().toString().
     */
    public final void setValue(Object _value) {
        value = (_value != null) ? _value : "";
    }

    public Object getValue() {
        return value;
    }

    public final void setChoices(String _choices) {
        choices = (_choices != null) ? _choices : "";
    }

    public String getChoices() {
        return choices;
    }

    public final void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public final void setPublic(boolean _public) {
        this.public_ = _public;
    }

    public boolean isPublic() {
        return public_;
    }

    public final void setAppendWith(String _append) {
        this.append = (_append != null) ? _append : "";
    }

    public String getAppendWith() {
        return append;
    }

    public final void setPrecision(String _precision) {
        this.precision = (_precision != null) ? _precision : "";
    }

    public String getPrecision() {
        return precision;
    }

    public final void setScale(String _scale) {
        this.scale = (_scale != null) ? _scale : "";
    }

    public String getScale() {
        return scale;
    }

    public final void setMultiLine(boolean _multiline) {
        this.multiline = _multiline;
    }

    public boolean isMultiLine() {
        return multiline;
    }

    public final void setReadOnly(boolean _readonly) {
        readonly = _readonly;
    }

    public boolean isReadOnly() {
        return readonly;
    }

    /**
     * Editable is the inverse view of readonly; both pairs of accessors share the one flag.
     */
    public void setEditable(boolean editable) {
        readonly = !editable;
    }

    public boolean isEditable() {
        return !readonly;
    }

    /**
     * Meant to hold one of the SELECT_ constants below; the setter stores any int without
     * checking.
     */
    private int selectCategory = 0;

    public static final int SELECT_NOT_USED = 0;

    public static final int SELECT_AVAILABLE = 1;

    public static final int SELECT_USED = 2;

    public void setSelectCategory(int categ) {
        selectCategory = categ;
    }

    public int getSelectCategory() {
        return selectCategory;
    }

    public static final String CSEP = "|";

    /**
     * StringTokenizer skips empty tokens, so "a||b|" gives {"a","b"}, and an empty or
     * separator-only string gives null rather than an empty array.
     */
    public String[] getChoiceList() {
        int count = 0;
        StringTokenizer tok = new StringTokenizer(choices, CSEP);
        if (tok.countTokens() == 0) {
            return null;
        }
        // countTokens is read before any token is consumed, so it still equals the total and sizes
        // the array exactly.
        String[] ret = new String[tok.countTokens()];
        while (tok.hasMoreTokens()) {
            ret[count++] = tok.nextToken();
        }
        return ret;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int hashCode() {
        // Combines the same eleven fields that equals compares, so equal slots hash alike;
        // description and selectCategory take part in neither. 1231 and 1237 are what
        // Boolean.hashCode gives for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((append == null) ? 0 : append.hashCode());
        result = prime * result + ((choices == null) ? 0 : choices.hashCode());
        result = prime * result + (multiline ? 1231 : 1237);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((precision == null) ? 0 : precision.hashCode());
        result = prime * result + (public_ ? 1231 : 1237);
        result = prime * result + (readonly ? 1231 : 1237);
        result = prime * result + (required ? 1231 : 1237);
        result = prime * result + ((scale == null) ? 0 : scale.hashCode());
        result = prime * result + type;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof admits subclasses, so a subclass instance can compare equal to a plain slot
        // with the same fields.
        if (!(obj instanceof InternalDataslot))
            return false;
        InternalDataslot other = (InternalDataslot) obj;
        if (append == null) {
            if (other.append != null)
                return false;
        } else if (!append.equals(other.append))
            return false;
        if (choices == null) {
            if (other.choices != null)
                return false;
        } else if (!choices.equals(other.choices))
            return false;
        if (multiline != other.multiline)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (precision == null) {
            if (other.precision != null)
                return false;
        } else if (!precision.equals(other.precision))
            return false;
        if (public_ != other.public_)
            return false;
        if (readonly != other.readonly)
            return false;
        if (required != other.required)
            return false;
        if (scale == null) {
            if (other.scale != null)
                return false;
        } else if (!scale.equals(other.scale))
            return false;
        if (type != other.type)
            return false;
        // value is compared with its own equals, so a String "5" and a Long 5 do not match.
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Lists every field except description and selectCategory, in the form ClassName [name=...,
     * ...].
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("");
        ret.append(getClass().getName()).append(" [");
        ret.append("name=").append(getName()).append(", ");
        ret.append("type=").append(getType()).append(", ");
        ret.append("value=").append(getValue().toString()).append(", ");
        ret.append("choices=").append(getChoices()).append(", ");
        ret.append("precision=").append(getPrecision()).append(", ");
        ret.append("scale = ").append(getScale()).append(", ");
        ret.append("public=").append(isPublic()).append(" ");
        ret.append("append=").append(getAppendWith()).append(", ");
        ret.append("multiline=").append(isMultiLine()).append(", ");
        ret.append("readonly=").append(isReadOnly()).append(", ");
        ret.append("required=").append(isRequired());

        ret.append(" ]");

        return ret.toString();
    }
}
