/*
 * Binds one company page row in a list, choosing the row's icon from a news flag, an icon-font
 * class, a tile image URL or a default scroll glyph, and, for the one expanded page, inflating a
 * row for each of its sub-pages under it. Expansion is shared through the static selectedPageId:
 * the chevron's tag says whether a row is open, onTickClick updates the id or asks the activity to
 * load missing sub-pages, and notifying the activity's adapter makes every row rebind against the
 * new id. Row and sub-page clicks are forwarded to the activity through the static handlers.
 */
package com.ms.engage.ui;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;

import java.util.Objects;

class CompanyPageViewHolder extends BaseViewHolder {

    /**
     * Id of the one expanded page, or "-1" when none; it is static, so every holder reads the same
     * value and opening one page closes any other on the next rebind. It is compared against model
     * ids without case.
     */
    static String selectedPageId = "-1";

    public static int layoutRes = R.layout.company_page_item;
    private TextAwesome iconText;
    private SimpleDraweeView iconTile;
    private RelativeLayout newsLayout;
    private TextView subPageCount;
    private CardView cardView;
    private TextView title;
    private View divider;
    private TextView companyPage;
    private TextAwesome iconTick;
    private ProgressBar progressSubPage;
    private CompanyInfoActivity activity;
    private CompanyAdapterNew adapter;
    /**
     * Scroll-glyph drawable built once per holder in the constructor, used as both placeholder and
     * failure image for tile images.
     */
    TextDrawable defaultDrawable;
    private LinearLayout subPageList;

