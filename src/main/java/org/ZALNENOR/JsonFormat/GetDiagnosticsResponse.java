package org.ZALNENOR.JsonFormat;

/**
 * A null fileName is left out of the payload, as on a failed upload.
 */
public class GetDiagnosticsResponse {
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
