/*
 * Handles taps on the GIF grid: it flags the host activity that an item was clicked, then opens
 * the GIF at the tapped adapter position.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.recycler.RecyclerItemClickListener;

class GifGridItemClickListener implements RecyclerItemClickListener.OnItemClickListener
{
     final GifGridfragment gridFragment;

      GifGridItemClickListener(GifGridfragment gridfragment) {
          this.gridFragment = gridfragment;
     }

     @Override
     public void onItemClick(View view, int position) {
          gridFragment.getHostActivity().isItemClick = true;
          GifGridfragment.openGif(gridFragment, gridFragment.adapter.getItem(position));
     }
}
