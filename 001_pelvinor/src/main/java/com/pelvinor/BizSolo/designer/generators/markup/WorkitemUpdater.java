/*
 * Keeps the workitem entity markup of a document in step with a list of entity names.
 * getOldEntities runs entitySearcher over the document, stores the found nodes in entityNodes and
 * matches each one against the pattern tree for its name; it must run before ancestorMissing,
 * which reads entityNodes. ancestorMissing, or buildAncestor, then sets the shared ancestor table
 * and second_tr row, and entityAncestor returns one of them as the insertion point for
 * insertEntity. removeEntity runs a RemoveVisitor over an entity, deleting the nodes matched by a
 * pattern tree. Subclasses supply the search, naming, node building and matching for a given
 * markup.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * EntityUpdater working on workitem entities of a document.
 *
 * @see EntityUpdater
*/
public abstract class WorkitemUpdater extends EntityUpdater 
{
	public static final String INSTRUCTION_INFO = "instruction";
	public static final String TASK_PRIORITY = "priority";
	public static final String START_DATE = "startDate";
	public static final String DUE_DATE = "dueDate";

	public static final String BIZSITE_PREFIX_HTML = "bizsite_";
	public static final String BIZSITE_PREFIX_JSP = "BIZSITE_";
	public static final String LABEL_SUFIX = "_LABEL";

	/**
	 * Entity nodes found by the last getOldEntities call; null until that call finds a document.
	 */
	protected Vector entityNodes;
	protected Searcher entitySearcher;
	/**
	 * Table that receives the instruction entity; set by findCommonAncestor,
	 * heuristicFindMandatoryAncestor or buildAncestor.
	 */
	protected Node ancestor;
	/**
	 * Row that receives every entity other than the instruction one; derived from ancestor by
	 * findSecondTr, and null whenever ancestor is null.
	 */
	protected Node second_tr;

	public WorkitemUpdater(Node document, Object[] entities, Searcher searcher) 
	{
		super(document, entities);
		entitySearcher = searcher;
	}

	protected abstract String entityNameFromNode(Node node);
	protected abstract Node elementaryEntityNode(Node node); 
	protected abstract Node newEntityNode(Object entityName);
	protected abstract Matcher entityMatcher(String entityName);
	protected abstract Node getMandatoryAncestor();
	protected abstract String getMandatoryAncestorName();
	protected abstract Node getStartUnderMandatoryAncestor(Node mandatoryAncestor);

	protected Collection getOldEntities() 
	{
		// With no document, nothing is searched and entityNodes keeps its previous value.
		if (document == null) return null;
		entityNodes = findEntities(document);
		return findContextEntities(entityNodes);
	}

	private Vector findEntities(Node document) 
	{
		SearchVisitor visitor = new SearchVisitor(entitySearcher);
		document.accept(visitor);
		Vector nodes = visitor.getFoundNodes();
		Console.log(Console.LOG_ERR, this, "Found " + nodes.size() + " entities");
		return nodes;
	}

	private Collection findContextEntities(Vector entityNodes) 
	{
		if (entityNodes == null)
		{
			return null;
		}
		ArrayList entities = new ArrayList(entityNodes.size());
		for (int i = 0; i < entityNodes.size(); i++) 
		{
			// The cast requires entitySearcher to accept only ElementNodes; the pattern is
			// collected even when its match fails.
			Matcher matcher = entityMatcher(entityNameFromNode((ElementNode)entityNodes.get(i)));
			matcher.match((ElementNode)entityNodes.get(i));
			entities.add(matcher.getPattern());
			Console.log(Console.LOG_ERR, this, "Context entity " + matcher.getPattern() + " matched: " + matcher.matched());
		}
		return entities;
	}

	//
	// Implement super class abstract methods
	//

	protected Object[] getOldEntitiesArray() 
	{
		return null;
	}

	protected void insertAncestor() 
	{
	}

	protected void removeEntity(Object entity) 
	{
		((Node) entity).accept(new RemoveVisitor());
	}

	protected void insertEntity(Object entityName) 
	{
		Node entity = newEntityNode(entityName);
		if (entity == null) return;
		Console.log(Console.LOG_ERR, this, "Looking for " + entityName + "... ");
		// Only names not among the old entities are inserted, transferred at index 0 of the
		// ancestor picked by entityAncestor.
		if (!memberOfOldEntities(entityName)) 
		{
			Console.log(Console.LOG_ERR, this, "does not exist, inserting");
			Node parentAncestor = entityAncestor(entityName);
			parentAncestor.transferChildrenAt(entity, 0);
		} 
		else 
		{
			Console.log(Console.LOG_ERR, this, "is there");
		}
	}

	protected boolean entityEquals(Object entityNode, Object entityName) 
	{
		// Case-insensitive, so "Instruction" equals a node whose name is instruction; entityName
		// must be a String.
		return (((String) entityName).equalsIgnoreCase(entityNameFromNode((Node) entityNode)));
	}

