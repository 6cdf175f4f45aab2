// Stand-in for the host ERP's SessionFile: a session file (an upload or a rendered report) held in memory, its bytes and content type.
package com.meldaria.util;

public class SessionFile {
    private final String name;
    private final String contentType;
    private final byte[] data;

    public SessionFile(String name, String contentType, byte[] data) {
        this.name = name;
        this.contentType = contentType;
        this.data = data;
    }

    /** The file's bytes. */
    public byte[] get() {
        return data;
    }

    /** The file's MIME type. */
    public String getContentType() {
        return contentType;
    }
}
