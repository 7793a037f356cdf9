/*
 * Runs each BizLogic page action the way a page does, through EPFactoryBean.executeAction, against
 * the applications that BizLogicTestApp deploys once for the class and removes at the end. Each
 * test builds a new session bean with bean(), fills its input slots with slot(), calls the action
 * with run(), and then checks the bean's properties or the process instance read back through a
 * new session of ann. Most work items come from startReview, which leaves an instance whose open
 * item is the available Review step. The httpSessions counter is shared by all tests and gives
 * each bean a distinct sessionId.
 */
package com.pelvinor.BizSolo.beans;

import static com.pelvinor.BizSolo.beans.BizLogicTestApp.APP;
import static com.pelvinor.BizSolo.beans.BizLogicTestApp.connect;
import static com.pelvinor.BizSolo.beans.BizLogicTestApp.startReview;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.sbm.bizlogic.server.svo.DateTime;
import com.pelvinor.sbm.bizlogic.server.svo.Decimal;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizlogic.server.svo.XML;
import com.pelvinor.sbm.bizlogic.util.Session;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The BizLogic page actions (PAK*), run as a page's executeAction runs them: through EPFactoryBean, mode BizSite. */
class BizLogicActionsTest {

    /**
     * Counted up by bean(). The pre-increment makes the first sessionId http-1 and the second
     * http-2, so no two beans made in one run share an id.
     */
    private static int httpSessions;

    @BeforeAll
    static void open() throws Exception {
        BizLogicTestApp.open();
    }

    @AfterAll
    static void close() {
        BizLogicTestApp.close();
    }

    /** The session bean of a page of the application, with the BizLogic session and work item it was opened with. */
    private static Bean bean(Session session, WorkItem wi) {
        // Properties are set as the portal leaves them for a page. The BizLogic session id is
        // stored as a string, and the work item is given by both its name and its id. A null
        // session or work item leaves those properties unset, as the standalone and create tests
        // need.
        Bean bean = new Bean();
        bean.addAppContext(APP);
        bean.setPropString("__webAppName", APP);
        bean.setPropString("sessionId", "http-" + (++httpSessions));
        if (session != null)
            bean.setPropString("BizLogicSID", String.valueOf(session.getID()));
        if (wi != null) {
            bean.setPropString("workitemName", wi.getName());
            bean.setPropLong("workitemId", wi.getID());
        }
        return bean;
    }

    /**
     * The BSObject is named and registered under the same property name before any value is set. A
     * null value skips setPropObject and leaves the slot empty, so an action can fill it as an
     * output.
     */
    private static void slot(Bean bean, String name, BSObject slot, Object value) {
        slot.setName(name);
        bean.setPropBSObject(name, slot);
        if (value != null)
            bean.setPropObject(name, value);
    }

    /**
     * dsi and dso are comma-separated slot names, so "Applicant,Amount" gives two names and null
     * gives an empty array. The action is a simple class name in this package, run with "commit"
     * and mode BizSite.
     */
    private static void run(Bean bean, String action, String dsi, String dso, Map resources) throws Exception {
        new EPFactoryBean().executeAction(null, bean, dsi == null ? new String[0] : dsi.split("[,]"),
                dso == null ? new String[0] : dso.split("[,]"), "com.pelvinor.BizSolo.beans." + action, null, "commit",
                null, null, "BizSite", resources);
    }

    /**
     * Reads the instance again through a new session of ann, so the assertions see what the action
     * stored.
     */
    private static ProcessInstance instance(WorkItem wi) throws Exception {
        return ProcessInstance.get(connect("ann"), wi.getProcessInstanceID());
    }

