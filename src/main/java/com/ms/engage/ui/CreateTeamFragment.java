/*
 * Collects the first step of creating or editing a team in an AddEditTeamScreen: name,
 * description, photo, permission, default membership and, for projects, start and completion
 * dates. Taps on the form rows and the photo dialog all go to onClick, which opens choice dialogs,
 * date pickers, the camera or the gallery. Camera (205) and gallery (3) results go to a crop
 * screen (9), whose result is posted to the parent's handler as what 2, arg1 -169; handleUI reacts
 * to that by queuing the upload. onUploadFileHandled reads the server reply and stores the new
 * image URL in the photo view's tag. The parent then calls validate and getData to read the form,
 * and isDirty records whether there are unsaved changes.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextDrawable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for its own rows and for the photo dialog's rows, and as the
 * upload listener for the profile image it queues.
 */
@SuppressLint("ValidFragment")
public class CreateTeamFragment extends Fragment implements View.OnClickListener, IFileUploadListener {
    public static final String Tag = "CreateTeamFragment";
    /**
     * Created in onCreateView and handed out as listener through get(), so onClick wiring and
     * handleUI's upload both need onCreateView to have run first.
     */
    public WeakReference<CreateTeamFragment> _instance;
    private View rootView;
    TextInputEditText teamNameEdit;
    TextView teamNameCountView;
    TextInputEditText teamDescriptionEdit;
    TextView teamDescriptionCountView;
    SimpleDraweeView photoView;
    TextView permissionView;
    TextView membershipView;
    TextView completionDateView;
    /**
     * Set when an upload is queued in handleUI and cleared at the end of onUploadFileHandled, so
     * it is true only while a photo upload is pending.
     */
    public boolean isPhotoUploading;
    TextView startDateView;
    LinearLayout dateTimeLayout;
    /**
     * Shared by the permission and membership dialogs; each dialog recomputes it from its view's
     * label just before opening, so it only holds the index of the dialog most recently opened.
     */
    int selectedPermissionIndex = 0;
    /**
     * Set by choosing a date and by a finished upload; cleared after an existing project has been
     * loaded into the form and whenever getData hands the values out.
     */
    public boolean isDirty = false;
    /**
     * Reset in onCreateView; the date pickers use it as the default initial date and, for a date
     * with no stored value, as the minimum date.
     */
    long initTime = System.currentTimeMillis();
    /**
     * Filled lazily by getParentScreen; getCropImageIntent and onRequestPermissionsResult read it
     * directly, so they rely on it having been cached already.
     */
    protected AddEditTeamScreen parentActivity;

    /**
     * Only what 2 with arg1 -169 (start upload) or -183 (show message) is handled here. Any other
     * message, including what 2 with a different arg1, falls out of both switches and goes to the
     * parent's handleUIParent.
     */
    public void handleUI(Message message) {
        switch (message.what) {
            case 2:
                switch (message.arg1) {
                    case -169:
                        UploadTransaction uploadTransaction;
                        try {
                            // With inJustDecodeBounds only the image's width and height are read
                            // into options; no pixels are loaded.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imagePath, options);

                            int imageHeight = options.outHeight;
                            int imageWidth = options.outWidth;

                            // Compress large images before upload
                            if (imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize, imageWidth, imageHeight))
                                imagePath = FileUtility.compressImage(getParentScreen(), imagePath);
                            // The last path segment of the upload URL is replaced with the
                            // fileupload endpoint, so a base of x/y/upload becomes
                            // x/y/fileupload?felix_id=… with the user name and upload type
                            // appended and conversation_id left empty.
                            String uploadUrl = FileUtility.getUploadUrl();
                            // URLEncoder.encode with UTF-8 is the only call here that throws the
                            // checked exception caught below. If it throws, nothing is queued and
                            // the progress bar stays hidden.
                            String urlSelected = uploadUrl.substring(0, uploadUrl.lastIndexOf("/") + 1) + "fileupload?felix_id="
                                    + Utility.getFelixID(getParentScreen()) + "&user_name="
                                    + URLEncoder.encode(Engage.myFullName, "UTF-8")
                                    + "&get_response=true&upload_type=UTP&conversation_id=";
                            // Type 32 with the URL, the local path, a fixed string and the file
                            // name; the fragment itself is passed as the upload listener.
                            uploadTransaction = new UploadTransaction(32, new String[]{
                                    urlSelected, imagePath, "DEADBEEF", imageName}, _instance.get(), null);
                            TransactionQManager.getInstance().addUploadProfileToQueue(uploadTransaction);
                            // The progress bar stays visible until onUploadFileHandled hides it.
                            rootView.findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
                            isPhotoUploading = true;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Returns so the message is not also passed to the parent's
                        // handleUIParent.
                        return;
                    // Posted by onUploadFileHandled with a failure or server error text in obj; an
                    // empty text shows nothing.
                    case -183:
                        String message_content = (String) message.obj;
                        if (message_content.length() != 0)
                            Utility.showHeaderToast(getParentScreen(), message_content, Toast.LENGTH_SHORT);
                        return;
                }
        }
        getParentScreen().handleUIParent(message);
    }

