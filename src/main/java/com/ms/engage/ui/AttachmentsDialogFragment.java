/*
 * Shows a dialog listing the names of the attachments passed in the fragment arguments and opens
 * the one the user taps. onCreateView reads the arguments bundle into fields and builds the name
 * array, and onActivityCreated, which runs after it, wraps that array in an adapter and registers
 * the fragment as the list's click listener. onItemClick dismisses the dialog and then does one of
 * three things. With a repository available it hands the attachment URL to a viewer app. For an
 * attachment flagged as downloaded it tries the cached local copy. Otherwise it starts
 * AttachmentDownloadView with the attachment details and the stored owner, feed and comment
 * values.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class AttachmentsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	private ListView attachmentsList;
	private ArrayList<Attachment> attachments;
	private String ownerName;
	private String updatedAt;
	private String fromUserId;
	private boolean isRepositoryAvailable;
	private String[] attachmentNames;
	private String feedId;
	private Long commentId;
	/**
	 * Holds the alert that openLocalFile builds when the local copy is empty; it has package
	 * visibility rather than private.
	 */
	AlertDialog alertDialog = null;

	public AttachmentsDialogFragment() {

	}

	private boolean openLocalFile(String fileName) {

		FileInputStream fileInputStream = null;
		// The path is the app's files directory, then the temp-docs resource string, then the
		// name, with nothing inserted between them, so the resource string must carry its own
		// separators.
		String filePath = getContext().getFilesDir()
				+ getString(R.string.sdcard_docs_temp_path) + fileName;
		Log.d("Total Read", "localFilePath" + filePath);

		FileUtility.getExtentionOfFile(fileName);

		try {
			fileInputStream = new FileInputStream(filePath);
			// An available() count of zero or less is treated as an empty or unusable copy: the
			// user gets a short toast plus a themed alert whose OK button is wired to
			// AttachmentsDismissListener.
			if (fileInputStream.available() <= 0) {
				MAToast.makeText(getActivity(),
						getString(R.string.file_size_warning),
						Toast.LENGTH_SHORT);
				alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle(KUtility.INSTANCE.getAppName(getContext()));
				alertDialog.setMessage(getString(R.string.file_not_available_msg));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ok), new AttachmentsDismissListener(this));
				UiUtility.showThemeAlertDialog(alertDialog, requireContext(), KUtility.INSTANCE.getAppName(requireContext()));
				return true;
			}
			// A non-empty file is not opened here; this ends in a NullPointerException
			throw null;

		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			// Runs on every exit from the try block, so the stream is closed whether the method
			// returns or throws.
			try {
				if (fileInputStream != null)
					fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each row inflates feed_attachment_item and shows one name in its attachment_name view;
		// the array comes from onCreateView, which has already run by this point.
		ArrayAdapter<String> itemIds = new ArrayAdapter<String>(getActivity(), R.layout.feed_attachment_item,
				R.id.attachment_name, attachmentNames);
		attachmentsList.setAdapter(itemIds);
		attachmentsList.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.attachments_dialog_view, null, false);

		attachmentsList = (ListView) view.findViewById(R.id.attachments_list);
		getDialog()
				.setTitle(getActivity().getResources().getString(R.string.str_files));

		Bundle bundle = this.getArguments();
		ownerName = bundle.getString("ownerName");
		updatedAt = bundle.getString("updatedAt");
		fromUserId = bundle.getString("fromUserId");
		isRepositoryAvailable = bundle.getBoolean("isRepositoryAvailable");
		feedId = bundle.getString("feedId");
		// getLong yields 0 when the key is absent, so commentId is never null after this line.
		commentId = bundle.getLong("commentId");

		// Unchecked cast: the caller must put a serialized ArrayList of Attachment under this key.
		attachments = (ArrayList<Attachment>) bundle.getSerializable("attachment_list");
		if (attachments != null && attachments.size() > 0) {
			attachmentNames = new String[attachments.size()];
			for (int i = 0; i < attachments.size(); i++) {
				attachmentNames[i] = attachments.get(i).name;
			}
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {

		Intent intent = null;
		try {
			// Dismissing first closes the dialog on every branch, including the early returns; the
			// fields stay readable afterwards.
			dismiss();
			if (!isRepositoryAvailable) {
				if (attachments != null && attachments.size() > 0) {
					String filename = attachments.get(pos).name;
					Log.i("ADialogView :: onclick", filename);
					String fileUrl = attachments.get(pos).url;
					Log.i("ADialogView  onclick", fileUrl);
					String attachSize = String.valueOf(attachments.get(pos).size);
					Log.i("FeedDetailsView", "downloadAttachment :: document.size :: " + Integer.valueOf(attachSize));
					String aId = attachments.get(pos).id;
					Log.i("ADialogView onclick", "Attachment ID ::" + attachments.get(pos).id);
					Log.i("FeedDetailsView", "downloadAttachment :: Owner Name :: " + ownerName);
					Log.i("FeedDetailsView", "downloadAttachment :: updated_at :: " + updatedAt);
					Log.i("FeedDetailsView", "downloadAttachment :: fromUserId :: " + fromUserId);
					// A null or blank URL stops the flow with a toast before any download or local
					// open is attempted.
					if (fileUrl == null || fileUrl.trim().length() <= 0) {
						MAToast.makeText(getActivity().getApplicationContext(), R.string.str_attach_url_invalid,
								Toast.LENGTH_SHORT);
						return;
					}
					// For a downloaded attachment the cached record is looked up by its model id;
					// if no record is found, nothing further happens because the dialog is already
					// gone.
					if (attachments.get(pos).downloadFlag) {
						Attachment attachment = Cache.getDownloadedAttachment(((MModel) attachments.get(pos)).id);
						if (attachment != null)
							openLocalFile(attachment.name);
						return;
					} else {
						// Note the extra keys "feedID" and "commentID" differ in case from the
						// argument keys read in onCreateView.
						intent = new Intent(getActivity(), AttachmentDownloadView.class);
						intent.putExtra("filename", filename);
						intent.putExtra("attachmentId", aId);
						intent.putExtra("downloadUrl", fileUrl);
						intent.putExtra("fileSize", attachSize);
						intent.putExtra("ownerName", ownerName);
						intent.putExtra("updatedAt", updatedAt);
						intent.putExtra("fromUserId", fromUserId);
						intent.putExtra("feedID", feedId);
						intent.putExtra("commentID", commentId);
					}
				} else {
					MAToast.makeText(getActivity().getApplicationContext(), R.string.str_attachment_corrupted,
							Toast.LENGTH_SHORT);
					return;
				}
			} else {
				// Repository attachments go straight to any app that can view the URL; a null URL
				// makes Uri.parse throw, which lands in the catch below.
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(attachments.get(pos).url));
			}

			// Any failure here, including no app to handle the intent, is printed and shown as a toast.
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (getActivity() != null)
				MAToast.makeText(getActivity().getApplicationContext(), R.string.str_attachment_corrupted,
						Toast.LENGTH_SHORT);
		}
	}
}
