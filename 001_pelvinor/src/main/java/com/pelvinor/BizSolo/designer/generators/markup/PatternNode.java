package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
  * PatternNode to be used as pattern for a PatternMatcher.
  * PatternNodes are pattern (actually element) matchers. Made of a target pattern
  * (Node) and taking a small set of matching rules from the PatternNode Class,
  * they are used in combination with a matching Node tree and the
  * PatternMatcher Class to work as a matching Node tree pattern when proceding
  * to a match.
  * See the PatternMatcher Class for details.
  *
  * PatternNode is also the base Class for the
  * ExpressionPatternNode Class. Ordinary PatternNode match
  * elements based on tag name, ExpressionPatternNode match
  * elements based on evaluation of a boolean conditional expression.
  *
  * @see PatternMatcher
  * @see Node
  * @see Matcher
  * @see ExpressionPatternNode
*/
public class PatternNode extends BasicNode 
{
	/**
	 * Index, in the roots array, for pattern tree root.
	 */
	static public final int ROOT_INDEX = 0;
	/**
	 * Index, in the roots array, for pattern tree focus.
	 */
	static public final int FOCUS_INDEX = 1;
	// Typical use: roots = new PatternNode[2]; PatternNode.create(patternSpecificationElement, roots);

	static public final String PATTERN_TAG = "?pattern";
	// Nodes with this tag are of the predicative kind, ie built out of a
	// conditional expression.

	static public final String EXPR_ATTR = "expression";
	// Assuming PATTERN_TAG nodes are ElementNode with an attribute EXPR_ATTR, the latter
	// holds the conditional expression.

	static public final String NODE_CLASS_ATTR = "nodeclass";

	static public final String FOCUS_ATTR = "focus";
	// PATTERN_TAG Nodes marked with FOCUS_ATTR set to true become the focus.

	/**
	 * The original Node used as pattern for matchings.
	 */
	protected Node pattern;
	/**
	 * The Node(s) matched by this PatternNode pattern when the pattern was found, otherwise null.
	 */
	protected Node[] match;

	/**
	 * Builds the pattern tree depth-first. Each recursive call leaves its subtree in
	 * roots[ROOT_INDEX], so the parent must read that slot before the next child overwrites it.
	 * The same array is filled and returned. The focus slot is written only for PATTERN_TAG nodes
	 * marked as focus. A node visited later overwrites an earlier one, so a marked descendant
	 * beats a marked ancestor. If nothing is marked, the caller's value is left unchanged.
	 */
	static public PatternNode[] create(Node node, PatternNode[] roots)
	{
		// On entry roots must be non-null of size 2.
		// On return roots contains root and focus.
		PatternNode root;

		if (PATTERN_TAG.equals(node.getName())) 
		{
			root = new ExpressionPatternNode(node);
			// Boolean.valueOf is true only for "true" in any case. A missing attribute (null) or
			// any other text leaves the focus unset.
			if ((node instanceof ElementNode) && 
				(Boolean.valueOf(((ElementNode) node).getAttributeValue(FOCUS_ATTR)).booleanValue()))
			{
				roots[1] = root;  // Store as new focus
			}
		} 
		else 
		{
			root = new PatternNode(node);
		}
		for (int i = 0; i < node.getChildrenCount(); i++) 
		{
			roots = create(node.getChildAt(i), roots);
			// This read must follow the recursive call directly, because the next call reuses the
			// same slot.
			root.addChild(roots[ROOT_INDEX]);
		}
		// Set only after the loop, because every child call overwrites this slot.
		roots[ROOT_INDEX] = root;
		return roots;
	}


	protected PatternNode(Node pattern) 
	{
		this.pattern = pattern;
	}


	/**
	 * Get the original Node used as pattern for matchings.
	 *
	 * @return a Java Node Object
	 */
	public Node getPattern() 
	{
		return pattern;
	}

	/**
	 * Get the Node that was matched by this PatternNode pattern when the pattern
	 * was found, otherwise null.
	 * For most PatternNode specializations the array returned contains 0 or 1 Node only.
	 * For some specializations it could contain more than 1 element.
	 *
	 * @return an array of Java Node Objects
	 */
	public Node[] getMatch() 
	{
		return match;
	}

