package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XMLErrors.java Error handler of the {@link XMLReader}: warnings and errors
 * are logged, a fatal error fails the parse.
 */
public class XMLErrors implements ErrorHandler {

    public void warning(SAXParseException ex) {
        Log.log("XML warning: " + describe(ex), Log.WARN);
    }

    public void error(SAXParseException ex) {
        Log.log("XML error: " + describe(ex), Log.ERROR);
    }

    public void fatalError(SAXParseException ex) throws SAXException {
        Log.log("XML fatal error: " + describe(ex), Log.FATAL);
        // Rethrowing stops the parse. Warnings and errors only log, so parsing goes on after them.
        throw ex;
    }

    /**
     * The SAX parser reports line and column as -1 when it cannot tell them.
     */
    private static String describe(SAXParseException ex) {
        return "line " + ex.getLineNumber() + ", column " + ex.getColumnNumber() + ": " + ex.getMessage();
    }
}
