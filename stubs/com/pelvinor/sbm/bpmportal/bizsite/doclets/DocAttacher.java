// Stand-in for the BPM portal's document attach window, the servlet BizSite.DocAttacher that the pages' openDocAttWin
// opens with bzsid, pt (hex), pi (hex), ds (bizsite_dataslot_<name>), docurl (the dataslot's BizSite.DocSender URL)
// and readonly: lists the dataslot's documents, each linked to BizSite.DocSender, and unless read-only offers a
// form that uploads files to BizSite.DocReceiver (in the page's flow: the fiid of docurl).
package com.pelvinor.sbm.bpmportal.bizsite.doclets;

import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.dms.svo.Document;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;

public class DocAttacher extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String ds = req.getParameter("ds");
        if (ds != null && ds.startsWith(DocPath.DS_PREFIX))
            ds = DocPath.DS_PREFIX + URLHexCoder.encode(ds.substring(DocPath.DS_PREFIX.length()));
        DocPath path = DocPath.of("/pt=" + req.getParameter("pt") + "/pi=" + req.getParameter("pi") + "/ds=" + ds, true, resp);
        if (path == null)
            return;
        String docUrl = req.getParameter("docurl");
        String sender = req.getContextPath() + (docUrl != null && docUrl.startsWith("/BizSite.DocSender/")
                ? docUrl.replaceAll("/fiid=[^/]*", "")
                : "/BizSite.DocSender/pt=" + req.getParameter("pt") + "/pi=" + req.getParameter("pi") + "/ds=" + ds);
        resp.setContentType("text/html;charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.println("<html><head><title>" + esc(path.ds) + "</title></head><body>");
        out.println("<ul class=\"documents\">");
        for (Document d : PortalDocumentService.checkOutDocuments(path.folderId(), PortalDocumentService.getDSContext()))
            out.println("<li><a href=\"" + esc(sender + "/doc=" + URLHexCoder.encode(d.getName())) + "\">" + esc(d.getName())
                    + "</a></li>");
        out.println("</ul>");
        if (!"true".equals(req.getParameter("readonly"))) {
            // the upload goes to the flow (fiid) of the page, which the document URL names
            Matcher fiid = Pattern.compile("/fiid=([^/]+)").matcher(docUrl == null ? "" : docUrl);
            out.println("<form method=\"post\" enctype=\"multipart/form-data\" action=\""
                    + esc(req.getContextPath() + "/BizSite.DocReceiver/pt=" + req.getParameter("pt") + "/pi="
                            + req.getParameter("pi") + "/ds=" + ds + (fiid.find() ? "?fiid=" + fiid.group(1) : ""))
                    + "\"><input type=\"file\" name=\"files\"><input type=\"submit\" value=\"Attach\"></form>");
        }
        out.println("</body></html>");
    }

    private static String esc(String s) {
        return StringEscapeUtils.escapeHtml4(s);
    }
}