	/**
	 * Indicate if this PatternNode is matchable.
	 *
	 * @return a boolean value (true 'is matchable')
	 * @see #isMatchable(Node node)
	 */
	public boolean isMatchable() 
	{
		return isMatchable(pattern);
	}

	/**
	 * Indicate if this PatternNode is an ignorable Node.
	 *
	 * @return a boolean value (true 'is ignorable')
	 * @see #isIgnorable(Node node)
	 */
	public boolean isIgnorable() 
	{
		return isIgnorable(pattern);
	}


	/**
	 * Indicate if node matchable.
	 * Override this method to fine tune subclasses of PatternNode. Default is
	 * true for all Nodes except DocumentNode.
	 * Only matchable PatternNodes are taken into account for the matching process. Others
	 * are ignored.
	 *
	 * @param node is the Java Node Object
	 * @return a boolean value (true 'is matchable')
	 * @see DocumentNode
	 * @see #isIgnorable(Node node)
	 * @see Node
	 */
	public boolean isMatchable(Node node) 
	{
		return (!(node instanceof DocumentNode));
	}

	/**
	 * Indicate whether is Ignorable or not.
	 * Override this method to fine tune subclasses of PatternNode. Default is
	 * true for CharDataNode only.
	 * Ignorable nodes are skipped in the match process.
	 *
	 * @param node is the Java Node Object
	 * @return a boolean value (true 'is ignorable')
	 * @see CharDataNode
	 * @see #isMatchable(Node node)
	 * @see Node
	 */
	public boolean isIgnorable(Node node) 
	{
		return (node instanceof CharDataNode);
	}

