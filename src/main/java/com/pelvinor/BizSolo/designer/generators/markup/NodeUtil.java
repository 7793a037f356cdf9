package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class NodeUtil 
{
	
    /**
     * Only 0 has a meaning, "equal"; the implementations here return -1 otherwise, so this is not
     * an ordering.
     */
    public interface Comparator {
        int compare(Object o1, Object o2);
    }

    public static class NodeNameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // Null or non-Node arguments count as unequal.
            if (o1 == null || o2 == null)
                return -1;
            if (!(o1 instanceof Node) || !(o2 instanceof Node))
                return -1;
            return ((Node)o1).isNamed(((Node)o2).getName())?0:-1;
        }
    }

    public static class AttributeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == null || o2 == null)
                return -1;
            if (!(o1 instanceof ElementNode) || !(o2 instanceof ElementNode))
                return -1;
            ElementNode e1 = (ElementNode)o1;
            ElementNode e2 = (ElementNode)o2;
            if (e1.isNamed(e2.getName())) {
                return e1.hasAttributes(e2.getAttributes())?0:-1;
            }
            return -1;
        }
    }

    // search for top-level elements of some type and either overwrite
    // existing attributes or overwrite (insert) elements as needed.
    public static void checkElementsOfType(Node ancestor, String text, String elemName, String idAttrName, int insertPosition) {
        // Empty or unparseable text yields null, which the overload ignores.
        checkElementsOfType(ancestor, parseDocument(text), elemName, idAttrName, insertPosition);
    }

    // search for top-level elements of some type and either overwrite
    // existing attributes or overwrite (insert) elements as needed.
    public static void checkElementsOfType(Node ancestor, Node textNode, String elemName, String idAttrName, int insertPosition) {
        // Only new elements carrying idAttrName take part in matching. Once any one matches, only
        // attributes are merged and unmatched new elements are dropped; textNode is inserted whole
        // only if none matched.
        if (textNode == null) return;
        SearchVisitor sv = new SearchVisitor(new ElementSearcher(elemName));
        // find all elements of elemName type in textNode
        textNode.accept(sv);
        Vector elemNodes = sv.getFoundNodes();

        boolean someFound = false;
        for (int i=0; i<elemNodes.size(); i++) {
            ElementNode newElem = (ElementNode)elemNodes.get(i);
            // see if newElem has attribute idAttrName for value lookup
            String attrValue = newElem.getAttributeValue(idAttrName);
            if (attrValue != null) {
                // see if there is element with idAttrName attribute given attrValue
                ElementNode oldElem = ancestor.findElementByAttr(elemName, idAttrName, attrValue);
                if (oldElem != null) {
                    someFound = true;
                    // there is an element with attrValue for idAttrName attribute
                    // override existing elements attributes with new attributes.
                    oldElem.overrideAttributes(newElem.getAttributes());
                }
            }
        }
        Console.log(Console.LOG_ERR, NodeUtil.class, "checkElementsOfType: someFound "+elemName+" "+someFound);

        if (!someFound && !elemNodes.isEmpty()) { // insert everything from textNode into ancestor
            // if textNode is empty do not transfer textNode or comments will be added without control
            ancestor.transferChildrenAt(textNode, insertPosition);
        }
    }

    // Checks if root document has elem, if so then replace(insert)
    public static void checkUniqueElement(Node ancestor, ElementNode elem,
                                          boolean replace, int insertPosition) {
        // Only the first match is replaced, and when replace is false an existing match leaves the
        // tree unchanged. insertPosition is used only when nothing matches.
        if (elem == null) return;
        SearchVisitor sv = new SearchVisitor(new ElementSearcher(elem.getName()));
        ancestor.accept(sv);
        Vector foundNodes = sv.getFoundNodes();
        if (!foundNodes.isEmpty()) {
            if (replace)
                ((ElementNode)foundNodes.get(0)).getParent().
                    replaceChild((Node)foundNodes.get(0), elem);
        }
        else ancestor.insertChildAt(elem, insertPosition);
    }

    /**
     * Every child goes to the same position, so walking backwards keeps document order. For
     * children A, B and position 2, B goes to 2, then A goes to 2 and pushes B to 3.
     */
    public static void checkUniqueElements(Node ancestor, Node newDoc, int insertPosition) {
        if (newDoc == null) return;
        // scan children in reverse order and insert them one by one
        for (int i = newDoc.getChildrenCount()-1; i >= 0; i--) {
            if (newDoc.getChildAt(i) instanceof ElementNode)
                checkUniqueElement(ancestor, (ElementNode)newDoc.getChildAt(i), true, insertPosition);
        }
    }

    // check if a *single element* is in a document
    // and that the underlying generated code is the same.
    public static void checkElement(Node ancestor, Node newDoc, int insertPosition) {
        // Only the first element child of newDoc is compared, yet when nothing matches, all its
        // children, text included, are transferred. A match may gain child elements from elem.
        ElementNode elem = findElementChild(newDoc);
        if (elem == null) return; // get first elem and check it

        SearchVisitor sv = new SearchVisitor(new ElementSearcher(elem.getName()));
        ancestor.accept(sv);
        Vector foundNodes = sv.getFoundNodes();
        boolean found = false;
        for (int i = 0; i < foundNodes.size(); i++) {
            found = sameElement((ElementNode)foundNodes.get(i), elem);
            if (found) break;
        }
        // put it into etree if no match exists
        if (!found) ancestor.transferChildrenAt(newDoc, insertPosition);
    }

    /**
     * Each element is wrapped in its own DocumentNode so checkElement compares and transfers just
     * that element. Non-element children of newDoc are skipped.
     */
    public static void checkElements(Node ancestor, Node newDoc, int insertPosition) {
        if (newDoc == null) return;
        // scan children in reverse order and insert them one by one
        for (int i = newDoc.getChildrenCount()-1; i >= 0; i--) {
            if (newDoc.getChildAt(i) instanceof ElementNode) {
                DocumentNode tempDoc = new DocumentNode();
                tempDoc.addChild(newDoc.getChildAt(i));
                checkElement(ancestor, tempDoc, insertPosition);
            }
        }
    }

    // Check a single element elem. Put elem into
    // ancestor if no same element found in the tree.
    public static void checkOneElement(Node ancestor, ElementNode elem, int insertPosition) {
        // When called from sameElement, the position is the end of elem1's children.
        SearchVisitor sv = new SearchVisitor(new ElementSearcher(elem.getName()));
        ancestor.accept(sv);
        Vector foundNodes = sv.getFoundNodes();
        boolean found = false;
        for (int i = 0; i < foundNodes.size(); i++) {
            found = sameElement((ElementNode)foundNodes.get(i), elem);
            if (found) break;
        }
        // put it into etree if no match exists
        if (!found) ancestor.insertChildAt(elem, insertPosition);
    }

    /**
     * This merges as it compares. When elem1 has elem2's attributes, each child element of elem2
     * without a match below elem1 is appended to elem1, and true is returned. Element names are
     * not compared here.
     */
    public static boolean sameElement(ElementNode elem1, ElementNode elem2) {
        if (elem1.hasAttributes(elem2.getAttributes())) {
            // go into all immediate children of elem2 and make
            // sure they are all inside of elem1.
            for (int i = 0; i < elem2.getChildrenCount(); i++) {
                if (elem2.getChildAt(i) instanceof ElementNode)
                    checkOneElement(elem1, (ElementNode)elem2.getChildAt(i),
                                    elem1.getChildrenCount());
            }
            return true;
        }
        return false;
    }

    // Checks if any *instance* of Class nodeClass (e.g., JspNode) in
    // newDoc already has a same node in ancestor. If so, do nothing;
    // otherwise, put *all* children of newDoc into ancestor.
    public static void checkNodes(Node ancestor, Node newDoc,
                                  Class nodeClass, int insertPosition) {
        // All or nothing: one new node matching an existing one blocks the whole transfer.
        Vector existing = searchNodeByClass(ancestor, nodeClass);
        Vector newNodes = searchNodeByClass(newDoc, nodeClass);
        boolean noneFound = true;
        for (int i = 0; i < newNodes.size(); i++) {
            if (nodeMember((Node)newNodes.get(i), existing)) {
                noneFound = false;
                break;
            }
        }

        if (noneFound) 
        	ancestor.transferChildrenAt(newDoc, insertPosition); // put all children of newDoc into ancestor
    }

    // Similar to checkNodes() but checks and inserts
    // one instance at a time.
    public static void checkNodesInserting(Node ancestor, Node newDoc,
                                           Class nodeClass, int insertPosition) {
        Vector existing = searchNodeByClass(ancestor, nodeClass);
        Vector newNodes = searchNodeByClass(newDoc, nodeClass);
        // Walking backwards with a fixed position keeps newDoc order; each unmatched node is
        // inserted on its own.
        for (int i = newNodes.size()-1; i >= 0; i--) {
            if (!nodeMember((Node)newNodes.get(i), existing))
                ancestor.insertChildAt((Node)newNodes.get(i), insertPosition);
        }
    }

    /**
     * Class.isInstance also matches subclasses; accumulate true collects every match.
     */
    public static Vector searchNodeByClass(Node ancestor, final Class nodeClass) {
        SearchVisitor sv = new SearchVisitor(new Searcher() {
                public boolean predicate(Node node) {
                    return nodeClass.isInstance(node);
                }
                public boolean accumulate() { return true; }
            });
        ancestor.accept(sv);
        return sv.getFoundNodes();
    }

    // is node a sameNode member of collection ?
    public static boolean nodeMember(Node node, Vector collection) {
        java.util.Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            if (sameNode(node, (Node)iter.next())) return true;
        }
        return false;
    }

    // assuming node1 and node2 are of the same type
    public static boolean sameNode(Node node1, Node node2) {
        if (node1 instanceof JspNode && node2 instanceof JspNode)
            return sameJsp((JspNode)node1, (JspNode)node2);
        else if (node1 instanceof ElementNode && node2 instanceof ElementNode)
            return sameElement((ElementNode)node1, (ElementNode)node2);

        return false; // unknown/unsupported
    }

    /**
     * The match ignores whitespace, so "<% x = 1; %>" equals "<%x=1;%>". A null code never
     * matches.
     */
    public static boolean sameJsp(JspNode node1, JspNode node2) {
        if (node1.getCode() == null || node2.getCode() == null)
            return false;
        return removeSpaces(node1.getCode()).
            equals(removeSpaces(node2.getCode()));
    }

    public static Node collectNodes(Node ancestor, Searcher searcher) {
        if (ancestor == null) return null;
        SearchVisitor sv = new SearchVisitor(searcher);
        ancestor.accept(sv);

        Vector foundNodes = sv.getFoundNodes();
        Node doc = new DocumentNode();
        for (int i = 0; i < foundNodes.size(); i++)
            doc.addChild((Node)foundNodes.get(i));
        return doc;
    }

    /**
     * If target has no parent it is just added to newParent, which is returned; otherwise
     * newParent takes target's place and oldParent is returned.
     */
    public static Node insertParent(Node target, Node newParent) {
        if (target == null || newParent == null) return null;
        Node oldParent = target.getParent();
        if (oldParent == null) {
            newParent.addChild(target);
            return newParent;
        }
        // For a DocumentNode wrapper, its first element child takes target instead; with no
        // element child the DocumentNode itself is inserted.
        if (newParent instanceof DocumentNode) {
            Node elementParent = findElementChild(newParent);
            if (elementParent != null) newParent = elementParent;
        }

        // The index is read before removal so the wrapper lands exactly where target was.
        int index = oldParent.getChildIndex(target);
        target.removeFromParent();
        newParent.addChild(target);
        oldParent.insertChildAt(newParent, index);
        return oldParent;
    }

    /*****************************************
     * Input: Vector of input fields
     * Output: if ds is null then return null, else
     *         Returns the FORM element for any of the input fields,
     *         or the form element found in the document if inputs are
     *         all unassigned.
     ******************************************/
    public static Node findForm(Node document, Vector ds) {
        // Inputs are tried in order and the first with a form ancestor wins; with none, document
        // is searched, so it must then be non-null.
        if (ds == null) return null;
        for (int i = 0; i < ds.size(); i++) {
            Node form = findAncestorNamed("form", (Node)ds.get(i));
            if (form != null) return form;
        }
        return document.findElement("form");
    }

    /**
     * Never null for a non-null document: body first, then html, then document itself.
     */
    public static Node getFormAncestor(Node document) {
        Node body = NodeUtil.findDescendantNamed("body", document);
        if (body != null) return body;

        Node html = NodeUtil.findDescendantNamed("html", document);
        if (html != null) return html;

        return document;
    }

    // Returns the last table ancestor in the path from node to
    // its first ancestor in-tag-name tag.
    public static Node findTableAncestorInNamedTag(Node node, String name) {
        // Scans from node toward the root and returns the deepest node named name or "table" that
        // lies inside a name element. For html/body/form/table/tr/td and "form" it returns the
        // table. A form counts only when nested in another form; null if none.
        Vector path = getPathToNode(node);

        // find the last lineage node with name tag, then get the
        // last TABLE inside that lineage node.
        for (int i = (path.size()-1); i >= 0; i--) {
            if (((Node)path.get(i)).isNamed(name) || ((Node)path.get(i)).isNamed("table")) {
                if (findAncestorNamed(name, (Node)path.get(i)) != null) {
                    return ((Node)path.get(i));
                }
            }
        }
        return null;
    }

    public static Node findCommonTableAncestorInNamedTag(Vector entities, String name) {
        // find common ancestor of all entities
        Node ancestor = findCommonAncestor(entities.iterator());
        // exactly one entity to be updated.
        if (entities.size() == 1) ancestor = (Node)entities.get(0);
        // findCommonAncestor gives null for a single node, hence the entity itself is used; with
        // no entities the result is null.
        if (ancestor == null) return null;

        return findTableAncestorInNamedTag(ancestor, name);
    }

    public static Node buildEntityTableNode() {
        return parseDocument(EMPTY_ENTITY_TABLE);
    }

    public static Node insertEntityTable(Node ancestor, Node entityTable) {
        Node entityAncestor = NodeUtil.findDescendantNamed("TABLE", entityTable);
        // The table goes after ancestor's first tr child, or at the end when there is none (index
        // -1). The TABLE found in entityTable beforehand is returned.
        int kk = ancestor.getChildIndex(ancestor.findFirstChildNamed("tr"));
        if (kk != -1) ancestor.transferChildrenAfter(entityTable, kk);
        else ancestor.transferChildren(entityTable);
        return entityAncestor;
    }

    private static final EmptySearcher emptySearcher = new EmptySearcher();
    /**
     * Every call returns the one shared instance and overwrites its name, so a searcher obtained
     * earlier follows the latest name.
     */
    public static Searcher getEmptySearcher(String name) {
        emptySearcher.setName(name);
        return emptySearcher;
    }
    static class EmptySearcher implements Searcher {
        private String name;
        public void setName(String name) { this.name = name; }
        /**
         * Matches named nodes whose children are all CHARDATA, including nodes with no children.
         */
        public boolean predicate(Node node) {
            return node.isNamed(name) && hasOnlyCharDataChildren(node);
        }
        public boolean accumulate() { return false; }
    }

   public static class NameSearcher implements Searcher {
        private final String testName;
        public NameSearcher(String testName) { this.testName = testName; }
        public boolean predicate(Node node) { return node.isNamed(testName); }
        public boolean accumulate() { return true; }
    }

   public static class NameStartsWithSearcher implements Searcher {
        private final String testName;
        public NameStartsWithSearcher(String testName) { this.testName = testName; }
        public boolean predicate(Node node) {
            String nodeName = node.getName();
        	// Nodes without a name never match; the prefix test is case-sensitive.
        	if(nodeName == null) {
        		return false;
        	}
        	else return nodeName.startsWith(testName);
        }
        public boolean accumulate() { return true; }
   }

    public static boolean hasOnlyCharDataChildren(Node node) {
        for(int i=0; i<node.getChildrenCount(); i++) {
            if(!node.getChildAt(i).isNamed("CHARDATA")) return false;
        }
        return true;
    }

    /**
     * Tokens are joined with nothing between them, e.g. "int  x\n= 1" becomes "intx=1", so "int x"
     * and "intx" compare equal.
     */
    public static String removeSpaces(String str) {
        StringTokenizer tok = new StringTokenizer(str);
        StringBuffer buf = new StringBuffer();
        while(tok.hasMoreTokens())
            buf.append(tok.nextToken());
        return buf.toString();
    }

    /**
     * searchers[i] pairs with comparators[i], so comparators needs at least as many entries; empty
     * arrays give false. Returns at the first searcher whose two result sets share an equal node.
     */
    public static boolean someElements(Node ancestor, Node original, Searcher[] searchers, Comparator[] comparators) {
        // In the following, comparators[i] is used to compare the *set* of nodes filtered
        // by searchers[i]... a general comparison that can be changed for different
        // applications later.
        for(int i=0; i<searchers.length; i++) {
            SearchVisitor svAncestor = new SearchVisitor(searchers[i]);
            ancestor.accept(svAncestor);

            SearchVisitor svOriginal = new SearchVisitor(searchers[i]);
            original.accept(svOriginal);

            // do both sets share some *equal* node?
            if(some(svAncestor.getFoundNodes(), svOriginal.getFoundNodes(), comparators[i])) return true;
        }
        return false;
    }

    // do v1 and v2 have some objects *equal* according to comparator?
    public static boolean some(Vector v1, Vector v2, Comparator comparator) {
        for(int i=0; i<v1.size(); i++) {
            for(int j=0; j<v2.size(); j++) {
                if(comparator.compare(v1.get(i), v2.get(j)) == 0) return true;
            }
        }
        return false;
    }

    // Finds and returns ancestor of node with name "name"
    // even if immediate parent is a non-ancestor, e.g., td
    public static Node findAncestorNamed(String name, Node node) {
        // Starts from node's parent, so node itself is never returned; null when no ancestor has
        // the name.
        while(node.getParent() != null && !node.getParent().isNamed(name)) {
            node = node.getParent();
        }
        return node.getParent();
    }

    // finds descendant of node with name "name"
    public static Node findDescendantNamed(final String name, Node node) {
        if (node == null) return null;
        SearchVisitor sv = new SearchVisitor(
            new Searcher() {
                public boolean predicate(Node node) {
                    return node.isNamed(name);
                }
                public boolean accumulate() { return false; }
            }
        );
        node.accept(sv);

        Vector foundNodes = sv.getFoundNodes();
        if (!foundNodes.isEmpty())
            return (Node)foundNodes.get(0);
        return null;
    }

    /** Finds the descendant of node with name "name" having the greatest depth.
     * Returns null if no descendant had looking name. */
    public static Node findLowestDescendantNamed(final String name, Node node) {
        if (node == null) return null;
        SearchVisitor sv = new SearchVisitor(
            new Searcher() {
                public boolean predicate(Node node) {
                    return node.isNamed(name);
                }
                public boolean accumulate() { return true; }
            }
        );
        node.accept(sv);

        Vector foundNodes = sv.getFoundNodes();
        int height = 0;
        Node found = null;
        for (int i=0; i<foundNodes.size(); ++i) {
            Node current = (Node)foundNodes.get(i);
            int currentHeight = current.getHeight();
            // ">=" lets a later node of equal height replace an earlier one, and a height of 0
            // still counts.
            if (currentHeight >= height) {
                found = current;
                height = currentHeight;
            }
        }
        return found;
    }

    // Returns the deepest common ancestor of a given set of nodes.
    // If fewer than two nodes or no common ancestor return null.
    public static Node findCommonAncestor(Iterator nodes) {
        Vector paths = new Vector();

        while (nodes.hasNext()) {
            paths.add(getPathToNode((Node)nodes.next()));
        }
        // Fewer than two nodes give null.
        if (paths.size() <= 1) return null;

        boolean found = true;
        Node ancestor = null;
        int ancestorIndex = 0;

        // At each depth all paths are compared in adjacent pairs, and the walk stops at the first
        // depth where any path ends or differs. For example, root/a/b and root/a/c give a, and
        // nodes in separate trees give null.
        while (found) {
            for (int pathIndex = 0; pathIndex < paths.size() - 1; pathIndex++) {
                found = found
                      && ancestorIndex < ((Vector)paths.get(pathIndex)).size()
                      && ancestorIndex < ((Vector)paths.get(pathIndex+1)).size()
                      && ((Node)(((Vector)paths.get(pathIndex)).
                      get(ancestorIndex))).equals(((Node)((Vector)paths.get(pathIndex+1)).
                                                   get(ancestorIndex)));
            }
            if (found) ancestor = (Node)((Vector)paths.get(0)).get(ancestorIndex);
            ancestorIndex++;
        }
        return ancestor;
    }

    // reorder obj in place so that the elements found in reference
    // appear in the order given by reference.
    public static void reindex(Object[] obj, Object[] reference, Comparator comparator) {
        // This is a bubble sort over the positions of reference's elements in obj, swapping the
        // obj entries along with them; entries absent from reference keep their slots. With obj
        // one,two,five,three,four and reference two,one,four,three, index starts 1,0,4,3 and obj
        // ends two,one,five,four,three.
        boolean isChanged = false;

        // array of indices
        int[] index = buildIndex(obj, reference, comparator);
        do {
            isChanged = false;
            for (int i = 0; i < index.length - 1; i++) {
                if (index[i] > index[i + 1]) {
                    swap(obj, index[i], index[i+1]);
                    int tmp = index[i];
                    index[i] = index[i+1];
                    index[i+1] = tmp;
                    isChanged = true;
                }
            }
        } while (isChanged);
    }

	// build array of positions in obj of the elements of reference
    public static int[] buildIndex(Object[] obj, Object[] reference, Comparator comparator) {
        // Reference entries missing from obj are skipped, and only the first match in obj is
        // recorded, so the result may be shorter than reference.
        Vector v = new Vector();
        for (int i = 0; i < reference.length; i++) {
            int j;
            if ((j = find(obj, reference[i], comparator)) != -1)
                v.add(new Integer(j));
        }
        int[] result = new int[v.size()];
        for (int i = 0; i < v.size(); i++)
            result[i] = ((Integer)v.get(i)).intValue();
        return result;
    }

    public static void swap(Object[] arr, int i, int j) {
        Object tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    /**
     * compare receives the array entry first.
     */
    public static int find(Object[] arr, Object obj, Comparator comparator) {
        for (int i = 0; i < arr.length; i++)
            if (comparator.compare(arr[i], obj) == 0)
                return i;
        return -1;
    }

    /**
     * Demonstrates reindex; prints two, one, five, four, three.
     */
    public static void main(String[] args) {
        final String[] obj = new String[5];
        {
            obj[0] = "one";
            obj[1] = "two";
            obj[2] = "five";
            obj[3] = "three";
            obj[4] = "four";
        }
        final String[] reference = new String[4];
        {
            reference[0] = "two";
            reference[1] = "one";
            reference[2] = "four";
            reference[3] = "three";
        }
        reindex(obj, reference, new NodeUtil.Comparator() {
                public int compare(Object o1, Object o2) {
                    return o1.equals(o2) ? 0 : -1;
                }
            }
        );
        for (int i = 0; i < obj.length; i++)
            System.out.println(obj[i]);
    }

    // override the attributes of documentElem with those of generatedElem
    public static void checkElementAttributes(ElementNode documentElem, ElementNode generatedElem) {
        documentElem.overrideAttributes(generatedElem.getAttributes());
    }

    /**
     * Clamps negatives to 0, e.g. -3 gives 0.
     */
    public static int positive(int n) {
        return n >= 0 ? n : 0;
    }

    /**
     * Only direct children are checked; null for a null doc or no element child.
     */
    public static ElementNode findElementChild(Node doc) {
        if (doc == null) return null;
        for (int i = 0; i < doc.getChildrenCount(); i++) {
            if (doc.getChildAt(i) instanceof ElementNode)
                       return (ElementNode)doc.getChildAt(i);
        }
        return null;
    }

    /**
     * Root comes first and child last; a null child gives an empty Vector.
     */
    public static Vector getPathToNode(Node child) {
        Node current = child;
        Vector result = new Vector();
        while (current != null) {
            result.add(0, current);
            current = current.getParent();
        }
        return result;
    }

    public static Node parseDocument(Reader reader) {
        // Any parse error is logged and null returned, so callers get null rather than an
        // exception.
        try {
            // generate a list of ParsedObjects from the input stream
            Parser p = new Parser(new HTMLFlexScanner(reader));
            p.parse();
            // get the node factory to generate a document from the POs
            BasicNodeFactory nodeFactory = new BasicNodeFactory();
            Node document = BasicNodeFactory.buildDocument(nodeFactory, p.getParsedObjectsIterator());
            return document;
        } catch (Exception e) { Console.log(Console.LOG_ERR, NodeUtil.class, e); return null; }
    }

    public static Node parseDocument(String content) {
        // Empty content gives null without parsing; null content throws NullPointerException.
        if (content.length() != 0) {
            return parseDocument(new StringReader(content));
        }
        else return null;
    }

    public static ElementNode parseElementNode(Reader reader) {
        return findElementChild(parseDocument(reader));
    }

    public static final String EMPTY_ENTITY_TABLE =
        "           <TABLE WIDTH='90%' CELLPADDING='3' CELLSPACING='3' BORDER='0'>\n" +
        "           </TABLE>\n";

    /**
     * Each call parses the markup anew, so every caller gets a separate tree.
     */
    public static final Node buildEntityTableRowNode() {
        return parseDocument(
        "       <TR>\n" +
        "         <TD>\n" +
        "           <TABLE WIDTH='90%' CELLPADDING='3' CELLSPACING='3' BORDER='0'>\n" +
        "           </TABLE>\n" +
        "         </TD>\n" +
        "       </TR>\n");
    }
}
