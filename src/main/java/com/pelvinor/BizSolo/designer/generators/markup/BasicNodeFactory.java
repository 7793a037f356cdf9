/*
 * Builds a node tree from a flat stream of parse events: start tags become ElementNodes with id 1,
 * while character data and JSP code become CharDataNode and JspNode with id 2. buildDocument
 * pushes each new node onto a stack. An end tag pops nodes back to the nearest open element of the
 * same name and makes them its children, so elements never closed stay as siblings of what
 * followed them. Whatever remains above the DocumentNode at the end becomes its top-level
 * children.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

public class BasicNodeFactory implements NodeFactory {
  public BasicNodeFactory() {
  }

  public Node createNode(ElementStart elStart) {
    ElementNode tn = new ElementNode();
    tn.setSelfClosed(elStart.isSelfClosed());
    // Id 1 marks nodes an end tag may close; endFitsNode checks for it.
    tn.setId(1);
    tn.setName(elStart.getName());
    tn.setAttributes(elStart.getAttributes());
    return tn;
  }

  public Node createNode(String charData) {
    CharDataNode tn = new CharDataNode();
    tn.setId(2);
    tn.setName("CHARDATA");
    tn.setCharData(charData);
    return tn;
  }

  public Node createNode(JspCode jspCode) {
    JspNode node = new JspNode();
    node.setId(2);
    node.setName("JSP");
    node.setCode(jspCode.getCode());
    return node;
  }

  /**
   * A node fits only if it is an open, non-self-closed element with id 1 whose name equals the end
   * tag's name ignoring case, so </TD> closes an open td.
   */
  protected static boolean endFitsNode(ElementEnd elEnd, Node node) {
    if (node instanceof ElementNode) {
      if ( ( (ElementNode)node).isClosed() ||
          ( (ElementNode)node).isSelfClosed()) {
        return false;
      }
      return node.getId() == 1 ?
          elEnd.getName().equalsIgnoreCase(node.getName()) : false;
    }
    else {
      return false;
    }
  }

  /**
   * Stack is used as a parse buffer. Once an entire element is collected
   * (there is the ElementEnd) it is compressed into a single node,
   * which is then on top of the stack.
   * @param factory NodeFactory
   * @param iter Iterator
   * @return DocumentNode
   */
  public static DocumentNode buildDocument(NodeFactory factory, Iterator iter) {
    Stack stack = new Stack();
    Object parsedObj;
    Node node;
    DocumentNode doc = new DocumentNode();
    stack.push(doc);
    while (iter.hasNext()) {
      parsedObj = iter.next();
      if (parsedObj instanceof ElementStart) {
        node = factory.createNode( (ElementStart)parsedObj);
        stack.push(node);
      }
      else if (parsedObj instanceof ElementEnd) {
        Vector children = new Vector();
        // Popped nodes are inserted at the front to keep document order. For "<a>x<b>y</a>", the
        // end tag pops y, b and x into a, leaving b as an unclosed, childless sibling of x and y.
        while (!stack.isEmpty() && !endFitsNode( (ElementEnd) parsedObj,
            (Node) stack.peek())) {
          children.add(0, stack.pop());
        }
        if (!stack.isEmpty()) {
          // The peeked node is an open element, since endFitsNode accepted it. It stays on the
          // stack as one node now holding its children.
          ElementNode pop = (ElementNode) stack.peek();
          pop.setClosed(true);
          pop.addChildren(children.iterator());
        }
        else {
          // an end tag without a matching start is kept as character data
          for (int i=0; i < children.size(); i++) {
            // The DocumentNode never fits an end tag, so an unmatched end tag pops the whole stack
            // including the document. Pushing the saved nodes back in order restores the document
            // at the bottom.
            stack.push(children.get(i));
          }
          stack.push(factory.createNode(parsedObj.toString()));
        }
      }
      else if (parsedObj instanceof String) { //CharData
        stack.push(factory.createNode( (String) parsedObj));
      }
      else if (parsedObj instanceof JspCode) {
        stack.push(factory.createNode( (JspCode) parsedObj));
      }
      else {
        // Unknown event types are reported and dropped, and the loop continues with the next
        // event.
        System.err.println("ERROR: Unexpected parsed object of class " +
                           parsedObj.getClass().getName());
      }
    }
    Vector docLevel = new Vector();
    // Stopping at size 1 leaves the DocumentNode behind, and front insertion keeps the top-level
    // nodes in order.
    while (stack.size() > 1) {
      docLevel.add(0, stack.pop());
    }
    doc.addChildren(docLevel.iterator());
    return doc;
  }
}
