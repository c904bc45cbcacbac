/*
 * Keeps the GIF pager's navigation and paging in step. It records the scrolled page, shows the
 * prev and next buttons except at the ends, and asks for more GIFs when the selected page starts
 * past the items already loaded.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;

class GifListPageChangeListener implements ViewPager.OnPageChangeListener
{
     final GifListActivity activity;

      GifListPageChangeListener(GifListActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          // This runs on every scroll frame, so fragmentPos follows the page being dragged, not
          // just the settled one.
          activity.fragmentPos = position;
     }

     @Override
     public void onPageSelected(int position) {
          if (position == 0) {
               activity.prevButton.setVisibility(View.GONE);
          } else {
               activity.prevButton.setVisibility(View.VISIBLE);
          }

          // With a single page, both prev and next are hidden.
          if (activity.pagerAdapter.getCount() - 1 == position) {
               activity.nextButton.setVisibility(View.GONE);
          } else {
               activity.nextButton.setVisibility(View.VISIBLE);
          }

          // Page index times items per page gives the first item on that page. For example, page 3
          // with 20 per page starts at item 60, so a fetch starts when 60 or fewer GIFs are
          // loaded.
          position = position *  activity.CONSTANT_PER_PAGE;

          // The mode picks the list: Cache.gifUrl for trending, searchGifUrl for search. An empty
          // list never triggers a fetch here.
          if (activity.gifMode == activity.CONSTANT_TRENDING && Cache.gifUrl.size() != 0) {
               if (Cache.gifUrl.size() <= position) {
                    activity.getTrendingData();
               }
          } else if (activity.gifMode == activity.CONSTANT_SEARCH && activity.searchGifUrl.size() != 0) {
               if (activity.searchGifUrl.size() <= position) {
                    activity.searchData();
               }
          }
     }

     @Override
     public void onPageScrollStateChanged(int state) {

     }
}
