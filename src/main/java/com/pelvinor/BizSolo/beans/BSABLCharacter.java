package com.pelvinor.BizSolo.beans;

import javax.servlet.http.HttpServletRequest;

/**
 * Dataslot type holding an ABL character value.
 */

public class BSABLCharacter extends BSString {

  /**
   * Constructor
   */
  public BSABLCharacter() {

    // Subclasses such as BSABLLongChar set their own type after this constructor runs.
    setType("ABL_CHARACTER");

  }

  /**
   * This method loads the request parameters in the object.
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
    // The parameter named after this dataslot is read as a UTF string and wrapped as an ABL
    // Character.
    String val = BizSoloAPI.getUTFString(req, getName());
    setValue(new com.progress.lang.Character(val));
    return this;
  }
}
