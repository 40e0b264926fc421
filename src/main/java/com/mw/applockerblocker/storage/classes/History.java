/*
 * Holds one history event: a package, an integer time, an integer type code and a string payload.
 * It also keeps a display name that reads "Unknown App" until setName replaces it. The static key
 * getters return fixed field names for writing an event as a keyed record.
 */
package com.mw.applockerblocker.storage.classes;

public class History {
    String pkg, name;
    int time, type;
    String payload;

    public History(String pkg, int time, int type) {
        this.payload = "";
        this.name = "Unknown App";
        this.pkg = pkg;
        this.time = time;
        this.type = type;
    }

    /**
     * Payload is stored as given, so a null payload stays null, whereas the three-argument form
     * uses an empty string.
     */
    public History(String pkg, int time, int type, String payload) {
        this.payload = "";
        this.name = "Unknown App";
        this.pkg = pkg;
        this.time = time;
        this.type = type;
        this.payload = payload;
    }

    /**
     * Type codes 0 to 6. The constructors accept any int without checking it against these.
     */
    public static final int OPENED = 0;
    public static final int BLOCKED = 1;
    public static final int PROTECTED = 2;
    public static final int WRONG_PASSWORD = 3;
    public static final int PHOTO = 4;
    public static final int DELETE_ATTEMPT = 5;
    public static final int NOTIFICATION = 6;

    public static String getPkgKey() {
        return "pkg";
    }

    public static String getTimeKey() {
        return "time";
    }

    public static String getTypeKey() {
        return "type";
    }

    public static String getPayloadKey() {
        return "payload";
    }

    public String getName() {
        return name;
    }

    public String getPayload() {
        return payload;
    }

    public String getPkg() {
        return pkg;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
