/*
 * Base for a centered dialog with two text buttons, whose subclasses fill the top image area in
 * populate. onCreate stacks an image area over a white button bar holding left and right buttons
 * split by a thin divider, then fixes the window size. populate is called last, so subclasses can
 * use imageLayout and both buttons. The touch listeners read the buttons, listener and text colors
 * from this class, report the released side to listener and dismiss the dialog, so setListener is
 * expected before a button is released.
 */
package com.valretix.android.ad.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.android.ad.AdPlugin;
import com.valretix.lib.util.DisplayUtils;

/**
 * 通用的对话框相关功能类
 */
public abstract class BaseAdDialog extends Dialog {
	
	/** 上下文环境*/
	protected Context context;
	/* UI组件 */
	protected RelativeLayout imageLayout;
	private RelativeLayout root;
	/**
	 * Protected fields also have package access, which the touch listeners in this package use to
	 * recolor these buttons.
	 */
	protected TextView leftButton;
	protected TextView rightButton;
	/*标签*/
	private String leftLabel;
	private String rightLabel;
	/*颜色*/
	private static final int COLOR_WHITE = 0xffffffff;
	private static final int COLOR_GREEN = 0xff00ff00;
	/**
	 * Normal and pressed text colors, also used by the touch listeners.
	 */
	static final int COLOR_TEXT = 0xff666666;
	static final int COLOR_TEXT_PRESSED = 0xff6299ff;
	private static final int COLOR_DIVIDER = 0xffececec;

	/*回调*/
	protected FrameCallback listener;
	
	/**带两个文字按钮的基础对话框  —— 通用
	 * @param context 上下文环境
	 * @param leftText 左边按钮文字
	 * @param rightText 右边按钮文字*/
	public BaseAdDialog(Context context, String leftText, String rightText) {
		super(context);
		this.context = context;
		// A null label falls back to the AdPlugin string under these keys. Any non-null label,
		// even an empty one, is used as given.
		String sure = AdPlugin.getInstance().getString("BTN_SURE");
		String cancel = AdPlugin.getInstance()
				.getString("chat_cancel");
		leftLabel = null == leftText ? sure : leftText;
		rightLabel = null == rightText ? cancel : rightText;
	}

	/**填充对话框内容区域
	 * @param context 上下文环境*/
	protected abstract void populate(Context context);
	
	/**设置回调*/
	public final void setListener(FrameCallback listener) {
		// Stored for the button touch listeners, which call it when a button is released.
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches do not cancel the dialog, so it stays open until a button is released or
		// it is dismissed or cancelled some other way.
		setCanceledOnTouchOutside(false);
		// Sizes are constants times this factor. For example, at 1.5 the image area is 250*1.5 =
		// 375px and the button bar 80*1.5 = 120px, together 495px, which is the window height of
		// 330*1.5.
		float screenDensity = DisplayUtils.getDensity(context);
		AdPlugin ad = AdPlugin.getInstance();
		/* 载入图片资源 */
		Drawable bgDrawbable = ad.getDrawable("valretix_dialog_quiltview.png");
		/* 背景处理 */
		root = new RelativeLayout(context);
		/* 图片区域 */
		imageLayout = new RelativeLayout(context);
		imageLayout.setBackgroundColor(COLOR_GREEN);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (250 * screenDensity));
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(imageLayout, imageLayoutParams);
		
