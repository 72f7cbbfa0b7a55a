// Stand-in for the pjsua2 SIP stack's ContainerNode (native library not available here): a JSON
// object or array that settings are read from in order and written to.
package org.pjsip.pjsua2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNode {

    private final JSONObject object;
    private final JSONArray array;
    private int read;

    ContainerNode(JSONObject object) {
        this.object = object;
        this.array = null;
    }

    ContainerNode(JSONArray array) {
        this.object = null;
        this.array = array;
    }

    public boolean hasUnread() {
        return read < (array != null ? array.length() : object.length());
    }

    public ContainerNode readContainer(String name) throws Exception {
        return new ContainerNode((JSONObject) next(name));
    }

    public ContainerNode readArray(String name) throws Exception {
        return new ContainerNode((JSONArray) next(name));
    }

    public ContainerNode writeNewContainer(String name) throws Exception {
        return new ContainerNode((JSONObject) put(name, new JSONObject()));
    }

    public ContainerNode writeNewArray(String name) throws Exception {
        return new ContainerNode((JSONArray) put(name, new JSONArray()));
    }

    String readString(String name) throws Exception {
        return (String) next(name);
    }

    long readNumber(String name) throws Exception {
        return ((Number) next(name)).longValue();
    }

    boolean readBool(String name) throws Exception {
        return (Boolean) next(name);
    }

    void writeString(String name, String value) throws Exception {
        put(name, value);
    }

    void writeNumber(String name, long value) throws Exception {
        put(name, value);
    }

    void writeBool(String name, boolean value) throws Exception {
        put(name, value);
    }

    private Object next(String name) throws Exception {
        Object value = array != null ? array.get(read) : object.get(name);
        read++;
        return value;
    }

    private Object put(String name, Object value) throws Exception {
        if (array != null)
            array.put(value);
        else
            object.put(name, value);
        return value;
    }
}
