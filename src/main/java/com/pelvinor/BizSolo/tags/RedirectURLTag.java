/*
 * Builds a redirect address and sends the browser there. doStartTag only checks that a page or an
 * application was given; doEndTag does the work. With an application it derives that application's
 * start URL from the current request URL and the session bean and adds subprocess and work item
 * query parameters; with only a page it URL-encodes relative pages. It then copies the task action
 * request parameters onto the address and redirects, either directly or, when POST of sensitive
 * parameters is enabled, after moving the query parameters and an XSRF token into the session.
 * Every redirect passes through assureFiid.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.Server.URLEncoderX;
import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.BizSoloAPI;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.session.FlowSession;
import com.pelvinor.sbm.bpmportal.util.PortalConfig;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.sbm.bpmportal.web.SessionManagement;

import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Construct the URL for redirection.
 * 
 */
public class RedirectURLTag extends TagSupport {
	/**
	 * Holds the page attribute, but doEndTag overwrites it with the built address and then appends
	 * the query suffix to it.
	 */
	private String page = null;
	private String app = null;

	/**
	 * 
	 * Reset all the private variables to null.
	 * 
	 */
	@Override
	public void release() {
		page = null;
		app = null;
		super.release();
	}

	/**
	 * 
	 * Set the redirected URL.
	 * 
	 * @param val
	 *            The next destination page. It is ignored when an application
	 *            is set.
	 */
	public void setPage(String val) {
		page = val;
	}

	/**
	 * 
	 * Set the Application name.
	 * 
	 * @param val
	 *            Application name. Use @dsname to retrieve it from a data
	 *            slot.
	 */
	public void setApplication(String val) {
		app = val;
	}

