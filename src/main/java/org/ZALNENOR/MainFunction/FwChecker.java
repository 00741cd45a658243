package org.ZALNENOR.MainFunction;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.ZALNENOR.JsonFormat.BootNotificationRequest;
import org.apache.commons.io.IOUtils;

/**
 * Reads the firmware version and fetches and installs a firmware archive for UpdateFirmware.
 */
public class FwChecker {
    /**
     * The firmwareVersion of StaticInformation.json as a number, e.g. "00001" is 1.
     */
    public static int ReadCurrentVersion() throws Exception {
        return readVersion(ThreadPool.getStaticInformation());
    }

    /**
     * HTTP GET of the URL into the file. True on a 2xx answer.
     */
    public static boolean Download(String url, String file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300)
            return false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
        }
        return true;
    }

    /**
     * Extracts every entry of the archive into the destination folder, then tells whether the
     * firmwareVersion now in the staticInformation file is above the given version.
     */
    public static boolean Update(String zipFile, String destination, int version, String staticInformation) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    IOUtils.copy(zip, out);
                }
            }
        }
        return readVersion(staticInformation) > version;
    }

    private static int readVersion(String staticInformation) throws IOException {
        return Integer.parseInt(new Gson().fromJson(ToClass.Json2String(staticInformation), BootNotificationRequest.class).getFirmwareVersion());
    }
}
