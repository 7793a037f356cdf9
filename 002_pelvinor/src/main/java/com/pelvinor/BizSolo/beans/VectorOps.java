package com.pelvinor.BizSolo.beans;

import java.util.Vector;

public class VectorOps extends GenericAction {

    /**
     * Property keys shared by every operation; each one reads its inputs and writes its results
     * through these names.
     */
    private static final String VECTOR_ID = "List";

    private static final String INDEX_ID = "Index";

    private static final String OBJECT_ID = "Element";

    private static final String SIZE_ID = "Size";

    /**
     * Set an object in the vector at the given index
     * 
     * @return if <i>return value </i> is 0<br>
     *         Successful.<br>
     * @exception Exception
     *                Failed.<br>
     */
    public int set() throws Exception {
        int ret = -1;

        // get params from beanObj
        Vector v = super.getPropVector(VECTOR_ID);
        Object obj = super.getPropObject(OBJECT_ID);
        Long index = super.getPropLong(INDEX_ID);

        // error handling:check if they are null
        if (v == null)
            throw new BizSoloRuntimeException("Null value for <" + VECTOR_ID + ">");

        if (index == null)
            throw new BizSoloRuntimeException("Null value for <" + INDEX_ID + ">");

        // intValue() silently wraps a Long outside the int range, so 4294967297 becomes index 1
        // instead of failing.
        int intIdx = index.intValue();

        // set only replaces an existing slot; an index equal to size() throws, unlike insert. A
        // null Element is stored as is, since only add rejects null.
        v.set(intIdx, obj);

        super.setPropVector(VECTOR_ID, v);
        ret = 0;
        return ret;
    }

    /**
     * Get an object from the vector
     * 
     * @return if <i>return value </i> is 0<br>
     *         Successful.<br>
     * @exception Exception
     *                Failed.<br>
     */
    public int get() throws Exception {
        // get params from beanObj
        Vector v = super.getPropVector(VECTOR_ID);
        Long index = super.getPropLong(INDEX_ID);

        // error handling:check if they are null
        if (v == null)
            throw new BizSoloRuntimeException("Null value for <" + VECTOR_ID + ">");

        if (index == null)
            throw new BizSoloRuntimeException("Null value for <" + INDEX_ID + ">");

        int intIdx = index.intValue();

        // The element read is written back under the Element key, and it may be null if a null was
        // stored.
        super.setPropObject(OBJECT_ID, v.get(intIdx));
        return 0;
    }

    /**
     * Add an object to the vector
     * 
     * @return if <i>return value </i> is 0<br>
     *         Successful.<br>
     * @exception Exception
     *                Failed.<br>
     */
    public int add() throws Exception {
        // get params from beanObj
        Vector v = super.getPropVector(VECTOR_ID);
        Object obj = super.getPropObject(OBJECT_ID);

        // error handling:check if they are null
        if (v == null)
            throw new BizSoloRuntimeException("Null value for <" + VECTOR_ID + ">");

        // Unlike set and insert, add refuses a null element.
        if (obj == null)
            throw new BizSoloRuntimeException("Null value for <" + OBJECT_ID + ">");

        v.add(obj);
        super.setPropVector(VECTOR_ID, v);
        return 0;
    }

    /**
     * Insert an object in the vector at the given index
     * 
     * @return if <i>return value </i> is 0<br>
     *         Successful.<br>
     * @exception Exception
     *                Failed.<br>
     */
    public int insert() throws Exception {
        // get params from beanObj
        Vector v = super.getPropVector(VECTOR_ID);
        Object obj = super.getPropObject(OBJECT_ID);
        Long index = super.getPropLong(INDEX_ID);

        // error handling:check if they are null
        if (v == null)
            throw new BizSoloRuntimeException("Null value for <" + VECTOR_ID + ">");

        if (index == null)
            throw new BizSoloRuntimeException("Null value for <" + INDEX_ID + ">");

        int intIdx = index.intValue();

        // Accepts an index from 0 to size() inclusive, so index == size() appends. Later elements
        // shift up by one.
        v.add(intIdx, obj);
        super.setPropVector(VECTOR_ID, v);
        return 0;
    }

    /**
     * Remove an object from the vector
     * 
     * @return if <i>return value </i> is 0<br>
     *         Successful.<br>
     * @exception Exception
     *                Failed.<br>
     */
    public int remove() throws Exception {
        // get params from beanObj
        Vector v = super.getPropVector(VECTOR_ID);
        Object obj = super.getPropObject(OBJECT_ID);

        // error handling:check if they are null
        if (v == null)
            throw new BizSoloRuntimeException("Null value for <" + VECTOR_ID + ">");

        // Removes only the first element equal to obj, a null one if Element is null. A missing
        // element still returns 0.
        v.remove(obj);
        super.setPropVector(VECTOR_ID, v);
        return 0;
    }

    /**
     * Remove an object from the vector at the specified index
     * 
     * @return if <i>return value </i> is 0<br>
     *         Successful.<br>
     * @exception Exception
     *                Failed.<br>
     */
    public int removeAt() throws Exception {
        // get params from beanObj
        Vector v = super.getPropVector(VECTOR_ID);
        Long index = super.getPropLong(INDEX_ID);

        // error handling:check if they are null
        if (v == null)
            throw new BizSoloRuntimeException("Null value for <" + VECTOR_ID + ">");

        if (index == null)
            throw new BizSoloRuntimeException("Null value for <" + INDEX_ID + ">");

        int intIdx = index.intValue();

        // intIdx is an int so the positional remove(int) overload is chosen; passing the Long
        // would call remove(Object) and silently remove nothing.
        v.remove(intIdx);
        super.setPropVector(VECTOR_ID, v);
        return 0;
    }

    /**
     * Get current size of vector
     * 
     * @return if <i>return value </i> is 0<br>
     *         Successful.<br>
     * @exception Exception
     *                Failed.<br>
     */
    public int size() throws Exception {
        // get params from beanObj
        Vector v = super.getPropVector(VECTOR_ID);

        // error handling:check if they are null
        if (v == null)
            throw new BizSoloRuntimeException("Null value for <" + VECTOR_ID + ">");

        // The int size is boxed before being stored under the Size key.
        super.setPropObject(SIZE_ID, v.size());
        return 0;
    }

    @Override
    public int commit() {
        return -10;
    }
}
