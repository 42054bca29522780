/*
 * Builds and drives a list of ad products under a header with a title and a close button. init
 * lays out the header and a ListView that starts empty, and loadAd asks a provider for products.
 * ProviderEventHandler or postProducts then posts a ProductListUpdater to the handler, which swaps
 * in a filled adapter, marks the container ready and shows it. startTime, adapter, listView and
 * placementId are package fields that those helper classes read and write. show installs the back
 * key listener, and both that listener and the close button end in hide.
 */
package com.valretix.android.ad.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProviderManager;
import com.valretix.lib.util.DisplayUtils;

import java.util.ArrayList;

/**列表式广告容器
 */
public final class BannerContainer extends NestedFrame {
	/**日志标签*/
    private static final String TAG = "ListAdView";
    
	/*以下常量为视图id*/
	/**标题*/
	private static final int ID_HEADER = 110;
	/**标题文本*/
	private static final int ID_TITLE = 111;
	/**关闭按钮*/
	private static final int ID_CLOSE = 112;
	
	/**
	 * Elapsed-realtime mark in milliseconds, set here and reset by showWhenReady.
	 * ProductListUpdater subtracts it from the current time to judge load speed.
	 */
	long startTime = 0;
	
	ProductAdapter adapter;
	ListView listView;
	
	String placementId;
	
	/**初始化列表广告视图
	 * @param activity Activity上下文
	 * @param placementId Id为广告位信息*/
	public BannerContainer(Activity activity, String placementId) {
		super(activity, 0);
		this.placementId = placementId;
		startTime = SystemClock.elapsedRealtime();
	}

	
	@Override
	protected final void init() {
		AdPlugin ad = AdPlugin.getInstance();
		//设置焦点
		container.setFocusable(true);
		container.requestFocus(View.FOCUS_DOWN);
		//初始化内容
		int skyColor = Color.argb(0xFF, 0xEA,0xEA, 0xEA);
		RelativeLayout panel = this.content;
		panel.setBackgroundColor(skyColor);
		// Layout sizes below are constants multiplied by this factor and truncated to int. For
		// example, with a factor of 2 the 65 header height becomes 130px.
		float screenDp = DisplayUtils.getDensity(activity);
		/*头部*/
		RelativeLayout headerLayout = new RelativeLayout(activity);
		{
			// The header needs an id so the list can be placed under it with the BELOW rule.
			headerLayout.setId(ID_HEADER);
			Drawable drawable = ad.getDrawable(
					"valretix_tbanner.9.png");
			headerLayout.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams headerLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (65 * screenDp));
			panel.addView(headerLayout, headerLP);
		}
		
		/*弹窗标头内容*/
		{
			TextView titleText = new TextView(activity);
			titleText.setId(ID_TITLE);
			String titleCharseq = ad.getString("ad_list_title");
			titleText.setText(titleCharseq);
			titleText.setShadowLayer(1, 0, 2, 0xFFFFFFFF);
			titleText.setTextSize(22);
			titleText.setTextColor(0xffffffff);
			RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLP.topMargin = (int) (screenDp * 12);
			textLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			headerLayout.addView(titleText, textLP);

			/*关闭按钮*/
			StateTextView closeButton = new StateTextView(activity);
			closeButton.setId(ID_CLOSE);
			closeButton.setOnClickListener(new CloseClickListener(this));
			Drawable normalDrawable = ad.getDrawable(
					"valretix_btn_close_normal.png");
			Drawable focusedDrawable = ad.getDrawable(
					"valretix_btn_close_down.png");
			closeButton.setBackgrounds(normalDrawable, focusedDrawable);			    
			RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			closeLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			closeLP.addRule(RelativeLayout.CENTER_VERTICAL);
			headerLayout.addView(closeButton, closeLP);
		}

