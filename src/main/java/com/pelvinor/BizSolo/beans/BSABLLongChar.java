package com.pelvinor.BizSolo.beans;

import com.progress.lang.LongChar;

import javax.servlet.http.HttpServletRequest;

/**
 * Dataslot type holding an ABL Longchar value.
 */
public class BSABLLongChar extends BSABLCharacter {

  /**
   * Constructor
   */
  public BSABLLongChar() {
    // This runs after the BSABLCharacter constructor, so ABL_LONGCHAR replaces ABL_CHARACTER.
    setType("ABL_LONGCHAR");
  }

  /**
   * extracts request parameters into this object
   * 
   * @param req
   *          The http request made to the server.
   * 
   * @return The current <code>BSObject</code> after loading from request.
   * 
   * @throws Exception
   *           The exception that caused the operation to fail.
   */
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    // The parameter is read as in the parent, but the value is stored as a LongChar instead of a
    // Character.
    String val = BizSoloAPI.getUTFString(req, getName());
    setValue(new LongChar(val));
    return this;
  }
}
