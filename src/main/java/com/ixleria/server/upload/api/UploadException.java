package com.ixleria.server.upload.api;

/**
 * Thrown by FileUploader when an upload fails. It carries the HTTP status the server answered,
 * or -1 when the failure happened before a status was read.
 */
public class UploadException extends Exception {

    protected int status = -1;

    public UploadException(String message, int status) {
        super(message);
        this.status = status;
    }

    public UploadException(String message, Throwable cause, int status) {
        super(message, cause);
        this.status = status;
    }

    /**
     * Returns the HTTP status of the failed upload, or -1 if there was none.
     */
    public int getStatus() {
        return status;
    }
}
