/*
 * Shows a shareable link for a cached document or folder, or for a wiki, and lets the user copy it
 * or send it by share sheet, email or SMS. onCreate reads the link, document id and wiki flag from
 * the launching intent's extras. It then looks the document up in the master cache and then the
 * search cache, and fills the name, icon and description views. Only the wiki case hides the
 * share, SMS and email buttons. The click handler sends the stored docLink, and the activity joins
 * the push service between onResume and onStop.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextDrawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareDocumentLink extends EngageBaseActivity implements IPushNotifier {

    /**
     * Static weak reference to the current instance; it is reset on every onCreate and used as the
     * Context and click listener throughout.
     */
    private static WeakReference<ShareDocumentLink> activityRef;
    /**
     * Link text that every button hands out; it stays empty when the intent carries no extras.
     */
    private String docLink = "";
    private String docId = "";
    private TextView fileNameView;
    private boolean fromWiki;
    private String wikiName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);

        setContentView(R.layout.share_doc_link_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.ViewIds.headerBar);
        MAToolBar toolBar = new MAToolBar(activityRef.get(), toolbar);
        toolBar.setActivityName(getString(R.string.str_get_link), activityRef.get(), true);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Concatenating with an empty string means a missing extra becomes the literal text
            // "null" rather than a null reference.
            docLink = "" + extras.getString("docLink");
            docId = extras.getString("docId", "");
            fromWiki = extras.getBoolean("fromWiki");
            wikiName = "" + extras.getString("wiki_name");
            docLink = "" + extras.getString("docLink");

            // A document id takes precedence over the wiki flag; with neither, the activity
            // finishes at once.
            if (!docId.isEmpty()) {

                // The master cache is tried first; the search-result cache is only a fallback for
                // documents reached through search.
                AdvancedDocument bean = DocsCache.masterDocsList.get(docId);

                //Get SearchedFile
                if (bean == null) {
                    bean = DocsCache.searchDocsList.getElement(docId);
                }

                if (bean != null) {
                    fileNameView = findViewById(R.ViewIds.file_name_view);
                    fileNameView.setText(bean.name);


                    //placeholder of ProfileImage
                    SimpleDraweeView profilePicView = findViewById(R.ViewIds.profile_img);

                    // Folders get a font icon drawn on the folder colour at 35dp, with text size
                    // half the pixel size, in place of any image.
                    if (bean.isFolder) {
                        profilePicView.setImageURI(Uri.EMPTY);
                        int dp = UiUtility.dpToPx(activityRef.get(), 35);
                        TextDrawable drawable = TextDrawable.createDrawableWithoutBold(activityRef.get(),
                                "fal_fa_folder",
                                dp / 2.0,
                                ContextCompat.getColor(activityRef.get(), R.color.folder_color),
                                dp,
                                ContextCompat.getColor(activityRef.get(), R.color.white),
                                Utility.getPhotoShape(activityRef.get()),
                                false
                        );

                        profilePicView.getHierarchy().setPlaceholderImage(drawable);
                    } else {
                        profilePicView.setImageURI(Uri.EMPTY);
                        // Non-folder entries are cast to MFile to reach their preview URL.
                        MFile mFile = (MFile) bean;
                        // The tag is set before escaping, so it holds the URL as it was cached.
                        profilePicView.setTag(mFile.docPreviewUrl);
                        String userImgURl = mFile.docPreviewUrl;
                        if (userImgURl != null) {
                            // Spaces are escaped and written back into the cached MFile, so later
                            // readers see the escaped URL; for example "my pic.png" becomes
                            // "my%20pic.png".
                            userImgURl = userImgURl.replaceAll(" ", "%20");
                            mFile.docPreviewUrl = userImgURl;
                        }

                        // A remote preview is loaded only for image-type names that have a
                        // non-empty preview URL; other files fall through to a font icon.
                        if (userImgURl != null && !userImgURl.isEmpty() && FileUtility.isImageExtension(bean.name)) {
                            try {
                                final int image = FileUtility.getImageForExtension(bean.name);
                                profilePicView.getHierarchy().setPlaceholderImage(activityRef.get().getResources().getDrawable(image));
                                profilePicView.setImageURI(Uri.parse(userImgURl.replaceAll(" ", "%20")));
                            } catch (Exception e) {
                                final int image = FileUtility.getImageForExtension(bean.name);
                                profilePicView.getHierarchy().setPlaceholderImage(activityRef.get().getResources().getDrawable(image));
                                profilePicView.setImageURI(Uri.EMPTY);
                            }
                        } else {
                            // The returned pair is used as an icon resource id (element 0, passed
                            // by resource name) and a background colour (element 1), drawn at
                            // 40dp.
                            int[] fontAwesome = FileUtility.getFontAwesomeTextExtension(FileUtility.getExtentionOfFile(bean.name));
                            int dp = UiUtility.dpToPx(activityRef.get(), 40);

                            TextDrawable drawable = TextDrawable.createDrawableWithoutBold(activityRef.get(),
                                    getResources().getResourceName(fontAwesome[0]),
                                    dp / 2.0,
                                    fontAwesome[1],
                                    dp,
                                    ContextCompat.getColor(activityRef.get(), R.color.white),
                                    Utility.getPhotoShape(activityRef.get()),
                                    true
                            );

                            profilePicView.setImageDrawable(drawable);
                            profilePicView.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // Document not found in either cache: the screen closes instead of showing an
                    // empty link.
                    isActivityPerformed = true;
                    finish();
                }

                // The null check is repeated because finish() does not stop onCreate, and the
                // description needs the bean's folder flag.
                if (bean != null) {
                    TextView fileDescTxt = findViewById(R.ViewIds.file_desc_txt);
                    // The hint format receives the lower-cased word "folder" or "file" twice, once
                    // for each of its placeholders.
                    fileDescTxt.setText(
                            KUtility.INSTANCE.fromHtml(
                                    String.format(
                                            getString(R.string.file_desc_hint_text),
                                            (getString(bean.isFolder ? R.string.folder : R.string.file)).toLowerCase(),
                                            (getString(bean.isFolder ? R.string.folder : R.string.file)).toLowerCase())
                            )
                    );
                }
            } else if (fromWiki) {
                fileNameView = findViewById(R.ViewIds.file_name_view);
                fileNameView.setText(wikiName);
                fileNameView.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.attachment_grey));

                SimpleDraweeView profilePicView = findViewById(R.ViewIds.profile_img);
                profilePicView.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon);
                profilePicView.setImageURI(Uri.EMPTY);
                TextView fileDescTxt = findViewById(R.ViewIds.file_desc_txt);
                fileDescTxt.setText(KUtility.INSTANCE.fromHtml(getString(R.string.wiki_link_permission)));

                // Only the copy button stays visible for wiki links.
                findViewById(R.ViewIds.share_btn).setVisibility(View.GONE);
                findViewById(R.ViewIds.sms_btn).setVisibility(View.GONE);
                findViewById(R.ViewIds.email_btn).setVisibility(View.GONE);
            } else {
                isActivityPerformed = true;
                finish();
            }
        }

        // Listeners are attached even when finish() was called above; the views exist because the
        // layout was already set.
        findViewById(R.ViewIds.copy_btn).setOnClickListener(activityRef.get());
        findViewById(R.ViewIds.share_btn).setOnClickListener(activityRef.get());
        findViewById(R.ViewIds.email_btn).setOnClickListener(activityRef.get());
        findViewById(R.ViewIds.sms_btn).setOnClickListener(activityRef.get());
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.ViewIds.copy_btn) {
            // The toast appears only when the copy helper reports success.
            if (Utility.copytext(docLink, activityRef.get())) {
                MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), 0);
            }
        } else if (id == R.ViewIds.email_btn) {

            String body = docLink;

            // The flag is set before every launch of another screen or finish in this class.
            isActivityPerformed = true;
            Utility.launchEmailComposer(activityRef.get(), body);
        } else if (id == R.ViewIds.sms_btn) {

            String body = docLink;

            isActivityPerformed = true;
            Utility.sendSMS("", activityRef.get(), body);
        } else if (id == R.ViewIds.share_btn) {
            // A plain-text ACTION_SEND routed through a chooser lets any app that accepts text
            // receive the link.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            isActivityPerformed = true;
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, docLink);

            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.str_share)));
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Push events are received while registered, but nothing is done with them.
     */
    @Override
    public void gotPush(HashMap map) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The push service may not be running yet, so registration is skipped when it is null;
        // onStop mirrors this.
        PushService service = PushService.getPushService();
        if (service != null) {
            service.registerPushNotifier(activityRef.get());
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        PushService service = PushService.getPushService();
        if (service != null) {
            service.unRegisterPushNotifier(activityRef.get());
        }
    }
}
