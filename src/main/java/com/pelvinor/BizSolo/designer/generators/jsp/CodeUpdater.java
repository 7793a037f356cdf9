/*
 * Base for updaters that keep a JSP page's dataslot tags in line with a list of Ds entities. It
 * finds a block element by its tag and by an attribute value compared without spaces, and treats
 * the dataslot tags under that block as the old entities. It implements removal, insertion and
 * name comparison of tags, ignoring case. Subclasses set the tag and attribute names in
 * initConstants and supply the block markup and the markup for each dataslot. Post-processing then
 * regenerates the attributes of the bizsolo:executeAction tags under the block.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.EntityUpdater;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

abstract public class CodeUpdater extends EntityUpdater
    implements Constants
{
    /**
     * These fields are static, so all instances share them, and whichever subclass was constructed
     * last decides their values for every instance.
     */
    protected static String           DS_TAG;
    protected static String           DS_NAME_ATTR;
    protected static String           BLOCK_TAG;
    protected static String           BLOCK_ATTR;
    protected static String           BLOCK_ATTR_VAL;
    protected BL_JSPGen               jspgen;
    protected Builder                 builder;
    protected Page                    page;

    /**
     * Both are set by getOldEntities. blockNode is the first matching block or null, and
     * dataslotAncestor is where dataslots are searched and inserted, which is the block itself by
     * default.
     */
    protected Node                    dataslotAncestor;
    protected Node                    blockNode;

    /**
     * initConstants runs from this constructor, so in a subclass it executes before that
     * subclass's own field initialisers.
     */
    public CodeUpdater(Node document, Object[] newEntities, BL_JSPGen jspgen,
                       Builder builder, Page page)
    {
        super(document, newEntities);
        this.jspgen    = jspgen;
        this.builder   = builder;
        this.page      = page;
        initConstants();
    }

    abstract protected void initConstants();

    /**
     * Returns null when there is no document or no block, and otherwise the Vector of dataslot
     * nodes found under the block.
     */
    protected Collection getOldEntities()
    {
        if (document == null)
            return null;

        // The block has to be found first, because findAncestor returns blockNode by default.
        blockNode         = findBlock();
        dataslotAncestor  = findAncestor();
        return findDataslots();
    }

    private Vector findDataslots()
    {
        if (dataslotAncestor == null)
            return null;
        SearchVisitor sv = new SearchVisitor(getDataslotSearcher());
        dataslotAncestor.accept(sv);
        Console.log(Console.LOG_ERR, this, "Found " +
                   sv.getFoundNodes().size() + " " + DS_TAG);
        return sv.getFoundNodes();
    }

    protected Searcher getDataslotSearcher()
    {
        return new ElementSearcher(DS_TAG);
    }

    protected Node findAncestor()
    {
        return blockNode;
    }

    protected Node findBlock()
    {
        // Attribute values are compared with spaces removed and case ignored, so spacing
        // differences in the test expression still match.
        SearchVisitor sv =
            new SearchVisitor(new ElementSearcher(BLOCK_TAG,
                                                  BLOCK_ATTR,
                                                  BLOCK_ATTR_VAL,
              new ElementSearcher.AttrComparator()
              {
                  public boolean compare(String value,
                                         String current)
                  {
                      return NodeUtil.removeSpaces(value)
                              .equalsIgnoreCase(NodeUtil
                                                 .removeSpaces(current));
                  }
              }));
        document.accept(sv);
        Console.log(Console.LOG_ERR, this, "Found " +
                    sv.getFoundNodes().size() + " " + BLOCK_TAG);
        // Only the first block found is used, and any later one is ignored.
        if (!sv.getFoundNodes().isEmpty())
            return (Node) sv.getFoundNodes().get(0);
        else
            return null;
    }

    /**
     * Returns the ancestor's direct children, not the list found by the dataslot search.
     */
    protected Object[] getOldEntitiesArray()
    {
        return dataslotAncestor.getChildren();
    }

    protected boolean ancestorMissing()
    {
        return blockNode == null;
    }

    /**
     * The children of the parsed block are moved into the document at the index of the first html
     * child, or at 0 if there is none.
     */
    protected void insertAncestor()
    {
        document.transferChildrenAt(NodeUtil.parseDocument(getBlock()),
                                    insertAncestorPosition());
    }

    /**
     * For children [comment, html, text] this returns 1. With no html child it returns 0, which
     * puts the block at the start.
     */
    protected int insertAncestorPosition()
    {
        int result = 0;
        for(int i = 0; i < document.getChildrenCount(); i++)
        {
            if(document.getChildAt(i).isNamed("html"))
            {
                result = i;
                break;
            }
        }
        return result;
    }

    abstract protected String getBlock();

    protected void removeEntity(Object entity)
    {
        ((Node) entity).removeFromParent();
    }

    /**
     * A null parse result skips the entity. If a tag with this name already exists it is not
     * replaced; only its attributes are refreshed from the newly generated markup.
     */
    protected void insertEntity(Object newEntity)
    {

        Node root = createDataslotNode((Ds) newEntity);
        if (root == null)
            return;
        Console.log(Console.LOG_ERR, this, "Looking for " +
                    newEntity + "... ");
        if (!memberOfOldEntities(newEntity))
        {
            Console.log(Console.LOG_ERR, this, "does not exist, inserting");
            dataslotAncestor.transferChildrenAt(root, insertionPosition());
        }
        else
        {
            Console.log(Console.LOG_ERR, this,"is there");
            checkAttributes(root);
        }
    }

    protected int insertionPosition()
    {
        return 0;
    }

    /**
     * Copies the attributes of the generated DS_TAG element onto every old tag whose name
     * attribute matches, ignoring case. An old tag without a name never matches, and neither does
     * a new one without a name.
     */
    private void checkAttributes(Node newDs)
    {
        ElementNode newDataslotNode = (ElementNode)
                NodeUtil.findDescendantNamed(DS_TAG, newDs);
        if (newDataslotNode == null)
            return;
        String newName = newDataslotNode.getAttributeValue(DS_NAME_ATTR);
        Iterator iter = oldEntities.iterator();
        while(iter.hasNext())
        {
            ElementNode oldDataslotNode =
              (ElementNode) iter.next();
            String oldName = oldDataslotNode.getAttributeValue(DS_NAME_ATTR);
            if ((oldName != null) && (oldName.equalsIgnoreCase(newName)))
            {
                oldDataslotNode.overrideAttributes(newDataslotNode
                                .getAttributes());
            }
        }
    }

    protected Node createDataslotNode(Ds ds)
    {
        return NodeUtil.parseDocument(createDataslotString(ds));
    }

    abstract protected String createDataslotString(Ds ds);

    /**
     * An old node that is not an element, or that lacks the name attribute, gives null, which
     * equalsIgnoreCase treats as unequal.
     */
    protected boolean entityEquals(Object oldEntity, Object newEntity)
    {
        Node oldNode = (Node) oldEntity;
        Ds newDs     = (Ds) newEntity;
        return newDs.getName().equalsIgnoreCase(dataslotNameFromNode(oldNode));
    }

    private String dataslotNameFromNode(Node node)
    {
        if (node instanceof ElementNode)
            return ((ElementNode) node).getAttributeValue(DS_NAME_ATTR);
        return null;
    }

    protected void postProcessing()
    {
        updateExecuteAction();
    }

    /**
     * Each executeAction tag that has both epClassName and perfMethod is regenerated through
     * jspgen.getActionCode. dsi and dso are removed first, so they disappear unless the new markup
     * supplies them, and then the new attributes override the rest. Tags missing either attribute
     * are left as they are.
     */
    protected void updateExecuteAction()
    {
        if (dataslotAncestor == null)
            return;
        SearchVisitor sv = new SearchVisitor(new ElementSearcher("bizsolo:executeAction"));
        dataslotAncestor.accept(sv);
        Console.log(Console.LOG_ERR, this, "Found " +
                   sv.getFoundNodes().size() + " " + "bizsolo:executeAction");
        Vector executeTags = sv.getFoundNodes();
        for(int i = 0; i < executeTags.size(); i++)
        {
            ElementNode tag =  (ElementNode) executeTags.get(i);
            String epClassName = tag.getAttributeValue("epClassName");
            String perfMethod  = tag.getAttributeValue("perfMethod");
            if ((epClassName != null) && (perfMethod != null))
            {
                Node newDoc = NodeUtil.parseDocument(jspgen.getActionCode(epClassName,
                                                         perfMethod));
                if (newDoc != null)
                {
                    ElementNode newNode =
                        (ElementNode) NodeUtil
                          .findDescendantNamed("bizsolo:executeAction", newDoc);
                    tag.removeAttribute("dsi");
                    tag.removeAttribute("dso");
                    tag.overrideAttributes(newNode.getAttributes());
                }
            }
        }
    }
}
