/*
 * Supplies grid cells that preview attachments: images and videos as thumbnails loaded from local
 * file paths, audio and other files as an icon with text, plus a trailing add-more cell. Callers
 * fill the list with addAll, call setOrientation before cells are drawn so itemSize is non-zero,
 * and may set the share, chat and header values that change the cell count and icons. getView
 * binds each recycled ViewHolder according to the item's mime type, and every delete tap is
 * forwarded to the listener given to the constructor. Thumbnails fade in only the first time their
 * URI finishes loading in the process.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.CustomRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AttachmentPreviewAdapter extends BaseAdapter{

   /**
    * Backing list; cell positions below its size map to items, and a position equal to its size is
    * the add-more cell.
    */
   private ArrayList<CustomGalleryItem> items = new ArrayList<CustomGalleryItem>();
   private LayoutInflater inflater;
   private Context context;
   private String headerName ="";
   /**
    * Used by setOrientation to read the display width.
    */
   Activity activity;
   private ImageLoader imageLoader;
   private int orientation;
   /**
    * Edge length in pixels of each square preview; it stays 0 until setOrientation runs.
    */
   private int itemSize;
   private DisplayImageOptions displayOptions;
   /**
    * Receives delete-button taps, not whole-cell clicks.
    */
   private AdapterView.OnItemClickListener itemClickListener;
   /**
    * One listener instance shared by every thumbnail load this adapter starts.
    */
   private ImageLoadingListener loadingListener = new FadeInImageLoadingListener();
   /**
    * When true, no add-more cell is counted and file icons come from the chat icon set.
    */
   private boolean fromShare = false;
   /**
    * Also selects the chat icon set for file cells.
    */
   private boolean fromChat = false;
   public int count = 0;

   public  AttachmentPreviewAdapter(Context context, Activity activity, ImageLoader imageLoader, AdapterView.OnItemClickListener listener) {
       this.context = context;
       inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       this.activity=activity;
       this.imageLoader = imageLoader;
       this.itemClickListener = listener;
       // Shows a document stub while loading, caches in memory and on disc, honours EXIF rotation
       // and decodes as RGB_565, which uses two bytes per pixel instead of four.
       displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.md_doc_bg)
               .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
               .bitmapConfig(Bitmap.Config.RGB_565).build();
   }

   /**
    * Replaces the whole list with files; if files is null, clear has already run, so the adapter
    * ends empty, and listeners are notified either way.
    */
   public void addAll(ArrayList<CustomGalleryItem> files) {

       try {
           items.clear();
           items.addAll(files);

       } catch (Exception e) {
           e.printStackTrace();
       }

       notifyDataSetChanged();
   }

   public void clear() {
       items.clear();
       notifyDataSetChanged();
   }
   /**
    * Empties the list without notifying; the caller must call notifyDataSetChanged before the view
    * binds again.
    */
   public void clearList() {
       items.clear();
   }

   @Override
   public int getCount() {
       // With exactly 10 items no add-more cell is added, so 10 items give 10 cells while 3 give
       // 4; in share mode the count is just the number of items.
       if(!fromShare){
           if(items.size() == 10)
               return items.size();
           else
               return items.size() + 1;// extra cell for the add-more icon
       }else
           return items.size();
    }
   public ArrayList<CustomGalleryItem> getDataList() {
       return items;
   }

   /**
    * Valid only for positions below the item count; the add-more cell has no backing item.
    */
   @Override
   public CustomGalleryItem getItem(int i) {
       return items.get(i);
   }

   @Override
   public long getItemId(int i) {
       return i;
   }
   /**
    * Returns the first item's mime type, or null when the list is empty.
    */
   public String getMimeType() {
	   if (items!=null && items.size()>0) {
		   return items.get(0).mimeType;			
	}
	   	return null;
   }
   
   // function return seleted item from dataset/ list
   public ArrayList<CustomGalleryItem> getSelected() {
       ArrayList<CustomGalleryItem> dataT = new ArrayList<CustomGalleryItem>();

       for (int i = 0; i < items.size(); i++) {
           if (items.get(i).isSeleted) {
               dataT.add(items.get(i));
           }
       }

       return dataT;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
       ViewHolder holder;
       // Views are looked up once per inflated cell and kept in a ViewHolder tag; the visibility
       // set here only covers the first item bound to the new cell, and the bind code below sets
       // it again on every call.
       if (convertView == null) {
           convertView = inflater.inflate(R.layout.attachment_preview_item, null);
           holder = new ViewHolder();

           holder.preview = (CustomRoundedImageView) convertView.findViewById(R.id.attachment_preview);
           holder.playImage=(ImageView)convertView.findViewById(R.id.play_image);
           holder.previewLayout = (RelativeLayout) convertView.findViewById(R.id.lyt_preview_img);
           holder.durationView = (TextView) convertView.findViewById(R.id.txtDuration);
           holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
           holder.audioIcon = (ImageView) convertView.findViewById(R.id.attachment_preview_audio);
           holder.deleteButton = (ImageView) convertView.findViewById(R.id.imgDelete);

           if(position < items.size()){
               // Types starting with "video", equal to "Video" or starting with "Image" show the
               // rounded preview; any other type starts with the background layout and both text
               // views visible.
               if(items.get(position).mimeType.startsWith("video")
                       || items.get(position).mimeType.equalsIgnoreCase("Video")
                       || items.get(position).mimeType.startsWith("Image"))
                   holder.preview.setVisibility(View.VISIBLE);
               else{
                   holder.previewLayout.setVisibility(View.VISIBLE);
                   holder.nameView.setVisibility(View.VISIBLE);
                   holder.durationView.setVisibility(View.VISIBLE);
               }
               holder.audioIcon.setVisibility(View.VISIBLE);
           }
           convertView.setTag(holder);
       } else
           holder = (ViewHolder) convertView.getTag();

       // Forces the preview to an itemSize square on every bind.
       holder.preview.getLayoutParams().width = itemSize;
       holder.preview.getLayoutParams().height = itemSize;
       holder.preview.setMaxHeight(itemSize);
       holder.preview.setMaxWidth(itemSize);

       // Reset to the theme colour on every bind so a recycled cell doesn't keep a border from an
       // earlier item; the branches below may override it.
       holder.preview.setBorderColor(this.context.getResources().getColor(R.color.theme_color));
       try {

           if(position < items.size()) {
               holder.preview.setVisibility(View.VISIBLE);
               holder.preview.setTag(position);
               CustomGalleryItem item= items.get(position);
	            final String mimeType = item.mimeType;
	            
               // When the app type is 6, selection shows as a dark blue border of width 5 versus
               // light purple of width 1; otherwise only the width changes, in the theme colour.
               if(EngageApp.getAppType() == 6){
                   if(item.isSeleted){
                       holder.preview.setBorderColor(this.context.getResources().getColor(R.color.dark_blue));
                       holder.preview.setBorderWidth(5f);
                   } else {
                       holder.preview.setBorderColor(this.context.getResources().getColor(R.color.light_purple));
                       holder.preview.setBorderWidth(1f);
                   }
               } else {
                   if(item.isSeleted){
                       holder.preview.setBorderWidth(5f);
                       holder.preview.setBorderColor(this.context.getResources().getColor(R.color.theme_color));
                       holder.preview.invalidate();
                   } else {
                       holder.preview.setBorderWidth(1f);
                   }
               }

	            if (mimeType!=null) {
		            // The thumbnail is loaded from the video's own file path as a file URI, and
		            // the play overlay marks the cell as a video.
		            if (mimeType.equalsIgnoreCase("Video") || mimeType.startsWith("video")) {
					final String path = item.sdcardPath;
					final String thumbnailImagePath = path;
					ImageViewAware imageAware = new ImageViewAware(holder.preview, false);
			
					imageLoader.displayImage("file://" + thumbnailImagePath, imageAware, displayOptions, loadingListener);
					holder.previewLayout.setBackgroundResource(0);
					holder.playImage.setVisibility(View.VISIBLE);
					holder.audioIcon.setVisibility(View.GONE);
					holder.nameView.setVisibility(View.GONE);
					holder.durationView.setVisibility(View.GONE);
					
					
				} else if (mimeType.equalsIgnoreCase("Audio")) {
				    if(item.isSeleted){
				        holder.previewLayout.setBackgroundResource(R.drawable.preview_rounded_corner_selected_bg);
                    }
                    else {
					    holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
                    }
					holder.playImage.setVisibility(View.GONE);
					holder.audioIcon.setVisibility(View.VISIBLE);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.durationView.setVisibility(View.VISIBLE);
					holder.nameView.setText(context.getResources().getString(R.string.audio)+(position+1));
					holder.durationView.setText(item.duration);
					holder.audioIcon.setImageResource(R.drawable.microphone_fill);
					if(EngageApp.getAppType() != 6) {
                        holder.audioIcon.setColorFilter(ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.SRC_IN);
                    }
					holder.preview.setImageDrawable(null);
				}
		        else if (mimeType.equalsIgnoreCase("File")) {
		            if(item.isSeleted){
                        holder.previewLayout.setBackgroundResource(R.drawable.preview_rounded_corner_selected_bg);
                    }
                    else {
                        holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
                    }
					holder.preview.setImageDrawable(null);
					holder.playImage.setVisibility(View.GONE);
					holder.audioIcon.setVisibility(View.VISIBLE);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.nameView.setText((item.fileName));
                    if(fromChat || fromShare)
                        holder.audioIcon.setImageResource(FileUtility.getChatImageFromExtension(item.fileName));
                    else
                        holder.audioIcon.setImageResource(FileUtility.getImageForExtension(item.fileName));
					if(items.get(position).mimeType.equalsIgnoreCase("File")) {
		                // Icon size depends on orientation: the dp_70 by dp_50 dimensions when
		                // orientation is 1, the _o dimensions otherwise.
		                if(orientation == 1) {
                            holder.audioIcon.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.dp_70);
                            holder.audioIcon.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.dp_50);
                        }
                        else {
 			                holder.audioIcon.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.dp_70_o);
                             holder.audioIcon.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.dp_50_o);
                         }
					}		 
				}
			
		        else {
					ImageViewAware imageAware = new ImageViewAware(holder.preview, false);
				    imageLoader.displayImage("file://" + item.sdcardPath, imageAware, displayOptions, loadingListener);
				    holder.previewLayout.setBackgroundResource(0);
		            holder.audioIcon.setVisibility(View.GONE);
					holder.playImage.setVisibility(View.GONE);
					holder.nameView.setVisibility(View.GONE);
					holder.durationView.setVisibility(View.GONE);
				}
	            }
		
		        // The listener passes null as the parent and the delete button itself as the view,
		        // so the receiver can reach the icon view through the button's tag.
		        holder.deleteButton.setTag(holder.audioIcon);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
                        // position is captured at bind time; the listener is replaced on every
                        // bind, so a recycled cell always reports its current position.
                        itemClickListener.onItemClick(null, v, position, getItemId(position));
		            }
		        });
		
		        holder.deleteButton.setVisibility(View.VISIBLE);
      		}
	        else{

                // Add-more cell: no image or text, and the delete button is INVISIBLE so it keeps
                // its space in the layout.
                holder.previewLayout.setBackgroundResource(R.drawable.theme_rounded_corner_bg);
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.audioIcon.setVisibility(View.VISIBLE);
                holder.preview.setImageDrawable(null);
                holder.nameView.setVisibility(View.GONE);
                holder.durationView.setVisibility(View.GONE);
                holder.audioIcon.setImageResource(0);
                holder.playImage.setVisibility(View.GONE);
                holder.preview.setVisibility(View.VISIBLE);

				// Audio, File or Gallery headers, in any case, get the generic add-more selector;
				// any other header, including the default empty name, gets the camera selector.
				if (headerName.equalsIgnoreCase("Audio") || headerName.equalsIgnoreCase("File") || headerName.equalsIgnoreCase("Gallery")) {
                    UiUtility.setImageResourceSelector(holder.audioIcon, R.drawable.icon_add_more, R.drawable.icon_add_more_selected, context);
				} else {
					holder.audioIcon.setImageResource(R.drawable.add_more_camera_selector);					
				}
									
			}
       }catch(Exception e){
			// Any exception during binding is only printed, and the cell is returned as far as it
			// got bound.
			e.printStackTrace();
		}

       return convertView;
   }

   /**
    * True when every item is selected, and also true for an empty list.
    */
   public boolean isAllSelected() {
       boolean isAllSelected = true;

       for (int i = 0; i < items.size(); i++) {
           if (!items.get(i).isSeleted) {
               isAllSelected = false;
               break;
           }
       }

       return isAllSelected;
   }

   /**
    * Sets the flag on every item, then redraws so borders and backgrounds follow.
    */
   public void selectAll(boolean selection) {

       for (int i = 0; i < items.size(); i++) {
           items.get(i).isSeleted = selection;
       }

       notifyDataSetChanged();
   }

   public void setMultiplePick(boolean isMultiplePick) {
   }

   public void setOrientation(int orientation) {
       this.orientation = orientation;
       DisplayMetrics dm = new DisplayMetrics();
       activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
       // With a 1080-pixel-wide display this gives 1080/5 − 25 = 191 pixels when orientation is 1,
       // and 1080/10 − 25 = 83 otherwise; integer division truncates.
       if(orientation == 1)
        this.itemSize = (dm.widthPixels / 5) - 25;
        else
            this.itemSize = (dm.widthPixels / 10) - 25;
   }
	/**
	 * Plays a 500 ms fade only on the first successful load of each URI, so later reloads of a
	 * cached image appear at once.
	 */
	private static class FadeInImageLoadingListener extends SimpleImageLoadingListener {
		
		/**
		 * Static, so it is shared by every adapter in the process, and this code never removes
		 * entries; the synchronized wrapper serializes contains and add calls.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			
			// No animation runs when no bitmap arrived.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				
				boolean firstLoad = !loadedUrls.contains(imageUri);
				if (firstLoad) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
    
  
   /**
    * Holds the views of one cell so getView does not search the layout on each bind.
    */
   public class ViewHolder {
	   private CustomRoundedImageView preview;
	   private ImageView playImage;
	   private RelativeLayout previewLayout;
       private TextView durationView;
       private TextView nameView;
       private ImageView audioIcon;
       private ImageView deleteButton;

   }

    public void setFromShareFlag(boolean isFromShare) {
        this.fromShare = isFromShare;
    }

    public void setFromChatFlag(boolean isFromChat) {
        this.fromChat = isFromChat;
    }

    /**
     * Compared case-insensitively with Audio, File and Gallery to choose the add-more icon.
     */
    public void setHeaderName(String s) {
        headerName = s;
    }
}
