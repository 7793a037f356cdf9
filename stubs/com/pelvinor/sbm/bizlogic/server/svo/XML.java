// Stand-in for the BizLogic process server's XML dataslot value: a named XML document; id -1 until the server stores it.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.bizlogic.util.Session;

import java.io.Serializable;

public class XML implements Serializable {

    private final long id;
    private String name;
    private String content;

    public XML(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The content travels with the value here, so the session is not needed to fetch it. */
    public String getContent(Session session) {
        return content;
    }

    /** The same, for callers that hold only the id of their session. */
    public String getContent(String sessionId) {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The copy the server stores: the same document, with an id if it had none. */
    XML stored(long newId) {
        XML xml = new XML(id == -1 ? newId : id);
        xml.name = name;
        xml.content = content;
        return xml;
    }

    @Override
    public String toString() {
        return "XML[id=" + id + ", name=" + name + "]";
    }
}
