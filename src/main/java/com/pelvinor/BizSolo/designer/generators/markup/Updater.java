package com.pelvinor.BizSolo.designer.generators.markup;

/**
  * Interface for objects performing an update.
*/
public interface Updater 
{
	/**
	 * Callers must handle any Exception, checked or not.
	 */
	public void update() throws Exception;
}
