package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * A Class of type DataSlot which holds a custom business object.
 */

public class BSCBusinessObject extends BSObject {
	

	private boolean editable = true;
	private String className = null;
	private List cValues;
	private LinkedHashMap presentationMap = new LinkedHashMap();
	private static final String EMPTY_STRING = "";
	private static final String BUSINESS_OBJECT_PATH_SEPARATOR = ".";
	private static final String NEW_LINE = "\n";
	
	  /**
	   * Constructor
	   */
	  public BSCBusinessObject() {
	    this.setType("CBusinessObject");
	  }


	  /**
	   * Logs the call; nothing is read from the request.
	   * 
	   * @param req
	   *          The http request made to the server
	   * @return The current <code>BSObject</code>.
	   * @throws Exception
	   *           The exception that caused the operation to fail.
	   */
	  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
		Log.log("BSCBusinessObject#doReqProcessing has been invoked for '"+this.getName()+"'  dataslot.", Log.DEBUG);

		return this;
	}


	/**
	 * returns HTML representation of this object
	 * 
	 * @param editTag <code>true</code> if the object needs to be editable, <code>false</code> otherwise.
	 * @param attrib
	 *          the attributes to be applied on the HTML element.
	 * @return HTML representation of this object
	 */
	public String getPresentation(boolean editTag, Hashtable attrib) {
	    // Rendering also records the edit mode on this object, so later isEditable calls reflect
	    // the last render.
	    setEditable(editTag);
	    StringBuffer presentationBuffer = new StringBuffer();
	   	 presentationBuffer.append("<div id=\""+this.getName()+"\" name=\""+this.getName()+"\" style=\"display: block\">").append(NEW_LINE);
	   	 presentationBuffer.append("</div>").append(NEW_LINE);
	    
	    // The business object is rendered on the client side.
	    presentationBuffer.append("<script language=\"JavaScript\">").append(NEW_LINE);
	    presentationBuffer.append("<!--").append(NEW_LINE);
	    presentationBuffer.append("sbm.renderBusinessObject('"+this.getName()+"','presentBusinessObject');").append(NEW_LINE);
	    presentationBuffer.append("//-->").append(NEW_LINE);
	    presentationBuffer.append("</script>").append(NEW_LINE);
	   
	    return presentationBuffer.toString();
	  }

	  /**
	   * setCValues is the setter method.
	   * @param cValues
	   */
	public void setCValues(List cValues) {
		this.cValues = cValues;
	}

	  /**
	   * getCValues is the getter method.
	   * @return the list
	   */
	public List getCValues() {
		return cValues;
	} 
	
	/**
	 * Parses "key|value" pairs separated by commas into the presentation map.
	 * @param presentationInfo
	 */
	public void parsePresentationMap(String  presentationInfo){
		Log.log("BSCBusinessObject#parsePresentationMap presentationInfo for '"+this.getName()+"'  dataslot is:"+presentationInfo, Log.DEBUG);
		// The map is replaced before parsing starts, so a failed parse leaves a partial or empty
		// map, never the previous one.
		presentationMap = new LinkedHashMap();
		StringUtils.substringAfter(this.getName(), BUSINESS_OBJECT_PATH_SEPARATOR);
		try{
			// A null presentationInfo throws here and leaves the map empty; an empty string adds
			// no entries.
			StringTokenizer st = new StringTokenizer(presentationInfo,",");
			while(st.hasMoreTokens()){
				String fieldKey = st.nextToken();
				String[] attribTxt = StringUtils.split(fieldKey,"|");
				// A token without a "|" part, such as "name" or "|label", yields a one-element
				// array and throws here. The catch below then ends parsing, keeping only the pairs
				// read so far. Parts after the second "|" are ignored. A repeated key takes the
				// later value but keeps its first position in the map.
				presentationMap.put(attribTxt[0],attribTxt[1]);
				// Whenever Log.z is true, only the first pair is stored.
				if(Log.z){
					break;
				}
			}
		} catch(Exception e){
			// Errors are logged and swallowed, so callers get no signal that parsing failed.
			Log.log("BSCBusinessObject#parsePresentationMap Exception occured for '"+this.getName()+"'  dataslot.", e,  Log.ERROR);
		}
	}
	/**
	 * setPresentationMap is the setter method.
	 * @param presentationMap
	 */
	public void setPresentationMap(LinkedHashMap presentationMap) {
		this.presentationMap = presentationMap;
	}

	/**
	 * getPresentationMap -Adapters Presentation Map is returned .
	 * The key is the attribute name and value is the display name
	 * @return presentationMap
	 */
	public LinkedHashMap getPresentationMap() {
		return presentationMap;
	}	
	
	
	/**
	 * setClassName is the setter method.
	 * @param className
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	  /**
	   * getClassName is the getter method.
	   * @return the className
	   */
	public String getClassName() {
		return this.className;
	}
	
	/**
	 * setEditable is the setter method.
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	  /**
	   * isEditable is the getter method.
	   * @return the editable flag
	   */
	public boolean isEditable() {
		return this.editable;
	}
}
