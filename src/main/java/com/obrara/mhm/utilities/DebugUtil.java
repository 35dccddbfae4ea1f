/*
 * Offers printNativeHeap, whose empty body makes every call do nothing.
 */
package com.obrara.mhm.utilities;

public class DebugUtil {
    public static void printNativeHeap(String msg)
    {
    }
}
