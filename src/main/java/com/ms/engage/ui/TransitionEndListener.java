/*
 * Clears the container's layout transition once a transition ends, so later layout changes there
 * are not animated; start is ignored and the adapter passed in is not kept.
 */
package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

class TransitionEndListener implements LayoutTransition.TransitionListener {
    TransitionEndListener(MessageListAdapter adapter) {
    }

    @Override
    public void startTransition(LayoutTransition transition,
                                ViewGroup container, View view, int transitionType) {
    }

    @Override
    public void endTransition(LayoutTransition transition,
                              ViewGroup container, View view, int transitionType) {
        container.setLayoutTransition(null);
    }
}
