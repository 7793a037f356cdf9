// Stand-in for the portal's process information: labels, types, defaults, worksteps and resources of an
// application, read from its process template (<Process> with Dataslot, *WS worksteps, Link, Resources).
package com.pelvinor.common.appinfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Template format read (as the generator and InitApplicationTag read it):
 * <pre>
 * &lt;Process name=".."&gt; &lt;Label&gt;..&lt;/Label&gt; &lt;Description&gt;..&lt;/Description&gt;
 *   &lt;Dataslot name=".." type=".."&gt; &lt;DataType&gt;..&lt;/DataType&gt; &lt;DataValue&gt;..&lt;/DataValue&gt; &lt;Label&gt;..&lt;/Label&gt;
 *     &lt;Storage type="DECIMAL" precision=".." scale=".."/&gt; &lt;Values&gt;&lt;Value&gt;..&lt;/Value&gt;&lt;/Values&gt;
 *     &lt;Format type=".." label=".." validationType=".." dateOnly=".."&gt; &lt;Label&gt;..&lt;/Label&gt; &lt;Choice value=".."&gt;label&lt;/Choice&gt; &lt;/Format&gt;
 *   &lt;AtomicWS name=".."&gt; &lt;AtomicType&gt;START&lt;/AtomicType&gt; &lt;Instruction&gt;..&lt;/Instruction&gt;
 *     &lt;Format input="dataslot" label=".." type=".."/&gt; &lt;Resource value=".."&gt;resource&lt;/Resource&gt; (also NestedWS, ExternalWS, ...)
 *   &lt;Link Name=".."&gt; &lt;Label&gt;..&lt;/Label&gt; &lt;/Link&gt;
 *   &lt;Resources&gt; &lt;Resource name=".." unit=".." costPerUnit=".." label=".." value=".."/&gt; &lt;/Resources&gt;
 * </pre>
 * Label elements may carry a locale attribute (e.g. locale="fr" or "fr_CA"); the best match for the locale
 * wins, else the Label without one. Attribute names Name/name are both accepted.
 */
public class AppInfo {

    private static final String[] WORKSTEPS = { "AtomicWS", "NestedWS", "ExternalWS", "ConnectorWS", "WebServiceWS" };

    private final String name;
    private final Element root;
    private final AppInfo fallback;

    AppInfo(String name, Document template, AppInfo fallback) {
        this.name = name;
        this.root = template == null ? null : template.getDocumentElement();
        this.fallback = fallback;
    }

    public String getName() {
        return name;
    }

    public String getTemplateLabel(Locale locale) {
        String label = root == null ? null : label(root, locale);
        return label != null ? label : fallback == null ? null : fallback.getTemplateLabel(locale);
    }

    public String getDescriptionLabel(Locale locale) {
        String text = root == null ? null : text(child(root, "Description"));
        return text != null ? text : fallback == null ? null : fallback.getDescriptionLabel(locale);
    }

    /** The declared type of the dataslot (DataType, else the type attribute), or null. */
    public String getDataslotType(String dsName) {
        Element ds = dataslot(dsName);
        if (ds == null)
            return fallback == null ? null : fallback.getDataslotType(dsName);
        String type = text(child(ds, "DataType"));
        return type != null ? type : attr(ds, "type");
    }

    /** The initial value: the DataValue texts joined by ',', else the Values joined by '|'; null when none. */
    public String getDataslotValue(String dsName) {
        Element ds = dataslot(dsName);
        if (ds == null)
            return fallback == null ? null : fallback.getDataslotValue(dsName);
        String value = join(children(ds, "DataValue"), ",");
        if (value == null)
            value = join(children(child(ds, "Values"), "Value"), "|");
        return value;
    }

    public String getDataslotLabel(String dsName, String wsName, Locale locale) {
        return getDataslotLabel(dsName, wsName, locale, false);
    }

