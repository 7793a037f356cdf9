package com.pelvinor.BizSolo.designer.generators.markup;

/**
  * Visitor interface to parse a DocumentNode tree. This is used to
  * implement the Visitor design pattern and allow tree composition
  * independent behavior.
  *
  * All known node types are listed below.
  *
  * @see DocumentNode
  * @see PatternMatcher
  * @see Node
  *
*/
public interface Visitor 
{
	/**
	 * Visit a BasicNode
	 *
	 * @param node is an object which implements the Node interface
	 * @see Node
	 */
	public void visit(BasicNode node);

	/**
	 * Visit an ElementNode
	 *
	 * @param node is an object which implements the Node interface
	 * @see ElementNode
	 * @see Node
	 */
	public void visit(ElementNode node);

	/**
	 * Visit a CharDataNode
	 *
	 * @param node is an object which implements the Node interface
	 * @see CharDataNode
	 * @see Node
	 */
	public void visit(CharDataNode node);

	/**
	 * Visit a JspNode
	 *
	 * @param node is an object which implements the Node interface
	 * @see JspNode
	 * @see Node
	 */
	public void visit(JspNode node);

	/**
	 * Visit a DocumentNode
	 *
	 * @param node is an object which implements the Node interface
	 * @see DocumentNode
	 * @see Node
	 */
	public void visit(DocumentNode node);

	/**
	 * Visit a PatternNode
	 *
	 * @param node is an object which implements the Node interface
	 * @see PatternNode
	 * @see Node
	 */
	public void visit(PatternNode node);
}
