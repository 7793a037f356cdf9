package com.pelvinor.BizSolo.beans;

/**
 * Translates an exception into a BizSoloRuntimeException
 */
  public interface BizSoloExceptionTranslator
  {
    /**
     * Returns the translated exception rather than throwing it, so the caller decides where to
     * throw.
     */
    public BizSoloRuntimeException translateException(Exception e, Object[] tokens );
  }
