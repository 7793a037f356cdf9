/*
 * Base for actions that hold their parameters and results as named properties and do their work in
 * commit. Properties live in two parallel Vectors, names and values, where index i of one pairs
 * with index i of the other, and every typed getter and setter goes through setPropObject or the
 * same name lookup. Typed getters catch type mismatches, log them and return a neutral value such
 * as null, 0, 0.0 or false, and setError collects messages in the "error" property.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public abstract class GenericAction {

	/**
	 * Names are unique: setPropObject replaces the value of an existing name instead of adding a
	 * second entry.
	 */
	private final Vector names = new Vector();
	private final Vector values = new Vector();

	/**
	 * Returns the live Vector, so changes made through it alter the store and can break the
	 * pairing with values.
	 */
	public Vector getAllNames() {
		return names;
	}

	public Vector getAllValues() {
		return values;
	}

	public void setQuery(String query) {
		this.Query = query;
	}

	public String getQuery() {
		return this.Query;
	}

	public void setFilter(String filter) {
		this.Filter = filter;
	}

	public String getFilter() {
		return this.Filter;
	}

	/**
	 * Null names and null values are dropped silently, so a property cannot be cleared this way;
	 * unsetPropObject removes it.
	 */
	public void setPropObject(String name, Object obj) {
		boolean exist = false;

		if (name == null) {
			return;
		}
		if (obj == null) {
			return;
		}

		for (int i = 0; i < names.size(); i++) {
			if (name.equals(names.elementAt(i))) {
				exist = true;
				values.setElementAt(obj, i);
			}
		}
		if (!exist) {
			names.addElement(name);
			values.addElement(obj);
		}
	}

	/**
	 * A linear search; the name must not be null, since name.equals is called on it, and an absent
	 * name gives null.
	 */
	public Object getPropObject(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (name.equals(names.elementAt(i))) {
				return values.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * An index past the end is logged and gives null.
	 */
	public Object getPropObject(int pos) {
		try {
			return values.elementAt(pos);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_068", ex);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public void unsetPropObject(String name) {
		for (int i = 0; i < names.size(); i++) {
			// Removing at i shifts later entries down; names are unique, so at most one entry is
			// removed.
			if (name.equals(names.get(i))) {
				names.remove(i);
				values.remove(i);
			}
		}
	}

	public void unsetAll() {
		names.clear();
		values.clear();
	}

	public void setPropVector(String name, Vector value) {
		setPropObject(name, value);
	}

	public Vector getPropVector(String name) {
		try {
			for (int i = 0; i < names.size(); i++) {
				if (name.equals(names.elementAt(i))) {
					return (Vector) values.elementAt(i);
				}
			}

			return null;
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_085", ex);
			return null;
		}
	}

	public Vector getPropVector(int pos) {
		try {
			return (Vector) getPropObject(pos);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_085", ex);
			return null;
		}
	}

	public void addToList(String name, Object value) {
		// Changes the stored Vector in place; if the name is absent or holds no Vector, nothing
		// happens.
		Vector v = getPropVector(name);
		if (v != null) {
			v.add(value);
			setPropVector(name, v);
		}
	}

	public void removeFromList(String name, Object value) {
		Vector v = getPropVector(name);
		if (v != null) {
			v.remove(value);
			setPropVector(name, v);
		}
	}

	/**
	 * A literal int picks this index overload, not the Object one. Vector.remove(int) throws
	 * ArrayIndexOutOfBoundsException for an index out of range, and nothing here catches it.
	 */
	public void removeFromList(String name, int index) {
		Vector v = getPropVector(name);
		if (v != null) {
			v.remove(index);
			setPropVector(name, v);
		}
	}

	public void setPropBSObject(String name, BSObject value) {
		setPropObject(name, value);
	}

	public BSObject getPropBSObject(String name) {
		try {
			for (int i = 0; i < names.size(); i++) {
				if (name.equals(names.elementAt(i))) {
					return (BSObject) values.elementAt(i);
				}
			}

			return null;
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_085", ex);
			return null;
		}
	}

	public BSObject getPropBSObject(int pos) {
		try {
			return (BSObject) getPropObject(pos);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_085", ex);
			return null;
		}
	}

	public void setPropString(String name, String value) {
		setPropObject(name, value);
	}

	public String getPropString(String name) {
		try {
			// A stored value of another type causes ClassCastException, which is logged and turned
			// into null.
			return (String) getPropObject(name);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_069", ex);
			return null;
		}
	}

	public String getPropString(int pos) {
		try {
			return (String) getPropObject(pos);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_069", ex);
			return null;
		}
	}

	public void setPropLong(String name, Long value) {
		try {
			setPropObject(name, value);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_070", ex);
		}
	}

	public void setPropLong(String name, String value) {
		// The text is parsed before the guarded call, so non-numeric text throws
		// NumberFormatException to the caller.
		setPropLong(name, new Long(value));
	}

	public void setPropLong(String name, long value) {
		setPropLong(name, new Long(value));
	}

	public long getPropLong(Object tmp) {
		try {
			Long l = null;

			if (tmp == null) {
				return 0;
			}

			// Strings are parsed, Longs used as they are, Doubles truncated toward zero (3.9 gives
			// 3, -3.9 gives -3); any other type, null or unparsable text gives 0.
			if (tmp instanceof String) {
				l = Long.valueOf((String) tmp);
			} else if (tmp instanceof Long) {
				l = (Long) tmp;
			} else if (tmp instanceof Double) {
				return ((Double) tmp).longValue();
			} else {
				return 0;
			}
			return l;
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_071", ex);
			return 0;
		}
	}

	public long getPropLong(String name) {
		Object obj = getPropObject(name);
		return getPropLong(obj);
	}

	public long getPropLong(int pos) {
		Object obj = getPropObject(pos);
		return getPropLong(obj);
	}

	public void setPropDouble(String name, String value) {
		try {
			// Non-numeric text is logged and the property is left unchanged.
			setPropObject(name, new Double(value));
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_072", ex);
		}
	}

	public void setPropDouble(String name, double value) {
		setPropObject(name, new Double(value));
	}

	public double getPropDouble(String name) {
		try {
			Object obj = getPropObject(name);
			if (obj == null) {
				return 0.0;
			}
			Double d = (Double) obj;
			return d;
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_073", ex);
			return 0.0;
		}
	}

	public double getPropDouble(int pos) {
		try {
			Object obj = getPropObject(pos);
			if (obj == null) {
				return 0.0;
			}
			Double d = (Double) obj;
			return d;
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_073", ex);
			return 0.0;
		}
	}

	public void setPropMap(String name, Map value) {
		try {
			setPropObject(name, value);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_072", ex);
		}
	}

	@SuppressWarnings("rawtypes")
	public Map getPropMap(String name) {
		try {
			// An absent name gives null, while a value of another type gives an empty map.
			return (Map) getPropObject(name);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_073", ex);
			return Collections.emptyMap();
		}
	}

	@SuppressWarnings("rawtypes")
	public Map getPropMap(int pos) {
		try {
			return (Map) getPropObject(pos);
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_073", ex);
			return Collections.emptyMap();
		}
	}

	public void setPropBoolean(String name, String value) {
		try {
			setPropObject(name, Boolean.valueOf(value));
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_082", ex);
		}
	}

	public void setPropBoolean(String name, boolean value) {
		setPropObject(name, value ? Boolean.TRUE : Boolean.FALSE);
	}

	public boolean getPropBoolean(String name) {
		try {
			Object obj = getPropObject(name);
			if (obj == null) {
				return false;
			}
			// Uses toString, so both Boolean.TRUE and the string "true" in any case give true; the
			// positional getter below casts instead, so a String there is logged and gives false.
			return Boolean.valueOf(obj.toString()).booleanValue();
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_083", ex);
			return false;
		}
	}

	public boolean getPropBoolean(int pos) {
		try {
			Object obj = getPropObject(pos);
			if (obj == null) {
				return false;
			}
			Boolean b = (Boolean) obj;
			return b.booleanValue();
		} catch (Exception ex) {
			BizSoloLog.log("BizSolo_ERR_084", ex);
			return false;
		}
	}

	public abstract int commit() throws Exception;

	public void setDebug(String debug) {
		this.Debug = debug;
	}

	public String getDebug() {
		return this.Debug;
	}

	public void setError(String mesg) {
		String error = getPropString("error");

		if (error == null) {
			error = "";
		}
		// Each message is appended after a newline, so a first error "x" gives "\nx" and a second
		// "y" gives "\nx\ny".
		error += ("\n" + mesg);
		setPropString("error", error);
	}

	private String Query;
	private String Filter;
	private String Debug;
}
