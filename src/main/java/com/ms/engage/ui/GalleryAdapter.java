/*
 * Backs a grid of gallery files and tracks which ones the user has picked. All items live in
 * dataList. A pick sets the item's isSeleted flag, adds it to selectedItems and raises count, and
 * getView and changeSelection redraw the row's shadow and check icon from that flag. When
 * selectable is true, each new pick also starts a ThumbnailLoadTask that builds a scaled thumbnail
 * in the background and adds it to Cache.attachmentDrawable. In that mode, unpicking removes the
 * cached drawable found by path, and multiple picks are capped at ten. setMultiplePick chooses
 * between toggling picks and add-only picks.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.MAToast;

import java.io.Serializable;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Running number of picks, raised on each pick and lowered on each unpick, clamped at zero.
     * getSelectedClear and setSelection leave it unchanged.
     */
    public int count = 0;
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, picks also build cached thumbnails, and in multiple-pick mode the selection is
     * capped at ten.
     */
    private boolean selectable;
    private boolean multiplePick;
    private View.OnClickListener deleteClickListener;
    private ArrayList<CustomGalleryItem> dataList = new ArrayList<>();
    /**
     * Picked items in the order they were picked; changeSelection adds entries taken from
     * dataList, so indexOf can find them again.
     */
    private ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();

    public GalleryAdapter(Context context, boolean selectable) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectable = selectable;
    }

    /**
     * The listener, when given, is attached to every row's delete icon, with that row's item as
     * the icon's tag.
     */
    public GalleryAdapter(Context context, View.OnClickListener deleteClicklistener, boolean selectable) {
        this(context, selectable);
        deleteClickListener = deleteClicklistener;
    }

    /**
     * dataList is cleared before copying, so a failing copy (for example a null list) is logged
     * and leaves the grid empty; notifyDataSetChanged runs in every case.
     */
    public void addAll(ArrayList<CustomGalleryItem> files) {
        try {
            dataList.clear();
            dataList.addAll(files);

        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }


    /**
     * v must be the row built by getView, because its tag is read as a ViewHolder. There are four
     * modes. Selectable multiple-pick toggles the item, keeps the thumbnail cache in step and caps
     * the selection at ten. Selectable single-pick always adds and starts a thumbnail task.
     * Non-selectable multiple-pick toggles with no thumbnails. Non-selectable single-pick only
     * adds.
     */
    public void changeSelection(View v, int position) {
        if (selectable) {
            if (multiplePick) {
                if (dataList.get(position).isSeleted) {
                    int index = selectedItems.indexOf(dataList
                            .get(position));
                    // The cached thumbnail is looked up by path and dropped together with the
                    // selection; -1 is taken to mean no drawable is cached for it, for example
                    // when its task has not yet finished.
                    int indexofArray = new CustomDrawable().getIndexOfPath(selectedItems
                            .get(index).sdcardPath);
                    if (indexofArray != -1)
                        Cache.attachmentDrawable.remove(indexofArray);

                    // The guard stops remove from running with an index past the end of the list.
                    if (index < selectedItems.size()) {
                        selectedItems.remove(index);
                    }


                    dataList.get(position).isSeleted = false;

                    count--;
                    if (count < 0)
                        count = 0;

                } else if (getSelected().size() >= 10) {
                    // The cap counts selectedItems, so items put in by setSelection count too:
                    // with nine picked a tenth is accepted, and with ten picked the next tap only
                    // shows the error toast.
                    MAToast.makeText(context, context.getString(R.string.gallery_selection_error), 0);
                } else {
                    selectedItems.add(dataList.get(position));
                    // The position handed to the task is the selection size after adding. The
                    // third selected item gets 3. The thumbnail is made off the main thread and
                    // added to Cache.attachmentDrawable on it, if the item is still selected.
                    new ThumbnailLoadTask().execute(selectedItems.size(), dataList.get(position).sdcardPath, dataList.get(position).mimeType);
                    dataList.get(position).isSeleted = true;
                    count++;
                }
                // The row is redrawn at once from the new flag rather than waiting for a full
                // notifyDataSetChanged.
                if (dataList.get(position).isSeleted) {
                    ((ViewHolder) v.getTag()).shadow.setVisibility(View.VISIBLE);
                    ((ViewHolder) v.getTag()).selectedIcon
                            .setImageResource(R.drawable.check_icon);
                } else {
                    ((ViewHolder) v.getTag()).shadow.setVisibility(View.GONE);
                    ((ViewHolder) v.getTag()).selectedIcon.setImageResource(0);
                }
                return;
            } else {
                // In single-pick selectable mode a tap always adds the item and starts its
                // thumbnail task, whatever its current flag.
                selectedItems.add(dataList.get(position));
                new ThumbnailLoadTask().execute(selectedItems.size(), dataList.get(position).sdcardPath, dataList.get(position).mimeType);
                dataList.get(position).isSeleted = true;
                count++;
            }
            if (dataList.get(position).isSeleted) {
                ((ViewHolder) v.getTag()).shadow.setVisibility(View.VISIBLE);
                ((ViewHolder) v.getTag()).selectedIcon
                        .setImageResource(R.drawable.check_icon);
            } else {
                ((ViewHolder) v.getTag()).shadow.setVisibility(View.GONE);
                ((ViewHolder) v.getTag()).selectedIcon.setImageResource(0);
            }
            return;
        } else {
            // Non-selectable picks only track selection state; no thumbnails are built and the
            // cache is not touched.
            if (multiplePick) {
                if (dataList.get(position).isSeleted) {
                    int index = selectedItems.indexOf(dataList
                            .get(position));
                    dataList.get(position).isSeleted = false;
                    count--;
                    if (count < 0) count = 0;
                    if (index < selectedItems.size())
                        selectedItems.remove(index);

                } else {
                    dataList.get(position).isSeleted = true;
                    count++;
                    selectedItems.add(dataList.get(position));
                }
            } else {
                selectedItems.add(dataList.get(position));
                dataList.get(position).isSeleted = true;
                count++;
            }


            ((ViewHolder) v.getTag()).selectedIcon
                    .setSelected(dataList.get(position).isSeleted);

            // Only multiple-pick rows show the check icon; single-pick rows mark a pick with the
            // shadow alone.
            if (multiplePick) {
                if (dataList.get(position).isSeleted) {
                    ((ViewHolder) v.getTag()).shadow.setVisibility(View.VISIBLE);
                    ((ViewHolder) v.getTag()).selectedIcon
                            .setImageResource(R.drawable.check_icon);
                } else {
                    ((ViewHolder) v.getTag()).shadow.setVisibility(View.GONE);
                    ((ViewHolder) v.getTag()).selectedIcon
                            .setImageResource(0);
                }
            } else {
                if (dataList.get(position).isSeleted) {
                    ((ViewHolder) v.getTag()).shadow.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) v.getTag()).shadow.setVisibility(View.GONE);
                }
            }


        }
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void clearCache() {
    }

    /**
     * Unlike clear, this does not notify, so the caller must refresh the list itself.
     */
    public void clearList() {
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * The live list is returned, so changes made through it show up in the adapter.
     */
    public ArrayList<CustomGalleryItem> getDataList() {
        return dataList;
    }

    @Override
    public CustomGalleryItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is built once with its ViewHolder stored as its tag and is reused afterwards. Every
     * visible state (check, delete, play, shadow) is then set again, so a recycled row does not
     * keep the look of the item it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item, null);

            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.imgQueue);
            holder.selectedIcon = convertView.findViewById(R.id.imgQueueMultiSelected);
            holder.playIcon = convertView.findViewById(R.id.play_image);
            holder.fileName = convertView.findViewById(R.id.filename);
            holder.deleteIcon = convertView.findViewById(R.id.deleteSelected);
            holder.shadow = (ImageView) convertView.findViewById(R.id.img_shadow);

            // The background is removed so that only the image resource set below marks a pick.
            holder.selectedIcon.setBackgroundResource(0);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (multiplePick) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        holder.deleteIcon.setVisibility(View.GONE);

        // The row's position is stored on the image view, and with a delete listener the item
        // itself goes on the delete icon, so the click handlers can tell which entry was hit.
        holder.image.setTag(position);
        if (deleteClickListener != null) {
            holder.deleteIcon.setOnClickListener(deleteClickListener);
            holder.deleteIcon.setTag(dataList.get(position));
        }

        try {

            String mimeType = dataList.get(position).mimeType;

            if (mimeType != null) {
                /**
                 * Show video icon
                 */
                if (mimeType.startsWith("video")) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }

                if (multiplePick && mimeType.startsWith("video") || mimeType.startsWith("image")) {
                    holder.fileName.setVisibility(View.GONE);
                } else {
                    holder.fileName.setVisibility(View.GONE);
                    holder.fileName.setText(dataList.get(position).fileName);
                }

                // Multiple-pick rows allow two lines ending in an ellipsis; single-pick rows use
                // one line cut in the middle, which keeps both ends of the name visible.
                if (multiplePick) {
                    holder.fileName.setSingleLine(false);
                    holder.fileName.setMaxLines(2);
                    holder.fileName.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    holder.fileName.setSingleLine(true);
                    holder.fileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                }


            }

            String path = "file://" + dataList.get(position).sdcardPath;
            holder.image.setImageURI(Uri.parse(path));

            if (multiplePick) {
                if (dataList.get(position).isSeleted) {
                    holder.shadow.setVisibility(View.VISIBLE);
                    holder.selectedIcon.setImageResource(R.drawable.check_icon);
                } else {
                    holder.shadow.setVisibility(View.GONE);
                    holder.selectedIcon.setImageResource(0);
                }
            } else {
                if (dataList.get(position).isSeleted) {
                    holder.shadow.setVisibility(View.VISIBLE);
                } else {
                    holder.shadow.setVisibility(View.GONE);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The views of one row, kept as the row's tag so that getView and changeSelection can update
     * them without looking them up again.
     */
    public class ViewHolder {

        ImageView playIcon;

        ImageView deleteIcon;
        TextView fileName;
        SimpleDraweeView image;
        ImageView selectedIcon;
        private ImageView shadow;

    }

    /**
     * The live selection list is returned, so callers that change it also change what the adapter
     * sees.
     */
    public ArrayList<CustomGalleryItem> getSelected() {
        return selectedItems;
    }

    /**
     * The type is taken from the first item only; the method returns null when the grid is empty.
     */
    public String getMimeType() {
        if (dataList != null && dataList.size() > 0)
            return dataList.get(0).mimeType;
        return null;
    }

    /**
     * Clears every flag and the selection but does not notify, reset count or touch cached
     * thumbnails.
     */
    public void getSelectedClear() {
        for (CustomGalleryItem g : dataList) {
            if (g != null)
                g.isSeleted = false;
        }
        selectedItems.clear();
    }

    public void setMultiplePick(boolean multiplePick) {
        this.multiplePick = multiplePick;

    }

    /**
     * Items are matched by id, ignoring case, so every dataList item must have a non-null id.
     * Items with no match stay unpicked, and the grid is redrawn afterwards.
     */
    protected void setSelection(ArrayList<CustomGalleryItem> newSelection) {
        getSelectedClear();
        selectedItems.addAll(newSelection);
        for (CustomGalleryItem g : newSelection) {
            for (CustomGalleryItem d : dataList) {
                if (d.id.equalsIgnoreCase(g.id))
                    d.isSeleted = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Takes three parameters in order: selection position, file path and mime type. On error it
     * returns null, so nothing is cached.
     */
    private class ThumbnailLoadTask extends AsyncTask implements Serializable {
        private String path;

        @Override
        protected Object doInBackground(Object[] params) {
            int pos = (Integer) params[0];
            String sdcardPath = (String) params[1];
            // The path is kept so that onPostExecute can check whether the item is still picked
            // when the work ends.
            path = sdcardPath;
            String mimeType = (String) params[2];
            try {

                if (mimeType.startsWith("video")) {

                    Bitmap originalImage = ThumbnailUtils.createVideoThumbnail(sdcardPath, 2);
                    // Both sides are bounded by the same dimension, so the thumbnail fits in a
                    // square of chat_image_max_width.
                    Bitmap scaledImage = FileUtility.createScaledBitmap(originalImage, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                    BitmapDrawable bitmapdrawable = new BitmapDrawable(context.getResources(), scaledImage);
                    // The original is recycled when a scaled copy was made, and is not used
                    // after this.
                    if (originalImage != null && originalImage != scaledImage)
                        originalImage.recycle();
                    return new CustomDrawable(pos,
                            bitmapdrawable, sdcardPath);
                } else {

                    // Anything that is not a video is decoded as an image, already bounded to the
                    // same size, before it is scaled.
                    Bitmap originalImage = FileUtility.decodeFile(sdcardPath, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));

                    Bitmap scaledImage = FileUtility.createScaledBitmap(originalImage, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                    BitmapDrawable bitmapdrawable = new BitmapDrawable(context.getResources(), scaledImage);
                    if (originalImage != null)
                        originalImage.recycle();

                    return new CustomDrawable(pos,
                            bitmapdrawable, sdcardPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null && isSelectedPath(path))
                Cache.attachmentDrawable.add((CustomDrawable) result);
        }

    }

    /**
     * A linear scan over the selection; TextUtils.equals also matches two null paths.
     */
    private boolean isSelectedPath(String path) {
        for (CustomGalleryItem item : selectedItems) {
            if (item != null && TextUtils.equals(item.sdcardPath, path))
                return true;
        }
        return false;
    }
}
