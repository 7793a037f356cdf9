package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * The BasicElementStart class provides a concrete parser ElementStart.
 * 
 * 
 * @see ElementStart
 */
public class BasicElementStart implements ElementStart {

    /** The element opening tag start. */
   protected Token open_tag_start;

    /** The element name. */
   protected Token name;

    /** The element tag end. */
   protected Token tag_end;

    /** The attributes of the element. */
   protected Vector attrs;

    /**
   * Construct an element start given its tokens.
   * 
   * @param open_tag_start
   *            the characters beginning the opening tag.
   * @param name
   *            the name of the element.
   * @param tag_end
   *            the characters ending the opening tag.
   * @param attrs
   *            a Vector containing the element's attributes.
   */
  public BasicElementStart(Token open_tag_start, Token name, Token tag_end,
                           Vector attrs) {
        // The attrs argument may be null; toString then prints only the tag start, name and tag
        // end.
        this.open_tag_start = open_tag_start;
        this.name = name;
        this.tag_end = tag_end;
        this.attrs = attrs;
    }

    /**
   * Construct an element start given its tokens.
   * 
   * @param open_tag_start
   *            the characters beginning the opening tag.
   * @param name
   *            the name of the element.
   * @param tag_end
   *            the characters ending the opening tag.
   */
  public BasicElementStart(Token open_tag_start, Token name, Token tag_end) {
        this(open_tag_start, name, tag_end, null);
    }

    @Override
    public String getName() {
        return name.getValue();
    }

    @Override
    public Vector getAttributes() {
        // Returns the stored Vector itself, not a copy, so changes made by callers show up in
        // toString.
        return attrs;
    }

    @Override
    public String toString() {
        boolean z = com.pelvinor.BizSolo.designer.generators.markup.BasicNode.z;
        String str;
        if (attrs != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(open_tag_start.toString() + name.toString());
            int i = 0;
            while (true) {
                if (i < attrs.size()) {
                    // No separator is added here, so any spacing between the name and each
                    // attribute comes from the attributes' own text.
                    sb.append(((Attribute) attrs.elementAt(i)).toString());
                    i += 1;
                    if (z)
                        break;
                    continue;
                }
                break;
            }
            sb.append(tag_end.toString());
            str = sb.toString();
        } else {
            str = open_tag_start.toString() + name.toString()
                    + tag_end.toString();
        }
        return str;
    }

    @Override
    public boolean isSelfClosed() {
        boolean rVal;
        if (tag_end != null) {
            // Surrounding whitespace in the tag end is ignored, so " />" counts as self-closed and
            // ">" does not. A null tag end counts as not self-closed.
            rVal = ("/>".equals(tag_end.toString().trim()));
        } else {
            rVal = false;
        }
        return rVal;
    }
}
