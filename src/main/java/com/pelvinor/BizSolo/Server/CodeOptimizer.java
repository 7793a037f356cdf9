package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;

import java.util.Vector;

public class CodeOptimizer {

  public CodeOptimizer() {}

  public static void optimizeApp(Application app) {

    eliminateOrJoin(app);
    eliminateInOutDs(app);
  }

  /**
    * From each Activity page InputDataSlot List: eliminate the InOut DataSlots.
    */
  public static void eliminateInOutDs(Application app) {
    Vector initdsilist = null;
    // One buffer is reused for all pages. It is cleared per page and cloned before being stored;
    // without the clone every page would share the same list and lose it on the next clear.
    Vector finaldsilist = new Vector();
    Page crtPage = null;
    String dsname = null;

    //Eliminate InOut ds from input List

    PageList pagelist = app.getPageList();
    for (int i = 0; i < pagelist.size(); i++) {
      crtPage = (Page)pagelist.getItem(i);
      if ( "ACTIVITY".equals(crtPage.getType())) {
        initdsilist = crtPage.getReadonlyDataslots();
        finaldsilist.clear();
        for (int j = 0; j < initdsilist.size(); j++) {
          dsname = (String)initdsilist.elementAt(j);
          // A slot that is also editable is dropped from the readonly list only; it stays
          // editable.
          if (crtPage.getEditableDataslots().contains(dsname)) {
            if (Log.isDebugEnabled())
              Log.log("WEBAPP Optimizer: " + "Eliminate InOut ds from Input DS List of the " + crtPage.getName() + " : " + dsname, Log.DEBUG);
          } else {

            finaldsilist.add(dsname);
          }
        }
        crtPage.setReadonlyDataslots( (Vector)finaldsilist.clone());
        pagelist.setItem(i, crtPage);
      }
    }
    app.setPageList(pagelist);
  }  //end method

  /**
   * Eliminate ORJOIN pages from App Page List
   */
  public static void eliminateOrJoin(Application app) {
    // Three passes: collapse chains of ORJOIN pages, point every link aimed at an ORJOIN at that
    // page's first target, then remove ORJOIN pages and set each remaining page's controller page.
    PageList pagelist = app.getPageList();
    int initialSize = pagelist.size();
    Page page1 = null;
    Page page2 = null;
    NamedObjectList llist1 = null;
    Link link1 = null;
    // Used when no START page exists; otherwise replaced by the OS name of the last START page in
    // the list.
    String startPage = "Start.jsp";

    /*
     * Logic description: For each Page, first check if the current target
     * is an OR JOIN. If yes then get the next target and checks if it is
     * also an OR JOIN and so on... finally setTarget to the source
     */
    for (int i = 0; i < initialSize; i++) {
      page1 = (Page)pagelist.getItem(i);
      boolean orjoin_in_sequence;
      // Follows the first link only. Example: J1 -> J2 -> P, where J1 and J2 are ORJOINs, leaves
      // J1 -> P.
      if ("ORJOIN".equals(page1.getType())) {
        do {
          orjoin_in_sequence = false;
          // getvalid target
          if (!page1.getLinkList().isEmpty()) {
            String nextPage;
            page2 = getValidTarget(page1, pagelist);
            // There is no resolvable target, so the chain stops here.
            if (page2 == null) {
              //This is an END Page
              break;
            }
            if ("ORJOIN".equals(page2.getType())) {
              if (Log.isDebugEnabled())
                Log.log("Found OR_JOIN target: " + page2.getName() + "... Skipped", Log.DEBUG);
              // get the next target
              link1 = (Link)page2.getLinkList().getItem(0);
              nextPage = link1.getTarget();
              // update the targetPage from Page1
              ((Link)page1.getLinkList().getItem(0)).setTarget(nextPage);
              orjoin_in_sequence = true;
            }
          }
        }
        while (orjoin_in_sequence);
      }
    }
    // ORJOIN chains are already collapsed, so one hop from a link to an ORJOIN reaches a
    // non-ORJOIN target.
    for (int i = 0; i < initialSize; i++) {
      page1 = (Page)pagelist.getItem(i);
      if ("START".equals(page1.getType()))
        startPage = page1.getOSName();
      llist1 = page1.getLinkList();
      for (int j = 0; j < llist1.size(); j++) {
        link1 = (Link)llist1.getItem(j);
        String targetPage = link1.getTarget();
        if (Log.isDebugEnabled())
          Log.log(page1.getName() + " target: " + targetPage, Log.DEBUG);
        if (targetPage != null && targetPage.length() != 0) {
          // Link targets carry a four-character file extension that getItemByFileName does not, so
          // "Review.jsp" is looked up as "Review".
          targetPage = targetPage.substring(0, targetPage.length() - 4);
        }
        page2 = pagelist.getItemByFileName(targetPage);
        if (page2 == null) {
          // No warning is logged for END pages.
          if ("END".equals(page1.getType())) {
          }
          else
            Log.log("WEBAPP Optimizer: " + "Unable to find target for page " + page1.getName(), Log.WARN);
        }
        else {

          if ("ORJOIN".equals(page2.getType())) {

            if (Log.isDebugEnabled())
              Log.log("WEBAPP Optimizer: " + "Update targetPage for " + page1.getName(), Log.DEBUG);
            link1.setTarget( ( (Link)page2.getLinkList().getItem(0)).getTarget());
          }
        }
      }
    }

    // Eliminate OR JOIN from App Page List + Update Controller Page Name

    int i = 0;

    // On removal initialSize shrinks and i stays put, so the item shifted into slot i is examined
    // next.
    while (i < initialSize) {

      page1 = (Page)pagelist.getItem(i);
      if ("ORJOIN".equals(page1.getType())) {
        if (Log.isDebugEnabled())
          Log.log("WEBAPP Optimizer: " + page1.getName() + " removed from the App Page List", Log.DEBUG);
        pagelist.removeItem(i);
        // Do not change the i, in this way we will proceed with the next item
        initialSize--;
      }
      else {
        // Update controller page
        page1 = (Page)pagelist.getItem(i);
        // startPage is final here because the second pass has already scanned every page for
        // START.
        page1.setControllerPage(startPage);
        i++;
      }
    }

    app.setPageList(pagelist);

  } //end method

  //get valid target for a ORJOIN or any other page type
  private static Page getValidTarget(Page sourcePage, PageList pagelist) {

    Page validTarget = null;
    Link link = null;
    String possibleTarget = null;

    // The caller must ensure the link list is non-empty. Returns null for a missing or empty
    // target, or one that names no page; END pages do not warn.
    link = (Link)sourcePage.getLinkList().getItem(0);
    possibleTarget = link.getTarget();

    if (possibleTarget != null && possibleTarget.length() != 0) {
      possibleTarget = possibleTarget.substring(0, possibleTarget.length() - 4);
      Page possiblePage = pagelist.getItemByFileName(possibleTarget);
      if (possiblePage == null) {
        if (!"END".equals(sourcePage.getType())) {
          Log.log("WEBAPP Optimizer: " + "Unable to find target for page " + sourcePage.getName(), Log.WARN);
        }
      }
      else {
        validTarget = possiblePage;
      }
    }
    return validTarget;

  }

} //end class
