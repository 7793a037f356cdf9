/*
 * Reconciles a parsed JSP page with the current dataslot list of a page: it finds the existing
 * bizsolo:getDS rows, matches them against label/value table-row patterns, and adds, replaces or
 * updates rows so they match the generator output. getOldEntities collects the old rows into
 * dataslotNodes. ancestorMissing then locates or builds the table that holds them in
 * dataslotAncestor, and insertAncestor creates that container when none exists. insertEntity adds,
 * replaces or updates rows in it. postProcessing wraps the result in form, body and html as needed
 * and then reconciles buttons, heads, scripts, links and XSL tags against what BL_JSPGen
 * generates.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Const;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.DsFormatInfo;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.beans.UtilityBean;
import com.pelvinor.BizSolo.designer.generators.markup.CharDataNode;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.DocumentNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.EntityUpdater;
import com.pelvinor.BizSolo.designer.generators.markup.JspNode;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.PatternNode;
import com.pelvinor.BizSolo.designer.generators.markup.RemoveVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FormUpdater extends EntityUpdater {

	public static final String DSGET_TAG = "bizsolo:getDS";
	public static final String DSGET_NAME_ATTR = "name";
	public static final String DSGET_REQUIRED_ATTR = "required";

	/**
	 * Names starting with "bizsite_" or "workitemName" are treated as workitem fields, so
	 * filterDataslots keeps them out of the dataslot rows; a null name is never a workitem name.
	 */
	public static boolean isWorkitemDataslot(String dsName)
	{
		return isBizsiteWorkiteminfo(dsName) || isWorkitemName(dsName);
	}
	
	public static boolean isBizsiteWorkiteminfo(String dsName)
	{
		if(dsName != null)
			return dsName.startsWith("bizsite_");
		return false;
	}
	
	public static boolean isWorkitemName(String dsName)
	{
		if(dsName != null)
			return dsName.startsWith("workitemName");
		return false;
	}
	
	/**
	 * Returns null when no bizsolo:getDS element can be found under the node, which makes name
	 * comparisons in entityEquals and findOldEntity fail rather than match.
	 */
	public static String dataslotNameFromNode(Node node) 
	{
		ElementNode en = elementaryDataslotNode(node);
		return (en != null ? en.getAttributeValue(DSGET_NAME_ATTR) : null);
	}
	
	/**
	 * For a PatternNode, the search starts from the sub-match registered under the getDS tag name,
	 * and the result is null when that sub-match is absent; any other node is searched directly
	 * for a descendant getDS element.
	 */
	public static ElementNode elementaryDataslotNode(Node node) 
	{
		ElementNode en = null;
		if (node instanceof PatternNode) {
			Node dsNode = ((PatternNode)node).getMatchNamed(DSGET_TAG);
			if(dsNode != null)
			  en = (ElementNode)NodeUtil.findDescendantNamed(DSGET_TAG, dsNode);
		}
		else
			en = (ElementNode)NodeUtil.findDescendantNamed(DSGET_TAG, node);
		return en;
	}
	
	public static final String INSTRUCTION_TAG = "bizsolo:pageInstruction";
	
	/**
	 * Placeholder data table that buildAncestorInForm inserts at the top of a form when the form
	 * has no empty table to reuse.
	 */
	public static final String EMPTY_DS_TABLE = 
		"\n<table  border=\"0\" class=\"ApSegDataTbl\">\n</table>\n";

	protected BL_JSPGen jspgen;
	protected Page page;
	/**
	 * Container node into which new dataslot rows are appended; it is set by ancestorMissing and,
	 * as a side effect, by heuristicFindForm.
	 */
	protected Node dataslotAncestor;
	protected Node form; // could be null - see postprocessing
	/**
	 * Raw getDS elements found in the document, with workitem fields removed; stays null when
	 * there are none, which ancestorMissing reads as "no dataslot area yet".
	 */
	protected Vector dataslotNodes;
	
	/**
	 * Cached attributes derived from all existing rows by fillCustomizedAttrs; they are computed
	 * once per updater and copied onto every newly inserted row.
	 */
	Vector tr_attrs;
	Vector first_td_attrs;
	Vector second_td_attrs;
	
	public FormUpdater(Node document, Object[] newEntities, BL_JSPGen jspgen, Page page) {
		super(document, newEntities);
		this.jspgen = jspgen;
		this.page = page;
	}

	/**
	 * Must run before ancestorMissing, because it is the only place that fills dataslotNodes.
	 */
	protected Collection getOldEntities() {
		if(document == null) return null;
		dataslotNodes = findDescendantDataslots(document);
		return findContextDataslots(dataslotNodes);
	}

	// here, we take dataslot nodes that correspond to old DS rendered
	// by JSPGen and we put patterns of this dataslots into context
	private Collection findContextDataslots(Vector ds) {
		if(ds == null) return null;
		List list = new ArrayList(ds.size());
		for (int i = 0; i < ds.size(); i++) {
			ElementNode en = (ElementNode)ds.get(i);
			
			String name = dataslotNameFromNode(en);
			Matcher matcher = matchDataslot(name, en);
			
			// The pattern is kept even when neither candidate matched; in that case it is the
			// pattern of the last (plain label) candidate.
			list.add(matcher.getPattern());
			Console.log(Console.LOG_ERR, this, 
					"Context entity " + matcher.getPattern()
							+ " matched: " + matcher.matched());
		}
		
		return list;
	}
	
	/**
	 * Tries the label-plus-empty-span layout first, then the plain label layout, and returns the
	 * first matcher that matches. For example, with a localized label "Amount", the first
	 * candidate becomes <td>Amount<span></span></td> followed by a focus cell that holds the getDS
	 * element.
	 */
	protected Matcher matchDataslot(String dsName, ElementNode en){
		String[] candidatePatterns = {
			"<tr>"	
				+ "<td>{0}<span></span></td>"
				+ "<td><?pattern expression=\"*\" focus=\"true\"></?pattern></td>"
			+ "</tr>",
			
			"<tr>"	
			+ "<td>{0}</td>"
			+ "<td><?pattern expression=\"*\" focus=\"true\"></?pattern></td>"
		+ "</tr>"
		};
		
		Matcher matcher = null;
		for (int i = 0; i < candidatePatterns.length; i++) {
			matcher = createDataslotMatcher(candidatePatterns[i], dsName);
			matcher.match(en);
			
			if (matcher.matched())
				return matcher;
		}
		
		return matcher;
	}
	
	/**
	 * MessageFormat substitutes the localized label for {0}, so the label text is part of what
	 * must match literally.
	 */
	private Matcher createDataslotMatcher(String patternString, String dsname) {
		return new BizSoloDataslotMatcher(
				MessageFormat.format(patternString, 
						new Object[]{jspgen.getLocalizedLabel(dsname)}));
	}
	
	/**
	 * Removes entries from the given vector in place and returns that same vector.
	 */
	private static Vector filterDataslots(Vector elements) {
		Iterator iter = elements.iterator();
		while (iter.hasNext()) {
			ElementNode elem = (ElementNode) iter.next();
			String dsName = elem.getAttributeValue(DSGET_NAME_ATTR);

			if (isWorkitemDataslot(dsName)) {
				iter.remove();
			}
		}

		return elements;
	}

	private Vector findDescendantDataslots(Node candidate) {
		SearchVisitor sv = new SearchVisitor(new ElementSearcher(DSGET_TAG));
		candidate.accept(sv);
		
		Vector dsNodes = filterDataslots(sv.getFoundNodes());
		Console.log(Console.LOG_ERR, this, "Found " + sv.getFoundNodes().size() + " BS DS");
		// An empty result is turned into null so that callers test only for null.
		if(!dsNodes.isEmpty()) 
			return dsNodes;
		else
		  return null;
	}	

	/**
	 * Every child of the container counts as an old entity here, including whitespace and non-row
	 * nodes.
	 */
	protected Object[] getOldEntitiesArray() {
		return dataslotAncestor.getChildren();
	}
	
	// @param newEntities is still empty when ancestor is missing
	// it is a responsibility of insertAncestor() to build table 
	// bearing all ds rendered
	protected Node findDataslotAncestor() {
		Node candidateAncestor;
		
		Node dataslotAncestor = findRealDataslotAncestor();

		// The lookup result may be a table inside a form, the form itself, or null, and each case
		// is handled below.
		candidateAncestor = NodeUtil.findTableAncestorInNamedTag(dataslotAncestor, "form");
		
		// Branch order matters: a table is used directly only when it also sits inside a form, and
		// the condition stores that form in the field as a side effect. A table outside any form
		// leaves form null and falls through to buildAncestor.
		if(candidateAncestor == null) 
		    return buildAncestor();
		else if(candidateAncestor.isNamed("table")
				&& (form = NodeUtil.findAncestorNamed("form", candidateAncestor)) != null) 
			return candidateAncestor;
		else if(candidateAncestor.isNamed("form")) {
			form = candidateAncestor;
			return buildAncestorInForm(form); // form could be found but no table
		}
		else
			return buildAncestor();
	}

	/**
	 * Assumes dataslotNodes is non-null. When there is no common ancestor, a single dataslot falls
	 * back to its own parent; with two or more dataslots the result is null.
	 */
	private Node findRealDataslotAncestor() {
		Node realDataslotAncestor = NodeUtil.findCommonAncestor(dataslotNodes.iterator());

		if(realDataslotAncestor != null) {
			return realDataslotAncestor;
		} 
		else {
			if(dataslotNodes.size() == 1) {
				return ((Node)dataslotNodes.get(0)).getParent();
			}
			Console.log(Console.LOG_ERR, this, "Internal error: Was sure to find a dataslot ancestor but can't find it");
			return null;
		}	
	}
	
	private Node buildAncestor() {
		// heuristicFindForm may also set the dataslotAncestor field, which is checked just below.
		form = heuristicFindForm(dataslotNodes);
		if(form != null) { // found by means of heuristics
			Console.log(Console.LOG_ERR, this, "Found Form");
			if(dataslotAncestor != null) { // found by means of heuristics
				return dataslotAncestor;
			}
			else
			  return buildAncestorInForm(form);
		}
		
		Console.log(Console.LOG_ERR, this, "Form not found have to insert one");
		
		// hack here (see postprocessing() also about the form) The idea:
		// Do not check for the presence of the form at this moment
		// do it in postprocessing() the form here can be pointed to
		// the temporary node
		Node doc = NodeUtil.parseDocument("\n<form>\n</form>\n");
		Node form = NodeUtil.findDescendantNamed("form", doc);
		
		Node formAncestor = NodeUtil.getFormAncestor(document);
		
		// The temporary form is appended after the last child of the node returned by
		// getFormAncestor, so it becomes part of the document before a table is added to it.
		formAncestor.transferChildrenAt(doc, formAncestor.getChildrenCount());
		
		return buildAncestorInForm(form);
	}
	
	/**
	 * The first dataslot that has a form ancestor decides both the form and the container table.
	 * Only when no dataslot sits inside a form is the first form in the document used, and in that
	 * case dataslotAncestor is left unchanged.
	 */
	private Node heuristicFindForm(Vector ds) {
		if(ds == null) return null; 
		
		for (int i = 0; i < ds.size(); i++) {
			Node form = 
				NodeUtil.findAncestorNamed("form", (Node)ds.get(i));
			if(form != null) {
				dataslotAncestor = 
					NodeUtil.findTableAncestorInNamedTag((Node)ds.get(i), "form");
				return form;
			}
		}
		
		Node firstForm = document.findElement("form");
		
		if(firstForm == null) 
			Console.log(Console.LOG_ERR, this, "No form found");
		else
			Console.log(Console.LOG_ERR, this, "Taken the first form in the page");
		
		return firstForm;
	}
	
	/**
	 * Reuses the first table whose children are all character data, meaning an effectively empty
	 * table; otherwise a new empty table is created.
	 */
	private Node buildAncestorInForm(Node form) {
		
		Vector tables = form.findElements("table");
		for (int i = 0; i < tables.size(); i++) 
			if(NodeUtil.hasOnlyCharDataChildren((Node)tables.get(i)))
				return (Node)tables.get(i);
		
		Node doc = NodeUtil.parseDocument(EMPTY_DS_TABLE);
		Node table = NodeUtil.findDescendantNamed("table", doc);
		
		// The table reference was taken from the parsed fragment before the transfer, so the
		// caller receives the node that now sits as the first child of the form.
		form.transferChildrenAt(doc, 0);
		return table;
	}	

	/**
	 * A true result means no usable container exists; with XSL enabled the answer is always true,
	 * so that insertAncestor takes the XSL path.
	 */
	protected boolean ancestorMissing() {
		if(isXslUsed()) {
			Console.log(Console.LOG_ERR, this, "xsl used so declare ancestor missing");
			return true;
		}
		if(dataslotNodes != null) {
			dataslotAncestor = findDataslotAncestor();
			return false;
		}
		else {
			Console.log(Console.LOG_ERR, this, "ancestor missing");
			return true;
		}
	}

	/**
	 * Creates the dataslot area when none was found, using the most specific existing structure:
	 * the form, then body, then html, then the bare document.
	 */
	protected void insertAncestor() throws Exception {
		Node body = NodeUtil.findDescendantNamed("body", document);
		Node html = NodeUtil.findDescendantNamed("html", document);
		
		if(form == null)
			form = NodeUtil.findDescendantNamed("form", document);
		
		if(form != null) {
				if(isXslUsed()) {
					processXslCalls(form);
				}
				else {
					Vector tables = form.findElements("table");
					// The first empty table in the form receives the full dataslot presentation,
					// and the method stops there.
					for (int i = 0; i < tables.size(); i++) 
						if(NodeUtil.hasOnlyCharDataChildren((Node)tables.get(i))) {
							Node dsNodes = NodeUtil.parseDocument(jspgen.getAllDsPresentation());
							if(dsNodes != null)
							((Node)tables.get(i)).transferChildrenAt(dsNodes, 0);
							return;
						}
					
					
					// With no new dataslots, no presentation table is added to the form.
					if(newEntities.length != 0) 
						form.transferChildrenAt(
								NodeUtil.parseDocument(jspgen.getDsPresentationTable()), 
								ancestorPosition());
				}
		} else {
			// Without a form, the generated activity form is placed into the body; without a body,
			// a generated html page replaces the existing html element, or fills the document when
			// there is no html at all.
			if (body != null) {
				Console.log(Console.LOG_ERR, this, "inserting form");
				body.transferChildren(
						NodeUtil.parseDocument(jspgen.getActivityForm()));
			} else {
				if (html != null) {
					if(html.getParent() != null)
						html.getParent().replaceChild(html, NodeUtil.parseDocument(jspgen.getHtml()));
				}
				else {
					document.transferChildren(
							NodeUtil.parseDocument(jspgen.getHtml()));
				}
			}
		}
	}

	/**
	 * Non-START pages get the table at the top of the form; START pages get it after the last
	 * table child. For example, with children [text, table, text, table, input], result is 3 and
	 * the insertion index is 4; with no table, -1 + 1 gives 0.
	 */
	private int ancestorPosition() {
		
		if(!"START".equals(page.getType()))
			return 0;
		
		int result = -1;
		
		for (int i = 0; i < form.getChildrenCount(); i++) {
			if(form.getChildAt(i).isNamed("table")) result = i;
		}
		
		return result + 1;
	}
	
	protected void removeEntity(Object entity) {
		Node node = (Node)entity;
		node.accept(new RemoveVisitor());
	}

	/**
	 * A dataslot whose presentation cannot be parsed is skipped. A new name is appended; a changed
	 * "required" flag causes the old row to be removed and re-added; otherwise only attributes on
	 * the existing getDS element are refreshed.
	 */
	protected void insertEntity(Object newEntity) {
		
		Node root = createDataslotNode((Ds)newEntity);
		
		if(root == null)
			return;
		
		Console.log(Console.LOG_ERR, this, "Looking for " + newEntity + "... ");
		if (!memberOfOldEntities(newEntity)) {
			Console.log(Console.LOG_ERR, this, "does not exist, inserting");
			dataslotAncestor.transferChildren(imitateNeighbours(root));
		}
		else
			if(dataslotChanged((Ds)newEntity)) {
				Console.log(Console.LOG_ERR, this, "changed");
				removeEntity(findOldEntity(((Ds)newEntity).getName()));
				dataslotAncestor.transferChildren(imitateNeighbours(root));
			}
			else {
				Console.log(Console.LOG_ERR, this, "is there");
				checkAttributes(root);
			}
	}

	/**
	 * Only the required flag is compared. A missing attribute parses as false, and "TRUE" parses
	 * as true because Boolean.valueOf ignores case. Called only after memberOfOldEntities reported
	 * a match.
	 */
	private boolean dataslotChanged(Ds ds) {
		
		ElementNode oldDs = elementaryDataslotNode(findOldEntity(ds.getName()));
		
		boolean oldRequired = 
			Boolean.valueOf(oldDs.getAttributeValue(DSGET_REQUIRED_ATTR)).booleanValue();
		boolean newRequired = isRequired(ds);
		
		return oldRequired != newRequired ? true : false;
		
		
	}
	
	/**
	 * Page-specific format info takes precedence over the dataslot's own.
	 */
	private boolean isRequired(Ds ds) {
		DsFormatInfo dsFormatInfo = page.getFormatInfo(ds.getName());
		
        if (dsFormatInfo == null)
            dsFormatInfo = ds.getFormatInfo();
        
		  return Boolean.valueOf(dsFormatInfo.getRequired()).booleanValue();
	}
	
	/**
	 * Copies the generated attributes onto every old getDS element whose name matches
	 * case-insensitively, so duplicate rows for one name are all updated.
	 */
	private void checkAttributes(Node newDs){
		ElementNode newDataslotNode = 
			(ElementNode)NodeUtil.findDescendantNamed(DSGET_TAG, newDs);
		
		
		if(newDataslotNode == null)
			return;
		
		String newName = newDataslotNode.getAttributeValue(DSGET_NAME_ATTR);
		
		Iterator iter = dataslotNodes.iterator();
		while (iter.hasNext()) {
			ElementNode oldDataslotNode = (ElementNode) iter.next();
			String oldName = oldDataslotNode.getAttributeValue(DSGET_NAME_ATTR);
			if(oldName != null && oldName.equalsIgnoreCase(newName))
				oldDataslotNode.overrideAttributes(newDataslotNode.getAttributes());
		}
	}
	
	/**
	 * Walks root pattern, then first child pattern (the row), then its first match, then first td,
	 * then that td's first character-data child, and replaces that label text with the designer
	 * label. It stops silently at any missing step and adds the text node when the cell has no
	 * text.
	 */
	protected void checkLabel(Ds ds) {
		
		String designerLabel = ds.getLabel();
		Node oldEntity = findOldEntity(ds.getName());
		
		if(oldEntity != null
				&& oldEntity instanceof PatternNode) {
			PatternNode rootPattern = (PatternNode)oldEntity;

			PatternNode trPattern = (PatternNode)rootPattern.getChildAt(0);
			if(trPattern == null) 
				return;
			
			Node[] match = trPattern.getMatch();
			if(match == null || match.length == 0)
				return;
			
			Node dsNode = match[0];
			
			if(dsNode == null)
				return;
			
			Node first_td = dsNode.findFirstChildNamed("td");
			if(first_td == null)
				return;
			
			Node labelNode = first_td.findFirstChildNamed("CHARDATA");
			
			if(labelNode == null)
				first_td.addChild(new CharDataNode(designerLabel));
			else
				((CharDataNode)labelNode).setCharData(designerLabel);
		}
	}
	
	private Node createDataslotNode(Ds ds) {
		return 
		NodeUtil.parseDocument(jspgen.getDsPresentation(ds));
	}
	
	/**
	 * Expects each old entity to be a PatternNode, as findContextDataslots produces. Rows without
	 * a tr pattern are skipped, and each remaining tr contributes its first and second td to the
	 * per-column lists.
	 */
	protected void fillCustomizedAttrs() {
		
		if(tr_attrs == null) {
		
			Vector v_tr = new Vector();
			Vector v_first_td = new Vector();
			Vector v_second_td = new Vector();
			
			Iterator iter = oldEntities.iterator();
			while(iter.hasNext()) {
				Node tr = (((PatternNode)iter.next()).firstPatternNamed("tr"));
				if(tr != null) {
					v_tr.add(tr);
					v_first_td.add(tr.findFirstChildNamed("td"));
					v_second_td.add(tr.findSecondChildNamed("td"));
				}
			}
			
			tr_attrs = 
				ElementNode.intersectAttributes(v_tr);
			
			first_td_attrs = 
				ElementNode.intersectAttributes(v_first_td);
			
			second_td_attrs = 
				ElementNode.intersectAttributes(v_second_td);
		
		}
	}
	
	// node that does not exist in the old document
	protected Node imitateNeighbours(Node newNode) {
		
		// Gives a new row the tr and td attributes computed from the existing rows, so it looks
		// like the rows around it.
		fillCustomizedAttrs();
		
		ElementNode tr = (ElementNode)newNode.findFirstChildNamed("tr");
		if(tr != null) {
			tr.overrideAttributes(tr_attrs);
			ElementNode first_td = ((ElementNode)tr.findFirstChildNamed("td"));
			if(first_td != null)
				first_td.overrideAttributes(first_td_attrs);
			ElementNode second_td = ((ElementNode)tr.findSecondChildNamed("td"));
			if(second_td != null)
				second_td.overrideAttributes(second_td_attrs);
		}
			
		return newNode;
	}
	
	/**
	 * Names are compared case-insensitively; an old node without a getDS name never equals a
	 * dataslot.
	 */
	protected boolean entityEquals(Object oldEntity, Object newEntity) {
		Node oldNode = (Node)oldEntity;
		Ds newDs = (Ds)newEntity;
		
		return newDs.getName().equalsIgnoreCase(dataslotNameFromNode(oldNode));
	}

	/**
	 * Returns the first old entity with a case-insensitively equal name, or null.
	 */
	private Node findOldEntity(String name) {
		Iterator iter = oldEntities.iterator();
		while(iter.hasNext()) {
			Node node = (Node)iter.next();
			if(name.equalsIgnoreCase(dataslotNameFromNode(node)))
				return node;
		}
		
		return null;
	}
	
	/**
	 * Runs after the base processing. Missing wrappers are created bottom-up, so the chain becomes
	 * dataslotAncestor inside form, inside body, inside html.
	 */
	protected void postProcessing() {
		super.postProcessing();
		Node body = NodeUtil.findDescendantNamed("body", document);
		Node html = NodeUtil.findDescendantNamed("html", document);
		
		if(form == null)
			form = NodeUtil.findDescendantNamed("form", document);
		
		// The form field may still be null after the temporary-form path in buildAncestor, so the
		// lookup above runs first and a new form is created only when the document truly has none.
		if(form == null) {
			form = NodeUtil.findDescendantNamed("form", NodeUtil.parseDocument("<form></form>"));
			NodeUtil.insertParent(dataslotAncestor, form);
		} 
			
		if(body == null) {
			body = NodeUtil.parseDocument("<body bgcolor=\"#FFFFFF\"></body>");
			NodeUtil.insertParent(form, body);
		} 
			
		if(html == null) {
			html = NodeUtil.parseDocument("<html></html>");
			NodeUtil.insertParent(body, html);
		}	
		
		// These steps run after the wrappers exist, because several of them return early without a
		// form or body.
		checkInstruction();
		checkButtons();
		checkExtraInfo();
		checkHtmlHead();
		checkJspHead();
		checkScript();
		checkWorkitemInfo();
		checkFormAttributes();
		checkLinks();
		checkXsl();
	}
	
	/**
	 * Attributes are taken from the form element in the generated activity form.
	 */
	protected void checkFormAttributes() {
		if(form == null)
			return;
		
		ElementNode newFormNode = (ElementNode) NodeUtil.findDescendantNamed("form", 
			NodeUtil.parseDocument(jspgen.getActivityForm()));
		
		NodeUtil.checkElementAttributes((ElementNode)form, newFormNode);
	}
	
	protected void checkInstruction() {
		
		// Instructions are managed in every mode except BIZSITE_SLAVE_MODE.
		if(introducePageInstructionTag()) {
			if(form == null) return;
			
			String instruction = page.getDescription();
			
			Node instructionNode = NodeUtil.findDescendantNamed(INSTRUCTION_TAG, form);
			
			// A non-null description is placed at the top of the form or replaces the existing
			// instruction; a null description removes it.
			if(instruction != null) {
				Node newInstructionNode = 
					NodeUtil.parseDocument(
							"\n<" + INSTRUCTION_TAG + ">\n" 
							+ instruction + "\n</" + INSTRUCTION_TAG + ">\n");
				
				if(instructionNode == null)
					form.transferChildrenAt(newInstructionNode, 0);
				else
					instructionNode.getParent().replaceChild(instructionNode, newInstructionNode);	 
			} 
			else {
				if(instructionNode != null)
					instructionNode.removeFromParent();
			}
		}
	}
	
	private boolean isModeBizSolo() {
		int mode = jspgen.getMode();
		
		if(mode == Const.STANDALONE_MODE
				|| mode == Const.BIZSITE_INTERACTION_MODE)
			return true;
		else
			return false;
	}
	
	private boolean introducePageInstructionTag() {
		int mode = jspgen.getMode();
		
		if(mode != Const.BIZSITE_SLAVE_MODE)
			return true;
		else
			return false;
	}
	
	/**
	 * Each input named SB_Name is the focus. The surrounding table, with or without a tr between
	 * table and td, is removed when one of the two layouts matches.
	 */
	protected void deleteBizSoloButtons() {
		String[] buttonPatterns = {
				"<table>"
				+ "<tr>"
			 	+ "<td><?pattern expression=\"*\" focus=\"true\"></?pattern></td>"
			 	+ "</tr>"
				+ "</table>",
								
				"<table>"  
				+ "<td><?pattern expression=\"*\" focus=\"true\"></?pattern></td>"
				+ "</table>"};
				
		SearchVisitor sv = new SearchVisitor(new ElementSearcher("input", "name", "SB_Name"));
		document.accept(sv);
		Vector buttons = sv.getFoundNodes();
		
		for (int i = 0; i < buttons.size(); i++) {
			ElementNode existingInput = ((ElementNode)buttons.get(i));
			deleteMatch(buttonPatterns, existingInput);
		}
	}

	protected void checkButtons() {
		if(form == null )
			return;
		
		// In standalone and bizsite interaction modes, old button tables are replaced by freshly
		// generated buttons at the end of the form, but only when the generated markup contains an
		// input. Other modes merge inputs by name instead.
		if(isModeBizSolo()) { // only in designer checker does not change buttons
			deleteBizSoloButtons();
			Node buttonsNode = 
				NodeUtil.parseDocument(
						jspgen.getButtonInfo(page.getType()));
			
			if(buttonsNode != null && NodeUtil.findDescendantNamed("input", buttonsNode) != null)
			  form.transferChildrenAt(buttonsNode, form.getChildrenCount());
		}
		else
			NodeUtil.checkElementsOfType(form, 
				jspgen.getButtonInfo(page.getType()), "input", "name", form.getChildrenCount());
	}
	
	/**
	 * Extra info inputs are merged by name and placed at the end of the form.
	 */
	protected void checkExtraInfo() {
		if(form == null )
			return;
		
		NodeUtil.checkElementsOfType(form, 
				jspgen.getExtraInfo(), "input", "name", form.getChildrenCount());
	}
	
	protected void checkHtmlHead() {
		Node htmlHead = NodeUtil.parseDocument(jspgen.getHtmlHead());
		Node headNode = NodeUtil.findDescendantNamed("head", htmlHead);
		
		if(headNode != null) {
			// The generated head children are moved into a separate container, which is compared
			// against an existing head; only a direct html child of the document is considered.
			Node newHead = new DocumentNode();
			newHead.transferChildrenAt(headNode, 0);

			Node existingHtmlNode = document.findChildNamed("html");
			
			if(existingHtmlNode != null) {
				Node existingHeadNode = existingHtmlNode.findChildNamed("head");
				if(existingHeadNode != null)
					NodeUtil.checkUniqueElements(existingHeadNode, newHead, 0);
				else
					existingHtmlNode.insertChildAt(headNode, 0);
			}	
		}
	}
	
	protected void checkJspHead() {
		String jspHeadText = jspgen.getJspHead();
		Node jspHead = NodeUtil.parseDocument(jspHeadText);
		
		// Only JSP nodes from the generated head are checked at the top of the document.
		Node jspPrerequisites = NodeUtil.collectNodes(jspHead,
				new Searcher() {
			
					public boolean predicate(Node node) {
						return (node instanceof JspNode);
					}
			
					public boolean accumulate() {
						return true;
					}
				});
		
		// jsp:useBean elements are matched by id and, together with the jsp init nodes, are placed
		// relative to the html element's index.
		NodeUtil.checkNodes(document, jspPrerequisites, JspNode.class, 0);
				
		// here we will insert jsp:useBeans etc. if they are not there
		NodeUtil.checkElementsOfType(document, 
				NodeUtil.collectNodes(jspHead, new ElementSearcher("jsp:useBean")), "jsp:useBean", "id", 
				NodeUtil.positive(document.findChildNamedIndex("html")));
		
		// jsp init and jsp init result nodes are inserted if missing
		NodeUtil.checkNodesInserting(document, 
				NodeUtil.parseDocument(jspgen.get_jspinit() + jspgen.get_jspinit_result()), 
				JspNode.class, 
				NodeUtil.positive(document.findChildNamedIndex("html")));
		
	}
	
	/**
	 * The JS library and the upload script are checked at the start of the body.
	 */
	protected void checkScript() {
		
	    Node bodyNode = NodeUtil.findDescendantNamed("body", document);
	    	if(bodyNode != null) // in jsf document could be with no body
		    NodeUtil.checkElements(bodyNode, 
			NodeUtil.parseDocument(
				jspgen.getIncludeJSLib() +
				jspgen.getUploadDocJS()),
					0);
	}
	
	/**
	 * getDS elements of the workitem header are matched by name, while its script elements are
	 * checked as a unit.
	 */
	protected void checkWorkitemInfo() {
		Node bodyNode = NodeUtil.findDescendantNamed("body", document);
		if(bodyNode != null) { // in jsp document could be with no body
			String workitemInfo = jspgen.getWorkitemHeader(page.getType());

			NodeUtil.checkElementsOfType(bodyNode, workitemInfo, "bizsolo:getDS", "name", 0);

			// the script elements of the workitem header are checked as a whole
			NodeUtil.checkElements(bodyNode, 
					NodeUtil.collectNodes(NodeUtil.parseDocument(workitemInfo), 
							new ElementSearcher("script")), 0);
		}
	}
	
	// links and images
	protected void checkLinks() {
		// Old link anchors are removed first and then regenerated: one pass finds images whose src
		// starts with a getDS call, the other finds LINK labels.
		String linksText = jspgen.getJspLinks();
		// firstly, delete appropriate link and image elements
		SearchVisitor sv = new SearchVisitor(
				new ElementSearcher("img", "src", "<bizsolo:getDS", 
						new ElementSearcher.AttrComparator() {
							// Argument order: value is the searched prefix and current is the
							// element's attribute value; a missing attribute never matches.
							public boolean compare(String value, String current) {
								if(current == null) return false;
								return current.startsWith(value);
							}
		}));
		
		document.accept(sv);
		
		Vector linkNodes = sv.getFoundNodes();
		for (int i = 0; i < linkNodes.size(); i++) {
			// Removes the enclosing anchor when the image is its focused content.
			deleteMatch("<a><?pattern expression=\"*\" focus=\"true\"></a>",(Node)linkNodes.get(i));
		}
		
		// for link label 
		sv = new SearchVisitor(
				new ElementSearcher("bizsolo:getLabel", "type", "LINK"));
			
		
		document.accept(sv);
		
		linkNodes = sv.getFoundNodes();
		for (int i = 0; i < linkNodes.size(); i++) {
			deleteMatch("<a><?pattern expression=\"*\" focus=\"true\"></a>",(Node)linkNodes.get(i));
		}
		
		Node bodyNode = NodeUtil.findDescendantNamed("body", document);
		if(bodyNode != null) {
			// Generated links are checked against the body and placed at its end.
			NodeUtil.checkElements(bodyNode, 
				NodeUtil.parseDocument(linksText), 
				bodyNode.getChildrenCount());
		}
	}
	
	/**
	 * The focus node must sit at the pattern's focus position; on a match, the whole matched
	 * structure is removed, and the return value reports whether anything was removed.
	 */
	private static boolean deleteMatch(String pattern, Node focus) {
		PatternNode[] patterns = 
			PatternNode.create(NodeUtil.parseDocument(pattern), new PatternNode[2]);
		Matcher matcher = new Matcher(patterns);
		matcher.match(focus);
		Console.log(Console.LOG_ERR, FormUpdater.class,
				"Delete matcher matched: " + matcher.matched());
		if(matcher.matched()) {
			matcher.getPattern().accept(new RemoveVisitor());
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first pattern that deletes something, so at most one structure is removed per
	 * focus.
	 */
	private static boolean deleteMatch(String[] alternatePatterns, Node focus) {
		for (int i = 0; i < alternatePatterns.length; i++) {
			if(deleteMatch(alternatePatterns[i], focus)) 
				return true;
		}
		return false;
	}
	
	// XSL part
	
	protected static final String CREATE_XML_TAG = "bizsolo:createXML";
	protected static final String APPLY_XSL_TAG = "bizsolo:applyXSL";
	
	/**
	 * Reads the UseXSL setting; a missing value counts as false.
	 */
	protected boolean isXslUsed() {
		return Boolean.valueOf(UtilityBean.getConfigParameter("UseXSL")).booleanValue();
	}
	
	/**
	 * Ensures exactly one createXML tag at the top of the form and one applyXSL tag directly after
	 * it. If createXML is not a direct child, the index -1 + 1 places applyXSL at 0. All old
	 * dataslot rows are then removed, since XSL renders them.
	 */
	protected void processXslCalls(Node form) {
		Node xslTags = NodeUtil.parseDocument(jspgen.getDsPresentationTable());
		
		NodeUtil.checkUniqueElement(form, 
				(ElementNode)NodeUtil.findDescendantNamed(CREATE_XML_TAG, xslTags),
				true, 0);
		
		NodeUtil.checkUniqueElement(form, 
				(ElementNode)NodeUtil.findDescendantNamed(APPLY_XSL_TAG, xslTags), 
				false, form.findChildNamedIndex(CREATE_XML_TAG) + 1);
		
		if(oldEntities == null) return;
		
		Iterator iter = oldEntities.iterator();
		while (iter.hasNext()) {
			removeEntity(iter.next());
		}
	}
	
	/**
	 * With XSL disabled, only the first createXML and the first applyXSL tag found are removed.
	 */
	protected void checkXsl() {
		if(!isXslUsed()) {
			Node create = NodeUtil.findDescendantNamed(CREATE_XML_TAG, document);
			if(create != null)
				create.removeFromParent();
			Node apply = NodeUtil.findDescendantNamed(APPLY_XSL_TAG, document);
			if(apply != null)
				apply.removeFromParent();
		}
	}
}
