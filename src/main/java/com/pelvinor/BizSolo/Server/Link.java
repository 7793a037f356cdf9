/*
 * Holds the name, kind, target, text, image, condition and submit flag of one link on a page.
 * Setters store values as given, and the getters for name, target, text, image and condition turn
 * null into an empty string; setType alone checks its input against the six kind constants.
 * toString chooses which extra fields to print from the kind.
 */
package com.pelvinor.BizSolo.Server;

/**
 * Link.java A named link of a page, with its type, target, text, image and
 * condition.
 * 
 */
public class Link implements NamedObject {
    /** used when link moves to next page. */
    public static final String SUBMIT_LINK = "SUBMIT";

    /** used when link causes text to be displayed. */
    public static final String TEXT_LINK = "TEXT";

    /** used when link causes image to be displayed. */
    public static final String IMAGE_LINK = "IMAGE";

    /** used when link moves to next page depending on condition(s). */
    public static final String CONDITION_LINK = "CONDITION";

    /**
     * Fallback kind that setType stores when its argument is not recognised.
     */
    public static final String UNCONDITION_LINK = "UNCONDITION";

    public static final String EXTERN_LINK = "EXTERN";

    private String name;

    private String type;

    private String Target;

    private String Text;

    private String Image;

    private String Condition;

    private boolean isSubmit = false;

    public Link() {
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return (name == null) ? "" : name;
    }

    /**
     * Starts from UNCONDITION_LINK so an unknown or null kind is logged and leaves that fallback.
     * A match is case-insensitive but the argument is kept as given: "submit" is stored as
     * "submit", not "SUBMIT", which is why toString compares kinds ignoring case.
     */
    public void setType(String type) {
        this.type = UNCONDITION_LINK;
        if (!(SUBMIT_LINK.equalsIgnoreCase(type) || TEXT_LINK.equalsIgnoreCase(type)
                || IMAGE_LINK.equalsIgnoreCase(type) || CONDITION_LINK.equalsIgnoreCase(type)
                || UNCONDITION_LINK.equalsIgnoreCase(type) || EXTERN_LINK
                    .equalsIgnoreCase(type))) {
            String[] msgArgs = { type, getName() };
            BizSoloLog.log("BizSolo_ERR_060", msgArgs);
        } else {
            this.type = type;
        }
    }

    /**
     * Null until setType has been called.
     */
    public String getType() {
        return type;
    }

    public String getTarget() {
        return null == Target ? "" : Target;
    }

    public void setTarget(String target) {
        Target = target;
    }

    public String getImage() {
        return null == Image ? "" : Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getCondition() {
        return null == Condition ? "" : Condition;
    }

    public void setCondition(String condition) {
        Condition = condition;
    }

    public String getText() {
        return Text == null ? "" : Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or null all give
     * false.
     */
    public void setSubmit(String submit) {
        isSubmit = Boolean.valueOf(submit).booleanValue();
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public String toString() {
        String mesg = " Link Object: ";
        mesg += "Name: " + name + " ";
        mesg += "Target: " + getTarget();
        // The kind checks are separate ifs, but one stored kind can match at most one of them.
        if (SUBMIT_LINK.equalsIgnoreCase(getType())) {
            mesg += " Submit: " + getText();
        }
        if (TEXT_LINK.equalsIgnoreCase(getType())) {
            mesg += " Text: " + getText();
            if (isSubmit) {
                mesg += "Submit data = TRUE";
            }
        }
        if (IMAGE_LINK.equalsIgnoreCase(getType())) {
            mesg += " Image: " + getImage();
            if (isSubmit) {
                mesg += "Submit data = TRUE";
            }
        }
        if (CONDITION_LINK.equalsIgnoreCase(getType())) {
            mesg += " Condition: " + getCondition();
        }
        mesg += "\n";
        return mesg;
    }

}
