// Stand-in for the Google Play licensing library's (LVL) com.android.vending.licensing.Obfuscator (no registry serves it).
package com.android.vending.licensing;

public interface Obfuscator {
}
