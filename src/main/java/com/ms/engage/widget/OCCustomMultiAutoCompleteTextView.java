/*
 * Turns selected users, projects, office locations and resources into chips inside an editable
 * text field. Each chip is a stretch of the text covered by two spans: an ImageSpan that shows a
 * rendered bitmap, and one of the inner ClickableSpan subclasses that holds the model. Selections
 * are recorded in the static Cache maps, and the attached list adapter is notified and refiltered
 * with whatever was typed after the last chip. The flags isLocation, isResource and
 * isDirectMessage pick the span type, map and adapter, so they and the setData or setCustomAdapter
 * adapter must be set before chips are added. The TextWatcher turns a typed email followed by a
 * space into a chip and deletes a whole chip when backspace reaches into it, while code that
 * rewrites the text detaches the watcher or sets isTextAdditionInProgress. The offsets
 * lastChipIndex and lastChipStart are kept in step by setSpannableText and the add and delete
 * methods, and mark where chip text ends and where the last chip begins.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.BlendModeCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IUserCountChangeCallback;
import com.ms.engage.invitecontacts.MASelectColleagueExpandableListAdapter;
import com.ms.engage.model.OfficeLocationModelLite;
import com.ms.engage.reactactivity.ResourceModel;
import com.ms.engage.reactactivity.ResourceReservationAdapter;
import com.ms.engage.ui.AddCoworkerListAdapter;
import com.ms.engage.ui.LocationAdapterLite;
import com.ms.engage.ui.DialogClickListener2;
import com.ms.engage.ui.SelectConversationExpandableListAdapter;
import com.ms.engage.ui.SelectProjectRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements OnGestureListener so that the GestureDetector built in init, which onTouchEvent
 * feeds, calls back into onSingleTapUp and onLongPress. That is the only route by which chips are
 * tapped or long pressed for deletion.
 */
public class OCCustomMultiAutoCompleteTextView extends AppCompatEditText implements GestureDetector.OnGestureListener {
	private Context context;
	public LayoutInflater layoutInflater;
	private IUserCountChangeCallback countChangeCallback;
	public static final int NONE = 0;
	private GestureDetector gestureDetector;
	public boolean isCharaterAdded = true;
	/**
	 * When true, onTextChanged and addChip take the end of the text, not the selection end, as the
	 * position of the character just typed. onTextChanged sets it only while it swaps a typed
	 * email for a known colleague's name.
	 */
	public boolean isContactAddedFromDb = false;
	/**
	 * Guard for edits this class makes itself: while true, onTextChanged and afterTextChanged
	 * return early. setSpannableText calls resetFlags, which sets it back to false, so a value set
	 * before that call does not outlast it.
	 */
	public boolean isTextAdditionInProgress = false;
	public boolean checkValidation = true;
	/**
	 * Set by the deleteString methods for the length of a chip removal, so that afterTextChanged
	 * does not read the shortened text as a backspace into another chip.
	 */
	public boolean isTextDeletedFromTouch = false;
	/**
	 * While true, beforeTextChanged saves the text and cursor as previousText and
	 * beforeChangeIndex; resetFlags sets it true again on every setSpannableText call.
	 */
	public boolean changeBeforeIndex = true;
	/**
	 * Cursor position saved just before a change. afterTextChanged uses it as the end of the slice
	 * of previousText that it compares with chip names.
	 */
	public int beforeChangeIndex = 0;
	public int afterChangeIndex = 0;
	/**
	 * Holds the candidate list passed to setCustomAdapter or setData. The colleague and
	 * conversation setData overloads keep the caller's list object itself, while the other
	 * overloads copy into this list.
	 */
	private ArrayList<MModel> modelList = new ArrayList<>();
	/**
	 * onTextChanged and addChip go on only when the text is longer than this; it starts at 0, so
	 * by default any non-blank text passes.
	 */
	public int stringLength = 0;

	private MASelectColleagueExpandableListAdapter colleagueAdapter;
	private AddCoworkerListAdapter coworkerAdapter;
	private SelectConversationExpandableListAdapter conversationAdapter;
	private SelectProjectRecyclerAdapter projectAdapter;

	/**
	 * The text as it was before the latest change. afterTextChanged goes on only when the new text
	 * is shorter than this, that is, after a deletion.
	 */
	private String previousText = "";
	/**
	 * Offset where chip text ends and typed text begins; the text after it is both the filter
	 * query and the candidate email. setSpannableText gives 8 for chips named Ann and Bob, each
	 * chip counting its name plus one space, and -1 makes onTextChanged treat the whole text as
	 * typed.
	 */
	public int		lastChipIndex	= 0;
	/**
	 * Start offset of the last chip. afterTextChanged reads previousText from here up to
	 * beforeChangeIndex to learn which chip text the user was deleting into.
	 */
	private int lastChipStart = 0;

	/**
	 * Whether the IME shows the Next action instead of Done.
	 */
	private boolean	showNextInIme;

	/**
	 * Set by afterTextChanged when it strips a trailing newline or a lone whitespace character, so
	 * the rest of that callback does nothing.
	 */
	boolean ignoreTextChange = false;
	private boolean isDirectMessage = false;
	/**
	 * When true, typing a space no longer ends a token: onTextChanged makes a chip only when the
	 * text ends with '/'.
	 */
	public boolean isAllowSpace = false;
	/**
	 * Outside the isAllowSpace and '/' cases, true turns off the comma flag in onTextChanged. A
	 * direct-message field then stops at the filter step instead of converting typed text into
	 * chips.
	 */
	public boolean canServerSearch = false;

	private boolean isLocation = false;

	private LocationAdapterLite locationAdapter;

	private ResourceReservationAdapter resourceAdapter;
	private ArrayList<ResourceModel> resourceList = new ArrayList<>();
	private boolean isResource = false;

	public OCCustomMultiAutoCompleteTextView (Context context) {
		super (context);
		init (context);
	}

	/**
	 * Set through updateFromInviteFlag. When true, an unknown email typed while Engage.isAdmin is
	 * false and invite access is not "A" brings up showUnauthorizeToInviteDialog instead of a
	 * temporary user chip.
	 */
	private boolean isInviteFlag = false;

	/**
	 * True only while setSpannableText puts new text in. During that window applyFilter blanks the
	 * query for the location, resource and coworker filters.
	 */
	private boolean skipFilterText = false;

	public void setIsDirectMessage(boolean isDirectMessage) {
		this.isDirectMessage = isDirectMessage;
	}

    public void setIsLocation(boolean isLocation) {
        this.isLocation = isLocation;
    }

