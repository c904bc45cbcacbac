/*
 * Shows a post alert in a dialog that cannot be cancelled, then reports its acknowledgement. The
 * post id comes from the "postID" argument. The title, header colour, optional icon or image, and
 * HTML description all come from the shared Cache.currentAlertPostDetails map. onCreateView looks
 * up every view field and only then calls setData, which fills them, so that order must hold. The
 * acknowledge button calls acknowledgeAlert, which dismisses the dialog, clears the shared map and
 * sends the acknowledgement with the stored post id. The description's web view gets the session
 * cookie, and any link it follows is sent to an external ACTION_VIEW intent.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;

import java.util.HashMap;
import java.util.Locale;

public class PostAlertDialog extends DialogFragment {

    /**
     * Header view; setData colours it from "alert_title_color" when that value starts with "#".
     */
    TextView dialogTitleView;
    /**
     * Stays empty unless the arguments hold "postID". acknowledgeAlert sends whatever value is
     * here.
     */
    private String postId = "";
    private TextView titleView;
    private TextView iconView;
    private WebView webView;
    private SimpleDraweeView imageView;

    /**
     * Dismisses first, then swaps in an empty map so later readers of
     * Cache.currentAlertPostDetails find no stale alert, then sends the acknowledgement. The cast
     * requires the host activity to be a BaseActivity.
     */
    public static void acknowledgeAlert(PostAlertDialog alertPostDialog, View v) {
        alertPostDialog.dismiss();
        Cache.currentAlertPostDetails = new HashMap<>();
        BaseActivity baseActivity = (BaseActivity) alertPostDialog.getActivity();
        RequestUtility.sendAckForAlertPost(baseActivity, alertPostDialog.postId);
    }

    /**
     * Aspect ratio is width divided by height, so an 800x400 image gives 2.0 and the view's height
     * follows its width. Null info leaves the ratio unchanged.
     */
    static void updateImageAspectRatio(PostAlertDialog dialog, SimpleDraweeView imageView, ImageInfo imageInfo) {
        if (imageInfo != null) {
            imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set in onCreate, before the dialog is built, so the style takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomAlertRoundCornerDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View alertDialog = inflater.inflate(R.layout.alert_post_dialog_layout, container, false);

        titleView = (TextView) alertDialog.findViewById(R.id.alertTitle);
        webView = (WebView) alertDialog.findViewById(R.id.alertMsgView);
        Button acknowledgeBtn = alertDialog.findViewById(R.id.alertAckBtn);
        acknowledgeBtn.setBackgroundTintList(MAThemeUtil.INSTANCE.getLastBtnColorState(ContextCompat.getColor(requireContext(), R.color.compose_final_action_color), ContextCompat.getColor(requireContext(), R.color.grey)));
        imageView = (SimpleDraweeView) alertDialog.findViewById(R.id.alertImageView);
        iconView = (TextView) alertDialog.findViewById(R.id.infoIcon);

        dialogTitleView = alertDialog.findViewById(R.id.dialog_title);
        // Fills str_alert_formatted with ConfigurationCache.domainUIName.
        dialogTitleView.setText(String.format(getString(R.string.str_alert_formatted), ConfigurationCache.domainUIName));

        // Runs after every view field above is assigned, because setData writes to all of them.
        setData();
        acknowledgeBtn.setOnClickListener(v -> acknowledgeAlert(this, v));
        // With both flags off, neither back nor an outside tap closes the dialog, so within this
        // code only the acknowledge button dismisses it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setData()
    {
        Bundle bundleData = getArguments();

        if (bundleData != null) {
            if (bundleData.containsKey("postID")) {
                postId = bundleData.getString("postID");
            }
        }

        final Context mContext = getContext();

        // Returns when detached from a context. postId has already been read, but no view is
        // filled.
        if(mContext == null)
            return;

        String colorCode = Cache.currentAlertPostDetails.get("alert_title_color");
        // Color.parseColor accepts forms such as "#RRGGBB". Text that starts with "#" but is
        // malformed throws from here.
        if(colorCode!=null && !colorCode.isEmpty() && colorCode.startsWith("#")) {
            int appeneration=Color.parseColor(colorCode);
            dialogTitleView.setBackgroundColor(appeneration);
            dialogTitleView.setTextColor(UiUtility.getContrastColor(appeneration));
        }

        titleView.setText(KUtility.INSTANCE.fromHtml(Cache.currentAlertPostDetails.get("title")));

        // Expected as "icon:background:text", e.g. "name:#FF0000:#FFFFFF" gives a red background
        // with white text. Fewer than three parts or a bad colour throws into the catch. The icon
        // stays visible with whatever was applied before the failure.
        String iconProperties = Cache.currentAlertPostDetails.get("icon_properties");
        if (iconProperties != null && !iconProperties.isEmpty()) {
            iconView.setVisibility(View.VISIBLE);
            try {
                String[] iconAttributes = iconProperties.split(":");
                String icon = iconAttributes[0];
                String colorIcon = iconAttributes[1];
                String colorTxt = iconAttributes[2];
                iconView.setBackgroundColor(Color.parseColor(colorIcon));
                iconView.setTextColor(Color.parseColor(colorTxt));
                iconView.setTypeface(TextDrawable.getFont(mContext, icon));
                iconView.setText(Utility.getStringResourceByName(mContext, icon));

            } catch (Exception ignored) {
            }
        } else if (Cache.currentAlertPostDetails.get("image_url") != null && !Cache.currentAlertPostDetails.get("image_url").isEmpty()) {
            // Reached only when "icon_properties" is missing or empty, so an icon always wins over
            // an image.
            imageView.setVisibility(View.VISIBLE);
            // The ratio is updated on both intermediate and final images, so the view fits each
            // stage as it arrives.
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    updateImageAspectRatio(PostAlertDialog.this, imageView, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    updateImageAspectRatio(PostAlertDialog.this, imageView, (ImageInfo) imageInfo);
                }
            };

            // The placeholder_1 drawable is the low-resolution request shown while image_url
            // loads. Passing the old controller lets Fresco reuse it, and a failed load keeps the
            // last image shown.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(getContext(), R.drawable.placeholder_1))).setImageRequest(ImageRequest.fromUri(Cache.currentAlertPostDetails.get("image_url"))). setOldController(imageView.getController()).setAutoPlayAnimations(true).setRetainImageOnFailure(true);

            AbstractDraweeController controller = builder.setControllerListener(controllerListener).build();
            if (controller != null) {
                imageView.setController(controller);
            }
        }

        // The session cookie is stored against Engage.url before loading, so requests made by the
        // description page carry it.
        CookieSyncManager.createInstance(getContext()).startSync();
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        String cookie = Utility.getCookie();
        if (cookie != null) {
            mCookieManager.setCookie(Engage.url, cookie + " ; Domain=" + Engage.url);
            CookieSyncManager.getInstance().sync();
        }

        String mimeType = "text/html";
        String encoding = "UTF-8";
        String dText = Cache.currentAlertPostDetails.get("description");

        // The description is loaded as UTF-8 HTML with a null base URL.
        webView.loadDataWithBaseURL(null, dText, mimeType, encoding, null);
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CookieSyncManager.createInstance(getContext()).startSync();
                CookieManager mCookieManager = CookieManager.getInstance();
                mCookieManager.setAcceptCookie(true);
                String cookie = Utility.getCookie();
                if (cookie != null && url != null) {
                    if (isEngageHost(url))
                        mCookieManager.setCookie(url, cookie);
                    mCookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);
                    CookieSyncManager.getInstance().sync();
                }
                mCookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                if (getActivity() != null)
                    ((BaseActivity) getActivity()).isActivityPerformed = true;
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Case-insensitive host check that allows either an exact match or a subdomain. With base
     * "example.com", "a.example.com" passes and "badexample.com" fails, because the suffix must
     * include the dot. A null host or an empty base returns false.
     */
    private static boolean isEngageHost(String url) {
        String host = Uri.parse(url).getHost();
        String base = Engage.url;
        if (host == null || base == null || base.isEmpty())
            return false;
        host = host.toLowerCase(Locale.ROOT);
        base = base.toLowerCase(Locale.ROOT);
        return host.equals(base) || host.endsWith("." + base);
    }
}
