package com.pelvinor.BizSolo.beans;

import com.progress.lang.Int64;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Dataslot type holding an ABL INT64 value.
 * 
 */
public class BSABLInt64 extends BSObject {

  /**
   * Constructor
   */
  public BSABLInt64() {
    setType("ABL_INT64");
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

    // Empty or non-numeric input, or a value beyond the long range such as "9223372036854775808",
    // still stores an Int64 wrapping null. The previous value is therefore reset, not kept.
    Long lngVal = null;
    String val = BizSoloAPI.getUTFString(req, getName());

    if (PortalUtil.isEmpty(val) == false) {
      try {
        lngVal = Long.valueOf(val);
      } catch (Exception e) {
        // if the request parameter is unrecognizable,
        // this ignores and assign null to the data slot
      }
    }

    setValue(new Int64(lngVal));

    Log.log(
        "Process request parameter: " + getName() + ", value: " + lngVal,
        Log.DEBUG);

    return this;
  }

}
