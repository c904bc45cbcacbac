package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.UserPickerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The "to" field of the add and invite colleague screen. Colleagues picked from the suggestions,
 * and typed email addresses closed by a separator, become chips; tapping a chip offers to delete
 * it. The text after the last chip is the query of the suggestions.
 */
public class MACustomMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    /** Set on the add-members path of the screen. */
    public boolean fromAddMember;
    /** When set, a space belongs to the name being typed; "/" then closes it. */
    public boolean isAllowSpace;
    /** Where the text after the last chip starts. */
    public int lastChipIndex;

    public MACustomMultiAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public MACustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setTokenizer(new ChipTokenizer());
        setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof EngageUser)
                addChip("", (EngageUser) item);
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (lastChipIndex > length)
                    resetFlags();
                if (length > lastChipIndex && isSeparator(s.charAt(length - 1)))
                    post(() -> commitTypedText());
            }
        });
    }

    /** A chip: the colleague it stands for. */
    public static class ChipSpan extends ClickableSpan {
        public final EngageUser user;

        ChipSpan(EngageUser user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.bgColor = Color.rgb(0xDD, 0xE6, 0xF3);
            ds.setColor(Color.BLACK);
        }
    }

    private class ChipTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > lastChipIndex && !isSeparator(text.charAt(i - 1)))
                i--;
            while (i < cursor && text.charAt(i) == ' ')
                i++;
            return Math.min(Math.max(i, 0), cursor);
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !isSeparator(text.charAt(i)))
                i++;
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text;
        }
    }

    private boolean isSeparator(char c) {
        return c == ',' || c == ';' || (c == ' ' ? !isAllowSpace : c == '/' && isAllowSpace);
    }

    /** The chip is made by the item click listener, which replaces the typed text. */
    @Override
    protected void replaceText(CharSequence text) {
    }

    public void setAdapter(UserPickerAdapter adapter, ArrayList<EngageUser> users) {
        setAdapter(adapter);
    }

    /**
     * Replaces the text after the last chip with a chip of the user (labelled text, or the
     * user's name when text is empty).
     */
    public void addChip(String text, EngageUser user) {
        Editable editable = getText();
        if (editable == null || user == null)
            return;
        String label = text != null && !text.trim().isEmpty() ? text.trim() : user.name;
        int start = Math.min(chipsEnd(), editable.length());
        editable.replace(start, editable.length(), label + " ");
        editable.setSpan(new ChipSpan(user), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lastChipIndex = start + label.length() + 1;
        setSelection(editable.length());
        dismissDropDown();
    }

    private ChipSpan[] chips() {
        Editable editable = getText();
        if (editable == null)
            return new ChipSpan[0];
        ChipSpan[] spans = editable.getSpans(0, editable.length(), ChipSpan.class);
        Arrays.sort(spans, (a, b) -> Integer.compare(editable.getSpanStart(a), editable.getSpanStart(b)));
        return spans;
    }

    private int chipsEnd() {
        ChipSpan[] spans = chips();
        if (spans.length == 0)
            return 0;
        int end = getText().getSpanEnd(spans[spans.length - 1]);
        return end < getText().length() ? end + 1 : end;
    }

    /** The text typed after the last chip, trimmed of separators. */
    private String typedText() {
        Editable editable = getText();
        int start = Math.min(lastChipIndex, editable.length());
        return editable.subSequence(start, editable.length()).toString().replaceAll("[,;/]", " ").trim();
    }

    /**
     * Makes a chip of a typed email address: the colleague who has it, else a new contact.
     */
    private void commitTypedText() {
        String email = typedText();
        if (!Utility.isValidEmail(email))
            return;
        addChip("", userForEmail(email));
    }

    private static EngageUser userForEmail(String email) {
        EngageUser user = MAColleaguesCache.getColleagueFromEmailID(email);
        if (user == null) {
            user = new EngageUser("" + (Constants.tempColleagueId--), email);
            user.emailId = email;
            user.userType = ""; // someone outside the network, invited by e-mail
        }
        return user;
    }

    /**
     * The users of the chips in order, then the user of a valid email address typed after them.
     */
    public ArrayList<EngageUser> getSelectedUsers() {
        ArrayList<EngageUser> users = new ArrayList<>();
        for (ChipSpan span : chips())
            users.add(span.user);
        String email = typedText();
        if (Utility.isValidEmail(email))
            users.add(userForEmail(email));
        return users;
    }

    public static void deleteSpanText(MACustomMultiAutoCompleteTextView view, ClickableSpan span) {
        Editable editable = view.getText();
        int start = editable.getSpanStart(span);
        int end = editable.getSpanEnd(span);
        if (start < 0)
            return;
        editable.removeSpan(span);
        if (end < editable.length() && editable.charAt(end) == ' ')
            end++;
        editable.delete(start, end);
        view.resetFlags();
    }

    /** Recomputes where the typed text starts, after the text was set from outside. */
    public void resetFlags() {
        lastChipIndex = chipsEnd();
    }

    public void showNextinIME(boolean showNext) {
        setImeOptions(showNext ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Tells the user they may not invite the address typed between start and end; OK removes it.
     */
    public void showUnauthorizeToInviteDialog(int start, int end) {
        Context context = getContext();
        String message = Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M")
                ? context.getString(R.string.error_not_authorized_to_invite_moderate)
                : context.getString(R.string.error_not_authorized_to_invite);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    Editable editable = getText();
                    int from = Math.max(0, Math.min(start, editable.length()));
                    editable.delete(from, Math.max(from, Math.min(end, editable.length())));
                    resetFlags();
                })
                .show();
    }

    /** Filters the suggestions again for the text being typed, e.g. after the list changed. */
    public void updateQuickContactList() {
        if (enoughToFilter())
            performFiltering(getText(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE && !isAllowSpace || keyCode == KeyEvent.KEYCODE_SLASH && isAllowSpace) {
            commitTypedText();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getLayout() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            ChipSpan[] spans = getText().getSpans(offset, offset, ChipSpan.class);
            if (spans.length > 0) {
                showDeleteDialog(spans[0]);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void showDeleteDialog(ChipSpan span) {
        setCursorVisible(false);
        new AlertDialog.Builder(getContext())
                .setTitle(span.user.name)
                .setItems(new String[]{getContext().getString(R.string.str_delete)}, new SpanDialogClickListener(this, span))
                .setOnCancelListener(new AutoCompleteCancelListener(this))
                .show();
    }
}
