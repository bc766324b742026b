/*
 * Declares a single back-press hook that returns a boolean result.
 */
package net.selvovex.screenpranks.interfaces;

public interface OnBackPressed {
    boolean onBackPressed();
}