    @Test
    void createPIStartsAnInstanceOfTheWebApplicationsTemplate() throws Exception {
        Bean bean = bean(connect("ann"), null);
        slot(bean, "Applicant", new BSString(), "Zoe");
        slot(bean, "Amount", new BSLong(), Long.valueOf(1500));
        // The date slot is given as a millisecond string, and the assertion below expects a
        // DateTime built from the same count.
        slot(bean, "RequestDate", new DateWrapper(), "1700000000000");
        run(bean, "PAKCreatePI", "Applicant,Amount,RequestDate", null, null);

        // The action writes the new instance id back to the bean. The instance name is the
        // application name, a hash sign and that id, for example BLTestApp#42 for id 42.
        String id = bean.getPropString("bizsite_instanceId");
        ProcessInstance pi = ProcessInstance.get(connect("ann"), Long.parseLong(id));
        assertEquals(APP + "#" + id, bean.getPropString("bizsite_instanceName"));
        assertEquals("Zoe", pi.getDataSlotValue("Applicant"));
        assertEquals(Long.valueOf(1500), pi.getDataSlotValue("Amount"));
        assertEquals(new DateTime(new Timestamp(1700000000000L)), pi.getDataSlotValue("RequestDate"));
        // Creating the instance has already moved it on to Review. Its first work item is named
        // after the instance with :Review appended.
        assertEquals(pi.getName() + ":Review", pi.getWorkItems().get(0).getName());
    }

    @Test
    void createPIStandaloneConnectsWithThePagesCredentials() throws Exception {
        // The bean has no BizLogic session. In STANDALONE mode the action connects with the user
        // and password held in the bean's properties.
        Bean bean = bean(null, null);
        bean.setPropString("MODE", "STANDALONE");
        bean.setPropString("BIZSITE_USER", "bob");
        bean.setPropString("BIZSITE_PASSWORD", "bobpw");
        slot(bean, "APPLICATION_NAME", new BSString(), APP);
        // Called directly instead of through run(), so the mode can be STANDALONE and the action
        // can be given by its full class name.
        new EPFactoryBean().executeAction(null, bean, new String[] { "APPLICATION_NAME" }, new String[0],
                PAKCreatePI.class.getName(), null, "commit", null, null, "STANDALONE", null);
        ProcessInstance pi = ProcessInstance.get(connect("ann"), Long.parseLong(bean.getPropString("bizsite_instanceId")));
        // The creator is the user the page signed in as, bob, not the ann session used to read the
        // instance.
        assertEquals("bob", pi.getCreator());

        // The id is cleared before the failing call, so the null check below shows that a wrong
        // password wrote no new instance id.
        bean.setPropString("BIZSITE_PASSWORD", "wrong");
        bean.setPropString("bizsite_instanceId", null);
        assertThrows(BizSoloRuntimeException.class, () -> new EPFactoryBean().executeAction(null, bean,
                new String[] { "APPLICATION_NAME" }, new String[0], PAKCreatePI.class.getName(), null, "commit", null,
                null, "STANDALONE", null));
        assertNull(bean.getPropString("bizsite_instanceId"));
    }

    @Test
    void getDSReadsTheWorkitemsDataslotsAndDetails() throws Exception {
        // The instance holds Applicant Yan and Amount 2500 from startReview, with priority High.
        WorkItem wi = startReview("Yan");
        Bean bean = bean(connect("ann"), wi);
        slot(bean, "Applicant", new BSString(), null);
        slot(bean, "Amount", new BSLong(), null);
        // Approved has no slot registered on the bean, yet it still comes back as Boolean false
        // from the work item's dataslots. The bizsite_ properties carry the work item's details.
        run(bean, "PAKGetDS", null, "Applicant,Amount,Approved", null);

        assertEquals("Yan", bean.getPropObject("Applicant"));
        assertEquals(Long.valueOf(2500), bean.getPropObject("Amount"));
        assertEquals(Boolean.FALSE, bean.getPropObject("Approved"));
        assertEquals(wi.getProcessInstanceName(), bean.getPropString("bizsite_instanceName"));
        assertEquals("High", bean.getPropString("bizsite_priority"));
        assertEquals("Review the request.", bean.getPropString("bizsite_instruction"));
    }

