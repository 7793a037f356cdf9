package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.WebServOperationParam;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.EPFactoryBean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.WebServAdapter;

import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Calls a web service through WebServAdapter. Nested tags register parameters with addParamInfo
 * while the body runs. doEndTag resolves "@" references against the session bean, binds, and
 * copies outputs back into dataslots.
 */
public class InvokeWebServiceTag extends TagSupport {
    private EPFactoryBean epFactory = null;
    private Bean bean = null;
    private String epClassName = null, perfMethod = null, serviceName, wsdl, operation, port;

    private final Vector inParams = new Vector();

    private final Vector outParams = new Vector();

    @Override
    public void release() {
        epFactory = null;
        bean = null;
        serviceName = wsdl = operation = port = null;

        inParams.clear();
        outParams.clear();

        epClassName = perfMethod = null;
        super.release();
    }

    public InvokeWebServiceTag() {
        super();
    }

    public void setEpClassName(String val) {
        epClassName = val;
    }

    public void setPerfMethod(String val) {
        perfMethod = val;
    }

    public void setServiceName(String val) {
        serviceName = val;
    }

    public void setWsdl(String val) {
        wsdl = val;
    }

    public void setOperation(String val) {
        operation = val;
    }

    public void setPort(String val) {
        port = val;
    }

    /**
     * Any type other than "INPUT" (ignoring case), including null, registers an output parameter.
     */
    public void addParamInfo(String name, String value, String msg, String part, String type) {
        WebServOperationParam param = new WebServOperationParam();
        param.setName(name);
        param.setValue(value);
        param.setMessage(msg);
        param.setPart(part);

        if ("INPUT".equalsIgnoreCase(type)) {
            inParams.add(param);
        } else {
            outParams.add(param);
        }
    }

    @Override
    public int doStartTag() throws JspException {
        HttpSession s = pageContext.getSession();
        // a pooled handler keeps the OpParams of its last use
        inParams.clear();
        outParams.clear();

        bean = (Bean) s.getAttribute("bean");
        if (bean == null) {
            throw new JspException("BizSoloBean not found in the session scope");
        }

        epFactory = (EPFactoryBean) s.getAttribute("factoryBean");
        if (epFactory == null) {
            throw new JspException("FactoryBean not found in the session scope");
        }

        // The body is evaluated so that nested tags can call addParamInfo on this handler.
        return (EVAL_BODY_INCLUDE);
    }

    @Override
    public int doEndTag() throws JspException {
        try {
            WebServAdapter ws = new WebServAdapter();
            ws.setPropString("wsdlUrl", wsdl);
            ws.setPropString("serviceName", serviceName);
            ws.setPropString("serviceOperation", operation);
            ws.setPropString("portName", port);

            // A String value starting with "@" names a dataslot, so "@total" is replaced by the
            // bean's "total" object before binding. Other values pass through as given.
            for (int i = 0; i < inParams.size(); i++) {
                WebServOperationParam param = (WebServOperationParam) inParams.get(i);

                Object value = param.getValue();
                if (value instanceof String) {
                    String val = (String) value;
                    // If the value is a dataslot, then populate right-now it from the BizSoloBean
                    if (val.startsWith("@")) {
                        value = bean.getPropObject(val.substring(1));
                    }
                }
                param.setValue(value);
                ws.setPropObject(param.getName(), param);
            }

            for (int i = 0; i < outParams.size(); i++) {
                // Output params are cloned before resolution so the entries in outParams keep
                // their dataslot names. The copy-back loop below reads those names again.
                WebServOperationParam param = (WebServOperationParam) ((WebServOperationParam) outParams
                        .get(i)).clone();

                Object value = param.getValue();
                if (value instanceof String) {
                    String val = (String) value;
                    // If the value is a dataslot, then populate right-now it from the BizSoloBean
                    if (val.startsWith("@")) {
                        value = bean.getPropObject(val.substring(1));
                    }
                }
                param.setValue(value);
                ws.setPropObject(param.getName(), param);
            }

            // A non-zero bind code ends the tag without touching any dataslot.
            int returnCode = ws.bind();
            if (returnCode != 0) {
                return (EVAL_PAGE);
            }

            for (int i = 0; i < outParams.size(); i++) {
                WebServOperationParam param = (WebServOperationParam) outParams.get(i);

                Object tmpVal = param.getValue();
                String dsname = null;

                // An output whose value is not a String stops the copy-back here. Earlier outputs
                // are already stored and later ones are skipped.
                if (tmpVal instanceof String) {
                    dsname = (String) tmpVal;
                } else {
                    String msg = "Unable to determine output dataslot name. The value returned by the WebService will not be reflected in the SBM application.";
                    Log.log(msg, Log.ERROR);
                    return (EVAL_BODY_INCLUDE);
                }

                // Output names take an optional "@", so "@total" and "total" both target dataslot
                // total.
                if (dsname.startsWith("@")) {
                    dsname = dsname.substring(1);
                }

                Object retVal = ws.getPropObject(param.getName());
                // A null result leaves the dataslot's previous value in place.
                if (retVal != null) {
                    bean.setPropObject(dsname, retVal);
                } else {
                    Log
                            .log("No value returned by the WebService for the dataslot " + dsname,
                                    Log.ERROR);
                }
            }

            return (EVAL_PAGE);
        } catch (Exception ex) {
            String msg = "Exception while invoking Web Service: " + serviceName;
            Log.log(msg, ex);
            throw new JspException(msg);
        }
    }
}
