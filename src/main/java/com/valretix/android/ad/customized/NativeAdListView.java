/*
 * Stacks the preload views of several NativeAdItems vertically in one template. bindViews creates
 * listContainer inside the inherited contentLayout, and the constructor then fills it with one
 * full-width row per item from buildPreloadView.
 */
package com.valretix.android.ad.customized;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * List view for native.
 */
public final class NativeAdListView extends BaseNativeTemplate {

	private LinearLayout listContainer;
	private List<NativeAdItem> items;

	/**
	 * Create a new instance of NativeAdListView object.
	 * 
	 * @param context the context
	 * @param items a list of NativeAdItem object
	 */
	public NativeAdListView(Context context, List<NativeAdItem> items) {
		// The height is 116 per item, so 3 items give 348; a null list uses WRAP_CONTENT.
		super(context, 456, (items == null? ViewGroup.LayoutParams.WRAP_CONTENT
				: items.size() * 116));
		this.items = items;
		this.context = context;
		// Uses the listContainer created by bindViews, so that container must exist before this
		// line runs.
		listContainer.removeAllViews();
		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			// The cast needs context to be an Activity; any other Context throws
			// ClassCastException.
			View templateView = this.items.get(i).buildPreloadView(
					(Activity) context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			listContainer.addView(templateView, lp);
		}
	}

	@Override
	protected final void bindViews(Context context) {
		listContainer = new LinearLayout(context);
		listContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, scaledSize);
		// scaledSize comes from the base class and sets the container height.
		contentLayout.addView(listContainer, containerParams);
	}

	/**
	 * Same steps as bindViews; running it after bindViews would add a second container and point
	 * listContainer at it.
	 */
	private void setupLayout(Context context) {
		listContainer = new LinearLayout(context);
		listContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, scaledSize);
		contentLayout.addView(listContainer, containerParams);
	}

	/**
	 * Rebuilds the rows the same way as the constructor, clearing listContainer first so rows are
	 * not duplicated.
	 */
	private void refreshItems(Context context) {
		listContainer.removeAllViews();
		for (int i = 0; items != null && i < items.size(); i++) {
			View templateView = items.get(i).buildPreloadView(
					(Activity) context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			listContainer.addView(templateView, lp);
		}
	}

	/**
	 * Leaves the rows unchanged; they are built only by the constructor loop or refreshItems.
	 */
	@Override
	public final void refresh() {
		
	}

}
