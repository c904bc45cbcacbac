/*
 * Shows one image resource as a tour page: newInstance stores the resource id in the fragment
 * arguments, and onCreateView reads it back into a new ImageView.
 */
package com.ms.engage.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/** A tour slide that is one picture, filling the page. */
public class ReminderIntroSlide extends Fragment {

    /**
     * The id goes in the arguments bundle so it survives when the system recreates the fragment;
     * requireArguments() throws for an instance made any other way.
     */
    public static ReminderIntroSlide newInstance(int imageResId) {
        ReminderIntroSlide slide = new ReminderIntroSlide();
        Bundle args = new Bundle();
        args.putInt("imageResource", imageResId);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(requireContext());
        // FIT_CENTER scales the picture to fit whole and keeps its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(requireArguments().getInt("imageResource"));
        return image;
    }
}
