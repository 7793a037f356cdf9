/*
 * Accumulates generated text in a buffer, prefixing each write with spaces for the current indent
 * level.
 */
package com.pelvinor.BizSolo.Server;

  class CodePrinter {

  private int crtIndentLevel;
  private final int indentationSize = 4;
  private final int gapSize = 2;
  protected StringBuffer buffer;

  public CodePrinter() {
    crtIndentLevel = 0;
    buffer = new StringBuffer();
  }

  public void write(String s) {
    if (s == null) {
      BizSoloLog.log("BizSolo_ERR_054");
      return;
    }

    if (buffer == null) {
      BizSoloLog.log("BizSolo_ERR_053");
      return;
    }

    try {
      // Level 2 gives 8 spaces; no newline is added, so callers include their own.
      int nrOfSpaces = indentationSize * crtIndentLevel;

      for (int i = 0; i < nrOfSpaces; i++)
        buffer.append(" ");

      buffer.append(s);
    } catch (Exception ex) {
      BizSoloLog.log("BizSolo_ERR_055",ex);
    }
  }

 public void startParagraph() {
    crtIndentLevel+=1;
  }

  /**
   * At level 0 only a warning is logged, so the level never goes negative.
   */
  public void endParagraph() {
    if (crtIndentLevel == 0) {
      BizSoloLog.log("BizSolo_WRN_112");
    }
    else  crtIndentLevel-=1;
  }

  /**
   * The inclusive bound appends gapSize+1, that is 3, newlines with no indentation.
   */
  public void addBlockSeparator() {
    for (int i = 0; i <= gapSize; i++)
      buffer.append("\n");
  }

  public String close() {
    return buffer.toString();
  }
}
