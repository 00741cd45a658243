/*
 * Reads a JSON file as UTF-8, parses it into an AuthorizeRequest with Gson and serializes it
 * again, printing both texts and returning the second. chooseFile opens a Swing dialog to pick the
 * file.
 */
package org.ZALNENOR.MainFunction;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;

import org.ZALNENOR.JsonFormat.AuthorizeRequest;
import org.apache.commons.io.IOUtils;

public class ToClass {
    public static String Json2Class(String filePath) throws IOException {
        String json = Json2String(filePath);

        System.out.println(json);

        Gson gson = new Gson();

        // Keys that AuthorizeRequest does not declare are dropped, so the output holds only its
        // fields.
        AuthorizeRequest authorizeRequest = gson.fromJson(json, AuthorizeRequest.class);

        Gson gsonWriter = new Gson();
        String output = gsonWriter.toJson(authorizeRequest);
        System.out.println(output);
        return output;
    }

    public static String chooseFile() {

        String filePath = null;


        JFileChooser fileChooser = new JFileChooser("E:\\internship\\ocpp\\src\\main\\java\\org\\TPE\\JsonFormat\\json");

        int returnVal = fileChooser.showOpenDialog(fileChooser);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            filePath = fileChooser.getSelectedFile().getAbsolutePath();

        }

        // Null when the dialog is cancelled; passing that to Json2Class makes FileInputStream
        // throw NullPointerException.
        return filePath;
    }

    public static String Json2String(String filePath) throws IOException {
        try (InputStream inputStream = new FileInputStream(filePath)) {
            return IOUtils.toString(inputStream, "UTF-8");
        }
    }

}
