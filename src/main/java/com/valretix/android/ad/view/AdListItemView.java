/*
 * Builds one ad list row in code: a fixed-height RelativeLayout holding a rounded icon, a one-line
 * title, a two-line description, an arrow image, and a right-hand column with a clickable button
 * above an action label. The constructor builds the view tree once. bindProduct then finds the
 * children by their fixed ids, fills the texts from the product's Ad, chooses the button look and
 * label, and starts an async icon load. For downloadable products the label comes from
 * getActionType, which parses the click type JSON and asks AdPlugin for a download state, and from
 * setActionText, which maps that state to a string key.
 */
package com.valretix.android.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Ad;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.android.ad.image.RoundedCornerProcessor;
import com.valretix.image.display.DisplayOptions;
import com.valretix.lib.util.DisplayUtils;

import org.json.JSONObject;

final class AdListItemView extends RelativeLayout {
	private Context context;
	/**
	 * Fixed ids given to the children through setId, so RelativeLayout rules and findViewById can
	 * refer to siblings; they only need to be distinct within this row.
	 */
	private final static int ICON_ID = 100, TITLE_ID = 101, DESC_ID = 102, BUTTON_ID = 103, ACTION_TEXT_ID = 104,
			BUTTON_LAYOUT_ID = 105, ARROW_ID = 106, DIVIDER_ID = 107;

	private final static int ICON_SIZE = 90;

	private final static int ITEM_ICON_SIZE = ICON_SIZE;

	/**
	 * Sizes are in dp and are scaled by density before use: at density 2.0 the row is 116 * 2 =
	 * 232 px tall and the icon is 90 * 2 = 180 px square.
	 */
	private final static int ITEM_HEIGHT = 116;

	private RelativeLayout contentLayout;

	String slotId;

	public AdListItemView(Context context, String slotId) {
		super(context);
		this.context = context;
		// The layout is built before slotId is assigned, so slotId is still null while buildLayout
		// runs.
		buildLayout(context);
		this.slotId = slotId;
	}

