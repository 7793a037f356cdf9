package com.pelvinor.BizSolo.designer.generators.markup;

import com.pelvinor.BizSolo.Server.BL_JSPGen;

/**
 * Updates the footer of a page, which holds the reassign task input.
 */

public abstract class FooterUpdater extends WorkitemUpdater {
	

	/**
	 * Combined with the "bizsite_" prefix, this is the name of the input the updater searches for.
	 */
	public static final String REASSIGN_BUTTON = "reassignTask";
	public static final String REASSIGNEE_BOX = "assigneeName";
	protected BL_JSPGen jspgen;	

	public FooterUpdater(Node document, Object[] newEntitities) {
		super(document, newEntitities, new ElementSearcher("input", "name",
                "bizsite_" + REASSIGN_BUTTON));         
	}



	/**
	 * The form of the page, or the document if there is no form.
	 * @see WorkitemUpdater#getMandatoryAncestor()
	 */
	protected Node getMandatoryAncestor() {
		Node node = document.findElement("form");
        // Falls back to the whole document when the page has no form.
        return node != null ? node : document;
	}

	/**
	 * @see WorkitemUpdater#getMandatoryAncestorName()
	 */
	protected String getMandatoryAncestorName() {
        return "form";
	}
    
      /**
	 * Looks for the &lt;input name="bizsite_reassignTask"&gt; element
	 * in the match of a pattern node or among the descendants of the entity node.
	 */

	protected Node elementaryEntityNode(Node entityNode) {
        Node en = null;
        if(entityNode instanceof PatternNode)
            en = ((PatternNode)entityNode).searchMatch(
                    new ElementSearcher("input", "name", "bizsite_" + REASSIGN_BUTTON));
        else
            en = entityNode.findDescendant(
                    new ElementSearcher("input", "name", "bizsite_" + REASSIGN_BUTTON));
        return en;
	}
    
     /**
	 * returns the name of the entity input without the "bizsite_" prefix
	 */
	
    protected String entityNameFromNode(Node entityNode) {
          ElementNode elementaryEntityNode = (ElementNode)elementaryEntityNode(entityNode);
          String dsName = elementaryEntityNode.getAttributeValue("name");
          // Strips the 8-character prefix, so "bizsite_reassignTask" gives "reassignTask". A
          // missing name attribute gives "".
          return dsName != null? dsName.substring("bizsite_".length()) : "";
      }
     
      /**
	 * Finds or builds the ancestor of the entities; returns true only
	 * if there is nothing to update.
	 */
    
      protected boolean ancestorMissing() {
		// Logs every new entity before deciding.
		Console.log(Console.LOG_ERR, this, "newEntities : ");
		for (int i = 0; i < newEntities.length; i++) 
			Console.log(Console.LOG_ERR, this, newEntities[i]); 
		
		// With existing entity nodes, the common ancestor inside the form is used or built. Either
		// way update() goes on to remove/insert/reorder.
		if (!entityNodes.isEmpty()) { 
			if(findCommonAncestor(getMandatoryAncestorName())) // finds ancestor to start updation, else creates it; the entities are then inserted by insertEntity
				return false;    // indicates start updation
			else 
				buildAncestor(getMandatoryAncestor());
				return false; 			
		} 
		// Returning true makes update() call insertAncestor() instead of remove/insert/reorder.
		// This happens only when there are neither entity nodes nor new entities.
		if (newEntities.length == 0) 
			//there is neither existing entity node nor new entity, so there is nothing in the page to deal with
			return true;
		else { 
			// there's no workitem entity, add a new one
			buildAncestor(getMandatoryAncestor());
			return false; 
		}
	}
      /**
	 * Looks for the common ancestor of the entity nodes inside the named tag.
	 */
      
	private boolean findCommonAncestor(String mandatoryName) {
		// Sets the inherited ancestor field. It stays null when no common table ancestor lies
		// inside the named tag.
		ancestor = NodeUtil.findCommonTableAncestorInNamedTag(entityNodes, mandatoryName);		
        return ancestor != null; 
	}
    
    /**
	 * if a node can be built for the new entity and the entity
	 * does not exist yet, it is added to the current ancestor. 
	 */
    protected void insertEntity(Object newEntity) {
        Node newEntityNode = newEntityNode(newEntity);
        // Entities for which no node can be built are skipped.
        if (newEntityNode == null)
        	 return;

        Console.log(Console.LOG_ERR, this, 
                    "Looking for " + newEntity + "... ");
       
        // Only entities not already present are added. ancestor must already have been set by
        // ancestorMissing() in update().
        if (!memberOfOldEntities(newEntity)) {
            Console.log(Console.LOG_ERR, this, "does not exist, inserting");
            ancestor.transferChildren(newEntityNode);
        }
        else
            Console.log(Console.LOG_ERR, this, "is there");
    }
     
     
    
}
