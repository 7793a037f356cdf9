package com.pelvinor.BizSolo.designer;

import com.pelvinor.interfaces.foundation.messages.IMessage;

/**
 * A generator message as handed to the designer (see
 * {@link BizSoloImpl#getMessageAt(Object, int)}).
 */
public class BizSoloMessage implements IMessage
{
  private int type;
  private String text;

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  /**
   * Type 2 prints as ERROR; every other value, including the default 0, prints as WARNING.
   */
  public String toString()
  {
    return (type == 2 ? "ERROR: " : "WARNING: ") + text;
  }
}
