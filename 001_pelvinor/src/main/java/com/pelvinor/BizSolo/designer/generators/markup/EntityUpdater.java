/*
 * A template for bringing a set of entities in a document in line with a new list. update first
 * loads the old entities. If the required ancestor is missing, it only inserts that ancestor.
 * Otherwise it removes old entities absent from the new list, offers every new entity for
 * insertion, and reorders to match the new array. postProcessing runs only when no exception
 * escapes. Subclasses supply the lookups, the node edits and entity equality.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Entity updater
 */
public abstract class EntityUpdater implements Updater {
    public EntityUpdater(Node doc, Object[] de) {
        this.document = doc;
        this.newEntities = de;
    }

    protected Node document;
    /**
     * Read through .length in memberOfNewEntities and insert, so it must be non-null.
     */
    protected Object[] newEntities;
    protected Collection oldEntities;

    protected abstract Collection getOldEntities();

    protected abstract Object[] getOldEntitiesArray();

    protected abstract boolean ancestorMissing();

    protected abstract void insertAncestor() throws Exception;

    protected abstract void removeEntity(Object entity);

    protected abstract void insertEntity(Object entity);

    protected abstract boolean entityEquals(Object x, Object y);

    public void update() throws Exception {
        try {
            // Loaded first, because ancestorMissing, remove, insert and memberOfOldEntities all
            // rely on it.
            oldEntities = getOldEntities();
            if (ancestorMissing()) {
                insertAncestor();
            } else {
                // Removal runs before insert and reorder, so those steps see only the old entities
                // that were kept.
                remove();
                insert();
                reorder();
            }
        } catch (Exception ex) {
            // Rethrown unchanged, so postProcessing is skipped whenever any step fails.
            throw ex;
        }
        postProcessing();
    }

    protected boolean memberOfNewEntities(Object member) {
        for (int _i = 0; _i < newEntities.length; _i++) {
            if ((entityEquals(member, newEntities[_i]))) {
                return true;
            }
        }
        return false;
    }

    protected boolean memberOfOldEntities(Object member) {
        for (Iterator iterator = oldEntities.iterator(); iterator.hasNext();) {
            Object old = (Object) iterator.next();
            if (entityEquals(old, member)) {
                return true;
            }
        }
        return false;
    }

    protected void remove() {
        if (oldEntities == null) {
            return;
        }
        Iterator ii = oldEntities.iterator();
        // Doomed entities are collected first and removed after the loop, so oldEntities is not
        // changed while its iterator is still in use.
        Vector toRemove = new Vector();
        while (ii.hasNext()) {
            Object x = (Object) ii.next();
            if (memberOfNewEntities(x)) {
            } else {
                Console.log(Console.LOG_ERR, this, "Entity " + x + " will be removed");
                toRemove.add(x);
            }
        }
        for (int _i = 0; _i < toRemove.size(); _i++) {
            removeEntity(toRemove.get(_i));
            // The entity is dropped both from the document and from oldEntities, keeping the two
            // in step for later membership checks.
            oldEntities.remove(toRemove.get(_i));
        }
        return;
    }

    protected void insert() {
        // Every new entity is passed on, including ones already present; insertEntity decides
        // whether to skip them.
        for (int _i = 0; _i < newEntities.length; _i++) {
            insertEntity(newEntities[_i]);
        }
    }

    protected void reorder() {
        // The array is fetched again after insertion; the comparator gives 0 for equal entities
        // and -1 otherwise, so only equality carries meaning.
        Object[] ete = getOldEntitiesArray();
        if (ete != null) {
            NodeUtil.reindex(ete, newEntities, new NodeUtil.Comparator() {
                public int compare(Object o1, Object o2) {
                    if (entityEquals(o1, o2)) {
                        return 0;
                    }
                    return -1;
                }
            });
        }
    }

    protected void postProcessing() {
    }
}
