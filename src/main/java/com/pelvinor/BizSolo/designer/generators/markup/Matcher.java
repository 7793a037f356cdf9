package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * The Matcher class compares a document tree to a pattern tree.
 * 
 * The pattern tree is built from a parsed pattern document with PatternNode.create(),
 * which also determines the pattern's "match focus" node.
 * 
 * The focus may be moved to another node of the pattern tree with findFocus().
 * 
 * A match is performed by calling match() with a node of the document tree, which is
 * matched against the current focus of the pattern.
 * 
 */
public class Matcher {
	protected PatternNode root;
	protected PatternNode focus;
	/**
	 * Duplicates are allowed. remove drops only the first equal entry, and lookups use equals.
	 */
	protected Vector matches = new Vector();

	public static Matcher createMatcher(String pattern) {
		Node patternRoot = NodeUtil.parseDocument(pattern);
		PatternNode[] patterns = new PatternNode[2];
		patterns = PatternNode.create(patternRoot, patterns);
		Matcher matcher = new Matcher(patterns);
		return matcher;
	}
	
	/**
	 * PatternNode.create fills index 0 with the pattern root and index 1 with the match focus.
	 */
	public Matcher(PatternNode []patterns) {
		this.root = patterns[0];
		this.focus = patterns[1];
	}
	
	public Matcher(String pattern) {
		Node patternRoot = NodeUtil.parseDocument(pattern);
		PatternNode[] patterns = new PatternNode[2];
		patterns = PatternNode.create(patternRoot, patterns);
		this.root = patterns[0];
		this.focus = patterns[1];
	}

	/**
	 * Finds the patternFocus node in the whole pattern tree.
	 * @param patternFocus The node to be searched
	 * @return True if found.
	 */
	public boolean findFocus(final Node patternFocus) {
		// This is an identity comparison, so patternFocus must be the very node instance from the
		// parsed pattern, not an equal copy. Every visited node is cast to PatternNode.
		SearchVisitor sv = new SearchVisitor(new Searcher() {
			@Override
			public boolean predicate(Node node) {
				return patternFocus == ((PatternNode) node).getPattern();
			}

			@Override
			public boolean accumulate() {
				return false;
			}
		});
		this.root.accept(sv);
		Vector nodes = sv.getFoundNodes();
		// Only the first found node becomes the focus. If none is found, the focus is left
		// unchanged.
		if (!nodes.isEmpty()) {
			this.focus = (PatternNode) nodes.get(0);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches the specified node to the current focus of the pattern.
	 */
	public void match(Node toMatch) {
		this.focus.match(this, toMatch, false);
	}

	/**
	 * Adds a match.
	 * @param match The match to be added.
	 */
	public void addMatch(Node match) {
		this.matches.add(match);
	}

	/**
	 * Removes a match.
	 * @param match The match to be removed.
	 */
	public void removeMatch(Node match) {
		this.matches.remove(match);
	}

	/**
	 * Adds an array of matches.
	 * @param match The array of matches to be added.
	 */
	public void addMatch(Node match[]) {
		for (int i = 0; i < match.length; i++) {
			this.matches.add(match[i]);
		}
	}

	/**
	 * Removes an array of matches.
	 * @param match The array of matches to be removed.
	 */
	public void removeMatch(Node match[]) {
		// A null array is ignored here.
		if (match != null) {
			for (int i = 0; i < match.length; i++) {
				this.matches.remove(match[i]);
			}
		}
	}

	/**
	 * Checks if the Matcher has the match.
	 * @param match The match to be checked.
	 * @return True if found.
	 */
	public boolean containsMatch(Node match) {
		return this.matches.contains(match);
	}

	/**
	 * Determines whether the pattern has been matched.
	 * @return True if the root of the pattern has been matched.
	 */
	public boolean matched() {
		// Reports the state of the root, not of the current focus.
		return this.root.matched();
	}

	/**
	 * Access the root of the pattern.
	 * @return The root node of the pattern tree.
	 */
	public PatternNode getPattern() {
		return this.root;
	}

	/**
	 * Only constrains pairs of elements, and anything else passes. A null attribute list in the
	 * pattern matches any element. Otherwise the candidate must have every pattern attribute and
	 * may carry extra ones.
	 */
	private boolean matchAttributes(Node pattern, Node toMatch) {
		if (pattern instanceof ElementNode && toMatch instanceof ElementNode) {
			Vector patternAttrs = ((ElementNode) pattern).getAttributes();
			if (patternAttrs == null) {
				return true;
			}
			for (int i = 0; i < patternAttrs.size(); i++) {
				if (!((ElementNode) toMatch)
						.hasAttribute((Attribute) patternAttrs.get(i))) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean matchNode(Node pattern, Node toMatch) {
		// The name is checked first, and attributes are compared only if it matches.
		return (pattern.isNamed(toMatch.getName()) && matchAttributes(pattern,
				toMatch));
	}
}
