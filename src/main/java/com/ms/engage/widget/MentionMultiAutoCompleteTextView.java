/*
 * Turns a rich-text edit field into an @mention and #hashtag composer: as the user types, it finds
 * the trigger token before the cursor, loads colleague/team or hashtag rows into a
 * MentionPickerAdapter, and filters them by that token. When a picker row is clicked, onClick
 * replaces the token with the chosen name and attaches a MentionSpan over it. The TextWatcher
 * holds the flow together: beforeTextChanged turns backspaces over a mention into a two-step
 * select-then-shrink, onTextChanged chooses and filters the list, and afterTextChanged re-renders
 * spans from their display modes. Edits the class makes itself run with the watcher removed, so
 * they do not re-enter this logic. The adapter is cast to MentionPickerAdapter throughout, so any
 * adapter set on the view must be of that type.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.MultiAutoCompleteTextView;

import androidx.core.content.ContextCompat;

import com.chinalwb.are.AREditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.mentions.MentionSpan;
import com.ms.engage.mentions.Mentionable;
import com.ms.engage.mentions.MentionsEditable;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.ui.MentionModel;
import com.ms.engage.ui.MentionPickerAdapter;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * A text view that shows a picker for @mentions and #hashtags while the user is typing.
 */
public class MentionMultiAutoCompleteTextView extends AREditText implements View.OnClickListener {

    /**
     * mentionTokenizer is installed as the view's tokenizer in init; hashTagTokenizer is used only
     * in onClick to locate the start of a '#' token.
     */
    private MentionTokenizer mentionTokenizer;
    private HashTagTokenizer hashTagTokenizer;
    public LayoutInflater layoutInflater;
    /**
     * Set to this view in init and handed out by getClickListener; onClick expects a row view
     * whose tags carry a MentionModel.
     */
    private View.OnClickListener clickListener;

	public static final int ZERO = 0;

    /**
     * Chooses between the two offset calculations in updateDropDownOffset.
     */
    boolean composeView = true;
    /**
     * Set to true on each text change; nothing in this class sets it back to false.
     */
    public boolean isDirty = false;
    /**
     * Gates the '#' suggestion branch of onTextChanged; init sets it from the server-version
     * check.
     */
    public boolean isHashFilter = false;

