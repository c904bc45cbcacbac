package com.ms.engage.utils;

/** A module screen with a compose button and a "more" entry in its header. */
public interface OnComposeActionTouch {
    void showComposeBtn();

    void hideComposeBtn();

    void onMoreClick();
}
