package com.ms.engage.widget.reactions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom reaction view with six emoticons and their titles.
 *
 * The emoticons (image, title and title background) are supplied through the constructor.
 * Touching an emoticon expands it and shows its title; releasing the touch on it
 * notifies the {@link SelectedReactionListener} with the selected reaction.
 */
public class ReactionView extends FrameLayout {

    /**
     * The emoticons that should exists in the reaction view
     */
    List<Emoticon> emoticons;
    /**
     * Reference to the first emoticon (image view component)
     */
    ImageView imageOne;
    /**
     * Reference to the second emoticon (image view component)
     */
    ImageView imageTwo;
    /**
     * Reference to the third emoticon (image view component)
     */
    ImageView imageThree;
    /**
     * Reference to the forth emoticon (image view component)
     */
    ImageView imageFour;
    /**
     * Reference to the fifth emoticon (image view component)
     */
    ImageView imageFive;
    /**
     * Reference to the sixth emoticon (image view component)
     */
    ImageView imageSix;
    /**
     * Reference to the first emoticon (container component)
     */
    LinearLayout containerOne;
    /**
     * Reference to the second emoticon (container component)
     */
    LinearLayout containerTwo;
    /**
     * Reference to the third emoticon (container component)
     */
    LinearLayout containerThree;
    /**
     * Reference to the forth emoticon (container component)
     */
    LinearLayout containerFour;
    /**
     * Reference to the fifth emoticon (container component)
     */
    LinearLayout containerFive;
    /**
     * Reference to the sixth emoticon (container component)
     */
    LinearLayout containerSix;
    /**
     * Reference to the first emoticon (seek text component)
     */
    TextView labelOne;
    /**
     * Reference to the second emoticon (seek text component)
     */
    TextView labelTwo;
    /**
     * Reference to the third emoticon (seek text component)
     */
    TextView labelThree;
    /**
     * Reference to the forth emoticon (seek text component)
     */
    TextView labelFour;
    /**
     * Reference to the fifth emoticon (seek text component)
     */
    TextView labelFive;
    /**
     * Reference to the sixth emoticon (seek text component)
     */
    TextView labelSix;
    /**
     * The reaction base width size
     */
    private int baseWidth;
    /**
     * The reaction base height size
     */
    private int baseHeight;
    /**
     * The current emoticon selected by the user
     */
    private View activeView;
    /**
     * Animator set of the all emoticons
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Dev can set it as true to enable vibration when the user selects an emoticon
     */
    private boolean vibrationEnabled = false;
    /**
     * The vibrator to simulate the touch vibration
     */
    private Vibrator vibrator;
    /**
     * The reaction listener (to know which selected reaction)
     */
    private SelectedReactionListener listener;
    /**
     * Images view list
     */
    List<ImageView> images = new ArrayList<>();
    /**
     * Container layouts list
     */
    List<LinearLayout> containers = new ArrayList<>();
    /**
     * Labels (text view) list
     */
    List<TextView> labels = new ArrayList<>();

    /**
     * The listener is stored before init runs, and init reads the first six emoticons right away.
     */
    public ReactionView(Context context, List<Emoticon> emoticons, SelectedReactionListener listener){
        super(context);
        this.emoticons = emoticons;
        this.listener = listener;
        init();
    }