    public boolean isMentionEnable = true;
    /**
     * Extra pixels added to the drop-down's vertical offset; init replaces the default with 6dp
     * converted to pixels.
     */
    public int dp_2 = 10;
    /**
     * Text length at the last change that was processed; a change that leaves the length equal
     * (for example one character replaced by another) empties the picker instead of filtering
     * again.
     */
    private int lastTextLength = 0;
	/**
	 * Serialises afterTextChanged's detach, format and reattach sequence.
	 */
	private final Object textLock = new Object();
    /**
     * {@link TextWatcher} that shows suggestions while the user is typing
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // The condition matches any edit that shrinks the text by exactly one character, such as a
        // backspace (count 1, after 0). The character removal itself still goes through;
        // afterTextChanged then re-renders each span from its display mode, so at the select stage
        // the full name is written back, and at the next stage it is shortened or deleted.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			int pos;
			if (count == after + 1) {
				// A single character is being deleted.

				MentionsEditable str;
				MentionSpan mentions;
				// The pre-edit cursor is used: a span ending one position before it is checked
				// first, then a span ending exactly at it.
				pos = getSelectionStart() - 1;
				str = getMentionsText();
				mentions = str.getMentionSpanEndingAt(pos);

				if (mentions == null) {
					// No span ends before the cursor, try the span ending at the cursor.
					mentions = str.getMentionSpanEndingAt(getSelectionStart());
				}
				if (mentions != null) {
					if(mentions.isSelected()) {

						// Complete mention is selected.
						// swallow the next delete
						// and remove the span
						Mentionable.MentionDeleteStyle deleteStyle = mentions.getMention().getDeleteStyle();
						Mentionable.MentionDisplayMode displayMode = mentions.getDisplayMode();

						// Traced: PARTIAL_NAME_DELETE with FULL goes to PARTIAL,
						// PARTIAL_NAME_DELETE with PARTIAL goes to NONE, and any other delete
						// style goes straight to NONE, which makes refreshMentionSpans delete the
						// mention's text.
						mentions.setDisplayMode((deleteStyle == Mentionable.MentionDeleteStyle.PARTIAL_NAME_DELETE)
                            ? ((displayMode == Mentionable.MentionDisplayMode.FULL) ? Mentionable.MentionDisplayMode.PARTIAL : Mentionable.MentionDisplayMode.NONE)
                            : Mentionable.MentionDisplayMode.NONE);
					} else {
						// Complete mention is not selected, so select it
						mentions.setSelected(true);
					}
				}
			}
        }

        // Skipped while the view itself is inserting a completion. Each branch either filters and
        // returns, or falls through to emptying the picker at the end. Most fall-through paths
        // first return when the adapter or its contactFilter is null, so the final cast and field
        // access only run when both exist.
        public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
            String string = text.toString();
            isDirty = true;
            if (!isPerformingCompletion()) {
                // Empty text: there is no token, so the picker is emptied if it is ready.
                if (TextUtils.isEmpty(string) || string.length() <= 0) {
                    if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                        return;
                    }
                } else {
					if (string.length() == lastTextLength){
						if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                            return;
                        }
					}else {
						lastTextLength = string.length();
						int pos = MentionMultiAutoCompleteTextView.this.getSelectionEnd();
						// The cursor index is clamped to at least 1 and later serves as the
						// exclusive end of the token slice.
						if(pos < 1) pos = 1;
						String toFilter;
						if(pos >= 1) {
                            // Any '@' in the text, with mentions enabled, selects this branch, so
                            // '#' suggestions are reached only when the text has no '@' or
                            // mentions are disabled.
                            if (string.contains("@") && isMentionEnable) {
                                // Finds the last '@' at or before the cursor; for "hi @jo" with
                                // the cursor at 6 it gives 3.
                                int atPos = string.lastIndexOf("@", pos);
                                if (atPos != -1) {
                                    if (atPos == 0) {
										// With '@' at index 0 and the cursor before the end, the
										// token is the slice from '@' to the cursor: "@jo rest"
										// with the cursor at 3 filters on "@jo".
										if (pos != lastTextLength){
											updateQuickContactList();
											toFilter = text.subSequence(atPos, pos).toString();
											filterContacts(toFilter);
											updateDropDownOffset();
											return;
										}

                                        // With the cursor at the end, the whole text is the token,
                                        // accepted only if the text after the last '@' has at most
                                        // one space and the text has no line break; otherwise the
                                        // picker is emptied.
                                        if (!hasAtMostOneSpaceInToken(string) || string.contains("\n")) {
                                            if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                                                return;
                                            }
                                        } else {
                                            updateQuickContactList();
                                            toFilter = string;
                                            filterContacts(toFilter);
                                            updateDropDownOffset();
                                            return;
                                        }
                                    } else {
                                        // A mid-text '@' counts only after a space or line break,
                                        // so "a@b" returns without touching the picker.
                                        char validate = string.charAt(atPos - 1);
                                        if (Character.toString(validate).equals(" ") || Character.toString(validate).equals("\n")) {
                                            // The filter string includes the '@' itself, for
                                            // example "@jo" from "hi @jo".
                                            toFilter = text.subSequence(atPos, pos).toString();
                                            if (!hasAtMostOneSpaceInToken(string) || toFilter.contains("\n")) {
                                                if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                                                    return;
                                                }
                                            } else {
                                                updateQuickContactList();
                                                filterContacts(toFilter);
                                                updateDropDownOffset();
                                                return;
                                            }
                                        } else {
                                            return;
                                        }
                                    }
                                } else {
                                    // No '@' at or before the cursor: return and leave the current
                                    // picker rows as they are.
                                    return;
                                }
                            } else {
                                //Code for # Mentions
                                if (string.contains("#") && isHashFilter) {
                                    int atPos = string.lastIndexOf("#", pos);
                                    if (atPos != -1) {
                                        if (atPos == 0) {
											if (pos != lastTextLength){
												updateQuickContactList();
												toFilter = text.subSequence(atPos, pos).toString();
												filterContacts(toFilter);
												updateHashTagList();
												return;
											}

                                            if (!hasAtMostOneSpaceInToken(string) || string.contains("\n")) {
                                                if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                                                    return;
                                                }
                                            } else {
                                                updateQuickContactList();
                                                toFilter = string;
                                                filterContacts(toFilter);
                                                updateHashTagList();
                                                return;
                                            }
                                        } else {
                                            char validate = string.charAt(atPos - 1);
                                            if (Character.toString(validate).equals(" ") || Character.toString(validate).equals("\n")) {
                                                toFilter = text.subSequence(atPos, pos).toString();
                                                if (!hasAtMostOneSpaceInToken(string) || toFilter.contains("\n")) {
                                                    if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                                                        return;
                                                    }
                                                } else {
                                                    // The hashtag rows are loaded into the adapter
                                                    // first, then filtered by the "#..." slice, then the
                                                    // popup is repositioned.
                                                    updateHashTagList();
                                                    filterContacts(toFilter);
                                                    updateDropDownOffset();
                                                    return;
                                                }
                                            } else {
                                                return;
                                            }
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    // No usable trigger in the text: fall through and empty the
                                    // picker.
                                    if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            if (getAdapter() == null || ((MentionPickerAdapter) getAdapter()).contactFilter == null) {
                                return;
                            }
                        }
					}
				}
                ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                // Fall-through end: filtering is marked off and the picker is given an empty list.
                updateEmptyContactList();
            }
		}

		private void updateDropDownOffset() {
            int yOffset;
            if (composeView) {
                Layout layout = getLayout();
                if (layout == null) return;
                yOffset = layout.getLineBaseline(layout.getLineForOffset(getSelectionStart()));
            } else {
                Layout layout = getLayout();
                if (layout == null) return;
                int startNormalHeight = 0;
                int firstLine = layout.getLineForOffset(getSelectionStart());
                if (firstLine > 0) {
                    firstLine = 1;
                    startNormalHeight = layout.getLineAscent(firstLine);
                }
                yOffset = layout.getLineBaseline(firstLine) + startNormalHeight;
                if (firstLine == 0) {
                    yOffset = yOffset * 2;
                }
            }
            setDropDownVerticalOffset(yOffset - getHeight() + dp_2);
        }

        // Prefers the adapter's contactFilter field and falls back to the adapter's own
        // getFilter(); does nothing when no adapter is set.
        private void filterContacts(String toFilter) {
             if(getAdapter() != null) {
                 MentionPickerAdapter.MyFilter filter = ((MentionPickerAdapter)getAdapter()).contactFilter;
                 MentionPickerAdapter adapter = ((MentionPickerAdapter)getAdapter());

                 if(filter != null) {
                     adapter.contactFilter.filter(toFilter);
                 } else {
                     adapter.getFilter().filter(toFilter);
                 }
             }
        }

        // Counts spaces after the last '@' (or, when there is none, the last '#', or else the
        // whole string). "@John Smith" has 1 and passes; "@John Smith x" has 2 and fails. '@'
        // takes precedence over '#' wherever each one sits.
        private boolean hasAtMostOneSpaceInToken(final String token) {
            String tokenString;
            if(token.contains("@")) {
                tokenString = token.substring(token.lastIndexOf("@"));
            } else if(token.contains("#")) {
                tokenString = token.substring(token.lastIndexOf("#"));
            } else {
                tokenString = token;
            }
                return tokenString.chars().filter(ch -> ch == ' ').count() <= 1;
            }

        // formatMentions calls replace and delete on the same Editable, so the watcher is detached
        // first; otherwise those edits would re-enter this watcher.
        public void afterTextChanged(final Editable s) {
			if (s == null) {
				return;
			}

			synchronized (textLock) {
				detachTextWatcher();
				formatMentions(s);
				attachTextWatcher();
			}
		}
    };
	/**
	 * Detach the watcher.
	 */
	void detachTextWatcher() {
		removeTextChangedListener(textWatcher);
	}
	/**
	 * Refreshes the mention spans of the given text.
	 * @param editable The Editable representing the EditText view
	 */
	void formatMentions(Editable editable) {
		refreshMentionSpans(editable,false);
	}
    /**
     * Attach the watcher.
     */
    void attachTextWatcher() {
        addTextChangedListener(textWatcher);
    }
    /**
     * Removes the highlight from every selected {@link MentionSpan}.
     */
    public void deselectAllSpans() {
        // The watcher is removed so that re-setting spans is not treated as typing.
        removeTextChangedListener(textWatcher);
        final Editable editable = getText();
        MentionSpan allSpans[] = editable.getSpans(0,editable.length(),MentionSpan.class);

        for (MentionSpan span : allSpans) {
            if(span.isSelected()){
                span.setSelected(false);
                // Re-applies the span over its current range so that span watchers see the new
                // selected state; updateSpan re-adds the watcher when it finishes.
                updateSpan(span);
            }
        }
        // updateSpan may already have re-added the watcher, so removing it before adding keeps it
        // registered only once.
        removeTextChangedListener(textWatcher);
        addTextChangedListener(textWatcher);
    }

