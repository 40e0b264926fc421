/*
 * Pairs the entered password text with a status code. AbstractWindow creates ENTERED and CANCEL
 * values, the CANCEL ones with an empty password.
 */
package com.mw.applockerblocker.activities.ui.blockWindows.classes;

public class PasswordStatus {
    String password;
    int status;

    public static int IS_MATCH = 1;
    public static int NOT_MATCH = 2;
    public static int ENTERED = 0;
    public static int CANCEL = 3;
    public static int ATTEMPTS_LIMIT = 4;
    public static int PHOTO_ATTEMPTS_LIMIT = 5;
    public static int ADS_CLICKED = 6;
    public static int NO_SUBSCRIPTION = 7;




    public PasswordStatus(String password, int status) {
        this.password = password;
        this.status = status;
    }

    public String getPassword() {
        return password;
    }

    public int getStatus() {
        return status;
    }
}
