/*
 * Base tree node for parsed markup, holding an id, a name, a parent link and a children array.
 * Insert and remove operations build a new array rather than editing the current one, except
 * replaceChild, which writes in place. Every insertion method sets the child's parent to this
 * node. Search helpers run a SearchVisitor through accept, and subclasses override accept so the
 * visitor's matching visit overload runs.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import com.pelvinor.sbm.util.SBMUtil;

import java.util.Iterator;
import java.util.Vector;

public class BasicNode implements Node {
  protected int id;
  protected String name;
  protected Node parent;
  /**
   * Starts as an empty array rather than null, so counts and loops work on a fresh node.
   */
  protected Node[] children = new Node[] {};

  public int getId() {
    return id;
  }

  public void setId(int value) {
    id = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public Node getParent() {
    return parent;
  }

  public void setParent(Node value) {
    parent = value;
  }

  /**
   * Each call allocates an array one slot longer and copies the old entries across before
   * appending.
   */
  public void addChild(Node newChild) {
    newChild.setParent(this);
    Node[] topCopy = new Node[children.length+1];
    System.arraycopy(children, 0, topCopy, 0, children.length);
    topCopy[children.length] = newChild;
    children = topCopy;
  }

  public void addChildren(Iterator iter) {
    while (iter.hasNext()) {
      addChild((Node) iter.next());
    }
  }

  public Node getChildAt(int i) {
    return children[i];
  }

  public int getChildrenCount() {
    return children.length;
  }

  /**
   * The parent drops this node from its array before the back link is cleared; a node without a
   * parent is left as is.
   */
  public void removeFromParent() {
    if (parent != null) {
      parent.removeChild(this);
      parent = null;
    }
  }

  /**
   * Matches by equals and removes only the first match. For example, with [a, b, c], removing b
   * copies a, then copies c into slot 1. If nothing matches, the array is kept.
   */
  public void removeChild(Node child) {
    boolean found = false;
    int ind = 0;
    for (int i=0; i < children.length; i++) {
      if (children[i].equals(child)) {
        found = true;
        ind = i;
        break;
      }
    }
    if (found) {
      Node[] topCopy = new Node[children.length - 1];
      System.arraycopy(children, 0, topCopy, 0, ind);
      System.arraycopy(children,
                       ind + 1,
                       topCopy,
                       ind,
                       children.length - ind - 1);
      children = topCopy;
    }
  }

  public void removeChildren() {
    children = new Node[] {};
  }

  public void reorderChildren(Object[] sortedElements, NodeUtil.Comparator comparator) {
    NodeUtil.reindex(children, sortedElements, comparator);
  }

  public void accept(Visitor v) {
    v.visit(this);
  }

  public boolean isNamed(String testName) {
    return (name != null && name.equalsIgnoreCase(testName));
  }

  public void transferChildren(Node source) {
    // Passing children.length - 1 places the source children after the last current child, for
    // example index 2 when there are three children.
    transferChildrenAfter(source, children.length - 1);
  }

  /**
   * Adds all children of a given node to this node after a given index.
   * This method cannot be used to transfer from self to self.
   */
  public void transferChildrenAfter(Node source, int index) {
    Node[] children2 = new Node[children.length + source.getChildrenCount()];
    // The prefix copy takes index + 1 entries, so index -1 puts the new children first. For
    // example, three children, index 0 and two source children give [c0, s0, s1, c1, c2].
    System.arraycopy(children, 0, children2, 0, index + 1);
    for (int i=0; i < source.getChildrenCount(); i++) {
      Node child = source.getChildAt(i);
      children2[index + 1 + i] = child;
      child.setParent(this);
    }
    System.arraycopy(children,
                     index + 1,
                     children2,
                     source.getChildrenCount() + index + 1,
                     children.length - index - 1);
    children = children2;
  }

  /**
   * Here index is the slot the first transferred child takes, and index equal to the child count
   * appends. The bounds check allows 0 through getChildrenCount().
   */
  public void transferChildrenAt(Node source, int index) {
    if (index < 0 || index > children.length)
      throw new IndexOutOfBoundsException();
    Node[] children2 = new Node[children.length + source.getChildrenCount()];
    if (index > 0) {
      System.arraycopy(children, 0, children2, 0, index);
    }
    for (int i=0; i < source.getChildrenCount(); i++) {
      Node child = source.getChildAt(i);
      children2[index + i] = child;
      child.setParent(this);
    }
    System.arraycopy(children,
                     index,
                     children2,
                     source.getChildrenCount() + index,
                     children.length - index);
    children = children2;
  }

  /**
   * Moves all children of newChild to the end of this node and returns
   * the element found among them.
   * @return ElementNode
   */
  public ElementNode transferElement(Node newChild) {
    // The element is looked up before its siblings are moved into this node.
    ElementNode newCopy = NodeUtil.findElementChild(newChild);
    transferChildren(newChild);
    return newCopy;
  }

  /**
   * @param newChild Node a child to insert
   * @param index int an index of newChild in this node to be returned by
   * getChildAt.
   * 0 creates the first child. getChildrenCount() creates the last child (after all others)
   */
  public void insertChildAt(Node newChild, int index) {
    if (index < 0 || index > children.length)
      throw new IndexOutOfBoundsException();
    // For example, with [a, b] and index 1, the result is [a, new, b].
    Node[] children2 = new Node[children.length + 1];
    if (index > 0) {
      System.arraycopy(children, 0, children2, 0, index);
    }
    children2[index] = newChild;
    newChild.setParent(this);
    System.arraycopy(children,
                     index,
                     children2,
                     1 + index,
                     children.length - index);
    children = children2;
  }

  /**
   * Returns ElementNode only. Skips all other kinds of nodes.
   */
  public Node getChildElementAt(int ind) {
    for (int i=0; i < children.length; i++) {
      if (children[i] instanceof ElementNode) {
        // ind is decremented only on element children, so ind 1 returns the second element and
        // skips any text or JSP nodes between.
        if (ind-- == 0) {
          return children[i];
        }
      }
    }
    return null;
  }

  /**
   * Uses equals and returns the first equal child's position; a null or absent node gives -1.
   */
  public int getChildIndex(Node node) {
    if (node == null) {
      return -1;
    }
    for (int i=0; i < children.length; i++) {
      if (node.equals(children[i])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Writes into the current array, so an array obtained earlier from getChildren also shows the
   * new child. The old child's parent field is not touched here.
   */
  public boolean replaceChild(Node oldChild, Node newChild) {
    int i;
    if ( (i = getChildIndex(oldChild)) != -1) {
      children[i] = newChild;
      newChild.setParent(this);
      return true;
    }
    else
      return false;
  }

  /**
   * lastIndex is the number of matching children to skip. Both -1 and 0 return the first match.
   * For example, with children named td, tr, td and lastIndex 1, the first td uses up the count,
   * tr is not counted, and index 2 is returned.
   */
  public int findChildNamedIndex(String name, int lastIndex) {
    for (int i = 0; i < getChildrenCount(); i++) {
      if (getChildAt(i).isNamed(name) && lastIndex-- <= 0) {
        return i;
      }
    }
    return -1;
  }

  public int findChildNamedIndex(String name) {
    return findChildNamedIndex(name, -1);
  }

  public Node findChildNamed(String name, int lastIndex) {
    for (int i = 0; i < getChildrenCount(); i++) {
      if (getChildAt(i).isNamed(name) && lastIndex-- <= 0) {
        return getChildAt(i);
      }
    }
    return null;
  }

  /**
   * Scans every child and keeps the last one with the name, or null if none has it.
   */
  public Node findLastChildNamed(String name){
    Node lastNode = null;
    for (int i = 0; i < getChildrenCount(); i++){
      if(getChildAt(i).isNamed(name)){
        lastNode = getChildAt(i);
      }
    }
    return lastNode;
  }

  public Node findChildNamed(String name) {
    return findChildNamed(name, -1);
  }

  public Node findFirstChildNamed(String name) {
    return findChildNamed(name, 0);
  }

  public Node findSecondChildNamed(String name) {
    return findChildNamed(name, 1);
  }

  public Node[] getChildren() {
    return children;
  }

  public void setChildren(Node[] children) {
    // Parent links are set by walking the argument array, while the stored array comes from
    // SBMUtil.arrayCopy.
    this.children = (Node[]) SBMUtil.arrayCopy(children);
    for (int i=0; i < children.length; i++) {
      children[i].setParent(this);
    }
  }

  /**
   * Returns this node's parent's children array or the array containing
   * itself if parent is null..
   * @return Node[]
   */
  public Node[] getSiblings() {
    if (getParent() != null) {
      return getParent().getChildren();
    } else {
      return new Node[] {this};
    }
  }

  public ElementNode findElementByAttr(String name,
                                       String attrName,
                                       String attrValue) {
    SearchVisitor sv =
        new SearchVisitor(new ElementSearcher(name, attrName, attrValue));
    accept(sv);
    Vector elems = sv.getFoundNodes();
    // Returns the first node the search collected, cast to ElementNode, or null when nothing was
    // found.
    return !elems.isEmpty() ? (ElementNode) elems.get(0) : null;
  }

  public Vector findDescendants(Searcher searcher) {
    SearchVisitor sv = new SearchVisitor(searcher);
    accept(sv);
    return sv.getFoundNodes();
  }

  public Node findDescendant(Searcher searcher) {
    Vector elems = findDescendants(searcher);
    return elems.isEmpty() ? null : (Node) elems.get(0);
  }

  public Vector findElements(String name) {
    return findDescendants(new ElementSearcher(name));
  }

  public ElementNode findElement(String name) {
    return (ElementNode) findDescendant(new ElementSearcher(name));
  }

  public void dump() {
    DumpVisitor dv = new DumpVisitor();
    accept(dv);
  }

  public int getHeight() {
    // Counts this node and each ancestor, so a root has height 1 and its child 2.
    return getParent() != null ? 1 + getParent().getHeight() : 1;
  }
}
