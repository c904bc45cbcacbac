/*
 * One click listener for two screens, chosen by the constructor used. The bottom menu form passes
 * the grid model, position and holder to BottomMenuAdapter.handleItemClick. The media gallery form
 * passes position, view and sort dialog to MediaGalleryListActivity.applySortByPinned.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ms.imfusion.model.BaseGridModel;

public final class MenuItemClickListener2 implements View.OnClickListener {
	public final int kind;
	public final Object target;
	/**
	 * data and holder change type with kind: a BaseGridModel and MenuViewHolder for 0, a View and
	 * AlertDialog for 1. onClick casts them back by kind.
	 */
	public final Object data;
	public final int position;
	public final Object holder;

	public MenuItemClickListener2(BottomMenuAdapter bottomMenuAdapter, BaseGridModel baseGridModel, int i, BottomMenuAdapter.MenuViewHolder menuViewHolder) {
		kind = 0;
		this.target = bottomMenuAdapter;
		this.data = baseGridModel;
		this.position = i;
		this.holder = menuViewHolder;
	}

	public MenuItemClickListener2(MediaGalleryListActivity mediaGalleryListActivity, int i, View view, AlertDialog alertDialog) {
		kind = 1;
		this.target = mediaGalleryListActivity;
		this.position = i;
		this.data = view;
		this.holder = alertDialog;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 1:
				MediaGalleryListActivity.applySortByPinned((MediaGalleryListActivity) target, position, (View) data, (AlertDialog) holder, view);
				return;
			default:
				BottomMenuAdapter.handleItemClick((BottomMenuAdapter) target, (BaseGridModel) data, position, (BottomMenuAdapter.MenuViewHolder) holder, view);
				return;
		}
	}
}
