/*
 * Writes one localized label into the page when the tag starts. The session's bean supplies the
 * web application name, its parent application and the user, and from these doStartTag gets an
 * AppInfo and the user's locale. The name processTemplateLabel_ takes the template label.
 * Otherwise the dataslot and link types read their labels from that AppInfo, and every other type
 * is looked up by getLabel in a resource bundle. When no source gives a label, the name attribute
 * itself is written.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.util.NLog;

import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p> Application label tag.
 */
public class LabelTag extends TagSupport {
    private String name = null; // attribute
    private String workstepName = null; // attribute
    private String type = null; // attribute

    /**
     * These values are compared against the type attribute in doStartTag, but WORKSTEP_TYPE is not
     * among them, so a workstep type falls to the resource bundle branch like any unmatched type.
     */
    public final static String DATASLOT_TYPE = "dataslot";
    public final static String LINK_TYPE = "link";
    public final static String WORKSTEP_TYPE = "workstep";

    private final static String BASE_NAME = "com.pelvinor.BizSolo.Server.BizSoloResources";

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorkstepName(String workstepName) {
        this.workstepName = workstepName;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getWorkstepName() {
        return this.workstepName;
    }

    public int doStartTag() throws JspException {
        NLog.bsl.debug("<bizsolo:label>  begin doStartTag()");
        HttpSession session = pageContext.getSession();
        // Every later lookup reads properties of this bean, so the tag stops here when the bean is
        // missing.
        Bean bean = (Bean) session.getAttribute("bean");
        if (bean == null)
            throw new JspException("Invalid State (bean is null)");

        String appName = bean.getPropString("__webAppName");
        String parentApp = bean.getPropString("__blParentApp");
        AppInfo appInfo = WebAppInfoKeeper.getAppInfo(appName, parentApp);
        String userName = bean.getPropString("bizsite_user");
        Locale locale = BizSoloUtil.getUserLocale(userName, bean, pageContext.getRequest(), session);

        if (NLog.bsl.isDebugEnabled()) {
            NLog.bsl.debug("<bizsolo:label>  application name: " + appName);
            NLog.bsl.debug("<bizsolo:label>  parent application name: " + parentApp);
            NLog.bsl.debug("<bizsolo:label>  bean contents: " + String.valueOf(bean));
            NLog.bsl.debug("<bizsolo:label>  user locale: " + locale);
        }

        String label = null;

        // The special name is checked before type, so type may be absent only for this name. If no
        // template label exists, the application name is shown instead; for example, an
        // application named Orders writes Orders.
        if ("processTemplateLabel_".equals(this.name)) {
            label = (String) appInfo.getTemplateLabel(locale);
            if (label == null)
                label = appName;
        } else if (type.equals(DATASLOT_TYPE)) {
            label = (String) appInfo.getDataslotLabel(name, workstepName, locale, false);
        } else if (type.equals(LINK_TYPE)) {
            label = (String) appInfo.getLinkLabel(name, locale);
        } else {
            label = getLabel(name, locale);
        }

        // Default to using label key as label value.
        if (label == null)
            label = this.name;

        // An IOException from the writer is swallowed, so a failed write leaves the label out but
        // does not stop the tag.
        try {
            JspWriter out = pageContext.getOut();
            out.write(label);
        } catch (IOException ioe) { /* eat me. */
        }

        NLog.bsl.debug("<bizsolo:label>  end doStartTag()");
        return Tag.SKIP_BODY;
    } // end doStartTag

    public void release() {
        super.release();
        this.name = null;
        this.type = null;
        this.workstepName = null;
    }

    /**
     * Returns null instead of throwing when the bundle for the locale or the key is missing, which
     * lets doStartTag fall back to the name; the miss is logged as an error.
     */
    private String getLabel(String name, Locale locale) {
        ResourceBundle rb = null;
        String label = null;
        try {
            rb = ResourceBundle.getBundle(BASE_NAME, locale);
            label = rb.getString(name);
        } catch (MissingResourceException mre) {
            NLog.bsl.error("<bizsolo:label>  " + mre.getMessage());
        }
        return label;
    }
}