    @Test
    void getDSRefusesWhoIsNeitherPerformerNorDelegate() throws Exception {
        WorkItem wi = startReview("Xia");
        // Assigning the item to ann makes bob, who is neither ann nor her proxy, an outsider for
        // it.
        wi.assign("ann");
        Exception e = assertThrows(BizSoloRuntimeException.class,
                () -> run(bean(connect("bob"), wi), "PAKGetDS", null, null, null));
        assertEquals(wi.getName() + " task has been already assigned to ann.", e.getMessage());

        // carl is configured as ann's proxy, so he may read the item even though it is assigned to
        // ann.
        Bean proxy = bean(connect("carl"), wi);
        run(proxy, "PAKGetDS", null, null, null);
        assertEquals("Xia", proxy.getPropObject("Applicant"));

        Bean gone = bean(connect("ann"), wi);
        // An id with no work item behind it. Only the end of the message is checked, because its
        // start names the item.
        gone.setPropLong("workitemId", 999999L);
        e = assertThrows(BizSoloRuntimeException.class, () -> run(gone, "PAKGetDS", null, null, null));
        assertTrue(e.getMessage().endsWith(" was not found or has already been completed."), e.getMessage());
    }

    @Test
    void setDSCompletesTheWorkitemWithOutputsAndResources() throws Exception {
        WorkItem wi = startReview("Wim");
        Bean bean = bean(connect("ann"), wi);
        slot(bean, "Approved", new BSBoolean(), Boolean.TRUE);
        slot(bean, "Note", new BSString(), "fine");
        // Inputs are stored as the item completes. Resources come in a map with keys prefixed
        // "resources.", and the text 2 comes back as the Double 2.0 under Hours.
        run(bean, "PAKSetDS", "Approved,Note", null, Collections.singletonMap("resources.Hours", "2"));

        ProcessInstance pi = instance(wi);
        assertEquals("fine", pi.getDataSlotValue("Note"));
        // Compared through String.valueOf, so only the text form true is fixed, not the stored
        // type.
        assertEquals("true", String.valueOf(pi.getDataSlotValue("Approved")));
        assertEquals(Double.valueOf(2), wi.getResources().get("Hours"));
        // Completing Review completes the instance itself.
        assertTrue(pi.isCompleted());
    }

    @Test
    void setDSOnAWorkitemCompletedMeanwhileOrSuspendedIsRefused() throws Exception {
        WorkItem wi = startReview("Vera");
        Bean first = bean(connect("ann"), wi), second = bean(connect("ann"), wi);
        // Both beans read the item first, as two open pages would. The first to save completes it,
        // and the second then finds it gone.
        run(first, "PAKGetDS", null, null, null);
        run(second, "PAKGetDS", null, null, null);
        run(first, "PAKSetDS", null, null, null);
        Exception e = assertThrows(BizSoloRuntimeException.class, () -> run(second, "PAKSetDS", null, null, null));
        assertEquals("The work item or process " + wi.getName() + " was not found or has already been completed.",
                e.getMessage());

        WorkItem other = startReview("Uwe");
        // A suspended item is refused with its own message, which names both the item and its
        // instance.
        other.suspend();
        e = assertThrows(BizSoloRuntimeException.class, () -> run(bean(connect("ann"), other), "PAKSetDS", null, null, null));
        assertEquals("Work item " + other.getName() + " of process instance " + other.getProcessInstanceName()
                + " is suspended.", e.getMessage());
    }

    @Test
    void updateDSSavesWithoutCompleting() throws Exception {
        WorkItem wi = startReview("Tom");
        Bean bean = bean(connect("ann"), wi);
        slot(bean, "Note", new BSString(), "draft");
        slot(bean, "localeLanguage", new BSString(), "fr");
        // PAKUpdateDS stores Note but leaves the work item assigned and sets __completeWI to
        // false. localeLanguage is passed in as an ordinary input slot.
        run(bean, "PAKUpdateDS", "Note,localeLanguage", null, null);

        assertEquals("draft", instance(wi).getDataSlotValue("Note"));
        assertTrue(WorkItem.get(connect("ann"), wi.getID()).isAssigned());
        assertEquals("false", bean.getPropString("__completeWI"));
    }

    @Test
    void aUserWithALanguageButNoCountryGetsThatLanguage() {
        // dora has LANGUAGE fr and no country in the sign-in configuration, so her locale is the
        // plain language, with no country part.
        assertEquals(Locale.FRENCH, UserLocaleManager.getSBMUserLocaleByName("dora"));
    }