    /**
     * The label of the dataslot on the workstep (its Format there), else the dataslot's own (Format, Label), else
     * (the system dataslots workitemName, bizsite_*, __webAppName, ...) its name. Labels are the same in BizSite mode.
     */
    public String getDataslotLabel(String dsName, String wsName, Locale locale, boolean inBizSiteMode) {
        Element f = wsFormat(dsName, wsName);
        String label = f == null ? null : formatLabel(f, locale);
        Element ds = dataslot(dsName);
        if (label == null && ds != null) {
            for (Element format : children(ds, "Format"))
                if (label == null)
                    label = formatLabel(format, locale);
            if (label == null)
                label = label(ds, locale);
        }
        if (label == null && fallback != null)
            label = fallback.getDataslotLabel(dsName, wsName, locale, inBizSiteMode);
        return label != null ? label : dsName;
    }

    public String getDataslotValidationType(String dsName) {
        Element ds = dataslot(dsName);
        if (ds == null)
            return fallback == null ? null : fallback.getDataslotValidationType(dsName);
        for (Element format : children(ds, "Format"))
            if (attr(format, "validationType") != null)
                return attr(format, "validationType");
        return null;
    }

    /** Precision of a DECIMAL dataslot (Storage/@precision), "" when not given. */
    public String getPrecision(String dsName) {
        return storage(dsName, "precision");
    }

    /** Scale of a DECIMAL dataslot (Storage/@scale), "" when not given. */
    public String getScale(String dsName) {
        return storage(dsName, "scale");
    }

    /** Whether the DATETIME dataslot shows the date only (a Format of type "date" or dateOnly="true"). */
    public boolean isDataslotDateOnly(String dsName) {
        Element ds = dataslot(dsName);
        if (ds == null)
            return fallback != null && fallback.isDataslotDateOnly(dsName);
        for (Element format : children(ds, "Format"))
            if (dateOnly(format))
                return true;
        return false;
    }

    /** Whether the dataslot's Format on the workstep shows the date only. */
    public boolean isDataslotDateOnly(String dsName, String wsName) {
        Element f = wsFormat(dsName, wsName);
        if (f != null)
            return dateOnly(f);
        return fallback != null && fallback.isDataslotDateOnly(dsName, wsName);
    }

    public String getLinkLabel(String linkName, Locale locale) {
        String label = null;
        if (root != null && linkName != null)
            for (Element link : children(root, "Link"))
                if (label == null && linkName.equals(nameOf(link)))
                    label = label(link, locale);
        return label != null ? label : fallback == null ? null : fallback.getLinkLabel(linkName, locale);
    }

    /** The label of a choice of the dataslot (Format/Choice with that value), or null. */
    public String getOptionLabel(String dsName, String optionValue, Locale locale) {
        Element ds = dataslot(dsName);
        if (ds != null && optionValue != null)
            for (Element format : children(ds, "Format"))
                for (Element choice : children(format, "Choice"))
                    if (optionValue.equals(attr(choice, "value")))
                        return text(choice);
        return fallback == null ? null : fallback.getOptionLabel(dsName, optionValue, locale);
    }

    public String getResourceLabel(String resName, Locale locale) {
        Element res = resource(resName);
        String label = res == null ? null : attr(res, "label");
        if (res != null && label == null)
            label = label(res, locale);
        return label != null ? label : fallback == null ? null : fallback.getResourceLabel(resName, locale);
    }

    /** The default amount of the resource on the workstep (value/default there, else of the resource), "0" when none. */
    public String getResourceDefaultValue(String resName, String wsName) {
        Element ws = workstep(wsName);
        if (ws != null)
            for (Element r : children(ws, "Resource"))
                if (resName != null && resName.equals(text(r)) && defaultOf(r) != null)
                    return defaultOf(r);
        Element res = resource(resName);
        if (res != null && defaultOf(res) != null)
            return defaultOf(res);
        if (res == null && ws == null && fallback != null)
            return fallback.getResourceDefaultValue(resName, wsName);
        return "0";
    }