	/**
	 * Makes each span's text match its display mode, and is called only with the watcher detached.
	 * FULL/PARTIAL spans get their text rewritten to getDisplayString() when it differs; other
	 * modes delete the mention's text. If anything changed, the input method is restarted so its
	 * view of the text matches the edited buffer.
	 */
	private void refreshMentionSpans(Editable editable, boolean addSpace) {
		if (editable == null) {
			return;
		}

		boolean changed = false;
		getSelectionStart();
		int start = 0;
		// The span array is taken once, but each span's range is read again inside the loop, so
		// shifts caused by earlier replacements are accounted for.
		MentionSpan[] spans = editable.getSpans(start, editable.length(), MentionSpan.class);
		for (MentionSpan span : spans) {
			int spanStart = editable.getSpanStart(span);
			int spanEnd = editable.getSpanEnd(span);

			String spanText = editable.subSequence(spanStart, spanEnd).toString();

			Mentionable.MentionDisplayMode displayMode = span.getDisplayMode();
			switch (displayMode) {
				case FULL:
				case PARTIAL:
					String mentionDisplay = span.getDisplayString();
					if(!mentionDisplay.equals(spanText) && spanStart >= 0 && spanStart < spanEnd && spanEnd <= editable.length()) {
						// Replacing the text detaches or stretches the span, so it is set again
						// over exactly the display string. Exclusive on both ends means text typed
						// next to it is not absorbed; an empty display string leaves it unset.
						editable.replace(spanStart, spanEnd, mentionDisplay);
                        if (mentionDisplay.length() > 0) {
							int len = spanStart + mentionDisplay.length();
                            if (spanStart >= 0 && len > spanStart && len <= editable.length()) {
                                editable.setSpan(span, spanStart, len, (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
                            }
						}
						changed = true;
					}
                    // With addSpace, one space is appended at the end of the whole text (not after
                    // this span) and the cursor moves there; clearing the flag limits this to the
                    // first FULL/PARTIAL span.
                    if(addSpace){
                        editable = editable.append(" ");
                        setSelection(editable.length());
                        addSpace=false;
                    }
					break;
				default:
					// NONE (or any other mode): the mention's characters are removed, the cursor
					// is left at the gap and the picker is emptied.
					editable.delete(spanStart,spanEnd);
					setSelection(spanStart);
                    if (getAdapter() != null && (((MentionPickerAdapter) getAdapter()).contactFilter != null)) {
                        ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                        updateEmptyContactList();
                    }
					changed = true;
					break;
			}
		}

		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(manager!=null && changed) {
			manager.restartInput(this);
		}
    }

    /**
     * Each constructor finishes in init, which sets up the editable factory, tokenizer, watcher
     * and drop-down.
     */
    public MentionMultiAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public MentionMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MentionMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Makes the view's text a MentionsEditable, which getMentionsText casts to; one shared
     * instance is used for all views.
     */
    public static class MentionsEditableFactory extends Editable.Factory {
        private static MentionsEditableFactory instance = new MentionsEditableFactory();
        public static MentionsEditableFactory getInstance() {
            return instance;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            return new MentionsEditable(source);
        }
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * An empty completion is ignored, so choosing a row that converts to empty text leaves what
     * was typed; null still goes to the superclass.
     */
    @Override
    protected void replaceText(CharSequence text) {
        if (text != null && text.length() == 0) {
            return;
        }
        super.replaceText(text);
    }

    /**
     * Builds one flat list for the picker: a colleagues header entry followed by one row per user,
     * then, only when the server-version check passes and projects exist, a teams header and one
     * row per project. Header entries carry a label and a null object. modelVector must be
     * non-null, since isEmpty is called on it.
     */
    public static ArrayList<MentionModel> getAllMentionModel(MModelVector<EngageUser> modelVector,
                                                             Vector<Project> modelVectorProject, Context context) {
        ArrayList<MentionModel> list = new ArrayList<>();
        if(!modelVector.isEmpty()) {
            MentionModel header = new MentionModel(ConfigurationCache.ColleagueLabel, false,false,"",null,true, "");
            list.add(header);
            for (EngageUser mis : modelVector) {
                // A userType equal to "G" (case ignored) sets the third constructor flag; a null
                // userType leaves it false.
                MentionModel mentionModel = new MentionModel(mis.name, mis.hasDefaultPhoto, mis.userType != null && mis.userType.equalsIgnoreCase("G"), mis.imageUrl, mis,false, mis.userHumanMentionName);
                list.add(mentionModel);
            }
        }
        if(Utility.isServerVersion13_1(context) && !modelVectorProject.isEmpty()){
            MentionModel header = new MentionModel(context.getString(R.string.str_header_teams), false,false,"",null,true,"");
            list.add(header);
            for (Project mis : modelVectorProject) {
                MentionModel mentionModel = new MentionModel(mis.name, mis.hasDefaultPhoto, false, mis.profileImageUrl, mis,false, mis.teamHumanMention);
                list.add(mentionModel);
            }
        }
        return list;
    }

    /**
     * Same user rows as getAllMentionModel, without a header and without the version check.
     */
    public static ArrayList<MentionModel> getCollegueMentionModel(MModelVector<EngageUser> modelVector) {
        ArrayList<MentionModel> list = new ArrayList<>();
        if(!modelVector.isEmpty()) {
            for (EngageUser mis : modelVector) {
                MentionModel mentionModel = new MentionModel(mis.name, mis.hasDefaultPhoto, mis.userType != null && mis.userType.equalsIgnoreCase("G"), mis.imageUrl, mis,false, mis.userHumanMentionName);
                list.add(mentionModel);
            }
        }
        return list;
    }

    /**
     * Hashtag rows pass the tag's color where user rows pass an image URL and use the tag name for
     * both labels; a null list throws.
     */
    public static ArrayList<MentionModel> getHashTagModel(ArrayList<HashtagModel> modelVector) {
        ArrayList<MentionModel> list = new ArrayList<>();
        for (HashtagModel mis : modelVector) {
            MentionModel mentionModel = new MentionModel(mis.name, true, false, mis.color, mis,false, mis.name);
            list.add(mentionModel);
        }
        return list;
    }

    /**
     * Team rows only, and an empty list unless the server-version check passes.
     */
    public static ArrayList<MentionModel> getTeamsMentionModel(Vector<Project> modelVector,Context context) {
        ArrayList<MentionModel> list = new ArrayList<>();
        if(Utility.isServerVersion13_1(context) && !modelVector.isEmpty()) {
            for (Project mis : modelVector) {
                MentionModel mentionModel = new MentionModel(mis.name, mis.hasDefaultPhoto, false, mis.profileImageUrl, mis,false, mis.teamHumanMention);
                list.add(mentionModel);
            }
        }
        return list;
    }

    /**
     * Order matters: the editable factory comes first so text set through the view afterwards is a
     * MentionsEditable; a threshold of 1 lets a single typed character trigger completion; the
     * watcher is added once here.
     */
    public void init(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setEditableFactory(MentionsEditableFactory.getInstance());
        setThreshold(1);

        mentionTokenizer = new MentionTokenizer();
        hashTagTokenizer = new HashTagTokenizer();
        setTokenizer(mentionTokenizer);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        setSingleLine(false);

        addTextChangedListener(textWatcher);

        //For Auto Complete drop down
        setDropDownBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_shadow_bg));
        // Integer division happens first: a 1080-pixel screen gives 360 * 2 = 720, and 1000 gives
        // 333 * 2 = 666.
        setDropDownWidth((UiUtility.getDisplayPixelWidth(context)/3)*2);
        dp_2 = UiUtility.dpToPx(context, 6.0F);
        isHashFilter = Utility.isServerVersion14_2(context);
        clickListener = this;
    }

    /**
     * Token boundaries for '@' completion, where a token runs from just after the nearest '@'
     * before the cursor up to the cursor.
     */
    public class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int selEnd = cursor;
            int selStart = selEnd;
            while (selStart > 0 && text.charAt(selStart - 1) != '@') {
                selStart--;
            }

            // Skip the leading '@' characters
            while (selStart < selEnd && text.charAt(selStart) == '@') {
                selStart++;
            }

            return selStart;
        }

