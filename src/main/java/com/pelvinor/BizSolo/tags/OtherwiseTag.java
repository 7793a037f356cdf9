/*
 * Fallback branch of a ChooseTag: it includes its body only when no earlier branch of the
 * enclosing ChooseTag has been evaluated, and then marks the parent evaluated. Used outside a
 * ChooseTag it throws a JspTagException.
 */
package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class OtherwiseTag extends TagSupport {
    public OtherwiseTag() {
        super();
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    @Override
    public void release() {
        super.release();
    }

    @Override
    public int doStartTag() throws JspException {
        // findAncestorWithClass returns the nearest enclosing ChooseTag, which need not be the
        // direct parent tag.
        ChooseTag parent = (ChooseTag) findAncestorWithClass(this, ChooseTag.class);

        if (parent == null) {
            throw new JspTagException("OtherwiseTag is not enclosed by parent ChooseTag");
        } else if (parent.isEvaluated()) { // otherwise/when has already been effectively called
            return (SKIP_BODY);
        } else {
            // Marking the parent evaluated makes any later branch in the same choose block skip
            // its body.
            parent.setEvaluated(true);

            return (EVAL_BODY_INCLUDE);
        }
    }

    @Override
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
}
