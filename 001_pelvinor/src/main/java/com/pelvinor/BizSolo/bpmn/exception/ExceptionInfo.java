/*
 * Gathers details of a thrown exception into a map keyed by the EXCP_* constants, for reporting
 * errors from JSP pages. The constructor stores the message and the stack trace text and logs the
 * exception. setPageContext then adds request details through setErrorData: time, servlet name,
 * request URI, status code and page type. For POST requests it also adds the method and the
 * parameter map.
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

/**
 * @head
 *
 * This Class extends java Hashmap which is specific information to Exception.
 *
 */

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
	
	public ExceptionInfo(Throwable t) {
		put("EXCP_MESSAGE", t.getMessage());
		StringWriter sw = new StringWriter();
		PrintWriter wr = new PrintWriter(sw);
		Throwable current = t;
		// Prints the trace of t and then of each cause in turn into one buffer, stopping when
		// getCause returns null.
		do {
			current.printStackTrace(wr);
		} while ((current = current.getCause()) != null);
		put("EXCP_TRACE", sw.toString());
		NLog.bsl.error("An exception in BizSolo", t);
	}

	public void setErrorData(ErrorData ed) {
		put(EXCP_TIME , new Date());
		put(EXCP_ACTIVITY , ed.getServletName());
		String path = ed.getRequestURI();
		put(EXCP_ACTIVITY_PATH , path);
		put(EXCP_CODE , ed.getStatusCode());
		// A request URI ending in Start.jsp is classed as Adapter; any other URI, or a null one,
		// is Human WS. For example, /app/OrderStart.jsp gives Adapter.
		put(EXCP_TYPE , path != null && path.endsWith("Start.jsp") ? "Adapter" :
																"Human WS");
	}

	public void setPageContext(PageContext ctx) {
		setErrorData(ctx.getErrorData());
		if (ctx.getRequest() instanceof HttpServletRequest) {
			HttpServletRequest request = (HttpServletRequest)ctx.getRequest();
			if ("POST".equals(request.getMethod())){
				put(EXCP_ACTIVITY_METHOD, "POST");
				put(EXCP_ACTIVITY_PARAMS, request.getParameterMap());
			}
		}
	}
}
