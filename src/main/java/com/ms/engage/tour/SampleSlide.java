/*
 * Shows one tour page: a layout plus optional message text, image and header, all given as
 * resource ids. The newInstance factories put the ids into the fragment's argument Bundle.
 * onCreate reads back whichever keys are present, and onCreateView inflates the layout and fills
 * only the views that were asked for. Because the ids live in the arguments rather than in
 * constructor fields, the framework can rebuild the fragment with the same content.
 */
package com.ms.engage.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;

public class SampleSlide extends Fragment {

    private int layoutResId;
    /**
     * -1 means not supplied, and onCreateView then leaves the matching view as the layout defines
     * it.
     */
    private int stringResId=-1;
    private int imageResId=-1;
    private int headerNameResId=-1;

    /**
     * Layout only, so text, image and header stay -1.
     */
    public static SampleSlide newInstance(int layoutResId) {
        SampleSlide sampleSlide = new SampleSlide();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    /**
     * Layout and message text, so image and header stay -1.
     */
    public static SampleSlide newInstance(int layoutResId,int stringResId) {
        SampleSlide sampleSlide = new SampleSlide();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putInt("stringresID", stringResId);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    public static SampleSlide newInstance(int layoutResId,int stringResId,int imageResId,int headerNameId) {
        SampleSlide sampleSlide = new SampleSlide();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putInt("stringresID", stringResId);
        args.putInt("imageResource", imageResId);
        args.putInt("headerName", headerNameId);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A key missing from the Bundle leaves its field at the default: -1 for the optional ids
        // and 0 for layoutResId.
        if (getArguments() != null) {
            if(getArguments().containsKey("layoutResId")) {
                layoutResId = getArguments().getInt("layoutResId");
            }
            if(getArguments().containsKey("stringresID")) {
                stringResId = getArguments().getInt("stringresID");
            }
            if(getArguments().containsKey("imageResource")) {
                imageResId = getArguments().getInt("imageResource");
            }
            if(getArguments().containsKey("headerName")) {
                headerNameResId = getArguments().getInt("headerName");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate a layout from a layout resource id.
        View view = inflater.inflate(layoutResId, container, false);
        // Each optional view is filled only when its id was supplied and the inflated layout
        // contains that view, so layouts without it are left unchanged.
        if(stringResId!=-1 && view.findViewById(R.id.msg_desc_id)!=null) {
            ((TextView) view.findViewById(R.id.msg_desc_id)).setText(stringResId);
        }
        if(imageResId!=-1 && view.findViewById(R.id.inroImage)!=null) {
            ((ImageView) view.findViewById(R.id.inroImage)).setImageDrawable(ContextCompat.getDrawable(getContext(),imageResId));
        }
        if(headerNameResId!=-1 && view.findViewById(R.id.inroHeaderName)!=null) {
            ((TextView) view.findViewById(R.id.inroHeaderName)).setText(getString(headerNameResId));
        }

        return view;

    }

}
