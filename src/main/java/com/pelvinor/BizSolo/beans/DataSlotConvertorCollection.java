/*
 * A static holder for converters that turn a BizSolo dataslot value into the object form stored in
 * a BizLogic slot. Each converter first answers isApplicable from the value's runtime class and
 * then from either the DATASLOTTYPE entry of hashInfo (when isStart is true) or the type tests of
 * the AbstractDataSlot cd (when it is false). The caller then takes the converted value from
 * getSlotFromHashInfo or getSlotFromAbstractDataSlot. Several converters accept the same value
 * class, for example Vector for String, Object and List, so the type name or cd check is what
 * separates them. StringDataSlot keeps a flag set by isApplicable and read later by
 * getSlotFromAbstractDataSlot, so both calls must be made on the same instance, in that order.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.sbm.bizlogic.server.svo.AbstractDataSlot;
import com.pelvinor.sbm.bizlogic.server.svo.DateTime;
import com.pelvinor.sbm.bizlogic.server.svo.Decimal;
import com.pelvinor.sbm.bizlogic.server.svo.XML;
import com.pelvinor.sbm.bpmportal.util.PortalNumberFormatUtil;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

final class DataSlotConvertorCollection {

    /**
     * Throws even when called by reflection, so no instance can exist and the class serves only as
     * a namespace for its nested types.
     */
    private DataSlotConvertorCollection() throws IllegalAccessException {
        throw new IllegalAccessException(
                "This class sould not be directly instantiated");
    }

    /**
     * The key looked up in hashInfo on the start path. Its value must equal an exact uppercase
     * type name such as "DATETIME" or "LIST".
     */
    private final static String DATASLOTTYPE = "DATASLOTTYPE";

    /**
     * When isStart is true, hashInfo must not be null, because every converter except URLDataSlot
     * calls hashInfo.get once the value class matches. When isStart is false, cd may be null, and
     * a null cd makes those converters answer false.
     */
    static interface SerializableDataManipulator {
        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd);

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale);

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale);
    }

    static class URLDataSlot implements SerializableDataManipulator {
        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            // Matches on the value class alone and ignores isStart, hashInfo and cd.
            return ((dataSlotValue instanceof URLDataslot));

        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            // A null URL is logged under BizSolo_ERR_094 and returned as null instead of throwing.
            String value = (String) ((URLDataslot) dataSlotValue).getValue();
            if (value == null) {
                BizSoloLog.log("BizSolo_ERR_094", dataSlotValue.toString());
                return null;
            } else {
                return value;
            }
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            return getSlotFromHashInfo(dataSlotName, dataSlotValue, locale);
        }
    }

    static class DateTimeDataSlot implements SerializableDataManipulator {
        public DateTimeDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;
            // Only String values qualify. The type then comes from hashInfo on the start path,
            // otherwise from cd.isDateTime().
            if (dataSlotValue instanceof String) {
                if (isStart) {
                    isApplicable = "DATETIME".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isDateTime();
                }
            }
            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            Timestamp timestamp;
            try {
                // Three attempts in order: the Timestamp.valueOf escape format, then epoch
                // milliseconds, then the current time with a log line. For example, "1000" fails
                // valueOf, parses as a long and gives a Timestamp of 1000 ms. A null value fails
                // both parses and falls through to the current time.
                timestamp = Timestamp.valueOf((String) dataslotValue);
            } catch (IllegalArgumentException iae) {
                try {
                    long data = Long.parseLong((String) dataslotValue);
                    timestamp = new Timestamp(data);
                } catch (NumberFormatException nfe) {
                    timestamp = new Timestamp(System.currentTimeMillis());
                    Log.log("Unsupported string format for date dataslot:"
                            + dataslotValue
                            + System.lineSeparator()
                            + "The dataslot, "
                            + dataSlotName
                            + ", is set to "
                            + timestamp);
                }
            }
            return new DateTime(timestamp);
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            // An empty string gives null. Unlike the start path there is no current-time fallback:
            // a string that is neither format lets the NumberFormatException from parseLong reach
            // the caller.
            if (((String) dataSlotValue).length() == 0) {
                return null;
            }
            Timestamp timestamp;
            try {
                timestamp = Timestamp.valueOf((String) dataSlotValue);
            } catch (IllegalArgumentException iae) {
                timestamp = new Timestamp(Long.parseLong((String) dataSlotValue));
            }
            return new DateTime(timestamp);
        }
    }

    static class DecimalDataSlot implements SerializableDataManipulator {
        public DecimalDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;
            if (dataSlotValue instanceof String) {
                if (isStart) {
                    isApplicable = "DECIMAL".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isDecimal();
                }
            }
            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            Object returnVal;
            // A null or empty value becomes Decimal "0". Anything else is parsed with the caller's
            // locale.
            if (dataslotValue == null || dataslotValue.toString().length() == 0) {
                returnVal = new Decimal("0");
            } else {
                returnVal = new Decimal(PortalNumberFormatUtil
                        .parseLocalizedBigDecimal((String) dataslotValue, locale));
            }
            return returnVal;
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            return getSlotFromHashInfo(dataSlotName, dataSlotValue, locale);
        }
    }

    static class DoubleDataSlot implements SerializableDataManipulator {
        public DoubleDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;
            if (dataSlotValue instanceof String) {
                if (isStart) {
                    isApplicable = "DOUBLE".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isDouble();
                }
            }
            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            // No empty-value or null check is done here: the string goes straight to the
            // locale-aware parser, and its result or exception is passed on.
            return PortalNumberFormatUtil.parseLocalizedDouble(
                    (String) dataslotValue, locale);
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            return getSlotFromHashInfo(dataSlotName, dataSlotValue, locale);
        }
    }

    static class LongDataSlot implements SerializableDataManipulator {
        public LongDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;
            if (dataSlotValue instanceof String) {
                if (isStart) {
                    isApplicable = "LONG".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isLong();
                }
            }
            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            return PortalNumberFormatUtil.parseLocalizedLong(
                    (String) dataslotValue, locale);
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            return getSlotFromHashInfo(dataSlotName, dataSlotValue, locale);
        }
    }

    static class StringDataSlot implements SerializableDataManipulator {
        /**
         * Per-instance state written by every isApplicable call and read by
         * getSlotFromAbstractDataSlot. Sharing one instance across threads or interleaved slots
         * can mix the flags.
         */
        boolean hasChoice = false;

        StringDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;
            // Set before the value class is checked, so even a call that answers false overwrites
            // the flag left by the previous call.
            hasChoice = cd != null && cd.hasChoices();
            // String slots arrive as a Vector of values, not as a String.
            if (dataSlotValue instanceof Vector) {
                if (isStart) {
                    isApplicable = "STRING".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isString();
                }
            }
            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            Vector vector = (Vector) dataslotValue;
            // An empty vector gives null. Otherwise the elements are joined with '|' by
            // serializeToString.
            return vector.isEmpty() ? null : serializeToString(vector);
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            Vector vector = (Vector) dataSlotValue;
            if (!vector.isEmpty()) {
                Object firstVal = vector.elementAt(0);
                // For a slot with choices, only the first value is kept: ["x","y"] gives "x".
                // Without choices it gives "x|y". A null first element skips the choice branch and
                // is serialized.
                return hasChoice && firstVal != null ? firstVal.toString()
                        : serializeToString(vector);
            } else {
                return null;
            }
        }

        private String serializeToString(Vector vector) {
            // The first element is cast, so a non-String first element throws ClassCastException.
            // It becomes "" when null. Later elements go through append(Object), so
            // [null,"b",null] gives "|b|null".
            String first = (String) vector.elementAt(0);
            StringBuilder sb = new StringBuilder(first == null ? "" : first);
            for (int i = 1; i < vector.size(); ++i) {
                sb.append('|');
                sb.append(vector.elementAt(i));
            }
            return sb.toString();
        }
    }

    static class ObjectDataSlot implements SerializableDataManipulator {
        public ObjectDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;
            // Accepts the same Vector values as the String and List converters. Only "OBJECT" or
            // cd.isObject() selects this one.
            if (dataSlotValue instanceof Vector) {
                if (isStart) {
                    isApplicable = "OBJECT".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isObject();
                }
            }
            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            // The vector is returned as the same reference, not copied, on both paths.
            return dataslotValue;
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            return getSlotFromHashInfo(dataSlotName, dataSlotValue, locale);
        }
    }

    static class ListDataSlot implements SerializableDataManipulator {
        public ListDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;
            if (dataSlotValue instanceof Vector) {
                if (isStart) {
                    isApplicable = "LIST".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isList();
                }

            }
            // Any Vector this converter rejects is logged as a warning on either path, whether or
            // not another converter later accepts it.
            if (!isApplicable && dataSlotValue instanceof Vector) {
                Log.log(
                        "Possible application error. "
                                + "A BizSolo Vector can be only mapped to an "
                                + "BizLogic List, Object (java.util.Vector) or"
                                + " String. Please check.", Log.WARN);
            }

            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            return dataslotValue;
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            return dataSlotValue;
        }
    }

    static class XMLDataSlot implements SerializableDataManipulator {
        public XMLDataSlot() {
        }

        public boolean isApplicable(Object dataSlotValue, Hashtable hashInfo,
                boolean isStart, AbstractDataSlot cd) {
            boolean isApplicable = false;

            // Only XMLObject values qualify, and a rejected XMLObject is logged as a warning.
            if (dataSlotValue instanceof XMLObject) {
                if (isStart) {
                    isApplicable = "XML".equals((String) hashInfo
                            .get(DATASLOTTYPE));
                } else {
                    isApplicable = cd != null && cd.isXML();
                }

            }
            if (!isApplicable && dataSlotValue instanceof XMLObject) {
                Log.log("XMLObject does not match BizLogic info", Log.WARN);
            }
            return isApplicable;
        }

        public Object getSlotFromHashInfo(String dataSlotName,
                Object dataslotValue, Locale locale) {
            // Builds a new XML from the document id, then copies the name and content. The full
            // content is written to the debug log.
            XMLObject tmpVal = (XMLObject) dataslotValue;
            XML xml = new XML(tmpVal.getDocId());
            String content = tmpVal.getContent();
            xml.setName(tmpVal.getDocName());
            xml.setContent(content);
            Log.log("Content: " + content, Log.DEBUG);
            return xml;
        }

        public Object getSlotFromAbstractDataSlot(String dataSlotName,
                Object dataSlotValue, Locale locale) {
            // Same conversion as getSlotFromHashInfo. Only the debug line differs, adding the slot
            // and document names.
            XMLObject tmpVal = (XMLObject) dataSlotValue;
            XML xml = new XML(tmpVal.getDocId());
            String content = tmpVal.getContent();
            String docName = tmpVal.getDocName();
            xml.setName(docName);
            xml.setContent(content);
            Log.log(" dataSlotName : " + dataSlotName + " docName : " + docName
                    + " Content: " + content, Log.DEBUG);
            return xml;
        }
    }
}
