/*
 * Page transformer applying one of four fixed animations, chosen at construction, from each page's
 * position as ViewPager reports it: 0 centred, -1 one page left, 1 one page right.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ReaderViewPagerTransformer  implements ViewPager.PageTransformer {
	
	public enum TransformType { FLOW, DEPTH, ZOOM, SLIDE_OVER }

	private final TransformType transformType;

	public ReaderViewPagerTransformer(final TransformType transformType){
		this.transformType = transformType;
	}

	@Override
	public void transformPage(View page, float position) {
		// Scale stays 1 unless a case changes it and is applied to both axes after the switch;
		// FLOW returns early, so it only rotates.
		float scale = 1;
		switch (transformType){
			case FLOW:
				page.setRotationY(position * -30f);
				return;

			case SLIDE_OVER:
				final float alpha;
				float x = 0;
				// Only a page leaving to the left changes: it shrinks towards 0.85, fades to no
				// less than 0.35 and is shifted back to stay in place; at -0.5, scale 0.925, alpha
				// 0.5.
				if (position < 0 && position > -1){
					scale = Math.abs(Math.abs(position) - 1) * 0.14999998f + 0.85f;
					alpha = Math.max(0.35f, 1 - Math.abs(position));
					final float width = page.getWidth();
					if (width * -position > -width)
						x = width * -position;
				}
				else
					alpha = 1;
				page.setAlpha(alpha);
				page.setTranslationX(x);
				break;

			case DEPTH:
				final float a;
				float transX = 0;
				// An entering page on the right is held in place, scaled from 0.75 to 1 and faded;
				// at 0.5, scale 0.875, alpha 0.5.
				if (position > 0 && position < 1){
					scale = (1 - Math.abs(position)) * 0.25f + 0.75f;
					transX = page.getWidth() * -position;
					a = 1 - position;
				}
				else
					a = 1;
				page.setAlpha(a);
				page.setTranslationX(transX);
				break;

			case ZOOM:
				final float al, tx;
				// Alpha maps scale 0.85..1 onto 0.5..1: at position 0.1, scale 0.9, alpha about
				// 0.67.
				if (position >= -1 && position <= 1) {
					scale = Math.max(0.85f, 1 - Math.abs(position));
					final float vertMargin = page.getHeight() * (1 - scale) / 2;
					final float horzMargin = page.getWidth() * (1 - scale) / 2;
					tx = position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2;
					al = (scale - 0.85f) / (1 - 0.85f) * 0.5f + 0.5f;
				} else {
					al = 1;
					tx = 0;
				}
				page.setAlpha(al);
				page.setTranslationX(tx);
				break;
			default:
				return;
		}
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
