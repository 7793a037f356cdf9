// Stand-in for the BizLogic process server's dataslot: name, type and value, of a template or of a process instance.
package com.pelvinor.sbm.bizlogic.server.svo;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractDataSlot implements Serializable {

    private final String name;
    private final String type;
    private final List<String> choices;
    private final transient ProcessInstance owner;
    private Object value;

    AbstractDataSlot(String name, String type, Object value, List<String> choices, ProcessInstance owner) {
        this.name = name;
        this.type = type.toUpperCase();
        this.value = value;
        this.choices = choices;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    /** STRING, LONG, DOUBLE, DECIMAL, BOOLEAN, DATETIME, LIST, OBJECT, XML, DOCUMENT, ... */
    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Writes the value into the process instance the dataslot was read from. */
    public void save() throws RemoteException {
        if (owner == null)
            throw Store.error("Dataslot " + name + " belongs to a template, not to a process instance");
        owner.setValue(name, value);
    }

    public boolean hasChoices() {
        return !choices.isEmpty();
    }

    public boolean isString() {
        return "STRING".equals(type);
    }

    public boolean isLong() {
        return "LONG".equals(type);
    }

    public boolean isDouble() {
        return "DOUBLE".equals(type);
    }

    public boolean isDecimal() {
        return "DECIMAL".equals(type);
    }

    public boolean isDateTime() {
        return "DATETIME".equals(type);
    }

    public boolean isList() {
        return "LIST".equals(type);
    }

    public boolean isObject() {
        return "OBJECT".equals(type);
    }

    public boolean isXML() {
        return "XML".equals(type);
    }

    static AbstractDataSlot define(String name, String type, Object value, String... choices) {
        List<String> list = new ArrayList<String>();
        if (choices != null)
            Collections.addAll(list, choices);
        return new DataSlot(name, type, value, Collections.unmodifiableList(list), null);
    }

    /** A copy holding the given value, read from the given instance (null: from the template). */
    AbstractDataSlot copy(Object value, ProcessInstance owner) {
        return new DataSlot(name, type, value, choices, owner);
    }

    @Override
    public String toString() {
        return name + "(" + type + ")=" + value;
    }

    private static final class DataSlot extends AbstractDataSlot {
        DataSlot(String name, String type, Object value, List<String> choices, ProcessInstance owner) {
            super(name, type, value, choices, owner);
        }
    }
}