    /**
     * Dispatches on the tapped view's id; the same method serves the form rows and the rows of the
     * take-photo/choose-file dialog.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.profile_img_view_layout) {
            // When Utility.canShowImage fails, only an alert is shown; otherwise the photo dialog
            // opens and its two rows are wired back to this fragment.
            if (!Utility.canShowImage(getParentScreen())) {
                String box = getString(R.string.str_not_logged_into_box);
                String not_configure = getString(R.string.str_not_configured);
                UiUtility.showAlertDialog(getParentScreen(), box, not_configure);
            } else {
                photoDialog = UiUtility.showTakePhotoLibraryDialog(getParentScreen());
                photoDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
                photoDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());
            }
        } else if (itemId == R.id.permission_layout) {

            // Skips the dialog if the host activity is finishing; the cast assumes the fragment's
            // context is an Activity.
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialog.Builder permissionDialog = new AlertDialog.Builder(getParentScreen(),
                        R.style.AppCompatAlertDialogStyle);
                permissionDialog.setTitle(getString(R.string.permission));
                permissionDialog.setIcon(0);

                permissionDialog.setCancelable(true);

                // Maps the permission label shown now to the dialog index: public 0, private 1,
                // secret 2. A label matching none of them leaves the previous value in place.
                if (getString(R.string.public_txt).equalsIgnoreCase(permissionView.getText().toString())) {
                    selectedPermissionIndex = 0;
                } else if (getString(R.string.str_team_private).equalsIgnoreCase(permissionView.getText().toString())) {
                    selectedPermissionIndex = 1;
                } else if (getString(R.string.str_secret).equalsIgnoreCase(permissionView.getText().toString())) {
                    selectedPermissionIndex = 2;
                }
                String teamLabel = getParentScreen().teamLabel;
                CharSequence[] items = null;
                // Three options, adding Secret, are offered when the edited project is already
                // secret, or when the user may create secret groups (GRP) or secret projects
                // (PRJ). Departments (DEP) get two options with department wording, and every
                // other case gets Public and Private only.
                if (getParentScreen().project != null) {
                    if (getParentScreen().project.isSecret ||
                            (Engage.canCreateSecretGroup && getParentScreen().whichTeam.equalsIgnoreCase("GRP")) ||
                            (Engage.canCreateSecretProject && getParentScreen().whichTeam.equalsIgnoreCase("PRJ"))) {

                        // The secret description format takes the team label three times, and the
                        // department formats take it twice, so their placeholder counts must match
                        // these argument lists.
                        items = new CharSequence[]{KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.public_txt) + "</b><br><small>"
                                + String.format(getString(R.string.str_create_team_public_permission),
                                teamLabel)
                                + "</small></br><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.str_team_private) + "</b><br><small>"
                                + String.format(getString(R.string.str_create_team_private_permission),
                                teamLabel)
                                + "</br></small><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.str_secret) + "</b><br><small>"
                                + String.format(getString(R.string.str_create_team_secret_permission),
                                teamLabel, teamLabel, teamLabel)
                                + "</small></br><br></br>")};
                    } else if (getParentScreen().whichTeam.equalsIgnoreCase("DEP")) {
                        items = new CharSequence[]{KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.public_txt) + "</b><br><small>"
                                + String.format(getString(R.string.str_create_department_public_permission),
                                teamLabel, teamLabel)
                                + "</small></br><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.str_team_private) + "</b><br><small>"
                                + String.format(getString(R.string.str_create_department_private_permission),
                                teamLabel, teamLabel)
                                + "</br></small><br></br>")};
                    } else {
                        items = new CharSequence[]{KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.public_txt) + "</b><br><small>"
                                + String.format(getString(R.string.str_create_team_public_permission),
                                teamLabel)
                                + "</small></br><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.str_team_private) + "</b><br><small>"
                                + String.format(getString(R.string.str_create_team_private_permission),
                                teamLabel)
                                + "</br></small><br></br>")};
                    }
                } else if ((Engage.canCreateSecretGroup && getParentScreen().whichTeam.equalsIgnoreCase("GRP")) ||
                        (Engage.canCreateSecretProject && getParentScreen().whichTeam.equalsIgnoreCase("PRJ"))) {
                    items = new CharSequence[]{KUtility.INSTANCE.fromHtml("<b>"
                            + getString(R.string.public_txt) + "</b><br><small>"
                            + String.format(getString(R.string.str_create_team_public_permission),
                            teamLabel)
                            + "</small></br><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                            + getString(R.string.str_team_private) + "</b><br><small>"
                            + String.format(getString(R.string.str_create_team_private_permission),
                            teamLabel)
                            + "</br></small><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                            + getString(R.string.str_secret) + "</b><br><small>"
                            + String.format(getString(R.string.str_create_team_secret_permission),
                            teamLabel, teamLabel, teamLabel)
                            + "</small></br><br></br>")};
                } else if (getParentScreen().whichTeam.equalsIgnoreCase("DEP")) {
                    items = new CharSequence[]{KUtility.INSTANCE.fromHtml("<b>"
                            + getString(R.string.public_txt) + "</b><br><small>"
                            + String.format(getString(R.string.str_create_department_public_permission),
                            teamLabel, teamLabel)
                            + "</small></br><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                            + getString(R.string.str_team_private) + "</b><br><small>"
                            + String.format(getString(R.string.str_create_department_private_permission),
                            teamLabel, teamLabel)
                            + "</br></small><br></br>")};
                } else {
                    items = new CharSequence[]{KUtility.INSTANCE.fromHtml("<b>"
                            + getString(R.string.public_txt) + "</b><br><small>"
                            + String.format(getString(R.string.str_create_team_public_permission),
                            teamLabel)
                            + "</small></br><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                            + getString(R.string.str_team_private) + "</b><br><small>"
                            + String.format(getString(R.string.str_create_team_private_permission),
                            teamLabel)
                            + "</br></small><br></br>")};
                }
                // The preselected row is the index worked out above; VisibilityChoiceListener
                // handles the row the user picks.
                permissionDialog.setSingleChoiceItems(items, selectedPermissionIndex, new VisibilityChoiceListener(this));
                UiUtility.showThemeAlertDialog(permissionDialog.create(), requireContext(), getString(R.string.permission));
            }
        } else if (itemId == R.id.membership_layout) {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialog.Builder permissionDialog = new AlertDialog.Builder(getParentScreen(),
                        R.style.AppCompatAlertDialogStyle);
                permissionDialog.setTitle(getString(R.string.str_default_membership));
                permissionDialog.setIcon(0);

                permissionDialog.setCancelable(true);

                // Anything other than the member label, including an empty label, preselects row 1
                // (admin).
                if (getString(R.string.str_member).equalsIgnoreCase(membershipView.getText().toString())) {
                    selectedPermissionIndex = 0;
                } else {
                    selectedPermissionIndex = 1;
                }
                String teamLabel = getParentScreen().teamLabel;
                CharSequence[] items = new CharSequence[]{KUtility.INSTANCE.fromHtml("<b>"
                        + getString(R.string.str_member) + "</b><br><small>"
                        + String.format(getString(R.string.str_create_team_membership_member), teamLabel)
                        + "</br></small><br></br>"), KUtility.INSTANCE.fromHtml("<b>"
                        + getString(R.string.str_admin) + "</b><br><small>"
                        + String.format(getString(R.string.str_create_team_membership_admin), teamLabel)
                        + "</br></small><br></br>")};

                permissionDialog.setSingleChoiceItems(items, selectedPermissionIndex, new MemberRoleChoiceListener(this));
                UiUtility.showThemeAlertDialog(permissionDialog.create(), requireContext(),
                        getString(R.string.str_default_membership));
            }
        } else if (itemId == R.id.start_date_time_view_layout) {
            // Date-only picker for the start date. It opens on the stored date or on initTime. The
            // minimum is initTime only when the project had no stored start date, and 0 otherwise.
            // Clear is offered only while a date is displayed.
            new SlideDateTimePicker.Builder(getFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            // Stores the chosen Date for getData and validate and shows it
                            // formatted; isDirty marks the form changed.
                            String text = TimeUtility.getFormatForEventDate(date.getTime());
                            startDate = date;
                            startDateView.setText(text);
                            isDirty = true;
                        }

                        @Override
                        public void onDateTimeCancel() {
                        }

                        @Override
                        public void onDateTimeClear() {
                            // Clearing resets the label to not_specified, which getData and
                            // validate treat as no date.
                            startDate = null;
                            startDateView.setText(getString(R.string.not_specified));
                        }
                    })
                    .setInitialDate(startDate == null ? new Date(initTime) : startDate)
                    .setMinDate(startDateMin == null ? initTime : 0)
                    .setShowClear(!startDateView.getText().toString().equalsIgnoreCase(getString(R.string.not_specified)))
                    .setShowDateOnly(true)
                    .build()
                    .show();
        } else if (itemId == R.id.completion_date_time_view_layout) {
            // Same picker rules as the start date, applied to the completion date and its own
            // minimum.
            new SlideDateTimePicker.Builder(getFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            String text = TimeUtility.getFormatForEventDate(date.getTime());
                            completionDate = date;
                            completionDateView.setText(text);
                            isDirty = true;
                        }

                        @Override
                        public void onDateTimeCancel() {
                        }

                        @Override
                        public void onDateTimeClear() {
                            completionDate = null;
                            completionDateView.setText((getString(R.string.not_specified)));
                        }
                    })
                    .setInitialDate(completionDate == null ? new Date(initTime) : completionDate)
                    .setMinDate(completionDateMin == null ? initTime : 0)
                    .setShowClear(!completionDateView.getText().toString().equalsIgnoreCase(getString(R.string.not_specified)))
                    .setShowDateOnly(true)
                    .build()
                    .show();
        } else if (itemId == R.id.take_photo_layout) {
            // cameraRequested records the choice so onRequestPermissionsResult can resume with the
            // camera rather than the gallery once permission is granted.
            dismissPhotoDialog();
            cameraRequested = true;
            // With camera permission the camera opens straight away; without it only the request
            // is made, and launching waits for the permission result.
            if (PermissionUtil.checkCameraPermission(getParentScreen())) {
                launchCamera();
            } else {
                PermissionUtil.askCameraStatePermission(getParentScreen());
            }

        } else if (itemId == R.id.choose_file_layout) {
            cameraRequested = false;
            // The row's tag holds a string resource id. A missing tag becomes -1, so only the
            // choose_photo_txt tag leads to the gallery.
            int id = (v.getTag() == null) ? -1 : (int) v.getTag();
            dismissPhotoDialog();
            if (id == R.string.choose_photo_txt) {
                if (PermissionUtil.checkStoragePermission(getParentScreen())) {
                    openGallery();
                } else {
                    PermissionUtil.askStorageStatePermission(getParentScreen());
                }

            }
        } else if (itemId == R.id.option_cancel) {
            dismissPhotoDialog();
        }
    }

    /**
     * Copies the field into a local and dismisses only a dialog that exists and is showing, so it
     * can be called when no photo dialog was ever opened.
     */
    private void dismissPhotoDialog(){
        Dialog photoDialog = this.photoDialog;
        if(photoDialog != null && photoDialog.isShowing()){
            photoDialog.dismiss();
        }
    }

