// Stand-in for an outside class (no artifact exists for it) that MainActivity calls before
// super.onCreate; the project does not show what it does, so it does nothing.
package com.ZackModz.msg;

import android.app.Activity;

public class MyDialog {
    public static void ShowMyMsg(Activity activity) {
    }
}
