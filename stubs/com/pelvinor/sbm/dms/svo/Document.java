// Stand-in for a document of the document management service: a file in its folder on disk.
package com.pelvinor.sbm.dms.svo;

import com.pelvinor.sbm.dms.DSContext;

import java.io.File;

public class Document {

    private final DocumentFolder folder;
    private final File file;

    Document(DocumentFolder folder, File file) {
        this.folder = folder;
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public DocumentFolder getFolder() {
        return folder;
    }

    public File getFile() {
        return file;
    }

    /** Replaces the stored content. */
    public void updateContent(DSContext context, byte[] content) {
        DocumentFolder.write(file, content);
    }

    @Override
    public String toString() {
        return "Document[" + folder.getId() + "/" + getName() + "]";
    }
}
