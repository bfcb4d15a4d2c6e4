package com.sellavel.media;

/**
 * An event holding a status string, posted on the UI bus by download code.
 */
public class DownloadStatusUpdate {
    private String status;

    public DownloadStatusUpdate(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
