/*
 * Builds one ad list row in code, with an icon, title, star images, a two-line description and an
 * action button, and binds a NativeAdItem into it. The layout methods create the child views and
 * store them in fields. The constructor, or bindData, then fills those views from adItem and picks
 * the button text from the click type and install state. ItemStateListener and
 * RefreshStateListener turn download callbacks into applyStateText codes, and both click listeners
 * forward taps to adItem.performClick. Attaching to a window passes the parent to the item and
 * re-runs refresh; detaching detaches the item and removes both state listeners.
 */
package com.valretix.android.ad.customized;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.android.ad.image.RoundedCornerProcessor;
import com.valretix.android.ad.view.StateTextView;
import com.valretix.image.display.DisplayOptions;
import com.valretix.lib.util.DisplayUtils;

/**
 * 自定义模板View
 */
public final class NativeAdItemView extends BaseNativeTemplate {

    private static final String	TITLE_COLOR			= "#3e3e3e";

    /* 布局尺寸*/
    private static final int 	BAR_SIZE 			    = 16;
    /**
     * Layout sizes here are dp values that are multiplied by a density before use; for example,
     * TITLE_MARGIN_TOP 26 at density 2.0 becomes a 52-pixel top margin. BAR_SIZE, above, is both
     * the side of each star image and the gap under the action button.
     */
    private static final int 	TEXT_MARGIN_START	    = 15;
    private static final int 	TITLE_MARGIN_TOP 	    = 26;

    private static final int 	RATING_MARGIN_START	    = 15;
    private static final int 	RATING_MARGIN_TOP 	    = 35;
    private static final int 	STAR_SIZE 			    = 16;
    /**
     * Text sizes go straight to TextView.setTextSize, which reads them as scaled pixels, so unlike
     * the margins they are never multiplied by a density here.
     */
    private static final int 	TITLE_TEXT_SIZE 	    = 16;
    private static final int 	DESC_TEXT_SIZE	 	    = 12;
    /**
     * Passed to setLines, so the description reserves exactly two lines of height even when its
     * text fits on one.
     */
    private static final int 	DESC_MAX_LINES	 	    = 2;
    private static final String DESC_COLOR		  	    = "#6f6f6f";
    private static final int 	DESC_MARGIN_START	    = 15;
    private static final int 	DESC_MARGIN_TOP 	    = 10;

    /* View的Type和ID */
    private static final int	VIEW_TYPE_DEFAULT 	    = 0;

    /**
     * The row height is passed to the base constructor. The row layout itself uses the base field
     * scaledSize.
     */
    private static final int 	ITEM_HEIGHT 		    = 116;
    /**
     * These IDs let the RelativeLayout rules name sibling views: the title and description sit
     * RIGHT_OF ICON_ID, the rating sits RIGHT_OF TITLE_ID, and the description sits LEFT_OF
     * ACTION_CONTAINER_ID. Each ID must stay distinct within the row, or a rule would resolve to
     * the wrong view.
     */
    private static final int	ICON_ID					= 100;
    private static final int	TITLE_ID				= 101;
    private static final int	DESC_ID					= 102;
    private static final int	BUTTON_ID			    = 103;
    private static final int 	ACTION_CONTAINER_ID 	= 105;
    private static final int 	DESC_ANCHOR_ID 			= 106;
    private static final int 	RATING_ID 			    = 108;


    /**
     * The icon is a 75 dp square; at density 3.0 that is 225 by 225 pixels.
     */
    private static final int 	ICON_WIDTH 			    = 75;
    private static final int 	ICON_HEIGHT 		    = 75;
    /**
     * ITEM_MARGIN is set on both sides of the row's params; at density 2.0 each margin is 24
     * pixels.
     */
    private static final int 	ITEM_MARGIN 		    = 12;
    private static final int 	ICON_MARGIN_START 		= 15;
    private static final int 	ICON_MARGIN_TOP 		= 22;

