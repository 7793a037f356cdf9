/*
 * Root node of a markup tree; accept routes it to the visitor's DocumentNode overload.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * Document node.
 */
public class DocumentNode extends BasicNode {

    /**
     * Dispatch.
     */
    public void accept(Visitor vv) {
        vv.visit(this);
    }
}