    /**
     * Builds the form, wires every tappable row to this fragment and, when editing, fills the
     * fields from the parent's project.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before any setOnClickListener below, because they all pass _instance.get().
        _instance = new WeakReference<>(this);

        rootView = inflater.inflate(R.layout.create_team_fragment_one, container, false);

        parentActivity = getParentScreen();

        // Resetting here makes the pickers' default and minimum the time the form was shown, not
        // the time the object was constructed.
        initTime = System.currentTimeMillis();

        teamNameEdit = rootView.findViewById(R.id.team_name);
        TextInputLayout teamNameLayout = rootView.findViewById(R.id.team_name_layout);
        MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(requireContext(), teamNameLayout);
        TextInputLayout teamDescLayout = rootView.findViewById(R.id.team_description_layout);
        MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(requireContext(), teamDescLayout);
        teamNameCountView = rootView.findViewById(R.id.team_name_count_view);
        // Counters start at 50 remaining for the name and 2000 for the description; the two text
        // watchers below take over updating them.
        teamNameCountView.setText(String.format(getString(R.string.str_char_left), String.valueOf(50)));

        teamDescriptionEdit = rootView.findViewById(R.id.team_description);
        teamDescriptionCountView = rootView.findViewById(R.id.team_description_count_view);
        teamDescriptionCountView.setText(String.format(getString(R.string.str_char_left), String.valueOf(2000)));

        teamNameEdit.addTextChangedListener(new CharCountTextWatcher(this));
        teamDescriptionEdit.addTextChangedListener(new DescriptionCounterWatcher(this));

        photoView = rootView.findViewById(R.id.rounded_image);
        rootView.findViewById(R.id.profile_img_view_layout).setOnClickListener(_instance.get());

        permissionView = rootView.findViewById(R.id.permission_view);
        rootView.findViewById(R.id.permission_layout).setOnClickListener(_instance.get());
        membershipView = rootView.findViewById(R.id.membership_view);

        startDateView = rootView.findViewById(R.id.start_date_time_view);
        completionDateView = rootView.findViewById(R.id.completion_date_time_view);
        dateTimeLayout = rootView.findViewById(R.id.date_time_view_layout);
        // Date rows are shown and clickable only for projects (PRJ); for other kinds they and
        // their separator are hidden and never get a listener.
        if (getParentScreen().whichTeam.equalsIgnoreCase("PRJ")) {
            dateTimeLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.start_date_time_view_layout).setOnClickListener(_instance.get());
            rootView.findViewById(R.id.completion_date_time_view_layout).setOnClickListener(_instance.get());
        } else {
            dateTimeLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.sep_view2).setVisibility(View.GONE);
        }

        // Departments (DEP) hide the membership row, so it is wired to open its dialog only for
        // other kinds.
        if (getParentScreen().whichTeam.equalsIgnoreCase("DEP")) {
            rootView.findViewById(R.id.membership_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.membership_layout).setOnClickListener(_instance.get());
            rootView.findViewById(R.id.membership_layout).setVisibility(View.VISIBLE);
        }

        // Edit mode: a non-null project means existing values are loaded into every field.
        if (getParentScreen().project != null) {
            teamNameEdit.setText(getParentScreen().project.name);
            teamDescriptionEdit.setText(getParentScreen().project.description);
            // A custom photo is loaded as its HD URL with spaces turned into %20; a missing URL
            // leaves the image empty.
            if (!getParentScreen().project.hasDefaultPhoto) {
                String url = Utility.convertToHDImage(getParentScreen().project.profileImageUrl);

                if (url != null) {
                    url = url.replaceAll(" ", "%20");
                    photoView.setImageURI(Uri.parse(url));
                } else {
                    photoView.setImageURI(Uri.EMPTY);

                }
            } else {
                photoView.setImageURI(Uri.EMPTY);
                // iconProperties is split on ':' into background colour, font colour and
                // identifier to draw a text placeholder. Fewer than three parts or an unparsable
                // colour throws, and the catch leaves the default placeholder.
                if (getParentScreen().project.iconProperties != null && !getParentScreen().project.iconProperties.isEmpty()) {
                    try {
                        String[] str = getParentScreen().project.iconProperties.split(":");
                        String bgColor = str[0];
                        String fontColor = str[1];
                        String identifier = str[2];
                        double placeholderSize = 60;
                        photoView.getHierarchy().setPlaceholderImage(TextDrawable.createDrawable(getParentScreen(), identifier, placeholderSize, Color.parseColor(fontColor), 150, Color.parseColor(bgColor)));
                    } catch (Exception e) {
                    }
                }
            }
            // The tag holds the current image URL that getData returns; a successful upload
            // replaces it.
            photoView.setTag(getParentScreen().project.profileImageUrl);
            // Secret takes precedence over private when both flags are set.
            if (getParentScreen().project.isSecret) {
                permissionView.setText(getString(R.string.str_secret));
            } else if (getParentScreen().project.isPrivate) {
                permissionView.setText(getString(R.string.str_team_private));
            } else {
                permissionView.setText(getString(R.string.public_txt));
            }
            // A stored membership of "M" shows Member; any other value shows Admin.
            if(getParentScreen().project.defalutMembership.equals("M")){
                membershipView.setText(getString(R.string.str_member));
            }else{
                membershipView.setText(getString(R.string.str_admin));
            }

            if(getParentScreen().project.defalutMembership.equals("M")){
                membershipView.setText(getString(R.string.str_member));
            }else{
                membershipView.setText(getString(R.string.str_admin));
            }

            // Stored dates are millisecond strings. The same value is also kept as the minimum,
            // which makes the picker pass 0 as its minimum date instead of initTime.
            if (getParentScreen().project.startDate != null) {
                startDate = new Date(Long.valueOf(getParentScreen().project.startDate));
                startDateMin = new Date(Long.valueOf(getParentScreen().project.startDate));
                String text = TimeUtility.getFormatForEventDate(startDate.getTime());
                startDateView.setText(text);
            }
            if (getParentScreen().project.completionDate != null) {
                completionDate = new Date(Long.valueOf(getParentScreen().project.completionDate));
                completionDateMin = new Date(Long.valueOf(getParentScreen().project.completionDate));
                String text = TimeUtility.getFormatForEventDate(completionDate.getTime());
                completionDateView.setText(text);
            }

            // Filling the form from the project is not counted as a user change.
            isDirty = false;
        }

        return rootView;
    }

    /**
     * Caches the host activity on first use. It returns null if called while detached before
     * caching, and the cast fails if the host is not an AddEditTeamScreen.
     */
    private AddEditTeamScreen getParentScreen() {
        if (parentActivity == null) {
            parentActivity = (AddEditTeamScreen) getActivity();
        }
        return parentActivity;
    }


