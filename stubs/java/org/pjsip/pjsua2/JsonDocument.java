// Stand-in for the pjsua2 SIP stack's JsonDocument (native library not available here): the
// settings file the stack loads and saves, as a JSON text file.
package org.pjsip.pjsua2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class JsonDocument {

    private JSONObject root = new JSONObject();

    public JsonDocument() {
    }

    public void loadFile(String filename) throws Exception {
        File file = new File(filename);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                    throw new IOException("Unexpected end of " + filename);
                read += n;
            }
        } finally {
            in.close();
        }
        root = new JSONObject(new String(data, "UTF-8"));
    }

    public void saveFile(String filename) throws Exception {
        OutputStream out = new FileOutputStream(filename);
        try {
            out.write(root.toString(2).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public ContainerNode getRootContainer() {
        return new ContainerNode(root);
    }

    public void writeObject(PersistentObject obj) throws Exception {
        obj.writeObject(getRootContainer());
    }

    public ContainerNode writeNewContainer(String name) throws Exception {
        return getRootContainer().writeNewContainer(name);
    }

    public ContainerNode writeNewArray(String name) throws Exception {
        return getRootContainer().writeNewArray(name);
    }

    public void delete() {
    }
}
