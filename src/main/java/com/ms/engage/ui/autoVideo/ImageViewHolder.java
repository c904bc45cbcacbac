/*
 * Shows one image attachment in a Fresco SimpleDraweeView inside a list row, and opens a viewer
 * when the image is tapped. The constructor stores the row's layout params, feed id, source object
 * and the screen width, and turns on animation autoplay for certain detail screens. onBind keeps
 * the attachment and position and builds a Fresco controller with low- and high-resolution
 * requests. onClick later reads that stored state, so a row must be bound before it is tapped. The
 * static helpers choose a scale type from a decoded image's pixel size.
 */
package com.ms.engage.ui.autoVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

public class ImageViewHolder extends BaseViewHolder implements View.OnClickListener {
    public static int LAYOUT_ID = R.layout.attachment_image_item;

    SimpleDraweeView imageView;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private int width = 300;
    private int position;
    private String feedId;
    private Object source;
    private Attachment attachment;
    private boolean autoPlayAnimations = false;
    private boolean sizeFromUrl;

    // Small images stay centred; larger ones take their own aspect ratio and fill the view.
    static void applyAspectRatio(ImageViewHolder holder, SimpleDraweeView view, ImageInfo info) {
        if (info != null) {
            int width = info.getWidth();
            int height = info.getHeight();
            GenericDraweeHierarchy hierarchy;
            ScalingUtils.ScaleType type;
            if (width < 200 && height < 200) {
                hierarchy = view.getHierarchy();
                type = ScalingUtils.ScaleType.CENTER_INSIDE;
            } else {
                view.setAspectRatio((float) width / height);
                hierarchy = view.getHierarchy();
                type = ScalingUtils.ScaleType.FIT_XY;
            }
            hierarchy.setActualImageScaleType(type);
        }
    }

    // Small images stay centred; larger ones are cropped from the top.
    static void applyScaleType(ImageViewHolder holder, ImageInfo info, SimpleDraweeView view) {
        int width = info.getWidth();
        int height = info.getHeight();
        if (width < 200 && height < 200) {
            view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        } else {
            view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            view.getHierarchy().setActualImageFocusPoint(new PointF(0.5F, 0.0F));
        }
    }

    @Override
    public void onBind(BaseViewHolder baseViewHolder, Object object, int position) {
        attachment = (Attachment) object;
        this.position = position;

        if (attachment.repositoryType == null) {
            // -1 marks an attachment with no placeholder yet. Storing the resolved id on the
            // attachment means later binds reuse it.
            if (attachment.placeHolderID == -1) {
                attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();
            }

            // The high-resolution URI falls back to the low-resolution one, and that falls back to
            // Uri.EMPTY, so both requests always get a non-null URI.
            Uri lowResUri = attachment.smallPreviewURL != null ? Uri.parse(attachment.smallPreviewURL) : Uri.EMPTY;

            Uri highResUri = attachment.previewURL != null ? Uri.parse(attachment.previewURL) : lowResUri;

            AbstractDraweeController controller;

            if (sizeFromUrl) {
                String url = attachment.previewURL != null ? attachment.previewURL : "";

                // A local file URI carries no size parameters, so they are read from extraData
                // instead, and no low-resolution preview is requested.
                if (url.startsWith("file://")) {
                    lowResUri = Uri.EMPTY;
                    url = attachment.extraData != null ? attachment.extraData : "";
                }

                // If either parameter is missing or empty, the view becomes a square. A
                // non-numeric value makes Integer.parseInt throw NumberFormatException out of
                // onBind.
                HashMap<String, String> hashMap = Utility.getParameterFromURL(url);

                String heightString = hashMap.get("height");
                String widthString = hashMap.get("width");

                // The field width holds the display width set in the constructor. The local width
                // declared below shadows it only inside the if block.
                imageView.getLayoutParams().width = width;

                if (heightString != null && !heightString.isEmpty() && widthString != null && !widthString.isEmpty()) {
                    int height = Integer.parseInt(heightString);
                    int width = Integer.parseInt(widthString);

                    // With width=1200 and height=600 the ratio is 2.0, so a 1080 px wide view is
                    // 540 px tall.
                    imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setAspectRatio((float) width / height);

                    ((ViewGroup) imageView.getParent()).setPadding(0, 0, 0, 0);
                } else {
                    // The square fallback uses the display width for both sides.
                    imageView.getLayoutParams().height = width;
                }

                imageView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(0));

                ImageViewHolderImageListener listener = new ImageViewHolderImageListener(this);

                // setOldController lets Fresco reuse the previous controller when the row is
                // recycled. The listener receives this holder.
                controller = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(lowResUri))
                        .setImageRequest(ImageRequest.fromUri(highResUri))
                        .setOldController(imageView.getController())
                        .setControllerListener(listener)
                        .setAutoPlayAnimations(autoPlayAnimations)
                        .build();
            } else {
                // This placeholder scale type is replaced a few lines below, where the placeholder
                // is set again with FIT_XY.
                imageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID);

