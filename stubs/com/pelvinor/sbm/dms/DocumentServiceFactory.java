// Stand-in for the document service factory: hands out the document service of a name (one per name).
package com.pelvinor.sbm.dms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DocumentServiceFactory {

    private static final Map<String, DocumentService> SERVICES = new ConcurrentHashMap<String, DocumentService>();

    private DocumentServiceFactory() {
    }

    /** The service of the name (e.g. "PORTALDMS"); every service stores under sbm.docservice.fileservice.documentroot. */
    public static DocumentService getInstance(String name) {
        return SERVICES.computeIfAbsent(name, n -> new DocumentService(n));
    }
}
