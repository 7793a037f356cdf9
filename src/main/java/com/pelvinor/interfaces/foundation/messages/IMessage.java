package com.pelvinor.interfaces.foundation.messages;

/**
 * A message returned to the designer with the result of a generation: its
 * type (1 for a warning, 2 for an error) and its text.
 */
public interface IMessage {

  /**
   * Get the type of the message.
   * @return  1 for a warning, 2 for an error.
   */
  int getType();

  /**
   * Get the text of the message.
   * @return  The text.
   */
  String getText();
}