    /**
     * The action column and its button are both 100 dp wide, so the column's right gravity has no
     * slack to use. The column's height wraps the 45 dp button plus its 16 dp bottom margin, 61 dp
     * in all.
     */
    private static final int 	ACTION_WIDTH 			= 100;
    private static final int 	ACTION_MARGIN_END 		= 12;
    private static final int 	BUTTON_WIDTH 			= 100;
    private static final int 	BUTTON_HEIGHT 			= 45;
    /**
     * Passed as ColorDrawables, in this order, to StateTextView.setBackgrounds during binding.
     */
    private static final String BUTTON_COLOR_START		= "#14be7d";
    private static final String BUTTON_COLOR_END	  	= "#10a969";

    /**
     * These view fields are written by whichever layout method ran last, and they are read by the
     * binding, refresh and state code.
     */
    private TextView        titleView;

    private TextView        descView;

    private ImageView       iconView;

    private LinearLayout  ratingLayout;

    private StateTextView  actionButton;

    /**
     * Set only at the end of bindViews or buildLayout, after the other view fields, so a non-null
     * itemLayout means the icon, button, title, rating and description views all exist.
     */
    private RelativeLayout  itemLayout;

    /**
     * Package-private so that ButtonClickListener and ItemClickListener can call performClick on
     * it through their host.
     */
    NativeAdItem 	adItem;

    /**
     * Added to adItem by the binding code when the app is not installed; held as a field so that
     * onDetachedFromWindow removes this same instance.
     */
    private NativeAdItem.NativeAdCallback stateListener = new ItemStateListener(this);

    /**
     * Created once per view, so every refresh passes the same object to addCallback, and the
     * detach hook can remove it.
     */
    private NativeAdItem.NativeAdCallback refreshListener = new RefreshStateListener(this);

    /**
     * Binds adItem right after the base constructor returns, using the same steps as bindData. The
     * base class receives the view type and ITEM_HEIGHT before context and adItem are assigned
     * here.
     */
    public NativeAdItemView(Context context, NativeAdItem adItem) {
        super(context, VIEW_TYPE_DEFAULT, ITEM_HEIGHT);
        this.context = context;
        this.adItem = adItem;
        final Product product = adItem.product;
        AdPlugin pluginResource = AdPlugin.getInstance();
        setVisibility(View.VISIBLE);

        // Binding runs only if a layout method has already built the row; otherwise the view is
        // made visible but stays empty.
        if(itemLayout != null){
            // The ad detail's click type wins when it is non-empty; otherwise the product-level
            // one is used. For example, an empty detail value together with a product value
            // containing md5 takes the download branch below.
            String clickType = "";
            if(!TextUtils.isEmpty(product.ad_info_detail.ad_click_type_object)){
                clickType = product.ad_info_detail.ad_click_type_object;
            }else{
                clickType = product.click_type_object;
            }
            //下载本地申请包的按钮
            actionButton.setBackgrounds(new ColorDrawable(Color.parseColor(BUTTON_COLOR_START)),
                    new ColorDrawable(Color.parseColor(BUTTON_COLOR_END)));
            // Gravity and white text are set before any text, so all three text branches below
            // share the same styling.
            actionButton.setGravity(Gravity.CENTER);
            actionButton.setTextColor(Color.WHITE);

            // A click type containing md5 is handled as a download. An installed package gets the
            // des_4 string; otherwise the current download state is shown and stateListener
            // follows later changes. Any other click type gets the des_3 string.
            if (clickType.contains("md5")) { //下载
                if (DisplayUtils.isAppInstalled(context, product.product_package)) { //判断应用是否已经安装
                    actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_4"));
                }else {
                    // The state is applied before subscribing, so the button shows the right text
                    // even before the first callback arrives.
                    applyStateText(adItem.getDownloadState());
                    adItem.addCallback(stateListener);
                }
            }else{//跳转
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_3"));
            }
            // The button forwards to adItem.performClick, the same call a tap on the row makes.
            actionButton.setOnClickListener(new ButtonClickListener(this));

            // Title and description come straight from adItem; TextView shows a null value as
            // empty text.
            if(titleView != null){
                //标题
                titleView.setText(adItem.title);
            }

            if(descView != null){
                //描述
                descView.setText(adItem.description);
            }

            // The icon request uses the default icon as both the loading and the fail image,
            // caches in memory and on disk, and applies a rounded-corner processor with 20.
            if(iconView != null){
                //图标
                ImageLoader.getInstance(context).displayImage(adItem.iconUrl
                        , iconView
                        ,new DisplayOptions.Builder()
                                .setLoadingImage(pluginResource.getDrawable("valretix_default_icon.png"))
                                .setEmptyImage(null)
                                .setFailImage(pluginResource.getDrawable("valretix_default_icon.png"))
                                .resetBeforeLoading(true)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .setProcessor(new RoundedCornerProcessor(20)).build());
            }

            //星星个数，半星，全星
            int starHalfCount = (int) (adItem.star / 0.5f);
            // adItem.star is counted in half units and truncated. A rating of 3.7 gives 7 halves,
            // so 3 full images and 1 half image; 4.0 gives 8, so 4 full and no half; zero or
            // negative ratings add nothing.
            int starCount = starHalfCount / 2;
            int hasHalf = starHalfCount % 2;
            // Full images are appended first and the half image last, each a BAR_SIZE dp square
            // scaled by the base field density rather than selfDpi.
            for (int i = 0; i < starCount; i++) {
                ImageView star = new ImageView(context);
                star.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_native_bg_bar.png"));
                RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams((int) (BAR_SIZE * density), (int) (BAR_SIZE * density));
                ratingLayout.addView(star, starParams);
            }
            for (int i = 0; i < hasHalf; i++) {
                ImageView star = new ImageView(context);
                star.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_native_bg_bar_half.png"));
                RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams((int) (BAR_SIZE * density), (int) (BAR_SIZE * density));
                ratingLayout.addView(star, starParams);
            }
        }
    }