        /**
         * The token always ends at the cursor; a negative cursor is clamped to 0.
         */
        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return cursor < 0 ? 0 : cursor;
        }

        /**
         * Appends one space to the completion, "Ann" becoming "Ann ", and copies any spans onto
         * the new string so their formatting survives.
         */
        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            // Skip trailing '@'
            while (i > 0 && text.charAt(i - 1) == '@') {
                i--;
            }
            if (i > 0 && text.charAt(i - 1) == '@') {
                return text.subSequence(0, text.length() - 1);
            }

            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }

    /**
     * Same boundary rules as MentionTokenizer with '#' as the trigger; onClick uses only its
     * findTokenStart.
     */
    public class HashTagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int selEnd = cursor;
            int selStart = selEnd;
            while (selStart > 0 && text.charAt(selStart - 1) != '#') {
                selStart--;
            }

            // Skip the leading '#' characters
            while (selStart < selEnd && text.charAt(selStart) == '#') {
                selStart++;
            }

            return selStart;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return cursor < 0 ? 0 : cursor;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            // Skip trailing '#'
            while (i > 0 && text.charAt(i - 1) == '#') {
                i--;
            }
            if (i > 0 && text.charAt(i - 1) == '#') {
                return text.subSequence(0, text.length() - 1);
            }

            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }

    /**
     * true uses the cursor line's baseline for the popup offset; false uses the first-two-lines
     * calculation.
     */
    public void setComposeView(boolean composeView){
        this.composeView = composeView;
    }
    /**
     * Sets the popup's height, in pixels.
     */
    public void updateDropdownAnchor(int height){
        setDropDownHeight(height);
    }

    /**
     * Gives the adapter a new empty list, so the picker has no rows.
     */
    public void updateEmptyContactList(){
        ArrayList<MentionModel> customList = new ArrayList<>();
        if (getAdapter()!=null){
            ((MentionPickerAdapter)getAdapter()).setContactList(customList);
        }
    }

    /**
     * Switches the adapter to contact mode with filtering off, then loads every cached colleague
     * plus the team list built by getAllMentionModel; colleagues are first copied into a new
     * vector.
     */
    public void updateQuickContactList(){
        if (getAdapter()!=null) {
            if (((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
            }
            MModelVector<EngageUser> modelVector = new MModelVector<>();
            modelVector.addAll(MAColleaguesCache.allColleagues);
            ((MentionPickerAdapter) getAdapter()).isHashFilter = false;
            ((MentionPickerAdapter) getAdapter()).setContactList(getAllMentionModel(modelVector, MATeamsCache.getAllMentionProjects(),getContext()));
        }
    }

    /**
     * Rebuilds the shared Cache.searchHashtagList from the master map (cleared and reused if it
     * already exists), skipping super hashtags unless Engage.canApplySuperHashTags is set, and
     * loads it in the map's iteration order.
     */
    public void updateHashTagList(){
        if (getAdapter()!=null) {
            if (((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
            }
            ((MentionPickerAdapter) getAdapter()).isHashFilter = true;
            if (Cache.searchHashtagList != null) {
                Cache.searchHashtagList.clear();
            }else {
                Cache.searchHashtagList = new ArrayList<>();
            }

            for (Map.Entry<String, HashtagModel> entry : Cache.masterOfHashTags.entrySet()) {
                HashtagModel hashtagModel = Cache.masterOfHashTags.get(entry.getKey());
                if (hashtagModel.isSuper && !Engage.canApplySuperHashTags){
                    continue;
                }
                Cache.searchHashtagList.add(hashtagModel);
            }
            ((MentionPickerAdapter) getAdapter()).setContactList(getHashTagModel(Cache.searchHashtagList));
        }
    }

    /**
     * The cast holds because init installs MentionsEditableFactory.
     */
    public MentionsEditable getMentionsText() {
        return (MentionsEditable)super.getText();
    }

    /**
     * Re-sets the span over its existing range with the watcher removed; it is skipped when the
     * span is not attached (start -1) or covers no characters.
     */
    public void updateSpan(MentionSpan span) {
        removeTextChangedListener(textWatcher);
        Editable editable = getText();
        int start = editable.getSpanStart(span);
        int end = editable.getSpanEnd(span);
        if (start >= 0 && end > start && end <= editable.length()) {
            editable.removeSpan(span);
            editable.setSpan(span, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        addTextChangedListener(textWatcher);
    }

    /**
     * Runs for a picker row: the row's mention_layout_id child must carry a MentionModel tag, and
     * the row's own tag is then read as the selection. An entry named "-100" is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.findViewById(R.id.mention_layout_id).getTag() == null || !(v.findViewById(R.id.mention_layout_id).getTag() instanceof MentionModel)) {
            return;
        }
        MentionModel selected = (MentionModel)v.getTag();
        if(selected.getName().equals("-100")){
            return;
        }
        if (mentionTokenizer != null) {
            int start, end;
            String mentionName;
            MentionSpan span = null;
            Editable editable = getEditableText();

            start = getSelectionStart();
            boolean canApplyHashTag = false;

            // Picks the trigger: when the text after the last '#' contains no '@', the '#' token
            // is replaced. "hi @ann #wo" uses the hashtag; "#x @an" uses the mention.
            if (editable.toString().contains("#")) {
                String hashString = editable.toString().substring(editable.toString().lastIndexOf("#"));
                if (hashString.contains("#") && !hashString.contains("@")) {
                    start = hashTagTokenizer.findTokenStart(editable, start);
                    canApplyHashTag = true;
                } else {
                    start = mentionTokenizer.findTokenStart(editable, start);
                }
            } else {
                start = mentionTokenizer.findTokenStart(editable, start);
            }
            // With several mentions in the text, walk back to the first '@' or '#'
            // of the current token, stopping at a space or line break.
            Character token = null;
            // start steps back onto the trigger, then the walk left moves start to each further
            // trigger and stops just after a space or line break. "ok ##tag" with the cursor at 8:
            // findTokenStart gives 5, the walk reaches 3, and the space at 2 stops it, so start is
            // 3. With no trigger at all, start stays -1 and nothing is inserted.
            int tokenstartpos = start - 1;
            start = tokenstartpos;
            if (canApplyHashTag) {
                while (tokenstartpos >= 0) {
                    Character c = editable.toString().charAt(tokenstartpos);
                    if (c == '#') {
                        token = c;
                        start = tokenstartpos;
                    } else {
                        if (token != null && token == '#' && (c == '\n' || c == ' ')) {
                            start = tokenstartpos + 1;
                            break;
                        }
                    }
                    tokenstartpos--;
                }
            } else {
                while (tokenstartpos >= 0) {
                    Character c = editable.toString().charAt(tokenstartpos);
                    if (c == '@') {
                        token = c;
                        start = tokenstartpos;
                    } else {
                        if (token != null && token == '@' && (c == '\n' || c == ' ')) {
                            start = tokenstartpos + 1;
                            break;
                        }
                    }
                    tokenstartpos--;
                }
            }
            // The replaced range ends at the cursor.
            end = mentionTokenizer.findTokenEnd(editable, getSelectionStart());

            if (start >= 0 && start < end && end <= editable.length()) {
                // The row's object decides the span: a hashtag, a user, or otherwise a Project.
                // Users or teams missing from their caches are added there with isDetailsAvailable
                // false, and a null project yields an empty name.
                if (selected.getObj() instanceof HashtagModel) {
                    HashtagModel hashtagModel = ((HashtagModel) selected.getObj());
                    span = new MentionSpan(this.getContext(), hashtagModel);
                    mentionName = hashtagModel.name;
                }else if (selected.getObj() instanceof EngageUser) {
                    EngageUser user = (EngageUser) selected.getObj();
                    EngageUser muser = MAColleaguesCache.getColleague(user.id);
                    if (muser == null) {
                        MAColleaguesCache.addColleaguetoMaster(user);
                        user.isDetailsAvailable = false;
                    }
                    span = new MentionSpan(this.getContext(), user);
                    mentionName = user.getPrimaryText();
                }else{
                    Project project = (Project) selected.getObj();
                    if (project != null && MATeamsCache.getProject(project.id) == null) {
                        MATeamsCache.addProject(project);
                        project.isDetailsAvailable = false;
                    }
                    span = new MentionSpan(this.getContext(), project);
                    mentionName = project != null ? project.getPrimaryText() : "";
                }


                // The watcher stays off while the token is replaced, the span is set over exactly
                // the inserted name, the cursor moves after it, and refreshMentionSpans appends
                // the trailing space; an empty name leaves no span set.
                removeTextChangedListener(textWatcher);
                // First replace the entire mentionName (completion string) with the mention name
                editable.replace(start, end, mentionName);

                // Now set the span
                int len = start + mentionName.length();
                if (start >= 0 && len > start && len <= editable.length()) {
                    editable.setSpan(span, start, len, (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
                }
                Selection.setSelection(editable, start + mentionName.length());

                refreshMentionSpans(editable,true);
                addTextChangedListener(textWatcher);


                // Restarts input so the keyboard works from the rewritten text.
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.restartInput(this);
                }

                // The completed mention ends the search, so the picker is emptied.
                if (getAdapter() != null && (((MentionPickerAdapter) getAdapter()).contactFilter != null)) {
                    ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                    updateEmptyContactList();
                }
            }
        }
        // The popup is dismissed on every click, including those that inserted nothing.
        dismissDropDown();
    }
}
