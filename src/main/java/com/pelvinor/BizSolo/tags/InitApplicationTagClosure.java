/*
 * Entity resolver bound to an InitApplicationTag; resolveEntity ignores the tag and both IDs, so
 * nothing outside the document is read.
 */
package com.pelvinor.BizSolo.tags;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Resolves every external entity to empty content.
class InitApplicationTagClosure implements EntityResolver {
	final InitApplicationTag tag;

	InitApplicationTagClosure(InitApplicationTag tag) {
		this.tag = tag;
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
