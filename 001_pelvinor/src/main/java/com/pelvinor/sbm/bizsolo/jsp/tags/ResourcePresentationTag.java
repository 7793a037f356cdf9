package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.BSDouble;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * This class contains the following public methods: <code>setName
 * setStyleClass setWritePerm setRequired</code>
 */
public class ResourcePresentationTag extends TagSupport {

    /**
     * Default size and maxlength, both "20", used when the attribute is omitted or empty. They go
     * into presentationArgs unchanged as strings.
     */
    private static final String TEXT_FIELD_SIZE = "20";

    private static final String TEXT_FIELD_MAX_LENGTH = "20";

    private static final String APPLICATION_MODE = "STANDALONE";

    private static final String EMPTY_STRING = "";

    private Bean bean = null;

    private Hashtable presentationArgs = null;

    private String name = null;

    private String wsName = null;

    private String styleClass = null;

    private String writePerm = Boolean.TRUE.toString();

    private String required = Boolean.FALSE.toString();

    private String label = EMPTY_STRING;

    private String size = TEXT_FIELD_SIZE;

    private String maxlength = TEXT_FIELD_MAX_LENGTH;

    private String mode = APPLICATION_MODE;

    /**
     * Creates an <code>ResourcePresentationTag</code> and initiates the
     * variable <code>presentationArgs</code> with a new Hashtable.
     */
    public ResourcePresentationTag() {
        // The table is created once per instance. release clears it rather than replacing it.
        presentationArgs = new Hashtable();
    }

    /** Initialize all the variables. */
    public void release() {
        bean = null;
        // Clearing also drops the styleClass entry, which is put only when set. Otherwise a later
        // use without styleClass would inherit the previous one.
        presentationArgs.clear();
        name = null;
        styleClass = null;
        writePerm = Boolean.TRUE.toString();
        required = Boolean.FALSE.toString();
        label = EMPTY_STRING;
        size = TEXT_FIELD_SIZE;
        maxlength = TEXT_FIELD_MAX_LENGTH;
        mode = APPLICATION_MODE;
        super.release();
    }

    /**
     * Sets the resource name for this tag.
     * <p>
     * 
     * @param name the name of the resource attribute
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setWsName(String wsName) {
        this.wsName = wsName;
    }

    /**
     * Sets the style class name for this tag.
     * <p>
     * 
     * @param styleClass the style class name of this tag
     */
    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    /**
     * Sets the write permission of the field to this tag
     * <p>
     * 
     * @param writePerm write permission of the resource attribute represented by this tag
     */
    public void setWritePerm(String writePerm) {
        this.writePerm = writePerm;
    }

    /**
     * Sets the constraint of the field, represented by this tag, to this tag
     * <p>
     * 
     * @param required constraint true or false of the resource attribute
     */
    public void setRequired(String required) {
        this.required = required;
    }

    /**
     * Set label of the field to the label attribute of the text field tag
     * <p>
     * 
     * @param label the label of the resource attribute
     */
    public void setLabel(String label) {
        // Null or empty values are ignored here and in setSize, setMaxlength and setMode, so the
        // default stays. setName, setStyleClass, setWritePerm and setRequired store any value as
        // given.
        if (label != null && label.length() != 0)
            this.label = label;
    }

    /**
     * Set size of the field to the size attribute of the text field tag
     * <p>
     * 
     * @param size the size of the text field for the array attribute to the
     *        size attribute of the text field
     */
    public void setSize(String size) {
        if (size != null && size.length() != 0)
            this.size = size;
    }

    /**
     * Set max length of the field to the max length attribute of the text field
     * tag
     * <p>
     * 
     * @param maxlength the max length of the text field for the array attribute
     *        to the maxlength attribute of the text field
     */
    public void setMaxlength(String maxlength) {
        if (maxlength != null && maxlength.length() != 0)
            this.maxlength = maxlength;
    }

    /**
     * Sets the application mode *
     * 
     * @param mode the mode
     */
    public void setMode(String mode) {
        if (mode != null && mode.length() != 0)
            this.mode = mode;
    }

