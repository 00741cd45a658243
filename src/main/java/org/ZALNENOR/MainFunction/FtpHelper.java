package org.ZALNENOR.MainFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Zips the diagnostics and moves files to and from the FTP and HTTP servers of GetDiagnostics and
 * UpdateFirmware.
 */
public class FtpHelper {

    /**
     * Each file is stored under its own name. False when a file cannot be read or the zip cannot be
     * written.
     */
    public static boolean ZipFiles(String[] files, String zipFile) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    zip.putNextEntry(new ZipEntry(new File(file).getName()));
                    IOUtils.copy(in, zip);
                    zip.closeEntry();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * POSTs the file as multipart/form-data, in one part named "file". True on a 2xx answer.
     */
    public static boolean HttpUpload(String url, String file) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + new File(file).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            IOUtils.copy(in, out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code >= 200 && code < 300;
    }

    /**
     * Uploads localFile to remotePath. True when the transfer completed.
     */
    public static boolean TransferFile(String server, int port, String user, String password, String remotePath, String localFile) {
        FTPClient ftp = new FTPClient();
        try (InputStream in = new FileInputStream(localFile)) {
            return login(ftp, server, port, user, password) && ftp.storeFile(remotePath, in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            disconnect(ftp);
        }
    }

    /**
     * Downloads remotePath into localFile. True when the transfer completed.
     */
    public static boolean FtpDownload(String server, int port, String user, String password, String localFile, String remotePath) {
        FTPClient ftp = new FTPClient();
        try (OutputStream out = new FileOutputStream(localFile)) {
            return login(ftp, server, port, user, password) && ftp.retrieveFile(remotePath, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            disconnect(ftp);
        }
    }

    private static boolean login(FTPClient ftp, String server, int port, String user, String password) throws IOException {
        ftp.connect(server, port);
        if (!ftp.login(user, password))
            return false;
        ftp.enterLocalPassiveMode();
        return ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    private static void disconnect(FTPClient ftp) {
        try {
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