	public OCCustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public OCCustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Replaces the whole text with the given spans while textWatcher is detached, moves the cursor
	 * to the end, and rebuilds lastChipIndex from the chips of the current mode. Each chip counts
	 * its trimmed name plus one separator, so chips "Ann" and "Bob" give 4 + 4 = 8. Because the
	 * method starts with resetFlags, any isTextAdditionInProgress a caller had set is cleared
	 * here. When no chip of the mode's span type is left, the mode's selection maps are emptied
	 * and its adapter is refreshed.
	 */
	public void setSpannableText(Spannable spannable) {
		resetFlags();
		skipFilterText = true;
		removeTextChangedListener(textWatcher);
		setText(spannable);
		// A result that holds only whitespace is emptied, so the next chip is appended at offset 0
		// instead of after stray spaces.
		if (TextUtils.isEmpty(getText().toString().trim()))
			setText("");
		skipFilterText = false;
		addTextChangedListener(textWatcher);

		setCursorVisible(true);

		// The cursor always ends after the last character; onSelectionChanged applies the same
		// rule to later moves.
		setSelection(getText().toString().length());
		if (isLocation) {
			LocationClickableSpan[] userSpans = spannable.getSpans(0, spannable.length(), LocationClickableSpan.class);
			// With no location chip left, every selected location is forgotten and the list is
			// refiltered with an empty query when the field is blank. The count listener is told
			// only when the text is completely empty.
			if (userSpans.length == 0) {
				lastChipIndex = 0;
				if(spannable.length() == 0)
					setSelection(lastChipIndex);
				Cache.selectedLocation.clear();
				if (locationAdapter != null) {
					locationAdapter.notifyDataSetChanged();
					if (TextUtils.isEmpty(getText().toString().trim()))
						applyFilter("");
				}
				if(countChangeCallback != null && (spannable.length() == 0))
					countChangeCallback.userCountChange();
				return;
			}
			int lengthToBeAdded = 0;
			for (LocationClickableSpan span : userSpans) {
				String chipName = span.location.getName();
				// Assumes each chip is written as its name followed by one space, which is how
				// addChip appends chips.
				lengthToBeAdded +=	chipName.trim().length() + 1;
			}
			lastChipIndex = lengthToBeAdded;
			Log.d("CustomTextView", "setSpannableTextlastChipIndex::" + lastChipIndex);
		} else if (isResource) {
            ResourceClickableSpan[] userSpans = spannable.getSpans(0, spannable.length(), ResourceClickableSpan.class);
            // Same bookkeeping as the location branch, applied to resource chips and
            // Cache.selectedResources.
            if (userSpans.length == 0) {
                lastChipIndex = 0;
                if(spannable.length() == 0)
                    setSelection(lastChipIndex);
                Cache.selectedResources.clear();
                if (resourceAdapter != null) {
                    resourceAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(getText().toString().trim()))
                        applyFilter("");
                }
                if(countChangeCallback != null && (spannable.length() == 0))
                    countChangeCallback.userCountChange();
                return;
            }
            int lengthToBeAdded = 0;
            for (ResourceClickableSpan span : userSpans) {
                String chipName = span.model.getName();
                lengthToBeAdded +=	chipName.trim().length() + 1;
            }
            lastChipIndex = lengthToBeAdded;
            Log.d("CustomTextView", "setSpannableTextlastChipIndex::" + lastChipIndex);
        } else {
			UserClickableSpan[] userSpans = spannable.getSpans(0, spannable.length(), UserClickableSpan.class);
			// With no user or project chip left, users, projects and locations are all cleared,
			// because this one span type covers both users and projects. The adapter refreshed is
			// the coworker adapter for direct messages, otherwise the first of colleague,
			// conversation and project that is set.
			if (userSpans.length == 0) {
				lastChipIndex = 0;
				if(spannable.length() == 0)
				    setSelection(lastChipIndex);
				Cache.selectedComposeUsers.clear();
				Cache.selectedProjects.clear();
				Cache.selectedLocation.clear();
				updateQuickContactList();
				if (isDirectMessage) {
					if (coworkerAdapter != null) {
						coworkerAdapter.notifyAdapters();
						if (TextUtils.isEmpty(getText().toString().trim()))
							applyFilter("");
					}
				} else {
					if (colleagueAdapter != null) {
						colleagueAdapter.notifyDataSetChanged();
						if (TextUtils.isEmpty(getText().toString().trim()))
							applyFilter("");
					} else {
						if (conversationAdapter != null) {
							conversationAdapter.notifyDataSetChanged();
							if (TextUtils.isEmpty(getText().toString().trim()))
								applyFilter("");
						} else {
							if (projectAdapter != null) {
								projectAdapter.notifyDataSetChanged();
								if (TextUtils.isEmpty(getText().toString().trim()))
									applyFilter("");
							}
						}
					}
				}
				if(countChangeCallback != null && (spannable.length() == 0))
					countChangeCallback.userCountChange();
				return;
			}
			int lengthToBeAdded = 0;
			for (UserClickableSpan span : userSpans) {
				String chipName = "";
				MModel model = span.user;
				// objectType 0 is read as an EngageUser and 1 as a Project; any other type adds
				// only the one separator character.
				if (model.objectType == 0)
					chipName = ((EngageUser) model).name;
				else if (model.objectType == 1)
					chipName = ((Project) model).name;
				lengthToBeAdded +=	chipName.trim().length() + 1;
			}
			lastChipIndex = lengthToBeAdded;
			Log.d("CustomTextView", "setSpannableTextlastChipIndex::" + lastChipIndex);
		}
	}

	/**
	 * Removes the selection entry that belongs to a deleted chip. It iterates over a clone of the
	 * live map, so removeSelectedComposeUser can remove from the real map without breaking the
	 * iteration. Location mode matches entries by id, user chips (type 0) match by trimmed display
	 * name, and resource mode, where callers pass type -1, matches by id. Afterwards the cursor is
	 * put back at the end.
	 */
	@SuppressWarnings("unchecked")
	protected void deleteFromHashMap(String chipName, int type, String id) {
		HashMap<String, OfficeLocationModelLite> tempLocationMap = null;
		if (isLocation)
			tempLocationMap = (HashMap<String, OfficeLocationModelLite>)  getSeletcedLocationHashMap().clone();

		HashMap<String, ResourceModel> tempResourceMap = null;
		if (isResource)
			tempResourceMap = (HashMap<String, ResourceModel>)  getSeletcedResourceHashMap().clone();

		HashMap<String, String> tempHashMap = null;
		// Type 0 works on the user map, keyed by email; type 1 works on the project map, keyed by
		// id. Any other type leaves tempHashMap null.
		if (type == 0) {
			tempHashMap = (HashMap<String, String>) getSeletcedUserHashMap().clone();
		} else if (type == 1) {
			tempHashMap = (HashMap<String, String>) getSeletcedProjectHashMap().clone();
		}
		if (tempLocationMap != null) {
			for (Map.Entry<String, OfficeLocationModelLite> entry : tempLocationMap.entrySet())  {
				if (id.trim().equals(entry.getKey())) {
					removeSelectedComposeUser(entry.getKey(), type);
				}
			}
		} else if (tempHashMap != null) {
			for (Map.Entry<String, String> entry : tempHashMap.entrySet()) {
				if (type == 0) {
					// Users are matched on their stored display name, with both sides trimmed, and
					// not on their email key.
					if (chipName.trim().equals(entry.getValue().trim())) {
						removeSelectedComposeUser(entry.getKey(), type);
					}
				} else if (entry.getKey()  == id) {
					if (chipName.trim().equals(entry.getValue().trim())) {
						removeSelectedComposeUser(entry.getKey(), type);
					}
				}
			}
		} else if (tempResourceMap != null) {
			for (Map.Entry<String, ResourceModel> entry : tempResourceMap.entrySet())  {
				if (id.trim().equals(entry.getKey())) {
					removeSelectedComposeUser(entry.getKey(), type);
				}
			}
		}

		updateQuickContactList();
		setCursorVisible(true);
		setSelection(getText().length());
	}

	/**
	 * Cuts the typed token between start and end out of the view's text and leaves lastChipIndex
	 * at the new end of the text. A start of -1 instead clears the text and the user map. For
	 * start > 0 the character before start is included and replaced by one space, so "Ann abc"
	 * with start 4 and end 7 becomes "Ann "; at start 0 the range is removed outright. An empty
	 * range, or one that begins past the end, changes nothing.
	 */
	static void removeTextRange(OCCustomMultiAutoCompleteTextView multAutoCompleteTextView, int start, int end, String text) {
		if (start == -1) {
			multAutoCompleteTextView.changeBeforeIndex = true;
			multAutoCompleteTextView.setText("");
			Cache.selectedComposeUsers.clear();
			multAutoCompleteTextView.applyFilter("");
			multAutoCompleteTextView.updateQuickContactList();
			return;
		}
		SpannableStringBuilder ssb;

		// Both branches make the same cut. They differ only in the changeBeforeIndex value set
		// before setSpannableText, whose resetFlags sets it to true again.
		if (text.trim().length() != 0) {
			if (start < multAutoCompleteTextView.getText().length() && end > start) {
				multAutoCompleteTextView.isTextAdditionInProgress = true;
				multAutoCompleteTextView.changeBeforeIndex = true;
				// The watcher is detached while the Editable is changed in place, so the cut is
				// not handled as typing.
				multAutoCompleteTextView.removeTextChangedListener(multAutoCompleteTextView.textWatcher);
				Editable fullStr;
				if(start == 0)
					fullStr = multAutoCompleteTextView.getText().replace(start, end,"");
				else
					fullStr = multAutoCompleteTextView.getText().replace(start-1, end," ");
				multAutoCompleteTextView.addTextChangedListener(multAutoCompleteTextView.textWatcher);
				ssb = new SpannableStringBuilder(fullStr);
				multAutoCompleteTextView.setSpannableText(ssb);
			} else
				return;
		} else {
			if (start < multAutoCompleteTextView.getText().length() && end > start) {
				multAutoCompleteTextView.isTextAdditionInProgress = true;
				multAutoCompleteTextView.changeBeforeIndex = false;
				multAutoCompleteTextView.removeTextChangedListener(multAutoCompleteTextView.textWatcher);
				Editable fullStr;
				if(start == 0)
					fullStr = multAutoCompleteTextView.getText().replace(start, end,"");
				else
					fullStr = multAutoCompleteTextView.getText().replace(start-1, end," ");

				multAutoCompleteTextView.addTextChangedListener(multAutoCompleteTextView.textWatcher);
				ssb = new SpannableStringBuilder(fullStr);
				multAutoCompleteTextView.setSpannableText(ssb);

			} else
				return;
		}

		// Overrides the chip-based value that setSpannableText just computed, so all remaining
		// text counts as chip text.
		multAutoCompleteTextView.lastChipIndex = multAutoCompleteTextView.getText().toString().length();
	}

	/**
	 * Returns the first user or project chip whose range contains position, ends included, so the
	 * offset right after a chip still selects it. Returns null when no chip contains it, including
	 * for a position of -1.
	 */
	private UserClickableSpan getUserSpanAt(int position) {
		Spannable sp = getSpannable();
		UserClickableSpan[] tempSpans = sp.getSpans(0, getText().length(), UserClickableSpan.class);
		for (int i = 0; i < tempSpans.length; i++) {
			UserClickableSpan span = tempSpans[i];
			int spStart = getClickableSpanStart(span);
			int spEnd = getClickableSpanEnd(span);
			if (position >= spStart && position <= spEnd)
				return span;
		}
		return null;
	}

	/**
	 * Finds the chip of the current mode under the press and shows a themed dialog, titled with
	 * the chip's name, whose delete action removes it. The press point becomes a text offset
	 * through getOffsetForPosition and findTokenBoundary; a -1 offset from a view without a layout
	 * matches no chip. Chips whose id is "-12" never get the dialog. Locations and resources use a
	 * delete button, while users and projects get a one-item Delete list.
	 */
	@Override
	public void onLongPress(MotionEvent ev) {
		// An empty field has nothing to delete.
		if (getText().toString().trim() == null || getText().toString().length() == 0)
			return;
		int offset = getOffsetForPosition(this, ev.getX(), ev.getY());

		// get the token (boundary) for this offset
		int position = findTokenBoundary(offset);

		if (isLocation) {
			LocationClickableSpan[] tempSpans = getSpannable().getSpans(0, getText().length(), LocationClickableSpan.class);
			LocationClickableSpan span = null;
			for (LocationClickableSpan tempSpan : tempSpans) {
				int spStart = getClickableSpanStart(tempSpan);
				int spEnd = getClickableSpanEnd(tempSpan);
				if (position >= spStart && position <= spEnd) {
					span = tempSpan;
					break;
				}
			}
			// Null means the press did not land on a location chip.
			if (span == null || span.location.getId().equals("-12"))
				return;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String chipName = span.location.getName();
			builder.setTitle(chipName);
			builder.setPositiveButton(R.string.str_delete, new LocationSpanDeleteListener(this, span));
			builder.setOnCancelListener(new OCCancelListener(this));
			UiUtility.showThemeAlertDialog(builder.create(), context, chipName);
		} else if (isResource) {
            ResourceClickableSpan[] tempSpans = getSpannable().getSpans(0, getText().length(), ResourceClickableSpan.class);
            ResourceClickableSpan span = null;
            for (ResourceClickableSpan tempSpan : tempSpans) {
                int spStart = getClickableSpanStart(tempSpan);
                int spEnd = getClickableSpanEnd(tempSpan);
                if (position >= spStart && position <= spEnd) {
                    span = tempSpan;
                    break;
                }
            }
            if (span == null || span.model.getId().equals("-12"))
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String chipName = span.model.getName();
            builder.setTitle(chipName);
            builder.setPositiveButton(R.string.str_delete, new DialogClickListener2(this, span, 1));
			builder.setOnCancelListener(new OCCursorCancelListener(this));
            UiUtility.showThemeAlertDialog(builder.create(), context, chipName);
        } else {
			UserClickableSpan userSpan = getUserSpanAt(position);
			if (userSpan != null) {
				MModel model = userSpan.user;
				String entId = "";
				if (model.objectType == 0) {
					entId = ((EngageUser) model).id;
				} else if (model.objectType == 1) {
					entId = ((Project) model).id;
				}
				if (entId.equals("-12"))
					return;
				String items[] = {"Delete"};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String chipName = "";
				if (userSpan.user.objectType == 0)
					chipName = ((EngageUser) userSpan.user).name;
				else if (userSpan.user.objectType == 1)
					chipName = ((Project) userSpan.user).name;
				builder.setTitle(chipName);
				builder.setItems(items, new UserSpanDeleteListener(this, userSpan));
				builder.setOnCancelListener(new OCSelectionCancelListener(this));
				UiUtility.showThemeAlertDialog(builder.create(), context, chipName);
			}
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// Keep the cursor at the end of the text instead of inside the chips
		if ((getText().toString().trim() != null || getText().toString().length() != 0)
				&& ((selStart != 0 && selStart < getText().length() && selEnd != 0 && selEnd < getText().length())
				|| (selStart == 0 && selEnd == 0
				&& getSpannable().getSpans(0, getText().length(), UserClickableSpan.class).length > 0))) {
			// A selection strictly inside the text, or a cursor at 0 while user chips exist, is
			// moved to the end. The nested setSelection call comes back here with both ends equal
			// to the length, which fails the < length test, so it does not recurse further.
			setCursorVisible(true);
			setSelection(getText().length());
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	/**
	 * Tokenizer that treats spaces, not commas, as separators, to match chips written as a name
	 * plus one space. For "Ann bo" with the cursor at 6, findTokenStart returns 4 and findTokenEnd
	 * returns 6.
	 */
	public class CustomCommaTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			// Walks left to just after the previous space, then skips spaces up to the cursor, so
			// leading blanks never enter the token.
			int i = cursor;
			while (i > 0 && text.charAt(i - 1) != ' ') {
				i--;
			}
			while (i < cursor && text.charAt(i) == ' ') {
				i++;
			}
			return i;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();
			while (i < len) {
				if (text.charAt(i) == ' ') {
					return i;
				} else {
					i++;
				}
			}
			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();
			while (i > 0 && text.charAt(i - 1) == ' ') {
				i--;
			}
			if (i > 0 && text.charAt(i - 1) == ' ') {
				return text.subSequence(0, text.length() - 1);
			} else {
				// add a space so that the separated words can be found by
				// the pattern built from the adapter's entries
				if (text instanceof Spanned) {
					SpannableString sp = new SpannableString(text + " ");
					TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
					return sp;
				} else {
					return text + " ";
				}
			}
		}
	}

	/**
	 * Marks a user or project chip and carries its model; the same range is also covered by an
	 * ImageSpan that draws the chip. updateDrawState makes the underlying text fully transparent
	 * and not underlined, so only the bitmap shows. onClick does nothing because taps reach chips
	 * through the gesture detector.
	 */
	public class UserClickableSpan extends ClickableSpan {
		MModel		user;

		public UserClickableSpan(MModel user) {
			this.user = user;
		}

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0X00000000);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Location counterpart of UserClickableSpan, holding the OfficeLocationModelLite behind the
	 * chip.
	 */
	public class LocationClickableSpan extends ClickableSpan {
		OfficeLocationModelLite location;

		public LocationClickableSpan(OfficeLocationModelLite location) {
			this.location = location;
		}

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0X00000000);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Resource counterpart of UserClickableSpan, holding the ResourceModel behind the chip.
	 */
	public class ResourceClickableSpan extends ClickableSpan {
		ResourceModel model;

		public ResourceClickableSpan(ResourceModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0X00000000);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Removes one user or project chip together with the character after it and rewrites the text
	 * through setSpannableText. It then recomputes lastChipStart from the last remaining chip and
	 * drops the entry from the selection maps. A null span is ignored, which callers rely on when
	 * getModelChip finds nothing. When no chip is left, the count listener is told.
	 */
	public void deleteString(UserClickableSpan span) {
		if (span != null) {
			String chipName = "";
			String id = "";
			int type = -1;
			if (span.user.objectType == 0) {
				chipName = ((EngageUser) span.user).name;
				id = ((EngageUser) span.user).id;
				type = 0;
			} else if (span.user.objectType == 1) {
				chipName = ((Project) span.user).name;
				id = ((Project) span.user).id;
				type = 1;
			}

			int spanStart = getSpannable().getSpanStart(span);

			int spanEnd = getSpannable().getSpanEnd(span);
			// isTextDeletedFromTouch makes afterTextChanged return at once until this method ends.
			// isTextAdditionInProgress is cleared early by resetFlags inside setSpannableText.
			isTextDeletedFromTouch = true;
			isTextAdditionInProgress = true;
			SpannableStringBuilder ssb = null;
			ssb = new SpannableStringBuilder(getText());
			boolean isNextCharPresent = false;
			// subSequence throws when spanEnd + 1 runs past the text, so reaching the next line
			// means a separator follows the chip. For "Ann Bob " with Bob at 4 to 7, the range 4
			// to 8 exists, so "Bob " is removed and "Ann " is left.
			try {
				ssb.subSequence(Math.min(spanStart, spanEnd + 1), Math.max(spanStart, spanEnd + 1)).toString();
				isNextCharPresent = true;
			} catch (Exception e) {
			}
			ssb.replace(Math.min(spanStart, (isNextCharPresent) ? spanEnd + 1 : spanEnd), Math.max(spanStart, (isNextCharPresent) ? spanEnd + 1 : spanEnd), "");
			removeTextChangedListener(textWatcher);
			setSpannableText(ssb);
			addTextChangedListener(textWatcher);
			UserClickableSpan[] userSpans = ssb.getSpans(0, ssb.length(), UserClickableSpan.class);
			if (userSpans.length > 0) {
				String userName = "";
				MModel model = userSpans[userSpans.length - 1].user;
				if (model.objectType == 0) {
					userName = ((EngageUser) model).name;
				} else if (model.objectType == 1) {
					userName = ((Project) model).name;
				}
				// Start of the last remaining chip, taken from the trimmed text length: with "Ann
				// " left it is 3 - 3 = 0.
				lastChipStart = ssb.toString().trim().length() - userName.length();
			} else {
				if (countChangeCallback != null)
					countChangeCallback.userCountChange();
			}
			// The map is updated last, once the text no longer holds the chip.
			deleteFromHashMap(chipName, type, id);
			isTextDeletedFromTouch = false;
			isTextAdditionInProgress = false;
		}
	}

	/**
	 * Location version of the chip removal: the same text surgery, then deleteFromHashMap with
	 * type -1, which in location mode matches the entry by id.
	 */
	public void deleteString(LocationClickableSpan span) {
		if (span != null) {
			String chipName = span.location.getName();
			String id = span.location.getId();

			int spanStart = getSpannable().getSpanStart(span);

			int spanEnd = getSpannable().getSpanEnd(span);
			isTextDeletedFromTouch = true;
			isTextAdditionInProgress = true;
			SpannableStringBuilder ssb = null;
			ssb = new SpannableStringBuilder(getText());
			boolean isNextCharPresent = false;
			try {
				ssb.subSequence(Math.min(spanStart, spanEnd + 1), Math.max(spanStart, spanEnd + 1)).toString();
				isNextCharPresent = true;
			} catch (Exception e) {
			}
			ssb.replace(Math.min(spanStart, (isNextCharPresent) ? spanEnd + 1 : spanEnd), Math.max(spanStart, (isNextCharPresent) ? spanEnd + 1 : spanEnd), "");
			removeTextChangedListener(textWatcher);
			setSpannableText(ssb);
			addTextChangedListener(textWatcher);
			LocationClickableSpan[] userSpans = ssb.getSpans(0, ssb.length(), LocationClickableSpan.class);
			if (userSpans.length > 0) {
				String userName = userSpans[userSpans.length - 1].location.getName();
				lastChipStart = ssb.toString().trim().length() - userName.length();
			}
			else {
				if (countChangeCallback != null)
					countChangeCallback.userCountChange();
			}
			deleteFromHashMap(chipName, -1, id);
			isTextDeletedFromTouch = false;
			isTextAdditionInProgress = false;
		}
	}

    /**
     * Resource version of the chip removal; deleteFromHashMap with type -1 matches the
     * Cache.selectedResources entry by id.
     */
    public void deleteString(ResourceClickableSpan span) {
        if (span != null) {
            String chipName = span.model.getName();
            String id = span.model.getId();

            int spanStart = getSpannable().getSpanStart(span);

            int spanEnd = getSpannable().getSpanEnd(span);
            isTextDeletedFromTouch = true;
            isTextAdditionInProgress = true;
            SpannableStringBuilder ssb = null;
            ssb = new SpannableStringBuilder(getText());
            boolean isNextCharPresent = false;
            try {
                ssb.subSequence(Math.min(spanStart, spanEnd + 1), Math.max(spanStart, spanEnd + 1)).toString();
                isNextCharPresent = true;
            } catch (Exception e) {
            }
            ssb.replace(Math.min(spanStart, (isNextCharPresent) ? spanEnd + 1 : spanEnd), Math.max(spanStart, (isNextCharPresent) ? spanEnd + 1 : spanEnd), "");
            removeTextChangedListener(textWatcher);
            setSpannableText(ssb);
            addTextChangedListener(textWatcher);
            ResourceClickableSpan[] userSpans = ssb.getSpans(0, ssb.length(), ResourceClickableSpan.class);
            if (userSpans.length > 0) {
                String userName = userSpans[userSpans.length - 1].model.getName();
                lastChipStart = ssb.toString().trim().length() - userName.length();
            }
            else {
                if (countChangeCallback != null)
                    countChangeCallback.userCountChange();
            }
            deleteFromHashMap(chipName, -1, id);
            isTextDeletedFromTouch = false;
            isTextAdditionInProgress = false;
        }
    }

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Each addOrCheckSpannable variant returns straight away for a null model, so the text
		// stays as it is and only the base class reacts to the focus change.
		if (isLocation) {
			addOrCheckSpannableLocation(null, 0, null);
		} else  if (isResource) {
		    addOrCheckSpannableResource(null, 0, null);
        } else {
			addOrCheckSpannable(null, 0, null);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	/**
	 * Returns the character offset for the specified position in the given TextView
	 */
	public int getOffsetForPosition(TextView textView, float x, float y) {
		if (textView.getLayout() == null) {
			return -1;
		}
		y -= textView.getTotalPaddingTop();
		// Clamp the position to inside of the view.
		y = Math.max(0.0f, y);
		y = Math.min(textView.getHeight() - textView.getTotalPaddingBottom() - 1, y);
		y += textView.getScrollY();
		final int line = textView.getLayout().getLineForVertical((int) y);

		x -= textView.getTotalPaddingLeft();
		// Clamp the left edge
		x = Math.max(0.0f, x);
		// Clamp the right edge
		x = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1, x);
		x += textView.getScrollX();
		return textView.getLayout().getOffsetForHorizontal(line, x);
	}

	/**
	 * The listener is told when a selection is added or removed, and when the text empties with no
	 * chip left.
	 */
	public void setCountChangeListener(IUserCountChangeCallback inTemp) {
		countChangeCallback = inTemp;
	}

	/**
	 * From a given position, steps back over spaces that do not belong to a user chip.
	 */
	private int findTokenBoundary(int position) {
		// skip all trailing space characters
		final Editable text = getText();
		int len = text.length();
		for (int i = len - 1; i >= 0 && text.charAt(i) == ' '; i--) {
			len--;
		}
		if (len <= position) {
			// this will skip the final blank spaces
			return position;
		}

		while (position >= 0 && text.charAt(position) == ' ' && getUserSpanAt(position) == null) {
			position--;
		}

		return position;
	}

	/**
	 * Finds the location chip whose id equals the given location's id, ignoring case. Chips with
	 * an empty id never match, and a null location gives null.
	 */
	public LocationClickableSpan getModelChip(OfficeLocationModelLite locationItem) {
		if (locationItem != null) {
			Spannable sp = getSpannable();
			LocationClickableSpan[] tempSpans = sp.getSpans(0, getText().length(), LocationClickableSpan.class);
			for (int i = 0; i < tempSpans.length; i++) {
				OfficeLocationModelLite model = tempSpans[i].location;
				String modelStr = model.getId();
				if (modelStr.length() > 0 && modelStr.equalsIgnoreCase(locationItem.getId())) {
					return tempSpans[i];
				}
			}
			return null;
		} else
			return null;
	}

    public ResourceClickableSpan getModelChip(ResourceModel locationItem) {
        if (locationItem != null) {
            Spannable sp = getSpannable();
            ResourceClickableSpan[] tempSpans = sp.getSpans(0, getText().length(), ResourceClickableSpan.class);
            for (int i = 0; i < tempSpans.length; i++) {
                ResourceModel model = tempSpans[i].model;
                String modelStr = model.getId();
                if (modelStr.length() > 0 && modelStr.equalsIgnoreCase(locationItem.getId())) {
                    return tempSpans[i];
                }
            }
            return null;
        } else
            return null;
    }


	/**
	 * Finds the chip for a user by email, or for a project by id, both compared ignoring case.
	 * Chips of the other kind, or with an empty or null key, are passed over, and any other
	 * objectType gives null.
	 */
	public UserClickableSpan getModelChip(MModel user) {
		if (user == null)
			return null;

		if (user.objectType == 0) {
			MModel tempUser = user;
			MModel col = null;
			Spannable sp = getSpannable();
			int length = getText().length();
			UserClickableSpan[] tempSpans = sp.getSpans(0, length,
					UserClickableSpan.class);
			for (int i = 0; i < tempSpans.length; i++) {
				col = tempSpans[i].user;
				String colStr = "";
				if (col.objectType == 0)
					colStr = ((EngageUser) col).emailId;
				if (colStr != null) {
					if (colStr.length() > 0
							&& colStr.equalsIgnoreCase(((EngageUser) tempUser).emailId)) {
						return tempSpans[i];
					}
				}
			}
			return null;
		} else if (user.objectType == 1) {
			Project project = (Project) user;
			MModel proj = null;
			Spannable sp = getSpannable();
			int length = getText().length();
			UserClickableSpan[] tempSpans = sp.getSpans(0, length, UserClickableSpan.class);
			for (int i = 0; i < tempSpans.length; i++) {
				proj = tempSpans[i].user;
				String projId = "";
				if (proj.objectType == 1)
					projId = ((Project) proj).id;
				if (projId != null) {
					if (projId.length() > 0
							&& projId.equalsIgnoreCase(project.id)) {
						return tempSpans[i];
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * The cast holds because an EditText's text is an Editable, which is Spannable; edits made
	 * through it change the view's text directly.
	 */
	public Spannable getSpannable() {
		return (Spannable) getText();
	}
	
	public Spannable setSpannable(String contactStr) {
		return (Spannable) getText();
	}
	
	private int getClickableSpanEnd(ClickableSpan span) {
		return getSpannable().getSpanEnd(span);
	}
	
	private int getClickableSpanStart(ClickableSpan span) {
		return getSpannable().getSpanStart(span);
	}

	/**
	 * Renders the chip text into a bitmap with the close icon.
	 */
	private BitmapDrawable createChipDrawable(String userName) {
		TextView tv = (TextView) layoutInflater.inflate(R.layout.textview, null);
		tv.setText(userName);
		Drawable imgCancel = context.getResources().getDrawable(R.drawable.close_coworker);
		imgCancel.setColorFilter(KUtility.INSTANCE.geColorFilter(Color.parseColor("#777777"), BlendModeCompat.SRC_IN));
		GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground();
		gradientDrawable.setColor(context.getResources().getColor(R.color.chip_bg_color));
		gradientDrawable.setStroke(3, Color.parseColor("#777777"));
		if (isDirectMessage) {
			tv.setTextColor(context.getResources().getColor(R.color.black));
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);
		} else {
			if (EngageApp.getAppType() == 6) {
				tv.setTextColor(context.getResources().getColor(R.color.black));
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);
				gradientDrawable = (GradientDrawable) tv.getBackground();
				gradientDrawable.setColor(context.getResources().getColor(R.color.chip_bg_color));
			} else {
				tv.setTextColor(context.getResources().getColor(R.color.black));
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);
				gradientDrawable = (GradientDrawable) tv.getBackground();
				gradientDrawable.setColor(context.getResources().getColor(R.color.chip_bg_color));
			}
		}
		return FileUtility.extractBitmapFromTextView(context.getResources(), tv);
	}

	/**
	 * Sends query to the filter of the adapter that matches the mode. The checks run in order:
	 * location, resource, direct message, then the colleague, conversation and project adapters,
	 * and finally the coworker adapter. With none set, it returns without filtering.
	 * skipFilterText blanks the query only for the location, resource and coworker filters.
	 */
	private void applyFilter(String query) {
		Filter filter;
		if (isLocation) {
			if (locationAdapter == null)
				return;
			filter = locationAdapter.getFilter();
			if (skipFilterText)
				query="";
		} else if (isResource) {
            if (resourceAdapter == null)
                return;
            filter = resourceAdapter.getFilter();
            if (skipFilterText)
                query="";
        } else if (isDirectMessage) {
            if (coworkerAdapter == null)
                return;
			filter = coworkerAdapter.getFilter();
			if (skipFilterText)
				query="";
		} else {
			if(colleagueAdapter != null) filter = colleagueAdapter.getFilter();
			else if(conversationAdapter != null) filter = conversationAdapter.getFilter();
			else if(projectAdapter != null) filter = projectAdapter.getFilter();
			else {
				if (coworkerAdapter == null)
					return;
				filter = coworkerAdapter.getFilter();
				if (skipFilterText)
					query="";
			}
		}
		filter.filter(query);
	}

	public void updateFromInviteFlag(boolean inviteFlag) {
		isInviteFlag = inviteFlag;
	}

	/**
	 * Restores the default edit state. setSpannableText calls it first, so every text replacement
	 * ends any in-progress or from-database state a caller had set.
	 */
	public void resetFlags(){
		isContactAddedFromDb = false;
		isTextAdditionInProgress = false;
		checkValidation = true;
		changeBeforeIndex = true;
	}

	/**
	 * Read by onCreateInputConnection, so it takes effect the next time an input connection is
	 * created.
	 */
	public void showNextinIME(boolean showNextInIme) {
		this.showNextInIme = showNextInIme;
	}

	/**
	 * Shared setup called by each constructor. The textWatcher field is already assigned here,
	 * because field initialisers run before the rest of the constructor body. The long-click
	 * listener swallows long clicks so the platform's text selection does not start; long presses
	 * reach onLongPress through the gesture detector instead.
	 */
	public void init(Context paramContext) {
		context = paramContext;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addTextChangedListener(textWatcher);

		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		setSingleLine(false);
		// The no-enter-action flag set here is removed again in onCreateInputConnection, so the
		// keyboard shows an action key.
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		setHorizontallyScrolling(false);
		gestureDetector = new GestureDetector(context, this);
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		int imeOptions = outAttrs.imeOptions;
		int imeActions = imeOptions & EditorInfo.IME_MASK_ACTION;
		// Replace the IME action with Next or Done and keep the Enter action enabled
		if ((imeActions & EditorInfo.IME_ACTION_NEXT) != 0) {
			int clearedOptions = imeOptions ^ imeActions;
			outAttrs.imeOptions = clearedOptions;
			outAttrs.imeOptions = showNextInIme ? clearedOptions | EditorInfo.IME_ACTION_NEXT
					: clearedOptions | EditorInfo.IME_ACTION_DONE;
		}
		int currentOptions = outAttrs.imeOptions;
		if ((currentOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			outAttrs.imeOptions = currentOptions & ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return connection;
	}

	/**
	 * Consumes the key-down for Enter, so a hardware key types no newline; a newline that arrives
	 * as text is stripped later by afterTextChanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter never inserts a new line
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the trimmed text typed after the last chip: with "Ann ab" and lastChipIndex 4 it is
	 * "ab". Returns an empty string when lastChipIndex is -1, the text is empty, or the index is
	 * past the end.
	 */
	public String getNonChipText() {
		String nonChipText = "";
		if ((lastChipIndex != -1) && (!getText().toString().isEmpty()) && (lastChipIndex <= getText().toString().length())) {
			nonChipText = getText().toString().substring(lastChipIndex).trim();
		}

		return nonChipText;
	}

	public ArrayList<MModel> getSelectedModels() {
		ArrayList<MModel> toModels = new ArrayList<>();
		Spannable sp = getSpannable();
		UserClickableSpan[] tempSpans = sp.getSpans(0, getText().length(), UserClickableSpan.class);
		int lengthToBeAdded = 0;
		for (int i = 0; i < tempSpans.length; i++) {
			UserClickableSpan span = tempSpans[i];
			String chipName = "";
			if (span.user.objectType == 0)
				chipName = ((EngageUser) span.user).name;
			else if (span.user.objectType == 1)
				chipName = ((Project) span.user).name;
			lengthToBeAdded +=	chipName.toString().length() + 1;
			if(!(span.user.id.equals("-12")))
				toModels.add(span.user);
		}
		if(lengthToBeAdded != getText().toString().length() && lengthToBeAdded<getText().toString().length()){
			String tempVal = getText().toString().substring(lengthToBeAdded).trim();
			if(tempVal.contains(" ")){
				int lastSpaceIndex = tempVal.lastIndexOf(" ");
				tempVal = tempVal.substring(lastSpaceIndex).trim();
			}
			if(Utility.isValidEmail(tempVal)){
				// The id is read before Constants.tempColleagueId is decremented, so each
				// temporary user gets the next lower number; the email serves as both key and
				// name.
				EngageUser tempUser1 = new EngageUser(""+ (Constants.tempColleagueId--), tempVal);
				tempUser1.emailId = tempVal;
				tempUser1.presence = 2;
				tempUser1.presenceStr = "Offline";
				tempUser1.isOutOfNetwork = true;
				tempUser1.userType = "";
				Cache.selectedComposeUsers.put(tempVal, tempUser1.name);
				toModels.add(tempUser1);
			}
		}
		return toModels;
	}

	/**
	 * Same collection as getSelectedModels, except that a typed email is first looked up in
	 * MAColleaguesCache. A known colleague is recorded in Cache.selectedComposeUsers, while an
	 * unknown email becomes a temporary user that is returned but not recorded.
	 */
	public ArrayList<MModel> getSelectedUsersForMA() {
		ArrayList<MModel> toModels = new ArrayList<>();
		Spannable sp = getSpannable();
		UserClickableSpan[] tempSpans = sp.getSpans(0, getText().length(), UserClickableSpan.class);
		int lengthToBeAdded = 0;
		for (UserClickableSpan span : tempSpans) {
			String chipName = "";
			if (span.user.objectType == 0)
				chipName = ((EngageUser) span.user).name;
			else if (span.user.objectType == 1)
				chipName = ((Project) span.user).name;
			lengthToBeAdded += chipName.toString().length() + 1;
			if (!(span.user.id.equals("-12")))
				toModels.add(span.user);
		}
		if (lengthToBeAdded != getText().toString().length() && lengthToBeAdded < getText().toString().length()) {
			String tempVal = getText().toString().substring(lengthToBeAdded).trim();
			if (tempVal.contains(" ")) {
				int lastSpaceIndex = tempVal.lastIndexOf(" ");
				tempVal = tempVal.substring(lastSpaceIndex).trim();
			}
			if (Utility.isValidEmail(tempVal)) {
				EngageUser tempUser1 = MAColleaguesCache.getColleagueFromEmailID(tempVal);
				if(tempUser1 != null)
				    Cache.selectedComposeUsers.put(tempUser1.emailId, tempUser1.name);
				else {
					tempUser1 = new EngageUser("" + (Constants.tempColleagueId--), tempVal.trim());
					tempUser1.emailId = tempVal.trim();
				}
				toModels.add(tempUser1);
			}
		}
		return toModels;
	}

	/**
	 * These getters return the live static maps, not copies, which is why deleteFromHashMap clones
	 * them before iterating.
	 */
	protected HashMap<String, OfficeLocationModelLite> getSeletcedLocationHashMap() {
		return Cache.selectedLocation;
	}

	protected HashMap<String, String> getSeletcedProjectHashMap() {
		return Cache.selectedProjects;
	}

	protected HashMap<String, ResourceModel> getSeletcedResourceHashMap() {
		return Cache.selectedResources;
	}

	protected HashMap<String, String> getSeletcedUserHashMap() {
		return Cache.selectedComposeUsers;
	}

	/**
	 * Direct-message setup: the coworker adapter serves when isDirectMessage is set and as the
	 * last fallback in applyFilter.
	 */
	public void setCustomAdapter(AddCoworkerListAdapter adapter, ArrayList<MModel> tempContactList){
		modelList.clear();
		modelList.addAll(tempContactList);
		coworkerAdapter = adapter;
	}
	
	public void setData(MASelectColleagueExpandableListAdapter adapter, ArrayList<MModel> tempContactList) {
		modelList = tempContactList;
		colleagueAdapter = adapter;
	}

	public void setData(SelectConversationExpandableListAdapter adapter, ArrayList<MModel> tempContactList) {
		modelList = tempContactList;
		conversationAdapter = adapter;
	}

	public void setData(SelectProjectRecyclerAdapter adapter, List<Project> tempProjectList) {
		modelList.clear();
		modelList.addAll(tempProjectList);
		projectAdapter = adapter;
	}

	public void setIsResource(boolean isResource) {
	    this.isResource = isResource;
    }

    /**
     * Copies the resources into resourceList and keeps the adapter that applyFilter and the notify
     * calls use in resource mode.
     */
    public void setData(ResourceReservationAdapter resourceReservationAdapter, ArrayList<ResourceModel> resourcesList) {
        resourceList.clear();
        resourceList.addAll(resourcesList);
        resourceAdapter = resourceReservationAdapter;
    }

    /**
     * Only the adapter is kept; the list argument is not stored.
     */
    public void setData(@Nullable LocationAdapterLite ar, @NotNull ArrayList<OfficeLocationModelLite> tempLocationList) {
        locationAdapter = ar;
    }

	protected EngageUser getColleagueFromEmailID(String emailId) {
		MAColleaguesCache.getInstance();
		return MAColleaguesCache.getColleagueFromEmailID(emailId);
	}

	/**
	 * Toggles the colleague at the given list position. A colleague with a valid email that is not
	 * yet selected replaces any text typed after the last chip with a chip plus a map entry.
	 * Otherwise the typed text is dropped and the colleague's chip, if any, is deleted.
	 * textWatcher stays detached for the whole toggle and is attached again at the end.
	 */
	public void handleItemUserClick(int groupPosition, int childPosition) {
		MModel user = colleagueAdapter.getChild(groupPosition, childPosition);
		if (user == null || user.objectType != 0)
			return;
		removeTextChangedListener(textWatcher);
		EngageUser colleague1 = (EngageUser) (user);
		if (colleague1.emailId != null && Utility.isValidEmail(colleague1.emailId)
				&& Cache.selectedComposeUsers.get(colleague1.emailId) == null) {
			// Cuts the unfinished text after the last chip, so the new chip directly follows the
			// previous one.
			if (((getText().toString().length() - lastChipIndex) > 0))
			{
				Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				setSpannableText(ssb);
			}
			// With exactly one entry already recorded, the map entry is made before the chip,
			// otherwise after it; both paths end with the same map and text.
			if (Cache.selectedComposeUsers.size() == 1) {
				addSelectedComposeUser(colleague1);
				addChip(colleague1.name.trim() + " ", colleague1);
			} else {
				addChip(colleague1.name.trim() + " ", colleague1);
				addSelectedComposeUser(colleague1);
			}
			// Moves the boundary past the new chip and its space, so nothing typed so far counts
			// as query text.
			lastChipIndex = getText().toString().length();
		} else {
			if (((getText().toString().length() - lastChipIndex) > 0))
			{
				Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				setSpannableText(ssb);
			}
			// getModelChip gives null when the colleague has no chip, for example because of an
			// invalid email, and deleteString then does nothing.
			deleteString(getModelChip(colleague1));
		}

		if(colleagueAdapter != null) {
			colleagueAdapter.notifyDataSetChanged();
			applyFilter("");
		}
		Log.d("CustomTextView", "handleItemUserClick lastChipIndex ::" + lastChipIndex);
		addTextChangedListener(textWatcher);
	}

	/**
	 * Project version of the toggle, keyed by project id. inChipAddType 0 makes the choice
	 * exclusive: the map and the text are cleared so only this project's chip remains, and any
	 * other value appends. After refiltering, projectAdapter is refreshed with notifyData.
	 */
	public void handleItemProjectClick(Project user, int inChipAddType) {
		removeTextChangedListener(textWatcher);
		Project proj = user;
		if (proj != null && Cache.selectedProjects.get(proj.id) == null) {
			if (((getText().toString().length() - lastChipIndex) > 0))
			{
				Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				setSpannableText(ssb);
			}
			if (inChipAddType == 0) {
				Cache.selectedProjects.clear();
				setText("");
				addChip(proj.name.trim() + " ", proj);
				addSelectedComposeProject(proj);
			} else if (Cache.selectedProjects.size() == 1) {
				addSelectedComposeProject(proj);
				addChip(proj.name.trim() + " ", proj);
			} else {
				addChip(proj.name.trim() + " ", proj);
				addSelectedComposeProject(proj);
			}
			lastChipIndex = getText().toString().length();
		} else {
			if (((getText().toString().length() - lastChipIndex) > 0))
			{
				Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				setSpannableText(ssb);
			}
			deleteString(getModelChip(proj));
		}

		if(projectAdapter != null) {
			applyFilter("");
			projectAdapter.notifyData();
		}
		Log.d("CustomTextView", "handleItemUserClick lastChipIndex ::" + lastChipIndex);
		addTextChangedListener(textWatcher);
	}

    /**
     * Resource version of the toggle, keyed by resource id in Cache.selectedResources. The order
     * of chip and map entry follows Cache.selectedProjects.size(), and either order leaves the
     * same text and map.
     */
    public void handleItemResourceClick(ResourceModel user) {
        removeTextChangedListener(textWatcher);
        ResourceModel proj = user;
        if (proj != null && Cache.selectedResources.get(proj.getId()) == null) {
            if (((getText().toString().length() - lastChipIndex) > 0))
            {
                Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
                SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
                setSpannableText(ssb);
            }
            if (Cache.selectedProjects.size() == 1) {
                addSelectedComposeResource(proj);
                addChip(proj.getName().trim() + " ", proj);
            } else {
                addChip(proj.getName().trim() + " ", proj);
                addSelectedComposeResource(proj);
            }
            lastChipIndex = getText().toString().length();
        } else {
            if (((getText().toString().length() - lastChipIndex) > 0))
            {
                Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
                SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
                setSpannableText(ssb);
            }
            deleteString(getModelChip(proj));
        }

        if(resourceAdapter != null) {
            applyFilter("");
            resourceAdapter.notifyData();
        }
        Log.d("CustomTextView", "handleItemUserClick lastChipIndex ::" + lastChipIndex);
        addTextChangedListener(textWatcher);
    }

	/**
	 * Location version of the toggle, keyed by location id; inChipAddType 0 replaces every
	 * selected location with this one.
	 */
	public void handleItemLocationClick(OfficeLocationModelLite officeLocation, int inChipAddType) {
		removeTextChangedListener(textWatcher);
		OfficeLocationModelLite officeLocationModel = officeLocation;
		if (officeLocationModel != null && Cache.selectedLocation.get(officeLocationModel.getId()) == null) {
			if (((getText().toString().length() - lastChipIndex) > 0))
			{
				Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				setSpannableText(ssb);
			}
			if ((inChipAddType == 0)) {
				Cache.selectedLocation.clear();
				setText("");
				addChip(officeLocationModel.getName().trim() + " ", officeLocationModel);
				addSelectedComposeLocation(officeLocationModel);
			} else {
				if (Cache.selectedLocation.size() == 1) {
					addSelectedComposeLocation(officeLocationModel);
					addChip(officeLocationModel.getName().trim() + " ", officeLocationModel);
				} else {
					addChip(officeLocationModel.getName().trim() + " ", officeLocationModel);
					addSelectedComposeLocation(officeLocationModel);
				}
			}
			lastChipIndex = getText().toString().length();
		} else {
			if (((getText().toString().length() - lastChipIndex) > 0))
			{
				Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				setSpannableText(ssb);
			}
			deleteString(getModelChip(officeLocationModel));
		}

		if(locationAdapter != null) {
			applyFilter("");
			locationAdapter.notifyDataSetChanged();
		}
		Log.d("CustomTextView", "handleItemLocationClick lastChipIndex ::" + lastChipIndex);
		addTextChangedListener(textWatcher);
	}

	/**
	 * Turns the token that ends just before cursorSelectionStart in value into a chip for the
	 * given user or project, and writes the result back through setSpannableText. The token starts
	 * after the end of the furthest chip found; when the character there is not a comma, a space
	 * is inserted first and both offsets move by one. For a first chip, value "Ann " with cursor 4
	 * gives end 3 and start 0, so "Ann" at 0 to 3 gets an ImageSpan and a UserClickableSpan. A
	 * null model returns at once.
	 */
	public void addOrCheckSpannable(CharSequence value, int cursorSelectionStart, MModel user) {
		if (user == null)
			return;
		if (user.objectType == 0) {
			EngageUser tempUser = (EngageUser) user;
			CharSequence editValue;
			int end;
			String normalString;
			boolean isFullSpannable = false;
			SpannableStringBuilder ssb;

			if (value == null) {
				editValue = getText();
				end = getSelectionEnd();
				if (end < 1)
					end = 1;
				normalString = getText().toString();
				if (!TextUtils.isEmpty(normalString.trim()))
					isFullSpannable = true;
				else {
					Cache.selectedComposeUsers.clear();
					updateQuickContactList();
					return;
				}
			} else {
				editValue = value;
				normalString = value.toString();
				// With passed text, the cursor sits after the terminating space, so end marks the
				// end of the name.
				end = (cursorSelectionStart -1);
			}

			int start = 0;
			boolean lastCharAddOnSpan = false;
			// find last comma before cursor
			int commaIndex = end - 1;
			while (commaIndex >= 0 && normalString.charAt(commaIndex) != ',') {
				commaIndex--;
			}
			// Without a comma the bound is 0, which limits the chip search below only when the
			// cursor is not at the end of the text.
			if (commaIndex < 0)
				commaIndex = 0;

			ssb = new SpannableStringBuilder(editValue);
			// Finds where the furthest chip before the token ends. The whole text is searched when
			// the cursor is at the end, which is the case after addChip.
			ClickableSpan[] tempSpans = ssb.getSpans(0, (getSelectionEnd() < normalString.length()) ? commaIndex : ssb.length(), ClickableSpan.class);
			if (tempSpans.length > 0) {
				for (int i = 0; i < tempSpans.length; i++) {
					ClickableSpan span = tempSpans[i];
					int spEnd = ssb.getSpanEnd(span);
					if (start < spEnd)
						start = spEnd;
				}
				// A non-comma right after the previous chip gets a space inserted, so the new chip
				// does not touch it. lastCharAddOnSpan then shifts name extraction back by one,
				// because normalString still holds the text without that space.
				if (start < normalString.length()) {
					Character lastChar = normalString.charAt(start);
					if (lastChar != ',') {
						int endTemp = start;
						ssb.insert(endTemp, " ");
						end += 1;
						start += 1;
						lastCharAddOnSpan = true;
					} else
						start += 1;
				}
			}

			if ((end <= -1 || start <= -1))
				return;

			// Working on the field's own text, no chip is made: non-chip text between start and
			// end becomes one space in the local builder, and the method returns without calling
			// setSpannableText.
			if (isFullSpannable) {
				if (!lastCharAddOnSpan) {
					ClickableSpan[] ttempSpans = ssb.getSpans(start, end, ClickableSpan.class);
					if ((ttempSpans.length <= 0) && (end > start)) {
						String name = " ";
						ssb.replace(start, end, name);
					}
				} else {
					ClickableSpan[] ttempSpans = ssb.getSpans(start - 1, end - 1, ClickableSpan.class);
					if ((ttempSpans.length <= 0) && (end > start)) {
						String name = " ";
						ssb.replace(start, end, name);
					}
				}
				return;
			}

			// True when the token holds at least one character: start 0 and end 3 give |-1 - 3| =
			// 4.
			if (Math.abs((start - 1) - end) > 1) {
				String userName = " ";
				if (lastCharAddOnSpan)
					userName = normalString.substring(start - 1, end - 1);
				else
					userName = normalString.substring(start, end);

				// check if case is ',,'
				if (userName.trim().length() == 0) {
					String name = " "; // removing one block space
					ssb.replace(start, end + 1, name);
				} else {
					// handle case for ',f,'
					if ((userName.charAt(userName.length() - 1) == ' ') && ((start - 1) >= 0) && (end - 1) >= 0) {
						userName = normalString.substring(start - 1, end - 1);
					}

					// A user chip needs a non-null email that is either valid or backed by a
					// non-empty id; otherwise the token is deleted from the builder.
					if(tempUser.emailId != null){
						if (Utility.isValidEmail(tempUser.emailId) || (tempUser.id != null && tempUser.id.length() != 0)) {
							BitmapDrawable bd = createChipDrawable(userName);
							bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
							// Both spans share the range and are exclusive at each end, so
							// characters typed right before or after the chip do not join it.
							// LinkMovementMethod is what lets ClickableSpans receive clicks.
							ssb.setSpan(new ImageSpan(bd), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							setMovementMethod(LinkMovementMethod.getInstance());
							lastChipStart = start;
							ssb.setSpan(new UserClickableSpan(tempUser), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							String name = "";
							getText().toString().replace(userName, name);
							ssb.replace(start, end, name);
						}
					}else{
						String name = "";
						getText().toString().replace(userName, name);
						ssb.replace(start, end, name);
					}

				}
			}
			setSpannableText(ssb);
		} else if (user.objectType == 1) {
			Project tempUser = (Project) user;
			CharSequence editValue;
			int end;
			String normalString;
			boolean isFullSpannable = false;
			SpannableStringBuilder ssb;

			if (value == null) {
				editValue = getText();
				end = getSelectionEnd();
				if (end < 1)
					end = 1;
				normalString = getText().toString();
				if (!TextUtils.isEmpty(normalString.trim()))
					isFullSpannable = true;
				else {
					Cache.selectedProjects.clear();
					updateQuickContactList();
					return;
				}
			} else {
				editValue = value;
				normalString = value.toString();
				end = (cursorSelectionStart -1);
			}

			int start = 0;
			boolean lastCharAddOnSpan = false;
			// find last comma before cursor
			int commaIndex = end - 1;
			while (commaIndex >= 0 && normalString.charAt(commaIndex) != ',') {
				commaIndex--;
			}
			if (commaIndex < 0)
				commaIndex = 0;

			ssb = new SpannableStringBuilder(editValue);
			ClickableSpan[] tempSpans = ssb.getSpans(0, (getSelectionEnd() < normalString.length()) ? commaIndex : ssb.length(), ClickableSpan.class);
			if (tempSpans.length > 0) {
				for (int i = 0; i < tempSpans.length; i++) {
					ClickableSpan span = tempSpans[i];
					int spEnd = ssb.getSpanEnd(span);
					if (start < spEnd)
						start = spEnd;
				}
				if (start < normalString.length()) {
					Character lastChar = normalString.charAt(start);
					if (lastChar != ',') {
						int endTemp = start;
						ssb.insert(endTemp, " ");
						end += 1;
						start += 1;
						lastCharAddOnSpan = true;
					} else
						start += 1;
				}
			}

			if ((end <= -1 || start <= -1))
				return;

			if (isFullSpannable) {
				if (!lastCharAddOnSpan) {
					ClickableSpan[] ttempSpans = ssb.getSpans(start, end, ClickableSpan.class);
					if ((ttempSpans.length <= 0) && (end > start)) {
						String name = " ";
						ssb.replace(start, end, name);
					}
				} else {
					ClickableSpan[] ttempSpans = ssb.getSpans(start - 1, end - 1, ClickableSpan.class);
					if ((ttempSpans.length <= 0) && (end > start)) {
						String name = " ";
						ssb.replace(start, end, name);
					}
				}
				return;
			}

			if (Math.abs((start - 1) - end) > 1) {
				String userName = " ";
				if (lastCharAddOnSpan)
					userName = normalString.substring(start - 1, end - 1);
				else
					userName = normalString.substring(start, end);

				// check if case is ',,'
				if (userName.trim().length() == 0) {
					String name = " "; // removing one block space
					ssb.replace(start, end + 1, name);
				} else {
					// handle case for ',f,'
					if ((userName.charAt(userName.length() - 1) == ' ') && ((start - 1) >= 0) && (end - 1) >= 0) {
						userName = normalString.substring(start - 1, end - 1);
					}

					// A project needs only a non-empty name to become a chip.
					if(tempUser.name != null && tempUser.name.length() > 0){
						BitmapDrawable bd = createChipDrawable(userName);
						bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
						ssb.setSpan(new ImageSpan(bd), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						setMovementMethod(LinkMovementMethod.getInstance());
						lastChipStart = start;
						ssb.setSpan(new UserClickableSpan(tempUser), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						String name = "";
						getText().toString().replace(userName, name);
						ssb.replace(start, end, name);
					}
				}
			}
			setSpannableText(ssb);
		} else {
			return;
		}
		// Reached only for user and project models; any other object type returned earlier and
		// left the flag unchanged.
		isTextAdditionInProgress = false;
	}

	/**
	 * Appends chipText, which callers build as a name plus one space, and then turns it into a
	 * chip through addOrCheckSpannableLocation. setSpannableText resets isTextAdditionInProgress
	 * and moves the cursor to the end, so the check below goes on and end is the text length. The
	 * chip is made only when the character before end is a space. Returns the new plain text, or
	 * an empty string for a null location.
	 */
	public String addChip(CharSequence chipText, OfficeLocationModelLite location) {

		if (location == null) {
			return "";
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
		ssb.append(chipText);
		setSpannableText(ssb);
		String text = ssb.toString();
		if (!isTextAdditionInProgress) {
			if (stringLength < text.length() && !TextUtils.isEmpty(text.trim())) {
				int end = isContactAddedFromDb ? text.length() : getSelectionEnd();
				if (getSelectionEnd() <= 0)
					end = text.length();
				if (end < 1)
					end = 1;

				String lastString = Character.toString(text.charAt(end - 1));
				if (lastString.equals(" ")) {
					// The flag brackets the call, so text changes it causes are ignored by the
					// watcher.
					isTextAdditionInProgress = true;
					addOrCheckSpannableLocation(getText(), end, location);
					isTextAdditionInProgress = false;
				}
			}
			return text;
		}
		return "";
	}

	/**
	 * User and project version of addChip; a null model or any other object type returns an empty
	 * string without changing the text.
	 */
	public String addChip(CharSequence chipText, MModel model) {
		if (model == null) {
			return "";
		}

		if (model.objectType == 0) {
			EngageUser user = (EngageUser) model;
			SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
			ssb.append(chipText);
			setSpannableText(ssb);
			String text = ssb.toString();
			if (!isTextAdditionInProgress) {
				if (stringLength < text.length() && !TextUtils.isEmpty(text.trim())) {
					int end = isContactAddedFromDb ? text.length() : getSelectionEnd();
					if (getSelectionEnd() <= 0)
						end = text.length();
					if (end < 1)
						end = 1;

					String lastString = Character.toString(text.charAt(end - 1));
					if (lastString.equals(" ")) {
						isTextAdditionInProgress = true;
						addOrCheckSpannable(getText(), end, user);
						isTextAdditionInProgress = false;
					}
				}
			}
			return text;
		} else if (model.objectType == 1) {
			Project project = (Project) model;
			SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
			ssb.append(chipText);
			setSpannableText(ssb);
			String text = ssb.toString();
			if (!isTextAdditionInProgress) {
				if (stringLength < text.length() && !TextUtils.isEmpty(text.trim())) {
					int end = isContactAddedFromDb ? text.length() : getSelectionEnd();
					if (getSelectionEnd() <= 0)
						end = text.length();
					if (end < 1)
						end = 1;

					String lastString = Character.toString(text.charAt(end - 1));
					if (lastString.equals(" ")) {
						isTextAdditionInProgress = true;
						addOrCheckSpannable(getText(), end, project);
						isTextAdditionInProgress = false;
					}
				}
			}
			return text;
		}
		return "";
	}

    /**
     * Resource version of addChip, using addOrCheckSpannableResource for the chip step.
     */
    public String addChip(CharSequence chipText, ResourceModel resource) {
        if (resource == null) {
            return "";
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
        ssb.append(chipText);
        setSpannableText(ssb);
        String text = ssb.toString();
        if (!isTextAdditionInProgress) {
            if (stringLength < text.length() && !TextUtils.isEmpty(text.trim())) {
                int end = isContactAddedFromDb ? text.length() : getSelectionEnd();
                if (getSelectionEnd() <= 0)
                    end = text.length();
                if (end < 1)
                    end = 1;

                String lastString = Character.toString(text.charAt(end - 1));
                if (lastString.equals(" ")) {
                    isTextAdditionInProgress = true;
                    addOrCheckSpannableResource(getText(), end, resource);
                    isTextAdditionInProgress = false;
                }
            }
            return text;
        }
        return "";

    }

    /**
     * Location version of addOrCheckSpannable: the same offset search and space insertion, but the
     * chip gets a LocationClickableSpan. A chip is made only when the location has a non-null name
     * and a non-empty id. A blank field with no value clears Cache.selectedComposeUsers.
     */
    public void addOrCheckSpannableLocation(CharSequence value, int cursorSelectionStart, final OfficeLocationModelLite user) {
        if (user == null) {
            return;
        }
        CharSequence editValue;
        int end;
        String normalString;
        boolean isFullSpannable = false;
        SpannableStringBuilder ssb;

        if (value == null) {
            editValue = getText();
            end = getSelectionEnd();
            if (end < 1)
                end = 1;
            normalString = getText().toString();
            if (!TextUtils.isEmpty(normalString.trim()))
                isFullSpannable = true;
            else {
                Cache.selectedComposeUsers.clear();
                updateQuickContactList();
                return;
            }
        } else {
            editValue = value;
            normalString = value.toString();
            end = (cursorSelectionStart - 1);
        }

        int start = 0;
        boolean lastCharAddOnSpan = false;
        // find last comma before cursor
        int commaIndex = end - 1;
        while (commaIndex >= 0 && normalString.charAt(commaIndex) != ',') {
            commaIndex--;
        }
        if (commaIndex < 0)
            commaIndex = 0;

        ssb = new SpannableStringBuilder(editValue);
        ClickableSpan[] tempSpans = ssb.getSpans(0, (getSelectionEnd() < normalString.length()) ? commaIndex : ssb.length(), ClickableSpan.class);
        if (tempSpans.length > 0) {
            for (int i = 0; i < tempSpans.length; i++) {
                ClickableSpan span = tempSpans[i];
                int spEnd = ssb.getSpanEnd(span);
                if (start < spEnd)
                    start = spEnd;
            }
            if (start < normalString.length()) {
                Character lastChar = normalString.charAt(start);
                if (lastChar != ',') {
                    int endTemp = start;
                    ssb.insert(endTemp, " ");
                    end += 1;
                    start += 1;
                    lastCharAddOnSpan = true;
                } else
                    start += 1;
            }
        }

        if ((end <= -1 || start <= -1))
            return;

        if (isFullSpannable) {
            if (!lastCharAddOnSpan) {
                ClickableSpan[] ttempSpans = ssb.getSpans(start, end, ClickableSpan.class);
                if ((ttempSpans.length <= 0) && (end > start)) {
                    String name = " ";
                    ssb.replace(start, end, name);
                }
            } else {
                ClickableSpan[] ttempSpans = ssb.getSpans(start - 1, end - 1, ClickableSpan.class);
                if ((ttempSpans.length <= 0) && (end > start)) {
                    String name = " ";
                    ssb.replace(start, end, name);
                }
            }
            return;
        }

        if (Math.abs((start - 1) - end) > 1) {
            String userName = " ";
            if (lastCharAddOnSpan)
                userName = normalString.substring(start - 1, end - 1);
            else
                userName = normalString.substring(start, end);

            // check if case is ',,'
            if (userName.trim().length() == 0) {
                String name = " "; // removing one block space
                ssb.replace(start, end + 1, name);
            } else {
                // handle case for ',f,'
                if ((userName.charAt(userName.length() - 1) == ' ') && ((start - 1) >= 0) && (end - 1) >= 0) {
                    userName = normalString.substring(start - 1, end - 1);
                }

                if (user.getName() != null && user.getId() != null && user.getId().length() != 0) {
                    BitmapDrawable bd = createChipDrawable(userName);
                    bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                    ssb.setSpan(new ImageSpan(bd), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setMovementMethod(LinkMovementMethod.getInstance());
                    lastChipStart = start;
                    ssb.setSpan(new LocationClickableSpan(user), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String name = "";
                    getText().toString().replace(userName, name);
                    ssb.replace(start, end, name);
                }

            }
        }
        setSpannableText(ssb);
        isTextAdditionInProgress = false;
    }

    /**
     * Resource version of addOrCheckSpannable. It looks only at ResourceClickableSpans when
     * finding where the previous chip ends, and needs a non-null name and a non-empty id.
     */
    public void addOrCheckSpannableResource(CharSequence value, int cursorSelectionStart, final ResourceModel user) {
        if (user == null) {
            return;
        }
        CharSequence editValue;
        int end;
        String normalString;
        boolean isFullSpannable = false;
        SpannableStringBuilder ssb;

        if (value == null) {
            editValue = getText();
            end = getSelectionEnd();
            if (end < 1)
                end = 1;
            normalString = getText().toString();
            if (!TextUtils.isEmpty(normalString.trim()))
                isFullSpannable = true;
            else {
                Cache.selectedComposeUsers.clear();
                updateQuickContactList();
                return;
            }
        } else {
            editValue = value;
            normalString = value.toString();
            end = (cursorSelectionStart - 1);
        }

        int start = 0;
        boolean lastCharAddOnSpan = false;
        // find last comma before cursor
        int commaIndex = end - 1;
        while (commaIndex >= 0 && normalString.charAt(commaIndex) != ',') {
            commaIndex--;
        }
        if (commaIndex < 0)
            commaIndex = 0;

        ssb = new SpannableStringBuilder(editValue);
        ResourceClickableSpan[] tempSpans = ssb.getSpans(0, (getSelectionEnd() < normalString.length()) ? commaIndex : ssb.length(), ResourceClickableSpan.class);
        if (tempSpans.length > 0) {
            for (int i = 0; i < tempSpans.length; i++) {
                ResourceClickableSpan span = tempSpans[i];
                int spEnd = ssb.getSpanEnd(span);
                if (start < spEnd)
                    start = spEnd;
            }
            if (start < normalString.length()) {
                Character lastChar = normalString.charAt(start);
                if (lastChar != ',') {
                    int endTemp = start;
                    ssb.insert(endTemp, " ");
                    end += 1;
                    start += 1;
                    lastCharAddOnSpan = true;
                } else
                    start += 1;
            }
        }

        if ((end <= -1 || start <= -1))
            return;

        if (isFullSpannable) {
            if (!lastCharAddOnSpan) {
                ResourceClickableSpan[] ttempSpans = ssb.getSpans(start, end, ResourceClickableSpan.class);
                if ((ttempSpans.length <= 0) && (end > start)) {
                    String name = " ";
                    ssb.replace(start, end, name);
                }
            } else {
                ResourceClickableSpan[] ttempSpans = ssb.getSpans(start - 1, end - 1, ResourceClickableSpan.class);
                if ((ttempSpans.length <= 0) && (end > start)) {
                    String name = " ";
                    ssb.replace(start, end, name);
                }
            }
            return;
        }

        if (Math.abs((start - 1) - end) > 1) {
            String userName = " ";
            if (lastCharAddOnSpan)
                userName = normalString.substring(start - 1, end - 1);
            else
                userName = normalString.substring(start, end);

            // check if case is ',,'
            if (userName.trim().length() == 0) {
                String name = " "; // removing one block space
                ssb.replace(start, end + 1, name);
            } else {
                // handle case for ',f,'
                if ((userName.charAt(userName.length() - 1) == ' ') && ((start - 1) >= 0) && (end - 1) >= 0) {
                    userName = normalString.substring(start - 1, end - 1);
                }

                if (user.getName() != null && user.getId() != null && user.getId().length() != 0) {
                    BitmapDrawable bd = createChipDrawable(userName);
                    bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                    ssb.setSpan(new ImageSpan(bd), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setMovementMethod(LinkMovementMethod.getInstance());
                    lastChipStart = start;
                    ssb.setSpan(new ResourceClickableSpan(user), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String name = "";
                    getText().toString().replace(userName, name);
                    ssb.replace(start, end, name);
                }

            }
        }
        setSpannableText(ssb);
        isTextAdditionInProgress = false;
    }

	/**
	 * Adds or removes a chip for a user passed in directly, with the same steps as
	 * handleItemUserClick. It then refreshes the first of the colleague, conversation or project
	 * adapters that is set.
	 */
	public void addExistingUsersChip(MModel user) {
		if (user == null || user.objectType != 0)
			return;
		EngageUser customUser = (EngageUser) user;

		removeTextChangedListener(textWatcher);

		if (customUser.emailId != null && Utility.isValidEmail(customUser.emailId)
				&& Cache.selectedComposeUsers.get(customUser.emailId) == null) {
			if ((getText().toString().length()
					- lastChipIndex) > 0) {
				Editable fullStr = getText().replace(
						lastChipIndex,
						getText().toString().length(), "");
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						fullStr);
				OCCustomMultiAutoCompleteTextView.this
						.setSpannableText(ssb);
			}
			if (Cache.selectedComposeUsers.size() == 1) {
				addSelectedComposeUser(customUser);
				addChip(customUser.name.trim() + " ", customUser);
			} else {
				addChip(customUser.name.trim() + " ", customUser);
				addSelectedComposeUser(customUser);
			}
			lastChipIndex = getText().toString().length();
		} else {
			if ((getText().toString().length()
					- lastChipIndex) > 0) {
				Editable fullStr = getText().replace(lastChipIndex,
						getText().toString().length(), "");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				OCCustomMultiAutoCompleteTextView.this.setSpannableText(ssb);
			}
			deleteString(getModelChip(customUser));
		}

		if(colleagueAdapter != null) {
			colleagueAdapter.notifyDataSetChanged();
			applyFilter("");
		} else if(conversationAdapter != null) {
			conversationAdapter.notifyDataSetChanged();
			applyFilter("");
		}else if(projectAdapter != null){
			projectAdapter.notifyDataSetChanged();
			applyFilter("");
		}

		Log.d("CustomTextView", "handleItemUserClick lastChipIndex ::"
				+ lastChipIndex);
		addTextChangedListener(textWatcher);
	}

	
	/**
	 * Registers the temporary user in MAColleaguesCache, so later lookups through
	 * getColleagueFromEmailID find the same email.
	 */
	protected void addColleaguesToMaster(EngageUser colleague1) {
		MAColleaguesCache.getInstance();
		MAColleaguesCache.addColleaguetoMaster(colleague1);
	}
	
	/**
	 * Toggle for the conversation list, which mixes users and projects. A user qualifies with a
	 * non-null email that is valid or backed by a non-empty id, and is keyed by email; a project
	 * is keyed by id. Both kinds end with the conversation adapter refreshed and refiltered.
	 */
	public void handleItemClick(int groupPosition, int childPosition) {
		removeTextChangedListener(textWatcher);
		removeTextChangedListener(textWatcher);
		MModel user = conversationAdapter.getChild(groupPosition, childPosition);
		if (user != null) {
			if (user.objectType == 0) {
				EngageUser colleague1 = (EngageUser) (user);
				boolean canAddChip = colleague1.emailId != null
						&& (Utility.isValidEmail(colleague1.emailId) || (colleague1.id != null && colleague1.id.length() != 0));
				if (canAddChip && Cache.selectedComposeUsers.get(colleague1.emailId) == null) {
					if (((getText().toString().length() - lastChipIndex) > 0))
					{
						Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
						SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
						setSpannableText(ssb);
					}
					if (Cache.selectedComposeUsers.size() == 1) {
						addSelectedComposeUser(colleague1);
						addChip(colleague1.name.trim() + " ", colleague1);
					} else {
						addChip(colleague1.name.trim() + " ", colleague1);
						addSelectedComposeUser(colleague1);
					}
					lastChipIndex = getText().toString().length();
				} else {
					if (((getText().toString().length() - lastChipIndex) > 0))
					{
						Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
						SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
						setSpannableText(ssb);
					}
					deleteString(getModelChip(colleague1));
				}

				if(conversationAdapter != null) {
					conversationAdapter.notifyDataSetChanged();
					applyFilter("");
				}
				Log.d("CustomTextView", "handleItemUserClick lastChipIndex ::" + lastChipIndex);
			} else if (user.objectType == 1) {
				Project proj = (Project) user;
				if (Cache.selectedProjects.get(proj.id) == null) {
					if (((getText().toString().length() - lastChipIndex) > 0))
					{
						Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
						SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
						setSpannableText(ssb);
					}
					if (Cache.selectedProjects.size() == 1) {
						addSelectedComposeProject(proj);
						addChip(proj.name.trim() + " ", proj);
					} else {
						addChip(proj.name.trim() + " ", proj);
						addSelectedComposeProject(proj);
					}
					lastChipIndex = getText().toString().length();
				} else {
					if (((getText().toString().length() - lastChipIndex) > 0))
					{
						Editable fullStr = getText().replace(lastChipIndex, getText().toString().length(),"");
						SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
						setSpannableText(ssb);
					}
					deleteString(getModelChip(proj));
				}

				if(conversationAdapter != null) {
					conversationAdapter.notifyDataSetChanged();
					applyFilter("");
				}
				Log.d("CustomTextView", "handleItemUserClick lastChipIndex ::" + lastChipIndex);
			}
		}
		addTextChangedListener(textWatcher);
	}

	/**
	 * Reads the coworker adapter item at groupPosition and passes position on as the type for
	 * addUserFromSearchView, where 0 replaces the current selection.
	 */
	public void handleSectionItemClick(int groupPosition, int position) {
		MModel user = coworkerAdapter.getItem(groupPosition);

		if (user == null ||  user.objectType != 0)
            return;
		addUserFromSearchView((EngageUser) user, position);
	}

	/**
	 * Adds a user picked from the search view, or removes its chip when the user is already
	 * selected or lacks a valid email. Type 0 clears the user map and the text so the user becomes
	 * the only chip, relying on the lastChipIndex that setSpannableText computes. Other types
	 * append the chip and move lastChipIndex to the end.
	 */
	public void addUserFromSearchView(MModel user, int type) {
		if (user == null ||  user.objectType != 0)
			return;
		EngageUser customUser = (EngageUser) user;

		removeTextChangedListener(textWatcher);

		if (customUser.emailId != null && Utility.isValidEmail(customUser.emailId)
				&& Cache.selectedComposeUsers.get(customUser.emailId) == null) {
			if ((getText().toString().length()
					- lastChipIndex) > 0) {
				Editable fullStr = getText().replace(
						lastChipIndex,
						getText().toString().length(), "");
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						fullStr);
				OCCustomMultiAutoCompleteTextView.this
						.setSpannableText(ssb);
			}
			if(type == 0){
				Cache.selectedComposeUsers.clear();
				OCCustomMultiAutoCompleteTextView.this.setText("");
				addChip(customUser.name.trim() + " ", customUser);
			} else {
				addChip(customUser.name.trim() + " ", customUser);
				lastChipIndex = getText().toString().length();
			}
			addSelectedComposeUser(customUser);
		} else {
			if ((getText().toString().length()
					- lastChipIndex) > 0) {
				Editable fullStr = getText().replace(lastChipIndex,
						getText().toString().length(), "");
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
				OCCustomMultiAutoCompleteTextView.this.setSpannableText(ssb);
			}
			deleteString(getModelChip(customUser));
		}

		if(coworkerAdapter != null) {
			coworkerAdapter.notifyAdapters();
			applyFilter("");
		}

		addTextChangedListener(textWatcher);
	}

	/**
	 * Records the user under its email, so a second user with the same email overwrites the first
	 * entry. The count listener is told first; then the mode's adapter is notified and refiltered
	 * with an empty query. Nothing further happens when that adapter is missing.
	 */
	public void addSelectedComposeUser(EngageUser colleague) {
		Cache.selectedComposeUsers.put(colleague.emailId, colleague.name);
		if(countChangeCallback!=null)
			countChangeCallback.userCountChange();
		if(isDirectMessage){
			if(coworkerAdapter !=null){
				coworkerAdapter.notifyAdapters();
			}else
				return;
		}else{
			if(colleagueAdapter != null) colleagueAdapter.notifyDataSetChanged();
			else if(conversationAdapter != null) conversationAdapter.notifyDataSetChanged();
			else if(projectAdapter != null) projectAdapter.notifyDataSetChanged();
			else
				return;
		}
		applyFilter("");
	}

	/**
	 * Project version, keyed by project id; the adapter refreshed follows the mode flags, with
	 * location and resource checked first.
	 */
	public void addSelectedComposeProject(Project project) {
		Cache.selectedProjects.put(project.id, project.name);
		if(countChangeCallback!=null)
			countChangeCallback.userCountChange();
		if (isLocation) {
			if (locationAdapter != null) {
				locationAdapter.notifyDataSetChanged();
			}else
				return;
		} else if (isResource) {
			if (resourceAdapter != null) {
				resourceAdapter.notifyDataSetChanged();
			} else
				return;
		} else {
			if (isDirectMessage) {
				if (coworkerAdapter != null) {
					coworkerAdapter.notifyAdapters();
				} else
					return;
			} else {
				if (colleagueAdapter != null) colleagueAdapter.notifyDataSetChanged();
				else if (conversationAdapter != null) conversationAdapter.notifyDataSetChanged();
				else if (projectAdapter != null) projectAdapter.notifyDataSetChanged();
				else
					return;
			}
		}
		applyFilter("");
	}

	/**
	 * Location version, keyed by location id; in location mode the location adapter is refreshed,
	 * otherwise the user-mode adapters are.
	 */
	public void addSelectedComposeLocation(OfficeLocationModelLite locationModel) {
		Cache.selectedLocation.put(locationModel.getId(), locationModel);
		if(countChangeCallback!=null)
			countChangeCallback.userCountChange();
		if (!isLocation) {
			if(isDirectMessage){
				if(coworkerAdapter !=null){
					coworkerAdapter.notifyAdapters();
				}else
					return;
			}else{
				if(colleagueAdapter != null) colleagueAdapter.notifyDataSetChanged();
				else if(conversationAdapter != null) conversationAdapter.notifyDataSetChanged();
				else if(projectAdapter != null) projectAdapter.notifyDataSetChanged();
				else
					return;
			}
		} else  {
			if (locationAdapter != null) {
				locationAdapter.notifyDataSetChanged();
			} else
				return;
		}

		applyFilter("");
	}

    /**
     * Resource version, keyed by resource id; unlike the other add methods it does not call the
     * count listener.
     */
    public void addSelectedComposeResource(ResourceModel resourceModel) {
        Cache.selectedResources.put(resourceModel.getId(), resourceModel);
        if (resourceAdapter != null) {
			resourceAdapter.notifyDataSetChanged();
		} else
			return;
        applyFilter("");
    }

	/**
	 * The mode decides the map: locations and resources are removed by key; otherwise type 0
	 * removes a user by email and type 1 a project by id. The count listener, when set, is told.
	 * The adapter refresh follows the same mode order as adding, with projects refreshed through
	 * notifyData.
	 */
	protected void removeSelectedComposeUser(String key, int type) {
		if (isLocation) {
			Cache.selectedLocation.remove(key);
		} else if (isResource) {
			Cache.selectedResources.remove(key);
		} else {
			if (type == 0) {
				Cache.selectedComposeUsers.remove(key);
			} else if (type == 1) {
				Cache.selectedProjects.remove(key);
			}
		}
		if (countChangeCallback != null)
			countChangeCallback.userCountChange();
		if (isLocation) {
			if (locationAdapter != null) {
				locationAdapter.notifyDataSetChanged();
			} else
				return;
		} else if (isResource) {
			if (resourceAdapter != null) {
				resourceAdapter.notifyDataSetChanged();
			} else
				return;
		} else {
			if (isDirectMessage) {
				if (coworkerAdapter != null) {
					coworkerAdapter.notifyAdapters();
				} else
					return;
			} else {
				if (colleagueAdapter != null) colleagueAdapter.notifyDataSetChanged();
				else if (conversationAdapter != null) conversationAdapter.notifyDataSetChanged();
				else if (projectAdapter != null) projectAdapter.notifyData();
				else
					return;
			}
		}
		applyFilter("");
	}

	public void updateQuickContactList(){
	}

	/**
	 * Tells the user they may not invite others, with a different message when
	 * Engage.inviteOtherEmployeesAccess is "M". The dialog cannot be cancelled, so OK is the only
	 * way out, and it removes the typed email from start to end through removeTextRange.
	 */
	public void showUnauthorizeToInviteDialog(int start, int end, String text) {
		String message = context.getString(R.string.error_not_authorized_to_invite);
		String dialogMessage = Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M")
				? context.getString(R.string.error_not_authorized_to_invite_moderate) : message;
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.customMaterialDialogNoTiitle);
		builder.setMessage(dialogMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				removeTextRange(OCCustomMultiAutoCompleteTextView.this, start, end, text);
			}
		});
		UiUtility.showThemeAlertDialog(builder.create(), context, null);
	}

	/**
	 * Handles every touch itself and returns true, so the base EditText never places the caret or
	 * starts a selection. The event goes to the gesture detector, which may delete a chip, and the
	 * cursor is then set to the trimmed text length. For "Ann " that is 3, which
	 * onSelectionChanged moves on to 4.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isFocused())
			requestFocus();
		if (getText().toString().trim() != null || getText().toString().length() != 0)
			gestureDetector.onTouchEvent(ev);
		setCursorVisible(true);
		setFocusableInTouchMode(true);
		int pos = getText().toString().trim().length();
		setSelection(pos);
		return true;
	}

	/**
	 * For Search field text change listener
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		// Handles deletions only. It first strips a trailing newline or a lone whitespace
		// character, then returns unless the text got shorter and no internal edit is running. The
		// slice of previousText from lastChipStart to the old cursor is taken as the chip text
		// being deleted into; if it equals the name of any chip before the cursor, the last chip
		// before the cursor is deleted whole. For "Ann Bob " with lastChipStart 4, one backspace
		// at the end gives the slice "Bob ", which matches Bob, so the Bob chip goes.
		@Override
		public void afterTextChanged(Editable editable) {
			boolean removeExistingUser = false;
			if (editable.length() != 0) {
				CharSequence newChar = editable.subSequence(editable.length() - 1, editable.length());
				// A newline typed by the keyboard, or text that is only whitespace, loses its last
				// character; the watcher is detached so this edit does not come back here.
				if ((newChar.toString().equals("\n")) || (editable.toString().trim().length() == 0)) {
					ignoreTextChange = true;
					removeTextChangedListener(textWatcher);
					editable.replace(editable.length() - 1, editable.length(), "");
					addTextChangedListener(textWatcher);

				} else {
					ignoreTextChange = false;
				}
			}
			else
				ignoreTextChange = false;

			afterChangeIndex = getSelectionEnd();
			if (ignoreTextChange || isTextDeletedFromTouch)
				return;
			// Only deletions go further; text of equal or greater length returns here.
			if (getText().toString().length() >= previousText.length())
				return;
			if (isTextAdditionInProgress)
				return;
			String normalString;
			try {
				// A slice outside previousText throws and is treated as nothing to match.
				if (lastChipStart != -1) {
					normalString = previousText.substring(lastChipStart, beforeChangeIndex);
				} else {
					normalString = previousText;
				}
			} catch (Exception e) {
				e.printStackTrace();
				normalString = "";
			}
			if (normalString.trim().length() == 0) {
				normalString = normalString.replace(" ", "");
			}
			if (TextUtils.isEmpty(normalString.trim()))
				return;

			int end = getSelectionEnd();
			// With the cursor at 0, the filter is reset with an empty query.
			if(end == 0) applyFilter("");
			if (end == -1) {
				return;
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder(getText().subSequence(0, end));

			if (isLocation) {
				LocationClickableSpan[] tempSpans = ssb.getSpans(0, ssb.length(), LocationClickableSpan.class);
				for (int i = 0; i < tempSpans.length; i++) {
					String userName = tempSpans[i].location.getName();
					if (normalString.trim().equalsIgnoreCase(userName.trim())) {
						// User for selection deletion
						removeExistingUser = true;
						// The chip removed is the last one before the cursor, which, with the
						// cursor kept at the end, is the chip being backspaced.
						deleteString(tempSpans[tempSpans.length - 1]);
						break;
					}
				}
			} else if (isResource) {
				ResourceClickableSpan[] tempSpans = ssb.getSpans(0, ssb.length(), ResourceClickableSpan.class);
				for (int i = 0; i < tempSpans.length; i++) {
					String userName = tempSpans[i].model.getName();
					if (normalString.trim().equalsIgnoreCase(userName.trim())) {
						// User for selection deletion
						removeExistingUser = true;
						deleteString(tempSpans[tempSpans.length - 1]);
						break;
					}
				}
			} else {
				UserClickableSpan[] tempSpans = ssb.getSpans(0, ssb.length(), UserClickableSpan.class);
				for (int i = 0; i < tempSpans.length; i++) {
					UserClickableSpan span = tempSpans[i];
					String userName = "";
					if (span.user.objectType == 0)
						userName = ((EngageUser) span.user).name;
					else if (span.user.objectType == 1)
						userName = ((Project) span.user).name;

					if (normalString.trim().equalsIgnoreCase(userName.trim())) {
						// User for selection deletion
						removeExistingUser = true;
						deleteString(tempSpans[tempSpans.length - 1]);
						break;
					}
				}
			}

			// When no chip matched, the text is cut back to the cursor, dropping anything after
			// it, with the watcher detached.
			if (!removeExistingUser) {
				try {
					removeTextChangedListener(textWatcher);
					setSpannableText(ssb);
					addTextChangedListener(textWatcher);
				} catch (Exception e) {
				}
			}
		}

		// Takes the snapshot that afterTextChanged compares against; it is skipped while
		// changeBeforeIndex is false.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (changeBeforeIndex) {
				beforeChangeIndex = OCCustomMultiAutoCompleteTextView.this.getSelectionStart();
				previousText = s.toString();
			}
		}

		// Handles typing. For non-blank growing text it refilters the list with the text after
		// lastChipIndex. When a space was just typed at the end, it tries to turn the last typed
		// word into a chip. Direct messages chip only the emails of known colleagues, while other
		// fields also create temporary users for unknown emails, subject to the invite rules, and
		// remove words that are not emails.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String text = s.toString();

			boolean handleSlashAsSelected;
			boolean handleCommaAsSelected;
			// A trailing '/' ends a token in direct messages or space-allowing fields. It is
			// swapped for a space only in this local copy, so the steps below see a terminating
			// space.
			if ((text.endsWith("/") && isDirectMessage) || (text.endsWith("/") && isAllowSpace)) {
				text = text.replace("/", " ");
				handleCommaAsSelected = true;
				handleSlashAsSelected = true;
			} else if (isAllowSpace) {
				handleCommaAsSelected = false;
				handleSlashAsSelected = false;
			} else {
				// Default fields end tokens with a space, and the comma flag follows
				// canServerSearch.
				handleCommaAsSelected = !canServerSearch;
				handleSlashAsSelected = true;
			}

			if (isTextAdditionInProgress || stringLength >= text.length() || TextUtils.isEmpty(text.trim()))
				return;

			int end = isContactAddedFromDb ? text.length() : getSelectionEnd();
			if (end < 1)
				end = 1;
			String newchar = "";
			try {
				newchar = Character.toString(text.charAt(end - 1));
			} catch (Exception e) {
			}

			String strTemp;
			// A lastChipIndex of -1 makes the whole text the query.
			if (lastChipIndex != -1) {
				strTemp = (lastChipIndex < text.length()) ?
						text.substring(lastChipIndex) :
						"";
			} else {
				strTemp = text;
			}
			Log.d("CustomTextView", "onTextChanged: lastChipIndex is filter---" + strTemp);
			applyFilter(strTemp);
			// A chip is attempted only when a space was just typed at the very end.
			if (!newchar.equals(" ") || !text.endsWith(" "))
				return;

			int chipIndex = lastChipIndex;
			if (chipIndex == -1 && !getText().toString().equals(text))
				return;
			String tempStr;
			// take the text typed after the last chip
			if ((chipIndex != -1) && (chipIndex < text.length())) {
				tempStr = text.substring(chipIndex);
				String trimmedStr = tempStr.trim();
				if (trimmedStr.contains(" ")) {
					int lastSpaceIndex = trimmedStr.lastIndexOf(" ");
					tempStr = trimmedStr.substring(lastSpaceIndex).trim();
				}
			} else {
				tempStr = text;
			}

			// Direct-message path; with isAllowSpace set and no '/', the comma flag is false and
			// the method returns here.
			if (isDirectMessage || !handleSlashAsSelected) {
				if (!handleCommaAsSelected)
					return;
				isTextAdditionInProgress = false;
				changeBeforeIndex = true;

				// A word that is not an email is replaced by one space when there are chips. When
				// lastChipIndex is -1, the field and the user selection are cleared instead.
				if (!Utility.isValidEmail(tempStr)) {
					if (chipIndex != -1) {
						if (tempStr.trim().length() != 0 && chipIndex < getText().length() && end > chipIndex) {
							isTextAdditionInProgress = true;
							removeTextChangedListener(textWatcher);
							Editable fullStr = getText().replace(chipIndex, end, " ");
							SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
							setSpannableText(ssb);
							addTextChangedListener(textWatcher);
							isTextAdditionInProgress = false;
						}
						return;
					}
					setText("");
					Cache.selectedComposeUsers.clear();
					if (coworkerAdapter != null) {
						coworkerAdapter.notifyAdapters();
						applyFilter("");
					}
					updateQuickContactList();
					return;
				}

				isTextAdditionInProgress = true;
				// A known colleague's email is replaced by their name plus a space, then chipped
				// and recorded; isContactAddedFromDb makes the chip step use the end of the text.
				EngageUser existedtUser = getColleagueFromEmailID(tempStr.trim());
				if (existedtUser != null) {
					removeTextChangedListener(textWatcher);
					if (end > chipIndex) {
						Editable fullStr = getText().replace(chipIndex, end, existedtUser.name + " ");
						SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
						setSpannableText(ssb);
						isContactAddedFromDb = true;
						end = fullStr.length();
						if (end < 1)
							end = 1;
					} else if (end == chipIndex && !getText().toString().trim().equals(tempStr.trim())) {
						Editable fullStr = getText().replace(chipIndex - 1, end, "");
						SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
						setSpannableText(ssb);
						isContactAddedFromDb = true;
						end = fullStr.length();
						if (end < 1)
							end = 1;
					}

					try {
						addOrCheckSpannable(s, end, existedtUser);
						addSelectedComposeUser(existedtUser);
						if (colleagueAdapter != null) {
							colleagueAdapter.notifyDataSetChanged();
							applyFilter("");
						} else if (conversationAdapter != null) {
							conversationAdapter.notifyDataSetChanged();
							applyFilter("");
						} else if (projectAdapter != null) {
							projectAdapter.notifyDataSetChanged();
							applyFilter("");
						}
					} catch (Exception e) {
					}
					isContactAddedFromDb = false;
				} else {
					if (chipIndex == -1) {
						setText("");
						Cache.selectedComposeUsers.clear();
						if (coworkerAdapter != null) {
							coworkerAdapter.notifyAdapters();
							applyFilter("");
						}
						updateQuickContactList();
						return;
					}
					if (tempStr.trim().length() == 0 || chipIndex >= getText().length() || end <= chipIndex) {
						return;
					}
					removeTextChangedListener(textWatcher);
					Editable fullStr = getText().replace(chipIndex, end, " ");
					SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
					setSpannableText(ssb);
				}
				addTextChangedListener(textWatcher);
			} else {
				// Non-direct path: a word that is not an email is cut out by removeTextRange.
				if (!Utility.isValidEmail(tempStr)) {
					removeTextRange(OCCustomMultiAutoCompleteTextView.this, chipIndex, end, tempStr);
					return;
				}
				isTextAdditionInProgress = true;
				changeBeforeIndex = true;
				EngageUser existedtUser = getColleagueFromEmailID(tempStr.trim());
				if (existedtUser == null) {
					// Without invite rights the dialog takes over, and dismissing it removes the
					// typed word.
					if (isInviteFlag && !Engage.isAdmin && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A")) {
						showUnauthorizeToInviteDialog(chipIndex, end, tempStr);
						return;
					}
					// create a temporary user for an email that is not in the colleague list
					EngageUser newUser = new EngageUser("" + (Constants.tempColleagueId--), tempStr.trim());
					newUser.emailId = tempStr.trim();
					newUser.presence = 2;
					newUser.presenceStr = "Offline";
					newUser.isOutOfNetwork = true;
					newUser.userType = "";
					// Registering the temporary user means the same email typed again is found
					// through getColleagueFromEmailID.
					addColleaguesToMaster(newUser);
					try {
						// The typed email is replaced by the user's name plus a space before it is
						// chipped; when the cursor sits exactly at chipIndex, the character before
						// it is cut instead.
						if (end > chipIndex) {
							Editable fullStr = getText().replace(chipIndex, end, newUser.name + " ");
							SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
							setSpannableText(ssb);
							end = isContactAddedFromDb ? text.length() : getSelectionEnd();
							if (end < 1)
								end = 1;
						} else if (end == chipIndex && !getText().toString().trim().equals(tempStr.trim())) {
							Editable fullStr = getText().replace(chipIndex - 1, end, "");
							SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
							setSpannableText(ssb);
							end = isContactAddedFromDb ? text.length() : getSelectionEnd();
							if (end < 1)
								end = 1;
						}
						addOrCheckSpannable(s, end, newUser);
						addSelectedComposeUser(newUser);
						applyFilter("");
						// Everything up to the end now counts as chip text, so the next query
						// starts empty.
						lastChipIndex = getText().toString().length();
					} catch (Exception e) {
					}
					return;
				}

				removeTextChangedListener(textWatcher);
				if (end > chipIndex) {
					Editable fullStr = getText().replace(chipIndex, end, existedtUser.name + " ");
					SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
					setSpannableText(ssb);
					end = isContactAddedFromDb ? text.length() : getSelectionEnd();
					if (end < 1)
						end = 1;
				} else if (end == chipIndex && !getText().toString().trim().equals(tempStr.trim())) {
					Editable fullStr = getText().replace(chipIndex - 1, end, "");
					SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
					setSpannableText(ssb);
					end = isContactAddedFromDb ? text.length() : getSelectionEnd();
					if (end < 1)
						end = 1;
				}
				try {
					addOrCheckSpannable(s, end, existedtUser);
					addSelectedComposeUser(existedtUser);
					// The boundary moves past the new chip before the adapters refilter, so the
					// query they see is empty.
					lastChipIndex = getText().toString().length();
					if (colleagueAdapter != null) {
						colleagueAdapter.notifyDataSetChanged();
						applyFilter("");
					} else if (conversationAdapter != null) {
						conversationAdapter.notifyDataSetChanged();
						applyFilter("");
					} else if (projectAdapter != null) {
						projectAdapter.notifyDataSetChanged();
						applyFilter("");
					}
				} catch (Exception e) {
				}
				addTextChangedListener(textWatcher);
			}
		}

	};

	/**
	 * Returning false does not stop the detector from reporting single taps and long presses, and
	 * onTouchEvent ignores the detector's result.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * In direct messages, a tap on a chip removes it at once unless its id is "-12". In other
	 * modes a tap is treated like a long press and opens the delete dialog.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isDirectMessage){
			if (getText().toString().trim() == null || getText().toString().length() == 0)
				return false;
			int offset = getOffsetForPosition(this, e.getX(), e.getY());

			// get the token (boundary) for this offset
			int position = findTokenBoundary(offset);

			UserClickableSpan tempSpan = getUserSpanAt(position);
			if (tempSpan != null) {
				MModel model = tempSpan.user;
				String entId = "";
				if (model.objectType == 0) {
					entId = ((EngageUser) model).id;
				} else if (model.objectType == 1) {
					entId = ((Project) model).id;
				}
				if (!entId.equals("-12"))
					OCCustomMultiAutoCompleteTextView.this.deleteString(tempSpan);
			}
		} else
			onLongPress(e);
		
		return true;
	}

}
