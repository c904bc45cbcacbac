/*
 * Lists one folder's entries for a file chooser and marks the files already picked. The adapter
 * keeps its own list of the folder's entries and a list of picked items, and getView builds each
 * row from the entry's type. A "Parent Directory" entry shows "..", folders get the folder icon
 * and no size, and files get an icon chosen by extension and their length. setUpdatedItems and
 * setSelectedList only store data and do not notify, so the caller must call notifyDataSetChanged
 * after them.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;

import java.util.ArrayList;

import ms.imfusion.model.MSFile;

/**
 * The file chooser's list of one folder: a "Parent Directory" entry first, then folders and files
 * with their icons and sizes. In multiple selection the files already picked are marked.
 */
public class SelectFileAdapter extends ArrayAdapter<MSFile> {
    final Context context;
    final int layout;
    final int imageId;
    final int nameId;
    final int detailId;
    /**
     * This is a separate list, so clearing or changing the list a caller passed in later does not
     * change the rows.
     */
    private final ArrayList<MSFile> files = new ArrayList<>();
    private ArrayList<CustomGalleryItem> selectedList = new ArrayList<>();
    private boolean isOfficeChat;
    private boolean fromChat;
    private boolean multipleSelection;

    public SelectFileAdapter(Context context, int layout, int imageId, int nameId, int detailId, ArrayList<MSFile> files) {
        // nameId goes to ArrayAdapter only as its text view id. getCount, getItem and getView read
        // the adapter's own files list, not the base adapter's.
        super(context, layout, nameId);
        this.context = context;
        this.layout = layout;
        this.imageId = imageId;
        this.nameId = nameId;
        this.detailId = detailId;
        setUpdatedItems(files);
    }

    /** The folder now shown. */
    public void setUpdatedItems(ArrayList<MSFile> items) {
        // A null folder leaves the list empty, so getCount returns 0.
        files.clear();
        if (items != null)
            files.addAll(items);
    }

    /** The files picked so far; entries of the shown folder with the same path are marked. */
    public void setSelectedList(ArrayList<CustomGalleryItem> selectedList) {
        // A null list is replaced by an empty one, so the matching loop in getView never iterates
        // over null.
        this.selectedList = selectedList != null ? selectedList : new ArrayList<>();
    }

    public void setIsOfficeChat(boolean isOfficeChat) {
        this.isOfficeChat = isOfficeChat;
    }

    public void setFromChat(boolean fromChat) {
        this.fromChat = fromChat;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public MSFile getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position < files.size() ? files.get(position) : null;
    }

    private boolean isFolder(MSFile file) {
        // The type check ignores case. A parent entry counts as a folder, so it gets the folder
        // icon and can never be marked.
        return file.getType().equalsIgnoreCase("folder") || file.getType().equalsIgnoreCase("Parent Directory");
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        MSFile file = files.get(position);
        // For the parent entry, the detail line shows the type text itself instead of a length.
        boolean isParent = file.getType().equalsIgnoreCase("Parent Directory");
        ((TextView) view.findViewById(nameId)).setText(isParent ? ".." : file.getName());
        ((TextView) view.findViewById(detailId)).setText(isParent ? file.getType() : isFolder(file) ? "" : file.getLength());
        ((ImageView) view.findViewById(imageId)).setImageResource(isFolder(file)
                ? R.drawable.access_create_new_folder : FileUtility.getImageFromExtension(file.getName()));
        boolean selected = false;
        // Only files are matched, and only when multipleSelection is on. There is no break, so
        // selected ends up true if any picked item's sdcardPath equals the file's path. For
        // example, a file at /sdcard/a.pdf is marked when one of three picked items has that path.
        // A null path never matches.
        if (multipleSelection && !isFolder(file))
            for (CustomGalleryItem item : selectedList)
                if (file.getPath() != null && file.getPath().equals(item.sdcardPath))
                    selected = true;
        // The flag is written back to the model each time the row is bound, so it reflects the
        // last time this row was drawn.
        file.setSelected(selected);
        view.setActivated(selected);
        // Background 0 clears the grey from a recycled row that was marked before.
        view.setBackgroundResource(selected ? R.color.grey_comment_background : 0);
        return view;
    }
}
