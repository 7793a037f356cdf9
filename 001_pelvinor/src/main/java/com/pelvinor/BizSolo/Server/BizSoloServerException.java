package com.pelvinor.BizSolo.Server;

/**
 * Runtime exception of the BizSolo server carrying an error message.
 *
 */

public class BizSoloServerException extends RuntimeException {

  public String errorMsg = null;

   /**
    * Not passed to super; getMessage below returns errorMsg instead.
    */
   public BizSoloServerException (String s){
    errorMsg = s;
   }

   public String getMessage(){
    return errorMsg;
   }
}
