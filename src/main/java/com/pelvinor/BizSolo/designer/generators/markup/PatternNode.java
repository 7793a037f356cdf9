/*
 * Builds a tree of PatternNode objects mirroring a pattern tree of markup nodes, then matches it
 * against a target tree with a Matcher, which judges whether two nodes correspond and keeps the
 * set of target nodes already claimed. Matching starts with one pattern node and one target node:
 * it claims the node, fits the pattern's children to the target's children in order, then climbs
 * to the parent pattern and the target's parent. After matching, the lookup methods walk the
 * pattern tree with a SearchVisitor to fetch matched target nodes by name, by predicate or by
 * position.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

public class PatternNode
  extends BasicNode
{
  /**
   * Slot indexes of the array that create fills: slot 0 carries the built subtree and slot 1 the
   * focus pattern.
   */
  public static final int ROOT_INDEX = 0;
  public static final int FOCUS_INDEX = 1;
  public static final String PATTERN_TAG = "?pattern";
  public static final String EXPR_ATTR = "expression";
  public static final String NODE_CLASS_ATTR = "nodeclass";
  public static final String FOCUS_ATTR = "focus";
  /**
   * The markup node this pattern node stands for.
   */
  protected Node pattern;
  /**
   * Null while unmatched; matchNode sets it to a one-element array holding the claimed target
   * node.
   */
  protected Node[] match;
  
  /**
   * Callers pass an array of at least two slots. It is reused through the recursion, so each child
   * call overwrites slot 0 with that child's subtree, which is attached at once, and slot 0 holds
   * this node's root only on return. Example: for pattern a with children b and c, slot 0 holds
   * b's node, then c's, then a's node with both attached.
   */
  public static PatternNode[] create(Node patternRoot, PatternNode[] patterns)
  {
    PatternNode root;
    if ("?pattern".equals(patternRoot.getName()))
    {
      root = new ExpressionPatternNode(patternRoot);
      // Boolean.valueOf is true only for the text "true" in any letter case, so a missing or
      // different focus value leaves slot 1 untouched. Parents are handled before their children,
      // so when several nodes are marked, the last one in document order wins.
      if (((patternRoot instanceof ElementNode)) && (Boolean.valueOf(((ElementNode)patternRoot).getAttributeValue("focus")).booleanValue())) {
        patterns[1] = root;
      }
    }
    else
    {
      root = new PatternNode(patternRoot);
    }
    for (int i = 0; i < patternRoot.getChildrenCount(); i++)
    {
      patterns = create(patternRoot.getChildAt(i), patterns);
      root.addChild(patterns[0]);
    }
    patterns[0] = root;
    return patterns;
  }
  
  protected PatternNode(Node pattern)
  {
    this.pattern = pattern;
  }
  
  public Node getPattern()
  {
    return this.pattern;
  }
  
  public Node[] getMatch()
  {
    return this.match;
  }
  
  public boolean isMatchable()
  {
    return isMatchable(this.pattern);
  }
  
  public boolean isIgnorable()
  {
    return isIgnorable(this.pattern);
  }
  
  public boolean isMatchable(Node node)
  {
    return !(node instanceof DocumentNode);
  }
  
  public boolean isIgnorable(Node node)
  {
    return node instanceof CharDataNode;
  }
  
  /**
   * A node counts as satisfied when it holds a match or its pattern is a document node (never
   * matchable) or character data (ignorable). In every case all child patterns must be satisfied
   * too, checked recursively.
   */
  public boolean matched()
  {
    if (isMatchable()) {
      if ((!isIgnorable()) && (!nodeMatched())) {
        return false;
      }
    }
    for (int i = 0; i < getChildrenCount(); i++) {
      if (!((PatternNode)getChildAt(i)).matched()) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Does nothing when toMatch is null or this pattern already holds a match, and the result is
   * only whether this pattern holds a match afterwards.
   */
  public boolean match(Matcher matcher, Node toMatch, boolean asParent)
  {
    if ((toMatch != null) && (this.match == null)) {
      if (matchNode(matcher, toMatch))
      {
        if (matchChildren(matcher, toMatch))
        {
          // The climb happens only when a parent pattern exists and the target's parent is not
          // already claimed, so it does not revisit a parent an earlier step took.
          if ((getParent() != null) && (!matcher.containsMatch(toMatch.getParent()))) {
            matchParent(matcher, toMatch);
          }
        }
        else
        {
          // A failed child fit releases this node's own claim, leaving the target node free for
          // other patterns.
          unmatch(matcher);
        }
      }
      else if (asParent)
      {
        // the node is registered with the matcher without being matched by this pattern
        matcher.addMatch(new Node[] { toMatch });
        // In this branch this.match stays null, so the call returns false even when the children
        // fit; its effects are the registration above and the child matches.
        if (matchChildren(matcher, toMatch))
        {
          if ((getParent() != null) && (!matcher.containsMatch(toMatch.getParent()))) {
            matchParent(matcher, toMatch);
          }
        }
        else
        {
          unmatch(matcher);
        }
      }
    }
    return this.match != null;
  }
  
  protected boolean nodeMatched()
  {
    return this.match != null;
  }
  
  protected boolean matchNode(Matcher matcher, Node toMatch)
  {
    if (matcher.matchNode(this.pattern, toMatch))
    {
      this.match = new Node[] { toMatch };
      matcher.addMatch(toMatch);
      return true;
    }
    return false;
  }
  
  protected boolean matchChildren(Matcher matcher, Node toMatch)
  {
    return matchChildrenSection(matcher, toMatch, 0, toMatch.getChildrenCount(), 0, getChildrenCount());
  }
  
  /**
   * Greedy, in-order fit without backtracking. Each unclaimed, matchable, non-ignorable target
   * child in [startMatch, endMatch) goes to the first unmatched pattern child at or after
   * startMatchIndex that accepts it, and later target children may only go to pattern children
   * after that one. Example: patterns p0 and p1 against targets x and y; if p0 rejects x but p1
   * accepts it, the index moves to 2, y finds no pattern, p0 stays unmatched and the section
   * fails.
   */
  protected boolean matchChildrenSection(Matcher matcher, Node toMatch, int startMatch, int endMatch, int startPattern, int endPattern)
  {
    int startMatchIndex = startPattern;
    for (int i = startMatch; i < endMatch; i++) {
      if ((isMatchable(toMatch.getChildAt(i))) && (!isIgnorable(toMatch.getChildAt(i))) && (!matcher.containsMatch(toMatch.getChildAt(i)))) {
        for (int j = startMatchIndex; j < endPattern; j++) {
          if ((!((PatternNode)getChildAt(j)).nodeMatched()) && (((PatternNode)getChildAt(j)).match(matcher, toMatch.getChildAt(i), false)))
          {
            startMatchIndex = j + 1;
            break;
          }
        }
      }
    }
    // Every pattern child in the section must pass matched(). One failure releases the claims of
    // all of them, including those that did match.
    boolean allMatched = true;
    for (int i = startPattern; i < endPattern; i++) {
      if (!((PatternNode)getChildAt(i)).matched())
      {
        allMatched = false;
        break;
      }
    }
    if (!allMatched)
    {
      unmatchChildrenSection(matcher, startPattern, endPattern);
      return false;
    }
    return true;
  }
  
  protected void unmatchChildrenSection(Matcher matcher, int startPattern, int endPattern)
  {
    for (int i = startPattern; i < endPattern; i++) {
      ((PatternNode)getChildAt(i)).unmatch(matcher);
    }
  }
  
  /**
   * Clears only this node's own claim; claims held by its descendants are not released here.
   */
  protected void unmatch(Matcher matcher)
  {
    matcher.removeMatch(this.match);
    this.match = null;
  }
  
  /**
   * asParent true lets the parent pattern go on to fit its children and climb further even when it
   * does not match the target's parent itself.
   */
  protected void matchParent(Matcher matcher, Node toMatch)
  {
    ((PatternNode)getParent()).match(matcher, toMatch.getParent(), true);
  }
  
  public void accept(Visitor v)
  {
    v.visit(this);
  }
  
  public boolean matchIncludesChildren()
  {
    return false;
  }
  
  /**
   * Tests the pattern markup nodes, not the matches: takes the first pattern node the visitor
   * reports whose pattern has the name, and returns null when there is none or that pattern went
   * unmatched.
   */
  public Node firstPatternNamed(final String name)
  {
    SearchVisitor sv = new SearchVisitor(new Searcher()
    {
      public boolean predicate(Node node)
      {
        if ((node instanceof PatternNode)) {
          return ((PatternNode)node).getPattern().isNamed(name);
        }
        return false;
      }
      
      public boolean accumulate()
      {
        return false;
      }
    });
    accept(sv);
    if (!sv.getFoundNodes().isEmpty())
    {
      Node[] tr_match = ((PatternNode)sv.getFoundNodes().get(0)).getMatch();
      if (tr_match != null) {
        return tr_match[0];
      }
      return null;
    }
    return null;
  }
  
  /**
   * Reads only the first child pattern, never this node's own match; a null from getChildAt(0)
   * means there is no child pattern.
   */
  public Node getFirstMatch()
  {
    PatternNode firstPattern = (PatternNode)getChildAt(0);
    if (firstPattern == null) {
      return null;
    }
    Node[] match = firstPattern.getMatch();
    if ((match != null) && (match.length != 0)) {
      return match[0];
    }
    return null;
  }
  
  /**
   * The predicate picks a pattern whose match holds a node with the name, and the loop below
   * repeats that test to return that target node instead of the pattern.
   */
  public Node getMatchNamed(final String name)
  {
    SearchVisitor sv = new SearchVisitor(new Searcher()
    {
      public boolean predicate(Node pattern)
      {
        Node[] matches = ((PatternNode)pattern).getMatch();
        if (matches == null) {
          return false;
        }
        for (int i = 0; i < matches.length; i++) {
          if (matches[i].isNamed(name)) {
            return true;
          }
        }
        return false;
      }
      
      public boolean accumulate()
      {
        return false;
      }
    });
    accept(sv);
    Vector foundNodes = sv.getFoundNodes();
    if (!foundNodes.isEmpty())
    {
      Node[] matches = ((PatternNode)foundNodes.get(0)).getMatch();
      for (int i = 0; i < matches.length; i++) {
        if (matches[i].isNamed(name)) {
          return matches[i];
        }
      }
    }
    return null;
  }
  
  /**
   * Works like getMatchNamed, but tests matched nodes with the caller's predicate; the caller's
   * accumulate is never consulted.
   */
  public Node searchMatch(final Searcher matchSearcher)
  {
    SearchVisitor sv = new SearchVisitor(new Searcher()
    {
      public boolean predicate(Node pattern)
      {
        Node[] matches = ((PatternNode)pattern).getMatch();
        if (matches == null) {
          return false;
        }
        for (int i = 0; i < matches.length; i++) {
          if (matchSearcher.predicate(matches[i])) {
            return true;
          }
        }
        return false;
      }
      
      public boolean accumulate()
      {
        return false;
      }
    });
    accept(sv);
    Vector foundNodes = sv.getFoundNodes();
    if (!foundNodes.isEmpty())
    {
      Node[] matches = ((PatternNode)foundNodes.get(0)).getMatch();
      for (int i = 0; i < matches.length; i++) {
        if (matchSearcher.predicate(matches[i])) {
          return matches[i];
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the first node of the first pattern the visitor reports with a non-empty match;
   * unmatched patterns and empty match arrays are passed over.
   */
  public Node getHighestMatch()
  {
    SearchVisitor sv = new SearchVisitor(new Searcher()
    {
      public boolean predicate(Node pattern)
      {
        Node[] matches = ((PatternNode)pattern).getMatch();
        boolean matched = false;
        if ((matches != null) && (matches.length != 0)) {
          matched = true;
        } else {
          matched = false;
        }
        return matched;
      }
      
      public boolean accumulate()
      {
        return false;
      }
    });
    accept(sv);
    Vector foundNodes = sv.getFoundNodes();
    if (!foundNodes.isEmpty())
    {
      Node[] matches = ((PatternNode)foundNodes.get(0)).getMatch();
      return matches[0];
    }
    return null;
  }
}
