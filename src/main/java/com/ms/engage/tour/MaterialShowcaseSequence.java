/*
 * Shows a list of MaterialShowcaseView steps in order and saves progress through PrefsManager.
 * addSequenceItem builds each step and registers this object as its sequence listener. start reads
 * the saved index and shows that step, and each dismissal advances the index, saves it and shows
 * the next step.
 */
package com.ms.engage.tour;

import android.app.Activity;
import android.view.View;

import com.ms.engage.utils.Constants;

import java.util.ArrayList;

/**
 * Tour steps shown one after the other, each once its predecessor is dismissed. The step reached
 * is remembered under the sequence id, so the tour resumes there and is not shown again once
 * finished.
 */
public class MaterialShowcaseSequence implements IShowcaseListener {
    private final Activity activity;
    private final PrefsManager prefs;
    private final ArrayList<MaterialShowcaseView> steps = new ArrayList<>();
    private ShowcaseConfig config;
    private int index;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.prefs = new PrefsManager(activity, sequenceId);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(View target, String content, String dismissText, int gravity, int shapePadding) {
        MaterialShowcaseView step = new MaterialShowcaseView.Builder(activity).setTarget(target).setContentText(content)
                .setDismissText(dismissText).setGravity(gravity).setShapePadding(shapePadding)
                .setDelay(config != null ? (int) config.getDelay() : 0).build();
        step.sequenceListener = this;
        steps.add(step);
    }

    public void start() {
        index = prefs.getSequenceStatus();
        if (index != Constants.SEQUENCE_FINISHED)
            showNext();
    }

    private void showNext() {
        // An index outside the steps, negative or past the end, marks the sequence finished
        // without showing anything.
        if (index >= 0 && index < steps.size())
            steps.get(index).show();
        else
            prefs.setSequenceStatus(Constants.SEQUENCE_FINISHED);
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        index++;
        // With three steps, dismissing step 2 makes the index 3, which is saved as
        // SEQUENCE_FINISHED.
        prefs.setSequenceStatus(index < steps.size() ? index : Constants.SEQUENCE_FINISHED);
        showNext();
    }
}
