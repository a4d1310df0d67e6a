package com.rentalio.flexmls.util;

/**
 * MIME types of the listing documents the app shows.
 */
public enum MimeType {
    HTML("text/html"),
    PDF("application/pdf"),
    DOC("application/msword");

    private final String mimeString;

    MimeType(String mimeString) {
        this.mimeString = mimeString;
    }

    public String getMimeString() {
        return mimeString;
    }
}
