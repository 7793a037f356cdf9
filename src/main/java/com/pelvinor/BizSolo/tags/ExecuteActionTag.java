/*
 * JSP tag that runs a configured action on the session's bean through the session's factory bean,
 * then prepares follow-up data for the page. doStartTag must run first. It loads the bean and
 * factory, takes the mode from the bean's MODE property when set, splits the comma-separated dsi,
 * dso and res attributes, and resolves an @-form class name from a bean property. doEndTag checks
 * the request's work item name against the bean, then either skips the task or executes the action
 * with any resource parameters. Last, it stores a confirmation bean or a display task name in the
 * session.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.BizSoloRuntimeException;
import com.pelvinor.BizSolo.beans.EPFactoryBean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizmanage.util.BizLogicAction;
import com.pelvinor.sbm.bpmportal.bean.UserBean;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteExceptionBean;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteTask;
import com.pelvinor.sbm.bpmportal.bizsite.util.HexDecoder;
import com.pelvinor.sbm.bpmportal.cache.UserSessionCache;
import com.pelvinor.sbm.bpmportal.confirmation.model.ConfirmationBean;
import com.pelvinor.sbm.bpmportal.task.TaskConfirmationUtil;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.bpmportal.util.PortalConfig;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ExecuteActionTag extends TagSupport {
	private static final String BEAN = "bean";
	private EPFactoryBean epFactory;
	private Bean bean;
	/**
	 * Data slot names for input and output; they start empty, and doStartTag fills them by
	 * splitting the dsi and dso attributes.
	 */
	private String[] dsilist = new String[0];
	private String[] dsolist = new String[0];
	/**
	 * Resource names from the res attribute; doEndTag treats null the same as an empty list.
	 */
	private String[] reslist = null;
	private String wsName = null;
	private String epClassName = null;
	private String dsClassName = null;
	private String perfMethod = null;
	private String dsi = null;
	private String dso = null;
	private String query = null;
	private String filter = null;
	private String res = null;
	/**
	 * Defaults to STANDALONE; any other mode lets doEndTag bind the session's BizManageBean to the
	 * current thread.
	 */
	private String mode = "STANDALONE";

	public void release() {
		epFactory = null;
		bean = null;
		dsilist = null;
		dsolist = null;
		reslist = null;
		mode = "STANDALONE";

		wsName = null;
		epClassName = null;
		dsClassName = null;
		perfMethod = null;
		dsi = null;
		dso = null;
		query = null;
		filter = null;
		res = null;
		super.release();
	}

	public void setDsi(String val) {
		this.dsi = val;
	}

	public void setDso(String val) {
		this.dso = val;
	}

	public void setWsName(String val) {
		this.wsName = val;
	}

	public void setEpClassName(String val) {
		this.epClassName = val;
	}

	public void setDsClassName(String val) {
		this.dsClassName = val;
	}

	public void setPerfMethod(String val) {
		this.perfMethod = val;
	}

	public void setQuery(String val) {
		this.query = val;
	}

	public void setFilter(String val) {
		this.filter = val;
	}

	/**
	 * Null or empty values are ignored, so the previous mode stays in place.
	 */
	public void setMode(String val) {
		if (val != null && val.length() != 0)
			this.mode = val;
	}

	/**
	 * Null or empty values are ignored, so reslist stays null unless res has text.
	 */
	public void setRes(String val) {
		if (val != null && val.length() != 0)
			this.res = val;
	}

	public int doStartTag() throws JspException {
		HttpSession session = null;
		try {
			session = this.pageContext.getSession();
			if (session == null) {
				throw new JspException("session can not be null.");
			}
			bean = (Bean) session.getAttribute(BEAN);
			if (bean == null) {
				throw new JspException("bean not found in the session scope");
			}
			// A MODE property on the bean overrides the mode set as a tag attribute.
			if (bean.getPropString("MODE") != null) {
				mode = bean.getPropString("MODE");
			}
			epFactory = (EPFactoryBean) session.getAttribute("factoryBean");
			if (epFactory == null) {
				throw new JspException("FactoryBean not found in the session scope");
			}
			// Splitting on a bare comma keeps the spaces, so dsi="a, b" gives "a" and " b".
			if (this.dsi != null) {
				this.dsilist = this.dsi.split("[,]");
			}
			if (this.dso != null) {
				this.dsolist = this.dso.split("[,]");
			}
			if (this.res != null) {
				this.reslist = this.res.split("[,]");
			}
			// If epClassName contains @, the first token between @ signs names a bean property
			// whose value becomes the class name. For example, "@cls" and "cls@" both read
			// property cls. epClassName must be set, because it is dereferenced here.
			String temp = epClassName;
			if (temp.indexOf("@") >= 0) {
				StringTokenizer st = new StringTokenizer(temp, "@");
				if (st.hasMoreTokens()) {
					temp = st.nextToken();
					epClassName = bean.getPropString(temp);
				}
			}
		} catch (JspException jspex) {
			Log.log("JspException in ExecuteAction#doStartTag: " + jspex.getMessage(), jspex, Log.ERROR);
			throw jspex;
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		Log.log("ExecuteAction: Using wsName:" + wsName, Log.DEBUG);
		HttpSession session = null;
		try {
			session = this.pageContext.getSession();
			HttpServletRequest req = (HttpServletRequest) this.pageContext.getRequest();
			// Must come before the first getParameter call, since the servlet API ignores the
			// encoding once parameters are read.
			req.setCharacterEncoding("UTF-8");

			String encodedWorkitemName = req.getParameter("_WorkitemName");
			Log.log("ExecuteActionTag.doEndTag():GETTING WORKITEM NAME FROM REQUEST-" + encodedWorkitemName);
			Log.log("ExecuteActionTag.doEndTag():GETTING WORKITEM NAME FROM BEAN OBJECT-"
					+ bean.getPropString("workitemName"));
			// A work item name sent with the request is hex-decoded and must equal the bean's
			// workitemName, so a form for another task cannot update this cached one. Without the
			// parameter the check is skipped.
			if (encodedWorkitemName != null && !URLHexCoder.decode(encodedWorkitemName).equals(bean.getPropString("workitemName"))) {
				throw new JspException("The task to be updated is not in the cache. Please reload the task.");
			}

			Map resMap = new HashMap();
			String prefix = "resources.";

			String skipBtn = req.getParameter("bizsite_skip");
			BizManageBean bizManage = (BizManageBean) session.getAttribute("bizManage");
			// Outside STANDALONE mode, a BizManageBean that has a name and a logic session is
			// bound to this thread and its logic session is added to the portal cache.
			if (!"STANDALONE".equals(mode) && bizManage != null
					&& (bizManage).getName() != null
					&& (bizManage).getBizLogicSession() != null) {
				PortalUtil.getBizManageThreadLocal().set(bizManage);
				BPMPortalSessionManager.self().addToCache((bizManage).getBizLogicSession());
			}

			// The bizsite_skip parameter turns the request into a task skip: the hex-encoded task
			// name from the session is decoded, or "" is used, and no action is executed.
			if (skipBtn != null) {
				Object task = session.getAttribute("bizsite_taskNameE");
				String taskName = "";
				if (task != null) {
					taskName = task.toString();
					taskName = bizManage.hexDecode(taskName);
				}
				BizLogicAction.skipTask(taskName, bizManage.getBizLogicSession());
			} else {
				// Looks up a request parameter named resources.<name> for each listed resource.
				// The key is trimmed but the lookup is not, so res="a, b" reads "resources. b" and
				// stores it as "resources.b".
				if (reslist != null && reslist.length > 0) {
					for (int i = 0; i < reslist.length; i++) {
						String res = reslist[i];
						if (res == null || res.length() == 0) {
							continue;
						}
						Object value = req.getParameter(prefix + res);
						if (value != null) {
							resMap.put(prefix + res.trim(), value);
						}
					}
				}
				// With no resource values found, the overload without a map is called; otherwise
				// the collected map is passed too.
				if (resMap == null || resMap.isEmpty()) {
					Log.log("ExecuteAction#doEndTag executing ep:  wsName='" + wsName + "' epClassName='" + epClassName + "'",
							Log.DEBUG);
					epFactory.executeAction(wsName, bean, dsilist, dsolist, epClassName, dsClassName, perfMethod, query, filter, mode);
				} else {
					Log.log("ExecuteAction#doEndTag executing ep:  wsName='" + wsName + "' epClassName='" + epClassName + "'",
							Log.DEBUG);
					epFactory.executeAction(wsName, bean, dsilist, dsolist, epClassName, dsClassName, perfMethod, query, filter, mode,
							resMap);
				}
			}

			// The action derived from the class name picks the follow-up. A confirmation action
			// gets a confirmation bean; no action plus a workitemId parameter stores the task's
			// display name. Without a UserBean in the session, neither happens.
			String action = TaskConfirmationUtil.getTaskActionForForm(epClassName);
			UserBean userBean = (UserBean) session.getAttribute("userBean");
			if (userBean != null) {
				String workitemId = req.getParameter("workitemId");

				if (TaskConfirmationUtil.isConfirmationAction(action))
					prepareConfirmationBean(session, req, action, userBean);
				else if (action == null && workitemId != null)
					setTaskNameForPresentation(session);
			}
		} catch (BizSoloRuntimeException ex) {
			// BizSolo runtime exceptions pass through unchanged; other exceptions are wrapped in a
			// JspException that keeps the cause.
			Log.log("Exception in ExecuteAction#doEndTag: " + ex.getMessage(), ex, Log.ERROR);
			throw ex;
		} catch (Exception e) {
			Log.log("Exception in ExecuteAction#doEndTag: " + e.getMessage(), e, Log.ERROR);
			throw new JspException(e.getMessage(), e);
		} finally {
			// Runs even on failure, so a pooled servlet thread does not carry this BizManageBean
			// into later requests.
			PortalUtil.getBizManageThreadLocal().remove();
		}
		return EVAL_PAGE;
	}

	/**
	 * Stores the decoded task name in the session, using the encoded name as the key, where
	 * prepareConfirmationBean looks for it. When workitem-name labels are configured, the task is
	 * looked up in the session's BizSiteBean and cached by session ID, and its presentation name
	 * is stored instead.
	 */
	private void setTaskNameForPresentation(HttpSession session) throws UnsupportedEncodingException, BizSiteExceptionBean, Exception {
		String taskNameE = (String) session.getAttribute("bizsite_taskNameE");
		String taskName;
		if (taskNameE != null) {
			taskName = HexDecoder.decode(taskNameE);
			if (PortalConfig.self().getConfig().isWorkitemNameLabel()) {
				String httpSessionId = PortalUtil.getSessionId(session);
				BizSiteBean bizSite = (BizSiteBean) session.getAttribute("bizSite");
				BizSiteTask task = bizSite.getTask(taskName);
				if (task != null) {
					UserSessionCache.self().getTaskCache().put(httpSessionId, task);
					taskName = task.getTaskNameForPresentation();
				}
			}
			session.setAttribute(taskNameE, taskName);
		}
	}

	/**
	 * The message argument is the instance name for instance creation. Otherwise it is the task
	 * name: a name stored under the encoded key is used and then removed, else the decoded encoded
	 * name, else "".
	 */
	private void prepareConfirmationBean(HttpSession session, HttpServletRequest req, String action, UserBean userBean)
			throws UnsupportedEncodingException {
		String[] msgArgs = null;
		if (TaskConfirmationUtil.isInstanceCreation(action))
			msgArgs = new String[] { bean.getPropString("bizsite_instanceName") };
		else {
			String taskNameE = (String) session.getAttribute("bizsite_taskNameE");
			String taskName = null;
			if (taskNameE != null) {
				taskName = (String) session.getAttribute(taskNameE);
				if (taskName == null)
					taskName = HexDecoder.decode(taskNameE);
				else
					session.removeAttribute(taskNameE);
			} else
				taskName = "";
			msgArgs = new String[] { taskName };
		}
		ConfirmationBean confirmationBean = TaskConfirmationUtil.getActivityConfirmation(req, action, msgArgs);
		session.setAttribute("ConfirmationBean", confirmationBean);
	}
}
