/*
 * Holds the views of one award row and fills them from an AwardListViewModel in bindData. The
 * click listener goes on the container, and the award's mlink is stored as the container's tag, so
 * a single shared listener can tell rows apart. The image, core values, reward points and
 * gamification points are set for each row. Reward points are hidden when
 * Utility.shouldShowRewardPoints returns false for the model's feed.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

public class AwardListViewHolder extends RecyclerView.ViewHolder {
    private final LinearLayout rewardPointsLayout;
    private TextView awardTitle, awardedBy, points, rewardPoints, createdAt;
    private SimpleDraweeView profileImage;
    View containerView;
    FontDrawable placeholderIcon;
    private LinearLayout coreValuesLayout;
    private FlowLayout coreValuesFlowLayout;
    private Context context;

    /**
     * Views are looked up once here, and bindData reuses them for every model this recycled holder
     * shows.
     */
    public AwardListViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        context = itemView.getContext();
        awardTitle = itemView.findViewById(R.ViewIds.award_title);
        awardedBy = itemView.findViewById(R.ViewIds.awarded_by);
        profileImage = itemView.findViewById(R.ViewIds.profile_img);
        points = itemView.findViewById(R.ViewIds.points);
        rewardPoints = itemView.findViewById(R.ViewIds.reward_points);
        rewardPointsLayout = itemView.findViewById(R.ViewIds.reward_points_layout);
        createdAt = itemView.findViewById(R.ViewIds.created_at);
        containerView = itemView.findViewById(R.ViewIds.award_container);
        containerView.setOnClickListener(clickListener);
        coreValuesLayout = itemView.findViewById(R.ViewIds.core_values_layout);
        coreValuesFlowLayout = itemView.findViewById(R.ViewIds.core_values_flow_layout);

        // A grey glyph from fontawesome-webfont.ttf at 25 dp, built once per holder and reused as
        // the image placeholder.
        placeholderIcon = new FontDrawable.Builder(context, (char) 0xf091, "fontawesome-webfont.ttf").
                setColor(context.getResources().getColor(R.color.grey_about)).setSizeDp(25).build();
    }

    public void bindData(AwardListViewModel aModel) {
        awardTitle.setText(aModel.getAwardTitle());
        awardedBy.setText(aModel.getAwardBy());
        // getAwardCreatedAt must hold a number string, because Long.parseLong throws
        // NumberFormatException otherwise.
        createdAt.setText(TimeUtility.formatTime(Long.parseLong(aModel.getAwardCreatedAt())));
        containerView.setTag(aModel.getAwardMlink());
        // Circular rounding is applied only when the hierarchy already has rounding params;
        // otherwise the image keeps its own shape over the circular background.
        RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setRoundAsCircle(true);
            profileImage.getHierarchy().setRoundingParams(roundingParams);
        }
        profileImage.setBackgroundResource(R.drawable.theme_circular_rounded_corner_bg);

        profileImage.getHierarchy().setPlaceholderImage(placeholderIcon);
        // The placeholder set just above shows while this URI loads.
        Uri uri = Uri.parse(aModel.getAwardImageURL());
        profileImage.setImageURI(uri);

        // A null or an empty core-value list hides the section, so a recycled row never keeps the
        // previous model's values.
        if (aModel.getCoreValues() != null && !aModel.getCoreValues().isEmpty()) {
            coreValuesLayout.setVisibility(View.VISIBLE);
            UiUtility.showCoreValues(aModel.getCoreValues(), coreValuesFlowLayout, true, false, null);
        } else
            coreValuesLayout.setVisibility(View.GONE);

        if (Utility.shouldShowRewardPoints(context, aModel.feed)) {
            rewardPointsLayout.setVisibility(View.VISIBLE);
            // The value is wrapped in a font tag with Constants.COLOR_BLACK, placed into the
            // localized format string and rendered by fromHtml. For example, 10 points become a
            // black "10" inside the formatted text.
            rewardPoints.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_reward_point_fromated), "<font color='" + Constants.COLOR_BLACK + "'>" + aModel.getRewardPoints() + "</font>")));
        } else
            rewardPointsLayout.setVisibility(View.GONE);
        // Gamification points use the same formatting but are shown on every row.
        points.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_gamification_point_fromated), "<font color='" + Constants.COLOR_BLACK + "'>" + aModel.getGamificationPoints() + "</font>")));
    }
}
