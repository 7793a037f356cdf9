/*
 * Static helpers over a markup node tree. They parse text into a document with Parser,
 * HTMLFlexScanner and BasicNodeFactory, then find nodes by name, ancestry or class by running a
 * SearchVisitor with a Searcher predicate. Most of the check methods merge a parsed fragment
 * (destinationNode) into an existing tree (originNode) only when no equivalent element is already
 * there. sameElement and checkOneElement call each other, so matching an element can also copy its
 * missing child elements into the match. reindex reorders an array to follow a given ordering. The
 * single EmptySearcher is shared by every getEmptySearcher caller.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class NodeUtil {

  // Searcher that detects tags with the given name
  // where the immediate Node children are all CharDataNodes

  static class EmptySearcher implements Searcher {
    private String name;

    public void setName(String name) {
      this.name = name;
    }

    public boolean predicate(Node node) {
      return node.isNamed(name) && hasOnlyCharDataChildren(node);
    }

    public boolean accumulate() {
      return false;
    }
  }

  /**
   * One instance serves all callers: each getEmptySearcher call overwrites its name, so a searcher
   * obtained earlier starts matching the newer name.
   */
  private static final EmptySearcher emptySearcher = new EmptySearcher();

  public static Searcher getEmptySearcher(String name) {
    emptySearcher.setName(name);
    return emptySearcher;
  }

  /**
   * Any exception from scanning, parsing or building is logged and turned into a null result, so
   * callers must handle null.
   */
  public static Node parseDocument(Reader reader) {
    try {
      Parser parser = new Parser(new HTMLFlexScanner(reader));
      parser.parse();
      return BasicNodeFactory.buildDocument(new BasicNodeFactory(),
          parser.getParsedObjectsIterator());
    } catch (Exception e) {
      Console.log(Console.LOG_ERR, NodeUtil.class, e);
      return null;
    }
  }

  public static Node parseDocument(String sample) {
    // An empty sample is not parsed and yields null, like a failed parse.
    if (sample.length() != 0) {
      return parseDocument(new StringReader(sample));
    }
    return null;
  }

  public static ElementNode parseElementNode(Reader reader) {
    // Yields null when parsing fails, because findElementChild accepts a null node.
    return findElementChild(parseDocument(reader));
  }

  /**
   * Looks only at direct children, skipping non-element ones such as character data, and returns
   * the first element found.
   */
  public static ElementNode findElementChild(Node node) {
    if (node == null) {
      return null;
    }
    for (int i = 0; i < node.getChildrenCount(); i++) {
      if (node.getChildAt(i) instanceof ElementNode) {
        return (ElementNode) node.getChildAt(i);
      }
    }
    return null;
  }

  public static Vector getPathToNode(Node node) {
    // Inserting at index 0 while walking up puts the root first and the node last: for C under B
    // under root A the result is [A, B, C].
    Vector path = new Vector();
    for (Node n = node; n != null; n = n.getParent()) {
      path.add(0, n);
    }
    return path;
  }

  public static Node findCommonAncestor(Iterator nodes) {
    Vector paths = new Vector();
    while (nodes.hasNext()) {
      paths.add(getPathToNode((Node)nodes.next()));
    }
    // A single node, or none, has no common ancestor here; findCommonTableAncestorInNamedTag
    // handles the one-node case itself.
    if (paths.size() <= 1) {
      return null;
    }
    boolean allEquals = true;
    Node common = null;
    // Adjacent paths are compared level by level, and the loop stops at the first level where any
    // path is too short or two entries differ. With [A,B,C] and [A,B,D], levels 0 and 1 agree and
    // level 2 fails, giving B. With [A,B] and [A,B,C], level 2 fails on length, giving B, the
    // ancestor itself. Different roots give null.
    for (int level = 0; allEquals; level++) {
      for (int i = 0; i < paths.size() - 1; i++) {
        allEquals = allEquals
            && level < ((Vector) paths.get(i)).size()
            && level < ((Vector) paths.get(i + 1)).size()
            && ((Vector) paths.get(i)).get(level).equals(
                ((Vector) paths.get(i + 1)).get(level));
      }
      if (allEquals) {
        common = (Node) ((Vector) paths.get(0)).get(level);
      }
    }
    return common;
  }

  public static Node findAncestorNamed(String name, Node node) {
    // The node itself is never tested; the result is the nearest proper ancestor with the name, or
    // null once the root is passed. The node must not be null.
    while (node.getParent() != null && !node.getParent().isNamed(name)) {
      node = node.getParent();
    }
    return node.getParent();
  }

  public static Node findDescendantNamed(final String name, Node node) {
    if (node == null) {
      return null;
    }
    SearchVisitor v = new SearchVisitor(new Searcher() {
      public boolean predicate(Node node) {
        return node.isNamed(name);
      }

      public boolean accumulate() {
        return false;
      }
    });
    node.accept(v);
    Vector nodes = v.getFoundNodes();
    if (nodes.size() > 0) {
      // Only the first node the visitor reports is returned.
      return (Node) nodes.get(0);
    }
    return null;
  }

  public static Node findLowestDescendantNamed(final String name, Node node) {
    if (node == null) {
      return null;
    }
    SearchVisitor v = new SearchVisitor(new Searcher() {
      public boolean predicate(Node node) {
        return node.isNamed(name);
      }

      public boolean accumulate() {
        return false;
      }
    });
    node.accept(v);
    Vector nodes = v.getFoundNodes();

    Node highest = null;
    int height = 0;
    // Picks the match with the largest getHeight value. Because of >= and a start of 0, a match of
    // height 0 still counts, and on ties the later match wins.
    for (int i = 0; i < nodes.size(); i++) {
      Node n = (Node) nodes.get(i);
      int h = n.getHeight();
      if (h >= height) {
        height = h;
        highest = n;
      }
    }
    return highest;
  }

  /**
   * Only a result of 0 (a match) is ever tested; nothing here uses it as an ordering.
   */
  public interface Comparator {
    public int compare(Object o1, Object o2);
  }

  /**
   * index[k] holds the array position of the k-th toposort item. Each swap exchanges the two array
   * elements and their index entries, so that meaning holds, and bubble passes repeat until
   * positions rise. Array items not named in toposort never move. main traces index [1,0,4,3] to
   * [0,1,3,4], giving two, one, five, four, three.
   */
  public static void reindex(Object[] array, Object[] toposort,
      Comparator comparator) {
    int[] index = buildIndex(array, toposort, comparator);
    boolean changes = false;
    do {
      changes = false;
      for (int i = 0; i < index.length - 1; i++) {
        if (index[i] > index[i + 1]) {
          swap(array, index[i], index[i + 1]);
          int temp = index[i];
          index[i] = index[i + 1];
          index[i + 1] = temp;
          changes = true;
        }
      }
    } while (changes == true);
  }

  public static int[] buildIndex(Object[] array, Object[] toposort,
      Comparator comparator) {
    Vector indexes = new Vector();
    for (int i = 0; i < toposort.length; i++) {
      int j;
      // Toposort entries missing from the array are dropped. For a duplicate array value, only its
      // first position is tracked.
      if ((j = find(array, toposort[i], comparator)) != -1) {
        indexes.add(new Integer(j));
      }
    }
    int[] array2 = new int[indexes.size()];
    for (int i = 0; i < indexes.size(); i++) {
      array2[i] = ((Integer) indexes.get(i)).intValue();
    }
    return array2;
  }

  public static void swap(Object[] array, int i, int j) {
    Object tmp = array[i];
    array[i] = array[j];
    array[j] = tmp;
  }

  public static int find(Object[] array, Object toFind,
      Comparator comparator) {
    for (int i = 0; i < array.length; i++) {
      // The array element is passed first and the sought object second, which matters for
      // comparators that are not symmetric.
      if (comparator.compare(array[i], toFind) == 0) {
        return i;
      }
    }
    return -1;
  }

  public static boolean hasOnlyCharDataChildren(Node node) {
    // A node with no children passes.
    for (int i = 0; i < node.getChildrenCount(); i++) {
      if (!node.getChildAt(i).isNamed("CHARDATA")) {
        return false;
      }
    }
    return true;
  }

  public static String removeSpaces(String str) {
    // The default StringTokenizer delimiters cover space, tab, newline, carriage return and form
    // feed, so all of them are stripped: "a b\n c" becomes "abc".
    StringTokenizer tokenizer = new StringTokenizer(str);
    StringBuffer sb = new StringBuffer();
    while (tokenizer.hasMoreTokens()) {
      sb.append(tokenizer.nextToken());
    }
    return sb.toString();
  }

  public static boolean someElements(Node source, Node target,
      Searcher[] tests, Comparator[] compares) {
    // tests[i] is paired with compares[i], so compares must be at least as long as tests. The
    // first pair of found nodes that compares to 0 ends the search with true.
    for (int i = 0; i < tests.length; i++) {
      SearchVisitor v1 = new SearchVisitor(tests[i]);
      source.accept(v1);

      SearchVisitor v2 = new SearchVisitor(tests[i]);
      target.accept(v2);

      if (NodeUtil.some(v1.getFoundNodes(), v2.getFoundNodes(), compares[i])) {
        return true;
      }
    }
    return false;
  }

  public static boolean some(Vector nodes1, Vector nodes2,
      Comparator comparator) {
    // An empty list on either side gives false.
    for (int i = 0; i < nodes1.size(); i++) {
      for (int j = 0; j < nodes2.size(); j++) {
        if (comparator.compare(nodes1.get(i), nodes2.get(j)) == 0) {
          return true;
        }
      }
    }
    return false;
  }

  public static class NameSearcher implements Searcher {
    private String testName;

    public NameSearcher(String testName) {
      this.testName = testName;
    }

    public boolean predicate(Node node) {
      return node.isNamed(testName);
    }

    public boolean accumulate() {
      return true;
    }
  }

  public static class NameStartsWithSearcher implements Searcher {
    private String testName;

    public NameStartsWithSearcher(String testName) {
      this.testName = testName;
    }

    public boolean predicate(Node node) {
      String name = node.getName();
      // Nodes without a name never match; the prefix test is case-sensitive String.startsWith.
      if (name == null) {
        return false;
      }
      return name.startsWith(testName);
    }

    public boolean accumulate() {
      return true;
    }
  }

  public static class NodeNameComparator implements Comparator {
    /**
     * Gives 0 when o1 is named like o2, otherwise -1, never a positive value. Nulls and non-nodes
     * always give -1.
     */
    public int compare(Object o1, Object o2) {
      if (o1 == null || o2 == null || !(o1 instanceof Node)
          || !(o2 instanceof Node)) {
        return -1;
      }
      return ((Node) o1).isNamed(((Node) o2).getName()) ? 0 : -1;
    }
  }

  public static class AttributeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      if (o1 == null || o2 == null || !(o1 instanceof ElementNode)
          || !(o2 instanceof ElementNode)) {
        return -1;
      }
      // Names must match first; then o1 is checked with hasAttributes against o2's attributes.
      if (((ElementNode) o1).isNamed(((ElementNode) o2).getName())) {
        return ((ElementNode) o1)
            .hasAttributes(((ElementNode) o2).getAttributes()) ? 0 : -1;
      }
      return -1;
    }
  }

  public static void checkElementsOfType(Node originNode, String code,
      String name, String attribute, int pos) {
    // Empty or unparsable code parses to null and makes the call do nothing.
    checkElementsOfType(originNode, parseDocument(code), name, attribute, pos);
  }

  public static void checkElementsOfType(Node originNode,
      Node destinationNode, String name, String attribute, int pos) {
    if (destinationNode == null) {
      return;
    }

    SearchVisitor v1 = new SearchVisitor(new ElementSearcher(name));
    destinationNode.accept(v1);
    Vector destinationElements = v1.getFoundNodes();
    boolean found = false;

    // Each destination element carrying the attribute pushes its attributes onto the origin
    // element with the same name and attribute value. Elements without the attribute only count
    // toward the size check below.
    for (int i = 0; i < destinationElements.size(); i++) {
      ElementNode element = (ElementNode) destinationElements.get(i);
      String id = element.getAttributeValue(attribute);
      if (id != null) {
        ElementNode orignalElement = originNode.findElementByAttr(name,
            attribute, id);
        if (orignalElement != null) {
          found = true;
          orignalElement.overrideAttributes(element.getAttributes());
        }
      }
    }
    // Logged at error level whether or not anything matched.
    Console.log(Console.LOG_ERR, NodeUtil.class, "checkElementsOfType: someFound "
        + name + " " + found);

    // The whole fragment is transferred only when no attribute-keyed match was found and the
    // fragment holds at least one element of that name.
    if (!found) {
      if (destinationElements.size() > 0) {
        originNode.transferChildrenAt(destinationNode, pos);
      }
    }
  }

  public static void checkUniqueElement(Node originNode,
      ElementNode filterElement, boolean check, int pos) {
    if (filterElement == null) {
      return;
    }
    SearchVisitor v1 = new SearchVisitor(new ElementSearcher(filterElement
        .getName()));
    originNode.accept(v1);
    Vector destinationElements = v1.getFoundNodes();
    // Only the first same-named element in origin is replaced, and only when check is true.
    // Otherwise the filter element is inserted at pos directly under originNode.
    if (destinationElements.size() > 0) {
      if (!check) {
        return;
      }
      ((ElementNode) destinationElements.get(0)).getParent().replaceChild(
          (Node) destinationElements.get(0), filterElement);
    } else {
      originNode.insertChildAt(filterElement, pos);
    }
  }

  public static void checkUniqueElements(Node originNode,
      Node destinationNode, int pos) {
    if (destinationNode == null) {
      return;
    }

    // Working from the last child back while inserting each at the same pos leaves the inserted
    // elements in their original order.
    for (int i = destinationNode.getChildrenCount() - 1; i >= 0; i--) {
      if (destinationNode.getChildAt(i) instanceof ElementNode) {
        checkUniqueElement(originNode,
            (ElementNode) destinationNode.getChildAt(i), true, pos);
      }
    }
  }

  public static void checkElement(Node originNode, Node destinationNode, int pos) {
    boolean found = false;
    // destinationNode acts as a wrapper: only its first element child is compared, but all of its
    // children are transferred when no match exists.
    ElementNode filterElement = findElementChild(destinationNode);
    if (filterElement == null) {
      return;
    }
    SearchVisitor v1 = new SearchVisitor(new ElementSearcher(filterElement
        .getName()));
    originNode.accept(v1);
    Vector destinationElements = v1.getFoundNodes();

    // sameElement stops the loop at the first match, and it has already merged the filter's
    // missing child elements into that match.
    for (int i = 0; i < destinationElements.size() && !found; i++) {
      found = sameElement((ElementNode) destinationElements.get(i),
          filterElement);
    }

    if (!found) {
      originNode.transferChildrenAt(destinationNode, pos);
    }
  }

  public static void checkElements(Node originNode, Node destinationNode,
      int pos) {
    if (destinationNode == null) {
      return;
    }
    for (int i = destinationNode.getChildrenCount() - 1; i >= 0; i--) {
      if (destinationNode.getChildAt(i) instanceof ElementNode) {
        // A fresh DocumentNode wraps each element so checkElement compares and transfers that
        // element alone; the reverse loop keeps order for the shared pos.
        DocumentNode doc = new DocumentNode();
        doc.addChild(destinationNode.getChildAt(i));
        checkElement(originNode, doc, pos);
      }
    }
  }

  public static void checkOneElement(Node originNode, ElementNode filterElement,
      int pos) {
    boolean found = false;
    // filterElement must not be null. Unlike checkElement, only filterElement itself is inserted
    // when nothing matches.
    SearchVisitor v1 = new SearchVisitor(new ElementSearcher(filterElement
        .getName()));
    originNode.accept(v1);
    Vector destinationElements = v1.getFoundNodes();

    for (int i = 0; i < destinationElements.size() && !found; i++) {
      found = sameElement((ElementNode) destinationElements.get(i),
          filterElement);
    }

    if (!found) {
      originNode.insertChildAt(filterElement, pos);
    }
  }

  public static boolean sameElement(ElementNode original,
      ElementNode destination) {
    // Names are not compared here; callers pick candidates by name. When attributes match, each
    // element child of destination is checked recursively and appended at the end of original if
    // it has no equivalent there.
    if (original.hasAttributes(destination.getAttributes())) {
      for (int j = 0; j < destination.getChildrenCount(); j++) {
        if (destination.getChildAt(j) instanceof ElementNode) {
          checkOneElement(original, (ElementNode) destination.getChildAt(j),
              original.getChildrenCount());
        }
      }
      return true;
    }
    return false;
  }

  public static void checkNodes(Node originNode, Node destinationNode,
      Class nodeClass, int pos) {
    // The variable names are swapped: destinationElements come from originNode and originElements
    // from destinationNode. The transfer happens only when no destination node matches any origin
    // node, including when the destination has none.
    Vector destinationElements = searchNodeByClass(originNode, nodeClass);
    Vector originElements = searchNodeByClass(destinationNode, nodeClass);
    boolean found = true;
    for (int i = 0; i < originElements.size(); i++) {
      // Through sameNode, sameElement gets the destination's node as its first argument, so
      // missing child elements are copied into that destination node.
      if (nodeMember((Node) originElements.get(i), destinationElements)) {
        found = false;
        break;
      }
    }

    if (found) {
      originNode.transferChildrenAt(destinationNode, pos);
    }
  }

  public static void checkNodesInserting(Node originNode,
      Node destinationNode, Class nodeClass, int pos) {
    Vector destinationElements = searchNodeByClass(originNode, nodeClass);
    Vector originElements = searchNodeByClass(destinationNode, nodeClass);
    // Unmatched nodes are inserted one by one at the same pos; walking backwards keeps their
    // original order.
    for (int i = originElements.size() - 1; i >= 0; i--) {
      if (!nodeMember((Node) originElements.get(i), destinationElements)) {
        originNode.insertChildAt((Node) originElements.get(i), pos);
      }
    }
  }

  public static Vector searchNodeByClass(Node root, final Class nodeClass) {
    SearchVisitor v = new SearchVisitor(new Searcher() {
      public boolean predicate(Node node) {
        // isInstance also accepts subclasses of nodeClass.
        return nodeClass.isInstance(node);
      }

      public boolean accumulate() {
        return true;
      }
    });
    root.accept(v);
    return v.getFoundNodes();
  }

  public static boolean nodeMember(Node node, Vector destinationFilters) {
    Iterator iter = destinationFilters.iterator();
    while (iter.hasNext()) {
      if (sameNode(node, (Node) iter.next())) {
        return true;
      }
    }
    return false;
  }

  public static boolean sameNode(Node target, Node original) {
    // Only JSP-to-JSP and element-to-element pairs are compared; mixed or other node types never
    // match.
    if (target instanceof JspNode && original instanceof JspNode) {
      return sameJsp((JspNode) target, (JspNode) original);
    }
    if (target instanceof ElementNode && original instanceof ElementNode) {
      return sameElement((ElementNode) target, (ElementNode) original);
    }
    return false;
  }

  public static boolean sameJsp(JspNode target, JspNode original) {
    // Null code never matches, even when both codes are null. The comparison ignores all
    // whitespace but not case.
    if (target.getCode() == null || original.getCode() == null) {
      return false;
    }
    String targetCode = removeSpaces(target.getCode());
    String originalCode = removeSpaces(original.getCode());
    return targetCode.equals(originalCode);
  }

  public static Node collectNodes(Node root, Searcher searcher) {
    if (root == null) {
      return null;
    }
    SearchVisitor v1 = new SearchVisitor(searcher);
    root.accept(v1);
    Vector nodes = v1.getFoundNodes();
    Node document = new DocumentNode();
    for (int i = 0; i < nodes.size(); i++) {
      document.addChild((Node) nodes.get(i));
    }
    return document;
  }

  public static void checkElementAttributes(ElementNode updateElement,
      ElementNode inputElement) {
    updateElement.overrideAttributes(inputElement.getAttributes());
  }

  public static int positive(int pos) {
    // Clamps negatives to zero, e.g. -1 becomes 0.
    return (pos >= 0) ? pos : 0;
  }

  public static Node insertParent(Node child, Node parent) {
    if (child == null || parent == null) {
      return null;
    }
    Node grandparent = child.getParent();
    if (grandparent != null) {
      // A parsed DocumentNode is unwrapped to its first element so that element, not the document,
      // becomes the wrapper.
      if (parent instanceof DocumentNode) {
        Node el = findElementChild(parent);
        if (el != null) {
          parent = el;
        }
      }
      // The index is read before the child is removed so the wrapper can take the child's old
      // slot.
      int pos = grandparent.getChildIndex(child);
      child.removeFromParent();
      parent.addChild(child);
      grandparent.insertChildAt(parent, pos);
      return grandparent;
    } else {
      // A child without a parent is just added to the wrapper, and the wrapper is returned; no
      // DocumentNode unwrapping happens on this path.
      parent.addChild(child);
      return parent;
    }
  }

  public static Node findForm(Node root, Vector formElements) {
    if (formElements == null) {
      return null;
    }
    // Form ancestors are tried in vector order. An empty vector falls back to the first form found
    // under root; a null vector gives null.
    for (int i = 0; i < formElements.size(); i++) {
      Node form = findAncestorNamed("form", (Node) formElements.get(i));
      if (form != null) {
        return form;
      }
    }

    return root.findElement("form");
  }

  public static Node getFormAncestor(Node root) {
    // Prefers body, then html, then root itself.
    Node bodyAncestor = findDescendantNamed("body", root);
    if (bodyAncestor != null) {
      return bodyAncestor;
    }
    Node containerAncestor = findDescendantNamed("html", root);
    if (containerAncestor != null) {
      return containerAncestor;
    }
    return root;
  }

  public static Node findTableAncestorInNamedTag(Node node, String tag) {
    Vector path = getPathToNode(node);
    // Scans from the node itself upward and returns the deepest node named tag or "table" that has
    // a proper ancestor named tag. For td, tr, table inside a div with tag "div", the result is
    // the table.
    for (int i = path.size() - 1; i >= 0; i--) {
      if (((Node) path.get(i)).isNamed(tag)
          || ((Node) path.get(i)).isNamed("table")) {
        if (findAncestorNamed(tag, (Node) path.get(i)) != null) {
          return (Node) path.get(i);
        }
      }
    }
    return null;
  }

  public static Node findCommonTableAncestorInNamedTag(Vector nodes, String tag) {
    Node ancestor = findCommonAncestor(nodes.iterator());
    // With one node, that node itself is used, since findCommonAncestor gives null for fewer than
    // two.
    if (nodes.size() == 1) {
      ancestor = (Node) nodes.get(0);
    }
    if (ancestor == null) {
      return null;
    }
    return findTableAncestorInNamedTag(ancestor, tag);
  }

  public static Node insertEntityTable(Node originNode,
      Node destinationTable) {
    // The TABLE is looked up before the transfer, and that node is returned.
    Node originTable = findDescendantNamed(
        "TABLE", destinationTable);
    Node firstTr = originNode.findFirstChildNamed("tr");
    int pos = originNode.getChildIndex(firstTr);
    // When originNode has a tr child, the destination's children go after it; otherwise they are
    // transferred without a position.
    if (pos != -1) {
      originNode.transferChildrenAfter(destinationTable, pos);
    } else {
      originNode.transferChildren(destinationTable);
    }
    return originTable;
  }

  public static final String EMPTY_ENTITY_TABLE = "           <TABLE WIDTH='90%' CELLPADDING='3' CELLSPACING='3' BORDER='0'>\n"
      + "           </TABLE>\n";

  /**
   * Each call parses the template again, so each result is a separate tree rooted at a document
   * node.
   */
  public static final Node buildEntityTableRowNode() {
    return NodeUtil.parseDocument("       <TR>\n" + "         <TD>\n"
        + EMPTY_ENTITY_TABLE + "         </TD>\n" + "       </TR>\n");
  }

  public static final Node buildEntityTableNode() {
    return NodeUtil.parseDocument(EMPTY_ENTITY_TABLE);
  }

  public static void main(String argv[]) {
    // Demonstration of reindex; it prints two, one, five, four, three.
    String[] ar = { "one", "two", "five", "three", "four" };
    reindex(ar, new String[] { "two", "one", "four", "three" },
        new Comparator() {
          public int compare(Object o1, Object o2) {
            return o1.equals(o2) ? 0 : -1;
          }
        });
    for (int i = 0; i < ar.length; i++) {
      System.out.println(ar[i]);
    }
  }

}