    /**
     * Describe the image currently being handled; they are set by each activity result and read by
     * handleUI when it queues the upload.
     */
    private String imageName, imageSize;
    /**
     * Target file for the camera capture, created in launchCamera and read when result 205
     * arrives.
     */
    private File cameraImageFile;
    private AppCompatDialog photoDialog;
    private String imagePath;
    private Date startDate, completionDate, startDateMin, completionDateMin;
    boolean cameraRequested = false;

    /**
     * Requires mounted external storage. It creates IMG_<current millis>.jpg in the temp docs
     * folder and starts capture through the parent with request code 205, the camera case in
     * onActivityResult.
     */
    private void launchCamera() {
        String status = android.os.Environment.getExternalStorageState();
        if (status.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
            cameraImageFile = new File(FileUtility.getTempDocsFolder(getParentScreen()), "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent mediaCaptureIntent = Utility.getImageCaptureIntent(getParentScreen(), cameraImageFile);
            getParentScreen().isActivityPerformed = true;
            getParentScreen().startActivityForResult(mediaCaptureIntent, 205);
        } else {
            Utility.showHeaderToast(getParentScreen(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the app's own gallery in image mode with an empty preselection; request code 3 matches
     * the gallery case in onActivityResult.
     */
    private void openGallery() {
        String status = android.os.Environment.getExternalStorageState();
        Intent galleyIntent = null;
        if (status.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
            galleyIntent = new Intent(getParentScreen(), CustomGalleryActivity.class);
            galleyIntent.putExtra("mediatType", "image");
            galleyIntent.putExtra("selected_list", new ArrayList<CustomGalleryItem>());
            getParentScreen().isActivityPerformed = true;
            galleyIntent.setAction("mangoapps.ACTION_PICK");
            getParentScreen().startActivityForResult(galleyIntent, 3);
        } else {
            Utility.showHeaderToast(getParentScreen(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns a new, unconfigured fragment on every call.
     */
    public static CreateTeamFragment getInstance() {
        return new CreateTeamFragment();
    }

    public MResponse cacheModified(MTransaction obj) {
        return null;
    }

    @Override
    public void OnUploadSuccess(Object obj) {

    }

    @Override
    public void OnUploadFailure(String errorMessage) {

    }

    @Override
    public void OnUploadStarted(Object obj1, Object obj2) {

    }

    @Override
    public void OnUploadCancel() {

    }

    /**
     * Built on parentActivity directly, so it depends on getParentScreen having cached the host
     * already.
     */
    protected Intent getCropImageIntent() {
        return new Intent(parentActivity, ImageCropActivity.class);
    }

    /**
     * Returns seven values in a fixed order: name, description, image URL or "", permission code,
     * membership code, start seconds or "", completion seconds or "".
     */
    public ArrayList<String> getData() {
        ArrayList<String> data = new ArrayList<String>();
        data.add(teamNameEdit.getText().toString().trim());
        data.add(teamDescriptionEdit.getText().toString().trim());
        if (photoView.getTag() != null) {
            data.add(photoView.getTag() + "");
        } else {
            data.add("");
        }
        // Public maps to "P" and private to "R"; any other label, secret included, maps to "S".
        data.add(permissionView.getText().toString().equalsIgnoreCase(getString(R.string.public_txt)) ? "P" : (permissionView.getText().toString().equalsIgnoreCase(getString(R.string.str_team_private)) ? "R" : "S"));
        data.add(membershipView.getText().toString().equalsIgnoreCase(getString(R.string.str_member)) ? "M" : "A");
        // Dates are sent in whole seconds: 86400500 ms becomes "86400". A label of not_specified
        // or a null Date gives "".
        if (startDateView.getText().equals(getString(R.string.not_specified))) {
            data.add("");
        } else {
            data.add(startDate != null ? startDate.getTime() / 1000 + "" : "");
        }
        if (completionDateView.getText().equals(getString(R.string.not_specified))) {
            data.add("");
        } else {
            data.add(completionDate != null ? completionDate.getTime() / 1000 + "" : "");
        }
        Log.d("", "getData: " + data.toString());
        // Handing the values out counts as saving, so the form is no longer dirty.
        isDirty = false;
        return data;
    }


    /**
     * Drives the photo flow: gallery (3) or camera (205) leads to the crop screen (9), and the
     * crop result starts the upload through the parent's handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        getParentScreen();
        // Cancelled or failed results are passed to the parent unchanged, so a cancelled crop
        // starts no upload.
        if (resultCode != Activity.RESULT_OK) {
            getParentScreen().onActivityParentResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 3: {
                if (data != null) {
                    ArrayList<CustomGalleryItem> selected_list = null;
                    if (data.getSerializableExtra("updated_list") != null) {
                        selected_list = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");

                        // If several items come back, the loop leaves the last item's path, size
                        // and name in the fields.
                        for (CustomGalleryItem item : selected_list) {
                            imagePath = item.sdcardPath;
                            imageSize = item.fileSize;
                            imageName = item.fileName;
                        }
                        if (imagePath == null) {
                            Utility.showHeaderToast(getParentScreen(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        Utility.showHeaderToast(getParentScreen(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    Utility.showHeaderToast(getParentScreen(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    return;
                }
                // Crop is launched with reqCode 9 as both extra and request code, so its result
                // comes back to case 9.
                Intent cropImage = getCropImageIntent();
                cropImage.putExtra("imagePath", imagePath);
                cropImage.putExtra("reqCode", 9);
                getParentScreen().startActivityForResult(cropImage, 9);
                getParentScreen().isActivityPerformed = true;
                break;
            }
            // With result data, the cropped image's path, size and name replace the current ones.
            // Without data, the previously chosen path is used if there is one.
            case 9: {
                if (data != null) {
                    imagePath = data.getStringExtra("imagePath");
                    imageSize = data.getStringExtra("imageSize");
                    imageName = data.getStringExtra("imageName");
                    if (imagePath == null) {
                        Utility.showHeaderToast(getParentScreen(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    if (imagePath == null)
                        return;
                }
                // obj carries the path, though handleUI reads the imagePath field, which holds the
                // same value at this point.
                Message msg = getParentScreen().mHandler.obtainMessage(2, -169, -169, imagePath);
                getParentScreen().mHandler.sendMessage(msg);
                break;
            }
            case 205: {
                // Nothing happens unless launchCamera created the capture file first.
                if (cameraImageFile == null)
                    return;
                try {
                    // Failures from deleteLastCapturedImage are only logged, and the crop still
                    // goes ahead.
                    FileUtility.deleteLastCapturedImage(getParentScreen());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                imagePath = cameraImageFile.getPath();
                // Name is the last path segment (…/IMG_123.jpg gives IMG_123.jpg), and size is the
                // file length in bytes as a decimal string.
                imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                imageSize = new StringBuilder().append(cameraImageFile.length()).toString();
                if (imagePath == null) {
                    Utility.showHeaderToast(getParentScreen(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    return;
                }
                Intent cropImage = getCropImageIntent();
                cropImage.putExtra("imagePath", imagePath);
                cropImage.putExtra("reqCode", 9);
                getParentScreen().startActivityForResult(cropImage, 9);
                getParentScreen().isActivityPerformed = true;
                break;
            }
            // Request codes not owned by this fragment are handed to the parent's result handler.
            default: {
                getParentScreen().onActivityParentResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Only request code 1000 is inspected. The flag ends true only if every permission has no
     * rationale to show and is granted; an empty permission list leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isPermissionGranted = false;
        if (requestCode == 1000) {
            for (int i = 0; i < permissions.length; i++) {
                // A permission that still needs a rationale stops the loop with false and shows
                // nothing. A permission that needs no rationale but is denied opens the settings
                // dialog for it and also stops.
                boolean isShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permissions[i]);
                if (!isShowPermissionRationale) {
                    int permissionCheck = ContextCompat.checkSelfPermission(parentActivity, permissions[i]);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = true;
                    } else {
                        // Example: camera granted then storage denied gives true then false, and
                        // the settings dialog appears for storage only.
                        PermissionUtil.showPermissionDialogSetting(parentActivity, permissions[i], false);
                        isPermissionGranted = false;
                        break;
                    }
                } else {
                    isPermissionGranted = false;
                    break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On success the action the user tapped is resumed: the camera when cameraRequested is
        // set, otherwise the gallery.
        if (isPermissionGranted) {
            if (cameraRequested) {
                launchCamera();
            } else {
                openGallery();
            }
        }
    }

    /**
     * Handles the upload result. The progress bar is hidden first, and any outcome other than a
     * new image URL posts a -183 message so handleUI shows the error.
     */
    @Override
    public void onUploadFileHandled(Object data, Object objId) {
        rootView.findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
        try {
            String id = (String) objId;
            // Only results tagged "hashtable" are read; any other tag leaves the photo unchanged
            // but still resets the flags at the end.
            if (id != null && id.equalsIgnoreCase("hashtable")) {
                Hashtable<String, String> ht = (Hashtable<String, String>) data;
                if (ht == null) {
                    Message msg = getParentScreen().mHandler.obtainMessage(2, -183, -183,
                            getString(R.string.img_upload_failed));
                    getParentScreen().mHandler.sendMessage(msg);

                } else {
                    String result = ht.get("extra_info");
                    // A missing or blank extra_info counts as a failed upload.
                    if (result == null
                            || (result != null && result.trim().length() <= 0)) {
                        Message msg = getParentScreen().mHandler.obtainMessage(2, -183, -183,
                                getString(R.string.img_upload_failed));

                        getParentScreen().mHandler.sendMessage(msg);
                    } else {
                        // The server reply is JSON in extra_info. jobj.getString throws when the
                        // profile-image-URL key is absent. The catch below then shows the failure
                        // toast.
                        JSONObject jobj = new JSONObject(result);

                        String errorMsg = getString(R.string.img_upload_failed);
                        // Success needs the fragment's view to still exist and a returned URL that
                        // differs from the error_txt value; otherwise the server's errorMsg text,
                        // when present, replaces the generic failure message.
                        if (getView() != null && jobj.getString(getString(R.string.profile_image_url)) != null
                                && !jobj.getString(getString(R.string.profile_image_url))
                                .equalsIgnoreCase(getString(R.string.error_txt))) {
                            BitmapDrawable bd = new BitmapDrawable(getResources(),
                                    Utility.getDrawableFromPath(imagePath));
                            String imageUrl = jobj.getString(getString(R.string.profile_image_url));
                            photoView.setImageURI(Utility.convertToHDImage(imageUrl));
                            // Storing the URL in the tag is what makes getData send the newly
                            // uploaded image.
                            photoView.setTag(imageUrl);
                            // Only local files under the temp folder path, such as camera
                            // captures, are deleted once uploaded.
                            if (imagePath.contains(getString(R.string.sdcard_temp_folder_path))) {
                                FileUtility.deleteFile(requireContext(), imagePath);
                            }
                        } else {
                            try {
                                if (jobj.getString("errorMsg") != null)
                                    errorMsg = jobj.getString("errorMsg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Message msg = getParentScreen().mHandler.obtainMessage(2, -183, -183,
                                    errorMsg);
                            getParentScreen().mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("JSONERROR", e.getMessage());
            getParentScreen().mHandler.sendMessage(getParentScreen().mHandler.obtainMessage(2, -183, -183,
                    getString(R.string.img_upload_failed)));
        }
        // Reached whether the upload succeeded or not, so the uploading flag always clears and the
        // form is marked changed.
        isPhotoUploading = false;
        isDirty = true;
    }

    /**
     * Checks the form before saving. A blank name fails first. With no dates it passes. A start
     * with no completion passes, a completion with no start fails, and a completion before the
     * start fails.
     */
    public boolean validate() {
        String errorMsg = "";
        if (teamNameEdit.getText().toString().trim().length() == 0) {
            teamNameEdit.requestFocus();
            errorMsg = getParentScreen().getString(R.string.str_enter_name);
        } else {
            // Same seconds strings as getData, so validation and submission see identical values.
            String startDateStr = startDateView.getText().equals(getString(R.string.not_specified)) ? ""
                    : startDate != null ? startDate.getTime() / 1000 + "" : "";
            String endDateStr = completionDateView.getText().equals(getString(R.string.not_specified)) ? ""
                    : completionDate != null ? completionDate.getTime() / 1000 + "" : "";

            if (startDateStr.isEmpty() && endDateStr.isEmpty()) {
                return true;
            }

            // Passes when there is no end date, when both labels show the same day, or when end ≥
            // start as strings. For equal-length second counts this is numeric order: start
            // "1000000200" and end "1000000100" compare below zero and give the end date error.
            if (endDateStr.isEmpty() || completionDateView.getText().equals(startDateView.getText()) || endDateStr.compareTo(startDateStr) >= 0) {
                // An empty start string compares below any end string, so a lone completion date
                // enters this branch and is rejected here.
                if (!endDateStr.isEmpty() && startDateStr.isEmpty()) {
                    errorMsg = getParentScreen().getString(R.string.str_startdate_error);
                } else {
                    return true;
                }
            } else {
                errorMsg = getParentScreen().getString(R.string.str_enddate_error);
            }
        }

        // Any collected message is shown as a toast and makes validation fail.
        if (!errorMsg.isEmpty()) {
            MAToast.makeText(getParentScreen(), errorMsg, Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

}
