/*
 * Orders folder names for DirectoryListing with String.compareTo.
 */
package com.obrara.mhm.activities;

import java.util.Comparator;

class StringNameComparator implements Comparator {
    final DirectoryListing listing;

    StringNameComparator(DirectoryListing listing) {
        this.listing = listing;
    }

    public int compareStrings(String string1, String string2) {
        // compareTo is case-sensitive and compares UTF-16 values, so "Zeta" sorts before "alpha".
        return string1.compareTo(string2);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareStrings((String) object1, (String) object2);
    }
}
