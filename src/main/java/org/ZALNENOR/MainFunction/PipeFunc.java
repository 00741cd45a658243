/*
 * Exchanges text with another process through two files in one directory: pipeWrite writes to
 * ocppin, and pipeRead reads ocppout to its end. path is static, so setPath moves both files for
 * every later call on any thread.
 */
package org.ZALNENOR.MainFunction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PipeFunc {

    private static String path="/home/root/PC-LCD";

    public static String getPath() {
        return path;
    }

    public static void setPath(String path) {
        PipeFunc.path = path;
    }

    public static void pipeWrite(String data) throws IOException {
        String namedPipe = path + "/ocppin";
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        FileOutputStream fileOutputStream = new FileOutputStream(namedPipe);

        // Closing out also closes fileOutputStream.
        try (BufferedOutputStream out = new BufferedOutputStream(fileOutputStream)) {
            // getBytes() encodes with the platform default charset, and no line terminator is
            // added.
            byte arr[] = data.getBytes();
            out.write(arr, 0, arr.length);
            out.flush();
            in.close();
        }
    }

    // 从命名管道读取数据
    public static String pipeRead() throws IOException {
        String namedPipe = path + "/ocppout";
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        FileInputStream fileInputStream = new FileInputStream(namedPipe);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        // Reads in chunks of up to 10240 bytes until read returns -1 at end of stream, which for a
        // pipe means the writer has closed its end; 25000 bytes take at least three reads.
        byte[] arr = new byte[10240];
        int length = 0;
        while ((length = bufferedInputStream.read(arr)) != -1) {
            content.write(arr, 0, length);
        }
        System.out.println(content);
        bufferedInputStream.close();
        // Decoded once, whole, so a character split across two reads stays whole.
        return content.toString();
    }
}