    /**
     * Returns SKIP_BODY after performing the following:
     * <ul>
     * <li>Retrieves the user's locale (with the help of {@link UserLocaleManager})
     * <li>Retrieves the <code>AppInfo</code> object for the application
     * <li>Sets pertinent keys and values in presentationArgs
     * </ul>
     * 
     * @return SKIP_BODY
     */
    public int doStartTag() throws JspException {
        boolean toggled = ResourceValueTag.toggled;
        HttpSession session = pageContext.getSession();
        try {
            // A new session cannot hold the bean yet, so it is reported as expired before the bean
            // lookup.
            if (session.isNew())
                throw new JspException(
                        "HTTP session expired. Please restart application.");
        } catch (JspException je) {
            throw je;
        }
        try {
            bean = (Bean) session.getAttribute("bean");
            if (bean == null)
                throw new JspException(
                        "BizSoloBean not found in the session scope");
        } catch (JspException je) {
            throw je;
        }
        String appThemeBase = "/sbm/bpmportal/css/"
                + SBMConf.BPMPORTAL_APPLICATION_THEME;
        // Hashtable rejects null values, so styleClass is added only when it is set.
        if (styleClass != null)
            presentationArgs.put("styleClass", styleClass);
        // Everything doEndTag needs is staged in presentationArgs, including the AppInfo under
        // "appInfo". doEndTag reads it back, so it relies on doStartTag having run first.
        presentationArgs.put("appThemeBase", appThemeBase);
        presentationArgs.put("required", required);
        // Validation type is double, matching the BSDouble that doEndTag creates.
        presentationArgs.put("validationType", "double");
        presentationArgs.put("label", label);
        presentationArgs.put("size", size);
        presentationArgs.put("maxlength", maxlength);
        presentationArgs.put("writePerm", writePerm);
        String username = bean.getPropString("bizsite_user");
        Log.log("User information found for username <" + username + ">.",
                1);
        Locale userLocale = UserLocaleManager.getUserLocale(username,
                pageContext.getRequest());
        presentationArgs.put("locale", userLocale);
        String webappname = (String) bean.getPropString("__webAppName");
        AppInfo appInfo = null;
        // Only the exact string "BizSite" uses AppInfoKeeper. The default "STANDALONE" and every
        // other value use WebAppInfoKeeper with the parent app from the bean.
        if ("BizSite".equals(mode))
            appInfo = AppInfoKeeper.getAppInfo(webappname);
        else {
            String parentWebAppName = (String) bean.getPropString("__blParentApp");
            appInfo = WebAppInfoKeeper.getAppInfo(webappname,
                    parentWebAppName);
        }
        presentationArgs.put("appInfo", appInfo);
        if (toggled)
            BSObject.z++;
        return SKIP_BODY;
    }

    /**
     * Returns EVAL_PAGE. Creates a BSDouble object and sets its name to the name
     * associated with this tag. Determines the presentation returned by that
     * object using the <code>presentationArgs</code> and the value of
     * writePerm. Writes the presentation.
     * 
     * @return EVAL_PAGE
     */
    public int doEndTag() throws JspException {
        boolean toggled = ResourceValueTag.toggled;
        HttpSession session = pageContext.getSession();
        try {
            if (session.isNew())
                throw new JspException(
                        "HTTP session expired. Please restart application.");
        } catch (Exception e) {
            throw e;
        }
        try {
            bean = (Bean) session.getAttribute("bean");
            if (bean == null)
                throw new JspException(
                        "BizSoloBean not found in the session scope");
        } catch (Exception e) {
            throw e;
        }
        BSObject obj = new BSDouble();
        // The object is named under the "resources." prefix while its label keeps the bare name.
        // For example, name "rate" gives "resources.rate".
        String attr = "resources." + name;
        obj.setName(attr);
        obj.setLabel(name);
        JspWriter out = pageContext.getOut();
        try {
            AppInfo appInfo = (AppInfo) presentationArgs.get("appInfo");
            // The default value must parse as a double. A null or non-numeric value throws, and
            // the catch below logs it and rethrows it as a JspException, so nothing is written.
            obj.setValue(Double.valueOf(appInfo.getResourceDefaultValue(name, wsName)));
            // new Boolean(String) is true only for "true" in any letter case. Every other
            // writePerm, including null, passes false.
            String presentation = obj.getPresentation(new Boolean(writePerm)
                    .booleanValue(), presentationArgs);
            // A null presentation is written as an empty string.
            if (presentation == null)
                presentation = EMPTY_STRING;
            out.write(presentation);
        } catch (Exception e) {
            Log.log(e.getMessage(), e);
            throw new JspException(e.getMessage());
        }
        try {
            if (BSObject.z != 0) {
                ResourceValueTag.toggled = !toggled;
            }
        } catch (Exception e) {
            throw e;
        }
        return EVAL_PAGE;
    }
}
