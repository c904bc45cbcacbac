package com.ms.engage.ui;

/** Request codes of screens opened from a post's page. */
public final class WebEngageController {
    /** The governance settings of a post; the page needs nothing back from them. */
    public static final int GOVERNANCE_CHANGE_REQUEST = 2006;

    private WebEngageController() {
    }
}
