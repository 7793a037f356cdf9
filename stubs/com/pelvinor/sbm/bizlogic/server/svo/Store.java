// Stand-in for the BizLogic process server's repository: deployed templates, process instances and open work items, in memory.
// The host's deployment: the BIZLOGIC template of a BizSolo application is deployed when the server is first asked for it.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.sbm.bizlogic.util.BizLogicException;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.util.NLog;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Store {

    static final Map<String, ProcessTemplate> TEMPLATES = new ConcurrentHashMap<String, ProcessTemplate>();
    /** application name -> name of its active (last deployed) template */
    static final Map<String, String> ACTIVE = new ConcurrentHashMap<String, String>();
    static final Map<Long, ProcessInstance> INSTANCES = new ConcurrentHashMap<Long, ProcessInstance>();
    /** open work items; a completed one is removed */
    static final Map<Long, WorkItem> WORKITEMS = new ConcurrentHashMap<Long, WorkItem>();

    static final AtomicLong PI_IDS = new AtomicLong();
    static final AtomicLong WI_IDS = new AtomicLong();
    static final AtomicLong XML_IDS = new AtomicLong();

    private Store() {
    }

    static void check(Session session) throws RemoteException {
        if (session == null || !session.isConnected())
            throw error("Invalid BizLogic session " + session);
    }

    static RemoteException error(String message) {
        return remote(new BizLogicException(message));
    }

    static RemoteException notFound(String message) {
        return remote(new BizLogicException(BizLogicException.NOT_FOUND, message));
    }

    /**
     * The server's error as the client gets it through the EJB container: a RemoteException whose innermost cause
     * carries the text of the server's exception, "com.pelvinor.sbm.bizlogic.util.BizLogicException: (code) message".
     */
    private static RemoteException remote(BizLogicException e) {
        return new RemoteException(e.getMessage(), new EJBException(e.toString()));
    }

    /** The template of this name, else the active version of the application of this name. */
    static ProcessTemplate template(String name) throws RemoteException {
        deploy(name);
        ProcessTemplate pt = name == null ? null : TEMPLATES.get(name);
        if (pt == null && name != null && ACTIVE.containsKey(name))
            pt = TEMPLATES.get(ACTIVE.get(name));
        if (pt == null)
            throw notFound("Process template " + name + " does not exist");
        return pt;
    }

    /**
     * Deploys, unless it is deployed already, the template of the BizSolo application app when it is of type
     * BIZLOGIC (webapp/BizSolo/app/WEB-INF/template/app.<bizsolo.pt.extension>): its dataslots with types, defaults
     * and choices, and its AtomicWS steps in link order from START (END makes no work item), without performer,
     * with their inputs and outputs (Datainput/Dataoutput, or Format input="..", editable="true" for an output).
     */
    static synchronized void deploy(String app) {
        if (app == null || ACTIVE.containsKey(app) || TEMPLATES.containsKey(app))
            return;
        File file = AppInfoKeeper.getTemplateFile(app);
        if (file == null)
            return;
        try {
            Element process = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement();
            if (!"BIZLOGIC".equals(process.getAttribute("type")))
                return;
            ProcessTemplate pt = new ProcessTemplate(app, app);
            for (Element ds : children(process, "Dataslot")) {
                String type = text(ds, "DataType").toUpperCase(), value = text(ds, "DataValue");
                String choices = text(ds, "Choices");
                pt.addDataSlot(name(ds), type, value.isEmpty() ? null : initial(type, value),
                        choices.isEmpty() ? new String[0] : choices.split("[|:,;]"));
            }
            Map<String, Element> steps = new HashMap<String, Element>();
            Map<String, String> next = new HashMap<String, String>();
            String step = null;
            for (Element ws : children(process, "AtomicWS")) {
                steps.put(name(ws), ws);
                if ("START".equals(text(ws, "AtomicType")))
                    step = name(ws);
            }
            for (Element link : children(process, "Link"))
                next.putIfAbsent(text(link, "Source"), text(link, "Target"));
            Element ws = steps.remove(step);
            while (ws != null && !"END".equals(text(ws, "AtomicType"))) {
                WorkStepTemplate wst = pt.addWorkStep(step, null).setInstruction(text(ws, "Instruction"));
                for (Element in : children(ws, "Datainput"))
                    wst.addInput(in.getTextContent().trim(), null);
                for (Element out : children(ws, "Dataoutput"))
                    wst.addOutput(out.getTextContent().trim(), null);
                for (Element f : children(ws, "Format")) // the 4.0 form: editable ones are outputs
                    if ("true".equalsIgnoreCase(f.getAttribute("editable")))
                        wst.addOutput(f.getAttribute("input"), null);
                    else
                        wst.addInput(f.getAttribute("input"), null);
                step = next.get(step);
                ws = steps.remove(step);
            }
            pt.deploy();
        } catch (Exception e) {
            NLog.bsl.error("Cannot deploy the process template " + file, e);
        }
    }

    private static Object initial(String type, String value) {
        switch (type) {
        case "LONG": return Long.valueOf(value);
        case "DOUBLE": return Double.valueOf(value);
        case "DECIMAL": return new Decimal(value);
        case "BOOLEAN": return Boolean.valueOf(value);
        case "DATETIME":
            return new DateTime(value.matches("\\d+") ? new Timestamp(Long.parseLong(value)) : Timestamp.valueOf(value));
        default: return value;
        }
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (tag.equals(n.getNodeName()))
                list.add((Element) n);
        return list;
    }

    private static String name(Element e) {
        return e.hasAttribute("name") ? e.getAttribute("name") : e.getAttribute("Name");
    }

    /** The text of the first child element of the tag, "" when none. */
    private static String text(Element e, String tag) {
        List<Element> list = children(e, tag);
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }
}
