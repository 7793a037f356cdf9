/*
 * Represents a parsed start tag as its opening token, name token, end token and optional attribute
 * list, and rebuilds the tag text from those tokens. The end token alone decides whether the
 * element counts as self-closed.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

public class BasicElementStart implements ElementStart {
  protected Token open_tag_start;
  protected Token name;
  protected Token tag_end;
  /**
   * Attribute objects in source order; null when built by the three-argument constructor.
   */
  protected Vector attrs;

  public BasicElementStart(Token open_tag_start,
                           Token name,
                           Token tag_end,
                           Vector attrs) {
    this.open_tag_start = open_tag_start;
    this.name = name;
    this.tag_end = tag_end;
    this.attrs = attrs;
  }

  public BasicElementStart(Token open_tag_start,
                           Token name,
                           Token tag_end) {
    this(open_tag_start, name, tag_end, null);
  }

  public String getName() {
    return name.getValue();
  }

  public Vector getAttributes() {
    return attrs;
  }

  /**
   * Attributes are appended with nothing between them, so any spacing in the output comes from the
   * tokens' own text.
   */
  public String toString() {
    if (attrs != null) {
      StringBuffer res = new StringBuffer();
      res.append(open_tag_start.toString() + name.toString());
      for(int i=0; i < attrs.size(); i++) {
        res.append(((Attribute)attrs.elementAt(i)).toString());
      }
      res.append(tag_end.toString());
      return res.toString();
    }
    return open_tag_start.toString() + name.toString() + tag_end.toString();
  }

  /**
   * True if the tag ends with "/>".
   * @return boolean
   */
  public boolean isSelfClosed() {
    // Trimming lets an end token such as " />" count; a null end token means not self-closed.
    if (tag_end!=null)
      return ("/>".equals(tag_end.toString().trim()));
    return false;
  }
}
