// Stand-in for the BPM portal's document sender, the servlet BizSite.DocSender:
// GET .../BizSite.DocSender/pt=<hex>/pi=<hex>/ds=bizsite_dataslot_<hex>[/fiid=...] lists the documents of the
// dataslot's folder (an HTML page with a link to each); with /doc=<hex> it sends that document.
package com.pelvinor.sbm.bpmportal.bizsite.doclets;

import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.dms.svo.Document;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;

public class DocSender extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        DocPath path = DocPath.of(req.getPathInfo(), true, resp);
        if (path == null)
            return;
        List<Document> documents = PortalDocumentService.checkOutDocuments(path.folderId(), PortalDocumentService.getDSContext());
        if (path.doc != null) {
            for (Document d : documents) {
                if (d.getName().equals(path.doc)) {
                    String type = getServletContext().getMimeType(d.getName());
                    resp.setContentType(type == null ? "application/octet-stream" : type);
                    resp.setHeader("Content-Disposition", "inline; filename=\"" + d.getName().replace("\"", "") + "\"");
                    Files.copy(d.getFile().toPath(), resp.getOutputStream());
                    return;
                }
            }
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No document " + path.doc);
            return;
        }
        String base = req.getRequestURI();
        base = base.replaceAll("/(fiid|doc)=[^/]*", "");
        resp.setContentType("text/html;charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.println("<html><body><ul class=\"documents\">");
        for (Document d : documents) {
            String hex = URLHexCoder.encode(d.getName());
            out.println("<li><a href=\"" + StringEscapeUtils.escapeHtml4(base + "/doc=" + hex) + "\">"
                    + StringEscapeUtils.escapeHtml4(d.getName()) + "</a></li>");
        }
        out.println("</ul></body></html>");
    }
}
