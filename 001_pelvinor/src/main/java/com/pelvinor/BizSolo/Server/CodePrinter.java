/*
 * Collects generated text in a buffer, padding each written statement with spaces for the current
 * indentation depth. startParagraph and endParagraph raise and lower that depth and should be
 * called in pairs; write adds no newline of its own, and close returns all text written so far.
 */
package com.pelvinor.BizSolo.Server;

/**
 * Base class for printing a string which may contain
 * indented code and with some default formatting.
 */
class CodePrinter {

    private int indentationSize = 4;
    private int gapSize = 2; // How many blank lines in between blocks
    private int crtIndentLevel = 0;
    protected StringBuffer buffer;

    public CodePrinter() {
       buffer = new StringBuffer();
    }

    public void write(String statement) {
        try {
            if (statement == null) {
                BizSoloLog.log("BizSolo_ERR_054");
                return;
            }

            try {
                if (buffer == null) {
                    BizSoloLog.log("BizSolo_ERR_053");
                    return;
                }

                try {
                    // Pads 4 spaces per level, e.g. 12 at depth three; only the statement's first
                    // line gets this padding.
                    for (int i = 0; i < indentationSize * crtIndentLevel; i++) {
                        buffer.append(" ");
                        if (Page.z) {
                            break;
                        }
                    }
                    buffer.append(statement);
                } catch (Exception e) {
                    BizSoloLog.log("BizSolo_ERR_055", e);
                }
            } catch (Exception e) {
                throw e;
            }

        } catch (Exception e) {
            throw e;
        }
    }

     public void startParagraph() {
         crtIndentLevel++;
     }

     public void endParagraph() {
         // Unbalanced calls are logged instead of letting the level go negative.
         if (crtIndentLevel == 0)
             BizSoloLog.log("BizSolo_WRN_112");
         else
             crtIndentLevel--;
     }

     public void addBlockSeparator() {
         // Runs gapSize + 1 times, so three newlines by default.
         for (int i = 0; i <= gapSize; i++) {
             buffer.append("\n");
             if (Page.z) {
                 break;
             }
         }
     }

     public String close() {
         return buffer.toString();
     }
}
