/*
 * Declares a dataslot on the session's "bean" object from JSP tag attributes. doStartTag works out
 * the slot's raw value from the value attribute, from app info when the bean is refreshing, or
 * from a request parameter, and splits it and the choices attribute into the values and choices
 * vectors. doEndTag then picks a BSObject subclass by the type attribute, copies name, label,
 * value, values and choices into it, and stores it on the bean under the dataslot name. The two
 * methods share the bean, value, values and choices fields, so doStartTag must run first in the
 * same tag use. doEndTag clears those fields afterwards so a reused handler starts empty.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.beans.BSBoolean;
import com.pelvinor.BizSolo.beans.BSBusinessObject;
import com.pelvinor.BizSolo.beans.BSCBusinessObject;
import com.pelvinor.BizSolo.beans.BSCheckBox;
import com.pelvinor.BizSolo.beans.BSDocument;
import com.pelvinor.BizSolo.beans.BSDouble;
import com.pelvinor.BizSolo.beans.BSLong;
import com.pelvinor.BizSolo.beans.BSMSelect;
import com.pelvinor.BizSolo.beans.BSMap;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.BSRadio;
import com.pelvinor.BizSolo.beans.BSSelect;
import com.pelvinor.BizSolo.beans.BSString;
import com.pelvinor.BizSolo.beans.BSTextArea;
import com.pelvinor.BizSolo.beans.BSVector;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.DateWrapper;
import com.pelvinor.BizSolo.beans.DecimalWrapper;
import com.pelvinor.BizSolo.beans.DocLocator;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.BizSolo.beans.URLDataslot;
import com.pelvinor.BizSolo.beans.XMLWrapper;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class InitDsTag extends TagSupport {
    /**
     * Session bean fetched in doStartTag and used again by doEndTag, which has no lookup of its
     * own.
     */
    private Bean bean = null;
    /**
     * Parsed values for the dataslot; for a LIST slot left empty this field is replaced by the
     * vector of the object already on the bean.
     */
    private Vector values = null;
    /**
     * Tokens parsed from the choices attribute; the field is final, so it is cleared in place and
     * never replaced.
     */
    private final Vector choices;
    /**
     * Derived from hexval in doStartTag; when true the value is URLHexCoder-decoded as one whole
     * value instead of being split on '|'.
     */
    private boolean hexencoded = false;

    /**
     * options holds the raw choices attribute, and classType is read only for CBusinessObject
     * slots.
     */
    private String name, type, label, value, param, hexval, options = null, classType = null;

    /**
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    @Override
    public void release() {
        // Resets attribute state for handler reuse; the vectors are cleared rather than nulled
        // because doStartTag appends to them without creating new ones.
        bean = null;
        values.clear();
        choices.clear();
        hexencoded = false;
        name = type = label = value = param = hexval = options = null;

        super.release();
    }

    public InitDsTag() {
        super();
        values = new Vector();
        choices = new Vector();
    }

    public void setName(String val) {
        name = val;
    }

    public void setType(String val) {
        type = val;
    }

    public void setLabel(String val) {
        label = val;
    }

    public void setValue(String val) {
        value = val;
    }

    public void setHexval(String val) {
        hexval = val;
    }

    /**
     * The attribute is kept raw in options and is only tokenized into choices by doStartTag.
     */
    public void setChoices(String val) {
        options = val;
    }

    public void setParam(String val) {
        param = val;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    /**
     * Resolves the value and fills values and choices; any failure is logged and surfaces as a
     * JspException, and the body is always skipped.
     */
    @Override
    public int doStartTag() throws JspException {
        HttpSession session = null;
        try {

            // Initialize
            session = pageContext.getSession();
            if (session == null)
                throw new IllegalStateException("seesion can not be null.");
            // A Bean under the session key "bean" is required; without it the tag fails with a
            // JspException.
            bean = (Bean) session.getAttribute("bean");

            if (bean != null) {
                if (!bean.isACurrentAppContext()) {
                    // The session bean carries no current app context; fall back to the generic application.
                    Log.log("Detected pre-4.0 SP1 runtime; using compatibility mode", Log.INFO);
                    bean.clear();
                    bean.addAppContext("GenericApplication");
                }
            } else {
                throw new JspException("BizSoloBean not found in the session scope");
            }

            // Defaulting to STRING makes doEndTag build a BSString when no type is given.
            if (type == null)
                setType("STRING");

            // Only null, TRUE or FALSE in any case are accepted; for example hexval="yes" aborts
            // the tag.
            if (hexval == null || "FALSE".equalsIgnoreCase(hexval)) {
                hexencoded = false;
            } else if ("TRUE".equalsIgnoreCase(hexval)) {
                hexencoded = true;
            } else {
                throw new JspException("Illegal value (" + hexval + ") for hexval. Use TRUE | FALSE");
            }

            // An empty value attribute means the value comes from elsewhere: from app info during
            // a refresh, otherwise from the request parameter named by param, or else by the
            // dataslot name.
            if (value == null || value.length() == 0) {
                if (bean.isRefresh()) {
                    // Special case for refresh
                    AppInfo appInfo = null;
                    // BizSite mode reads from AppInfoKeeper and other modes from WebAppInfoKeeper,
                    // both keyed by the bean's __webAppName.
                    if ("BizSite".equals(bean.getPropString("MODE"))) {
                        appInfo = AppInfoKeeper.getAppInfo(bean.getPropString("__webAppName"));
                    } else {
                        appInfo = WebAppInfoKeeper.getAppInfo(bean.getPropString("__webAppName"), null);
                    }

                    if (appInfo != null) {
                        // The bizsite_instruction slot takes the Start workstep's instruction
                        // instead of a stored dataslot value.
                        if ("bizsite_instruction".equalsIgnoreCase(name)) {
                            value = appInfo.getWorkstepInstruction("Start");
                        } else {
                            value = appInfo.getDataslotValue(name);
                        }
                    }
                } else {
                    // No current value, need to populate through request object
                    if (param != null) {
                        value = pageContext.getRequest().getParameter(param);
                    } else {
                        value = pageContext.getRequest().getParameter(name);
                    }
                }

                // A value found this way becomes a single element and is not split, so a request
                // parameter "a|b" yields one value "a|b".
                if (value != null) {
                    if (hexencoded) {
                        try {
                            // decoding value
                            String tmp = URLHexCoder.decode(value);
                            value = tmp;
                        } catch (Exception ex) {
                            throw new JspException(ex.getMessage());
                        }
                    }
                    // Clearing first guarantees values holds exactly this one element.
                    values.clear();
                    Log.log("Dataslot " + name + " initialized with value: " + value, Log.DEBUG);
                    values.add(value);
                } else {
                    values.clear();
                    Log.log("Dataslot " + name + " initialized with no value", Log.DEBUG);
                }

            } else {
                // A plain attribute value is split on '|' with each token trimmed, so " x | y "
                // gives ["x","y"]; StringTokenizer drops empty tokens, so "a||b" gives two values.
                // The unsplit string stays in value for doEndTag.
                if (!hexencoded) {
                    StringTokenizer st = new StringTokenizer(value, String.valueOf('|'));
                    int tokenCount = st.countTokens();

                    for (int i = 0; (i < tokenCount); i++) {
                        values.add(st.nextToken().trim());
                    }
                } else {
                    // A hex-encoded attribute value is decoded whole and stored as the only
                    // element.
                    try {
                        // decoding value
                        value = URLHexCoder.decode(value);
                    } catch (Exception ex) {
                        throw new JspException(ex.getMessage());
                    }
                    values.clear();
                    values.add(value);
                }
            }

            // Choices are split and trimmed the same way, e.g. "Red|Green" gives ["Red","Green"].
            if (options != null) {
                StringTokenizer st = new StringTokenizer(options, String.valueOf('|'));
                int tokenCount = st.countTokens();

                for (int i = 0; (i < tokenCount); i++) {
                    choices.add(st.nextToken().trim());
                }
            }

            /*
             * LIST dataslots without values take the values
             * already stored on the bean
             */
            if (values == null || values.isEmpty()) {
                // Other types keep an empty values vector.
                if ("LIST".equalsIgnoreCase(type)) {
                    BSObject b = bean.getPropBSObject(name);
                    if (b != null) {
                        values = b.getValues();
                    }
                }
            }
        } catch (JspException jspex) {
            // JspExceptions are logged and rethrown as they are; any other exception is wrapped in
            // a new JspException carrying only its message.
            Log.log("JspException in InitDs#doStartTag: " + jspex.getMessage(), jspex, Log.ERROR);
            throw jspex;
        } catch (Exception e) {
            Log.log("Exception in InitDs#doStartTag: " + e.getMessage(), e, Log.ERROR);
            throw new JspException(e.getMessage());
        }

        // The tag has no body to evaluate; the dataslot is only built and stored in doEndTag.
        return SKIP_BODY;
    }

    /**
     * Chooses the dataslot object by comparing type case-insensitively, and falls back to a plain
     * BSObject for unknown types. XML in some cases, OBJECT when a business object exists, and
     * BUSINESSOBJECT reuse the object already on the bean instead of creating one.
     */
    @Override
    public int doEndTag() throws JspException {
        HttpSession session = pageContext.getSession();
        BSObject obj = null;

        if ("STRING".equalsIgnoreCase(type)) {
            obj = new BSString();
        } else if ("LONG".equalsIgnoreCase(type)) {
            obj = new BSLong();
        } else if ("DOUBLE".equalsIgnoreCase(type)) {
            obj = new BSDouble();
        } else if ("DECIMAL".equalsIgnoreCase(type)) {
            obj = new DecimalWrapper();
        } else if ("DATETIME".equalsIgnoreCase(type)) {
            obj = new DateWrapper();
        } else if ("BOOLEAN".equalsIgnoreCase(type)) {
            obj = new BSBoolean();
        } else if ("URL".equalsIgnoreCase(type)) {
            obj = new URLDataslot();
        } else if ("XML".equalsIgnoreCase(type)) {
            try {
                // In SLAVE mode with no workitemName the existing object is reused; if it is
                // missing or not an XMLWrapper, obj ends up null and the slot is left unchanged.
                if ("SLAVE".equals(bean.getPropString("MODE")) && bean.getPropString("workitemName") == null) {
                    obj = (XMLWrapper) bean.getPropBSObject(name);
                } else {
                    obj = new XMLWrapper();
                }
            } catch (Exception e) {
                Log.log("InitDsTag#doEndTag Exception for dataslot '" + name + "' is:" + bean.getPropBSObject(name), e,
                        Log.ERROR);
            }
        } else if ("LIST".equalsIgnoreCase(type)) {
            obj = new BSVector();
        } else if ("textarea".equalsIgnoreCase(type)) {
            obj = new BSTextArea();
        } else if ("radio".equalsIgnoreCase(type)) {
            obj = new BSRadio();
        } else if ("checkbox".equalsIgnoreCase(type)) {
            obj = new BSCheckBox();
        } else if ("combo".equalsIgnoreCase(type)) {
            obj = new BSSelect();
        } else if ("select".equalsIgnoreCase(type)) {
            obj = new BSMSelect();
        } else if ("MAP".equalsIgnoreCase(type)) {
            obj = new BSMap();
        } else if ("DYNCHOICES".equalsIgnoreCase(type)) {
            obj = new BSObject();
            obj.setType("DYNCHOICES");
        } else if ("DOCUMENT".equalsIgnoreCase(type)) {
            obj = new BSDocument();

            // A DOCUMENT slot's value is a DocLocator built from the application name, the
            // instance id and the dataslot name.
            String instanceId = bean.getPropString("__uniqueId");
            String appName = bean.getPropString("__webAppName");

            String hostSessionId = session.getId();
            String blSID = bean.getPropString("BizLogicSID");
            String wiName = bean.getPropString("workitemName");
            long wiId = bean.getPropLong("workitemId");

            // With a work item present, the instance id comes from the PAKBizSoloBean for this
            // HTTP session, BizLogic session id and work item id, in place of __uniqueId.
            if (wiName != null) {
                if (Log.isDebugEnabled())
                    Log
                            .log("InitDsTag :Getting PAKBizSoloBean object using values:httpSessionId =" + hostSessionId
                                    + ", bLSID=" + blSID + ",workitem id=" + wiId, Log.DEBUG);
                PAKBizSoloBean pakBsBean = PAKBizSoloBean.getInstance(hostSessionId, blSID, wiId);

                // override
                instanceId = pakBsBean.getPIname();
            }

            try {
                // the document is located by appName, instanceId, dsName and folderId
                DocLocator locator = new DocLocator();
                locator.setAppName(appName);
                locator.setInstanceId(instanceId);
                locator.setDsName(name);

                // Only a non-empty value makes the folder id be copied from the DocLocator already
                // stored under this name; if that lookup or cast fails, the locator is kept
                // without a folder id.
                if (value != null && value.length() != 0) {
                    try {
                        locator.setFolderId(((DocLocator) bean.getPropObject(name)).getFolderId());
                    } catch (Exception e) {
                        Log.log("InitDsTag#doEndTag Exception for dataslot '" + name + "' is:"
                                + bean.getPropBSObject(name), e, Log.ERROR);
                    }
                }

                // The locator itself is the value, so the copying of value, values and choices
                // further down is skipped for DOCUMENT.
                obj.setValue(locator);
            } catch (Exception ex) {
                Log.log("Warning: Unable to set docURL for dataslot: " + name, ex, Log.WARN);
            }
        } else if ("OBJECT".equalsIgnoreCase(type.toUpperCase())) {
            Log.log("InitDsTag#doEndTag bsobject for dataslot '" + name + "' is:" + bean.getPropBSObject(name),
                    Log.DEBUG);
            // An existing BSBusinessObject is kept; anything else is replaced by a new BSObject
            // typed OBJECT.
            if (bean.getPropBSObject(name) != null && bean.getPropBSObject(name) instanceof BSBusinessObject) {
                obj = bean.getPropBSObject(name);
            } else {
                obj = new BSObject();
                obj.setType("OBJECT");
            }
        } else if ("CBusinessObject".equalsIgnoreCase(type)) {
            Log.log("InitDsTag#doEndTag creating BSCBusinessObject for '" + name + "' dataslot.... ", Log.DEBUG);
            BSCBusinessObject bsobj = new BSCBusinessObject();
            bsobj.setName(name);
            bsobj.setType("CBusinessObject");
            bsobj.setClassName(classType);
            obj = bsobj;
        } else if ("BUSINESSOBJECT".equalsIgnoreCase(type)) {
            Log.log("InitDsTag#doEndTag creating BSBusinessObject for '" + name + "' dataslot.... ", Log.DEBUG);
            // Only the object already on the bean is used, so with none stored obj is null and the
            // bean is left untouched.
            obj = bean.getPropBSObject(name);
        } else {
            obj = new BSObject();
        }

        // With no object to store, the per-use state is still reset so the next use of this
        // handler starts empty.
        if (obj == null) {
            if (values != null) {
                values.clear();
            }
            choices.clear();
            value = null;
            return EVAL_PAGE;
        }

        obj.setName(name);
        if (label != null) {
            obj.setLabel(label);
        }

        // DOCUMENT, XML and BUSINESSOBJECT keep their own contents; every other type receives the
        // parsed value, values and choices.
        if (!"DOCUMENT".equalsIgnoreCase(type) && !"XML".equalsIgnoreCase(type)
                && !"BUSINESSOBJECT".equalsIgnoreCase(type)) {
            if (value != null) {
                obj.setValue(value);
            }

            if (values != null) {
                // Clones are stored because the vectors in this handler are cleared right after,
                // which would otherwise empty the stored object's lists.
                obj.setValues((Vector) values.clone());
            }

            if (choices != null) {
                obj.setChoices((Vector) choices.clone());
            }
        }

        Log.log("Initialized object: " + obj.toString(), Log.DEBUG);
        // Replaces any object already stored on the bean under this name.
        bean.setPropObject(name, obj);
        if (values != null) {
            values.clear();
        }

        if (choices != null) {
            choices.clear();
        }
        value = null;
        return EVAL_PAGE;
    }
}
