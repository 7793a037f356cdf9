/*
 * Keeps a named set of data slots for one application, each stored as a BSObject wrapper under its
 * name, with separate flags marking which slots hold several values. setPropObject is the central
 * writer: it tries to update an existing slot in place according to the slot's type and the
 * incoming value's type, and otherwise stores or wraps the new value. The typed setters and
 * getters for String, Long, Double, Boolean, Vector and Map create a matching wrapper when a slot
 * is missing. On read they convert stored values, falling back to null, 0 or false. Exception info
 * is held apart from the slots and exposed under the name @EXCP_DS, and document slots are filled
 * by uploading through DocumentAPI.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.BizSolo.bpmn.exception.ExceptionInfo;
import com.pelvinor.sbm.bizlogic.server.svo.DateTime;
import com.pelvinor.sbm.bizlogic.server.svo.Decimal;
import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.server.svo.XML;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ApplicationContext {
    private String ctxName;
    /**
     * Maps a slot name to its BSObject wrapper; keys are case-sensitive, though setPropObject
     * resolves @-prefixed names case-insensitively.
     */
    private Hashtable hash;
    /**
     * Set only through setSystemDS and kept outside hash, so clear and unsetPropObject leave it in
     * place.
     */
    private ExceptionInfo exceptionInfoDs;

    /**
     * Maps a slot name to Boolean.TRUE when the slot is multi-valued, which makes getters return
     * the value vector instead of the single value.
     */
    private final Hashtable vectorInfo;
    /**
     * Turns on extra DEBUG logging in setPropObject, unsetPropObject and getPropObject.
     */
    private boolean debug = false;

    /**
     * Leaves the name null until setName is called.
     */
    public ApplicationContext() {
	this.hash = new Hashtable();
	this.vectorInfo = new Hashtable();
    }

    public ApplicationContext(String name) {
	this.ctxName = name;
	this.hash = new Hashtable();
	this.vectorInfo = new Hashtable();
	this.debug = false;
    }

    public final void setName(String name) {
	this.ctxName = name;
    }

    public final String getName() {
	return this.ctxName;
    }

    public final void setDebug(boolean dbug) {
	this.debug = dbug;
    }

    public final boolean getDebug() {
	return this.debug;
    }

    public Map getDataSlots() {
	String name = null;
	BSObject bsobj = null;
	final Map map = new HashMap(this.hash.size());
	for (final Enumeration en = this.hash.keys(); en.hasMoreElements();) {
	    name = (String) en.nextElement();
	    bsobj = (BSObject) this.hash.get(name);
	    if (isMultiValue(name))
		map.put(name, bsobj.getValues());
	    else
		map.put(name, bsobj.getValue());
	}

	if (this.exceptionInfoDs != null) {
	    map.put("@EXCP_DS", getExceptionInfo());
	}

	return map;
    }

    public void setMultiValue(String name, boolean flag) {
	this.vectorInfo.put(name, (flag ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Names never flagged, including unknown names, count as single-valued.
     */
    public boolean isMultiValue(String name) {
	return Boolean.TRUE.equals(this.vectorInfo.get(name));
    }

    public void setPropObject(String name, Object value) {
	// @EXCP_DS is never stored as a slot here; only setSystemDS can set it.
	if (name.equalsIgnoreCase("@EXCP_DS"))
	    return;
	// The first returnPage written wins; later writes are dropped while that slot exists.
	if (name.equals("returnPage"))
	    if (hash.containsKey(name))
		return;
	if (name != null && value != null) {
	    // The first character is dropped wherever the @ sits, then the rest is matched
	    // case-insensitively to an existing key, with the last matching key winning. For example,
	    // @amount becomes amount and, if the table holds Amount, the write goes to Amount.
	    if (name.indexOf("@") >= 0) {
		name = name.substring(1);
		Enumeration e = hash.keys();
		while (e.hasMoreElements()) {
		    String anElement = (String) e.nextElement();
		    if (name.equalsIgnoreCase(anElement))
			name = anElement;
		}
	    }

	    // With an existing slot, the branches below update it in place by type; a branch that
	    // returns keeps the same wrapper object, so anything already holding it sees the new
	    // value.
	    Object oldValue = this.hash.get(name);
	    if (oldValue != null) {
		// URL slots accept a string before any other rule applies. Strings go straight into any
		// slot except BSLong and BSDouble, which instead reach the parsing step further down.
		if ((oldValue instanceof URLDataslot) && (value instanceof String)) {
		    ((URLDataslot) oldValue).setValue(value);
		    this.hash.put(name, oldValue);
		    return;
		} else if ((oldValue instanceof BSDocument) && (value instanceof DocLocator)) {
		    ((BSObject) oldValue).setValue(value);
		    return;
		} else if ((oldValue instanceof BSDocument) && (value instanceof String)) {
		    // allow update of a BSDocument value from a document URL string
		    DocLocator locator = DocumentAPI.getDocLocator((String) value);
		    // A string that DocumentAPI cannot turn into a locator leaves the document value
		    // unchanged.
		    if (locator != null) {
			((BSObject) oldValue).setValue(locator);
		    } else {
			Log.log("Invalid docURL received for " + name + " : " + value + ". Document value not updated.",
				Log.WARN);
		    }
		    return;
		} else if ((oldValue instanceof BSObject) && (value instanceof String) && !(oldValue instanceof BSLong)
			&& !(oldValue instanceof BSDouble)) {
		    ((BSObject) oldValue).setValue(value);
		    this.hash.put(name, oldValue);
		    return;
		} else if ((oldValue instanceof BSObject) && (value instanceof Vector)) {
		    Log.log("Set vector " + value + " to :" + name, Log.DEBUG);
		    ((BSObject) oldValue).setValues((Vector) value);
		    this.hash.put(name, oldValue);
		    // A vector write marks the slot multi-valued, so later reads return the vector.
		    setMultiValue(name, true);
		    return;
		} else if ((oldValue instanceof BSObject) && (value instanceof List)) {
		    Log.log("Set list " + value + " to :" + name, Log.DEBUG);
		    // A List is copied element by element into the slot's own value vector, replacing its
		    // contents.
		    Object[] array = ((List) value).toArray();
		    Vector v = ((BSObject) oldValue).getValues();
		    v.clear();
		    for (int i = 0; i < array.length; i++)
			v.add(array[i]);
		    ((BSObject) oldValue).setValues(v);
		    this.hash.put(name, oldValue);
		    setMultiValue(name, true);
		    return;
		} else if ((oldValue instanceof BSDouble) && (value instanceof Double)) {
		    ((BSObject) oldValue).setValue(value);
		    this.hash.put(name, oldValue);
		    return;
		} else if ((oldValue instanceof BSMap) && (value instanceof Map)) {
		    ((BSObject) oldValue).setValue(value);
		    this.hash.put(name, oldValue);
		    return;
		} else if ((oldValue instanceof BSLong) && (value instanceof Long)) {
		    ((BSObject) oldValue).setValue(value);
		    this.hash.put(name, oldValue);
		    return;
		} else if ((oldValue instanceof BSBoolean) && (value instanceof Boolean)) {
		    ((BSObject) oldValue).setValue(value);
		    this.hash.put(name, oldValue);
		    return;
		} else if ((oldValue instanceof BSString) && (value instanceof String)) {
		    ((BSObject) oldValue).setValue(value);
		    this.hash.put(name, oldValue);
		    return;
		} else if ((oldValue instanceof DateWrapper) && (value instanceof DateTime)) {
		    ((BSObject) oldValue).setValue(value.toString());
		    this.hash.put(name, oldValue);
		    return;
		} else if (oldValue instanceof DecimalWrapper) {
		    if (value instanceof Decimal) {
			((BSObject) oldValue).setValue(((Decimal) value).toString());
			this.hash.put(name, oldValue);
			return;
		    } else if (value instanceof BigDecimal) {
			((BSObject) oldValue).setValue(((BigDecimal) value).toString());
			this.hash.put(name, oldValue);
			return;
		    }
		}
		if (oldValue instanceof XMLWrapper) {
		    if (value instanceof XMLObject) {
			((BSObject) oldValue).setValue(value);
			this.hash.put(name, oldValue);
			return;
		    } else if (value instanceof XML) {
			// An XML SVO's content can only be fetched with the BizLogicSID slot; without it the
			// slot keeps its old value.
			String blsid = getPropString("BizLogicSID");
			if (blsid == null) {
			    Log.log("Unable to get content for XML ds: " + name + " BizLogic SID not available", Log.ERROR);
			    return;
			}

			try {
			    XMLObject myXml = new XMLObject(((XML) value).getID());
			    myXml.setDocName(((XML) value).getName());
			    myXml.setContent(((XML) value).getContent(blsid));
			    Log.log("Received XML SVO <" + name + "> with id=" + ((XML) value).getID(), Log.DEBUG);
			    ((BSObject) oldValue).setValue(myXml);
			} catch (Exception ex) {
			    // On a fetch failure the slot keeps its previous XML value.
			    Log.log("Exception while getting XML content for: " + name, ex, Log.ERROR);
			}
			this.hash.put(name, oldValue);
			return;
		    }
		}
		// This catches a non-BSObject value that no earlier branch took. Strings for long and
		// double slots are parsed, a DocumentDS is attached to the document's existing locator,
		// and anything else is stored as is. A parse failure, such as abc for a BSLong, is logged
		// and the old value stays.
		if ((oldValue instanceof BSObject) && !(value instanceof BSObject)) {
		    Log.log("Replacing BSObject <" + name + ">'s value with " + value.getClass().getName(), Log.WARN);
		    Log.log("BSObject <" + name + ">'s old value is " + oldValue, Log.WARN);
		    try {
			// convert string values to the slot's native type
			if ((oldValue instanceof BSLong) && (value instanceof String)) {
			    final java.lang.Long newVal = java.lang.Long.valueOf((String) value);
			    ((BSLong) oldValue).setValue(newVal);
			} else if ((oldValue instanceof BSDouble) && (value instanceof String)) {
			    final java.lang.Double newVal = java.lang.Double.valueOf((String) value);
			    ((BSDouble) oldValue).setValue(newVal);
			} else if ((oldValue instanceof BSDocument) && (value instanceof DocumentDS)) {
			    DocLocator locator = (DocLocator) ((BSDocument) oldValue).getValue();
			    locator.setDocumentDS((DocumentDS) value);
			    ((BSDocument) oldValue).setValue(locator);
			} else {
			    ((BSObject) oldValue).setValue(value);
			}
		    } catch (Exception ex) {
			Log.log("Unable to set value for " + name, ex, Log.ERROR);
		    }
		    Log.log("ApplicationContext#BSObject <" + name + ">'s value is " + oldValue,
			    Log.DEBUG);
		    this.hash.put(name, oldValue);
		    return;
		}
	    }

	    // Reached when the name is new or the incoming value is itself a BSObject; either way the
	    // slot is replaced.
	    if (this.debug) {
		Log.log("ApplicationContext@setPropObject: name=" + name + " Value=" + value.toString(), Log.DEBUG);
	    }
	    // A BSObject is stored as given and flagged multi-valued when it is a BSVector or holds
	    // more than one value; a flag that is already set stays set.
	    if (value instanceof BSObject) {
		this.hash.put(name, value);
		if ((value instanceof BSVector) || (((BSObject) value).getValues().size() > 1)) {
		    setMultiValue(name, true);
		}
	    } else {
		// Any other value gets a generic wrapper of type OBJECT, named and labelled after the
		// slot.
		Log.log("Constructing object wrapper for Object :" + name, Log.DEBUG);
		BSObject bsobj = new BSObject();
		bsobj.setType("OBJECT");
		bsobj.setName(name);
		bsobj.setLabel(name);
		bsobj.setValue(value);
		this.hash.put(name, bsobj);
	    }
	} else if (value == null && name != null) {
	    if (this.hash.containsKey(name)) {
		Object oldValue = this.hash.get(name);
		if (oldValue instanceof BSObject && "OBJECT".equalsIgnoreCase(((BSObject) oldValue).getType()))
		    ((BSObject) oldValue).setValue(null);
		this.hash.put(name, oldValue);
		return;
	    }
	}
    }

    /**
     * Removes only the slot; its multi-value flag stays in vectorInfo.
     */
    public void unsetPropObject(String name) {
	if (name == null)
	    return;
	if (this.debug) {
	    Log.log("ApplicationContext@unsetPropObject: name=" + name);
	}
	this.hash.remove(name);
    }

    public Object getPropObject(String name) {
	if (name == null)
	    return null;

	BSObject tmp = null;
	// @EXCP_DS is answered from the exception info, not from the slot table.
	if (name.equalsIgnoreCase("@EXCP_DS"))
	    tmp = getExceptionInfo();
	else
	    tmp = (BSObject) this.hash.get(name);

	if (tmp == null)
	    return null;

	if (this.debug) {
	    Log.log("ApplicationContext@getPropObject: " + name + "=" + tmp.toString(), Log.DEBUG);
	}
	// Numeric slots come back as fresh Long, Double or BigDecimal objects, with a missing or empty
	// value read as zero. Stored text that does not parse throws NumberFormatException to the
	// caller.
	if (tmp instanceof BSLong) {
	    String tmpVal = null;
	    final Object tmpObj = tmp.getValue();
	    if (tmpObj != null)
		tmpVal = tmpObj.toString();
	    if (tmpVal == null || tmpVal.length() == 0)
		tmpVal = "0";
	    return new java.lang.Long(tmpVal);
	} else if (tmp instanceof BSDouble) {
	    String tmpVal = null;
	    final Object tmpObj = tmp.getValue();
	    if (tmpObj != null)
		tmpVal = tmpObj.toString();
	    if (tmpVal == null || tmpVal.length() == 0)
		tmpVal = "0.0";
	    return new java.lang.Double(tmpVal);
	} else if (tmp instanceof DecimalWrapper) {
	    String tmpVal = null;
	    final Object tmpObj = tmp.getValue();
	    if (tmpObj != null)
		tmpVal = tmpObj.toString();
	    if (tmpVal == null || tmpVal.length() == 0)
		tmpVal = "0.0";
	    return new BigDecimal(tmpVal);
	}
	// Other slots return the value vector when flagged multi-valued, else the single value.
	if (isMultiValue(name))
	    return tmp.getValues();
	else
	    return tmp.getValue();
    }

    public void setPropString(String name, String value) {
	// An existing slot of any type takes the string as is; only a missing name gets a new
	// BSString.
	BSObject oldValue = (BSObject) this.hash.get(name);
	if (oldValue != null) {
	    oldValue.setValue(value);
	} else {
	    Log.log("Constructing object wrapper for String :" + name, Log.DEBUG);
	    BSString tmp = new BSString();
	    tmp.setName(name);
	    tmp.setLabel(name);
	    tmp.setValue(value);
	    this.hash.put(name, tmp);
	}
    }

    public String getPropString(String name) {
	Object obj = getPropObject(name);
	// Non-string values, such as the Long read from a BSLong slot, come back as null.
	return obj instanceof String ? (String) obj : null;
    }

    public void unsetPropString(String name) {
	unsetPropObject(name);
    }

    public void appendPropString(String name, String value, String separator) {
	// For example, old value a, separator comma and value b give a,b; when there is no string
	// value yet, the result is just b.
	String oldVal = getPropString(name);
	String newVal;
	if (oldVal != null)
	    newVal = oldVal + separator + value;
	else
	    newVal = value;
	setPropString(name, newVal);
    }

    <T> void setSystemDS(String name, T value) {
	// The exception info is kept only for the exact name @EXCP_DS with an ExceptionInfo value. A
	// name without a leading @ is rejected with IllegalArgumentException.
	if (name.equals("@EXCP_DS") && value instanceof ExceptionInfo) {
	    this.exceptionInfoDs = (ExceptionInfo) value;
	}

	if (!name.startsWith("@")) {
	    throw new IllegalArgumentException("System data slot name doesn't start with - @");
	}
    }

    public void setPropLong(String name, Long value) {
	try {
	    boolean exist = false;
	    BSObject oldValue = (BSObject) this.hash.get(name);
	    if (oldValue != null) {
		oldValue.setValue(value);
	    }
	    if (!exist) {
		Log.log("Constructing object wrapper for Long :" + name, Log.DEBUG);
		BSLong tmp = new BSLong();
		tmp.setName(name);
		tmp.setLabel(name);
		tmp.setValue(value);
		this.hash.put(name, tmp);
	    }
	} catch (Exception ex) {
	    Log.log("ApplicationContext@setPropLong", ex);
	}
    }

    public void setPropLong(String name, String value) {
	// A non-numeric string throws NumberFormatException here, before the try in the Long overload
	// is reached.
	setPropLong(name, Long.valueOf(value));
    }

    public void setPropLong(String name, long value) {
	setPropLong(name, new Long(value));
    }

    /**
     * Converts a raw value to long, returning 0 for null, unsupported types or any parse failure.
     */
    public long getPropLong(Object obj) {
	try {
	    Long l = null;
	    if (obj instanceof String) {
		String str = (String) obj;
		// longer strings are parsed as timestamps
		if (str.length() <= 13)
		    l = Long.valueOf(str);
		else
		    l = new Long(Timestamp.valueOf((String) obj).getTime());
	    } else if (obj instanceof Long) {
		l = (Long) obj;
	    } else if (obj instanceof Double) {
		// Doubles are truncated toward zero, so 2.9 gives 2.
		return ((Double) obj).longValue();
	    } else {
		return 0;
	    }
	    return l.longValue();
	} catch (Exception e) {
	    return 0;
	}
    }

    public long getPropLong(String name) {
	// Goes through getPropObject, so numeric slots arrive already converted and a missing slot
	// gives 0.
	Object obj = getPropObject(name);
	return getPropLong(obj);
    }

    public void unsetPropLong(String name) {
	unsetPropObject(name);
    }

    public void setPropDouble(String name, Double value) {
	try {
	    boolean exist = false;
	    BSObject oldValue = (BSObject) this.hash.get(name);
	    if (oldValue != null) {
		oldValue.setValue(value);
	    }
	    if (!exist) {
		BSDouble tmp = new BSDouble();
		tmp.setName(name);
		tmp.setLabel(name);
		tmp.setValue(value);
		// Stores through setPropObject, so an @-prefixed name is resolved there as well.
		setPropObject(name, tmp);
	    }
	} catch (Exception ex) {
	    Log.log("ApplicationContext@setPropDouble", ex);

	}

    }

    public void setPropDouble(String name, String value) {
	setPropDouble(name, new Double(value));
    }

    public void setPropDouble(String name, double value) {
	setPropDouble(name, new Double(value));
    }

    /**
     * Reads the slot's raw value: strings are parsed, Double and Long are converted, and anything
     * else gives 0. A null slot throws inside the try, so it is logged and 0 is returned.
     */
    public double getPropDouble(BSObject obj) {
	try {
	    Object tmp = obj.getValue();
	    Double d = null;
	    if (tmp instanceof String)
		d = Double.valueOf((String) tmp);
	    else if (tmp instanceof Double)
		d = (Double) tmp;
	    else if (tmp instanceof Long)
		return ((Long) tmp).doubleValue();
	    else
		return 0;
	    return d.doubleValue();
	} catch (Exception ex) {
	    Log.log("ApplicationContext@getPropDouble: ", ex);
	    return 0;
	}
    }

    public double getPropDouble(String name) {
	// Reads the table directly, so @EXCP_DS gets no special handling here.
	BSObject obj = getPropBSObject(name);
	return getPropDouble(obj);
    }

    public void unsetPropDouble(String name) {
	unsetPropObject(name);
    }

    /**
     * Dates are read as longs through getPropLong, so a timestamp string yields epoch
     * milliseconds.
     */
    public long getPropDate(String name) {
	return getPropLong(name);
    }

    public long getPropDate(Object obj) {
	return getPropLong(obj);
    }

    public void setPropBoolean(String name, String value) {
	try {
	    final String trueString = "TRUE";
	    final String falseString = "FALSE";
	    // Only true or false, in any case, are accepted; any other text is logged and the slot is
	    // left unchanged.
	    if (trueString.equalsIgnoreCase(value))
		setPropBoolean(name, Boolean.TRUE);
	    else if (falseString.equalsIgnoreCase(value))
		setPropBoolean(name, Boolean.FALSE);
	    else
		Log.log("ApplicationContext@setPropBoolean: Unknown boolean value: " + value);
	} catch (Exception ex) {
	    Log.log("ApplicationContext@setPropBoolean: ", ex);
	}
    }

    public void setPropBoolean(String name, boolean value) {
	setPropBoolean(name, (value ? Boolean.TRUE : Boolean.FALSE));
    }

    public void setPropBoolean(String name, Boolean value) {
	try {
	    boolean exist = false;
	    BSObject oldValue = (BSObject) this.hash.get(name);
	    if (oldValue != null) {
		oldValue.setValue(value);
	    }
	    if (!exist) {
		Log.log("Constructing object wrapper for Boolean :" + name, Log.DEBUG);
		BSBoolean tmp = new BSBoolean();
		tmp.setName(name);
		tmp.setLabel(name);
		tmp.setValue(value);
		this.hash.put(name, tmp);
	    }
	} catch (Exception ex) {
	    Log.log("ApplicationContext@setPropBoolean", ex);
	}
    }

    public boolean getPropBoolean(String name) {
	try {
	    // Reads the table directly; a missing slot logs a warning and gives false.
	    final BSObject obj = (BSObject) this.hash.get(name);
	    if (obj == null) {
		Log.log("Undefined property: " + name, Log.WARN);
		return false;
	    }
	    final Object tmp = obj.getValue();
	    Boolean b = null;
	    // Boolean.valueOf makes only the text true, ignoring case, true; any other string gives
	    // false.
	    if (tmp instanceof String)
		b = Boolean.valueOf((String) tmp);
	    else if (tmp instanceof Boolean)
		b = (Boolean) tmp;
	    else
		return false;
	    return b.booleanValue();
	} catch (Exception ex) {
	    Log.log("ApplicationContext@getPropBoolean: ", ex);
	    return false;
	}
    }

    public void unsetPropBoolean(String name) {
	unsetPropObject(name);
    }

    public void setPropVector(String name, Vector value) {
	try {
	    BSObject oldValue = (BSObject) this.hash.get(name);
	    // An existing slot of any type takes the vector, while a missing one becomes a BSVector;
	    // both are then flagged multi-valued.
	    if (oldValue != null) {
		oldValue.setValues(value);
	    } else {
		Log.log("Constructing object wrapper for Vector :" + name, Log.DEBUG);
		final BSVector tmp = new BSVector();
		tmp.setName(name);
		tmp.setLabel(name);
		tmp.setValues(value);
		this.hash.put(name, tmp);
	    }
	    setMultiValue(name, true);
	} catch (Exception ex) {
	    Log.log("ApplicationContext@setPropVector: Value: " + value.toString(), ex);
	}
    }

    public Vector getPropVector(String name) {
	BSObject obj = getPropBSObject(name);
	if (obj == null) {
	    Log.log("Undefined property: " + name, Log.WARN);
	    return null;
	}
	// Only BSVector slots yield a vector; a multi-valued slot of another type gives null.
	return obj instanceof BSVector ? ((BSVector) obj).getValues() : null;
    }

    /**
     * Edits the BSVector's own vector and writes it back; missing or non-vector slots are left
     * alone.
     */
    public void addToList(String name, Object value) {
	Vector v = getPropVector(name);
	if (v != null) {
	    v.add(value);
	    setPropVector(name, v);
	}
    }

    /**
     * Removes the first element equal to value; an Integer argument selects this overload, not the
     * index one.
     */
    public void removeFromList(String name, Object value) {
	Vector v = getPropVector(name);
	if (v != null) {
	    v.remove(value);
	    setPropVector(name, v);
	}
    }

    /**
     * An index outside the vector throws ArrayIndexOutOfBoundsException from Vector.remove.
     */
    public void removeFromList(String name, int index) {
	Vector v = getPropVector(name);
	if (v != null) {
	    v.remove(index);
	    setPropVector(name, v);
	}
    }

    public void unsetPropVector(String name) {
	unsetPropObject(name);
    }

    public void setPropBSObject(String name, BSObject value) {
	setPropObject(name, value);
    }

    public BSObject getPropBSObject(String name) {
	try {
	    // A stored value that is not a BSObject makes the cast fail; the failure is logged and
	    // null is returned.
	    BSObject bsobj = (BSObject) this.hash.get(name);
	    return bsobj;
	} catch (Exception ex) {
	    Log.log("ApplicationContext@getPropBSObject: ", ex);
	    return null;
	}
    }

    public void unsetPropBSObject(String name) {
	unsetPropObject(name);
    }

    public void setPropDocument(String docDsName, String filePath) {
	if (filePath == null) {
	    Log.log("setPropDocument: null filePath", Log.WARN);
	    return;
	}
	String fileName = Util.extractFileName(filePath);
	Log.log("setPropDocument: fileName=" + fileName, Log.DEBUG);
	InputStream is = null;
	try {
	    is = new BufferedInputStream(new FileInputStream(filePath));
	    setPropDocument(docDsName, is, fileName);
	} catch (Exception ex) {
	    Log.log(ex.getMessage(), ex, Log.ERROR);
	} finally {
	    try {
		if (is != null)
		    is.close();
	    } catch (Exception ex) {
	    }
	}
    }

    public void setPropDocument(String docDsName, InputStream is, String fileName) {
	// Uploads under the process template name, falling back to __webAppName, with the instance id
	// taken from __uniqueId. Failures show only in the log.
	String ptName = getPropString("ptName");
	if (ptName == null) {
	    Log.log("setPropDocument: Unspecified BizLogic process template name, "
		    + "using web application name instead.", Log.WARN);
	    ptName = getPropString("__webAppName");
	}
	String uniqueId = getPropString("__uniqueId");
	try {
	    DocumentAPI.uploadDoc(ptName, uniqueId, docDsName, is, fileName);
	} catch (Exception ex) {
	    Log.log(ex.getMessage(), ex, Log.ERROR);
	}
	return;
    }

    public void setPropMap(String name, Map value) {
	// As with strings, an existing slot of any type takes the map; a missing name gets a new
	// BSMap.
	BSObject oldValue = (BSObject) this.hash.get(name);
	if (oldValue != null) {
	    oldValue.setValue(value);
	} else {
	    Log.log("Constructing object wrapper for Map :" + name, Log.DEBUG);
	    BSMap tmp = new BSMap();
	    tmp.setName(name);
	    tmp.setLabel(name);
	    tmp.setValue(value);
	    this.hash.put(name, tmp);
	}
    }

    public Map getPropMap(String name) {
	Object obj = getPropObject(name);
	return (obj instanceof Map) ? (Map) obj : null;
    }

    public void unsetPropMap(String name) {
	unsetPropObject(name);
    }

    public void clear() {
	// Only the slots are dropped; the multi-value flags, the name and the exception info are kept.
	if (this.hash == null) {
	    this.hash = new Hashtable();
	} else {
	    this.hash.clear();
	}
    }

    /**
     * Wraps the exception info in a new BSMap on each call; the wrapped value is null when
     * setSystemDS has not stored one.
     */
    private BSMap getExceptionInfo() {
	BSMap result = new BSMap();
	result.setValue(exceptionInfoDs);
	return result;
    }

    public String toString() {
	final StringBuffer rez = new StringBuffer();
	rez.append("ApplicationContext <").append(this.ctxName).append("> contains: \n");
	for (final Enumeration en = this.hash.keys(); en.hasMoreElements();) {
	    String name = (String) en.nextElement();
	    Object value = this.hash.get(name);
	    if (value == null) {
		value = "(null)";
	    }
	    // Each slot goes on its own line as name=value.
	    rez.append("\n").append(name).append("=").append(value.toString());
	}

	return rez.toString();
    }
}
