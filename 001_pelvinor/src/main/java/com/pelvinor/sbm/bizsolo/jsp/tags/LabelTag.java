package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.util.NLog;

import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 * Label tag handler
 *  
 * This tag retrieves the label for the associated name. Dataslot and link
 * labels come from the application info, other labels from the
 * BizSolo resource bundle.
 */
public class LabelTag extends TagSupport {

	/** Name of the item to get the label for */
	private String name = null;
	/** Name of Workstep to which this label is associated */
	private String workstepName = null;
	/** Type of the label */
	private String type = null;

	/** possible type helps find the label */
	public final static String DATASLOT_TYPE = "dataslot";
	public final static String LINK_TYPE = "link";
	public final static String WORKSTEP_TYPE = "workstep";	

	/**
	 * Bundle for workstep and other labels, resolved for the user's locale.
	 */
	private final static String BASE_NAME = "com.pelvinor.BizSolo.Server.BizSoloResources";

	/**
	 * Set the name of the item to get the label for. 
	 * 
	 * @param s Name of the item
	 */
	public void setName(String s) {
		name = s;
	}

	/**
	 * Set Type of the label. 
	 * 
	 * @param t Type of label
	 */
	public void setType(String t) {
		type = t;
	}
	
	/**
	 * Set the workstep name used when looking up dataslot labels.
	 * 
	 * @param t workstepName
	 */
	public void setWorkstepName(String t) {
		workstepName = t;
	}

	/**
	 * Gets the value of the name attribute.
	 * 
	 * @return Value of the name attribute.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the type attribute
	 * 
	 * @return type attribute
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Returns the workstepName attribute
	 * 
	 * @return workstepName attribute
	 */
	public String getWorkstepName() {
		return workstepName;
	}
	
	
	/**
	 * Do the actual tag processing.
	 * 
	 */
	public int doStartTag() throws JspException {
		NLog.bsl.debug("<bizsolo:label>  begin doStartTag()");

		HttpSession session = pageContext.getSession();
		Bean theBean = (Bean) session.getAttribute("bean");
		if (theBean == null)
			throw new JspException("Invalid State (bean is null)");

		// The application and parent application names stored in the bean select which AppInfo
		// supplies dataslot, link and template labels.
		String appName =  theBean.getPropString("__webAppName");
		String parentAppName =  theBean.getPropString("__blParentApp");

		AppInfo taobj = WebAppInfoKeeper.getAppInfo (appName,
													 parentAppName);

		// The locale comes from the bean's bizsite_user property together with the current
		// request.
		Locale userLocale = UserLocaleManager.getUserLocale(theBean.getPropString("bizsite_user"), 
				                                            pageContext.getRequest());

		if (NLog.bsl.isDebugEnabled()) {
			NLog.bsl.debug("<bizsolo:label>  application name: " + appName );
			NLog.bsl.debug("<bizsolo:label>  parent application name: " + parentAppName );
			NLog.bsl.debug("<bizsolo:label>  bean contents: " + theBean );
			NLog.bsl.debug("<bizsolo:label>  user locale: " + userLocale );
		}
		
		String label = null;
		
		// The template key is checked before type, so it wins whatever the type is; it falls back
		// to the application name.
		if(name.equals("processTemplateLabel_") )
		{
			label = taobj.getTemplateLabel(userLocale);
			if (label == null)
				label = appName;
		} else 

		if (type.equals(DATASLOT_TYPE)) {
			label = taobj.getDataslotLabel(name, workstepName, userLocale, false);
		} else

			if (type.equals(LINK_TYPE)) {
				label = taobj.getLinkLabel(name, userLocale);
			} else

				// workstep type nor any other 

				label = getLabel(name, userLocale);
				
		// Any lookup that finds nothing prints the item name itself, so an unlabeled item still
		// shows text.
		if(label == null)
			label = name;
				
		try {
			pageContext.getOut().write(label);
		} catch (IOException io)  {
		}
		NLog.bsl.debug("<bizsolo:label>  end doStartTag()");
		return(SKIP_BODY);
	}

	/**
	 * Method is called when the object is no longer needed
	 */
	public void release() {
		super.release();
		name = null;
		type = null;
		workstepName = null;
	}

	// get the label from the BizSoloResources bundle
	private String getLabel(String key, Locale locale) {
		ResourceBundle rb = null;
		String output = null;
		try {
			// A missing bundle or key throws MissingResourceException. It is logged and null is
			// returned, which leads to the name fallback.
			rb = ResourceBundle.getBundle(BASE_NAME, locale);
			output = rb.getString(key);
		} catch(MissingResourceException ex) {
			NLog.bsl.error("<bizsolo:label>  " + ex.getMessage());
		}
		return output;
	}
}
