package com.mw.applockerblocker;

/**
 * Data binding id table. _all is id 0, the id that stands for every bindable property.
 */
public class BR {
    public static final int _all = 0;
}
