package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.ms.engage.Cache.KeyValue;

/** The "add" button of a repeatable profile field (kind 0: the kids list) adds an empty row. */
class ArgsClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;
    final LinearLayout childLayout;
    final KeyValue keyValue;
    final int kind;

    ArgsClickListener(EditProfileFragment fragment, LinearLayout childLayout, KeyValue keyValue, int kind) {
        this.fragment = fragment;
        this.childLayout = childLayout;
        this.keyValue = keyValue;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        EditProfileFragment.addChildField(fragment, childLayout, keyValue, v);
    }
}