                ImageViewHolderInfoListener listener = new ImageViewHolderInfoListener(this);

                controller = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(lowResUri))
                        .setImageRequest(ImageRequest.fromUri(highResUri))
                        .setOldController(imageView.getController())
                        .setAutoPlayAnimations(autoPlayAnimations)
                        .setControllerListener(listener)
                        .build();
            }
            if (controller != null) {
                imageView.setController(controller);
            }
            // These settings run after either branch, so every preview starts with a FIT_XY
            // placeholder and a top-centred FOCUS_CROP image.
            imageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
        } else {
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            imageView.setLayoutParams(imageLayoutParams);
        }
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * position passed here is replaced by the one given to each onBind call.
     */
    public ImageViewHolder(View view, RelativeLayout.LayoutParams layoutParams, String feedId, Object source, int position, Activity context, boolean sizeFromUrl) {
        super(view);
        this.context = context;
        this.imageView = view.findViewById(R.id.image);
        this.imageLayoutParams = layoutParams;
        this.feedId = feedId;
        this.source = source;
        UiUtility.dpToPx(context, 300.0F);
        this.sizeFromUrl = sizeFromUrl;

        imageView.setOnClickListener(this);
        // Replaces the default of 300 with the screen width in pixels, which onBind uses for sized
        // previews.
        this.width = UiUtility.getDisplayPixelWidth(context);

        // Autoplay applies only inside these five detail activities. Elsewhere animated images
        // stay still.
        if (context instanceof FeedDetailsView
                || context instanceof NewReaderPostDetailActivity
                || context instanceof PageDetailActivity
                || context instanceof IdeaDetailView
                || context instanceof IdeaCampaignDetailActivity
        ) {
            autoPlayAnimations = true;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // With Box storage the file opens in a web view at a box_viewer URL built from
        // Engage.domain, Engage.url and the attachment id.
        if (Utility.isBoxStorageEnabled(context)) {
            if (attachment == null) {
                MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                return;
            }
            intent = new Intent(context.getApplicationContext(), MAWebView.class);
            intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + attachment.id);
            intent.putExtra("title", attachment.name);
            // The activity is started from the application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The host's isActivityPerformed flag is set before leaving it.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).isActivityPerformed = true;
            }
            context.getApplicationContext().startActivity(intent);
        } else {
            intent = new Intent(context.getApplicationContext(), ImagePageViewerActivity.class);
            // Type 2 is used for a comment and type 1 for a feed. Each id is parsed as an int, so
            // "0" or "-5" opens nothing, and a non-numeric id throws NumberFormatException.
            if (source instanceof Comment) {
                String commentId = ((Comment) source).id;
                if (Integer.parseInt(commentId) > 0) {
                    intent.putExtra("Id", commentId);
                    intent.putExtra("type", 2);
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("commentParentID", ((Comment) source).parentID);
                } else {
                    return;
                }
            } else {
                if (Integer.parseInt(feedId) > 0) {
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("Id", feedId);
                    intent.putExtra("type", 1);
                } else {
                    return;
                }
            }
            // position and attachmentId come from the last onBind.
            intent.putExtra("position", position);
            intent.putExtra("attachmentId", attachment.id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (context instanceof ColleagueProfileView) {
                ((ColleagueProfileView) context).isActivityPerformed = true;
                ((ColleagueProfileView) context).updateWallTabDetails();
            } else if (context instanceof BaseActivity) {
                ((BaseActivity) context).isActivityPerformed = true;
            }
            // When the parent is a ProjectDetailsView, the context itself is cast to
            // ProjectWallScreen to set isKeyPressed.
            if (context.getParent() != null && context.getParent() instanceof ProjectDetailsView) {
                ((ProjectDetailsView) context.getParent()).isActivityPerformed = true;
                ((ProjectWallScreen) context).isKeyPressed = true;
            }
            // Only ColleagueProfileView launches for a result, with request code 13, from the
            // activity itself. Other hosts start the viewer through the application context.
            if (context instanceof ColleagueProfileView)
                context.startActivityForResult(intent, 13);
            else
                context.getApplicationContext().startActivity(intent);
        }
    }

}