		/*列表控件*/
		ListView listView = new ListView(activity);
		{
			/*Adapter设置*/
			this.listView = listView;
			// Starts with an empty list so the view can be built before loading ends.
			// ProductListUpdater later replaces this adapter with one holding the loaded products.
			adapter = new ProductAdapter(activity, placementId, new ArrayList<Product>());
			listView.setAdapter(adapter);
			/*视觉*/
			listView.setDivider(null);
			// setDivider resets the divider height from the drawable, which is zero for null, so
			// the height must be set after it. The result is a plain 5-unit gap between rows.
			listView.setDividerHeight((int) (screenDp * 5));
			listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);			
			/*坐标*/
			RelativeLayout.LayoutParams listViewLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			listViewLP.addRule(RelativeLayout.BELOW, ID_HEADER);
			listViewLP.leftMargin = (int) (screenDp * 10);
			listViewLP.topMargin = (int) (screenDp * 6);
			panel.addView(listView, listViewLP);
		}
		
		listView.setPadding(0, 0, (int) (screenDp * 10), 0);
		listView.setSelector(createSelector());
	}


	/**
	 * Builds a row selector that is gold when a row is focused, pressed or selected while enabled,
	 * and transparent otherwise.
	 */
	private static Drawable createSelector() {
		/*创建状态集合*/
		StateListDrawable selectorDrawable = new StateListDrawable();
		
		try {
			/*焦点:金色*/
			ColorDrawable focusedColor = new ColorDrawable(
					Color.argb(0xFF, 0xB4, 0x96, 0x42));
			/*无焦点:透明*/
			ColorDrawable normalColor = new ColorDrawable(
					Color.TRANSPARENT);
			/*支持的状态*/
			int[] enabledStates = new int[]{
					android.R.attr.state_focused,
					android.R.attr.state_enabled};
			int[] pressedStates = new int[]{
					android.R.attr.state_pressed,
					android.R.attr.state_enabled};
			int[] selectedStates = new int[]{
					android.R.attr.state_selected,
					android.R.attr.state_enabled};
			int[] noneStates = new int[]{};
			/*填充资源*/
			selectorDrawable.addState(enabledStates, focusedColor);
			/*按下和选中时也显示焦点色*/
			selectorDrawable.addState(pressedStates, focusedColor);
			selectorDrawable.addState(selectedStates, focusedColor);
			// StateListDrawable uses the first state set that matches, and an empty set matches
			// every state. It must therefore be added last, as the default.
			selectorDrawable.addState(noneStates, normalColor);
			
		} catch (Exception e) {
			/*捕获设置时的异常*/
			e.printStackTrace();
		}
		// If adding states throws, the stack trace is printed and the selector is returned with
		// only the states added before the failure.
		return selectorDrawable;
	}

	@Override
	protected final void loadAd(int type) {
		// The type argument is not used. Each load passes the same fixed provider arguments with
		// this placement, and results arrive in ProviderEventHandler.
		ProviderManager.createProvider(3, 
				0, placementId).load(new ProviderEventHandler(this));
	}

	void postProducts(ArrayList<Product> products) {
		// Posting makes the list update run on the handler's thread rather than the caller's.
		handler.post(new ProductListUpdater(this, products));
	}

	@Override
	protected final void show() {
		// The back key listener is attached before the parent shows the view, so back works as
		// soon as it appears.
		container.setOnKeyListener(new BackKeyListener(this));
		super.show();
	}

	@Override
	protected final Animation getScaleInAnimation(Animation.AnimationListener listener) {
		return null;
	}
	
	
	@Override
	public final void showWhenReady() {
		// Resets the timer so the load-speed check in ProductListUpdater counts from this call
		// rather than from construction.
		startTime = SystemClock.elapsedRealtime();
		handler.post(new ReadyRunnable(this));
	}

	/**在主线程中调用父类的showWhenReady*/
	void superShowWhenReady() {
		super.showWhenReady();
	}
	
	public final void refresh() {
		// adapter stays null until init runs, so calling refresh before then does nothing.
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void hide() {
		super.hide();
	}

}