	public int doStartTag() throws JspException {

		// When both are set the application branch in doEndTag wins and the page is never used.
		if ((page != null) && (app != null)) {
			Log.log("Using app: <" + app + ">. Page parameter <" + page
					+ "> is ignored.", Log.WARN);
		}

		// With neither attribute there is no destination, so the tag fails before doEndTag runs.
		if ((page == null) && (app == null)) {

			String msg = "RedirectURL: Page and application parameters are both undefined. Unable to determine next page.";
			Log.log(msg, Log.ERROR);
			throw new JspException(msg);
		}

		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		HttpServletResponse res = (HttpServletResponse) pageContext
				.getResponse();
		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

		try {
			if (app != null) {
				// Redirect to another application
				HttpSession s = pageContext.getSession();
				Bean bean = (Bean) s.getAttribute("bean");
				String crtAppName = bean.getPropString("__webAppName");
				StringBuffer urlBuffer = req.getRequestURL();
				if (!Boolean.TRUE.toString().equals(
						bean.getPropString(PublicResources.IS_PRIVATE_WEBAPP))) {
					// Remove previous app and page name
					int index = urlBuffer.toString().indexOf(crtAppName);
					int length = urlBuffer.length();
					// The current app name must appear in the request URL; otherwise no redirect
					// is sent and the page is skipped.
					if (index == -1) {
						Log.log(
								"Unable to construct the URL to redirect to.",
								Log.WARN);
						return SKIP_PAGE;
					}
					urlBuffer.delete(index, length);

					// check if data slot is passed
					// here we expect a pattern like @test where data slot name
					// === test.
					if (app.indexOf("@") >= 0) {
						// "@test" yields the token "test", and app becomes the value of data slot
						// test.
						StringTokenizer st = new StringTokenizer(app, "@");
						if (st.hasMoreTokens()) {
							app = st.nextToken();
							app = bean.getPropString(app);
						}
					}
					urlBuffer.append(app);
					urlBuffer.append("/");
					urlBuffer.append(BizSoloAPI.getAppStartURL(app));
				} else {
					// For a private webapp the address is rebuilt as everything before the context
					// path, the context path, "/BizSolo/", the app and its start URL.
					urlBuffer = new StringBuffer(StringUtils
							.substringBefore(req.getRequestURL().toString(),
									req.getContextPath())).append(
							req.getContextPath()).append("/BizSolo/").append(
							app).append("/").append(
							BizSoloAPI.getAppStartURL(app));
				}
				// Work item parameters are sent only when all three of these slots are set; text
				// values are hex-encoded, while workitemId and BizLogicSID are appended as they
				// are.
				if ((bean.getPropString("bizsite_user") != null)
						&& (bean.getPropString("workitemName") != null)
						&& (bean.getPropString("BizLogicSID") != null)) {

					urlBuffer.append("?bizsite_user=").append(
							URLHexCoder
									.encode(bean.getPropString("bizsite_user")));
					urlBuffer.append("&").append("workitemName").append("=")
							.append(
									URLHexCoder.encode(bean
											.getPropString("workitemName")));
					urlBuffer.append("&").append("workitemId").append("=")
							.append(bean.getPropLong("workitemId"));
					urlBuffer.append("&").append("BizLogicSID").append("=")
							.append(bean.getPropString("BizLogicSID"));
					urlBuffer.append("&").append("isSubprocess").append("=")
							.append("true");

					// The optional work item fields are added only when their slot is non-null.
					if (bean.getPropString("bizsite_priority") != null) {
						urlBuffer.append("&").append("bizsite_priority")
								.append("=").append(
										URLHexCoder.encode(bean
												.getPropString("bizsite_priority")));
					}
					if (bean.getPropString("bizsite_instruction") != null) {
						urlBuffer.append("&").append("bizsite_instruction")
								.append("=").append(
										URLHexCoder.encode(bean
												.getPropString("bizsite_instruction")));
					}
					if (bean.getPropString("bizsite_startDate") != null) {
						urlBuffer.append("&").append("bizsite_startDate")
								.append("=").append(
										URLHexCoder.encode(bean
												.getPropString("bizsite_startDate")));
					}
					if (bean.getPropString("bizsite_dueDate") != null) {
						urlBuffer.append("&").append("bizsite_dueDate")
								.append("=").append(
										URLHexCoder.encode(bean
												.getPropString("bizsite_dueDate")));
					}
				} else {
					// Without a work item only isSubprocess is sent, plus the incoming fiid when
					// the request has one.
					urlBuffer.append("?").append("isSubprocess").append("=")
							.append("true");

					String fiid = req.getParameter("fiid");

					if (fiid != null) {
						urlBuffer.append("&").append("fiid").append("=").append(
								fiid);
					}
				}

				page = urlBuffer.toString();
				if (Log.isDebugEnabled()) {
					Log.log("Start.jsp Redirect URL :" + page);
				}
			} else {
				// Same application
				// First do URL encoding if it doesn't start with a
				// protocol/address
				if ((page != null)
						&& (!page.startsWith("http://"))
						&& (!page.startsWith("HTTP://"))
						&& (!page.startsWith("https://"))
						&& (!page.startsWith("HTTPS://"))
						&& (!page.startsWith("ftp://"))
						&& (!page.startsWith("FTP://"))
						&& (!page.startsWith("file:/"))
						&& (!page.startsWith("FILE:/"))
						&& (!(page.charAt(0) == '/'))) {

					// Only relative addresses are encoded; absolute URLs with a listed scheme and
					// paths starting with "/" pass unchanged.
					page = URLEncoderX.encode(page);
				}
			}

			// Collects up to four task action parameters from the request, joined with "&" in a
			// fixed order.
			StringBuilder queryParam = new StringBuilder();

			if (req != null
					&& req.getParameter("bizsite_saveTask") != null) {
				if (queryParam.length() > 0) {
					queryParam.append("&");
				}
				queryParam.append("bizsite_saveTask").append("=").append(
						req.getParameter("bizsite_saveTask"));
			}

			if (req != null
					&& req.getParameter("bizsite_completeTask") != null) {
				if (queryParam.length() > 0) {
					queryParam.append("&");
				}
				queryParam.append("bizsite_completeTask")
						.append("=").append(
								req.getParameter("bizsite_completeTask"));

			}

			if (req != null
					&& req.getParameter("bizsite_reassignTask") != null) {
				if (queryParam.length() > 0) {
					queryParam.append("&");
				}
				queryParam.append("bizsite_reassignTask").append("=")
						.append(req.getParameter("bizsite_reassignTask"));
			}

			if (req != null && req.getParameter("bizsite_skip") != null) {
				if (queryParam.length() > 0) {
					queryParam.append("&");
				}
				queryParam.append("bizsite_skip").append("=").append(
						req.getParameter("bizsite_skip"));
			}

			// The suffix starts with "?" unless the address already has a query, in which case it
			// starts with "&".
			if (queryParam.length() > 0) {
				if (page.indexOf("?") == -1) {
					queryParam.insert(0, "?");
				} else {
					queryParam.insert(0, "&");
				}
			}

			page += queryParam.toString();

			Log.log("About to redirect to: " + page, Log.DEBUG);

			// In this mode the query parameters are kept out of the redirect address whenever a
			// relay page is used.
			if (PortalConfig.self().getConfig()
					.isPostSensitiveParametersEnabled()) {
				if (page.indexOf("?") != -1) {
					String params = page.substring(page.indexOf("?") + 1,
							page.length());
					StringTokenizer tokenizer = new StringTokenizer(params,
							"&");
					Hashtable httpParams = new Hashtable();
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						// A token without "=" maps to an empty value, so "a=1&b" gives a to "1"
						// and b to "".
						String pair[] = StringUtils.split(token, "=");
						httpParams.put(pair[0], pair.length > 1 ? pair[1] : "");
					}
					String _page = page;
					page = page.substring(0, page.indexOf("?"));
					// The XSRF token is added only when the portal returns a non-empty map.
					Map map = PortalUtil.getXSRFToken(req, res);
					if (!map.isEmpty()) {
						httpParams.put(map.get("xsrf_token_name"), map
								.get("xsrf_token_value"));
					}
					// The parameters and the bare address are left in the session for the relay
					// page to post.
					HttpSession session = SessionManagement
							.getSession(req);
					session.setAttribute("httpParams", httpParams);
					session.setAttribute("address", page);
					// With bizsite_user the browser goes to the relay page; otherwise the full
					// address with its query is used.
					if (httpParams.containsKey("bizsite_user")) {
						res
								.sendRedirect(res
										.encodeRedirectURL(assureFiid(req
												.getContextPath()
												+ "/BizSolo/common/jsp/xsrf_post_taskframe.jsp")));
					} else {
						res.sendRedirect(res.encodeRedirectURL(assureFiid(_page)));
					}
				} else {
					res.sendRedirect(res.encodeRedirectURL(assureFiid(page)));
				}
			} else
				res.sendRedirect(res.encodeRedirectURL(assureFiid(page)));
		} catch (Exception ex) {
			// Failures are logged only; the tag still returns SKIP_PAGE, possibly without having
			// redirected.
			Log.log(ex.getMessage(), ex, Log.ERROR);
		}

		return SKIP_PAGE;
	}

	/**
	 * Appends the flow id to the address, taken from the request fiid, or from the session
	 * attribute when the request value is missing, empty or the text "null"; with no id anywhere
	 * the address is returned unchanged.
	 */
	protected String assureFiid(final String url) {
		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
		String fiid = req.getParameter("fiid");

		if (fiid != null && (fiid.length() == 0 || "null".equals(fiid))) {
			fiid = null;
		}

		if ((fiid == null) && SessionManagement.getSession(req) != null) {
			fiid = (String) SessionManagement.getSession(req).getAttribute(
					"fiid");
		}

		if (fiid == null) {
			return url;
		}

		return FlowSession.appendFlowId(url, fiid, null);
	}
}