    /**
     * Inflates the layout, renders all emoticons with their titles and sets up the touch handling
     */
    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.reaction_view_custom, this, true);

        imageOne = view.findViewById(R.id.emoticon_one_img);
        imageTwo = findViewById(R.id.emoticon_two_img);
        imageThree = findViewById(R.id.emoticon_three_img);
        imageFour = findViewById(R.id.emoticon_four_img);
        imageFive = findViewById(R.id.emoticon_five_img);
        imageSix = findViewById(R.id.emoticon_six_img);
        // The emoticons list must hold at least six entries, or get throws
        // IndexOutOfBoundsException here; entries after the sixth are never shown.
        imageOne.setImageResource(emoticons.get(0).getDrawable());
        imageTwo.setImageResource(emoticons.get(1).getDrawable());
        imageThree.setImageResource(emoticons.get(2).getDrawable());
        imageFour.setImageResource(emoticons.get(3).getDrawable());
        imageFive.setImageResource(emoticons.get(4).getDrawable());
        imageSix.setImageResource(emoticons.get(5).getDrawable());
        // The images, labels and containers lists are filled in the same order, so position i in
        // each list belongs to emoticons.get(i); handleTouch and the animation callbacks depend on
        // that alignment.
        images.add(imageOne);
        images.add(imageTwo);
        images.add(imageThree);
        images.add(imageFour);
        images.add(imageFive);
        images.add(imageSix);

        labelOne = view.findViewById(R.id.emoticon_one_label);
        labelTwo = view.findViewById(R.id.emoticon_two_label);
        labelThree = view.findViewById(R.id.emoticon_three_label);
        labelFour = view.findViewById(R.id.emoticon_four_label);
        labelFive = view.findViewById(R.id.emoticon_five_label);
        labelSix = view.findViewById(R.id.emoticon_six_label);
        labelOne.setText(emoticons.get(0).getTitle());
        labelTwo.setText(emoticons.get(1).getTitle());
        labelThree.setText(emoticons.get(2).getTitle());
        labelFour.setText(emoticons.get(3).getTitle());
        labelFive.setText(emoticons.get(4).getTitle());
        labelSix.setText(emoticons.get(5).getTitle());
        labels.add(labelOne);
        labels.add(labelTwo);
        labels.add(labelThree);
        labels.add(labelFour);
        labels.add(labelFive);
        labels.add(labelSix);

        containerOne = findViewById(R.id.emoticon_one_container);
        containerTwo = findViewById(R.id.emoticon_two_container);
        containerThree = findViewById(R.id.emoticon_three_container);
        containerFour = findViewById(R.id.emoticon_four_container);
        containerFive = findViewById(R.id.emoticon_five_container);
        containerSix = findViewById(R.id.emoticon_six_container);
        containers.add(containerOne);
        containers.add(containerTwo);
        containers.add(containerThree);
        containers.add(containerFour);
        containers.add(containerFive);
        containers.add(containerSix);

        // The base size is read from the first image's declared layout params rather than its
        // measured size, and is then used for all six emoticons.
        baseHeight = imageOne.getLayoutParams().height;
        baseWidth = imageOne.getLayoutParams().width;

        LinearLayout viewContainer = view.findViewById(R.id.container_emoticons);
        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the later
        // MOVE and UP events of the same gesture to this listener.
        viewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                handleTouch(ReactionView.this, event);
                return true;
            }
        });

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * When the user selects an emoticon and expand it just call and expand it
     * @param emoticonView the emoticon to expand
     * @param index the index of emoticon in the emoticons array.
     */
    private void expandEmoticon(View emoticonView, int index){

        // The 50 ms vibration happens only after setVibration(true), on each expansion.
        if(vibrationEnabled){
            vibrator.vibrate(50);
        }

        // Both dimensions grow by 85 pixels over 50 ms, so a base of 120 by 120 ends at 205 by
        // 205.
        ValueAnimator va = ValueAnimator.ofInt(baseHeight, baseHeight + 85);
        ValueAnimator va2 = ValueAnimator.ofInt(baseWidth, baseWidth + 85);
        va.setDuration(50);
        va2.setDuration(50);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation2) {
                Integer value = (Integer) animation2.getAnimatedValue();
                // Each frame installs new LinearLayout.LayoutParams and copies the other dimension
                // from the current params, so the height and width animators running together
                // don't overwrite each other's value.
                emoticonView.setLayoutParams(new LinearLayout.LayoutParams(emoticonView.getLayoutParams().width, (int) value));
            }
        });

        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation2) {
                Integer value = (Integer) animation2.getAnimatedValue();
                emoticonView.setLayoutParams(new LinearLayout.LayoutParams((int) value, emoticonView.getLayoutParams().height));
            }
        });

        // The set is kept in the field so that the next shrinkEmoticon call can cancel an
        // expansion that is still running.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(va, va2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the expansion ends, only the label at index stays visible, and it gets the
                // background of that emoticon.
                for (TextView tv : labels){
                    if(labels.indexOf(tv) != index){
                        tv.setVisibility(GONE);
                    }
                }
                labels.get(index).setVisibility(VISIBLE);
                labels.get(index).setBackgroundResource(emoticons.get(index).getTitleBackground());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled expansion hides every label.
                for (TextView tv : labels){
                    tv.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * When the user selects an emoticon and shrink it just call and shrink it
     * @param emoticonView the emoticon to shrink
     * @param index the index of emoticon in the emoticons array.
     */
    private void shrinkEmoticon(View emoticonView, int index){
        // This cancels the last expansion before the label is hidden and the shrink starts.
        animatorSet.cancel();
        labels.get(index).setVisibility(GONE);

        // The shrink always starts from the fully expanded size, even if the expansion was cut
        // short.
        ValueAnimator va = ValueAnimator.ofInt(baseHeight + 85, baseHeight);
        ValueAnimator va2 = ValueAnimator.ofInt(baseWidth + 85, baseWidth);
        va.setDuration(50);
        va2.setDuration(50);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation2) {
                Integer value = (Integer) animation2.getAnimatedValue();
                emoticonView.setLayoutParams(new LinearLayout.LayoutParams(emoticonView.getLayoutParams().width, (int) value));
            }
        });

        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation2) {
                Integer value = (Integer) animation2.getAnimatedValue();
                emoticonView.setLayoutParams(new LinearLayout.LayoutParams((int) value, emoticonView.getLayoutParams().height));
            }
        });

        // This local set shadows the field, so a later cancel call only ever reaches an expansion,
        // never this shrink.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(va, va2);
        animatorSet.start();
    }

    /**
     * Simple method to know if the touch X, Y is really touches on itemView
     * @param itemView the view to test
     * @param touchX the touch x coordinate
     * @param touchY the touch y coordinate
     * @return true if the touch point lies within the bounds of itemView
     */
    private boolean isTouchInside(View itemView, int touchX, int touchY) {
        int itemX = (int) itemView.getX();
        int itemY = (int) itemView.getY();
        int itemWidth = itemView.getWidth();
        int itemHeight = itemView.getHeight();

        int touchXRelativeToItem = touchX;
        int touchYRelativeToItem = touchY;

        // The bounds are inclusive on every edge, and the touch point is compared directly with
        // the item's position inside its parent. For example, an item at x = 100 with width 60
        // matches touch x from 100 through 160.
        return touchXRelativeToItem >= itemX && touchXRelativeToItem <= itemX + itemWidth
                && touchYRelativeToItem >= itemY && touchYRelativeToItem <= itemY + itemHeight;
    }

    /**
     * This is the ACTION_UP, DOWN, MOVE handler for user select one emoticon
     * @param reactionView the reaction view that received the touch
     * @param event the touch event
     */
    static void handleTouch(ReactionView reactionView, MotionEvent event) {

        // DOWN and MOVE are handled the same way. ACTION_CANCEL and any other action match no case
        // and leave activeView unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                for (LinearLayout lv : reactionView.containers){
                    if(reactionView.isTouchInside(lv, (int) event.getX(), (int) event.getY())){
                        int index = reactionView.containers.indexOf(lv);
                        View currentView = reactionView.images.get(index);
                        // activeView is always one of the images entries (compared by reference),
                        // so indexOf returns its position 0 to 5.
                        if(reactionView.activeView != null && (reactionView.activeView != currentView)){
                            int oldIndex = reactionView.images.indexOf(reactionView.activeView);
                            // When the touch moves to a different emoticon, the old one shrinks
                            // before the new one expands, and the new one becomes active.
                            reactionView.shrinkEmoticon(reactionView.activeView, oldIndex);
                            reactionView.expandEmoticon(currentView, index);
                        } else if (reactionView.activeView == null){
                            reactionView.expandEmoticon(currentView, index);
                            reactionView.activeView = currentView;
                        } else {
                            // The touch is still on the active emoticon, so it is skipped and not
                            // expanded again.
                            continue;
                        }
                        reactionView.activeView = currentView;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                for (LinearLayout lv : reactionView.containers){
                    if(reactionView.isTouchInside(lv, (int) event.getX(), (int) event.getY())){
                        int index = reactionView.containers.indexOf(lv);
                        View currentView = reactionView.images.get(index);
                        if(reactionView.activeView != null && (reactionView.activeView != currentView)){
                            int oldIndex = reactionView.images.indexOf(reactionView.activeView);
                            reactionView.shrinkEmoticon(reactionView.activeView, oldIndex);
                            reactionView.expandEmoticon(currentView, index);
                        } else if (reactionView.activeView == null){
                            reactionView.expandEmoticon(currentView, index);
                            reactionView.activeView = currentView;
                        } else {
                            continue;
                        }
                        reactionView.activeView = currentView;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release with no active emoticon does nothing.
                if(reactionView.activeView != null){
                    int index = reactionView.images.indexOf(reactionView.activeView);
                    LinearLayout lv = reactionView.containers.get(index);
                    // A selection is reported only if the release lands inside the container of
                    // the active emoticon. Otherwise the emoticon just shrinks back.
                    if(reactionView.isTouchInside(lv, (int) event.getX(), (int) event.getY())) {
                        String reaction = null;
                        // The reaction string depends only on the position 0 to 5, not on the
                        // Emoticon title. The listener receives both.
                        switch (index){
                            case 0:
                                reaction = "Like";
                                break;
                            case 1:
                                reaction = "Super\nLike";
                                break;
                            case 2:
                                reaction = "HaHa";
                                break;
                            case 3:
                                reaction = "Wow";
                                break;
                            case 4:
                                reaction = "Yay";
                                break;
                            case 5:
                                reaction = "Sad";
                                break;
                        }
                        // The listener is called without a null check, so it must be set whenever
                        // a release can land on an emoticon.
                        reactionView.listener.onSelectReaction(reaction, reactionView.emoticons.get(index));
                    }
                    // The active emoticon shrinks and the state resets whether or not a reaction
                    // was reported, so the next gesture starts fresh.
                    reactionView.shrinkEmoticon(reactionView.activeView, index);
                    reactionView.activeView = null;
                }
                break;
            }
        }
    }

    /**
     * The setting takes effect on the next expansion.
     */
    public void setVibration(boolean b){
        this.vibrationEnabled = b;
    }

    /**
     * One entry shown by ReactionView, made up of a drawable resource, a title and a title
     * background resource.
     */
    public static class Emoticon {
        private String title;
        /**
         * This is not set by the constructor and stays null until setActionMap is called.
         */
        private Map actionMap;
        private int drawable;
        private int titleBackground;

        public Emoticon(String title, int drawable, int titleBackground){
            this.title = title;
            this.drawable = drawable;
            this.titleBackground = titleBackground;
        }

        public Map getActionMap() {
            return actionMap;
        }

        public int getDrawable() {
            return drawable;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleBackground() {
            return titleBackground;
        }

        public void setActionMap(Map actionMap) {
            this.actionMap = actionMap;
        }

        public void setDrawable(int drawable) {
            this.drawable = drawable;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleBackground(int titleBackground) {
            this.titleBackground = titleBackground;
        }
    }

    public interface SelectedReactionListener {
        void onSelectReaction(String reactionTitle, Emoticon emoticon);
    }

    public class EmoticonListSizeExceededException extends Exception {
        public EmoticonListSizeExceededException(int exceedSize){
            super("The emoticons list should not be greater than "+exceedSize+" emoticons");
        }
    }
}