	protected Node entityAncestor(Object entityName) 
	{
		if (INSTRUCTION_INFO.equalsIgnoreCase((String)entityName)) 
		{
			return ancestor;
		} 
		else 
		{
			return second_tr;
		}
	}

	protected boolean ancestorMissing()
	{
		Console.log(Console.LOG_ERR, this, "newEntities : ");
		for (int i = 0; i < newEntities.length; i++) 
		{
			Console.log(Console.LOG_ERR, this, newEntities[i]);
		}

		// With entities found, a shared table ancestor is tried first, then one reached from any
		// single entity, and only then is one built. With no entities and no names to add, true is
		// returned, the only path that does so; with names to add, one is built.
		if (entityNodes.size() != 0) 
		{
			if (findCommonAncestor(getMandatoryAncestorName()))
			{
				return false;
			}
			else if (heuristicFindMandatoryAncestor(entityNodes, getMandatoryAncestorName()))
			{
				return false;
			}
			buildAncestor(getMandatoryAncestor());
		} 
		else if (newEntities.length == 0) 
		{
			return true;
		} 
		else 
		{
			buildAncestor(getMandatoryAncestor());
		}
		return false;
	}

	private boolean heuristicFindMandatoryAncestor(Vector entityNodes, String ancestorName)
	{
		if (entityNodes == null)
		{
			return false;
		}
		// The first entity under a tag of that name whose table ancestor resolves wins; if it
		// resolves to null, the next entity is tried.
		for (int i = 0; i < entityNodes.size(); i++)
			if (NodeUtil.findAncestorNamed(ancestorName, (Node)entityNodes.get(i)) != null)
			{
				ancestor = NodeUtil.findTableAncestorInNamedTag((Node)entityNodes.get(i), ancestorName);
				second_tr = findSecondTr(ancestor);
				if (ancestor != null)
				{
					return true;
				}
			}
		return false;
	}

	protected void buildAncestor(Node document) 
	{
		// With no start point, a full entity table goes straight into the document; otherwise an
		// empty table under it is reused before a new table is inserted.
		Node mandatoryAncestor = getStartUnderMandatoryAncestor(document);
		boolean ancestorFound = mandatoryAncestor != null;
		if (ancestorFound) 
		{
			// Reuse an empty table (or one holding only empty rows) if there is one
			ancestor = mandatoryAncestor.findDescendant(
				new Searcher() 
				{
					public boolean predicate(Node node) 
					{
						// A table with one tr holding only character data qualifies; a table whose
						// tr holds a td does not.
						return (node.isNamed("table") && (NodeUtil.hasOnlyCharDataChildren(node) || hasOnlyEmptyTrChildren(node)));
					}

					private boolean hasOnlyEmptyTrChildren(Node node) 
					{
						for (int i = 0; i < node.getChildrenCount(); i++) 
						{
							if (!(node.getChildAt(i) instanceof CharDataNode)) 
							{
								if (node.getChildAt(i).isNamed("tr")) 
								{
									if (!NodeUtil.hasOnlyCharDataChildren(node.getChildAt(i))) 
									{
										return false;
									}
								} 
								else 
								{
									return false;
								}
							}
						}
						return true;
					}

					public boolean accumulate() 
					{
						return false;
					}
				});
			if (ancestor == null)
			{
				ancestor = NodeUtil.insertEntityTable(mandatoryAncestor, NodeUtil.buildEntityTableRowNode());
			}
		}
		else 
		{
			ancestor = NodeUtil.insertEntityTable(document, NodeUtil.buildEntityTableNode());
		}
		second_tr = findSecondTr(ancestor);
	}

	private boolean findCommonAncestor(String ancestor)
	{
		this.ancestor = NodeUtil.findCommonTableAncestorInNamedTag(entityNodes, ancestor);
		second_tr = findSecondTr(this.ancestor);
		if (this.ancestor != null) 
		{
			return true;
		}
		return false;
	}

	private Node findSecondTr(Node ancestor) 
	{
		if (ancestor == null) return null;
		// Preference order: the tr around a non-instruction entity's elementary node, searched
		// over all entityNodes, then an empty tr under ancestor, then a new tr transferred into
		// ancestor.
		Node second_tr = findSecondTrAncestor(entityNodes);
		if (second_tr == null) 
		{
			second_tr = ancestor.findDescendant(NodeUtil.getEmptySearcher("tr"));
		}
		if (second_tr == null) 
		{
			second_tr = ancestor.transferElement(NodeUtil.parseDocument("<tr></tr>"));
		}
		return second_tr;
	}

	private Node findSecondTrAncestor(Vector entityNodes) 
	{
		for (int i = 0; i < entityNodes.size(); i++) 
		{
			// Instruction entities are skipped because entityAncestor places them in the table,
			// not in this row.
			if (!INSTRUCTION_INFO.equalsIgnoreCase(entityNameFromNode((Node)entityNodes.get(i)))) 
			{
				Node second_tr = NodeUtil.findAncestorNamed("tr", elementaryEntityNode((Node)entityNodes.get(i)));
				if (second_tr != null) return second_tr;
			}
		}
		return null;
	}
}
