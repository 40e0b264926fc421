/*
 * Integer codes 0 to 4 for kinds of window; they are plain ints, so nothing limits a stored value
 * to this range.
 */
package com.mw.applockerblocker.storage.classes;

public class BlockWindowType {
    public final static int PATTERN_WINDOW = 0;
    public final static int PIN_WINDOW = 1;
    public final static int PASSWORD_WINDOW = 2;
    public final static int BLOCK_WINDOW = 3;
    public final static int BLOCK_WINDOW_ERROR = 4;
}
