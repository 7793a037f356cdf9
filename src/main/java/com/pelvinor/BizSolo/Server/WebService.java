/*
 * Describes one web service call: the WSDL location, service, operation and port strings, plus two
 * ordered lists of parameters, one for input and one for output. Each add method wraps its four
 * strings in a new WebServOperationParam and appends it. The count and index getters read the
 * parameters back in the order they were added, and nothing checks for duplicate names.
 */
package com.pelvinor.BizSolo.Server;

import java.util.Vector;

/**
 * WebService.java The action of a web service workstep: the WSDL, service,
 * operation and port to call, with its input and output parameters.
 */
public class WebService extends Action {

    private String wsdl, service, operation, port;
    /**
     * The lists are final, so each instance keeps one input list and one output list for its
     * lifetime, and only the add methods fill them.
     */
    private final Vector inParams = new Vector();
    private final Vector outParams = new Vector();

    public String getWsdl() { return wsdl; }
    public void setWsdl(String wsdl) { this.wsdl = wsdl; }

    public String getService() { return service; }
    public void setService(String service) { this.service = service; }

    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }

    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }

    public void addInputParam(String name, String value, String message, String part) {
        inParams.addElement(new WebServOperationParam(name, value, message, part));
    }

    public void addOutputParam(String name, String value, String message, String part) {
        outParams.addElement(new WebServOperationParam(name, value, message, part));
    }

    public int getInParamCount() { return inParams.size(); }
    /**
     * The index must lie in 0 to getInParamCount() - 1, or elementAt throws.
     */
    public WebServOperationParam getInParam(int i) { return (WebServOperationParam) inParams.elementAt(i); }

    public int getOutParamCount() { return outParams.size(); }
    public WebServOperationParam getOutParam(int i) { return (WebServOperationParam) outParams.elementAt(i); }

    public String toString() {
        return super.toString() + "wsdl: " + wsdl + ", service: " + service + ", operation: " + operation
                + ", port: " + port + ", in: " + inParams + ", out: " + outParams + "\n";
    }
}
