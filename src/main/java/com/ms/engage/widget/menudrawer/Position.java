package com.ms.engage.widget.menudrawer;

/**
 * The screen edge a menu drawer opens from.
 */
public enum Position {
    LEFT,
    RIGHT
}
