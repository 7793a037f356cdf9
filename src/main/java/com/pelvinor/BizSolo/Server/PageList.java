package com.pelvinor.BizSolo.Server;

/**
 * PageList.java A NamedObjectList of pages that can also be searched by file
 * name.
 * 
 */
public class PageList extends NamedObjectList {

    public Page getItemByFileName(String name) {
        // Iterate over all pages in this process.
        Page tmpPage = null;
        for (int i = 0; i < this.size(); i++) {
            tmpPage = (Page) this.getItem(i);
            if (tmpPage.getFileName().equals(name)) {
                return tmpPage;
            }
        }

        return null;
    }
}
