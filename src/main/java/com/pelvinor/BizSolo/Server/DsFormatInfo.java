package com.pelvinor.BizSolo.Server;

/**
 * Class meant to hold the format information of data store
 */
public class DsFormatInfo implements NamedObject
{
    /**
     * Every field is a nullable String stored as given, even yes/no style settings such as
     * required, editable, password and multiline. Nothing here parses or checks them, and each
     * getter turns null into "".
     */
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
    /**
     * Ds keeps its own name and type, and its setName and setType do not write these two fields.
     * They stay unset unless they are set on this object directly.
     */
    private String type;
    private String choices;

    /** set the name */
    public void setName(String name)
    {
        // Stored as given, null included, and getName reports null as "".
        this.name = name;
    }
    /** get the name */
    public String getName()
    {
        if(name == null)
            return "";
        return name;
    }
    /** set the choices */
    public void setChoices(String choices)
    {
        // Kept as a single string. Ds.setChoices and Ds.getChoices pass straight through to this
        // field.
        this.choices = choices;
    }
    /** get the choices */
    public String getChoices()
    {
        if(choices == null)
            return "";
        return this.choices;
    }
    /**
    *  @param label of the ds
     */
    public void setLabel(String label)
    {
        this.label = label;
    }
    /** get the label */
    public String getLabel()
    {
        if(label == null)
            return "";
        return this.label;
    }
    /**
     *  @param type of the ds
     */
    public void setType(String type)
    {
        this.type = type;
    }
    /** get the type */
    public String getType()
    {
        if(type == null)
            return "";
        return this.type;
    }
    /**
     * @param editable editability of the ds
     */
    public void setEditable(String editable)
    {
        this.editable = editable;
    }
    /** get editability */
    public String getEditable()
    {
        if(editable == null)
            return "";
        return this.editable;
    }
    /**
     *  @param multiLine multiline of the ds
     */
    public void setMultiline(String multiLine)
    {
        this.multiline = multiLine;
    }
    /** get multiline */
    public String getMultiline()
    {
        if(multiline == null)
            return "";
        return multiline;
    }
    /**
     *  @param appendWith string to append to the ds name
     */
    public void setAppendWith(String appendWith)
    {
        this.appendWith = appendWith;
    }
    /** get appendWith whether to append any string to ds name  */
    public String getAppendWith()
    {
        if(appendWith == null)
            return "";
        return this.appendWith;
    }
    /**
     *  @param size size of the field
     */
    public void setSize(String size)
    {
        this.size = size;
    }
    /** get the size of the datastore */
    public String getSize()
    {
        if(size == null)
            return "";
        return this.size;
    }
    /**
     *  @param length length of the field
     */
    public void setLength(String length)
    {
        this.length = length;
    }
    /** get the length of the datastore */
    public String getLength()
    {
        if(length == null)
            return "";
        return this.length;
    }
    /**
     *  @param width width of the field
     */
    public void setWidth(String width)
    {
        this.width = width;
    }
    /** get the width of the datastore */
    public String getWidth()
    {
        if(width == null)
            return "";
        return this.width;
    }
    /**
     *  @param height height of the field
     */
    public void setHeight(String height)
    {
        this.height = height;
    }
    /** get the height of the datastore */
    public String getHeight()
    {
        if(height == null)
            return "";
        return this.height;
    }
    /**
     *  @param required is a required field
     */
    public void setRequired(String required)
    {
        this.required = required;
    }
    /** 
     *  get whether the field is required
     *  @see #setRequired(java.lang.String)
      */
    public String getRequired()
    {
        if(required == null)
            return "";
        return this.required;
    }
    /**
     *  @param password is a password field
     */
    public void setPassword(String password)
    {
        this.password = password;
    }
    /** 
     *  get whether the field is a password field
     *  @see #setPassword(java.lang.String)
      */
    public String getPassword()
    {
        if(password == null)
            return "";
        return this.password;
    }
    /**
     *  @param precision decimal precision of the field
     */
    public void setPrecision(String precision)
    {
        this.precision = precision;
    }
    /** get the precision of the field */
    public String getPrecision()
    {
        if(precision == null)
            return "";
        return this.precision;
    }
    /**
     *  @param scale scale of the field
     */
    public void setScale(String scale)
    {
        this.scale = scale;
    }
    /** get the scale of the field */
    public String getScale()
    {
        if(scale == null)
            return "";
        return this.scale;
    }

    /**
     * Falls back to Object.toString, which gives the class name and hash code rather than any
     * field. Ds.toString, by contrast, prints its values.
     */
    public String toString() {
        return super.toString();
    }
}
