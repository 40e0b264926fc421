// Part of the PatternLockView replacement (see PatternLockView): a pattern as the string of its
// dot ids, e.g. "0124", and back.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.ArrayList;
import java.util.List;

public class PatternLockUtils {
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getId());
        }
        return builder.toString();
    }

    public static List<PatternLockView.Dot> stringToPattern(PatternLockView patternLockView, String string) {
        List<PatternLockView.Dot> pattern = new ArrayList<>();
        for (char c : string.toCharArray()) {
            int id = Character.getNumericValue(c);
            pattern.add(PatternLockView.Dot.of(id / 3, id % 3));
        }
        return pattern;
    }
}
