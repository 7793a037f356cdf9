package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;

import java.util.Vector;

/**
 * Class CodeOptimizer
 * Class with code optimization methods
 */
public class CodeOptimizer {
    /**
     * Method optimizeApp
     * Performs applications optimisation tasks.
     */
    public static void optimizeApp(Application app) {
        // OR_JOIN pages are removed first, so the dataslot pass below walks only the pages that
        // remain.
        eliminateOrJoin(app);
        eliminateInOutDs(app);
    }

    /**
     * Method eliminateInOutDs
     * If there are any InOut DSs, it removes them from the Readonly DS list of the page.
     * (Note: If the DS is not there in the Input DS List, the Page ControlFlow and DS Flow
     * are okay, as it is not required to set the value for the Activity in every case.)
     */
    public static void eliminateInOutDs(Application app) {
        Page p = null;
        PageList pl;
        Vector rdsList = new Vector();
        pl = app.getPageList();
        for (int i = 0; i < pl.size(); i++) {
            p = (Page) pl.getItem(i);
            if ("ACTIVITY".equals(p.getType())) {
                Vector rdsArray = p.getReadonlyDataslots();
                // One list is reused for every page. It is cleared here and cloned when stored, so
                // pages never share the buffer.
                rdsList.clear();
                for (int j = 0; j < rdsArray.size(); j++) {
                    String rds = (String) rdsArray.elementAt(j);
                    // A dataslot listed as both read-only and editable is left out of the
                    // read-only list. Example: read-only [a, b] and editable [b] give [a].
                    if (p.getEditableDataslots().contains(rds)) {
                        if (Log.isDebugEnabled()) {
                            Log.log("WEBAPP Optimizer: Eliminate InOut ds from Input DS List of the " + p.getName() + " : " + rds, 1);
                            if (Page.z) {
                                rdsList.add(rds);
                            }
                        }
                    } else {
                        rdsList.add(rds);
                    }
                    if (Page.z) {
                        break;
                    }
                }
                // The clone keeps this page's list intact when rdsList is cleared for the next
                // ACTIVITY page.
                p.setReadonlyDataslots((Vector)rdsList.clone());
                pl.setItem(i,p);
            }
            if (Page.z) {
                break;
            }
        }
        app.setPageList(pl);
    }
    /**
     * Method eliminateOrJoin
     * Redirects links pointing to OR_JOIN pages to the OR_JOIN targets and removes the OR_JOIN pages from the PageList
     */
    public static void eliminateOrJoin(Application app) {
        Page p = null;
        Link l = null;
        String target = null;
        Page targetPage = null;
        PageList pl = app.getPageList();
        int pageListSize = pl.size();
        // Fallback controller page when no page has type START.
        String startPageName = "Start.jsp";

        // First pass: each OR_JOIN's first link is moved past any OR_JOIN targets. Example:
        // A(ORJOIN) -> B(ORJOIN) -> C becomes A -> C, so the second pass needs only one hop.
        for (int i = 0; i < pageListSize; i++) {
            p = (Page) pl.getItem(i);
            if ("ORJOIN".equals(p.getType())) {
                /*
                 * If the target of the OR_JOIN is another OR_JOIN, skip to the target of that OR_JOIN.
                 */
                boolean retry;
                do {
                    retry = false;
                    if (p.getLinkList().size() > 0) {
                        targetPage = getValidTarget(p, pl);
                        // A missing link target ends the walk for this OR_JOIN.
                        if (targetPage == null && !Page.z) {
                           break;
                        }
                        if ("ORJOIN".equals(targetPage.getType())) {
                            if (Log.isDebugEnabled())
                                Log.log("Found OR_JOIN target: " + targetPage.getName() + "... Skipped", 1);
                            Link pl2 = (Link) targetPage.getLinkList().getItem(0);
                            ((Link) p.getLinkList().getItem(0)).setTarget(pl2.getTarget());
                            retry = true;
                        }
                    }
                }while (retry);
            }
            if (Page.z) {
                break;
            }
        }
        // Second pass: links to an OR_JOIN are pointed at that OR_JOIN's first-link target. The
        // START page's OS name is also recorded for the third pass.
        for (int i = 0; i < pageListSize; i++) {
            p = (Page) pl.getItem(i);
            if ("START".equals(p.getType())) {
                startPageName = p.getOSName();
            }
            //modify all pages pointing to an or join
            NamedObjectList linkList = p.getLinkList();
            for (int j = 0; j < linkList.size(); j++) {
                l = (Link) linkList.getItem(j);
                target = l.getTarget();
                if (Log.isDebugEnabled())
                    Log.log(p.getName() + " target: " + target, 1);
                if ((target != null) && (target.length() != 0))
                    target = target.substring(0, target.length() - 4);
                targetPage = pl.getItemByFileName(target);
                if (targetPage != null) {
                    if ("ORJOIN".equals(targetPage.getType())) {
                        if (Log.isDebugEnabled()) {
                            Log.log("WEBAPP Optimizer: Update targetPage for " + p.getName(), 1);
                        }
                        Link pl2 = (Link) targetPage.getLinkList().getItem(0);
                        l.setTarget(pl2.getTarget());
                    }
                } else if (!"END".equals(p.getType())) {
                    Log.log("WEBAPP Optimizer: Unable to find target for page " + p.getName(), 3);
                }
                if (Page.z) {
                    break;
                }
            }
            if (Page.z) {
                break;
            }
        }
        // Third pass: OR_JOIN pages are removed. Decrementing i and the size keeps the index on
        // the item that shifted into slot i. Every other page gets the start page as its
        // controller.
        for (int i = 0; i < pageListSize; i++) {
            p = (Page) pl.getItem(i);
            if ("ORJOIN".equals(p.getType())) {
                if (Log.isDebugEnabled())
                    Log.log("WEBAPP Optimizer: " + p.getName() + " removed from the App Page List", 1);
                pl.removeItem(i);
                pageListSize--; i--;
            }else{
                //Assign the start page name as controller page to all remaining pages
                ((Page) pl.getItem(i)).setControllerPage(startPageName);
            }
            if (Page.z) {
                break;
            }
        }
        app.setPageList(pl);
    }

    /**
     * Reads only the first link, so the caller must check that the link list is not empty. Returns
     * null for a null or empty target or an unknown file name.
     */
    private static Page getValidTarget(Page p, PageList pl){
        Page targetPage = null;
        Link l = null;
        String target = null;
        l = (Link) p.getLinkList().getItem(0);
        target = l.getTarget();

        if ((target != null) && (target.length() != 0)) {
            targetPage = pl.getItemByFileName(target.substring(0, target.length() - 4));
            if ((targetPage == null) && !("END".equals(p.getType()))) {
                Log.log("WEBAPP Optimizer: Unable to find target for page " + p.getName(), 3);
            }
        }
        return targetPage;
    }
}
