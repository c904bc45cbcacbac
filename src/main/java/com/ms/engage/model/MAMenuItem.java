package com.ms.engage.model;

/**
 * One row of a bottom sheet menu. menuId is the code handed to the sheet's click listener; a row
 * may carry a switch. color is a colour resource for the title, -1 for the default.
 */
public class MAMenuItem {
    public String title;
    public int menuId;
    public boolean switchState;
    private boolean showSwitch;
    private int color = -1;

    public String getTittle() {
        return title;
    }

    public MAMenuItem setTittle(String title) {
        this.title = title;
        return this;
    }

    public int getCode() {
        return menuId;
    }

    public void setCode(int code) {
        this.menuId = code;
    }

    /** Shows a switch on the row, turned on or off. */
    public void showSwitch(boolean on) {
        showSwitch = true;
        switchState = on;
    }

    public boolean shouldShowSwitch() {
        return showSwitch;
    }

    public boolean isSwitcheOn() {
        return switchState;
    }

    public int getColor() {
        return color;
    }
}
