/*
 * Adapter for a grid of attachments that draws each one as a thumbnail or icon and opens it when
 * tapped. The constructor keeps the list, a weak reference to the host Activity, two fixed
 * layout-parameter sets and a Handler, and collects the attachment ids. getView reuses rows
 * through ViewHolder: repository attachments get an icon chosen by repositoryType, and the rest go
 * through setPreviewImageForAttachment. onItemClick checks that images may be shown and marks the
 * host as having started an activity. It then sends videos to streaming or download, Box-backed
 * storage to a web viewer, and everything else to ImagePageViewerActivity. setFeedId supplies the
 * feed id that clicks pass along and parse as an integer.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class AttachmentsGalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	protected LayoutInflater inflate;
    protected ArrayList<Attachment> list;
	protected WeakReference<Activity> host = null;
	/**
	 * imageParams gives image and video thumbnails a 300-unit square box; repositoryParams gives
	 * icons a 50-unit square, each converted through its own Utility helper.
	 */
	protected RelativeLayout.LayoutParams imageParams, repositoryParams;
	protected String feedId="";
	protected boolean isPreview = true;
	protected SoftReference<CustomImageView> imageViewReference;
	protected Handler handler;
	ArrayList<String> attachmentIds = new ArrayList<String>();

	public AttachmentsGalleryAdapter(ArrayList<Attachment> items, Activity activity, Handler handler) {
		inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = items;
		host = new WeakReference<Activity>(activity);
		// host.get() is safe to use here because the reference was created from a live activity on
		// the previous line.
		imageParams = new RelativeLayout.LayoutParams(Utility.convertPixelToDP(host.get(), 300), Utility.convertPixelToDP(host.get(), 300));
		repositoryParams = new RelativeLayout.LayoutParams(Utility.convertSizeInDP(host.get(), 50), Utility.convertSizeInDP(host.get(), 50));
		this.handler = handler;
		// The list must be non-null when constructed, even though getCount tolerates a null list.
		for (int i=0; i<list.size(); i++) {
			attachmentIds.add(((MModel)list.get(i)).id);
		}
	}
	
	@Override
	public int getCount() {
		if(list!=null)
			return list.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Attachment attachment = (Attachment) getItem(position);
        String extension = FileUtility.getExtentionOfFile(attachment.name);
		boolean isImageAttachment = FileUtility.isImage(extension);
		boolean isVideoAttachment = FileUtility.isVideoAttachment(attachment);
		ViewHolder viewHolder = null;
		// A recycled row keeps the scale type and layout params of its previous item, so both
		// branches below set them again.
		if(convertView == null){
			convertView = (View) inflate.inflate(R.layout.image_with_title_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = convertView.findViewById(R.id.attach_image);
			viewHolder.titleView= convertView.findViewById(R.id.title);
			viewHolder.playImageView=convertView.findViewById(R.id.play_image);
			convertView.setTag(viewHolder);
		}else
			viewHolder = (ViewHolder)convertView.getTag();

        // Repository files show a fixed icon instead of a preview: clearing the URI lets the
        // placeholder show. Names match case-insensitively, "Box.Net" and "Box" share one icon,
        // and any other type gets the generic file-reference icon.
        if(attachment.repositoryType!=null){
            viewHolder.imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            viewHolder.imageView.setLayoutParams(repositoryParams);
            viewHolder.imageView.setImageURI(Uri.EMPTY);
            if(attachment.repositoryType.equalsIgnoreCase("Sharepoint")){
                viewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.sharepoint);
            }else if(attachment.repositoryType.equalsIgnoreCase("GoogleDocs")){
                viewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.google_docs);
            }else if(attachment.repositoryType.equalsIgnoreCase("Box.Net") || attachment.repositoryType.equalsIgnoreCase("Box")){
                viewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.box_net);
            }else if(attachment.repositoryType.equalsIgnoreCase("DropBox")){
                viewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.drop_box);
            }else if(attachment.repositoryType.equalsIgnoreCase("SkyDrive")){
                viewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.sky_drive);
            }else if(attachment.repositoryType.equalsIgnoreCase("Office365")){
                viewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.office);
            }else {
                viewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.mangoapps_file_refrence);
            }
        }else{
            setPreviewImageForAttachment(position, viewHolder.imageView, viewHolder.playImageView);
            // Images and videos hide the title and crop into the 300-unit box; the focus point
            // (0.5, 0) keeps the crop centred horizontally and pinned to the top edge.
            if (isImageAttachment || isVideoAttachment) {
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                viewHolder.imageView.getHierarchy().setActualImageFocusPoint(new PointF(.5f, .0f));
                viewHolder.imageView.setLayoutParams(imageParams);
            }else{
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                viewHolder.imageView.setLayoutParams(repositoryParams);
            }
        }

        // The title is set on every row, even when it is hidden for media.
        viewHolder.titleView.setText(list.get(position).name);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long arg3) {
		// When images cannot be shown, the click only raises an alert and nothing is opened.
		if (!Utility.canShowImage(host.get())) {
			UiUtility.showAlertDialog(host.get(), host.get().getString(R.string.str_not_logged_into_box),
					host.get().getString(R.string.str_not_configured));
		} else {
			// The parent's tag decides the viewer mode further down: a Comment opens comment
			// attachments, and anything else opens feed attachments.
			Object object = parent.getTag();
			// A null feed id makes the click do nothing.
			if (feedId != null) {
				boolean isStreamingAttachment = false;
				isStreamingAttachment = FileUtility.isVideoAttachment(list.get(pos));
				if (host.get() instanceof ColleagueProfileView) {
					((ColleagueProfileView) host.get()).isActivityPerformed = true;
					((ColleagueProfileView) host.get()).updateWallTabDetails();
				} else if (host.get() instanceof BaseActivity) {
					((BaseActivity) host.get()).isActivityPerformed = true;
				}

				// When the host sits inside a ProjectDetailsView parent, the host itself is cast
				// to ProjectWallScreen so both can be flagged.
				if (host.get().getParent() != null && host.get().getParent() instanceof ProjectDetailsView) {
					((ProjectDetailsView) host.get().getParent()).isActivityPerformed = true;
					((ProjectWallScreen) host.get()).isKeyPressed = true;
				}

				if (isStreamingAttachment) {
					// Streamable videos open StreamingView for request code 4000; other videos go
					// to Utility.createDownloadView with the parent tag, the handler and the feed
					// id.
					if (Utility.canStreamVideo(list.get(pos))) {
						Intent intent=new Intent(host.get().getApplicationContext(),StreamingView.class);
						intent.putExtra("url",list.get(pos).url);
						intent.putExtra("vedioURL", list.get(pos).videoURL);
						intent.putExtra("content_type", list.get(pos).contentType);
						intent.putExtra("file_name",list.get(pos).name);
						intent.putExtra("docID", list.get(pos).docId);
						KUtility.INSTANCE.attachmentToMFile(list.get(pos));
						((BaseActivity) host.get()).isActivityPerformed = true;
						host.get().startActivityForResult(intent, 4000);
					} else
						Utility.createDownloadView(object, list.get(pos), host.get(), handler, feedId);
				} else {
					Intent intent = null;
					// With Box storage enabled, the file opens in MAWebView at a box_viewer page
					// whose host is built from Engage.domain and Engage.url, passing the
					// attachment id as file_id.
					if (Utility.isBoxStorageEnabled(host.get())) {
						Attachment attachment = (Attachment) list.get(pos);
						if (attachment == null) {
							MAToast.makeText(host.get(),
									host.get().getResources().getString(R.string.EXP_MALFORMED_URL),
									Toast.LENGTH_LONG);
							return;
						}
						intent = new Intent(host.get().getApplicationContext(), MAWebView.class);
						String openEmbedFile = "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + attachment.id;
						intent.putExtra("url", openEmbedFile);
						intent.putExtra("title", attachment.name);
						if (host.get() instanceof BaseActivity) {
							((BaseActivity) host.get()).isActivityPerformed = true;
						}
					} else {
						intent = new Intent(host.get().getApplicationContext(), ImagePageViewerActivity.class);
						// Comment attachments open as type 2 with the comment id, feed id and
						// parent comment id; a comment id of zero or less aborts the click.
						if (object instanceof Comment) {
							Comment comment = (Comment) object;
							String ID = comment.id;
							if (Integer.parseInt(ID) <= 0)
								return;
							intent.putExtra("Id", ID);
							intent.putExtra("type", 2);
							intent.putExtra("feedId", feedId);
							intent.putExtra("commentParentID", comment.parentID);
						} else {
							// Feed attachments open as type 1 with the feed id as both "feedId"
							// and "Id"; a feed id of zero or less aborts the click.
							if (Integer.parseInt(feedId) <= 0)
								return;
							intent.putExtra("feedId", feedId);
							intent.putExtra("Id", feedId);
							intent.putExtra("type", 1);
						}
						intent.putExtra("position", pos);
						intent.putExtra("attachmentId", ((MModel) list.get(pos)).id);
						// A ColleagueProfileView host starts the viewer itself for request code 13
						// and returns, skipping the application-context launch below.
						if (host.get() instanceof ColleagueProfileView) {
							host.get().startActivityForResult(intent, 13);
							return;
						}
					}
					// Starting from the application context rather than an activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					host.get().getApplicationContext().startActivity(intent);
				}
			}
		}
	}
	
	public void setFeedId(String id){
		this.feedId=id;
	}

	/**
	 * Shows the play overlay only for videos and sets the default placeholder first. Non-image,
	 * non-video files then get an icon picked from the file name's extension. Media loads
	 * previewURL, or an empty URI when it is null, and any exception falls back to an empty URI so
	 * the placeholder stays visible.
	 */
	protected void setPreviewImageForAttachment(int position, SimpleDraweeView imageView, ImageView playImageView) {
		Attachment attachment = (Attachment) getItem(position);
		String extension = FileUtility.getExtentionOfFile(attachment.name);
        int placeHolderID = R.drawable.place_holder_bg;
         boolean isVideoAttachment= FileUtility.isVideoAttachment(attachment);
		
		if(isVideoAttachment)
	        	playImageView.setVisibility(View.VISIBLE);
		    else
		    	playImageView.setVisibility(View.GONE);
		    
		    imageView.getHierarchy().setPlaceholderImage(placeHolderID);
		
		try {
		if (!FileUtility.isImage(extension)&&!isVideoAttachment) {
			
				imageView.setImageURI(Uri.EMPTY);
				imageView.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(attachment.name));
			
			return;
		}
		
		String imageUrl = attachment.previewURL;
		imageView.setImageURI(imageUrl != null ? Uri.parse(imageUrl)
				: Uri.EMPTY);
		if(isVideoAttachment)
        	playImageView.setVisibility(View.VISIBLE);
	    else
	    	playImageView.setVisibility(View.GONE);
		} catch (Exception e) {
			imageView.setImageURI(Uri.EMPTY);
		}
	}
	
	/**
	 * Caches the three views of a row; it is stored as the row's tag and read back when the row is
	 * recycled.
	 */
	static class ViewHolder {
		SimpleDraweeView imageView;
		TextView titleView;
		ImageView playImageView;
	}
}
