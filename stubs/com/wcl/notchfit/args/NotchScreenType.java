// Part of a small replacement for the notch library, which no registry here serves.
package com.wcl.notchfit.args;

public enum NotchScreenType {
    FULL_SCREEN
}
