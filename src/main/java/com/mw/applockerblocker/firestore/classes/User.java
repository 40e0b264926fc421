package com.mw.applockerblocker.firestore.classes;

/**
 * One document of the "Users" collection: the device uid and its trial start time. A User built
 * with a status only carries the state of the query (waiting or failed).
 */
public class User {
    public static final int IS_WAITING = 1;
    public static final int IS_ERROR = 2;

    private String uid;
    private int trialTime;
    private int status;

    /**
     * Needed by the document store to build users it reads; such a user is neither waiting nor
     * error.
     */
    public User() {
    }

    public User(int status) {
        this.status = status;
    }

    public User(String uid, int trialTime) {
        this.uid = uid;
        this.trialTime = trialTime;
    }

    public int getTrialTime() {
        return trialTime;
    }

    public String getUid() {
        return uid;
    }

    public boolean isError() {
        return status == IS_ERROR;
    }

    public boolean isWaiting() {
        return status == IS_WAITING;
    }
}
