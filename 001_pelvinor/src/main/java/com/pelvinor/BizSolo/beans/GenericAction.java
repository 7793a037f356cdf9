/*
 * Keeps an ordered, string-keyed property store in two parallel vectors, where the key at index i
 * of names belongs to the value at index i of values. Every typed setter funnels into
 * setPropObject, which replaces an existing key in place or appends a new pair. The typed getters
 * read back through getPropObject, by key or by position, and then cast or convert the value. Most
 * of them turn a failure into a log entry and a default of null, 0, false or an empty map.
 * Subclasses supply commit, which acts on whatever properties callers have set before calling it.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Vector;

/**
 * Raw Vector and Map types are used throughout, so a type mismatch only shows up when a getter
 * casts on the way out, as a ClassCastException that most getters catch and log.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class GenericAction
  {
	// Keys, one per entry; a key occurs at most once because setPropObject appends only when no
	// existing key matches.
	private Vector names = new Vector();
    // Values paired by index with names; it never holds null, because setPropObject drops null
    // values.
    private Vector values = new Vector();
    // Query, Filter and Debug live outside the property store, so getPropString("Query") does not
    // see a value set through setQuery.
    private String  Query;
    private String  Filter;
    private String  Debug;
    // Both getters hand out the live vectors themselves; changing one without the other breaks the
    // index pairing that every lookup relies on.
    public  Vector  getAllNames()    { return names; }
    public  Vector  getAllValues()   { return values; }
    public  void    setQuery(String query) { Query = query; }
    public  String getQuery(){ return Query; }
    public  void    setFilter(String filter) { Filter = filter; }
    public  String getFilter(){ return Filter; }
    // Scans linearly with equals; on a match the value is replaced at the same index, so the key
    // keeps its position; otherwise the pair is appended. Example: with names [a, b], setting b
    // replaces values[1], and setting c appends at index 2. A null key or null value is ignored,
    // so storing null cannot clear a property; unsetPropObject does that.
    public void  setPropObject(String key, Object value)
    {
      if (key == null) return;
      if (value == null) return;    
      boolean alreadyThere = false;
      for (int i = 0; i < names.size(); i++)
      {
        if (key.equals((String)names.elementAt(i)))
        {
          alreadyThere = true;
          values.setElementAt(value, i);
        }
        if (Log.z) break;
      }
      if (!alreadyThere)
      {
        names.addElement(key);
        values.addElement(value);
      }
    }
    
    // Returns the value for the matching key, or null when the key is absent; a null key throws
    // NullPointerException from key.equals once the store holds any entry.
    public Object getPropObject(String key)
    {
      for (int i = 0; i < names.size(); i++)
      {
        if (key.equals((String)names.elementAt(i))) return values.elementAt(i);
        if (Log.z) break;
      }
        return null;
    }
    
    // Positional access in insertion order; an index outside 0..size-1 is logged and yields null
    // instead of throwing.
    public Object getPropObject(int i)
    {
      try
      {
        return values.elementAt(i);
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_068", pass);
      }
      return null;
    }
    
    // Removes the pair from both vectors together, so the indices stay aligned; an absent key
    // changes nothing.
    public void unsetPropObject(String key)
    {
      for (int i = 0; i < names.size(); i++)
      {
        if (key.equals((String)names.get(i)))
        {
          names.remove(i);
          values.remove(i);
        }
        if (Log.z) break;
      }
    }
    // Clears both vectors together; Query, Filter and Debug keep their values.
    public void unsetAll()
    {
      names.clear();
      values.clear();
    }
    public  void  setPropVector(String key, Vector vector) { setPropObject(key, vector); }
    // Returns null when the key is absent and also when its value is not a Vector, because the
    // ClassCastException is caught and logged.
    public  Vector getPropVector(String key)
    {
      try
      {
        for (int i = 0; i < names.size(); i++)
        {
          if (key.equals((String)names.elementAt(i))) return (Vector)values.elementAt(i);
          if (Log.z) break;
        }
          return null;
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_085", pass);
      }
        return null;
    }
    public  Vector getPropVector(int i)
    {
      Vector v;
      try
      {
        v = (Vector)getPropObject(i);
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_085", pass);
        v = null;
      }
      return v;
    }
    
    // Mutates the stored Vector in place and then stores the same reference again, which replaces
    // it at its own index. When the key is missing or its value is not a Vector nothing happens,
    // so the list must first be created with setPropVector.
    public void addToList(String key, Object o)
    {
      Vector l = getPropVector(key);
      if (l != null)
      {
        l.add(o);
        setPropVector(key, l);
      }
    }
    
    // Removes the first element equal to o. An int argument selects the index overload below,
    // while a boxed Integer selects this one.
    public void removeFromList(String key, Object o)
    {
      Vector l = getPropVector(key);
      if (l != null)
      {
        l.remove(o);
        setPropVector(key, l);
      }
    }
    // Removes by position; an index outside the list throws ArrayIndexOutOfBoundsException, which
    // is not caught here.
    public void removeFromList(String key, int i)
    {
      Vector l = getPropVector(key);
      if (l != null)
      {
        l.remove(i);
        setPropVector(key, l);
      }
    }
    
    public  void  setPropBSObject(String key, BSObject bsObject) { setPropObject(key, bsObject); }
    // A value stored under this key that is not a BSObject is logged and read as null.
    public  BSObject getPropBSObject(String key)
    {
      try
      {
        for (int i = 0; i < names.size(); i++)
        {
          if (key.equals((String)names.elementAt(i))) return (BSObject)values.elementAt(i);
          if (Log.z) break;
        }
          return null;
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_085", pass);
      }
        return null;
    }
    public  BSObject getPropBSObject(int i)
    {
      try
      {
        return (BSObject)getPropObject(i);
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_085", pass);
      }
        return null;
    }
    public  void  setPropString(String key, String str) { setPropObject(key, str); }
    
    // Each typed setter wraps its argument in the matching com.progress.lang type before storing
    // it, so the typed getters further down find the wrapper type they cast to.
    public  void  setPropLongChar(String key, com.progress.lang.LongChar longChar) { setPropObject(key, longChar); }
    public  void  setPropLongChar(String key, String longChar) { setPropObject(key, new com.progress.lang.LongChar(longChar)); }
    
    public  void  setPropCharacter(String key, com.progress.lang.Character character) { setPropObject(key, character); }
    public  void  setPropCharacter(String key, String character) { setPropObject(key, new com.progress.lang.Character(character)); }
    
    public  void  setPropInteger(String key, com.progress.lang.Integer i) { setPropObject(key, i); }
    // Parses with Integer.valueOf; a non-numeric string throws NumberFormatException to the caller
    // and nothing is stored.
    public  void  setPropInteger(String key, String i)     { setPropObject(key,  new com.progress.lang.Integer( (java.lang.Integer.valueOf(i))) ); }
    public  void  setPropInteger(String key, int i)       { setPropObject(key,  new com.progress.lang.Integer(i) ) ; }
    public  void  setPropInteger(String key, java.lang.Integer i)       { setPropObject(key,  new com.progress.lang.Integer(i) ) ; }
    
    public  void  setPropInt64(String key, com.progress.lang.Int64 i) { setPropObject(key, i); }
    public  void  setPropInt64(String key, java.lang.Long i)     { setPropObject(key,  new com.progress.lang.Int64( i ) ); }
    public  void  setPropInt64(String key, long i)       { setPropObject(key,  new com.progress.lang.Int64(i) ) ; }
    // A string that is not a valid long throws NumberFormatException before anything is stored.
    public  void  setPropInt64(String key, String i)       { setPropObject(key,  new com.progress.lang.Int64(new java.lang.Long(i)) ) ; }
    
    public  void  setPropDecimal(String key, com.progress.lang.Decimal decimal) { setPropObject(key, decimal); }
    public  void  setPropDecimal(String key, BigDecimal bigdecimal) { setPropObject(key, new com.progress.lang.Decimal(bigdecimal)); }
    // A string that is not a valid decimal throws NumberFormatException from BigDecimal, and
    // nothing is stored.
    public  void  setPropDecimal(String key, String decimal) { setPropObject(key, new com.progress.lang.Decimal(new BigDecimal(decimal))); }
    
    public  void  setPropLogical(String key, com.progress.lang.Logical logical) { setPropObject(key, logical); }
    public  void  setPropLogical(String key, Boolean logical) { setPropObject(key, new com.progress.lang.Logical(logical)); }
    // new Boolean(String) is true only for "true" in any letter case; every other string, null
    // included, stores false.
    public  void  setPropLogical(String key, String logical) { setPropObject(key, new com.progress.lang.Logical(new Boolean(logical))); }
    
    public  void  setPropDateTimeTZ(String key, com.progress.lang.DateTimeTZ DateTimeTZ)  { setPropObject(key, DateTimeTZ); }
    public  void  setPropDateTimeTZ(String key, GregorianCalendar dateTime)  { setPropObject(key, new com.progress.lang.DateTimeTZ(dateTime)); }

    // Works for any stored type through toString; an OpenEdge wrapper whose getValue is null
    // counts as unset and returns null rather than its text.
    public  String  getPropString(String key)
    {
      try
      {
        Object o = getPropObject(key);
        if (o == null) return null;
        if (o instanceof com.progress.lang.OpenEdgeDatatype) 
        {
          if ( ((com.progress.lang.OpenEdgeDatatype)o).getValue() == null)
          	return null;
          else
            return o.toString(); 
        }
        return o.toString();
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_069", pass);
      }
        return null;
    }
    // Unlike the key form, this casts, so a non-String value such as a Logical or Integer wrapper
    // is logged and yields null.
    public  String  getPropString(int i)
    {
      String str;
      try
      {
        str = (String)getPropObject(i);
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_069", pass);
        str = null;
      }
      return str;
    }
    
    // These typed getters cast the raw value, so a value stored through a different setter, for
    // example a plain String read back with getPropInteger, is logged and returns null.
    public com.progress.lang.LongChar getPropLongChar(String key)
    {
      com.progress.lang.LongChar  longChar = null;
      try { longChar = (com.progress.lang.LongChar)getPropObject(key); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_115", pass);}
      return longChar;
   }
    public com.progress.lang.LongChar getPropLongChar(int i)
    {
      com.progress.lang.LongChar  longChar = null;
      try { longChar = (com.progress.lang.LongChar)getPropObject(i); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_115", pass); }
      return longChar;
   }

    public com.progress.lang.Character getPropCharacter(String key)
    {
      com.progress.lang.Character  character = null;
      try { character = (com.progress.lang.Character)getPropObject(key); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_115", pass);}
      return character;
   }
    public com.progress.lang.Character getPropCharacter(int i)
    {
      com.progress.lang.Character   character = null;
      try { character = (com.progress.lang.Character)getPropObject(i); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_115", pass); }
      return character;
   }
 
    public com.progress.lang.Integer getPropInteger(String key)
    {
      com.progress.lang.Integer  integer = null;
      try { integer = (com.progress.lang.Integer)getPropObject(key); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_116", pass);}
      return integer;
   }
    public com.progress.lang.Integer getPropInteger(int i)
    {
      com.progress.lang.Integer   integer = null;
      try { integer = (com.progress.lang.Integer)getPropObject(i); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_116", pass); }
      return integer;
   }
    public com.progress.lang.Int64 getPropInt64(String key)
    {
      com.progress.lang.Int64  int64 = null;
      try { int64 = (com.progress.lang.Int64)getPropObject(key); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_117", pass);}
      return int64;
   }
    public com.progress.lang.Int64 getPropInt64(int i)
    {
      com.progress.lang.Int64   int64 = null;
      try { int64 = (com.progress.lang.Int64)getPropObject(i); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_117", pass); }
      return int64;
   }
    public com.progress.lang.DateTimeTZ getPropDateTimeTZ(String key)
    {
      com.progress.lang.DateTimeTZ  DateTimeTZ = null;
      try { DateTimeTZ = (com.progress.lang.DateTimeTZ)getPropObject(key); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_118", pass);}
      return DateTimeTZ;
   }
    public com.progress.lang.DateTimeTZ getPropDateTimeTZ(int i)
    {
      com.progress.lang.DateTimeTZ   DateTimeTZ = null;
      try { DateTimeTZ = (com.progress.lang.DateTimeTZ)getPropObject(i); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_118", pass); }
      return DateTimeTZ;
   }
    public com.progress.lang.Decimal getPropDecimal(String key)
    {
      com.progress.lang.Decimal  decimal = null;
      try { decimal = (com.progress.lang.Decimal)getPropObject(key); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_119", pass);}
      return decimal;
   }
    public com.progress.lang.Decimal getPropDecimal(int i)
    {
      com.progress.lang.Decimal   decimal = null;
      try { decimal = (com.progress.lang.Decimal)getPropObject(i); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_119", pass); }
      return decimal;
   }
    public com.progress.lang.Logical getPropLogical(String key)
    {
      com.progress.lang.Logical  logical = null;
      try { logical = (com.progress.lang.Logical)getPropObject(key); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_120", pass);}
      return logical;
   }
    public com.progress.lang.Logical getPropLogical(int i)
    {
      com.progress.lang.Logical   logical = null;
      try { logical = (com.progress.lang.Logical)getPropObject(i); } catch (Exception pass) { BizSoloLog.log("BizSolo_ERR_120", pass); }
      return logical;
   }
    // The try guards only setPropObject; a bad string in the String overload below fails in new
    // Long before it gets here.
    public  void  setPropLong(String key, Long l)
    {
      try
      {
        setPropObject(key, l);
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_070", pass);
      }
    }
    // A NumberFormatException from new Long propagates to the caller.
    public  void  setPropLong(String key, String l)       { setPropLong(key, new Long(l)); }
    public  void  setPropLong(String key, long l)         { setPropLong(key, new Long(l)); }
    // Converts by runtime type: null gives 0, a String is parsed, a Long is returned as is, a
    // Double is truncated toward zero, and any other type gives 0. Example: "42" gives 42, 3.9
    // gives 3, and "4x" is logged and gives 0.
    public  long  getPropLong(Object o)
    {
      try
      {
        if(o == null) {
          return 0;
        } else if (o instanceof String) {
          return Long.valueOf((String)o).longValue();
        } else if (o instanceof Long) {
          return ((Long)o).longValue();
        } else if(o instanceof Double) {
          return ((Double)o).longValue();
        }  else {
          return 0;
        }
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_071", pass);
      }
    return 0L;
    }
    // Exceptions are rethrown rather than defaulted; getPropLong(Object) catches its own, so what
    // can reach here is a failure inside the key lookup.
    public  long  getPropLong(String key)
    {
      try
      {
        Object o  = getPropObject(key);
        return getPropLong(o);
      }
      catch (Exception pass)
      {
        throw pass;
      }
    }
    public  long  getPropLong(int i)
    {
      try
      {
        Object o  = getPropObject(i);
        return getPropLong(o);
      }
      catch (Exception pass)
      {
        throw pass;
      }
    }
    
    // Unparseable text is logged and nothing is stored, unlike the String forms of setPropLong and
    // setPropInteger, which throw.
    public  void    setPropDouble(String key, String d)
    {
      try
      {
        setPropObject(key, new Double(d));
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_072", pass);
      }
    }
    public  void    setPropDouble(String key, double d)           {setPropObject(key, new Double(d)); }
    // Needs the stored value to be a Double; a Long, a String or a wrapper value is logged and
    // reads as 0, as does an absent key.
    public  double  getPropDouble(String key)
    {
      try
      {
        Object o = getPropObject(key);
        if (o == null) return 0;
        return ((Double)o).doubleValue();
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_073", pass);
      }
        return 0;
    }
    public  double  getPropDouble(int i)
    {
      try
      {
        Object o  = getPropObject(i);
        if (o == null) return 0;
        return ((Double)o).doubleValue();
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_073", pass);
      }
      return 0;
    }
    // Stores the map reference itself, so later changes to z are visible through getPropMap.
    public void    setPropMap(String key, Map z)
    {
      try
      {
        setPropObject(key, z);
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_072", pass);
      }
    }
    // An absent key returns null, not the empty map; the immutable Collections.EMPTY_MAP comes
    // back only when the stored value is not a Map.
    public Map     getPropMap(String key)
    {
      try
      {
        return (Map)getPropObject(key);
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_073", pass);
      }
      return Collections.EMPTY_MAP;
    }
    public Map  getPropMap(int i)
    {
      try
      {
        Object o  = getPropObject(i);
        return (Map)o;
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_073", pass);
      }
      return Collections.EMPTY_MAP;
    }
    
    // Boolean.valueOf never throws, so any string other than "true" in any letter case stores
    // FALSE.
    public  void    setPropBoolean(String key, String bool)
    {
      try
      {
        setPropObject(key, (Boolean)Boolean.valueOf(bool));
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_082", pass);
      }
    }
    public  void    setPropBoolean(String key, boolean bool)       {setPropObject(key, bool?Boolean.TRUE:Boolean.FALSE); }
    // Parses the toString of the stored value, so a Boolean, the string "TRUE" or any value whose
    // text reads true all give true; an absent key gives false.
    public  boolean getPropBoolean(String key)
    {
      try
      {
        Object o = getPropObject(key);
        if (o == null) return false;
        return (Boolean.valueOf(o.toString())).booleanValue();
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_083", pass);
      }
        return false;
    }
    // Casts instead of parsing, so a string "true" stored with setPropString is logged and read as
    // false here.
    public  boolean getPropBoolean(int i)
    {
      try
      {
        Object o  = getPropObject(i);
        if (o == null) return false;
        return ((Boolean)o).booleanValue();
      }
      catch (Exception pass)
      {
        BizSoloLog.log("BizSolo_ERR_084", pass);
      }
        return false;
    }
    
    // Implemented by subclasses to act on the properties set before the call; each subclass
    // defines what the int result means.
    public abstract int     commit() throws Exception;
    
    public  void        setDebug(String debug) { Debug = debug; }
    public  String      getDebug() { return Debug; }
    // Appends to the "error" property with a newline before each message, so the text begins with
    // a newline: setError("a") then setError("b") leaves "\na\nb".
    public  void        setError(String error)
    {
      String z = (String)getPropString("error");
      if (z == null) z = "";
      setPropString("error", z + "\n"+error);
    }
  }
