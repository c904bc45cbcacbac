package com.ms.engage.Cache;

/** A custom status text the user can pick. Two models are equal when their texts are. */
public class CustomStatusModel {
    public String name;
    private boolean visible = true;

    public CustomStatusModel(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomStatusModel && name.equals(((CustomStatusModel) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
