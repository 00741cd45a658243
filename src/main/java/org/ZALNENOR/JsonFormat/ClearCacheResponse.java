package org.ZALNENOR.JsonFormat;

import java.io.FileWriter;
import java.io.IOException;

public class ClearCacheResponse {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Truncates the file to nothing, which AuthorizationDataCache reads back as an empty list.
     */
    public void clearInfoForFile(String fileName) {
        try (FileWriter writer = new FileWriter(fileName)) {
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
