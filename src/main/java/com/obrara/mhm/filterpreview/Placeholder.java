/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obrara.mhm.filterpreview;

class Placeholder {
}
