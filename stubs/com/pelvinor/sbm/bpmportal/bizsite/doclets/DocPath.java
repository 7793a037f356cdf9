// Part of the stand-ins for the BPM portal's document servlets (BizSite.DocReceiver, DocSender, DocPIChanger,
// DocAttacher): reads their path "/pt=<hex>/pi=<hex>/ds=bizsite_dataslot_<hex>[/doc=<hex>]..." and names the
// dataslot's folder of the document service, "<pt>/<pi>/bizsite_dataslot_<ds>".
package com.pelvinor.sbm.bpmportal.bizsite.doclets;

import com.pelvinor.sbm.bpmportal.bizsite.util.HexDecoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

class DocPath {

    static final String DS_PREFIX = "bizsite_dataslot_";

    final String pt;
    final String pi;
    /** The dataslot's name (null when the path names none). */
    final String ds;
    /** The document's name (null when the path names none). */
    final String doc;

    /** An IllegalArgumentException when pt or pi (or ds, if required) is missing or not hex. */
    DocPath(String pathInfo, boolean dsRequired) throws UnsupportedEncodingException {
        Map<String, String> parts = new HashMap<String, String>();
        for (String part : (pathInfo == null ? "" : pathInfo).split("/")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                parts.put(part.substring(0, eq), part.substring(eq + 1));
        }
        pt = name(HexDecoder.decode(parts.get("pt")));
        pi = name(HexDecoder.decode(parts.get("pi")));
        ds = dataslot(parts.get("ds"));
        doc = name(HexDecoder.decode(parts.get("doc")));
        if (pt == null || pi == null || (dsRequired && ds == null))
            throw new IllegalArgumentException("pt, pi" + (dsRequired ? " and ds" : "") + " expected in " + pathInfo);
    }

    /** The path of a request, or null once a bad one is answered with 400. */
    static DocPath of(String pathInfo, boolean dsRequired, HttpServletResponse resp) throws IOException {
        try {
            return new DocPath(pathInfo, dsRequired);
        } catch (IllegalArgumentException e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return null;
        }
    }

    /** The dataslot name of "bizsite_dataslot_&lt;hex&gt;" (or of "&lt;hex&gt;"). */
    static String dataslot(String value) throws UnsupportedEncodingException {
        if (value == null)
            return null;
        return name(HexDecoder.decode(value.startsWith(DS_PREFIX) ? value.substring(DS_PREFIX.length()) : value));
    }

    /** The name, if it can name a folder or file (no separator, not "." or ".."). */
    static String name(String name) {
        if (name != null && (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")))
            throw new IllegalArgumentException("Invalid name: " + name);
        return name;
    }

    String instanceFolder() {
        return pt + "/" + pi;
    }

    String folderId() {
        return instanceFolder() + "/" + DS_PREFIX + ds;
    }
}
