/*
 * Declares a public final class with no members.
 */
package com.obrara.mhm;

public final class UnusedHolder {
}
