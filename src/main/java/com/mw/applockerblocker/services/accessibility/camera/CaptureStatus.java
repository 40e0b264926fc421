package com.mw.applockerblocker.services.accessibility.camera;

/**
 * Sent to OnCaptureStatus: status 0 = photo taken (payload is the photo's absolute path),
 * 1 = error (payload is the error text). The payload is never null.
 */
public class CaptureStatus {
    int status;
    String payload;

    public CaptureStatus(int status, String payload) {
        this.status = status;
        this.payload = payload;
    }

    public int getStatus() {
        return status;
    }

    public String getPayload() {
        return payload;
    }
}