	private void buildLayout(Context context) {
		final float dipScale = DisplayUtils.getDensity(context);

		RelativeLayout contentLayout = createItemLayout(context);

		this.contentLayout = contentLayout;

		// The outer view only wraps contentLayout, which bindProduct later searches for the
		// children.
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (dipScale * ITEM_HEIGHT));
		this.addView(contentLayout, params);
	}

	private RelativeLayout createItemLayout(Context context) {
		final AdPlugin resProvider = AdPlugin.getInstance();
		// Opaque grays: the darker one is used for the title and action label, the lighter one for
		// the description.
		final int titleColor = Color.argb(255, 51, 51, 51), descColor = Color.argb(255, 153, 153, 153);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundDrawable(resProvider.getDrawable("valretix_list_item_bg.9.png"));
		final float dipScale = DisplayUtils.getDensity(context);
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundDrawable(resProvider.getDrawable("valretix_default_icon.png"));
		imageView.setId(ICON_ID);
		LayoutParams params = new LayoutParams((int) (dipScale * ITEM_ICON_SIZE), (int) (dipScale * ITEM_ICON_SIZE));
		params.addRule(ALIGN_PARENT_LEFT);
		// The icon is centered vertically, and it also carries a 13 dp top margin.
		params.addRule(CENTER_VERTICAL);
		params.leftMargin = (int) (dipScale * 12);
		params.topMargin = (int) (dipScale * 13);
		relativeLayout.addView(imageView, params);
		final ImageView linkLine = new ImageView(context);
		// The divider starts out GONE and is anchored to the bottom edge, so it takes no space
		// unless it is made visible.
		linkLine.setVisibility(View.GONE);
		linkLine.setId(DIVIDER_ID);
		linkLine.setBackgroundDrawable(resProvider.getDrawable("valretix_linkonepx.png"));
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lineParams.addRule(ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(linkLine, lineParams);
		LinearLayout actionLayout = new LinearLayout(context);
		actionLayout.setId(BUTTON_LAYOUT_ID);
		actionLayout.setGravity(Gravity.CENTER);
		actionLayout.setOrientation(LinearLayout.VERTICAL);
		// The action column has a fixed width of 100 dp and is pinned to the right edge, with the
		// button and its label stacked and centered inside it.
		params = new LayoutParams((int) (dipScale * 100), LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		params.rightMargin = (int) (dipScale * 5);
		relativeLayout.addView(actionLayout, params);
		StateTextView actionButton = new StateTextView(this.context);
		actionButton.setClickable(true);
		actionButton.setId(BUTTON_ID);
		actionLayout.addView(actionButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView actionDescText = new TextView(this.context);
		actionDescText.setId(ACTION_TEXT_ID);
		actionDescText.setTextSize(14.0F);
		actionDescText.setTextColor(titleColor);
		actionDescText.setLines(1);
		actionDescText.setTypeface(Typeface.create("", Typeface.BOLD));
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		descParams.topMargin = (int) (dipScale * 5);
		actionLayout.addView(actionDescText, descParams);
		ImageView linkImage = new ImageView(this.context);
		linkImage.setBackgroundDrawable(resProvider.getDrawable("valretix_link_light.png"));
		linkImage.setId(ARROW_ID);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The arrow sits left of the action column. The title and description are bounded between
		// the icon and this arrow, so their width is whatever space remains and long text is
		// ellipsized.
		params.addRule(LEFT_OF, BUTTON_LAYOUT_ID);
		params.addRule(CENTER_VERTICAL);
		params.rightMargin = (int) (dipScale * 5);
		relativeLayout.addView(linkImage, params);
		final TextView titleText = new TextView(context);
		titleText.setTextSize(20.0F);
		titleText.setTextColor(titleColor);
		titleText.setSingleLine();
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setId(TITLE_ID);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (dipScale * 10);
		params.topMargin = (int) (dipScale * 10);
		params.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
		params.addRule(LEFT_OF, ARROW_ID);
		relativeLayout.addView(titleText, params);
		final TextView descText = new TextView(context);
		descText.setId(DESC_ID);
		descText.setTextSize(14.0F);
		descText.setTextColor(descColor);
		// setLines(2) fixes the height at two lines whatever the text length, which keeps every
		// row the same shape.
		descText.setLines(2);
		descText.setEllipsize(TextUtils.TruncateAt.END);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (dipScale * 10);
		params.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
		params.addRule(RelativeLayout.BELOW, TITLE_ID);
		params.addRule(LEFT_OF, ARROW_ID);
		relativeLayout.addView(descText, params);
		return relativeLayout;
	}

	/**
	 * Expects p to be non-null; its ad_info_detail is dereferenced below, and the button column is
	 * used without a null check.
	 */
	public final void bindProduct(final Product p) {
		this.setVisibility(View.VISIBLE);
		Ad ad = p.ad_info_detail;

		if (contentLayout != null) {
			ImageView iconImage = (ImageView) contentLayout.findViewById(ICON_ID);
			TextView title = (TextView) contentLayout.findViewById(TITLE_ID);
			TextView desc = (TextView) contentLayout.findViewById(DESC_ID);
			View buttonLayout = contentLayout.findViewById(BUTTON_LAYOUT_ID);
			StateTextView button = (StateTextView) buttonLayout.findViewById(BUTTON_ID);
			// A new listener is attached on each bind and replaces the earlier one, so a reused
			// row reports the product it currently shows.
			button.setOnClickListener(new ProductClickListener(this, p));
			TextView buttonText = (TextView) buttonLayout.findViewById(ACTION_TEXT_ID);
			final AdPlugin resProvider = AdPlugin.getInstance();

			if (title != null && desc != null) {
				title.setText(p.ad_info_detail.ad_name);
				desc.setText(p.ad_info_detail.ad_desc);

				// If the product's package is already installed, only the label changes. The
				// button backgrounds are not set in this branch.
				if (DisplayUtils.isAppInstalled(this.context, p.product_package)) {
					buttonText.setText(AdPlugin.getInstance().getString("ad_list_action_des_4"));
				} else {
					// The ad's own click type object is preferred, and the product's is used when
					// the ad's is null or empty. getActionType repeats the same choice.
					String clickType = TextUtils.isEmpty(p.ad_info_detail.ad_click_type_object) ? p.click_type_object
							: p.ad_info_detail.ad_click_type_object;

					// Downloadable products carry an md5 in their click type object
					if (clickType.contains("md5")) {
						button.setBackgrounds(resProvider.getDrawable("valretix_btn_download_normal.png"),
								resProvider.getDrawable("valretix_btn_download_down.png"));

						int actionType = getActionType(p);
						setActionText(actionType, buttonText);
					} else {
						button.setBackgrounds(resProvider.getDrawable("valretix_btn_see_normal.png"),
								resProvider.getDrawable("valretix_btn_see_down.png"));
						buttonText.setText(resProvider.getString("ad_list_action_des_2"));
					}
				}
			}

			// Each text is set whenever its own view is present, independent of the combined check
			// above.
			if (title != null) {
				title.setText(ad.ad_name);
			}

			if (desc != null) {
				desc.setText(ad.ad_desc);
			}

			if (iconImage != null) {
				// The default icon shows while loading and on failure. resetBeforeLoading clears
				// an icon left from an earlier bind, results are cached in memory and on disk, and
				// corners are rounded with radius 20.
				final DisplayOptions options = new DisplayOptions.Builder()
						.setLoadingImage(resProvider.getDrawable("valretix_default_icon.png"))
						.setEmptyImage(null)
						.setFailImage(resProvider.getDrawable("valretix_default_icon.png"))
						.resetBeforeLoading(true)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.setProcessor(new RoundedCornerProcessor(20))
						.build();
				ImageLoader.getInstance(this.context).displayImage(ad.ad_pic_url, iconImage, options);
			}
		}
	}

	/**
	 * Maps a download state to a label key: 1, 2 and 5 give des_1, 3 gives des_5, and 4 gives
	 * des_6. Any other value leaves the label text unchanged.
	 */
	private static void setActionText(int actionType, TextView buttonText) {
		switch (actionType) {
		case 1:
			buttonText.setText(AdPlugin.getInstance().getString("ad_list_action_des_1"));
			break;
		case 2:
			buttonText.setText(AdPlugin.getInstance().getString("ad_list_action_des_1"));
			break;
		case 3:
			buttonText.setText(AdPlugin.getInstance().getString("ad_list_action_des_5"));
			break;
		case 4:
			buttonText.setText(AdPlugin.getInstance().getString("ad_list_action_des_6"));
			break;
		case 5:
			buttonText.setText(AdPlugin.getInstance().getString("ad_list_action_des_1"));
			break;
		default:
			break;
		}
	}

	// Looks up the download state of the product's file; 1 when it cannot be determined
	private static int getActionType(final Product p) {
		String clickType = TextUtils.isEmpty(p.ad_info_detail.ad_click_type_object) ? p.click_type_object
				: p.ad_info_detail.ad_click_type_object;
		// Stays 1 when the key is absent, the JSON does not parse, or the state is not an integer;
		// for example, a state of "3" yields 3, which setActionText shows as des_5.
		int actionType = 1;
		try {
			JSONObject json = new JSONObject(clickType);
			// Only a nested inner_install_manage object with a file_md5 leads to a download state
			// lookup, keyed by that md5 and the product URL.
			if (json.has("inner_install_manage")) {
				JSONObject obj = (JSONObject) json.get("inner_install_manage");
				String file_md5 = obj.getString("file_md5");
				String state = AdPlugin.getInstance().getDownloadState(file_md5, p.product_url);
				actionType = Integer.parseInt(state);
			}
		} catch (Exception e) {
			// Failures are printed and not rethrown, so the default of 1 is returned.
			if (AdConstants.debugEnabled) {
				e.printStackTrace();
			}
			e.printStackTrace();
		}
		return actionType;
	}

}
