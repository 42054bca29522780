/*
 * Builds an ad card for one NativeAdItem in code: a top section with icon, title, subtitle and
 * action button, a wide image whose height follows the screen size, and a footer with rating bars,
 * a players line and a small icon. The constructor fills itemLayout, which bindViews creates
 * inside the inherited contentLayout, and then calls refresh. refresh picks the action button text
 * from the product's click type, install state and download state, and redraws the rating bars
 * from adItem.star. Clicks on the button or image reach adItem.performClick through the two
 * listener classes, and ViewActionCallback, registered by refresh and removed on detach, passes
 * download progress to updateActionText.
 */
package com.valretix.android.ad.customized;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.android.ad.view.StateTextView;
import com.valretix.lib.util.DisplayUtils;

public final class CustomizedAdView extends BaseNativeTemplate {

	/**
	 * Package-visible so the click listeners can reach it. The constructor sets it; the attach and
	 * detach handlers check it for null, while refresh and the constructor read adItem.product
	 * directly.
	 */
	NativeAdItem adItem;

	/**
	 * Side of each square rating icon in dp; at density 2 each icon is 40 px wide and high.
	 */
	private static final int barSizeDp = 20;
	/**
	 * The footer text is positioned RIGHT_OF this id, so barContainer must keep it.
	 */
	private static final int barContainerId = 108;
	// View IDs
	private static final int iconViewId = 100;
	/**
	 * Sibling views in the top RelativeLayout find each other by these ids: the title sits
	 * RIGHT_OF the icon and the subtitle BELOW the title.
	 */
	private static final int titleViewId = 101;
	private static final int subtitleViewId = 102;
	private static final int actionButtonId = 103;
	private static final int contentLayoutId = 104;
	private static final int footerLayoutId = 105;
	private static final int sideViewId = 106;
	// Text Color
	private static final String titleColor = "#3e3e3e";
	private static final String subtitleColor = "#6f6f6f";
	private static final String footerTextColor = "#575757";
	private static final String buttonStartColor = "#14be7d";
	private static final String buttonEndColor = "#10a969";
	// Text Size
	private static final int titleTextSizeSp = 16;
	private static final int subtitleSizeSp = 12;
	// Size
	private static final int titlePaddingDp = 12;// 12dp
	private static final int badgeSizeDp = 40;
	private static final int badgeHeightDp = 20;
	private static final int badgeWidthDp = 40;
	private static final int iconSizeDp = 40;
	private static final int playIconWidthDp = 40;
	private static final int playIconHeightDp = 20;
	private static final int buttonHeightDp = 45;
	private static final int buttonWidthDp = 100;// 100dp
	private static final int baseHeightDp = 130;
	// Margins
	private static final int iconMarginDp = 14;
	private static final int titleLeftMarginDp = 14;
	private static final int subtitleTopMarginDp = 6;
	private static final int buttonMarginDp = 12;// 12dp
	private static final int contentPaddingDp = 12;
	private static final int footerHeightDp = 34;
	private static final int playIconMarginDp = 20;
	private static final int footerMarginDp = 14;
	private static final int bottomPaddingDp = 12;
	private static final int textMarginDp = 14;
	private static final int smallMarginDp = 12;// 12dp
	private static final int contentHeightDp = 94;// 94dp
	// Image View
	private static final float imageWidthRatio = 56 / 100F;
	private static final int imagePaddingDp = 12;
	private static final int imagePaddingSideDp = 12;
	// Components
	private LinearLayout itemLayout;
	private StateTextView actionButton;
	private LinearLayout barContainer;
	// Define
	private static int viewWidth = 456;
	private static int viewHeight = 390;
	private static final int singleLineCount = 1;
	/**
	 * One callback instance per view, so the object refresh adds with addCallback is the same one
	 * onDetachedFromWindow passes to removeCallback.
	 */
	private NativeAdItem.NativeAdCallback actionListener = new ViewActionCallback(this);

