// Stand-in for an outside class (no artifact exists for it) that StartActivity calls before
// super.onCreate; the project does not show what it does, so it does nothing. The string passed
// is left as it is and decoded nowhere.
package androidx.android.core.tasks.auth;

import android.app.Activity;

public class MainListSpinner {
    public static void onCreate(Activity activity, String value) {
    }
}
