/*
 * Workflow action that offers list operations on the Vector held in the List property, one
 * operation per method. Each method reads List and, where it needs them, Index and Element, then
 * applies one Vector call. It writes the vector back to List, or writes the result to Element or
 * Size, and returns 0. A null List throws BizSoloRuntimeException, and commit returns -10.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Vector;

public class VectorOps extends GenericAction
{
  private static final String VECTOR_ID = "List";
  private static final String INDEX_ID = "Index";
  private static final String OBJECT_ID = "Element";
  private static final String SIZE_ID = "Size";

  public int set()
    throws Exception
  {
    int rc = -1;
    Vector vector = getPropVector("List");
    Object element = getPropObject("Element");
    Long index = new Long(getPropLong("Index"));
    try
    {
      if (vector == null)
      {
        throw new BizSoloRuntimeException("Null value for <List>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    try {
      if (index == null)
      {
        throw new BizSoloRuntimeException("Null value for <Index>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Replaces in place and needs 0 <= index < size, else ArrayIndexOutOfBoundsException
    // propagates; a null Element is stored as null.
    vector.set(index.intValue(), element);
    // Writing the vector back keeps the List property in step with the change.
    setPropVector("List", vector);
    rc = 0;
    return rc;
  }

  public int get()
    throws Exception
  {
    int rc = -1;
    Vector vector = getPropVector("List");

    Long index = new Long(getPropLong("Index"));
    try
    {
      if (vector == null)
      {
        throw new BizSoloRuntimeException("Null value for <List>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    try {
      if (index == null)
      {
        throw new BizSoloRuntimeException("Null value for <Index>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // The index must lie within 0..size-1; with size 3, index 3 throws.
    setPropObject("Element", vector.get(index.intValue()));
    rc = 0;
    return rc;
  }

  public int add()
    throws Exception
  {
    int rc = -1;
    Vector vector = getPropVector("List");
    Object element = getPropObject("Element");
    try
    {
      if (vector == null)
      {
        throw new BizSoloRuntimeException("Null value for <List>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    try {
      // add rejects a null Element, unlike set and insert, which accept one.
      if (element == null)
      {
        throw new BizSoloRuntimeException("Null value for <Element>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    vector.add(element);
    setPropVector("List", vector);
    rc = 0;
    return rc;
  }

  public int insert()
    throws Exception
  {
    int rc = -1;
    Vector vector = getPropVector("List");
    Object element = getPropObject("Element");
    Long index = new Long(getPropLong("Index"));
    try
    {
      if (vector == null)
      {
        throw new BizSoloRuntimeException("Null value for <List>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    try {
      if (index == null)
      {
        throw new BizSoloRuntimeException("Null value for <Index>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Insertion allows an index equal to size; with size 3, index 3 appends at the end while index
    // 4 throws.
    vector.add(index.intValue(), element);
    setPropVector("List", vector);
    rc = 0;
    return rc;
  }

  public int remove()
    throws Exception
  {
    int rc = -1;
    Vector vector = getPropVector("List");
    Object element = getPropObject("Element");
    try
    {
      if (vector == null)
      {
        throw new BizSoloRuntimeException("Null value for <List>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
    // Removes the first element equal to Element, if any; with no match the list is unchanged and
    // 0 is still returned.
    vector.remove(element);
    setPropVector("List", vector);
    rc = 0;
    return rc;
  }

  public int removeAt()
    throws Exception
  {
    int rc = -1;
    Vector vector = getPropVector("List");
    Long index = new Long(getPropLong("Index"));
    try
    {
      if (vector == null)
      {
        throw new BizSoloRuntimeException("Null value for <List>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    try {
      if (index == null)
      {
        throw new BizSoloRuntimeException("Null value for <Index>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    // Removal by position shifts later elements down by one; an index outside 0..size-1 throws.
    vector.remove(index.intValue());
    setPropVector("List", vector);
    rc = 0;
    return rc;
  }

  public int size()
    throws Exception
  {
    int rc = -1;
    Vector vector = getPropVector("List");
    try
    {
      if (vector == null)
      {
        throw new BizSoloRuntimeException("Null value for <List>");
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
    // Size is stored as a Long, not an Integer.
    setPropObject("Size", new Long(vector.size()));
    rc = 0;
    return rc;
  }

  public int commit()
  {
    // Returns -10 without reading or writing any property.
    return -10;
  }
}