    /**
     * Builds the row's child views in a RelativeLayout and stores them in the fields the binding
     * code reads. It then adds that layout to this view with the list background and a row click
     * listener. When this method runs is decided by the base class.
     */
    @Override
    protected void bindViews(Context context) {
        AdPlugin pluginResource = AdPlugin.getInstance();

        // selfDpi from DisplayUtils scales every child size and margin in this method, while the
        // outer row margins below use the base field density.
        float selfDpi = DisplayUtils.getDensity(context);

        RelativeLayout viewLayout = new RelativeLayout(context);

        //图标
        iconView = new ImageView(context);
        iconView.setBackgroundDrawable(pluginResource.getDrawable("valretix_default_icon.png"));
        iconView.setId(ICON_ID);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int)(ICON_WIDTH * selfDpi),
                (int)(ICON_HEIGHT * selfDpi));
        // The icon is pinned to the left edge and centered vertically; the title and description
        // are positioned from its right side.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = (int)(ICON_MARGIN_START * selfDpi);
        iconParams.topMargin = (int)(ICON_MARGIN_TOP * selfDpi);
        viewLayout.addView(iconView,iconParams);

        //按钮外壳
        LinearLayout actionLayout = new LinearLayout(context);
        actionLayout.setId(ACTION_CONTAINER_ID);
        actionLayout.setGravity(Gravity.RIGHT);
        actionLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams((int)(ACTION_WIDTH * selfDpi),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The action column is pinned right and centered vertically; the description's LEFT_OF
        // rule keeps its text from running under it.
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionParams.rightMargin = (int)(ACTION_MARGIN_END * selfDpi);
        viewLayout.addView(actionLayout,actionParams);

        //下载按钮
        actionButton = new StateTextView(this.context);
        // Made clickable so that taps on the button are handled by its own listener instead of the
        // row's ItemClickListener.
        actionButton.setClickable(true);
        actionButton.setId(BUTTON_ID);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int)(BUTTON_WIDTH * selfDpi), (int)(BUTTON_HEIGHT * selfDpi));
        // Here BAR_SIZE is a 16 dp gap below the button inside the column, not a star size.
        buttonParams.bottomMargin = (int)(BAR_SIZE * selfDpi);
        actionLayout.addView(actionButton,buttonParams);

        //标题
        titleView = new TextView(context);
        titleView.setTextSize(TITLE_TEXT_SIZE);
        titleView.setTextColor(Color.parseColor(TITLE_COLOR));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setId(TITLE_ID);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = (int)(TEXT_MARGIN_START * selfDpi);
        titleParams.topMargin = (int)(TITLE_MARGIN_TOP * selfDpi);
        // The title sits right of the icon with no rule against the action column, unlike the
        // description.
        titleParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        viewLayout.addView(titleView,titleParams);

        //评分布局
        ratingLayout = new LinearLayout(context);
        ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
        ratingLayout.setId(RATING_ID);
        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.leftMargin = (int)(RATING_MARGIN_START * selfDpi);
        ratingParams.topMargin = (int)(RATING_MARGIN_TOP * selfDpi);
        // The rating row is placed right of the title rather than below it, so its horizontal
        // position moves with the title's width.
        ratingParams.addRule(RelativeLayout.RIGHT_OF, TITLE_ID);
        viewLayout.addView(ratingLayout,ratingParams);

        //描述
        descView = new TextView(context);
        descView.setId(DESC_ID);
        descView.setTextSize(DESC_TEXT_SIZE);
        descView.setTextColor(Color.parseColor(DESC_COLOR));
        descView.setLines(DESC_MAX_LINES);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.leftMargin = (int)(DESC_MARGIN_START * selfDpi);
        descParams.topMargin = (int)(DESC_MARGIN_TOP * selfDpi);
        // Right of the icon, below the title and left of the action column, so the description
        // wraps inside the gap between the icon and the button.
        descParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        descParams.addRule(RelativeLayout.BELOW, titleView.getId());
        descParams.addRule(RelativeLayout.LEFT_OF, ACTION_CONTAINER_ID);
        viewLayout.addView(descView,descParams);

        //-------------------------------------------------------------------
        itemLayout = viewLayout;
        //调整一下布局
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaledSize);
        // The row fills the width minus ITEM_MARGIN on each side. Its height is the base field
        // scaledSize rather than anything computed here.
        itemLayoutParams.leftMargin = (int)(ITEM_MARGIN * density);
        itemLayoutParams.rightMargin = (int)(ITEM_MARGIN * density);
        itemLayout.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_list_item_bg.9.png"));
        // Taps on the row outside the clickable button go to ItemClickListener.
        itemLayout.setOnClickListener(new ItemClickListener(this));
        addView(itemLayout,itemLayoutParams);
        //-------------------------------------------------------------------

    }

    /**
     * 构建视图
     *
     * @param context
     *            上下文环境
     */
    private void buildLayout(Context context) {
        // Repeats bindViews step for step: it replaces every view field and adds another row
        // layout to this view each time it runs.
        AdPlugin pluginResource = AdPlugin.getInstance();

        float selfDpi = DisplayUtils.getDensity(context);

        RelativeLayout viewLayout = new RelativeLayout(context);

        //图标
        iconView = new ImageView(context);
        iconView.setBackgroundDrawable(pluginResource.getDrawable("valretix_default_icon.png"));
        iconView.setId(ICON_ID);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int)(ICON_WIDTH * selfDpi),
                (int)(ICON_HEIGHT * selfDpi));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = (int)(ICON_MARGIN_START * selfDpi);
        iconParams.topMargin = (int)(ICON_MARGIN_TOP * selfDpi);
        viewLayout.addView(iconView,iconParams);

        //按钮外壳
        LinearLayout actionLayout = new LinearLayout(context);
        // RelativeLayout resolves rules by ID at layout time, so the description's LEFT_OF rule
        // only needs this ID to match the column's by then.
        actionLayout.setId(ACTION_CONTAINER_ID);
        actionLayout.setGravity(Gravity.RIGHT);
        actionLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams((int)(ACTION_WIDTH * selfDpi),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionParams.rightMargin = (int)(ACTION_MARGIN_END * selfDpi);
        viewLayout.addView(actionLayout,actionParams);

        //下载按钮
        actionButton = new StateTextView(this.context);
        actionButton.setClickable(true);
        actionButton.setId(BUTTON_ID);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int)(BUTTON_WIDTH * selfDpi), (int)(BUTTON_HEIGHT * selfDpi));
        buttonParams.bottomMargin = (int)(BAR_SIZE * selfDpi);
        actionLayout.addView(actionButton,buttonParams);

        //标题
        titleView = new TextView(context);
        titleView.setTextSize(TITLE_TEXT_SIZE);
        titleView.setTextColor(Color.parseColor(TITLE_COLOR));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setId(TITLE_ID);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = (int)(TEXT_MARGIN_START * selfDpi);
        titleParams.topMargin = (int)(TITLE_MARGIN_TOP * selfDpi);
        titleParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        viewLayout.addView(titleView,titleParams);

        //评分布局
        ratingLayout = new LinearLayout(context);
        ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
        ratingLayout.setId(RATING_ID);
        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.leftMargin = (int)(RATING_MARGIN_START * selfDpi);
        ratingParams.topMargin = (int)(RATING_MARGIN_TOP * selfDpi);
        ratingParams.addRule(RelativeLayout.RIGHT_OF, TITLE_ID);
        viewLayout.addView(ratingLayout,ratingParams);

        //描述
        descView = new TextView(context);
        descView.setId(DESC_ID);
        descView.setTextSize(DESC_TEXT_SIZE);
        descView.setTextColor(Color.parseColor(DESC_COLOR));
        descView.setLines(DESC_MAX_LINES);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.leftMargin = (int)(DESC_MARGIN_START * selfDpi);
        descParams.topMargin = (int)(DESC_MARGIN_TOP * selfDpi);
        descParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        // titleView.getId() returns TITLE_ID, set above, so this rule and the rating's RIGHT_OF
        // rule both point at the same title view.
        descParams.addRule(RelativeLayout.BELOW, titleView.getId());
        descParams.addRule(RelativeLayout.LEFT_OF, ACTION_CONTAINER_ID);
        viewLayout.addView(descView,descParams);

        //-------------------------------------------------------------------
        itemLayout = viewLayout;
        //调整一下布局
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaledSize);
        itemLayoutParams.leftMargin = (int)(ITEM_MARGIN * density);
        itemLayoutParams.rightMargin = (int)(ITEM_MARGIN * density);
        itemLayout.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_list_item_bg.9.png"));
        itemLayout.setOnClickListener(new ItemClickListener(this));
        addView(itemLayout,itemLayoutParams);
        //-------------------------------------------------------------------
    }


    /**
     * 构建布局
     */
    private RelativeLayout createContentLayout(Context context) {
        // Builds the same child views as bindViews and assigns the same fields, but returns the
        // layout instead of adding it. It sets no background, adds no row click listener and
        // leaves itemLayout unchanged.
        AdPlugin pluginResource = AdPlugin.getInstance();

        float selfDpi = DisplayUtils.getDensity(context);

        RelativeLayout viewLayout = new RelativeLayout(context);

        //图标
        iconView = new ImageView(context);
        iconView.setBackgroundDrawable(pluginResource.getDrawable("valretix_default_icon.png"));
        iconView.setId(ICON_ID);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int)(ICON_WIDTH * selfDpi),
                (int)(ICON_HEIGHT * selfDpi));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = (int)(ICON_MARGIN_START * selfDpi);
        iconParams.topMargin = (int)(ICON_MARGIN_TOP * selfDpi);
        viewLayout.addView(iconView,iconParams);

        //按钮外壳
        LinearLayout actionLayout = new LinearLayout(context);
        actionLayout.setId(ACTION_CONTAINER_ID);
        actionLayout.setGravity(Gravity.RIGHT);
        actionLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams((int)(ACTION_WIDTH * selfDpi),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionParams.rightMargin = (int)(ACTION_MARGIN_END * selfDpi);
        viewLayout.addView(actionLayout,actionParams);

        //下载按钮
        actionButton = new StateTextView(this.context);
        actionButton.setClickable(true);
        actionButton.setId(BUTTON_ID);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int)(BUTTON_WIDTH * selfDpi), (int)(BUTTON_HEIGHT * selfDpi));
        buttonParams.bottomMargin = (int)(BAR_SIZE * selfDpi);
        actionLayout.addView(actionButton,buttonParams);

        //标题
        titleView = new TextView(context);
        titleView.setTextSize(TITLE_TEXT_SIZE);
        titleView.setTextColor(Color.parseColor(TITLE_COLOR));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setId(TITLE_ID);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = (int)(TEXT_MARGIN_START * selfDpi);
        titleParams.topMargin = (int)(TITLE_MARGIN_TOP * selfDpi);
        titleParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        viewLayout.addView(titleView,titleParams);

        //评分布局
        ratingLayout = new LinearLayout(context);
        ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
        ratingLayout.setId(RATING_ID);
        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.leftMargin = (int)(RATING_MARGIN_START * selfDpi);
        ratingParams.topMargin = (int)(RATING_MARGIN_TOP * selfDpi);
        ratingParams.addRule(RelativeLayout.RIGHT_OF, TITLE_ID);
        viewLayout.addView(ratingLayout,ratingParams);

        //描述
        descView = new TextView(context);
        descView.setId(DESC_ID);
        descView.setTextSize(DESC_TEXT_SIZE);
        descView.setTextColor(Color.parseColor(DESC_COLOR));
        descView.setLines(DESC_MAX_LINES);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.leftMargin = (int)(DESC_MARGIN_START * selfDpi);
        descParams.topMargin = (int)(DESC_MARGIN_TOP * selfDpi);
        descParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        descParams.addRule(RelativeLayout.BELOW, titleView.getId());
        descParams.addRule(RelativeLayout.LEFT_OF, ACTION_CONTAINER_ID);
        viewLayout.addView(descView,descParams);

        // Until the caller adds the returned layout somewhere, the view fields point at views that
        // are not on screen, and the binding code still sees the old itemLayout.
        return viewLayout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only delegates to the base drawing; the row's content is drawn by its child views.
        super.onDraw(canvas);
    }

    /*
     * 绑定数据并下载Icon图标
     */
    private void bindData() {
        // Repeats the constructor's binding for the current adItem: button style and text, title,
        // description, icon and stars.
        final Product product = adItem.product;
        AdPlugin pluginResource = AdPlugin.getInstance();
        setVisibility(View.VISIBLE);
        if(itemLayout != null){
            String clickType = "";
            if(!TextUtils.isEmpty(product.ad_info_detail.ad_click_type_object)){
                clickType = product.ad_info_detail.ad_click_type_object;
            }else{
                clickType = product.click_type_object;
            }
            //下载本地申请包的按钮
            actionButton.setBackgrounds(new ColorDrawable(Color.parseColor(BUTTON_COLOR_START)),
                    new ColorDrawable(Color.parseColor(BUTTON_COLOR_END)));
            actionButton.setGravity(Gravity.CENTER);
            actionButton.setTextColor(Color.WHITE);
            // contains matches anywhere in the string, so any click type that includes md5 takes
            // the download branch.
            if (clickType.contains("md5")) {
                //下载
                if (DisplayUtils.isAppInstalled(context, product.product_package)) {
                    //判断应用是否已经安装
                    actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_4"));
                }else {
                    applyStateText(adItem.getDownloadState());
                    // If both this method and the constructor run for an uninstalled app, the same
                    // stateListener object is passed to addCallback twice; how a duplicate is
                    // treated is up to NativeAdItem.
                    adItem.addCallback(stateListener);
                }
            }else{
                //跳转
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_3"));
            }
            actionButton.setOnClickListener(new ButtonClickListener(this));

            if(titleView != null){
                //标题
                titleView.setText(adItem.title);
            }

            if(descView != null){
                //描述
                descView.setText(adItem.description);
            }

            if(iconView != null){
                //图标
                ImageLoader.getInstance(context).displayImage(adItem.iconUrl
                        , iconView
                        ,new DisplayOptions.Builder()
                                .setLoadingImage(pluginResource.getDrawable("valretix_default_icon.png"))
                                .setEmptyImage(null)
                                .setFailImage(pluginResource.getDrawable("valretix_default_icon.png"))
                                .resetBeforeLoading(true)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .setProcessor(new RoundedCornerProcessor(20)).build());
            }


            //星星个数，半星，全星
            int starHalfCount = (int) (adItem.star / 0.5f);
            // For a rating of 2.5: 2.5 / 0.5 = 5 halves, 5 / 2 = 2 full images and 5 % 2 = 1 half
            // image. A rating of 2.4 truncates to 4 halves, so 2 full images and no half.
            int starCount = starHalfCount / 2;
            int hasHalf = starHalfCount % 2;
            for (int i = 0; i < starCount; i++) {
                ImageView star = new ImageView(context);
                star.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_native_bg_bar.png"));
                RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams((int) (BAR_SIZE * density), (int) (BAR_SIZE * density));
                ratingLayout.addView(star, starParams);
            }
            // For ratings of zero or more, hasHalf is 0 or 1, so this loop adds at most one half
            // image.
            for (int i = 0; i < hasHalf; i++) {
                ImageView star = new ImageView(context);
                star.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_native_bg_bar_half.png"));
                RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams((int) (BAR_SIZE * density), (int) (BAR_SIZE * density));
                ratingLayout.addView(star, starParams);
            }
        }
    }

    /**
     * 刷新下载按钮文案
     */
    @Override
    public void refresh() {
        // Recomputes only the button text; the title, description, icon and stars stay as bound.
        // This method runs again on every window attach.
        Product product = adItem.product;
        setVisibility(View.VISIBLE);
        //下载本地申请包的按钮
        String clickType = "";
        // Same click-type choice as in binding: the detail value unless it is empty, otherwise the
        // product value.
        if(!TextUtils.isEmpty(product.ad_info_detail.ad_click_type_object)){
            clickType = product.ad_info_detail.ad_click_type_object;
        }else{
            clickType = product.click_type_object;
        }
        // Guards on actionButton rather than itemLayout, so the text still updates when only
        // createContentLayout has built the views.
        if(actionButton != null){
            // The installed check runs again each time, so a package installed since binding now
            // gets the des_4 string.
            if (clickType.contains("md5")) {
                //下载
                if (DisplayUtils.isAppInstalled(context, product.product_package)) {
                    //判断应用是否已经安装
                    actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_4"));
                }else {
                    // Reads the state from adItem now, so a change made while no listener was
                    // registered still shows on the button.
                    applyStateText(adItem.getDownloadState());
                    // The one RefreshStateListener of this view, in addition to any listener added
                    // during binding; detach removes both.
                    adItem.addCallback(refreshListener);
                }
            }else{
                //跳转
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_3"));
            }
        }
    }


    /**
     * 当视图被添加到窗体时回调该方法
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is kept for adItem.attachToView and is cleared again on detach. refresh
        // listens again for the download state that a detach stopped.
        parent = (ViewGroup) getParent();
        // With no adItem, the view attaches without telling any item or registering a listener.
        if (adItem != null) {
            adItem.attachToView(parent);
            refresh();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the references means the item holds neither the old parent nor this view.
        parent = null;
        // The item is detached before its listeners are removed. Both removals run even when the
        // app was installed and no listener had been added.
        if (adItem != null) {
            NativeAdItem item = adItem;
            item.detachView();
            item.removeCallback(stateListener);
            item.removeCallback(refreshListener);
        }
    }


    /**
     * 设置下载状态
     * @param status
     */
    void applyStateText(int status){
        // States 1, 2 and 5 all show the des_1 string, 3 shows des_5 and 4 shows des_6; any other
        // value, 0 included, leaves the text as it was. There is no null check, so actionButton
        // must already exist.
        switch (status){

            // Through either state listener: onAdShow gives 3, so des_5; onAdClick and onAdInstall
            // give 2 and onAdClose gives 5, all showing des_1; onError gives 4, so des_6.
            case 1:
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_1"));
                break;
            case 2:
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_1"));
                break;
            case 3:
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_5"));
                break;
            case 4:
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_6"));
                break;
            case 5:
                actionButton.setText(AdPlugin.getInstance().getString("ad_list_action_des_1"));
                break;
            default:
                break;
        }
    }
}
