/*
 * Integer block states with a toggle cycle: FREE goes to PROTECTED, PROTECTED to BLOCKED, BLOCKED
 * back to FREE, and any unknown value becomes FREE.
 */
package com.mw.applockerblocker.viewModel.classes;

public class BlockedType {
    public static final int FREE = 0;
    public static final int BLOCKED = 1;
    public static final int PROTECTED = 2;

    public static int getNextType(int currentType) {
        int next;
        switch (currentType) {
            case FREE:
                next = PROTECTED; break;
            case BLOCKED:
                next = FREE; break;
            case PROTECTED:
                next = BLOCKED; break;
            default:
                next = FREE;
        }
        return next;
    }
}
