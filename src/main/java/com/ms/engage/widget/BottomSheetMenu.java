/*
 * Shows a bottom-sheet dialog that lists menu rows in a RecyclerView, headed either by a plain
 * title or by a header describing one document, post, note or vault. Callers set data and
 * listeners through the setters before the dialog is built. setupDialog inflates the layout,
 * checks title, document, post, note and vault in that order to pick the header, attaches the
 * adapter made by setMenuItems, and makes hiding the sheet dismiss the fragment. Row taps and
 * switch changes go to the caller's listeners, and the dismiss listener runs from onDestroy. The
 * progress flag and the parent-name line can be updated after the sheet is shown.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.communication.StringResUtil;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.VaultModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Every setter stores a reference only, so the layout reflects these values only if they are set
 * before setupDialog runs.
 */
public class BottomSheetMenu extends BottomSheetDialogFragment {

	/**
	 * The adapter reads this list directly on every bind, so any change to its contents needs
	 * notifyData to reach the screen.
	 */
	public List<MAMenuItem> menuItems;
	/**
	 * Created only by setMenuItems; setupDialog attaches it and notifyData uses it, so
	 * setMenuItems must be called first.
	 */
	private MenuListAdapter adapter;
	String title;
	private TextView titleView;
	private RecyclerView listView;
	DialogInterface.OnDismissListener dismissListener;
	View.OnClickListener itemClickListener;
	List<Integer> itemCodes;
	/**
	 * When true, setupDialog registers a show listener that forces the sheet fully expanded.
	 */
	boolean stateExpanded;
	/**
	 * Kept apart from the view so that a showProgress call made before setupDialog still shows the
	 * bar once the layout exists.
	 */
	boolean progressVisible;
	ProgressBar progressBar;
	CompoundButton.OnCheckedChangeListener checkedChangeListener;
	TextAwesome governanceIcon;
	AdvancedDocument document;
	VaultModel vault;
	Post post;
	NoteModel note;
	/**
	 * Decides whether the header's second line is the direct parent's name or the full folder path
	 * built by showFilePath.
	 */
	boolean savedDocument;
	/**
	 * Without this callback, a sheet swiped to the hidden state would leave the fragment alive
	 * with nothing visible; dismissing ends it.
	 */
	private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {


		}

		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			if (newState == BottomSheetBehavior.STATE_HIDDEN) {
				dismiss();
			}
		}
	};

	public BottomSheetMenu() {

	}

	/**
	 * Empties the shared list in place, so notifyData must follow; throws if setMenuItems was
	 * never called.
	 */
	public void clearData() {
		menuItems.clear();
	}

	public void hideProgress() {
		progressVisible = false;
		if(null != progressBar)
			progressBar.setVisibility(View.GONE);
	}

	/**
	 * The parent line is re-read because getParentName depends on DocsCache and savedDocument,
	 * which may change while the sheet is open.
	 */
	public void notifyData() {
		if(getDialog() != null) {
			TextView parentName = getDialog().findViewById(R.id.file_parent_name_view);
			if(parentName != null) {
				parentName.setText(getParentName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtility.dpToPx(getContext(), 25);
		UiUtility.dpToPx(getContext(), 10);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dismissListener != null) {
			dismissListener.onDismiss(getDialog());
		}
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	public void setDocument(AdvancedDocument document) {
		this.document = document;
	}

	public void setIsSavedDoc(boolean isSaved) {
		this.savedDocument = isSaved;
	}

	/** A menu row's tap goes to the menu's listener. */
	public static void onMenuViewClick(BottomSheetMenu menu, View view) {
		if (menu.itemClickListener != null)
			menu.itemClickListener.onClick(view);
	}

	public void setListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Each call replaces the adapter. If the dialog is already built, the list keeps the old
	 * adapter and old list.
	 */
	public void setMenuItems(List<MAMenuItem> menuItems) {
		this.menuItems = menuItems;
		this.itemCodes = itemCodes;
		adapter = new MenuListAdapter();
	}

	public void setNote(NoteModel note) {
		this.note = note;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	/**
	 * Only has an effect before setupDialog, since that is where the show listener is registered.
	 */
	public void setStateExpanded(boolean expandState) {
		this.stateExpanded = expandState;
	}

	public void setTittle(String title) {
		this.title = title;
	}

	public void setVault(VaultModel vault) {
		this.vault = vault;
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void setupDialog(final Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		// Inflated with no parent; the bottom-sheet container becomes its parent through
		// setContentView below.
		View contentView = View.inflate(getContext(), R.layout.bottom_sheet_dialog, null);
		listView = contentView.findViewById(R.id.bottom_sheet_list);
		titleView = contentView.findViewById(R.id.bottom_sheet_tittle);
		progressBar = contentView.findViewById(R.id.progress_view);
		MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
		// Applies a showProgress call that came before the bar existed.
		if (progressVisible) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// A non-empty title wins over any item header; the title is parsed as HTML.
		if (title != null && !title.isEmpty()) {
			titleView.setText(KUtility.INSTANCE.fromHtml(title));
			titleView.setVisibility(View.VISIBLE);
		} else if (document != null) {
			titleView.setVisibility(View.GONE);
			// Item headers hide the plain title and use the shared doc_title_layout rows for the
			// name and a second line.
			contentView.findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(R.id.file_name_view)).setText(document.name);
			String name = getParentName();
			((TextView) contentView.findViewById(R.id.file_parent_name_view)).setText(name);
			governanceIcon = contentView.findViewById(R.id.govIcon);
			SimpleDraweeView profileImage = contentView.findViewById(R.id.profile_img);
			TextAwesome txtAwesome = ((TextAwesome) contentView.findViewById(R.id.folder_img));
			TextAwesome playImage = ((TextAwesome) contentView.findViewById(R.id.play_image));
			if (document.isFolder) {
				profileImage.setImageURI(Uri.EMPTY);

				// With a 40dp tile, the glyph size is half the tile in pixels; at density 2 that
				// is 80 px for the tile and 40 for the glyph.
				int size = UiUtility.dpToPx(getContext(), 40);

				TextDrawable drawable = TextDrawable.createDrawableWithoutBold(getContext(), "fal_fa_folder",
						size / 2d, ContextCompat.getColor(getContext(), R.color.folder_color), size,
						ContextCompat.getColor(getContext(), R.color.white), Utility.getPhotoShape(getContext()), false);

				Drawable dr = drawable;
				profileImage.getHierarchy().setPlaceholderImage(dr);
			} else {
				// governanceIcon was assigned above; the method depends on it and on document
				// being set.
				showHideGovernanceIcon();
				profileImage.setImageURI(Uri.EMPTY);
				profileImage.setTag(((MFile) document).docPreviewUrl);
				String docPath = "";
				// Spaces are encoded and written back to the MFile, so later readers see the
				// encoded URL, for example "a b.png" becomes "a%20b.png".
				if(((MFile) document).docPreviewUrl != null) {
					docPath = ((MFile) document).docPreviewUrl.replaceAll(" ", "%20");
					((MFile) document).docPreviewUrl = docPath;
				}
				// Without an image preview, non-video files show a font icon for their extension
				if (((docPath == null || docPath.isEmpty()) || !FileUtility.isImageExtension(document.name)) && (((MFile) document).contentType == null || !((MFile) document).contentType.startsWith("video"))) {
					// The first element goes to setText as a string resource and the second is
					// used as the background colour.
					int[] photo = FileUtility.getFontAwesomeTextExtension(FileUtility.getExtentionOfFile(document.name));
					GradientDrawable shape = null;
					// Shape 1 gives a rounded square with a 10 px radius; any other value gives a
					// circle.
					if (Utility.getPhotoShape(requireContext()) == 1) {
						shape = new GradientDrawable();
						shape.setShape(GradientDrawable.RECTANGLE);
						shape.setCornerRadius(10);
						shape.setColor(photo[1]);
					} else {
						shape = new GradientDrawable();
						shape.setShape(GradientDrawable.OVAL);
						shape.setColor(photo[1]);
					}

					txtAwesome.setBackground(shape);
					txtAwesome.setText(photo[0]);
					txtAwesome.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
					txtAwesome.setVisibility(View.VISIBLE);
					profileImage.setVisibility(View.GONE);

				} else {
					profileImage.setVisibility(View.VISIBLE);
					txtAwesome.setVisibility(View.GONE);
					// Shape 2 rounds the image only when the hierarchy already has rounding
					// params; otherwise the default shape stays.
					if (Utility.getPhotoShape(requireContext()) == 2) {
						RoundingParams params = profileImage.getHierarchy().getRoundingParams();
						if (params != null) {
							params.setRoundAsCircle(true);
							profileImage.getHierarchy().setRoundingParams(params);
						}
					}
					// On any failure while loading, the same extension placeholder is kept and the
					// image is cleared, so the header never shows a stale picture.
					try {
						int previewImage = FileUtility.getImageForExtension(document.name);
						Drawable dr = requireContext().getResources().getDrawable(previewImage);
						profileImage.getHierarchy().setPlaceholderImage(dr);
						profileImage.setImageURI(Uri.parse(docPath.replaceAll(" ", "%20")));
					} catch (Exception e) {
						int previewImage = FileUtility.getImageForExtension(document.name);
						Drawable dr = requireContext().getResources().getDrawable(previewImage);
						profileImage.getHierarchy().setPlaceholderImage(dr);
						profileImage.setImageURI(Uri.EMPTY);
					}

					// Only content types that start with "video" get the play overlay.
					if (((MFile) document).contentType != null && ((MFile) document).contentType.startsWith("video")) {
						playImage.setVisibility(View.VISIBLE);
						playImage.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.fa_solid_900));
					} else {
						playImage.setVisibility(View.GONE);
					}
				}
			}
		} else if (post != null) {
			titleView.setVisibility(View.GONE);
			contentView.findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(R.id.file_name_view)).setText(post.name);
			// updatedAt must be a numeric string, since Long.parseLong throws otherwise.
			String parentName = this.getString(R.string.str_modified) + " " + TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt), false);
			// The count line appears only for a non-zero count; exactly 1 uses the singular
			// string, so 3 gives "3 " followed by the plural string.
			if(post.children_count != 0) {
				contentView.findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
				String subWikiStr = "";
				if(post.children_count == 1) {
					subWikiStr = StringResUtil.appendResourceString(getContext(), R.string.subwiki, new StringBuilder().append(post.children_count).append(" "));
				} else {
					subWikiStr = StringResUtil.appendResourceString(getContext(), R.string.subwikis, new StringBuilder().append(post.children_count).append(" "));
				}
				((TextView) contentView.findViewById(R.id.sub_wiki_count)).setVisibility(View.VISIBLE);
				((TextView) contentView.findViewById(R.id.sub_wiki_count)).setText(subWikiStr);
			}

			((TextView) contentView.findViewById(R.id.file_parent_name_view)).setText(parentName);
			SimpleDraweeView profileImage = contentView.findViewById(R.id.profile_img);
			// Type 3 uses the wiki icon; every other type gets the news icon tinted dark gray.
			if (post.type == 3) {
				profileImage.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon);
			} else {
				profileImage.getHierarchy().setPlaceholderImage(R.drawable.company_news);
				profileImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gray_holo_dark), PorterDuff.Mode.SRC_ATOP));
			}

			profileImage.setImageURI(Uri.EMPTY);
		} else if (note != null) {
			titleView.setVisibility(View.GONE);
			contentView.findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(R.id.file_name_view)).setText(note.getTitle());
			String parentName;
			// Editors and owners see the last update time and who made it; other roles see only
			// their role's display name. getUser_role must not be null.
			if(note.getUser_role().equalsIgnoreCase(Constants.EDITOR) || note.getUser_role().equalsIgnoreCase(Constants.OWNER)) {
				parentName = String.format(getContext().getString(R.string.per_by_owner), TimeUtility.formatActiveAtTime(Long.parseLong(note.getUpdatedAt()), false), note.getLast_updated_by_user_name());
			} else {
				parentName = KUtility.INSTANCE.getUiNameOfRole(note.getUser_role(), getContext());
			}
			((TextView) contentView.findViewById(R.id.file_parent_name_view)).setText(parentName);
			SimpleDraweeView profileImage = contentView.findViewById(R.id.profile_img);
			profileImage.setImageResource(R.drawable.notes_preview);
		}
		else if (vault != null) {
			// A vault header has no second line and loads its preview straight from the vault's
			// URL.
			titleView.setVisibility(View.GONE);
			contentView.findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(R.id.file_name_view)).setText(vault.getName());
			contentView.findViewById(R.id.file_parent_name_view).setVisibility(View.GONE);
			SimpleDraweeView profileImage = contentView.findViewById(R.id.profile_img);
			profileImage.setImageURI(vault.getPreviewURL());
		}
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		listView.setAdapter(adapter);
		dialog.setContentView(contentView);
		// This lookup must follow setContentView, because only then is the content view inside the
		// CoordinatorLayout's bottom-sheet container.
		CoordinatorLayout.LayoutParams layoutParams =
				(CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
		if (behavior != null && behavior instanceof BottomSheetBehavior) {
			((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
		}
		((View) contentView.getParent()).setBackgroundResource(R.drawable.round_rect_white);
		// Leaves 10dp on the top and sides and 50dp at the bottom, which sets the sheet apart from
		// the screen edges.
		int margin = UiUtility.dpToPx(getContext(), 10);
		int bottomMargin = UiUtility.dpToPx(getContext(), 50);
		layoutParams.setMargins(margin, margin, margin, bottomMargin);
		// The sheet view can be looked up only once the dialog is shown. A flag recorded by
		// showProgress is also honoured here.
		if (stateExpanded) {

			// BottomSheetBehavior.from needs the sheet view, which can only be found once the
			// dialog is shown.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

					BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
					if(progressVisible && progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Call only on a dialog that is already shown; before that the sheet view is not found.
	 */
	public void showExpanded(Dialog dialog) {
		FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
		BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	public void showProgress() {
		progressVisible = true;
		if(null != progressBar)
			progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows carry each item's code as a tag, so one shared click listener can tell which row was
	 * tapped.
	 */
	class MenuListAdapter extends RecyclerView.Adapter {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.titleView.setText(menuItems.get(position).getTittle());
			viewHolder.titleView.setTag(menuItems.get(position).getCode());
			viewHolder.itemView.setTag(menuItems.get(position).getCode());
			if(menuItems.get(position).shouldShowSwitch()) {
				viewHolder.switchView.setVisibility(View.VISIBLE);
				viewHolder.switchView.setTag(menuItems.get(position).getCode());
				// The listener is removed before setChecked so that binding a recycled row does
				// not report a change the user never made.
				viewHolder.switchView.setOnCheckedChangeListener(null);
				viewHolder.switchView.setChecked(menuItems.get(position).isSwitcheOn());
				viewHolder.switchView.setOnCheckedChangeListener(checkedChangeListener);
				MAThemeUtil.INSTANCE.setSwitchColor(viewHolder.switchView);
			} else {
				viewHolder.switchView.setVisibility(View.GONE);
			}
			// A colour of -1 means no custom colour; recycled rows get back the default colours
			// saved in the ViewHolder, so an earlier custom colour does not stay.
			if(menuItems.get(position).getColor() != -1) {
				viewHolder.titleView.setTextColor(ContextCompat.getColor(getContext(), menuItems.get(position).getColor()));
			} else {
				viewHolder.titleView.setTextColor(viewHolder.defaultTextColors);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(getContext())
					.inflate(R.layout.bottom_sheet_item, parent, false));
		}

		@Override
		public int getItemCount() {
			return menuItems.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;
			SwitchCompat switchView;
			ColorStateList defaultTextColors;

			/**
			 * Listeners are attached once per holder, and the document is tagged under the
			 * doc_size key so the click handler can reach it from the row.
			 */
			public ViewHolder(View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.menuTitle);
				defaultTextColors = titleView.getTextColors();
				switchView = itemView.findViewById(R.id.switch_btn);
				switchView.setOnCheckedChangeListener(checkedChangeListener);
				if(document != null)
					itemView.setTag(R.id.doc_size, document);
				itemView.setOnClickListener(itemClickListener);

			}
		}
	}

	/**
	 * For an unsaved document, the order is the stored parent name, then the cached parent
	 * folder's name unless the parent id is "0", then the generic files label. Saved documents get
	 * the full path instead.
	 */
	private String getParentName() {
		if(document != null) {
			String name = getString(R.string.str_files);
			if (!savedDocument) {
				if (!document.parentDocName.isEmpty()) {
					name = document.parentDocName;
				} else if (!document.parentDocID.equalsIgnoreCase("0") && (DocsCache.masterDocsList.get(document.parentDocID)) != null) {
					name = UiUtility.getFolderName(DocsCache.masterDocsList.get(document.parentDocID), getContext());
				}
			} else {
				name = showFilePath(DocsCache.masterDocsList.get(document.parentDocID) != null ? DocsCache.masterDocsList.get(document.parentDocID) : document);
			}

			return name;
		}
		return getString(R.string.str_files);
	}

	/**
	 * Joins the path from the outermost folder down; folder A with parent id "0" holding B gives
	 * "A ► B".
	 */
	public String showFilePath(AdvancedDocument document) {
		ArrayList<String> path = new ArrayList<>();
		path = buildFolderPath(document, path);
		return TextUtils.join(" ► ", path);
	}

	/**
	 * Each level is put at index 0, so the outermost ancestor ends up first. Recursion stops at
	 * parent id "0", an empty or null id, or a parent missing from the cache. Any cached parent
	 * must be an MFolder.
	 */
	private ArrayList<String> buildFolderPath(AdvancedDocument document, ArrayList<String> path) {
		String name = document.name;
		// An item whose own id is "0" is shown with the generic files label instead of its name.
		path.add(0, document.id.equals("0") ? getContext().getString(R.string.str_files) : name);
		if (document.parentDocID != null && !document.parentDocID.isEmpty()) {
			if (!document.parentDocID.equals("0")) {
				MFolder parent = (MFolder) DocsCache.masterDocsList.get(document.parentDocID);
				if (parent != null) {
					path = buildFolderPath(parent, path);
				}
			}
		}
		return path;
	}

	/**
	 * Needs document and governanceIcon set, which holds only inside setupDialog's file branch.
	 */
	public void showHideGovernanceIcon() {
		boolean isGovernanceEnable = KUtility.INSTANCE.isGovernanceOrArchivedEnabled(requireContext(), document.governanceModel, document.govEnabled, false);
		if(isGovernanceEnable && !document.isFolder) {
			governanceIcon.setVisibility(View.VISIBLE);
			KUtility.INSTANCE.setGovernanceIconColor(requireContext(), governanceIcon, document.governanceModel.getGovStatus());
			governanceIcon.setOnClickListener(v -> KUtility.INSTANCE.showGovernanceDialog(requireContext(), document.governanceModel, ConfigurationCache.FileSingularName.toLowerCase(), document.govEnabled));
		} else {
			governanceIcon.setVisibility(View.GONE);
		}
	}
}
