package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bpmportal.util.PortalUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Dataslot type holding an ABL integer value.
 */

public class BSABLInteger extends BSObject {

  /**
   * Constructor
   */
  public BSABLInteger() {
    setType("ABL_INTEGER");
  }

  /**
   * Bring request parameters in the object.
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
    // Empty, non-numeric or out-of-range input such as "3000000000" still stores an Integer
    // wrapping null. The previous value is therefore reset, not kept.
    Integer intVal = null;
    String val = BizSoloAPI.getUTFString(req, getName());

    if (PortalUtil.isEmpty(val) == false) {
      try {
        intVal = Integer.valueOf(val);
      } catch (Exception e) {
        // if the request parameter is unrecognizable,
        // this ignores and assign null to the data slot
      }
    }

    setValue(new com.progress.lang.Integer(intVal));

    Log.log(
        "Process request parameter: " + getName() + ", value: " + intVal,
        Log.DEBUG);

    return this;
  }

}
