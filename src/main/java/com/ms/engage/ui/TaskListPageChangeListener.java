/*
 * Reacts to task pager page changes by reapplying the team filter and remembering the selected
 * page.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

class TaskListPageChangeListener implements ViewPager.OnPageChangeListener
{
     final TaskListNewScreen screen;

      TaskListPageChangeListener(TaskListNewScreen screen)
     {
          this.screen=screen;
     }

     @Override
     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
     }

     @Override
     public void onPageSelected(int position)
     {
          // With no current task fragment nothing happens, so the page is neither filtered nor
          // saved.
          if (screen.getCurrentTaskFragment() == null) {
          } else {
                 screen.openTeamFilter();

               // The position is kept in currentHeader and persisted as "TASK_SELECTED_POS"; apply
               // writes it in the background.
               SharedPreferences.Editor editor = screen.preferences.edit();
               screen.currentHeader = position;
                editor.putInt("TASK_SELECTED_POS",  screen.currentHeader);
               editor.apply();
          }
     }

     @Override
     public void onPageScrollStateChanged(int state) {
     }
}