	/**
	 * itemLayout is assigned only in bindViews and never in this constructor, so bindViews
	 * must have run before the three addView calls at the end. The body matches setupLayout except
	 * for the final refresh, so change both together.
	 */
	public CustomizedAdView(Context context, NativeAdItem item) {
		// Java runs field initializers, including actionListener, and the adItem assignment below
		// only after super returns, so anything the base constructor calls on this object sees
		// them unset.
		super(context, viewWidth, viewHeight);
		adItem = item;
		Product product = adItem.product;
		AdPlugin plugin = AdPlugin.getInstance();
		// ============Content============
		// Calculate item size.
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (contentHeightDp * density));
		// This local hides the inherited contentLayout field that bindViews fills; here it is only
		// the top section, which ends up inside itemLayout.
		RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setId(contentLayoutId);
		// ======================================
		// =================ICON=================
		ImageView iconView = new ImageView(context);
		iconView.setBackgroundDrawable(plugin
				.getDrawable("valretix_default_icon.png"));
		iconView.setId(iconViewId);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (iconSizeDp * density), (int) (iconSizeDp * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The icon is 40 dp square with a 12 dp gap from the left and top, for example 80 px and
		// 24 px at density 2.
		lp.leftMargin = (int) (contentPaddingDp * density);
		lp.topMargin = (int) (contentPaddingDp * density);
		contentLayout.addView(iconView, lp);
		ImageLoader.getInstance(this.context).display(adItem.iconUrl, iconView);
		// ======================================
		// ==================Action==============
		actionButton = new StateTextView(this.context);
		// Starts empty so that without a product the contains check below is false and the button
		// gets the ad_list_action_des_3 text.
		String clickTypeObject = "";
		// A non-empty click type object in ad_info_detail takes precedence over the one on the
		// product itself. Without a product it stays empty.
		if (product != null && !TextUtils.isEmpty(product.ad_info_detail.ad_click_type_object)) {
			clickTypeObject = product.ad_info_detail.ad_click_type_object;
		} else if (product != null) {
			clickTypeObject = product.click_type_object;
		}
		actionButton.setBackgrounds(
				new ColorDrawable(Color.parseColor(buttonStartColor)),
				new ColorDrawable(Color.parseColor(buttonEndColor)));
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextColor(Color.WHITE);
		// Initial label only; the refresh at the end of the constructor may replace it with the
		// installed or download state text.
		if (clickTypeObject.contains("md5")) {
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_1"));
		} else {
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_3"));
		}
		actionButton.setClickable(true);
		actionButton.setId(actionButtonId);
		RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(
				(int) (buttonWidthDp * density),
				(int) (buttonHeightDp * density));
		// Button clicks go to adItem.performClick through ActionButtonClickListener, the same
		// target as image clicks.
		actionButton.setOnClickListener(new ActionButtonClickListener(this));
		actionLayoutParams.topMargin = (int) (textMarginDp * density);
		actionLayoutParams.rightMargin = (int) (smallMarginDp * density);
		actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		contentLayout.addView(actionButton, actionLayoutParams);
		// ======================================
		// =================TITLE================
		TextView titleView = new TextView(context);
		titleView.setText(adItem.title);
		titleView.setTextSize(titleTextSizeSp);
		titleView.setTextColor(Color.parseColor(titleColor));
		titleView.setSingleLine();
		titleView.setEllipsize(TruncateAt.END);
		titleView.setId(titleViewId);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.leftMargin = (int) (textMarginDp * density);
		titleLayoutParams.topMargin = (int) (playIconMarginDp * density);
		// RIGHT_OF resolves iconViewId among this RelativeLayout's children, so it works only
		// because the icon was given that id and added to the same parent.
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
		contentLayout.addView(titleView, titleLayoutParams);
		// ======================================
		// =================Subtitle=============
		TextView subtitleView = new TextView(context);
		subtitleView.setText(adItem.subtitle);
		subtitleView.setId(subtitleViewId);
		subtitleView.setTextSize(subtitleSizeSp);
		subtitleView.setTextColor(Color.parseColor(subtitleColor));
		subtitleView.setLines(singleLineCount);
		subtitleView.setEllipsize(TruncateAt.END);
		RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleLayoutParams.topMargin = (int) (subtitleTopMarginDp * density);
		subtitleLayoutParams.leftMargin = (int) (textMarginDp * density);
		// Places the subtitle under the title; the title keeps one line with an ellipsis and the
		// subtitle is fixed to one line, so the section's text height does not grow with long
		// strings.
		subtitleLayoutParams.addRule(RelativeLayout.BELOW, titleViewId);
		subtitleLayoutParams.addRule(RelativeLayout.LEFT_OF, sideViewId);
		contentLayout.addView(subtitleView, subtitleLayoutParams);
		// ======================================
		// =================Image================
		RelativeLayout imageLayout = new RelativeLayout(context);
		// Both the wrapper and the image take their height from computeImageHeight, matching the
		// image part that bindViews reserves in the item height.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, computeImageHeight());
		ImageView imageView = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, computeImageHeight());
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Horizontal padding only: 12 dp on each side, 24 px at density 2, with no top or bottom
		// padding.
		imageView.setPadding((int) (imagePaddingDp * density), 0,
				(int) (imagePaddingSideDp * density), 0);
		imageLayout.addView(imageView, imageParams);
		ImageLoader.getInstance(this.context).display(adItem.imageUrl, imageView);
		imageView.setOnClickListener(new ImageClickListener(this));
		// ======================================
		// =================Playing==============
		RelativeLayout playingLayout = new RelativeLayout(context);
		playingLayout.setId(footerLayoutId);
		LinearLayout.LayoutParams playingLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (footerHeightDp * density));
		// Kept in a field because refresh clears and refills it with rating icons after the layout
		// exists.
		barContainer = new LinearLayout(context);
		barContainer.setOrientation(LinearLayout.HORIZONTAL);
		barContainer.setId(barContainerId);
		RelativeLayout.LayoutParams scoreLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		scoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The bars start 20 dp from the footer's left edge.
		scoreLayoutParams.leftMargin = (int) (playIconMarginDp * density);
		playingLayout.addView(barContainer, scoreLayoutParams);
		TextView playingTextView = new TextView(context);
		playingTextView.setTextColor(Color.parseColor(footerTextColor));
		playingTextView.setGravity(Gravity.CENTER_VERTICAL);
		playingTextView.setTextSize(subtitleSizeSp);
		String playingText = "";
		StringBuffer playPrefix = new StringBuffer(AdPlugin.getInstance().getString(
				"ad_native_play1"));
		StringBuffer playSuffix = new StringBuffer(AdPlugin.getInstance().getString(
				"ad_native_play2"));
		// The player count is placed between the two strings loaded by key; the StringBuffers
		// serve only this one concatenation.
		playingText = playPrefix.append(adItem.players).append(playSuffix).toString();
		playingTextView.setText(playingText);
		RelativeLayout.LayoutParams playingTextViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		playingTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,
				barContainerId);
		playingTextViewLayoutParams.leftMargin = (int) (footerMarginDp * density);
		playingLayout.addView(playingTextView, playingTextViewLayoutParams);
		ImageView playingImageView = new ImageView(context);
		playingImageView.setImageDrawable(AdPlugin.getInstance().getDrawable(
				"valretix_icon.png"));
		RelativeLayout.LayoutParams playIconLayoutParams = new RelativeLayout.LayoutParams(
				(int) (playIconWidthDp * density),
				(int) (playIconHeightDp * density));
		// The small icon is pinned to the footer's bottom right corner, independent of the bars
		// and text.
		playIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		playIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		playIconLayoutParams.leftMargin = (int) (footerMarginDp * density);
		playingLayout.addView(playingImageView, playIconLayoutParams);
		// ======================================
		itemLayout.addView(contentLayout, contentLayoutParams);
		itemLayout.addView(imageLayout, imageLayoutParams);
		itemLayout.addView(playingLayout, playingLayoutParams);
		// Applies the install and download state and draws the rating bars; it returns without
		// changes when the item has no product.
		refresh();
	}

	@Override
	protected final void bindViews(Context context) {
		// Height is 130 dp plus the image height; at density 2 with an image height of 524 px that
		// gives 260 + 524 = 784 px, room for the 94 dp top section, the image and the 34 dp
		// footer.
		int itemHeight = (int) (baseHeightDp * density) + computeImageHeight();
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				itemHeight);
		// The 12 dp side margins inset the card from the edges of contentLayout.
		contentLayoutParams.leftMargin = (int) (smallMarginDp * density);
		contentLayoutParams.rightMargin = (int) (smallMarginDp * density);
		itemLayout.setBackgroundDrawable(AdPlugin.getInstance()
				.getDrawable("valretix_list_item_bg.9.png"));
		// This is the inherited contentLayout field, not the constructor's local of the same name.
		contentLayout.addView(itemLayout, contentLayoutParams);
	}

	/**
	 * Compute the image height in supported screen size.
	 *
	 * @return the image view height
	 */
	private int computeImageHeight() {
		// Takes the first value of DisplayUtils.getScreenSize minus 48 dp, scaled by 0.56; with
		// 1080 and density 3: 1080 - 144 = 936, cast to int, times 0.56 = 524.16, truncated to
		// 524.
		int[] screen = DisplayUtils.getScreenSize(context);
		return (int) ((int) (screen[0] - 48 * density) * imageWidthRatio);
	}

	/**
	 * Repeats the constructor's section building without the final refresh. It appends to
	 * itemLayout without clearing it and reassigns actionButton and barContainer, so a later
	 * refresh acts on the newest views.
	 */
	private void setupLayout(Context context) {

		Product product = adItem.product;
		AdPlugin plugin = AdPlugin.getInstance();
		// ============Content============
		// Calculate item size.
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (contentHeightDp * density));
		RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setId(contentLayoutId);
		// ======================================
		// =================ICON=================
		ImageView iconView = new ImageView(context);
		iconView.setBackgroundDrawable(plugin
				.getDrawable("valretix_default_icon.png"));
		iconView.setId(iconViewId);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (iconSizeDp * density), (int) (iconSizeDp * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = (int) (contentPaddingDp * density);
		lp.topMargin = (int) (contentPaddingDp * density);
		contentLayout.addView(iconView, lp);
		ImageLoader.getInstance(this.context).display(adItem.iconUrl, iconView);
		// ======================================
		// ==================Action==============
		actionButton = new StateTextView(this.context);
		String clickTypeObject = "";
		if (product != null && !TextUtils.isEmpty(product.ad_info_detail.ad_click_type_object)) {
			clickTypeObject = product.ad_info_detail.ad_click_type_object;
		} else if (product != null) {
			clickTypeObject = product.click_type_object;
		}
		actionButton.setBackgrounds(
				new ColorDrawable(Color.parseColor(buttonStartColor)),
				new ColorDrawable(Color.parseColor(buttonEndColor)));
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextColor(Color.WHITE);
		if (clickTypeObject.contains("md5")) {
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_1"));
		} else {
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_3"));
		}
		actionButton.setClickable(true);
		actionButton.setId(actionButtonId);
		RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(
				(int) (buttonWidthDp * density),
				(int) (buttonHeightDp * density));
		actionButton.setOnClickListener(new ActionButtonClickListener(this));
		actionLayoutParams.topMargin = (int) (textMarginDp * density);
		actionLayoutParams.rightMargin = (int) (smallMarginDp * density);
		actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		contentLayout.addView(actionButton, actionLayoutParams);
		// ======================================
		// =================TITLE================
		TextView titleView = new TextView(context);
		titleView.setText(adItem.title);
		titleView.setTextSize(titleTextSizeSp);
		titleView.setTextColor(Color.parseColor(titleColor));
		titleView.setSingleLine();
		titleView.setEllipsize(TruncateAt.END);
		titleView.setId(titleViewId);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.leftMargin = (int) (textMarginDp * density);
		titleLayoutParams.topMargin = (int) (playIconMarginDp * density);
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
		contentLayout.addView(titleView, titleLayoutParams);
		// ======================================
		// =================Subtitle=============
		TextView subtitleView = new TextView(context);
		subtitleView.setText(adItem.subtitle);
		subtitleView.setId(subtitleViewId);
		subtitleView.setTextSize(subtitleSizeSp);
		subtitleView.setTextColor(Color.parseColor(subtitleColor));
		subtitleView.setLines(singleLineCount);
		subtitleView.setEllipsize(TruncateAt.END);
		RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleLayoutParams.topMargin = (int) (subtitleTopMarginDp * density);
		subtitleLayoutParams.leftMargin = (int) (textMarginDp * density);
		subtitleLayoutParams.addRule(RelativeLayout.BELOW, titleViewId);
		subtitleLayoutParams.addRule(RelativeLayout.LEFT_OF, sideViewId);
		contentLayout.addView(subtitleView, subtitleLayoutParams);
		// ======================================
		// =================Image================
		RelativeLayout imageLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, computeImageHeight());
		ImageView imageView = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, computeImageHeight());
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setPadding((int) (imagePaddingDp * density), 0,
				(int) (imagePaddingSideDp * density), 0);
		imageLayout.addView(imageView, imageParams);
		ImageLoader.getInstance(this.context).display(adItem.imageUrl, imageView);
		imageView.setOnClickListener(new ImageClickListener(this));
		// ======================================
		// =================Playing==============
		RelativeLayout playingLayout = new RelativeLayout(context);
		playingLayout.setId(footerLayoutId);
		LinearLayout.LayoutParams playingLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (footerHeightDp * density));
		barContainer = new LinearLayout(context);
		barContainer.setOrientation(LinearLayout.HORIZONTAL);
		barContainer.setId(barContainerId);
		RelativeLayout.LayoutParams scoreLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		scoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		scoreLayoutParams.leftMargin = (int) (playIconMarginDp * density);
		playingLayout.addView(barContainer, scoreLayoutParams);
		TextView playingTextView = new TextView(context);
		playingTextView.setTextColor(Color.parseColor(footerTextColor));
		playingTextView.setGravity(Gravity.CENTER_VERTICAL);
		playingTextView.setTextSize(subtitleSizeSp);
		String playingText = "";
		StringBuffer playPrefix = new StringBuffer(AdPlugin.getInstance().getString(
				"ad_native_play1"));
		StringBuffer playSuffix = new StringBuffer(AdPlugin.getInstance().getString(
				"ad_native_play2"));
		playingText = playPrefix.append(adItem.players).append(playSuffix).toString();
		playingTextView.setText(playingText);
		RelativeLayout.LayoutParams playingTextViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		playingTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,
				barContainerId);
		playingTextViewLayoutParams.leftMargin = (int) (footerMarginDp * density);
		playingLayout.addView(playingTextView, playingTextViewLayoutParams);
		ImageView playingImageView = new ImageView(context);
		playingImageView.setImageDrawable(AdPlugin.getInstance().getDrawable(
				"valretix_icon.png"));
		RelativeLayout.LayoutParams playIconLayoutParams = new RelativeLayout.LayoutParams(
				(int) (playIconWidthDp * density),
				(int) (playIconHeightDp* density));
		playIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		playIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		playIconLayoutParams.leftMargin = (int) (footerMarginDp * density);
		playingLayout.addView(playingImageView, playIconLayoutParams);
		// ======================================
		itemLayout.addView(contentLayout, contentLayoutParams);
		itemLayout.addView(imageLayout, imageLayoutParams);
		itemLayout.addView(playingLayout, playingLayoutParams);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The current parent is kept while attached and handed to the ad item. It is cleared again
		// on detach, with actionListener, which refresh registers again.
		parent = (ViewGroup) getParent();
		// refresh runs after attachToView, so the button text and bars reflect the install and
		// download state at attach time.
		if (null != adItem) {
			adItem.attachToView(parent);
			refresh();
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleared on detach so it holds the parent only while this view is attached.
		parent = null;
		if (null != adItem) {
			NativeAdItem item = adItem;
			// The item is detached from its view first, then actionListener is removed so download
			// updates stop reaching this detached view's button.
			item.detachView();
			item.removeCallback(actionListener);
		}
	}

	@Override
	public final void refresh() {
		Product product = adItem.product;
		// Does nothing until there is a product and bindViews has created itemLayout.
		if (product == null || null == itemLayout) {
			return;
		}
		// Same selection as the constructor, where a non-empty ad_info_detail value wins; no
		// product check is needed here because of the early return.
		String clickTypeObject = "";
		if (!TextUtils.isEmpty(product.ad_info_detail.ad_click_type_object)) {
			clickTypeObject = product.ad_info_detail.ad_click_type_object;
		} else {
			clickTypeObject = product.click_type_object;
		}
		// For a click type containing "md5" the label depends on whether product_package is
		// installed; other click types always get ad_list_action_des_3 and no callback.
		if (clickTypeObject.contains("md5")) {
			boolean installed = DisplayUtils.isAppInstalled(context, product.product_package);
			if (installed) {
				// An installed app gets ad_list_action_des_4 and no callback is registered for it.
				actionButton.setText(AdPlugin.getInstance().getString(
						"ad_list_action_des_4"));
			} else {
				// Shows the current download state at once, then registers actionListener so later
				// state changes update the label through ViewActionCallback.
				updateActionText(adItem.getDownloadState());
				adItem.addCallback(actionListener);
			}
		} else {
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_3"));
		}
		// Cleared first so repeated refreshes do not stack extra icons.
		barContainer.removeAllViews();
		// Counts half-stars: star 3.7 gives 7.4, truncated to 7, so 3 full icons and 1 half icon;
		// star 4.0 gives 8, so 4 full and no half. Zero or negative ratings add no icons.
		int score = (int) (adItem.star / 0.5f);
		int full = score / 2;
		int half = score % 2;
		int i;
		ImageView iv;
		LinearLayout.LayoutParams ivLayoutParams;
		for (i = 0; i < full; i++) {
			iv = new ImageView(context);
			iv.setBackgroundDrawable(AdPlugin.getInstance().getDrawable(
					"valretix_native_bg_bar.png"));
			ivLayoutParams = new LinearLayout.LayoutParams(
					(int) (barSizeDp * density),
					(int) (barSizeDp * density));
			// Centers each icon vertically in the horizontal bar container, which fills the footer
			// height.
			ivLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			barContainer.addView(iv, ivLayoutParams);
		}
		// half is 0 or 1 for any non-negative score, so at most one half icon follows the full
		// ones.
		for (i = 0; i < half; i++) {
			iv = new ImageView(context);
			iv.setBackgroundDrawable(AdPlugin.getInstance().getDrawable(
					"valretix_native_bg_bar_half.png"));
			ivLayoutParams = new LinearLayout.LayoutParams(
					(int) (barSizeDp * density),
					(int) (barSizeDp * density));
			ivLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			barContainer.addView(iv, ivLayoutParams);
		}
	}

	/**
	 * Update text on download button.
	 *
	 * @param state
	 *            download state code
	 */
	void updateActionText(int state) {
		// Codes 1, 2 and 5 share ad_list_action_des_1, 3 shows ad_list_action_des_5 and 4 shows
		// ad_list_action_des_6; any other code leaves the current text unchanged.
		// ViewActionCallback sends only codes 2 to 5, while refresh passes
		// adItem.getDownloadState().
		switch (state) {
		case 1:
		case 2:
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_1"));
			break;
		case 3:
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_5"));
			break;
		case 4:
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_6"));
			break;
		case 5:
			actionButton.setText(AdPlugin.getInstance().getString(
					"ad_list_action_des_1"));
			break;
		default:
			break;
		}
	}

}
