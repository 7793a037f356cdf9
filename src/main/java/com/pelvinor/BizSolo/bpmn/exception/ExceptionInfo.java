/*
 * Collects the details of a BizSolo failure into a map keyed by the EXCP_ constants. The
 * constructor records the message, an empty action and the stack traces of the cause chain, and
 * logs the throwable. setPageContext or setErrorData then adds request details: time, servlet,
 * URI, status code, page kind and, for POSTs, the parameters.
 */
package com.pelvinor.BizSolo.bpmn.exception;

import com.pelvinor.util.NLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.ErrorData;
import javax.servlet.jsp.PageContext;

public class ExceptionInfo extends HashMap {
	public static final String EXCP_SOURCE = "EXCP_SOURCE";
	public static final String EXCP_CAUSE = "EXCP_CAUSE";
	public static final String EXCP_TYPE = "EXCP_TYPE";
	public static final String EXCP_TIME = "EXCP_TIME";
	public static final String EXCP_MESSAGE = "EXCP_MESSAGE";
	public static final String EXCP_LOCALIZED_MESSAGE = "EXCP_LOCALIZED_MESSAGE";
	public static final String EXCP_TRACE = "EXCP_TRACE";
	public static final String EXCP_ACTIVITY = "EXCP_ACTIVITY";
	public static final String EXCP_ACTIVITY_PATH = "EXCP_ACTIVITY_PATH";
    public static final String EXCP_CODE = "EXCP_CODE";
    public static final String EXCP_APPS_STACK = "EXCP_APPS_STACK";
    public static final String EXCP_ACTIVITY_METHOD = "EXCP_ACTIVITY_METHOD";
    public static final String EXCP_ACTIVITY_PARAMS = "EXCP_ACTIVITY_PARAMS";
	public static final String EXCP_ACTION = "EXCP_ACTION";

	public ExceptionInfo(Throwable t) {
		init(t);
	}

	/**
	 * Only a POST from an HttpServletRequest records the method and the parameter map. For any
	 * other request those two keys stay absent.
	 */
	public void setPageContext(PageContext pageCtx) {
		setErrorData(pageCtx.getErrorData());
		if (pageCtx.getRequest() instanceof HttpServletRequest) {
		HttpServletRequest hr = (HttpServletRequest)pageCtx.getRequest();
		if ("POST".equals(hr.getMethod())) {
			put ("EXCP_ACTIVITY_METHOD", "POST");
			put ("EXCP_ACTIVITY_PARAMS", hr.getParameterMap());
		}
        }
	}

	public void setErrorData(ErrorData errorData) {
		String uri = errorData.getRequestURI();
		put("EXCP_TIME", new Date());
		put("EXCP_ACTIVITY", errorData.getServletName());
		put("EXCP_ACTIVITY_PATH", uri);
		// The time is taken when this is called, not when the exception was thrown. The int status
		// code is stored boxed as an Integer.
		put ("EXCP_CODE", errorData.getStatusCode());
		// pages ending in Start.jsp belong to adapters
		put("EXCP_TYPE", uri!=null && uri.endsWith("Start.jsp")?"Adapter":"Human WS");
	}
	
	/**
	 * Walks the cause chain and prints each link's full trace into one string. The loop ends when
	 * getCause() returns null.
	 */
	private void init(Throwable t) {
		put("EXCP_MESSAGE", t.getMessage());
		put("EXCP_ACTION", "");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		Throwable th = t;
		while(th != null) {
			th.printStackTrace(pw);
			th=th.getCause();
		}
		put("EXCP_TRACE", sw.toString());
		NLog.bsl.error("An exception in BizSolo", t);
	}
}