    /** The resources of the workstep: name to default amount, in template order. */
    public Map getWorkstepResources(String wsName) {
        Element ws = workstep(wsName);
        if (ws == null)
            return fallback == null ? new LinkedHashMap() : fallback.getWorkstepResources(wsName);
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Element r : children(ws, "Resource")) {
            String res = text(r);
            if (res != null)
                map.put(res, getResourceDefaultValue(res, wsName));
        }
        return map;
    }

    /** The instruction of the workstep, or null. */
    public String getWorkstepInstruction(String wsName) {
        Element ws = workstep(wsName);
        if (ws == null)
            return fallback == null ? null : fallback.getWorkstepInstruction(wsName);
        return text(child(ws, "Instruction"));
    }

    /** The workstep of AtomicType START, else the first workstep; null when none. */
    public String getStartWorkstepName() {
        String first = null;
        if (root != null)
            for (String kind : WORKSTEPS)
                for (Element ws : children(root, kind)) {
                    if ("START".equalsIgnoreCase(text(child(ws, "AtomicType"))))
                        return nameOf(ws);
                    if (first == null)
                        first = nameOf(ws);
                }
        return first != null ? first : fallback == null ? null : fallback.getStartWorkstepName();
    }

    // --- template access

    private Element dataslot(String dsName) {
        if (root != null && dsName != null)
            for (Element ds : children(root, "Dataslot"))
                if (dsName.equals(nameOf(ds)))
                    return ds;
        return null;
    }

    private Element workstep(String wsName) {
        if (root != null && wsName != null)
            for (String kind : WORKSTEPS)
                for (Element ws : children(root, kind))
                    if (wsName.equals(nameOf(ws)))
                        return ws;
        return null;
    }

    private Element wsFormat(String dsName, String wsName) {
        Element ws = workstep(wsName);
        if (ws != null && dsName != null)
            for (Element f : children(ws, "Format"))
                if (dsName.equals(attr(f, "input")))
                    return f;
        return null;
    }

    private Element resource(String resName) {
        if (root != null && resName != null)
            for (Element res : children(child(root, "Resources"), "Resource"))
                if (resName.equals(nameOf(res)))
                    return res;
        return null;
    }

    private String storage(String dsName, String attribute) {
        Element ds = dataslot(dsName);
        if (ds == null)
            return fallback == null ? "" : fallback.storage(dsName, attribute);
        String value = attr(child(ds, "Storage"), attribute);
        return value == null ? "" : value;
    }

    private static boolean dateOnly(Element format) {
        return "date".equalsIgnoreCase(attr(format, "type")) || "true".equalsIgnoreCase(attr(format, "dateOnly"));
    }

    private static String defaultOf(Element e) {
        String v = attr(e, "value");
        return v != null ? v : attr(e, "default");
    }

    private static String formatLabel(Element format, Locale locale) {
        String label = label(format, locale);
        return label != null ? label : attr(format, "label");
    }

    /** The Label child best matching the locale (locale attribute), else the one without locale. */
    private static String label(Element e, Locale locale) {
        String plain = null, language = null;
        for (Element l : children(e, "Label")) {
            String loc = attr(l, "locale");
            if (loc == null)
                plain = plain != null ? plain : text(l);
            else if (locale != null && loc.equalsIgnoreCase(locale.toString()))
                return text(l);
            else if (locale != null && loc.equalsIgnoreCase(locale.getLanguage()))
                language = text(l);
        }
        return language != null ? language : plain;
    }

    private static String nameOf(Element e) {
        String n = attr(e, "name");
        return n != null ? n : attr(e, "Name");
    }

    private static String attr(Element e, String name) {
        if (e == null || !e.hasAttribute(name))
            return null;
        String v = e.getAttribute(name);
        return v.length() == 0 ? null : v;
    }

    private static Element child(Element e, String tag) {
        List<Element> list = children(e, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<Element>();
        if (e != null)
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
                    list.add((Element) n);
        return list;
    }

    private static String text(Element e) {
        if (e == null)
            return null;
        String t = e.getTextContent().trim();
        return t.length() == 0 ? null : t;
    }

    private static String join(List<Element> elements, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Element e : elements) {
            String t = text(e);
            if (t == null)
                continue;
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(t);
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
