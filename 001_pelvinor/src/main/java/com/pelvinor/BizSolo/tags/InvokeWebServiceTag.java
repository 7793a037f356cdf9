/*
 * Calls a web service operation from a JSP page and moves values between the session's dataslot
 * bean and the service. doStartTag checks that the session holds the bean and the factory bean,
 * and it clears the parameter lists. Parameters are then registered through addParamInfo while the
 * body is evaluated. doEndTag sets up a WebServAdapter with the WSDL, service, operation and port,
 * passes every parameter by name, and calls bind. On success it copies each output result back
 * into the bean. A parameter value of the form "@name" refers to the bean property called name.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.WebServOperationParam;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.EPFactoryBean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.WebServAdapter;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class InvokeWebServiceTag extends TagSupport {
	private EPFactoryBean epFactory = null;
	private Bean bean = null;
	private String serviceName = null;
	private String wsdl = null;
	private String operation = null;
	private String port = null;
	/**
	 * Filled by addParamInfo between doStartTag and doEndTag; doStartTag empties both lists, so
	 * parameters added before it are lost.
	 */
	private Vector inParams = new Vector();
	private Vector outParams = new Vector();
	private String epClassName = null;
	private String perfMethod = null;

	public InvokeWebServiceTag() {
	}

	public void release() {
		this.epFactory = null;
		this.bean = null;
		this.serviceName = null;
		this.wsdl = null;
		this.operation = null;
		this.port = null;
		this.inParams.clear();
		this.outParams.clear();
		this.epClassName = null;
		this.perfMethod = null;
		super.release();
	}

	public void setEpClassName(String className) {
		this.epClassName = className;
	}

	public void setPerfMethod(String method) {
		this.perfMethod = method;
	}

	public void setServiceName(String name) {
		this.serviceName = name;
	}

	public void setWsdl(String wsdl) {
		this.wsdl = wsdl;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void addParamInfo(String name, String value, String message,
			String part, String type) {
		WebServOperationParam param = new WebServOperationParam();
		param.setName(name);
		param.setValue(value);
		param.setMessage(message);
		param.setPart(part);
		// Only a type equal to INPUT, ignoring case, makes an input; any other value, null
		// included, makes the parameter an output.
		if (!"INPUT".equalsIgnoreCase(type)) {
			this.outParams.add(param);
		} else {
			this.inParams.add(param);
		}
	}

	public int doStartTag() throws JspException {
		HttpSession session = this.pageContext.getSession();
		this.inParams.clear();
		this.outParams.clear();

		if ((this.bean = (Bean) session.getAttribute("bean")) == null) {
			throw new JspException(
					"BizSoloBean not found in the session scope");
		}

		if ((this.epFactory = (EPFactoryBean) session
				.getAttribute("factoryBean")) == null) {
			throw new JspException(
					"FactoryBean not found in the session scope");
		}

		// 1 is EVAL_BODY_INCLUDE, so the body is processed and can add parameters before doEndTag
		// runs.
		return 1;
	}

	public int doEndTag() throws JspException {
		Hashtable copyOfResultSet = new Hashtable();
		Hashtable copyOfProps = new Hashtable();

		try {
			WebServAdapter adapter = new WebServAdapter();
			adapter.setPropString("wsdlUrl", this.wsdl);
			adapter.setPropString("serviceName", this.serviceName);
			adapter.setPropString("serviceOperation", this.operation);
			adapter.setPropString("portName", this.port);
			int i = 0;

			Object newValue;
			while (i < this.inParams.size()) {
				WebServOperationParam param = (WebServOperationParam) this.inParams
						.get(i);
				newValue = param.getValue();
				if (newValue instanceof String) {
					String oldValue = (String) newValue;
					// The stored input parameter itself receives the resolved value, e.g.
					// "@Amount" becomes the bean's Amount property.
					if (oldValue.startsWith("@")) {
						newValue = this.bean.getPropObject(oldValue.substring(1));
					}
				}

				param.setValue(newValue);
				adapter.setPropObject(param.getName(), param);
				++i;
			}

			i = 0;

			Object dataslotName;
			while (i < this.outParams.size()) {
				// Outputs are cloned so the resolved value goes only to the copy; the stored
				// parameter keeps its "@name" string, which the copy-back loop below reads as the
				// dataslot name.
				WebServOperationParam valuesList = (WebServOperationParam) ((WebServOperationParam) this.outParams
						.get(i)).clone();
				dataslotName = valuesList.getValue();
				if (dataslotName instanceof String) {
					String value = (String) dataslotName;
					if (value.startsWith("@")) {
						dataslotName = this.bean
								.getPropObject(value.substring(1));
					}
				}

				valuesList.setValue(dataslotName);
				adapter.setPropObject(valuesList.getName(), valuesList);
				++i;
			}

			int status = adapter.bind();
			// A nonzero bind status ends the tag without touching the bean.
			if (status != 0) {
				return 6;
			}

			i = 0;

			while (i < this.outParams.size()) {
				WebServOperationParam valuesList1 = (WebServOperationParam) this.outParams
						.get(i);
				dataslotName = valuesList1.getValue();
				// Returns at the first output without a string name, so later outputs are not
				// copied either.
				if (!(dataslotName instanceof String)) {
					Log.log(
									"Unable to determine output dataslot name. The value returned by the WebService will not be reflected in the SBM application.",
									4);
					return 1;
				}

				String name = (String) dataslotName;
				// Both "@Amount" and "Amount" name the dataslot Amount; the result is read from
				// the adapter under the parameter's own name.
				if (name.startsWith("@")) {
					name = name.substring(1);
				}

				Object resultValue = adapter.getPropObject(valuesList1.getName());

				if (resultValue != null) {
					this.bean.setPropObject(name, resultValue);
				} else {
					Log.log("No value returned by the WebService for the dataslot "
							+ name, 4);
				}
				++i;
			}

			return 6;
		} catch (Exception e) {
			String info = "Exception while invoking Web Service: "
					+ this.serviceName;
			Log.log(info, e);
			throw new JspException(info);
		}
	}
}