		/* 按钮层 */
		RelativeLayout btnLayer = new RelativeLayout(context);
		btnLayer.setBackgroundColor(COLOR_WHITE);
		RelativeLayout.LayoutParams btnLayerLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (80 * screenDensity));
		// The bar is anchored at the bottom and the image area at the top. They meet only because
		// their heights, 80 and 250, add up to the window's 330.
		btnLayerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(btnLayer, btnLayerLP);
		
		/*左边的按钮*/
		leftButton = new TextView(context);

		/*左边按钮字体颜色*/
		leftButton.setTextColor(COLOR_TEXT);			
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setText(leftLabel);
		leftButton.setTextSize(18);
		// Touch listeners, not click listeners, drive both the pressed color and the action. They
		// consume every touch on the buttons.
		leftButton.setOnTouchListener(new LeftButtonTouchListener(this));		
		// Each button is half of the 430 window width. At a factor of 1.5 that is 1.5*430/2 =
		// 322.5, truncated to 322px.
		RelativeLayout.LayoutParams leftLP = new RelativeLayout.LayoutParams(
				(int)(DisplayUtils.getDensity(context) * 430/2), RelativeLayout.LayoutParams.MATCH_PARENT);
		leftLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leftLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		btnLayer.addView(leftButton, leftLP);
		/* 中线分隔 */
		TextView centerView = new TextView(context);
		centerView.setGravity(Gravity.CENTER);
		centerView.setBackgroundColor(COLOR_DIVIDER);
		// The divider is 2 wide and 80 minus 10 tall, with each part truncated before subtracting.
		// At 1.5 that gives 3px by 120 - 15 = 105px, centered in the bar.
		RelativeLayout.LayoutParams centerLP = new RelativeLayout.LayoutParams(
	    (int) (2 * DisplayUtils.getDensity(context)), (int) (80 * DisplayUtils.getDensity(context))
	    - (int) ( 10 * DisplayUtils.getDensity(context)));
		centerLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnLayer.addView(centerView, centerLP);
		
		/* 右侧按钮 */
		rightButton = new TextView(context);
		rightButton.setGravity(Gravity.CENTER);
		/*右边按钮字体颜色*/
		rightButton.setTextColor(COLOR_TEXT);
		rightButton.setTextSize(18);
		rightButton.setText(rightLabel);
		rightButton.setOnTouchListener(new RightButtonTouchListener(this));
		RelativeLayout.LayoutParams rightLP = new RelativeLayout.LayoutParams(
				(int) (DisplayUtils.getDensity(context) * 430/2), RelativeLayout.LayoutParams.MATCH_PARENT);
		rightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnLayer.addView(rightButton, rightLP);

		/* 设置窗口 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, because requesting a window
		// feature after content is set throws.
		setContentView(root);
		/* 窗口 */
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams windowLP = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The window size is fixed regardless of screen size, for example 645 by 495 px at a
		// factor of 1.5.
		windowLP.width = (int) (430 * DisplayUtils.getDensity(context));
		windowLP.height = (int) (330 * DisplayUtils.getDensity(context));
		dialogWindow.setAttributes(windowLP);
		
		/*加载背景图*/
		root.setBackgroundDrawable(bgDrawbable);
		
		/* 通知派生类填充客户区域 */
		populate(context);
	}
	
	private void buildLayout() {
		setCanceledOnTouchOutside(false);
		float screenDensity = DisplayUtils.getDensity(context);
		AdPlugin ad = AdPlugin.getInstance();

		Drawable bgDrawbable = ad.getDrawable("valretix_dialog_quiltview.png");

		root = new RelativeLayout(context);

		imageLayout = new RelativeLayout(context);
		imageLayout.setBackgroundColor(COLOR_GREEN);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (250 * screenDensity));
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(imageLayout, imageLayoutParams);
		
		RelativeLayout btnLayer = new RelativeLayout(context);
		btnLayer.setBackgroundColor(COLOR_WHITE);
		RelativeLayout.LayoutParams btnLayerLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (80 * screenDensity));
		btnLayerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(btnLayer, btnLayerLP);
		
		leftButton = new TextView(context);
		leftButton.setTextColor(COLOR_TEXT);			
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setText(leftLabel);
		leftButton.setTextSize(18);
		leftButton.setOnTouchListener(new LeftButtonTouchListener(this));		
		RelativeLayout.LayoutParams leftLP = new RelativeLayout.LayoutParams(
				(int)(DisplayUtils.getDensity(context) * 430/2), RelativeLayout.LayoutParams.MATCH_PARENT);
		leftLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leftLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		btnLayer.addView(leftButton, leftLP);

		/* 中线分隔 */
		TextView centerView = new TextView(context);
		centerView.setGravity(Gravity.CENTER);
		centerView.setBackgroundColor(COLOR_DIVIDER);
		RelativeLayout.LayoutParams centerLP = new RelativeLayout.LayoutParams(
	    (int) (2 * DisplayUtils.getDensity(context)), (int) (80 * DisplayUtils.getDensity(context))
	    - (int) ( 10 * DisplayUtils.getDensity(context)));
		centerLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnLayer.addView(centerView, centerLP);
		
		/* 右侧按钮 */
		rightButton = new TextView(context);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setTextColor(COLOR_TEXT);
		rightButton.setTextSize(18);
		rightButton.setText(rightLabel);
		rightButton.setOnTouchListener(new RightButtonTouchListener(this));
		RelativeLayout.LayoutParams rightLP = new RelativeLayout.LayoutParams(
				(int) (DisplayUtils.getDensity(context) * 430/2), RelativeLayout.LayoutParams.MATCH_PARENT);
		rightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnLayer.addView(rightButton, rightLP);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams windowLP = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		windowLP.width = (int) (430 * DisplayUtils.getDensity(context));
		windowLP.height = (int) (330 * DisplayUtils.getDensity(context));
		dialogWindow.setAttributes(windowLP);
		
		root.setBackgroundDrawable(bgDrawbable);
	}

	
	/*显示逻辑处理*/
	@Override
	public void show() {
		/*显示弹窗*/
		super.show();
	}
}
