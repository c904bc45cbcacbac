/*
 * Lists a post's attachments in a RecyclerView, one row per file, showing a thumbnail or a
 * file-type icon plus the name. The adapter keeps its own list, which the constructor and setData
 * fill by copying elements. Binding chooses one of three displays depending on whether images may
 * be shown, the extension, the preview URL and the content type. A tap reads the Attachment from
 * the row's tag and chooses a destination: an alert, a web viewer URL, the streaming player, the
 * image pager, the PDF viewer, or a download through Utility.createDownloadView with the handler
 * and feedId. The holder is an inner class so it can read the adapter's context when choosing the
 * icon shape.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAPDFActivity;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.util.ArrayList;

public class PostAttachmentAdapter extends RecyclerView.Adapter<PostAttachmentAdapter.AttachmentViewHolder> {

    Context context;
    /**
     * The adapter's own list. Later changes to the list passed by the caller are not seen here.
     */
    ArrayList<Attachment> attachments = new ArrayList<>();
    MangoUIHandler handler;
    String feedId;
    /**
     * The constructor replaces 50 with 40dp in pixels. This size and half of it are used for the
     * placeholder drawable.
     */
    int thumbnailSize = 50;

    public PostAttachmentAdapter(Context mContext, ArrayList<Attachment> attachments, MangoUIHandler handler, String feedId)
    {
        this.context=mContext;
        this.attachments.addAll(attachments);
        this.handler = handler;
        this.feedId = feedId;
        thumbnailSize = UiUtility.dpToPx(context, 40);

    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the row, not the attachment.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position)
    {
        final Attachment file = attachments.get(position);

        holder.nameView.setText(file.name);
        // The click listener reads the attachment back from this tag, not from the bound position.
        holder.itemView.setTag(file);
        final String url;

        // Spaces become %20 and the result is written back into the Attachment, e.g. "a b.png"
        // becomes "a%20b.png". A null preview URL is treated as "".
        if (file.previewURL != null) {
            url = file.previewURL.replaceAll(" ", "%20");
            file.previewURL = url;
        } else {
            url = "";
        }
        // When images may not be shown, only the extension's placeholder is drawn, with an empty
        // URI.
        if (!Utility.canShowImage(context)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            holder.imageView.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(file.name));
            holder.imageView.setImageURI(Uri.EMPTY);
        } else if ((url != null && !url.isEmpty() && FileUtility.isImageExtension(file.name)) || ((file.contentType != null) && file.contentType.startsWith("video"))) {

            holder.imageView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);

            // Half the thumbnail size, e.g. 80px gives 40.0 for the glyph.
            double textSize = thumbnailSize / (double) 2;

            // This generated placeholder is replaced below by the extension drawable whenever that
            // lookup succeeds. Shape 2 is drawn as a circle.
            holder.imageView.getHierarchy().setPlaceholderImage(TextDrawable.createDrawableWithoutBold(context, "fal_fa_file_image", textSize, ContextCompat.getColor(context, UiUtility.getNextColor()), thumbnailSize, ContextCompat.getColor(context, R.color.white), Utility.getPhotoShape(context), true));
            // Circle rounding is applied only when the hierarchy already has rounding params.
            if (Utility.getPhotoShape(context) == 2) {
                RoundingParams roundingParams = holder.imageView.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    holder.imageView.getHierarchy().setRoundingParams(roundingParams);
                }
            }

            // Any failure falls back to the extension placeholder with an empty URI.
            try {
                int resourceId = FileUtility.getImageForExtension(file.name);
                Drawable drawable = context.getResources().getDrawable(resourceId);
                holder.imageView.getHierarchy().setPlaceholderImage(drawable);
                String url1 = url.replaceAll(" ", "%20");
                Uri tempUri = Uri.parse(url1);
                holder.imageView.setImageURI(tempUri);
            } catch (Exception e) {
                int resourceId = FileUtility.getImageForExtension(file.name);
                Drawable drawable = context.getResources().getDrawable(resourceId);
                holder.imageView.getHierarchy().setPlaceholderImage(drawable);
                holder.imageView.setImageURI(Uri.EMPTY);
            }

            // The play overlay appears only for video content types.
            if ((file.contentType != null) && file.contentType.startsWith("video")) {
                holder.playIconView.setVisibility(View.VISIBLE);
            } else {
                holder.playIconView.setVisibility(View.GONE);
            }
        } else {
            String extention = FileUtility.getExtentionOfFile(file.name);
            holder.imageView.setVisibility(View.GONE);
            holder.playIconView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            // The first element is used as a text resource id and the second as the background
            // colour. Binding casts the holder's icon background to GradientDrawable.
            int[] extentionValues = FileUtility.getFontAwesomeTextExtension(extention);

            holder.iconView.setText(extentionValues[0]);
            GradientDrawable backgroundDrawable = (GradientDrawable) holder.iconView.getBackground();
            backgroundDrawable.setColor(extentionValues[1]);
        }

        // Each bind sets a new listener, replacing the one from the row's previous attachment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Attachment attachment = (Attachment) v.getTag();
                // Same check as in binding. It shows an alert instead of opening anything.
                if(!Utility.canShowImage(context))
                {
                    UiUtility.showAlertDialog(((BaseActivity)context),  context.getString(R.string.str_not_logged_into_box),  context.getString(R.string.str_not_configured));
                    return;
                }
                Intent viewer = null;
                if (Utility.isBoxStorageEnabled(context)) {
                    if (attachment != null) {
                        viewer = new Intent(context.getApplicationContext(), MAWebView.class);

                        StringBuilder url = new StringBuilder("https://").append(Engage.domain)
                                .append(".").append(Engage.url).append("/mobile/files/box_viewer?file_id=");
                        url.append(attachment.id);
                        viewer.putExtra("url", url.toString());

                        viewer.putExtra("title", attachment.name);
                        if(context instanceof BaseActivity)
                            ((BaseActivity)context).isActivityPerformed = true;
                        viewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    } else {
                        MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                        return;
                    }
                } else {
                    // Video, streamable and audio files go to StreamingView, which prefers
                    // videoURLMobile over url.
                    if (FileUtility.isVideoAttachment(attachment) || Utility.canStreamVideo(attachment) || FileUtility.isAudio(attachment.name)) {
                        viewer = new Intent(context.getApplicationContext(), StreamingView.class);
                        if (attachment.videoURLMobile != null)
                            viewer.putExtra("url", attachment.videoURLMobile);
                        else
                            viewer.putExtra("url", attachment.url);
                        viewer.putExtra("streamingUrl", attachment.mobileStreamingUrl);
                        viewer.putExtra("videoURL", attachment.videoURL);
                        viewer.putExtra("content_type", attachment.contentType);
                        viewer.putExtra("file_name", attachment.name);
                        viewer.putExtra("docID", attachment.docId);
                        KUtility.INSTANCE.attachmentToMFile(attachment);
                        if (FileUtility.isAudio(attachment.name)) {
                            viewer.putExtra("isAudio", true);
                        }
                        if(context instanceof BaseActivity)
                            ((BaseActivity)context).isActivityPerformed = true;
                    } else if (attachment.previewURL != null && FileUtility.isImageExtension(attachment.name)) {
                        viewer = new Intent(context.getApplicationContext(), ImagePageViewerActivity.class);
                        if(!feedId.isEmpty() && Integer.parseInt(feedId)>0) {
                            viewer.putExtra("feedId", feedId);
                            viewer.putExtra("Id", feedId);
                            viewer.putExtra("type",1);
                        }else{
                            viewer.putExtra("image_url", attachment.url);
                        }
                        viewer.putExtra("attachmentId", attachment.id);
                        viewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(context instanceof BaseActivity)
                            ((BaseActivity)context).isActivityPerformed = true;
                    } else {
                        // Non-PDF files are handed to the download view and the method returns.
                        // PDFs open in MAPDFActivity.
                        if (!"application/pdf".equalsIgnoreCase(attachment.contentType)) {
                            Utility.createDownloadView(null, attachment, context, handler, feedId);
                            return;
                        } else {
                            viewer = new Intent(context, MAPDFActivity.class);
                            viewer.putExtra("DownloadUrl", attachment.url);
                            viewer.putExtra("filename", attachment.name);
                            viewer.putExtra("docID", attachment.id);
                            if(context instanceof BaseActivity)
                                ((BaseActivity)context).isActivityPerformed = true;
                        }

                    }
                }
                // Started from the adapter's context. Only the web and image branches set
                // NEW_TASK.
                context.startActivity(viewer);
            }
        });
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.post_attachment_layout,parent,false));
    }

    public void setData(ArrayList<Attachment> attachments)
    {
        this.attachments.clear();
        this.attachments.addAll(attachments);
    }

    /**
     * Shape 2 gives the icon a circle background, and any other value gives rounded corners.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder
    {
        SimpleDraweeView imageView;
        TextAwesome iconView;
        TextView nameView;
        View playIconView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.attachment_img);
            iconView = itemView.findViewById(R.id.attachmentIconTxt);
            nameView = itemView.findViewById(R.id.attachment_name);
            playIconView = itemView.findViewById(R.id.playIcon);

            if (Utility.getPhotoShape(context) == 2)
                iconView.setBackgroundResource(R.drawable.gray_circle1);
            else
                iconView.setBackgroundResource(R.drawable.gray_round_couner);

        }
    }
}
