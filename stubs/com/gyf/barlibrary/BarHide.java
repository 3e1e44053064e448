// Replacement for the ImmersionBar library's BarHide: which system bar ImmersionBar hides.
package com.gyf.barlibrary;

public enum BarHide {
    /** Hide the status bar (full screen window). */
    FLAG_HIDE_STATUS_BAR,
    /** Show the status bar again. */
    FLAG_SHOW_BAR
}