	/**
	 * Indicate if this PatternNode and all its children have been matched.
	 *
	 * @return a boolean value (true 'is matched')
	 */
	public boolean matched() 
	{
		// A pattern that is not matchable, or is ignorable, counts as matched by itself, but its
		// whole subtree must still be matched.
		if (!isMatchable() || isIgnorable() || nodeMatched())
		{ 
			for (int i = 0; i < this.getChildrenCount(); i++) 
			{
				// The cast holds because create only ever adds PatternNodes as children.
				if (!((PatternNode) getChildAt(i)).matched()) 
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Perform matching of this PatternNode, using the Matcher object and the Node specified.
	 * To match we check on the state of match attribute first, next on matchNode
	 * performed with the PatternNode target pattern and the node.
	 * matchChildren is used next for matching on child nodes. If the children
	 * matched, the parent PatternNode is matched on the parent node if not already done.
	 *
	 * @param  matcher is a PatternMatcher object (for all parameters listed below)
	 * @param  node is a model Node tree.
	 * @param  addNode is a boolean status allowing to register the node as a match even when
	 *         this PatternNode itself does not match it.
	 * @return a boolean value, true if this PatternNode has been finally matched, false otherwise
	 * @see PatternMatcher
	 * @see #nodeMatched()
	 * @see #matchNode(Matcher matcher, Node node)
	 * @see #unmatch(Matcher matcher)
	 * @see #matchChildren(Matcher matcher, Node node)
	 */
	public boolean match(Matcher matcher, Node node, boolean addNode) 
	{
		// A pattern already matched is not matched again and just reports true. A null node with
		// no previous match gives false.
		if ((node != null) && (match == null)) 
		{
			if (matchNode(matcher, node)) 
			{ // Can override. Match only this one, all ranges of this one, ...

				// If the children fail, this node's own match is cleared too, so a partial subtree
				// match is never kept.
				if (matchChildren(matcher, node)) 
				{
					// Only climbs when the model parent is not yet in the matcher. matchParent
					// passes addNode true, so the parent pattern records that node even if its own
					// test fails.
					if ((getParent() != null) && !matcher.containsMatch(node.getParent())) 
					{
						matchParent(matcher, node);
					}
					return (match != null);
				}
				unmatch(matcher);
				return (match != null);
			}

			// The node is registered before the children are tried. Children that match below then
			// find their parent already in the matcher and do not call matchParent back into this
			// node, which stops the recursion from looping upward again.
			if (addNode) 
			{
				matcher.addMatch(new Node[]{
						node});
				if (matchChildren(matcher, node)) 
				{
					if ((getParent() != null) && !matcher.containsMatch(node.getParent())) 
					{
						matchParent(matcher, node);
					}
				}
				else
				{
					unmatch(matcher); // Revert
				}
			}
		}
		return (match != null);
	}

	/**
	 * Indicate if this PatternNode instance has already been matched.
	 *
	 * @return a boolean value (true 'is matched')
	 */
	protected boolean nodeMatched() 
	{
		return (match != null);
	}

	/**
	 * Perform matching of this PatternNode pattern target only, using the Matcher object and the Node specified.
	 * Override this method in the subclasses to run alternate matching algorithms.
	 * By default it uses the matchNode method of the Matcher.
	 * If the match succeeded, this PatternNode match attribute is set to the matching Node specified.
	 *
	 * @param  matcher is a PatternMatcher object
	 * @param  node is a model Node tree.
	 * @return a boolean value, true if match succeeded, false otherwise
	 * @see PatternMatcher
	 */
	protected boolean matchNode(Matcher matcher, Node node) 
	{ 
		if (matcher.matchNode(pattern, node)) 
		{
			// match is set and the node registered before the children are tried, so a child's
			// upward check sees this node as already matched.
			match = new Node[]{
					node};
			matcher.addMatch(node);
			return true;
		}
		return false;
	}


	/**
	 * Perform matching of this PatternNode children, using the Matcher object and the Node specified.
	 * Internally calls matchChildrenSection.
	 *
	 * @param  matcher is a PatternMatcher object
	 * @param  node is a model Node tree.
	 * @return a boolean value, true if all children matched, false otherwise
	 * @see PatternMatcher
	 * @see #matchChildrenSection(Matcher matcher, Node node, int nodeFrom, int nodeTo, int patternFrom, int patternTo)
	 */
	protected boolean matchChildren(Matcher matcher, Node node) 
	{
		return matchChildrenSection(matcher, node, 0, node.getChildrenCount(), 0, this.getChildrenCount());
	}

	/**
	 * Perform matching of this PatternNode children partial section, using the Matcher object and the Node specified.
	 * If all child PatternNodes in the range specified succeeded in finding a match, true is returned.
	 * Two ranges are searched for a match: the model node tree children from startChild index to
	 * endChild - 1, and the PatternNode children from startPattern to endPattern - 1.
	 *
	 * @param  matcher is a PatternMatcher object
	 * @param  node is a model Node tree.
	 * @param startChild is the lower range boundary of the model node tree children
	 * @param endChild is the upper range boundary of the model node tree children
	 * @param startPattern is the lower range boundary of all the PatternNode children candidates for a match
	 * @param endPattern is the upper range boundary of all the PatternNode children candidates for a match
	 * @return a boolean value, true if all patterns within the range specified have been matched, false otherwise
	 * @see PatternMatcher
	 * @see #unmatchChildrenSection(Matcher matcher, int patternFrom, int patternTo)
	 * @see #getChildAt(int index)
	 */
	protected boolean matchChildrenSection(Matcher matcher, Node node, int startChild, int endChild, int startPattern, int endPattern) 
	{
		// tnp makes pattern children match in document order. For example, with patterns A and B
		// and model children b then a: b fails A, matches B, and tnp becomes 2. No pattern is left
		// for a, so A stays unmatched and the section fails.
		int tnp = startPattern;
		for (int child = startChild; child < endChild; child++) 
		{
			// Skips DocumentNodes and CharDataNodes (with the default rules) and any model child
			// the matcher already holds.
			if (isMatchable(node.getChildAt(child)) && !isIgnorable(node.getChildAt(child)) && !matcher.containsMatch(node.getChildAt(child))) 
			{ // For each child !in match
				for (int np = tnp; np < endPattern; np++) // For each pattern !with a match
				if (!((PatternNode) getChildAt(np)).nodeMatched())
				{ // Trying to match pattern np
					if (((PatternNode) getChildAt(np)).match(matcher, node.getChildAt(child), false)) 
					{ // it has been matched!
						tnp = np+1;
						break;
					}
				}
			}
		}
		boolean matched = true;
		int i;
		// Every pattern in the range must be matched together with its subtree. An empty pattern
		// range always succeeds.
		for (i = startPattern; i < endPattern; i++) 
		{
			if (!((PatternNode) getChildAt(i)).matched()) 
			{
				matched = false;
				break;
			}
		}
		if (!matched) 
		{
			// All patterns in the range are reverted, including those that did match, so the
			// matcher keeps no partial result.
			unmatchChildrenSection(matcher, startPattern, endPattern);
			return false;
		}
		return true;
	}

	/**
	 * Unmatch the PatternNode children within the range specified.
	 *
	 * @param  matcher is a PatternMatcher object
	 * @param patternFrom is the lower range boundary of possible unmatched PatternNode children
	 * @param patternTo is the upper range boundary of all possible unmatched PatternNode children
	 * @see PatternMatcher
	 * @see #getChildAt(int index)
	 * @see #unmatch(Matcher matcher)
	 */
	protected void unmatchChildrenSection(Matcher matcher, int patternFrom, int patternTo) 
	{ // Did not match
		for (int np = patternFrom; np < patternTo; np++) 
		{
			((PatternNode) getChildAt(np)).unmatch(matcher);
		}
	}

	/**
	 * Remove the match attribute from the matcher specified.
	 * The match attribute is set to null.
	 *
	 * @param  matcher is a PatternMatcher object
	 * @see PatternMatcher
	 */
	protected void unmatch(Matcher matcher) 
	{
		// Only this node's own match is cleared. Its children keep theirs unless they are reverted
		// separately.
		matcher.removeMatch(match);
		match = null;
	}

	/**
	 * Match this PatternNode parent on the node parent specified.
	 *
	 * @param  matcher is a PatternMatcher object
	 * @param matching is a model Node to match
	 * @see PatternMatcher
	 * @see #getParent()
	 * @see #match(Matcher matcher, Node node, boolean addNode)
	 */
	protected void matchParent(Matcher matcher, Node matching) 
	{
		// Try assuming this node in match is part of, as a subchild, the entity match
		((PatternNode) getParent()).match(matcher, matching.getParent(), true);
	}

	/**
	 * Implements the Visitor design pattern, so that this PatternNode can
	 * accept a Visitor object.
	 *
	 * @param  visitor is a Visitor object.
	 * @see Visitor
	 */
	public void accept(Visitor visitor) 
	{
		visitor.visit(this);
	}

	/**
	 * Indicate if this PatternNode matching includes its children.
	 *
	 * @return a boolean value
	 */
	public boolean matchIncludesChildren() 
	{
		// RemoveVisitor reads this. When it is true, a matched node is removed even if it has
		// element children.
		return false;
	}

	/**
	 * Get the first Node matched by the PatternNode whose pattern has the name specified as parameter.
	 *
	 * @param  name is a String value containing the pattern name to match on.
	 * @return a Node that was matched, or null.
	 * @see #accept(Visitor visitor)
	 * @see Visitor
	 * @see Searcher
	 * @see SearchVisitor
	 */
	public Node firstPatternNamed(final String name) 
	{
		SearchVisitor visitor = new SearchVisitor(
			new Searcher() 
			{
				public boolean predicate(Node node) 
				{
					if (node instanceof PatternNode) 
					{
						return ((PatternNode) node).getPattern().isNamed(name);
					}
					return false;
				}

				public boolean accumulate() 
				{
					return false;
				}
			});
		this.accept(visitor);
		// accumulate is false, so the search does not descend below the first pattern with that
		// name. A named pattern with no match gives null instead of looking further.
		if (visitor.getFoundNodes().size() == 0) 
		{
			return null;
		} 
		else 
		{
			Node[] matches = ((PatternNode)visitor.getFoundNodes().get(0)).getMatch();
			if (matches != null) 
			{
				return matches[0];
			}
			return null;
		}
	}

	/**
	 * Get the first Node matched for the first child of this PatternNode.
	 *
	 * @return a Node Object, null if none
	 * @see #getChildAt(int index)
	 */
	public Node getFirstMatch() 
	{
		PatternNode patternNode = (PatternNode) getChildAt(0);
		if (patternNode == null) return null;

		Node[] matches = patternNode.getMatch();
		if (matches != null && matches.length != 0) 
		{
			return matches[0];
		}
		return null;
	}

	/**
	 * Get the final matched Node for this PatternNode named "name".
	 *
	 * @return a Node Object, null if not found
	 * @see #accept(Visitor visitor)
	 * @see Visitor
	 * @see Searcher
	 * @see SearchVisitor
	 */
	public Node getMatchNamed(final String name) 
	{
		SearchVisitor visitor = new SearchVisitor(
			new Searcher() 
			{
				public boolean predicate(Node node) 
				{
					// The cast assumes every visited node is a PatternNode, which holds when the
					// search starts on a tree built by create.
					PatternNode patternNode = (PatternNode) node;
					Node[] matches = patternNode.getMatch();
					if (matches == null) return false;

					for (int i = 0; i < matches.length; i++) 
					{
						if (((Node) matches[i]).isNamed(name)) 
						{
							return true;
						}
					}
					return false;
				}

				public boolean accumulate() 
				{
					return false; // for now no need to go down deeper!
				}
			});
		this.accept(visitor);
		Vector v = visitor.getFoundNodes();
		if (v.size() == 0) 
		{
			return null;
		} 
		else 
		{
			// matches is not null here, because the predicate only accepts patterns with a match
			// that has this name.
			Node[] matches = ((PatternNode)v.get(0)).getMatch();
			for (int i = 0; i < matches.length; i++) 
			{
				if (matches[i].isNamed(name)) 
				{
					return matches[i];
				}
			}
			return null;
		}
	}

	/**
	 * Get the first matched Node accepted by the Searcher specified.
	 *
	 * @return a Node Object, null if not found
	 * @see #accept(Visitor visitor)
	 * @see Visitor
	 * @see Searcher
	 * @see SearchVisitor
	 */
	public Node searchMatch(final Searcher matchSearcher) 
	{
		SearchVisitor visitor = new SearchVisitor(
			new Searcher() 
			{
				public boolean predicate(Node node) 
				{
					PatternNode patternNode = (PatternNode) node;
					Node[] matches = patternNode.getMatch();
					if (matches == null) return false;

					for (int i = 0; i < matches.length; i++) 
					{
						if (matchSearcher.predicate(matches[i])) 
						{
							return true;
						}
					}
					return false;
				}

				public boolean accumulate() 
				{
					return false; // for now no need to go down deeper!
				}
			});
		this.accept(visitor);
		Vector v = visitor.getFoundNodes();
		if (v.size() == 0) 
		{
			return null;
		} 
		else 
		{
			Node[] matches = ((PatternNode)v.get(0)).getMatch();
			for (int i = 0; i < matches.length; i++) 
			{
				if (matchSearcher.predicate(matches[i])) 
				{
					return matches[i];
				}
			}
			return null;
		}
	}

	/**
	 * Get the top most matched Node for this PatternNode.
	 *
	 * @return a Node Object, null if nothing matched
	 * @see #accept(Visitor visitor)
	 * @see Visitor
	 * @see Searcher
	 * @see SearchVisitor
	 */
	public Node getHighestMatch() 
	{
		// Pre-order visiting with accumulate false makes element 0 the matched pattern nearest the
		// root. Index [0] exists because the predicate requires a non-empty match.
		SearchVisitor visitor = new SearchVisitor(
			new Searcher() 
			{
				public boolean predicate(Node node) 
				{
					PatternNode patternNode = (PatternNode) node;
					Node[] matches = patternNode.getMatch();
					if (matches == null || matches.length == 0) return false;
					else return true;
				}

				public boolean accumulate() 
				{
					return false; // for now no need to go down deeper!
				}
			});
		this.accept(visitor);
		Vector v = visitor.getFoundNodes();
		if (v.size() == 0) 
		{
			return null;
		} 
		else 
		{
			return ((PatternNode)v.get(0)).getMatch()[0];
		}
	}
}
