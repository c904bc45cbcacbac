/*
 * Previews the chosen GIF full size. getInstance stores the gallery items under "captured_list".
 * On the first onCreateView, the first item's sdcardPath is loaded through Fresco, fitted to the
 * view and played automatically, and a GifPreviewControllerListener tied to this fragment receives
 * the load events. A credit label is filled from an HTML string resource.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.util.ArrayList;

public class GifPreviewFragment extends Fragment {

    View rootView;
    private GifListActivity activity;
    private ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
    private SimpleDraweeView previewImage;


    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The view is built once for each instance; later calls return the same view without
        // loading again.
        if (rootView == null) {

            rootView = inflater.inflate(
                    R.layout.gif_preview, container, false);
            previewImage = (SimpleDraweeView) rootView.findViewById(R.id.priview_img);
            TextView tenorIcon = (TextView) rootView.findViewById(R.id.tenor_icon);
            // The host must be a GifListActivity; it supplies the credit string.
            if (activity == null) {
                activity = (GifListActivity) getActivity();
            }
            tenorIcon.setText(KUtility.INSTANCE.fromHtml(activity.getString(R.string.str_powered_by_tenor)));
            Bundle bundle = this.getArguments();
            if (bundle != null)
                capturedList = (ArrayList<CustomGalleryItem>) bundle
                        .getSerializable("captured_list");


                // Only the first item in the list is previewed.
                CustomGalleryItem file = capturedList.get(0);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .build();

                GifPreviewControllerListener controllerListener = new GifPreviewControllerListener(this);
                // The URI is taken as is from sdcardPath, which for GIF items holds a remote URL
                // rather than a file path.
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(file.sdcardPath)
                        .setControllerListener(controllerListener)
                        .setAutoPlayAnimations(true)
                        .build();
                previewImage.setHierarchy(hierarchy);
                previewImage.setController(controller);



        }

        return rootView;
    }


    public static GifPreviewFragment getInstance(
            final ArrayList<CustomGalleryItem> customGalleryItems) {
        GifPreviewFragment myFragment = new GifPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("captured_list", customGalleryItems);
        myFragment.setArguments(args);
        return myFragment;
    }

}
