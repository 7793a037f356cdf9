package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * Basic implementation of the JspCode interface.
 * 
 * @see JspCode
 */
public class BasicJspCode implements JspCode {

    /** Tokenized jsp code. */
   Token code;

    /**
   * Initialize jsp code with a token.
   * 
   * @param code
   *            the jsp token.
   */
   BasicJspCode(Token code) {
        this.code = code;
    }

  public String getCode() {
        // Returns the token's value, which is what buildDocument stores in the JSP node. toString
        // uses the token's text instead.
        return code.getValue();
    }

  public String toString() {
        return code.toString();
    }
}
