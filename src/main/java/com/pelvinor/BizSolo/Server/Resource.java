package com.pelvinor.BizSolo.Server;

/**
 * Resource.java A resource of a process (name, unit and cost per unit) as
 * declared by the &lt;Resource&gt; element of the process template.
 */
public class Resource implements NamedObject {

    private String name, unit, costPerUnit;

    public void setName(String name) { this.name = name; }
    /**
     * Gives "" for an unset name, while toString prints "null" for an unset name, unit or cost.
     */
    public String getName() { return name == null ? "" : name; }

    public void setUnit(String unit) { this.unit = unit; }

    public void setCostPerUnit(String costPerUnit) { this.costPerUnit = costPerUnit; }

    public String toString() {
        return "Resource: " + name + ", unit: " + unit + ", costPerUnit: " + costPerUnit;
    }
}
