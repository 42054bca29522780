/*
 * Fills the banner's next switcher page once an ad image has loaded, then flips to it. It writes
 * the scaled bitmap, title, description and action badge into the page's child views and picks
 * download or view artwork from the click type. It applies colors from the owner's style when one
 * is set, makes the owner visible, starts the transition and records an analytics event. Nothing
 * happens when the bitmap is null or recycled, or when the owner has no switcher yet.
 */
package com.valretix.android.ad.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.ImageUtils;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.image.ImageLoader.ImageLoadCallback;
import com.valretix.android.ad.style.BannerAdDetailedStyle;
import com.valretix.android.ad.style.BannerTextStyleConfig;

/**
 * Description: bannerView 图片 回调
 */
final class BannerImageCallback implements ImageLoadCallback {

    private BannerAdView owner;
    private final Product product;
    BannerImageCallback(BannerAdView view, Product product) {
        this.owner = view;
        this.product = product;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, String imageUrl) {
        if (bitmap != null && !bitmap.isRecycled() && owner.imageSwitcher != null) {
            //拿到父View
            RelativeLayout parent = (RelativeLayout) owner.imageSwitcher.getNextView();
            parent.setBackgroundColor(Color.GRAY);

            RelativeLayout customLayout = (RelativeLayout) parent.findViewById(BannerAdView.ID_CONTAINER);
            customLayout.setBackgroundColor(Color.argb(255, 245, 245, 245));

            //设置图片
            ImageView imageView = (ImageView) customLayout.findViewById(BannerAdView.ID_ICON);
            if (null != imageView) {
                imageView.setImageBitmap(ImageUtils.fitBitmapToScreen(owner.context, bitmap));
            }
            //底部标题和描述
            View actionContainer = customLayout.findViewById(BannerAdView.ID_ACTION_CONTAINER);
            TextView tv_title = (TextView) customLayout.findViewById(BannerAdView.ID_TITLE);
            TextView tv_content = (TextView) customLayout.findViewById(BannerAdView.ID_SUBTITLE);
            StateTextView txt_click_type = (StateTextView) actionContainer.findViewById(BannerAdView.ID_BADGE);
            TextView txt_action_type = (TextView) actionContainer.findViewById(BannerAdView.ID_LABEL);
            AdPlugin plugin = AdPlugin.getInstance();
            // The detail's click type wins when it is non-empty; otherwise the product-level value
            // is used.
            String clickType = !TextUtils.isEmpty(this.product.ad_info_detail.ad_click_type_object)
                    ? this.product.ad_info_detail.ad_click_type_object : this.product.click_type_object;
            if (null != tv_title && null != tv_content) {
                tv_title.setText(this.product.ad_info_detail.ad_name);
                tv_content.setText(this.product.ad_info_detail.ad_desc);
                // A click type containing md5 selects the download artwork and the first action
                // label; every other value gets the view artwork and the second label.
                if (clickType.contains("md5")) {
                    txt_click_type.setBackgrounds(plugin.getDrawable("valretix_btn_download_normal.png"),
                            plugin.getDrawable("valretix_btn_download_down.png"));
                    txt_action_type.setText(plugin.getString("ad_list_action_des_1"));
                } else {
                    txt_click_type.setBackgrounds(plugin.getDrawable("valretix_btn_see_normal.png"),
                            plugin.getDrawable("valretix_btn_see_down.png"));
                    txt_action_type.setText(plugin.getString("ad_list_action_des_2"));
                }
            }
            // The style only overrides colors, and it is cast to BannerAdDetailedStyle, so any
            // other style type in owner.style.style fails here with ClassCastException.
            if (owner.style != null) {
                BannerAdDetailedStyle style = (BannerAdDetailedStyle) owner.style.style;
                if (null != style) {
                    BannerTextStyleConfig configStyle = style.bannerTextStyleConfig;
                    if (null != configStyle) {
                        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
                        // IllegalArgumentException on anything else, so the style colors must be
                        // in that form.
                        customLayout.setBackgroundColor(Color.parseColor(configStyle.backgroundColor));
                        tv_title.setTextColor(Color.parseColor(configStyle.titleColor));
                        tv_content.setTextColor(Color.parseColor(configStyle.contentColor));

                        if (null != tv_title && null != tv_content) {
                            tv_title.setText(this.product.ad_info_detail.ad_name);
                            tv_content.setText(this.product.ad_info_detail.ad_desc);
                        }
                    }
                }
            }
            //图片不为空则显示
            owner.setVisibility(View.VISIBLE);
            //展示图片
            owner.showPlaceholder();
            // Event code 2 is reported with source code 2, the owner's placement and its ad type,
            // after the transition to the filled page has started.
            AdPlugin.getInstance().adAnalysis(2, SourceProduct.create(
                    this.product, owner.placementId, 2, owner.adType));
        }
    }
}
