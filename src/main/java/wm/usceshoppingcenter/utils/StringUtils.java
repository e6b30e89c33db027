/*
 * Converts a string set to and from one ";"-separated string, for storing a set in a single
 * preference.
 */
package wm.usceshoppingcenter.utils;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class StringUtils {

    public static String joinSet(Set<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            // Every element gets a trailing ";", so {"3","7"} becomes "3;7;" in set iteration
            // order.
            builder.append(string).append(";");
        }

        return builder.toString();
    }

    public static Set<String> splitString(String string) {
        Set<String> strings = new HashSet<>();
        String[] splited = string.split(";");
        for (String str : splited) {
            // Empty pieces are dropped, so "3;7;" gives {"3","7"} and "" gives an empty set.
            if (!TextUtils.isEmpty(str))
                strings.add(str);
        }

        return strings;
    }
}
