/*
 * Listens to an EditText and records each net deletion or insertion as a record of [type,
 * revision, text, from, to] in the public data array. Each record is passed to dispatchChange,
 * which logs every field. setTextWatcher must be called first, because it attaches the listener
 * and stores the context and conversation that dispatchChange reads. A deletion is recorded in
 * beforeTextChanged, while the removed text still exists, and sets changeType to "d"; the
 * onTextChanged call for the same edit then clears that flag and skips. resetAttributes restarts
 * the counters.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MessageBodyFormatter;
import com.ms.engage.Engage;

import java.lang.ref.SoftReference;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class HyperRealTimeHandler {
	private String changeType = "";
	private int revision = -1;
	private String changeText = "";
	private int fromIndex = -1, toIndex = -1;

	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
		}

		public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
			// Only edits that shrink the text are handled here. An edit that keeps the same
			// length, such as replacing one character with another, is ignored by both callbacks.
			if (after >= count)
				return;
			Log.wtf("beforeTextChanged", "count: " + count);
			// Deleting one character at position 4 (start 4, count 1, after 0) gives to 4, from 5
			// and the removed character; for deletions, from is always the larger index.
			if ((count - after) == 1) {
				toIndex = start + after;
				fromIndex = start + count;
				changeText = arg0.subSequence(toIndex, fromIndex).toString();
				changeType = "d";
				revision++;
				Log.wtf("beforeTextChanged Single", "type: " + changeType + " rev: " + revision + " changeset: " + changeText
						+ " from: " + fromIndex + " to: " + toIndex);
				data = new String[] {changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
			}
			else {
				// A bulk delete right after another delete is not reported again
				if (changeType.equals("d")) return;
				// Replacing 3 characters at 2 with 1 (count 3, after 1) lands here: to 2, from 5,
				// and the text holds all three old characters, including the one that was
				// replaced.
				toIndex = start;
				fromIndex = start + count;
				changeText = arg0.subSequence(toIndex, fromIndex).toString();
				changeType = "d";
				revision++;
				Log.wtf("beforeTextChanged Bulk", "type: " + changeType + " rev: " + revision + " changeset: " + changeText
						+ " from: " + fromIndex + " to: " + toIndex);
				data = new String[] {changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
			}
			dispatchChange(HyperRealTimeHandler.this);
		}

		public void onTextChanged(CharSequence arg0, int start, int before, int count) {
			// This clears the flag set by beforeTextChanged for the same edit, so the next edit is
			// judged afresh.
			if (changeType.equals("d")) {
				changeType = "";
				return;
			}
			if (before >= count)
				return;
			if ((count - before) == 1) {
				// Single Insertion
				fromIndex = before + start;
				toIndex = start + count;
				changeText = arg0.subSequence(fromIndex, toIndex).toString();
				changeType = "a";
				revision++;
				Log.wtf("onTextChanged Single", "type: " + changeType + " rev: " + revision + " changeset: " + changeText
						+ " from: " + fromIndex + " to: " + toIndex);
				data = new String[] {changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
			}
			else {
				// Bulk insertion
				fromIndex = start;
				toIndex = start + count;
				changeText = arg0.subSequence(fromIndex, toIndex).toString();
				changeType = "a";
				revision++;
				Log.wtf("onTextChanged Bulk", "type: " + changeType + " rev: " + revision + " changeset: " + changeText + " from: "
						+ fromIndex + " to: " + toIndex);
				data = new String[] {changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
			}
			dispatchChange(HyperRealTimeHandler.this);
		}
	};

	/**
	 * This array is overwritten by each record and is read by dispatchChange.
	 */
	public String[] data;
	/**
	 * The context is held softly, so get() may return null once the context has been collected.
	 */
	private SoftReference<Context> contextRef;
	private MConversation conversation;

	static void dispatchChange(HyperRealTimeHandler handler) {
		String[] data = handler.data;
		if (data != null && data.length > 0) {
			int index = -1;
			for (String value : data) {
				index++;
				Log.wtf("MainActivity", "data at " + index + " is " + value);
			}
		}
		// The conversation and the context are set together in setTextWatcher, so a set
		// conversation means contextRef was set too.
		if (handler.conversation != null) {
			if (!Utility.isAirplaneMode(handler.contextRef.get())) {
				Utility.isNetworkAvailable(handler.contextRef.get());
			}
			new EngageMMessage(Engage.felixId, MessageBodyFormatter.format(new StringBuilder("")), new byte[0], (byte) 3, (byte) 1,
					System.currentTimeMillis(), Engage.myFullName);
			String sessionId = Engage.sessionId;
			String conversationId = ((MModel) handler.conversation).id;
			String felixId = Engage.felixId;
			String myFullName = Engage.myFullName;
		}
	}

	public HyperRealTimeHandler() {
	}

	public void setTextWatcher(EditText editText, Context baseActivity, MConversation conversation) {
		editText.addTextChangedListener(this.textWatcher);
		this.contextRef = new SoftReference<Context>(baseActivity);
		this.conversation = conversation;
	}

	/**
	 * The revision returns to -1, so the next record is numbered 0. The data array and the
	 * attached watcher are left as they are.
	 */
	public void resetAttributes() {
		this.changeType = "";
		this.revision = -1;
		this.changeText = "";
		this.fromIndex = -1;
		this.toIndex = -1;
	}

}
