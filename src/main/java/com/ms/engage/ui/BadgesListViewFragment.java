/*
 * Shows a colleague's badges in a recycler list inside the hosting ColleagueProfileView, switching
 * between the list and a progress loader. onCreateView inflates the views and shows the loader.
 * onResume and refreshBadges both call updateBadges, which reads the colleague from the activity
 * and either binds a new adapter or refreshes the existing one. onDestroyView drops the adapter,
 * so a recreated view gets a fresh one attached.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.Vector;

public class BadgesListViewFragment extends Fragment
{
	public static String TAG = "BadgesListViewFragment";

	private BadgesListAdapter	badgesAdapter;
	private ProgressBar			progressBar;
	private EngageUser			colleague	=	null;

	/**
	 * Caches the host activity on first use; the cast throws if the fragment sits in any other
	 * activity type.
	 */
	private ColleagueProfileView getProfileView()
	{
		if (profileView == null)
			profileView = (ColleagueProfileView) getActivity();

		return profileView;
	}

	private void updateBadges()
	{
		colleague = getProfileView().colleague;
		// A null badges vector becomes an empty one, so any adapter built below always gets a
		// non-null list.
		if (colleague != null && colleague.badges == null)
			colleague.badges = new Vector<>();

		// Binding needs both the colleague and the views from onCreateView; before the view exists
		// both view fields are null and nothing changes.
		if (colleague != null & (badgesList != null & progressBar != null))
		{
			badgesList.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			if (badgesAdapter == null)
			{
				badgesAdapter = new BadgesListAdapter(getProfileView(), getProfileView(), R.layout.badges_list_item, colleague);
				badgesList.setAdapter(badgesAdapter);

			}
			else
			{
				// The existing adapter is handed the colleague again and fully redrawn, since its
				// badges may have changed since the last bind.
				badgesAdapter.setData(colleague);
				badgesAdapter.notifyDataSetChanged();
			}
		}
		else if ((badgesList != null) & (progressBar != null))
		{
			if (colleague != null && colleague.officeCardRequestSent > 1)
			{
				// Show an empty list instead of the loader; this adapter is not kept
				badgesList.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				colleague.badges = new Vector<>();
				BadgesListAdapter emptyAdapter = new BadgesListAdapter(getProfileView(), getProfileView(), R.layout.badges_list_item, colleague);
				badgesList.setAdapter(emptyAdapter);
			}
			else
			{
				// Reached while the colleague is still null, so the loader stays up until a later
				// resume or refresh.
				badgesList.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private EmptyRecyclerView		badgesList;

	private ColleagueProfileView	profileView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.badges_list_layout, container, false);
		badgesList = layout.findViewById(R.id.badges_listview);
		badgesList.setVisibility(View.VISIBLE);
		badgesList.setLayoutManager(new LinearLayoutManager(getActivity()));
		badgesList.setEmptyView(layout.findViewById(R.id.badges_empty_label));
		badgesList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

		progressBar = layout.findViewById(R.id.progressloader);
		progressBar.setVisibility(View.VISIBLE);
		profileView = getProfileView();
		this.colleague = profileView.colleague;
		return layout;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		badgesAdapter = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateBadges();
	}

	public void refreshBadges()
	{
		updateBadges();
	}
}
