package com.pelvinor.BizSolo.Server;

/**
 * Holds a dataslot's display settings as plain strings, without parsing. Every getter returns an
 * empty string for null, so callers can use equals without null checks.
 */
public class DsFormatInfo implements NamedObject {

    private String name;
    private String label;
    private String required;
    private String editable;
    private String size;
    private String length;
    private String width;
    private String height;
    private String password;
    private String multiline;
    private String appendWith;
    private String precision;
    private String scale;
    private String type;
    private String choices;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        if (name == null)
            return Const.ES;
        else
            return name;
    }

    /**
     * Sets the choices for this dataslot (This being a String containing coma separated
     * java constants correctly enclosed in double quotes ')
     */
    public void setChoices(String choices) {
        this.choices = choices;
    }

    /**
      * Gets the list of choices for the possible value selection
      */
     public String getChoices() {
         if (choices == null)
             return Const.ES;
         else
             return choices;
     }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the label attribute of the dataslot. The label is the text which is displayed to the user before the dataslot
     * value. For example: if label is <b>Name</b>, end the dataslot is a string, user will see "Name: [                 </b>]"
     *
     */
    public String getLabel() {
        if (label == null)
            return Const.ES;
        else
            return label;
    }

    /**
     * Kept apart from Ds.getType; Ds does not delegate its type here.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        if (type == null)
            return Const.ES;
        else
            return type;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getEditable() {
        if (editable == null)
            return Const.ES;
        else
            return editable;
    }

    /**
     * Ds reaches this through setMultiLine, with a capital L.
     */
    public void setMultiline(String multiline) {
        this.multiline = multiline;
    }

    public String getMultiline() {
        if (multiline == null)
            return Const.ES;
        else
            return multiline;
    }

    public void setAppendWith(String str) {
        this.appendWith = str;
    }

    public String getAppendWith() {
        if (appendWith == null)
            return Const.ES;
        else
            return appendWith;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Gets the dataslot text-field size
     */
    public String getSize() {
        if (size == null)
            return Const.ES;
        else
            return size;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        if (length == null)
            return Const.ES;
        else
            return length;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Gets the dataslot text-field width
     */
    public String getWidth() {
        if (width == null)
            return Const.ES;
        else
            return width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Gets the dataslot text-field height
     */
    public String getHeight() {
        if (height == null)
            return Const.ES;
        else
            return height;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getRequired() {
        if (required == null)
            return Const.ES;
        else
            return required;
    }

    /**
     * The parameter is named required, but it sets the password flag.
     */
    public void setPassword(String required) {
        this.password = required;
    }

    public String getPassword() {
        if (password == null)
            return Const.ES;
        else
            return password;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getPrecision() {
        if (precision == null)
            return Const.ES;
        else
            return precision;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getScale() {
        if (scale == null)
            return Const.ES;
        else
            return scale;
    }

    /**
     * Falls back to Object.toString, which gives the class name and hash, not the field values.
     */
    public String toString() {
        return super.toString();
    }
}
