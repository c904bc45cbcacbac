/*
 * Handles a click in one of two ways, chosen by actionType: type 0 removes an address card from an
 * edit form and drops the matching sub field, and any other type toggles a slide menu sub menu.
 * The object fields hold different classes for each type, so each branch casts them.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ms.engage.Cache.KeyValue;

import ms.imfusion.model.BaseGridModel;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int actionType;
    public final Object owner;
    public final Object first;
    public final Object second;

    public ActionClickListener3(Object owner, View ownerRemove, Object cardView, int actionType) {
        this.actionType = actionType;
        this.owner = owner;
        this.first = ownerRemove;
        this.second = cardView;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: {
                EditAddressFragment fragment = (EditAddressFragment) owner;
                LinearLayout container = (LinearLayout) first;
                FrameLayout card = (CardView) second;
                fragment.isDirty = true;
                container.removeView(card);
                // the card's tag holds its index in the sub field list
                if (card.getTag() != null) {
                    int index = (Integer) card.getTag();
                    if (index > -1) {
                        KeyValue keyValue = fragment.sectionField;
                        // The bounds check decides whether a sub field is removed. With tag 2 and
                        // three sub fields, the third is removed; with only two sub fields,
                        // nothing is removed, though the card has already left the layout.
                        if (keyValue != null && keyValue.subFieldsList.size() > index) {
                            fragment.sectionField.subFieldsList.remove(index);
                        }
                    }
                }
                break;
            }

            default:
                SlideMenuAdapter.toggleSubMenu((SlideMenuAdapter) owner, (View) first, (BaseGridModel) second, v);
        }
    }
}
