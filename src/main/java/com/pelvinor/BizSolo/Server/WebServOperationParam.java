package com.pelvinor.BizSolo.Server;

/**
 * WebServOperationParam.java A parameter of a web service operation: its
 * name, its value (a dataslot reference "@name" until it is resolved), and the
 * WSDL message and part it belongs to.
 */
public class WebServOperationParam implements Cloneable {

    private String name, message, part;
    private Object value;

    public WebServOperationParam() {
    }

    public WebServOperationParam(String name, Object value, String message, String part) {
        this.name = name;
        this.value = value;
        this.message = message;
        this.part = part;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getPart() { return part; }
    public void setPart(String part) { this.part = part; }

    /**
     * Shallow copy: the clone shares the same value object, so a mutable value changed through one
     * copy shows through the other.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            // Cannot happen while this class implements Cloneable. It is wrapped as an error so
            // callers need not catch a checked exception.
            throw new InternalError(ex.getMessage());
        }
    }

    public String toString() {
        return name + "=" + value + " (" + message + "/" + part + ")";
    }
}
