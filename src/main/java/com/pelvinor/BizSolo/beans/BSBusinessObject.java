/*
 * Binds an HTTP request's form parameters onto a JavaBean-style object held as this data slot's
 * value, and turns that object's properties back into strings and date-picker inputs for a page.
 * doReqProcessing refreshes the value from the wrapper when the dirty flag is set and builds the
 * date-only formatter once. It then writes the Boolean properties recorded during the last read
 * and passes every parameter named "<slotName>.<path>", converted by the property's declared type,
 * to updateBusinessObject, which sets it through a Spring BeanWrapper. Reads go through
 * getBusinessObjectPropertyValue and getTimestampPresentation, which create missing intermediate
 * beans on demand and record state (Boolean paths, the full date formatter) that the next
 * request's processing relies on.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.domain.BusinessObjectWrapper;
import com.pelvinor.sbm.bpmportal.util.DateTimeUtils;
import com.pelvinor.sbm.bpmportal.web.SessionManagement;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.PropertyAccessorUtils;

/**
 * A data slot whose value is a bean instantiated from className; property paths always start with
 * the slot name followed by a dot, and everything after the first dot is a Spring nested property
 * path.
 */
public class BSBusinessObject extends BSObject {

    private static final String EMPTY_STRING = "";
    /**
     * Separates the slot name from the property path and also separates nested property names,
     * e.g. "order.customer.name".
     */
    private static final String BUSINESS_OBJECT_PATH_SEPARATOR = ".";
    /**
     * Separator used by deserializePaths for the "repeatSectionPaths" presentation argument.
     */
    private static final String REPEAT_SECTION_PATH_SEPARATOR = ",";
    private static final String NEW_LINE = "\n";
    /**
     * Fully qualified class loaded with Class.forName and instantiated whenever the current value
     * is null or a String; it must be set before any update or read.
     */
    private String className = null;
    /**
     * Full date-time pattern used to parse and format Timestamp and GregorianCalendar properties;
     * getTimestampPresentation assigns it on every call.
     */
    private SimpleDateFormat dateFormatter = null;
    /**
     * Built lazily, once, in doReqProcessing and used as the fallback parser when the full pattern
     * fails, and for fields flagged in dateOnlyFields.
     */
    private SimpleDateFormat dateOnlyFormatter = null;
    /**
     * Path prefixes whose parameters are skipped during binding; null means no parameter is
     * skipped. Replaced whenever getPresentation receives a "repeatSectionPaths" argument.
     */
    private List<String> repeatSectionPaths = null;
    // indicates if the business object has changed
    private boolean dirty = false;
    // stores the BusinessObjectWrapper for this
    // business object.
    private BusinessObjectWrapper wrapper;
    // map containing calendar field names mapped to boolean values ("true" or "false") that indicate whether the calendar should be showing only date
    // by default all calendar fields are set to have time as well as date, all other fields must have an entry in the dateOnlyFields and be set to "true"
    private Map<String, String> dateOnlyFields = new HashMap<String, String>();

    // DecimalFormat for big decimal support
    private final DecimalFormat decimalFormat = new DecimalFormat();

    // property to type special type property name.e.g. smallCaseState.objectState={class type}
    private final Map<String, Class> specialPropertyTypeMap = new HashMap<String, Class>();

    /**
     * Tags the slot with the type string "BUSINESSOBJECT" that BSObject carries.
     */
    public BSBusinessObject() {
        super();
        setType("BUSINESSOBJECT");
    }

