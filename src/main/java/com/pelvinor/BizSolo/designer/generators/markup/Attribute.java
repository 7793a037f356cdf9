package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * Attribute represents an attribute of an xml element.
 */
public interface Attribute extends SetMember {
  /**
   * Get the name of the attribute.
   *
   * @return string containing name
   */
  public String getName();

  /**
   * Get the value of the attribute.
   *
   * @return string containing value
   */
  public String getValue();

  /**
   * Sets the value of the attribute.
   *
   * @param value
   *          new value of the attribute.
   */
  public void setValue(String value);

  /**
   * True if attribute has a value.
   *
   * @return true if a value, otherwise false.
   */
  public boolean hasValue();

  /**
   * Checks is the current attribute is the same as another attribute.
   *
   * @param a
   *          the possibly different attribute.
   * @return true if they have the same name (ignoring case) and value.
   * @pre a != null
   */
  public boolean same(Attribute a);
}