    @Test
    void reassignWIHandsTheWorkitemToThePerformer() throws Exception {
        WorkItem wi = startReview("Sue");
        wi.assign("ann");
        Bean bean = bean(connect("ann"), wi);
        // performer is the user who is to receive the item, and bizsite_user is the one giving it
        // up.
        bean.setPropString("performer", "bob");
        bean.setPropString("bizsite_user", "ann");
        run(bean, "PAKReassignWI", null, null, null);
        assertEquals("bob", WorkItem.get(connect("bob"), wi.getID()).getPerformer());

        // an available item has nobody to reassign it from
        WorkItem available = startReview("Rex");
        Bean onAvailable = bean(connect("bob"), available);
        onAvailable.setPropString("performer", "ann");
        onAvailable.setPropString("bizsite_user", "bob");
        assertThrows(BizSoloRuntimeException.class, () -> run(onAvailable, "PAKReassignWI", null, null, null));
    }

    @Test
    void convertorsGiveTheBizLogicFormOfEachValue() throws Exception {
        Session ann = connect("ann");
        // An instance of the BLTypes application. The dataslot types of its first work item decide
        // how each value below is converted.
        WorkItem wi = ProcessInstance.create(ann, "BLTypes", null, null, false).getWorkItems().get(0);
        // Bound to an HTTP session id, the BizLogic session id as a string, and the work item id.
        PAKBizSoloBean pak = PAKBizSoloBean.getInstance("http-types", String.valueOf(ann.getID()), wi.getID());
        Locale l = Locale.US;

        // Date strings are read either as milliseconds or in Timestamp's yyyy-mm-dd hh:mm:ss form.
        assertEquals(new DateTime(new Timestamp(1700000000000L)), pak.returnSerializableForm("When", "1700000000000", l));
        assertEquals(new DateTime(Timestamp.valueOf("2024-01-02 03:04:05")),
                pak.returnSerializableForm("When", "2024-01-02 03:04:05", l));
        // Numbers are parsed with the US locale's grouping, so 1,234.50 becomes the Decimal
        // 1234.50 and 1,500 becomes the Long 1500. An empty date gives null, and non-numeric text
        // throws NumberFormatException.
        assertEquals(new Decimal("1234.50"), pak.returnSerializableForm("Fee", "1,234.50", l));
        assertEquals(Double.valueOf(2.5), pak.returnSerializableForm("Rate", "2.5", l));
        assertEquals(Long.valueOf(1500), pak.returnSerializableForm("Amount", "1,500", l));
        assertNull(pak.returnSerializableForm("When", "", l));
        assertThrows(NumberFormatException.class, () -> pak.returnSerializableForm("Amount", "abc", l));
        // The same Vector type converts by slot: Tags joins the elements with a pipe, Pick keeps
        // only the first element, and Items keeps the list as it is.
        assertEquals("a|b", pak.returnSerializableForm("Tags", new Vector<Object>(Arrays.asList("a", "b")), l));
        assertEquals("b", pak.returnSerializableForm("Pick", new Vector<Object>(Arrays.asList("b", "a")), l));
        List<Object> items = new Vector<Object>(Arrays.asList("x", "y"));
        assertEquals(items, pak.returnSerializableForm("Items", items, l));
        // A URL dataslot gives its URL string. An XML object gives an XML value that keeps its id,
        // name and content.
        URLDataslot url = new URLDataslot();
        url.setUrl("http://localhost/doc");
        assertEquals("http://localhost/doc", pak.returnSerializableForm("Link", url, l));
        XMLObject doc = new XMLObject(7);
        doc.setDocName("order.xml");
        doc.setContent("<order/>");
        XML xml = (XML) pak.returnSerializableForm("Doc", doc, l);
        assertEquals(7, xml.getID());
        assertEquals("order.xml", xml.getName());
        assertEquals("<order/>", xml.getContent((String) null));
        // a slot the work item does not have keeps its value
        assertEquals("12", pak.returnSerializableForm("Unknown", "12", l));
    }
}
