/*
 * Keeps the compose screen in step with its bottom sheet. While the sheet slides, a dim layer is
 * shown with an alpha from the screen's getAlphaForSlideOffset. When the sheet is hidden, the dim
 * layer and the talk overlap view are removed and the special menu icon is coloured by camera
 * availability. When it expands, the overlap view is shown and presence info is expanded, and
 * other sheet states change nothing.
 */
package com.ms.engage.ui;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.StringBuilderFactory;

class ComposeSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final MAComposeScreen composeScreen;

    ComposeSheetCallback(MAComposeScreen composeScreen) {
        this.composeScreen = composeScreen;
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        composeScreen.findViewById(R.id.dim_layout).setVisibility(View.VISIBLE);
        // BottomSheetBehavior reports offsets from -1 (hidden) through 0 (collapsed) to 1
        // (expanded), and the offset is scaled by ten before the lookup, so 0.05 is passed as 0.5.
        composeScreen.findViewById(R.id.dim_layout).setAlpha(composeScreen.getAlphaForSlideOffset(slideOffset * 10));
        Log.d("MAComposeScreen", StringBuilderFactory.startingWith("onSlide: ").append(composeScreen.getAlphaForSlideOffset(slideOffset * 10)).toString());
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_HIDDEN:
                Log.d("MAComposeScreen", "onStateChanged: Hidden");
                // Theme colour and a selected title when the camera is available, and the default
                // chat icon colour and an unselected title otherwise.
                if (composeScreen.isCameraAvailable) {
                    MAThemeUtil.INSTANCE.setTextViewColor(composeScreen.specialMenuIcon, ContextCompat.getColor(composeScreen._instance.get(), R.color.theme_color));
                    composeScreen.specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
                } else {
                    MAThemeUtil.INSTANCE.setTextViewColor(composeScreen.specialMenuIcon, ContextCompat.getColor(composeScreen._instance.get(), R.color.chat_icon_default_color));
                    composeScreen.specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
                }
                // Hiding the dim layer here undoes the VISIBLE that onSlide set.
                composeScreen.findViewById(R.id.dim_layout).setVisibility(View.GONE);
                composeScreen.findViewById(R.id.oc_overlap_for_talk).setVisibility(View.GONE);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                composeScreen.findViewById(R.id.oc_overlap_for_talk).setVisibility(View.VISIBLE);
                composeScreen.expandPresenceInfo();
                Log.d("MAComposeScreen", "onStateChanged: Expanded");
                break;
        }
    }

}