    /**
     * Applies one submitted request to the business object and returns this same instance; any
     * failure, including a missing session bean, is rethrown as an ExecutionException that names
     * the slot.
     */
    @Override
    public BSObject doReqProcessing(HttpServletRequest request) throws ExecutionException {

        Log.log(String.format("BSBusinessObject.doReqProcessing(request) has been invoked for '%s'  dataslot.", getName()),
                Log.DEBUG);

        Bean bean = null;
        HttpSession session = null;
        Object object = null;
        try {

            // A session attribute named "bean" is required here; it supplies configuration
            // properties and, for lists, the companion BSCBusinessObject slots.
            session = SessionManagement.getSession(request);
            bean = (Bean) session.getAttribute("bean");

            // check if The bus object has been updated.
            if (isDirty() && (this.getWrapper() != null)) {
                // When the object was edited through its wrapper, the wrapped instance becomes the
                // value first so that request parameters are applied on top of those edits; the
                // dirty flag is not cleared here.
                object = this.getWrapper().getWrappedInstance();
                setValue(object);
            }

            // May be null, in which case the locale's "Portal.DateOnlyFormat" resource supplies
            // the pattern below.
            String dateOnlyFormat = bean.getPropString("bizsolo.calendardateonlyformat");

            // Calendar date format only for date field
            if (dateOnlyFormatter == null) {
                // choose the locale according to the task mode
                Locale locale = null;
                // INTERACTION and SLAVE modes take the locale from the BizManageBean in the
                // session; every other mode uses the browser locale.
                if ("INTERACTION".equals(bean.getPropString("MODE")) || "SLAVE".equals(bean.getPropString("MODE"))) {
                    BizManageBean bizManage = (BizManageBean) session.getAttribute("bizManage");
                    locale = bizManage.getLocale();
                }
                else {
                    locale = UserLocaleManager.getBrowserLocale(bean, request);
                }
                // Created only on the first request; a later change of locale or configured
                // pattern does not rebuild it.
                dateOnlyFormatter = new SimpleDateFormat(dateOnlyFormat == null ? BizManageConfiguration.BizManageResources.getString(locale,
                        "Portal.DateOnlyFormat") : dateOnlyFormat, locale);
            }

            // update Boolean properties having null value.
            Class clazz = null;
            String propertyName = null;
            // The map holds Boolean properties seen by getBusinessObjectPropertyValue, keyed by
            // full path. Only keys present in the request are written, and Boolean.valueOf yields
            // TRUE only for "true" in any case, so "on" or "1" become FALSE.
            Iterator iterator = specialPropertyTypeMap.keySet().iterator();
            while (iterator.hasNext()) {
                propertyName = (String) iterator.next();
                clazz = specialPropertyTypeMap.get(propertyName);
                if (Boolean.class.getName().equals(clazz.getName())) {
                    if (request.getParameterMap().containsKey(propertyName)) {
                        if (request.getParameter(propertyName) == null) {
                            updateBusinessObject(propertyName, Boolean.FALSE);
                        }
                        else {
                            updateBusinessObject(propertyName, Boolean.valueOf(request.getParameter(propertyName)));
                        }
                    }
                }
            }
            // Boolean parameters also match the slot prefix there and are set again from their
            // text.
            updateBusinessObjectWithRequestParams(request, bean);

            // Cleared so that the next read of the object records its Boolean properties afresh.
            specialPropertyTypeMap.clear();
        }
        catch (Exception e) {
            throw new ExecutionException("Exception at BSBusinessObject#doReqProcessing for '" + getName() + "' dataslot ", e);
        }
        return this;
    }

