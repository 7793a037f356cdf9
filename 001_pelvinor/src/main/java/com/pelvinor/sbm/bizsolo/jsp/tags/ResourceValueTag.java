package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.util.NLog;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Usage within a trigger method: <br>
 * <li><code>&lt;bizsolo:resourceValue name=&quot;</code><i> NAME</i><code>&quot;
 * wsName=&quot;</code><i>WSNAME</i>&quot;/&gt; </code><br>
 * 
 * <li> NAME represents the name of the resource <br>
 * <li> WSNAME represents the workstep name of this triggerpoint<br>
 */
public class ResourceValueTag extends TagSupport {

    private String name = null;

    private String wsName = null;

    public static boolean toggled = false;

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

    public String getName() {
        return this.name;
    }

    public String getWsName() {
        return this.wsName;
    }

    /**
     * Writes the default value of the resource, read through the
     * <code>Bean</code> object from the session scope.
     * <p>
     * 
     * @return SKIP_BODY
     */
    public int doStartTag() throws JspException {
        
        NLog.bsl.debug("<bizsolo:resourceValue>  begin doStartTag()");
        Bean bean = (Bean) pageContext.getSession().getAttribute("bean");
        // Without a name nothing can be looked up, so only a warning is logged and nothing is
        // written. The message then reads "resource, null, not found."
        if (name == null) {
            NLog.bsl.warn("<bizsolo:resourceValue>  resource, " + name
                    + ", not found.");
            return SKIP_BODY;
        }
        if (NLog.bsl.isDebugEnabled()) {
            NLog.bsl
                    .debug("<bizsolo:resourceValue>  resource name: " + name);
            NLog.bsl.debug("<bizsolo:resourceValue>  bean contents: "
                    + String.valueOf(bean));
        }
        String val = null;
        JspWriter out = pageContext.getOut();
        try {
            // There is no mode attribute here. The AppInfo always comes from AppInfoKeeper, using
            // the bean's web app name.
            AppInfo appInfo = AppInfoKeeper.getAppInfo(bean
                    .getPropString("__webAppName"));
            val = appInfo.getResourceDefaultValue(name, wsName);
            NLog.bsl.debug("<bizsolo:resourceValue>  end doStartTag()");
            // String.valueOf writes the text "null" when the resource has no default value.
            out.write(String.valueOf(val));
        } catch (IOException ie) {
            throw new JspException(ie.getMessage());
        }
        NLog.bsl.debug("<bizsolo:resourceValue>  end doStartTag()");
        return SKIP_BODY;
    }

    /**
     * Name and workstep are reset so a reused instance does not carry them over.
     */
    public void release() {
        super.release();
        name = null;
        wsName = null;
    }
}
