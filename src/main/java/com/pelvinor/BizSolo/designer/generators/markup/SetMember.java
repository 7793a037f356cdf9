/*
 * Lets an object report whether it is among the elements an iterator yields.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;

public interface SetMember 
{
	public boolean memberOf(Iterator itr);
}
