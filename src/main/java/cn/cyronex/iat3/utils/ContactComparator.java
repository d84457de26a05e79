/*
 * Sorts strings so those whose first character uppercases to A–Z come before all others; within
 * each group, order follows that uppercased character's code.
 */
package cn.cyronex.iat3.utils;

import java.util.Comparator;

public class ContactComparator implements Comparator<String>
{

    public int compare(String s, String t1)
    {
        boolean f1 = true, f2 = true;
        // A one-character string's hashCode is its char code; "b" against "1" gives 66 and 49, so
        // the result is -1.
        int a = ("" + s.charAt(0)).toUpperCase().hashCode();
        int b = ("" + t1.charAt(0)).toUpperCase().hashCode();
        if (a >= "A".hashCode() && a <= "Z".hashCode())
            f1 = false;
        if (b >= "A".hashCode() && b <= "Z".hashCode())
            f2 = false;
        if (f1 && !f2)
            return 1;
        if (!f1 && f2)
            return -1;
        return a - b;
    }
}
