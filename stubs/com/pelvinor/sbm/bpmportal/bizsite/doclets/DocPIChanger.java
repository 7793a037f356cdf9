// Stand-in for the BPM portal's servlet BizSite.DocPIChanger, which moves documents to another process instance:
// GET .../BizSite.DocPIChanger/pt=<hex>/pi=<hex>?pi=<hex> renames the instance's folder <pt>/<pi>;
// .../pt=<hex>/pi=<hex>/ds=<hex>?pi=<hex>&pt=<hex>&ds=<hex> moves one dataslot's folder. Answers "DONE", or
// "Directory not found: ..." when there is nothing to move, or the error.
package com.pelvinor.sbm.bpmportal.bizsite.doclets;

import com.pelvinor.sbm.bpmportal.bizsite.util.HexDecoder;
import com.pelvinor.sbm.dms.DocumentServiceFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocPIChanger extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = resp.getWriter();
        try {
            DocPath from = new DocPath(req.getPathInfo(), false);
            String newPi = DocPath.name(HexDecoder.decode(req.getParameter("pi")));
            if (newPi == null)
                throw new IllegalArgumentException("The new pi is missing");
            File root = DocumentServiceFactory.getInstance("PORTALDMS").getDocumentRoot();
            File source;
            File target;
            if (from.ds == null) {
                source = new File(root, from.instanceFolder());
                target = new File(root, from.pt + "/" + newPi);
            } else {
                String newPt = DocPath.name(HexDecoder.decode(req.getParameter("pt")));
                String newDs = DocPath.dataslot(req.getParameter("ds"));
                source = new File(root, from.folderId());
                target = new File(root, (newPt == null ? from.pt : newPt) + "/" + newPi + "/" + DocPath.DS_PREFIX
                        + (newDs == null ? from.ds : newDs));
            }
            if (!source.isDirectory()) {
                out.println("Directory not found: " + source.getName());
                return;
            }
            if (target.exists())
                throw new IOException("Target folder exists already: " + target.getName());
            target.getParentFile().mkdirs();
            if (!source.renameTo(target))
                throw new IOException("Cannot move the folder " + source.getName());
            out.println("DONE");
        } catch (IllegalArgumentException | IOException e) {
            out.println("Error: " + e.getMessage());
        }
    }
}