    /**
     * Walks every request parameter, keeps those addressed to this slot and outside repeat
     * sections, picks a converter from the property's declared type, and writes the result through
     * updateBusinessObject.
     */
    private void updateBusinessObjectWithRequestParams(HttpServletRequest request, Bean bean) throws ExecutionException, ParseException {
        String value = null;
        String propertyName = null;
        Object object = null;
        String propertyDataType = null;
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            propertyName = paramNames.nextElement();
            // skip request parameters which are not related to this business object
            if (StringUtils.contains(propertyName, ".") && propertyName.startsWith(getName() + ".")) {
                // skip properties belonging to repeat sections
                if (repeatSectionPaths == null || isValidProperty(propertyName)) {
                    // getParameter returns only the first value of a multi-valued parameter; a
                    // parameter with no value is skipped.
                    value = request.getParameter(propertyName);
                    if (value != null) {
                        // get the property type from the object
                        try {
                            // The type lookup may create null intermediate beans on the value, so
                            // the later set does not fail on a null nested path.
                            propertyDataType = getBusinessObjectPropertyType(propertyName).getName();
                        }
                        catch (Exception ex) {
                            throw new ExecutionException("Exception while retrieving Business Object Property Type", ex);
                        }

                        // Types are compared by class name, so only the exact classes match;
                        // subclasses fall through to the plain-string branch.
                        if (Timestamp.class.getName().equals(propertyDataType)) {
                            object = createObjectFromTimeStamp(value);
                        }
                        else if (GregorianCalendar.class.getName().equals(propertyDataType)) {
                            object = createGregorianCalendarObject(value);
                        }
                        else if (ArrayList.class.getName().equals(propertyDataType)) {
                            object = createObjectFromArrayList(value, propertyName, bean);
                        }
                        else if (byte[].class.getName().equals(propertyDataType)) {
                            Log.log(String.format("BSBusinessObject#doReqProcessing updating for '%s'  dataslot with propertyName:%s", getName(), propertyName),
                                    Log.DEBUG);
                            // getBytes uses the platform default charset, matching the new
                            // String(byte[]) used when the property is read back.
                            object = value.getBytes();
                        }
                        else {
                            // update the object.
                            object = value;
                        }
                        Log.log(String.format("BSBusinessObject#doReqProcessing updating propertyName=%s object=%s", propertyName, object),
                                Log.DEBUG);
                        try {
                            // Any failure here stops the whole loop, so parameters after a failing
                            // one are not applied.
                            updateBusinessObject(propertyName, object);
                        }
                        catch (Exception ex) {
                            throw new ExecutionException("Throws Exception while updating business object", ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts form text to a Timestamp: empty text yields null, which clears the property.
     * Otherwise the full pattern is tried, then the date-only pattern; if both fail the error is
     * only logged and null is returned, so the property is cleared rather than the request
     * failing.
     */
    private Object createObjectFromTimeStamp(String value) throws ExecutionException {
        Object object = null;
        try {
            if (dateFormatter != null) {
                Date date = null;
                // update null value on empty string for timestamp
                if ("".compareTo(value) == 0) {
                    object = null;
                }
                else {
                    date = dateFormatter.parse(value);
                    object = new Timestamp(date.getTime());
                }
            }
            else {
                // Thrown only to reach the IllegalStateException handler below, so a missing full
                // formatter routes the text straight to the date-only parse.
                throw new IllegalStateException("BSBusinessObject#doReqProcessing dateFormatter can not be null...");
            }
        }
        catch (ParseException pe) {
            try {
                // fall back to the date-only formatter
                Date dateOnly = dateOnlyFormatter.parse(value);
                object = new Timestamp(dateOnly.getTime());
            }
            catch (ParseException e) {
                // Leaves object null; updateBusinessObject then casts null to Timestamp and stores
                // it.
                Log.log("Exception while parsing date", e);
            }
        }
        catch (IllegalStateException ee) {
            try {
                // fall back to the date-only formatter
                Date dateOnly = dateOnlyFormatter.parse(value);
                object = new Timestamp(dateOnly.getTime());
            }
            catch (ParseException e) {
                Log.log("Exception while parsing date", e);
            }
        }
        return object;
    }

    /**
     * List properties are not posted as text: the value "update" means the list is taken from the
     * BSCBusinessObject stored in the session bean under the same full parameter name. Any other
     * value, or a runtime failure such as that slot not being a BSCBusinessObject, yields null.
     */
    private Object createObjectFromArrayList(String value, String propertyName, Bean bean) {
        Object object = null;
        if ("update".equals(value)) {
            try {
                Log.log(
                        String.format("BSBusinessObject#doReqProcessing updating for '%s'  dataslot with propertyName:%s", getName(), propertyName),
                        Log.DEBUG);
                BSCBusinessObject bscBusinessObject = (BSCBusinessObject) bean.getPropBSObject(propertyName);
                object = bscBusinessObject.getValue();

            }
            catch (RuntimeException exp) {
                Log.log(String.format("BSBusinessObject#doReqProcessing updating propertyName=%s  object=%s", propertyName, object, exp),
                        Log.ERROR);
            }
        }
        return object;
    }

    /**
     * Unlike createObjectFromTimeStamp, empty or null text becomes the current time, and a failure
     * of the date-only fallback propagates as ParseException. A missing full formatter throws
     * IllegalStateException before any parse is tried.
     */
    private GregorianCalendar createGregorianCalendarObject(String value) throws ParseException {
        Object object;
        if (dateFormatter != null) {
            Date date = null;
            try {
                date = StringUtils.isEmpty(value) ? new Date() : dateFormatter.parse(value);
            }
            catch (ParseException pe) {
                // fall back to the date-only formatter
                date = dateOnlyFormatter.parse(value);
            }
            // The calendar uses the default time zone and locale; only its time is taken from the
            // parsed date.
            GregorianCalendar gval = new GregorianCalendar();
            gval.setTime(date);
            object = gval;
        }
        else {
            throw new IllegalStateException("BSBusinessObject#doReqProcessing dateFormatter can not be null...");
        }
        return (GregorianCalendar) object;
    }

    /**
     * Besides producing markup, records the repeat-section prefixes for later binding; e.g.
     * "order.items,order.notes" becomes two prefixes. Without a "render" key the result is empty.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public String getPresentation(boolean inout, Hashtable args) {
        if (args.containsKey("repeatSectionPaths")) {
            this.repeatSectionPaths = deserializePaths((String) args.get("repeatSectionPaths"));
        }
        if (args.containsKey("render")) {
            StringBuffer sb = new StringBuffer();
            sb.append("<script language=\"JavaScript\">").append(NEW_LINE);
            sb.append("<!--").append(NEW_LINE);
            // Declares a page-global variable "<slotName>_handler" and, once both the YUI
            // DOM-ready and Ext ready callbacks fire, assigns a RepeatSectionHandler built from
            // the slot name and the "fiid" argument.
            sb.append("var ").append(getName()).append("_handler;").append(NEW_LINE);
            sb.append("YAHOO.util.Event.onDOMReady(function(){").append(NEW_LINE);
            sb.append("Ext.onReady(function(){").append(NEW_LINE);
            sb.append(getName()).append("_handler = new RepeatSectionHandler('").append(getName());
            sb.append("',{},'").append(args.get("fiid")).append("');").append(NEW_LINE);
            sb.append("  });").append(NEW_LINE);
            sb.append("});").append(NEW_LINE);
            sb.append("//-->").append(NEW_LINE);
            sb.append("</script>").append(NEW_LINE);
            return sb.toString();
        }
        else {
            return EMPTY_STRING;
        }
    }

    /**
     * Method to set the object specified by the propertyPath.
     *
     * @param propertyPath
     * @param valueObject
     */
    public void updateBusinessObject(String propertyPath, Object valueObject) throws Exception {

        String nestedPropertyPath = null;
        Class propertyType = null;
        Object object = null;
        try {

            // A path needs at least one dot because the text before the first dot is the slot name
            // and is dropped; e.g. "order" alone is rejected.
            if ((propertyPath == null) || (propertyPath.length() == 0) || (!StringUtils.contains(propertyPath, BUSINESS_OBJECT_PATH_SEPARATOR))) {
                throw new IllegalStateException("BSBusinessObject.updateBusinessObject(propertyPath,valueObject) not a valid propertyPath='"
                        + propertyPath + "'");
            }

            // Lazy creation of the bean from className; a String value is treated the same as no
            // value.
            if ((getValue() == null) || (getValue() instanceof String)) {
                setValue(BeanUtils.instantiateClass(Class.forName(this.className)));
            }

            // A new wrapper is made on each call over the current value, so no wrapper state is
            // carried between updates.
            BeanWrapperImpl wrapper = new BeanWrapperImpl(getValue());

            // E.g. "order.customer.name" becomes "customer.name".
            nestedPropertyPath = getNestedPropertyPath(propertyPath);

            Log.log("BSBusinessObject#updateBusinessObject propertyClass for '" + nestedPropertyPath + "' is :"
                    + wrapper.getPropertyType(nestedPropertyPath), Log.DEBUG);

            // Spring returns null when the type cannot be determined, for example when an
            // intermediate bean is null; then neither block below runs and nothing is written.
            propertyType = wrapper.getPropertyType(nestedPropertyPath);

            // reject unsupported property types
            if (propertyType != null) {

                // Only these ten exact classes may be written; any other declared type raises
                // IllegalStateException before a value is touched.
                if (String.class.getName().equals(propertyType.getName()) || Long.class.getName().equals(propertyType.getName())
                        || Double.class.getName().equals(propertyType.getName()) || BigDecimal.class.getName().equals(propertyType.getName())
                        || Boolean.class.getName().equals(propertyType.getName()) || Timestamp.class.getName().equals(propertyType.getName())
                        || ArrayList.class.getName().equals(propertyType.getName())
                        || GregorianCalendar.class.getName().equals(propertyType.getName())
                        || byte[].class.getName().equals(propertyType.getName())
                        || Integer.class.getName().equals(propertyType.getName())) {
                    // handled property type.
                }
                else {
                    throw new IllegalStateException("BSBusinessObject.updateBusinessObject propertyType '" + propertyType.getName()
                            + "' is not supported.");
                }
            }
            if (propertyType != null) {
                // These four types are stored by cast without conversion, so the caller must pass
                // an instance of exactly that type or null; a mismatched type raises
                // ClassCastException.
                if (Timestamp.class.getName().equals(propertyType.getName()) || ArrayList.class.getName().equals(propertyType.getName())
                        || GregorianCalendar.class.getName().equals(propertyType.getName())
                        || byte[].class.getName().equals(propertyType.getName())) {

                    if (Timestamp.class.getName().equals(propertyType.getName())) {
                        wrapper.setPropertyValue(nestedPropertyPath, (Timestamp) valueObject);
                    }
                    else if (GregorianCalendar.class.getName().equals(propertyType.getName())) {
                        wrapper.setPropertyValue(nestedPropertyPath, (GregorianCalendar) valueObject);
                    }
                    else if (byte[].class.getName().equals(propertyType.getName())) {
                        wrapper.setPropertyValue(nestedPropertyPath, (byte[]) valueObject);
                    }
                    else if (ArrayList.class.getName().equals(propertyType.getName())) {
                        wrapper.setPropertyValue(nestedPropertyPath, (ArrayList) valueObject);
                    }

                }
                else {
                    // A null value leaves object null and clears the property. A Double sent to a
                    // Long property is truncated, e.g. 12.9 becomes 12; all other values go
                    // through their toString and Spring conversion, e.g. "42" to Integer 42.
                    if (valueObject != null) {
                        if (Long.class.getName().equals(propertyType.getName()) && (Double.class.getName().equals((valueObject.getClass().getName())))) {
                            Double doubleValue = (Double) valueObject;
                            object = wrapper.convertIfNecessary(doubleValue.longValue(), propertyType);
                        }
                        else {
                            object = wrapper.convertIfNecessary(valueObject.toString(), propertyType);
                        }
                    }
                    wrapper.setPropertyValue(nestedPropertyPath, object);
                }
            }
            // Re-stores the wrapped instance so the slot's value is the object just modified.
            setValue(wrapper.getWrappedInstance());
        }
        catch (Exception e) {
            Log.log("Exception BSBusinessObject.updateBusinessObject(propertyPath,valueObject) propertyPath=" + propertyPath + ",  valueObject="
                    + valueObject, e, Log.ERROR);
            // Logged here with the path and value, then rethrown unchanged to the caller.
            throw e;
        }

    }

    /**
     * Method to return the property value of the object specified by the propertyPath.
     *
     * @param propertyPath
     */
    public String getBusinessObjectPropertyValue(String propertyPath) throws Exception {

        // Stays empty when the property value is null, so unset properties render as blank text.
        String propertyValue = EMPTY_STRING;
        Class propertyType = null;

        String nestedPropertyPath = null;
        try {
            if ((propertyPath != null) && (propertyPath.length() != 0) && (StringUtils.contains(propertyPath, BUSINESS_OBJECT_PATH_SEPARATOR))) {

                // Same lazy creation as updateBusinessObject, so reading an unset slot also
                // creates its bean.
                if ((getValue() == null) || (getValue() instanceof String)) {
                    setValue(BeanUtils.instantiateClass(Class.forName(this.className)));
                }

                if (getValue() != null) {

                    BeanWrapper wrapper = new BeanWrapperImpl(getValue());
                    // Strips the slot name in the same way getNestedPropertyPath does.
                    nestedPropertyPath = StringUtils.substring(propertyPath, PropertyAccessorUtils.getFirstNestedPropertySeparatorIndex(propertyPath)
                            + 1);

                    Log.log(" propertyClass for '" + nestedPropertyPath + "' is :" + wrapper.getPropertyType(nestedPropertyPath), Log.DEBUG);

                    propertyType = wrapper.getPropertyType(nestedPropertyPath);
                    // create wrapper for object specified in nestedpath.
                    if (propertyType == null) {
                        // Creates the null intermediate beans on the value itself and retries the
                        // type lookup, so a read can change the object.
                        wrapper = createWrappedNestedInstance(wrapper, nestedPropertyPath);
                        // get the property type.
                        propertyType = wrapper.getPropertyType(nestedPropertyPath);
                    }
                    // special handling for the first time properties.
                    if (Boolean.class.getName().equals(propertyType.getName())) {
                        // Keyed by full path so doReqProcessing can find the matching request
                        // parameter by name on the next submit.
                        specialPropertyTypeMap.put(propertyPath, propertyType);
                    }
                    if (wrapper.getPropertyValue(nestedPropertyPath) != null) {
                        if (String.class.getName().equals(propertyType.getName()) || Long.class.getName().equals(propertyType.getName())
                                || Double.class.getName().equals(propertyType.getName()) || Boolean.class.getName().equals(propertyType.getName())) {
                            Object value = wrapper.getPropertyValue(nestedPropertyPath);
                            propertyValue = value.toString();
                        }
                        else if (BigDecimal.class.getName().equals(propertyType.getName())) {
                            Object value = wrapper.getPropertyValue(nestedPropertyPath);
                            BigDecimal decimal = (BigDecimal) value;
                            // if the grouping is used, then turn off it.
                            if (decimalFormat.isGroupingUsed()) {
                                decimalFormat.setGroupingUsed(false);
                            }
                            decimalFormat.setMaximumFractionDigits(decimal.scale());
                            propertyValue = decimalFormat.format(decimal);
                        }
                        else if (Timestamp.class.getName().equals(propertyType.getName())) {
                            Object value = wrapper.getPropertyValue(nestedPropertyPath);
                            if (this.dateFormatter != null) {
                                try {
                                    // Without a full formatter, or when formatting fails, a
                                    // Timestamp renders as empty text.
                                    propertyValue = this.dateFormatter.format((Date) value);

                                }
                                catch (Exception excep) {
                                    // a value that cannot be formatted is shown as empty
                                }
                            }
                        }
                        else if (GregorianCalendar.class.getName().equals(propertyType.getName())) {
                            Object value = wrapper.getPropertyValue(nestedPropertyPath);
                            // Unlike the Timestamp branch, a calendar without a formatter is an
                            // error.
                            if (dateFormatter != null) {
                                GregorianCalendar gcal = (GregorianCalendar) value;
                                propertyValue = dateFormatter.format(gcal.getTime());
                            }
                            else {
                                throw new IllegalStateException("BSBusinessObject#doReqProcessing dateFormatter can not be null...");
                            }
                        }
                        else if (byte[].class.getName().equals(propertyType.getName())) {
                            Object value = wrapper.getPropertyValue(nestedPropertyPath);
                            // Decoded with the platform default charset, the reverse of the
                            // getBytes used when binding.
                            propertyValue = new String((byte[]) value);
                        }
                        else if (Integer.class.getName().equals(propertyType.getName())) {
                            Object value = wrapper.getPropertyValue(nestedPropertyPath);
                            propertyValue = value.toString();
                        }
                        else {
                            // should not occur.
                            throw new IllegalStateException("BSBusinessObject.getBusinessObjectPropertyValue(propertyType) propertyType '"
                                    + propertyType + "' not supported.");
                        }
                    }
                }
                else {
                    throw new IllegalStateException("BSBusinessObject.getBusinessObjectPropertyValue(propertyPath) value of business object can not be null.");
                }
            }
            else {
                throw new IllegalStateException("BSBusinessObject.getBusinessObjectPropertyValue(propertyPath) not a valid propertyPath='"
                        + propertyPath + "'");
            }
            return propertyValue;
        }
        catch (Exception e) {
            // Logged with the path and slot name, then rethrown unchanged.
            Log.log("Exception BSBusinessObject#getBusinessObjectPropertyValue nested path '" + propertyPath + "' for " + getName()
                    + " dataslot ", e, Log.ERROR);
            throw e;
        }

    }

    /**
     * Walks every prefix of the path except the last node; e.g. "customer.address.city" checks
     * "customer" then "customer.address", and each null one is filled with a new instance of its
     * declared type using its no-argument constructor. The passed wrapper's object is changed in
     * place and the same wrapper is returned; a one-node path changes nothing.
     */
    public BeanWrapper createWrappedNestedInstance(BeanWrapper wrapper, String nestedPropertyPath) throws Exception {
        String[] nodes = StringUtils.split(nestedPropertyPath, BUSINESS_OBJECT_PATH_SEPARATOR);
        BeanWrapper nestedWrapper = null;
        for (int i = 0; i < nodes.length - 1; i++) {
            String nestedPath = getNestedPath(nodes, i);
            if (wrapper.getPropertyValue(getNestedPath(nodes, i)) == null) {
                PropertyDescriptor descriptor = wrapper.getPropertyDescriptor(nestedPath);
                // The intermediate wrapper only serves to obtain the new instance; the instance is
                // what gets assigned.
                nestedWrapper = new BeanWrapperImpl(descriptor.getPropertyType().newInstance());
                Log.log("BSBusinessObject.createWrappedNestedInstance(wrapper,nestedPropertyPath) creating erapped instsnce for '" + nestedPath
                        + "'.", Log.DEBUG);
                wrapper.setPropertyValue(nestedPath, nestedWrapper.getWrappedInstance());
            }
        }
        return wrapper;
    }

    /**
     * Renders a text input holding the formatted date plus a calendar link, and as a side effect
     * stores the full formatter that later request binding parses with. A blank id falls back to
     * the full path, so input id and name match.
     */
    public String getTimestampPresentation(String nestedPath, String id, HttpServletRequest request) throws Exception {

        if ((id == null) || (id.trim().length() == 0)) {
            id = nestedPath;

        }
        boolean inout = true;
        Bean bean = null;
        BizManageBean bizManage = null;
        HttpSession session = null;
        Class propertyType = null;

        StringBuffer sb = new StringBuffer();
        Object object = null;
        SimpleDateFormat formatter = null;
        String nestedPropertyPath = null;
        String value = EMPTY_STRING;

        try {
            session = SessionManagement.getSession(request);

            bean = (Bean) session.getAttribute("bean");
            // check the task mode.
            if ("INTERACTION".equals(bean.getPropString("MODE"))) {
                bizManage = (BizManageBean) session.getAttribute("bizManage");
                formatter = bizManage.getDateFormatter();
            }
            else {
                // portal log in
                Locale locale = UserLocaleManager.getBrowserLocale(bean, request);
                formatter = new SimpleDateFormat(BizManageConfiguration.BizManageResources.getString(locale, "DateFormat"), locale);
            }

            // Stored before the date-only swap below, so binding always tries the full pattern
            // first even for date-only fields.
            setDateFormatter(formatter);
            // specially flagged as date only field
            if (dateOnlyFields.containsKey(nestedPath) && Boolean.TRUE.toString().equals(dateOnlyFields.get(nestedPath))) {
                formatter = dateOnlyFormatter;
            }

            BeanWrapper wrapper = new BeanWrapperImpl(getValue());
            nestedPropertyPath = StringUtils.substring(nestedPath, PropertyAccessorUtils.getFirstNestedPropertySeparatorIndex(nestedPath) + 1);

            Log.log("BSBusinessObject#getTimestampProperty propertyClass for '" + nestedPropertyPath + "' is :"
                    + wrapper.getPropertyType(nestedPropertyPath), Log.DEBUG);

            propertyType = wrapper.getPropertyType(nestedPropertyPath);
            // create wrapper for object specified in nestedpath.
            if (propertyType == null) {
                // Creates null intermediate beans on the value so the read below does not fail on
                // a null nested path.
                wrapper = createWrappedNestedInstance(wrapper, nestedPropertyPath);
            }

            // Properties of any type other than Timestamp or GregorianCalendar, or null ones,
            // leave the input empty.
            if (wrapper.getPropertyValue(nestedPropertyPath) != null) {
                object = wrapper.getPropertyValue(nestedPropertyPath);
                if (object instanceof Timestamp) {
                    Timestamp timestamp = (Timestamp) object;
                    value = formatter.format(timestamp);
                }
                // GregorianCalendar Data type support
                else if (object instanceof GregorianCalendar) {
                    GregorianCalendar gcal = (GregorianCalendar) object;
                    Date timestamp = gcal.getTime();
                    value = formatter.format(timestamp);
                }
            }
            String appThemeBase = request.getContextPath() + "/bpmportal/css/" + SBMConf.BPMPORTAL_APPLICATION_THEME;

            sb.append("<input type=\"text\" name=\"").append(nestedPath).append("\" id=\"").append(id).append("\" value=\"").append(value)
                    .append("\" ");

            sb.append("size=\"").append("40").append("\" ").append("maxlength=\"").append("42").append("\" ");
            // The alt attribute carries the display pattern between the "datetime|" and "|bok"
            // markers, e.g. "datetime|MM/dd/yyyy|bok" for that pattern.
            sb.append("alt=\"").append("datetime|").append(formatter.toPattern()).append("|bok").append("\" ");
            sb.append("class=\"").append("ApInptTxt").append("\"").append(inout ? EMPTY_STRING : " disabled").append(">");

            // The calendar is opened for the input's id with the pattern converted by
            // DateTimeUtils into the calendar's format syntax.
            sb.append("<a href=\"javascript://\" ").append("onclick=\"sbm.showCalendar('").append(id).append("','")
                    .append(DateTimeUtils.convertToJSCalendarDateFormat(formatter.toPattern())).append("');\">");
            sb.append("<img src=\"").append(appThemeBase + "/images/calender.gif\" width='16' height='16' border=0")
                    .append(inout ? EMPTY_STRING : "disabled").append("></a>");
        }
        catch (Exception e) {
            throw e;
        }
        return sb.toString();
    }

    /**
     * Used before binding to choose a converter; intermediate beans are created when the type is
     * unknown, and null is returned when it is still unknown.
     */
    public Class getBusinessObjectPropertyType(String nestedPath) throws Exception {

        Class propertyType = null;
        try {
            BeanWrapper wrapper = new BeanWrapperImpl(getValue());
            // Does not create the bean from className, unlike the value methods, so the slot must
            // already hold an object.
            String nestedPropertyPath = StringUtils.substring(nestedPath, PropertyAccessorUtils.getFirstNestedPropertySeparatorIndex(nestedPath) + 1);

            // create wrapped nested instance, if in case it is not present
            if (wrapper.getPropertyType(nestedPropertyPath) == null) {
                wrapper = createWrappedNestedInstance(wrapper, nestedPropertyPath);

            }

            Log.log("BSBusinessObject#getBusinessObjectPropertyType propertyClass for '" + nestedPropertyPath + "' is :"
                    + wrapper.getPropertyType(nestedPropertyPath), Log.DEBUG);
            propertyType = wrapper.getPropertyType(nestedPropertyPath);
        }
        catch (Exception e) {
            Log.log("Exception BSBusinessObject.getBusinessObjectPropertyType(nestedPath), nestedPath= " + nestedPath, e, Log.ERROR);
            throw e;
        }

        return propertyType;

    }

    /**
     * The separator index skips dots inside Spring key brackets; with no dot the index is -1 and
     * the whole path is returned.
     */
    protected String getNestedPropertyPath(String propertyPath) {
        return StringUtils.substring(propertyPath, PropertyAccessorUtils.getFirstNestedPropertySeparatorIndex(propertyPath) + 1);
    }

    /**
     * Joins nodes 0 through selectedNode with dots, e.g. ["a","b","c"] and 1 give "a.b".
     */
    protected String getNestedPath(String[] nodes, int selectedNode) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i <= selectedNode; i++) {
            sb.append(nodes[i]);
            if (i != selectedNode) {
                sb.append(BUSINESS_OBJECT_PATH_SEPARATOR);
            }

        }
        return sb.toString();
    }

    /**
     * Text before the first dot, or the whole string when there is no dot.
     */
    public String getBusinessObjectName(String nestedPath) {
        return StringUtils.substringBefore(nestedPath, BUSINESS_OBJECT_PATH_SEPARATOR);
    }

    /**
     * Must be set before updateBusinessObject or getBusinessObjectPropertyValue runs on an empty
     * slot.
     */
    public void setClassName(String classname) {
        this.className = classname;
    }

    public String getClassName() {
        return this.className;
    }

    /**
     * Read in doReqProcessing together with the wrapper; only setDirty changes it.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setWrapper(BusinessObjectWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public BusinessObjectWrapper getWrapper() {
        return this.wrapper;
    }

    /**
     * Overwritten by each getTimestampPresentation call.
     */
    public void setDateFormatter(SimpleDateFormat formatter) {
        this.dateFormatter = formatter;
    }

    public SimpleDateFormat getDateFormatter() {
        return this.dateFormatter;
    }

    public SimpleDateFormat getDateOnlyFormatter() {
        return dateOnlyFormatter;
    }

    public void setDateOnlyFormatter(SimpleDateFormat dateOnlyFormatter) {
        this.dateOnlyFormatter = dateOnlyFormatter;
    }

    /**
     * Returns the live map, so callers can flag fields by putting their full path with the value
     * "true".
     */
    public Map<String, String> getDateOnlyFields() {
        return dateOnlyFields;
    }

    public void setDateOnlyFields(Map<String, String> dateOnlyFields) {
        this.dateOnlyFields = dateOnlyFields;
    }

    /**
     * StringTokenizer drops empty tokens, so "a.b,,a.c" gives two paths.
     */
    protected List<String> deserializePaths(String path) {
        StringTokenizer tokenizer = new StringTokenizer(path, REPEAT_SECTION_PATH_SEPARATOR);
        List<String> paths = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            paths.add(tokenizer.nextToken());
        }
        return paths;
    }

    /**
     * This helper method to evaluate whether or not a path should be ignored. Evaluates based on repeatSectionPaths if they exist.
     *
     * @param propertyPath
     * @return
     */
    public boolean isValidProperty(String propertyPath) {
        //if no repeat section paths are specified then every path is valid.
        if (this.repeatSectionPaths == null) {
            // No prefixes recorded means nothing is excluded.
            return true;
        }

        //if any of the paths match the starting portion of the property path
        //then it belongs to a repeat section and should be ignored.
        boolean isValid = true;
        // Matching is by plain string prefix, so a prefix "order.item" also excludes
        // "order.items.qty".
        for (String repeatSectionPath : this.repeatSectionPaths) {
            if (propertyPath.startsWith(repeatSectionPath)) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Lists name, class name, dirty flag and current value for log output.
        sb.append("com.pelvinor.BizSolo.beans.BSBusinessObject[name=").append(this.getName());
        sb.append(" ,className=").append(this.className);
        sb.append(" ,dirty=").append(this.dirty);
        sb.append(" ,value=").append(getValue());
        return sb.toString();
    }

}
