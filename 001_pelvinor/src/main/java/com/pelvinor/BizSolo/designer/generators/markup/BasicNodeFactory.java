/*
 * Builds a document tree from the flat sequence of parse objects, using a stack whose bottom is
 * the document node. Start tags, character data and JSP code are turned into nodes by a
 * NodeFactory and pushed onto the stack. An end tag pops nodes until an open element with the same
 * name is on top, and that element adopts them as its children. Whatever remains on the stack
 * becomes the document's children.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * BasicNodeFactory provide a basic implementation of a factory for nodes that
 * will construct a document from a set of parse output.
 * 
 * 
 */
public class BasicNodeFactory implements NodeFactory {
	@Override
	public Node createNode(ElementStart es) {
		ElementNode rVal = new ElementNode();

		rVal.setSelfClosed(es.isSelfClosed());
		// Id 1 marks element nodes; endFitsNode only matches nodes with this id, while text and
		// JSP nodes get 2.
		rVal.setId(1);
		rVal.setName(es.getName());
		rVal.setAttributes(es.getAttributes());

		return rVal;
	}

	@Override
	public Node createNode(String str) {
		CharDataNode rVal = new CharDataNode();

		rVal.setId(2);
		rVal.setName("CHARDATA");
		rVal.setCharData(str);

		return rVal;
	}

	@Override
	public Node createNode(JspCode jc) {
		JspNode rVal = new JspNode();

		rVal.setId(2);
		rVal.setName("JSP");
		rVal.setCode(jc.getCode());

		return rVal;
	}

	/**
	 * Example: end tag "DIV" fits an open, not self-closed element named "div", but not one
	 * already closed by an earlier end tag.
	 */
	protected static boolean endFitsNode(ElementEnd ee, Node node) {
		boolean rVal;
		if (node instanceof ElementNode) {
			if (!((ElementNode) node).isClosed()
					&& !((ElementNode) node).isSelfClosed())
				rVal = (node.getId() == 1 ? ee.getName().equalsIgnoreCase(
						node.getName()) : false);
			else
				rVal = false;
		} else
			rVal = false;
		return rVal;
	}

	public static DocumentNode buildDocument(NodeFactory f, Iterator i) {
		boolean z = com.pelvinor.BizSolo.designer.generators.markup.BasicNode.z;
		Stack s = new Stack();
		DocumentNode dn = new DocumentNode();

		s.push(dn);
		while (i.hasNext()) {
			Object o = i.next();

			if (o instanceof ElementStart) {
				Node n = f.createNode((ElementStart) o);
				s.push(n);
				if (!z)
					continue;
			}

			if (o instanceof ElementEnd) {
				Vector tmpNodes = new Vector();
				ElementEnd ee = (ElementEnd) o;
				// pop until the matching open element is on top
				while (!s.isEmpty() && !endFitsNode(ee, (Node) s.peek())) {
					// Inserting at index 0 keeps the popped nodes in document order.
					tmpNodes.add(0, s.pop());
					if (z)
						break;
				}
				if (!s.isEmpty()) {
					((ElementNode) s.peek()).setClosed(true);
					((ElementNode) s.peek()).addChildren(tmpNodes.iterator());
				} else {
					// no matching start: restore the stack and keep the end tag as text
					int idx = 0;
					while (idx < tmpNodes.size()) {
						s.push(tmpNodes.get(idx));
						idx++;
						if (z)
							break;
					}

					// An unmatched end tag is kept as a text node built from its markup.
					s.push(f.createNode(o.toString()));
				}
				if (!z)
					continue;
			}

			if (o instanceof String) {
				Node n = f.createNode((String) o);
				s.push(n);
				if (!z)
					continue;
			}

			if (o instanceof JspCode) {
				s.push(f.createNode((JspCode) o));
				if (!z)
					continue;
			}

			System.err.println("ERROR: Unexpected parsed object of class "
					+ o.getClass().getName());
			if (z)
				break;
		}

		Vector v = new Vector();
		// Size 1 leaves only the document node; every node above it becomes its child, in order.
		while (s.size() > 1) {
			v.add(0, s.pop());
			if (z)
				break;
		}
		dn.addChildren(v.iterator());

		return dn;
	}
}
