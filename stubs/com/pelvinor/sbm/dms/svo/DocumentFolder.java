// Stand-in for a folder of the document management service: a folder on disk below the document root.
package com.pelvinor.sbm.dms.svo;

import com.pelvinor.sbm.dms.DSContext;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentFolder {

    private final String id;
    private final File dir;

    public DocumentFolder(String id, File dir) {
        this.id = id;
        this.dir = dir;
    }

    /** The folder's path below the document root. */
    public String getId() {
        return id;
    }

    public File getDirectory() {
        return dir;
    }

    /** The documents in the folder, by name. */
    public List<Document> getDocuments(DSContext context) {
        List<Document> list = new ArrayList<Document>();
        File[] files = dir.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                list.add(new Document(this, f));
        }
        return list;
    }

    /** Stores a new document (replacing a file of the same name). */
    public Document createDocument(DSContext context, String name, byte[] content) {
        if (name == null || name.length() == 0 || name.contains("/") || name.contains("\\") || name.equals(".."))
            throw new IllegalArgumentException("Invalid document name: " + name);
        Document doc = new Document(this, new File(dir, name));
        doc.updateContent(context, content);
        return doc;
    }

    @Override
    public String toString() {
        return "DocumentFolder[" + id + "]";
    }

    static void write(File file, byte[] content) {
        try {
            Files.write(file.toPath(), content == null ? new byte[0] : content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
