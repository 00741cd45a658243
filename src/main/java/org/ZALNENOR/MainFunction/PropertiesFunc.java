/*
 * Mirrors an in-memory Properties map of message ids to action names into one file. The static
 * block loads the file once, on first use; if it is missing or unreadable the error is printed and
 * the map starts empty. setProperty and delete each change the map and then rewrite the whole file
 * from it.
 */
package org.ZALNENOR.MainFunction;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesFunc {
    private static final String filePath = "/home/root/PC-LCD/UUIDList.properties";
    private static Properties props = new Properties();

    static {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            props.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns null for an id that was never stored or has already been deleted.
     */
    public static String getProperty(String key){
        return props.getProperty(key);
    }

    public static void setProperty(String key, String value){
        OutputStream outputStream = null;
        try {
            // Opening the stream truncates the file, so it stays empty until store finishes. A
            // null key or value makes Properties throw NullPointerException, which is caught and
            // printed, and the file is left empty.
            outputStream = new FileOutputStream(filePath);
            props.setProperty(key, value);
            props.store(outputStream, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {

            }
        }
    }

    public static void delete(String key){
        // Removing an absent key changes nothing, but the file is still rewritten.
        props.remove(key);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            props.store(outputStream, "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
