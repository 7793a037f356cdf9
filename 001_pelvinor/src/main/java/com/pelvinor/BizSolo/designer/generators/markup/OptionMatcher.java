/*
 * Matcher subclass that decides whether a pattern node matches a node. Names must match first,
 * then tag-specific rules apply. An option compares its value attributes, a script compares its
 * text ignoring whitespace and case, and a select compares only child counts. Names containing
 * choiceOptionLabel need an exact name, and any other same-named node matches.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public class OptionMatcher extends Matcher {

  public OptionMatcher(PatternNode[] inputPattern) {
    super(inputPattern);
  }

  /**
   * Two nulls match and one null does not. Otherwise all whitespace is removed and case is
   * ignored.
   */
  public boolean equalsIgnoreSpaces(String str1, String str2) {
    if (str1 == null && str2 == null) {
      return true;
    }
    if (str1 == null || str2 == null) {
      return false;
    }
    return NodeUtil.removeSpaces(str1).equalsIgnoreCase(
        NodeUtil.removeSpaces(str2));
  }

  public boolean matchNode(Node pattern, Node node) {
    if (pattern.isNamed(node.getName())) {

      if (pattern.isNamed("option")) {
        String value1 = ((ElementNode) pattern).getAttributeValue("value");
        String value2 = ((ElementNode) node).getAttributeValue("value");
        // Values compare without case, and an option missing value matches only another one
        // missing it.
        return (value1 != null && value1.equalsIgnoreCase(value2))
            || (value1 == null && value2 == null);
      }
      if (pattern.isNamed("script")) {
        if (pattern.getChildrenCount() != node.getChildrenCount()) {
          return false;
        }
        for (int x = 0; x < pattern.getChildrenCount(); x++) {
          // Only pairs that are both character data are compared; any other child pair is skipped.
          if (pattern.getChildAt(x) instanceof CharDataNode
              && node.getChildAt(x) instanceof CharDataNode) {
            if (!equalsIgnoreSpaces(
                ((CharDataNode) pattern.getChildAt(x)).getCharData(),
                ((CharDataNode) node.getChildAt(x)).getCharData())) {
              return false;
            }
          }
        }
        return true;
      }
      if (pattern.isNamed("select")) {
        return pattern.getChildrenCount() == node.getChildrenCount();
      }
      if (pattern.getName().indexOf("choiceOptionLabel") != -1) {
        return pattern.getName().equals(node.getName());
      }
      return true;
    }
    return false;
  }
}
