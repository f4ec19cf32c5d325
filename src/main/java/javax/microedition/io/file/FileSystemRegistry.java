/*
 * Lists the host's file-system roots as absolute paths with forward slashes and keeps the latest
 * list in the public static vect. Any exception returns null and leaves vect as it was.
 */
package javax.microedition.io.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  This class is used for registering file systems accessible from mobile device.
 *
 */
public class FileSystemRegistry {
    public static Vector vect;

    FileSystemRegistry() {
    }

    public static Enumeration listRoots() {
        try {
            File[] all = File.listRoots();
            Vector allv = new Vector();
            for(int i=0; i<all.length; i++) {
                String el =all[i].getAbsolutePath().replace("\\", "/");
                allv.add(el);
            }
            vect = allv;
            return allv.elements();
        } catch (Exception e) {
            return null;
        }
    }
}