    /**
     * Rebinds every view from scratch, because a recycled holder still shows the previous row's
     * state; object must be a CompanyInfoModel or the cast throws.
     */
    @Override
    public void onBind(final BaseViewHolder holder, Object object, final int position) {
        CompanyInfoModel model = (CompanyInfoModel) object;
        title.setText(model.tileName != null ? model.tileName : model.name);

        int childCount;
        // subPageCount is a string; when it is null or not a number, e.g. "abc", parsing throws
        // and the size of the loaded subpages list is used instead, while a parsed "0" hides the
        // chevron.
        try {
            childCount = Integer.parseInt(model.subPageCount);
        } catch (Exception e) {
            childCount = model.subpages.size();
        }
        if (childCount > 0) {
            iconTick.setVisibility(View.VISIBLE);
        } else {
            iconTick.setVisibility(View.GONE);
        }
        // The count label is hidden in every case; childCount only decides whether the chevron
        // shows.
        subPageCount.setVisibility(View.GONE);

        // Set only when a text icon is drawn, so the theme override below touches text-icon
        // backgrounds and never tile images.
        GradientDrawable gd = null;
        // In the Andrews build a news page gets the fixed news picture on a theme-colored tile,
        // skipping the icon-class and image rules.
        if (activity.getResources().getBoolean(R.bool.isAndrewsApp) && model.isNewsPage) {
            iconTile.setVisibility(View.VISIBLE);
            iconTile.setBackgroundResource(R.color.theme_color);
            iconTile.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.company_news_new));
            iconText.setVisibility(View.GONE);
        } else {
            // An icon class wins over a tile image; its prefix picks the font: "fa " sets an empty
            // font name, "fab" passes "fab", anything else uses the setup from init().
            if (model.iconClass != null && !model.iconClass.isEmpty()) {
                Utility.getStringResourceByName(context, model.iconClass, iconText);
                if (model.iconClass.startsWith("fa ")) {
                    iconText.setFont("");
                } else if (model.iconClass.startsWith("fab")) {
                    iconText.setFont("fab");
                } else {
                    iconText.init();
                }
                gd = (GradientDrawable) iconText.getBackground();
                // A zero color means none chosen yet; the next palette color is stored on the
                // model, so the page keeps the same color on later binds.
                if (model.iconColor == 0) {
                    model.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                }
                gd.setColor(model.iconColor);
                iconText.setVisibility(View.VISIBLE);
                iconTile.setVisibility(View.GONE);
            } else {
                if (model.tileImgUrl != null && !model.tileImgUrl.isEmpty()) {
                    // A bundled placeholder loads as the low-res request while the URL loads;
                    // passing the old controller lets Fresco reuse it for this recycled view.
                    Uri lowerImageUri = UiUtility.resourceToUri(context, R.drawable.placeholder_5);
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setLowResImageRequest(ImageRequest.fromUri(lowerImageUri));
                    AbstractDraweeController controller = controllerBuilder.setImageRequest(ImageRequest.fromUri(Uri.parse(model.tileImgUrl))).setOldController(iconTile.getController()).setAutoPlayAnimations(true).build();
                    // If no controller is built, the view loads the URL directly instead.
                    if (controller != null) {
                        iconTile.setController(controller);
                    } else {
                        iconTile.setImageURI(Uri.parse(model.tileImgUrl));
                    }
                    // photo shape 2 is the circular shape
                    if (Utility.getPhotoShape(context) == 2) {
                        // The tile turns circular only when the hierarchy already has rounding
                        // params; without them it keeps its shape.
                        RoundingParams currentRoundingParams = iconTile.getHierarchy().getRoundingParams();
                        if (currentRoundingParams != null) {
                            currentRoundingParams.setRoundAsCircle(true);
                            iconTile.getHierarchy().setRoundingParams(currentRoundingParams);
                        }
                    }
                    // Background resource 0 clears the theme color a news row may have left on
                    // this recycled view.
                    iconTile.setBackgroundResource(0);
                    iconTile.getHierarchy().setPlaceholderImage(defaultDrawable);
                    iconTile.getHierarchy().setFailureImage(defaultDrawable);
                    iconTile.setVisibility(View.VISIBLE);
                    iconTile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    iconText.setVisibility(View.GONE);
                } else {
                    // With neither icon class nor image, the default scroll glyph is drawn on a
                    // colored background chosen as above.
                    iconText.init();
                    gd = (GradientDrawable) iconText.getBackground();
                    if (model.iconColor == 0) {
                        model.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                    }
                    gd.setColor(model.iconColor);
                    iconText.setText(R.string.far_fa_scroll);
                    iconText.setVisibility(View.VISIBLE);
                    iconTile.setVisibility(View.GONE);
                }
            }
        }
        // The OU Health build replaces the icon background with the theme color, after the
        // per-page color was stored on the model.
        if (gd != null) {
            if (activity.getResources().getBoolean(R.bool.isOUHealthApp)) {
                gd.setColor(ContextCompat.getColor(context, R.color.theme_color));
            }
        }
        // Listeners are recreated on every bind so they carry this row's position and model, not
        // those of the row the holder showed before.
        newsLayout.findViewById(R.id.row).setOnClickListener(new MenuClickListener(this, position, model));
        // The tag holds whether this row is expanded and is read by onTickClick; both branches
        // below set it again.
        iconTick.setTag(false);
        iconTick.setOnClickListener(new MultiTypeClickListener(this, model, 0));
        // Expanded rows rebuild their sub-page list from the cached master copy of the page, not
        // from the bound model; requireNonNull throws if the cache has no entry for the id.
        if (selectedPageId.equalsIgnoreCase(model.id)) {
            subPageList.removeAllViews();
            CompanyInfoModel selectedPage = Cache.masterCompanyInfo.get(selectedPageId);
            Objects.requireNonNull(selectedPage);
            for (final CompanyInfoModel subPageModel : selectedPage.subpages) {
                // Each sub-row is inflated without a parent and appended, which is why the old
                // sub-rows are removed first.
                RelativeLayout subPageView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.page_sub_item, null, false);
                ((TextView) subPageView.findViewById(R.id.title)).setText(subPageModel.tileName != null ? subPageModel.tileName : subPageModel.name);
                subPageView.setOnClickListener(new MultiTargetClickListener(this, subPageModel, 0));
                subPageView.findViewById(R.id.sub_page_count).setVisibility(View.GONE);

                SimpleDraweeView sdvIconTile = subPageView.findViewById(R.id.icon_tile);
                TextAwesome tvIconText = subPageView.findViewById(R.id.icon_text);
                // A fresh sub-row has no shaped background yet, so circle or rounded corner is set
                // here, as the constructor does for the main icon.
                if (Utility.getPhotoShape(context) == 2) {
                    tvIconText.setBackgroundResource(R.drawable.gray_circle1);
                } else {
                    tvIconText.setBackgroundResource(R.drawable.gray_round_couner);
                }

                // Sub-page icons follow the same order of rules as the main icon: news picture,
                // icon class, tile image, then default glyph.
                if (activity.getResources().getBoolean(R.bool.isAndrewsApp) && subPageModel.isNewsPage) {
                    sdvIconTile.setVisibility(View.VISIBLE);
                    sdvIconTile.setBackgroundResource(R.color.theme_color);
                    sdvIconTile.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.company_news_new));
                    tvIconText.setVisibility(View.GONE);
                } else {
                    if (subPageModel.iconClass != null && !subPageModel.iconClass.isEmpty()) {
                        Utility.getStringResourceByName(context, subPageModel.iconClass, tvIconText);
                        if (subPageModel.iconClass.startsWith("fa ")) {
                            tvIconText.setFont("");
                        } else if (subPageModel.iconClass.startsWith("fab")) {
                            tvIconText.setFont("fab");
                        } else {
                            tvIconText.init();
                        }
                        // gd is reused here, but the theme override above has already run, so
                        // sub-page icons keep their own colors.
                        gd = (GradientDrawable) tvIconText.getBackground();
                        if (subPageModel.iconColor == 0) {
                            subPageModel.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                        }
                        gd.setColor(subPageModel.iconColor);
                        tvIconText.setVisibility(View.VISIBLE);
                        sdvIconTile.setVisibility(View.GONE);
                    } else {
                        if (subPageModel.tileImgUrl != null && !subPageModel.tileImgUrl.isEmpty()) {
                            Uri lowerImageUri = UiUtility.resourceToUri(context, R.drawable.placeholder_5);
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setLowResImageRequest(ImageRequest.fromUri(lowerImageUri));
                            AbstractDraweeController controller = controllerBuilder.setImageRequest(ImageRequest.fromUri(Uri.parse(subPageModel.tileImgUrl))).setOldController(sdvIconTile.getController()).setAutoPlayAnimations(true).build();
                            if (controller != null) {
                                sdvIconTile.setController(controller);
                            } else {
                                sdvIconTile.setImageURI(Uri.parse(subPageModel.tileImgUrl));
                            }
                            if (Utility.getPhotoShape(context) == 2) {
                                RoundingParams currentRoundingParams = sdvIconTile.getHierarchy().getRoundingParams();
                                if (currentRoundingParams != null) {
                                    currentRoundingParams.setRoundAsCircle(true);
                                    sdvIconTile.getHierarchy().setRoundingParams(currentRoundingParams);
                                }
                            }
                            sdvIconTile.setBackgroundResource(0);
                            sdvIconTile.getHierarchy().setPlaceholderImage(defaultDrawable);
                            sdvIconTile.getHierarchy().setFailureImage(defaultDrawable);
                            sdvIconTile.setVisibility(View.VISIBLE);
                            sdvIconTile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            tvIconText.setVisibility(View.GONE);
                        } else {
                            tvIconText.init();
                            gd = (GradientDrawable) tvIconText.getBackground();
                            if (subPageModel.iconColor == 0) {
                                subPageModel.iconColor = ContextCompat.getColor(activity, UiUtility.getNextColor());
                            }
                            gd.setColor(subPageModel.iconColor);
                            tvIconText.setText(R.string.far_fa_scroll);
                            tvIconText.setVisibility(View.VISIBLE);
                            sdvIconTile.setVisibility(View.GONE);
                        }
                    }
                }

                subPageList.addView(subPageView);
            }
            // Chevron up and tag true mark the row as open, so the next tick click collapses it;
            // the spinner started by onTickClick is hidden now that sub-pages are shown.
            iconTick.setText(R.string.fa_chevron_up);
            iconTick.setTag(true);
            iconTick.setVisibility(View.VISIBLE);
            progressSubPage.setVisibility(View.GONE);
        } else {
            subPageList.removeAllViews();
            iconTick.setText(R.string.fa_chevron_down);
            iconTick.setTag(false);
            progressSubPage.setVisibility(View.GONE);
        }
        companyPage.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        // Row 0 gets the theme color as a highlight unless the list is the landing screen; e.g.
        // with showCompanyListAsLanding false, position 0 is theme-colored and position 1 dark.
        if (position == 0 && !activity.showCompanyListAsLanding) {
            title.setTextColor(activity.getResources().getColor(R.color.theme_color));
        } else {
            title.setTextColor(activity.getResources().getColor(R.color.black_dark));
        }
        boolean isProjectPage = adapter.isProjectPage;
    }

    /**
     * When the list is not the landing screen, is in project-page mode and was not opened from the
     * team shortcut, row 0 closes the activity after makeActivityPerfromed; any other row goes to
     * onItemClick.
     */
    public static void onRowClick(CompanyPageViewHolder viewHolder, int position, CompanyInfoModel model, View v) {
        if (!viewHolder.activity.showCompanyListAsLanding && position == 0 && viewHolder.adapter.isProjectPage && !viewHolder.activity.fromTeamShortcut) {
            viewHolder.activity.makeActivityPerfromed();
            viewHolder.activity.finish();
        } else {
            viewHolder.activity.onItemClick(model, v);
        }
    }

    /**
     * Toggles expansion using the tag set in onBind: a closed row looks its page up in the cache
     * and, if found, becomes selectedPageId; an open row resets the id to "-1".
     */
    public static void onTickClick(CompanyPageViewHolder viewHolder, CompanyInfoModel model, View v) {
        if (!(boolean) viewHolder.iconTick.getTag()) {
            CompanyInfoModel company = Cache.masterCompanyInfo.get(model.id);
            if (company == null) {
                return;
            }
            selectedPageId = company.id;
            // selectedPageId is already set here, so the row shows expanded when it is next bound;
            // until then a spinner replaces the chevron and no refresh is sent.
            if (company.subpages.size() <= 0) { //means sub pages not loaded so load
                viewHolder.activity.onLoadSubItem(company);
                viewHolder.progressSubPage.setVisibility(View.VISIBLE);
                viewHolder.iconTick.setVisibility(View.GONE);
                return;
            }
        } else {
            selectedPageId = "-1";
        }
        // Refreshing the activity's adapter rebinds all rows, so the chosen row expands and any
        // other collapses.
        viewHolder.activity.adapter.notifyDataSetChanged();
    }

    /**
     * Sub-page rows open their page through the same activity handler as main rows.
     */
    public static void onSubPageToggleClick(CompanyPageViewHolder viewHolder, CompanyInfoModel subPageModel, View v) {
        viewHolder.activity.onItemClick(subPageModel, v);
    }

    /**
     * Finds the row's views once; activity and adapter are kept for binding and click handling.
     */
    public CompanyPageViewHolder(View itemView, CompanyInfoActivity activity, CompanyAdapterNew adapter) {
        super(itemView);
        iconText = itemView.findViewById(R.id.icon_text);
        iconTile = itemView.findViewById(R.id.icon_tile);
        newsLayout = itemView.findViewById(R.id.news_layout);
        subPageCount = itemView.findViewById(R.id.sub_page_count);
        cardView = itemView.findViewById(R.id.cardview);
        title = itemView.findViewById(R.id.title);
        divider = itemView.findViewById(R.id.divider);
        companyPage = itemView.findViewById(R.id.company_page);
        iconTick = itemView.findViewById(R.id.icon_tick);
        progressSubPage = itemView.findViewById(R.id.progress_sub_page);
        subPageList = itemView.findViewById(R.id.subPageList);
        int _10dp = UiUtility.dpToPx(activity, 10);
        int ten_dp_negative = UiUtility.dpToPx(activity, -10);

        this.activity = activity;
        this.adapter = adapter;

        itemView.setBackgroundColor(activity.getResources().getColor(R.color.company_list_bg_color));
        cardView.setRadius(UiUtility.dpToPx(activity, 10));

        // The icon background shape follows the photo-shape setting, 2 being the circular shape as
        // noted in onBind.
        if (Utility.getPhotoShape(context) == 2) {
            iconText.setBackgroundResource(R.drawable.gray_circle1);
        } else {
            iconText.setBackgroundResource(R.drawable.gray_round_couner);
        }

        // Default tile is 40dp wide with a glyph size of half that width in pixels, white on the
        // next palette color, drawn in the app's photo shape.
        int tileWidth = UiUtility.dpToPx(activity, 40);
        defaultDrawable = TextDrawable.createDrawableWithoutBold(activity, "far_fa_scroll", (tileWidth / 2), ContextCompat.getColor(activity, UiUtility.getNextColor()), tileWidth, ContextCompat.getColor(activity, R.color.white), Utility.getPhotoShape(activity), true);
    }

}
