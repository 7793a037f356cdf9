package com.pelvinor.BizSolo.designer.generators.markup;

import com.pelvinor.sbm.util.SBMUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class of the entity updaters,
 * part of the tree updating process.
 *
 */
public abstract class EntityUpdater implements Updater {

	/** Represents the top of the tree **/
	protected Node document;
	
	protected Collection oldEntities;
	protected Object[] newEntities;

	/** Gathers the old entities already present in the tree. **/
	protected abstract Collection getOldEntities();
	
	/** Gathers the old entities already present in the tree. **/
	protected abstract Object[] getOldEntitiesArray();

	/**
	 *  Tells whether the ancestor of the entities is missing,
	 *  in which case it is built before anything else.
	 */
	protected abstract boolean ancestorMissing();
	
	/**
	 * Inserts the missing ancestor.
	 */
	protected abstract void insertAncestor() throws Exception;

	/** Removes an old entity that is not among the new entities. **/
	protected abstract void removeEntity(Object entity);

	protected abstract void insertEntity(Object newEntity);

	protected abstract boolean entityEquals(Object oldEntity,
		                                      Object newEntity);
	
	public EntityUpdater(Node document, Object[] newEntities) {
		this.document = document;
		this.newEntities = (Object[])SBMUtil.arrayCopy(newEntities);
	}

	/**
	 * Old entities are gathered first because ancestorMissing() and the membership tests read
	 * them. postProcessing() runs on both branches.
	 */
	public void update() throws Exception {
		oldEntities = getOldEntities();

		// if ancestor is missing, we insert whole tree into it.
		if (ancestorMissing()) {
			insertAncestor();
		} 
		// If ancestor is present, its entities are updated.
		else {
			// Removal comes before insertion so insert() checks against the pruned old set, and
			// reorder() runs last on the final content.
			remove();
			insert();
			reorder();
		}
		postProcessing();
	}
	protected boolean memberOfNewEntities(Object oldEntity) {
		for (int i = 0; i < newEntities.length; i++)
			if (entityEquals(oldEntity, newEntities[i]))
				return true;
		return false;
	}
	
	/**
	 * Expects oldEntities to be non-null, unlike remove(), which returns early on null.
	 */
	protected boolean memberOfOldEntities(Object newEntity) {
		for(Iterator iter = oldEntities.iterator(); iter.hasNext();) {
			if(entityEquals(iter.next(), newEntity))
				return true;
		}
		return false;
	}

	protected void remove() {
		if (oldEntities == null)
			return;

		Iterator iter = oldEntities.iterator();
		// Removals are collected first so oldEntities is not modified while it is being iterated.
		Vector toRemove = new Vector();
		while (iter.hasNext()) {
			Object oldEntity = iter.next();
			if (!memberOfNewEntities(oldEntity)) {
				Console
					.log(Console.LOG_ERR, this, "Entity " + oldEntity + " will be removed");
				toRemove.add(oldEntity);
			}
		}

		for (int i = 0; i < toRemove.size(); i++) {
			removeEntity(toRemove.get(i));
			// Also dropped from oldEntities, so later memberOfOldEntities() calls no longer see
			// it.
			oldEntities.remove(toRemove.get(i));
		}
	}

	protected void insert() {
		for (int i = 0; i < newEntities.length; i++) {
			// Every new entity is offered. Subclasses decide whether it already exists.
			insertEntity(newEntities[i]);
		}
	}
	
	protected void reorder() {
		Object[] entities = getOldEntitiesArray();
		if(entities != null) {
			// The comparator only signals equality: 0 when equal, -1 otherwise. It gives no
			// ordering.
			NodeUtil.reindex(entities, newEntities, new NodeUtil.Comparator(){
				public int compare(Object oldEntity, Object newEntity){
					if(entityEquals(oldEntity, newEntity)) 
						return 0;
					return -1;
				}
			});
		}
	}
	
	protected void postProcessing() {
		// sub classes can make use of this
	}
}
