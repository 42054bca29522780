package com.valretix.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

/**
 * 媒体间（原生）广告
 *
 */
public class ValretixNativeAd {

    /**
     * 标题
     */
    public String title;

    /**
     * 描述
     */
    public String des;

    /**
     * icon
     */
    public String icon;

    /**
     * 图片
     */
    public String image;

    /**
     * 媒体间广告ID
     */
    public String id;
    
    /**
     * 链接
     */
    public String url;
    
    /**
     * 玩家数
     */
    public int players;
    
    /**
     * 评分
     */
    public float rate;

    /**
     * 点击类型
     */
    public int clickType;
    
    /**
     * 下载状态
     */
    public int download_state;
    
    /**
     * 获取素材模板view
     * 
     * @param context   Activity Context
     * @return          广告view
     */
    public View getTemplateNativeView(Activity context) {
    	// Every view, click and listener call in this class goes to ValretixAd keyed by id, so id
    	// must be set before use.
    	return ValretixAd.createTemplateNativeView(context,id);
    }

    /**
     * 获取纯文字素材模板view
     *
     * @param context   Activity Context
     * @return          广告view
     */
    public View getTextTemplateNativeView(Activity context) {
        return ValretixAd.createTextTemplateNativeView(context,id);
    }
    
    /**
     * Ad被点击时调用的处理方法
     */
    public void handleClick() {
    	ValretixAd.handleNativeClick(id);
    }
    
	/**
	 * 将当前view注册到媒体间广告监听事件中
	 * 
	 * @param view
	 */
    public void attachToView(ViewGroup view) {
    	ValretixAd.attachNativeView(view,id);
    }
    
    /**
     * 取消注册
     */
    public void detachView() {
    	ValretixAd.detachNativeView(id);
    }
    
    /**
     * 设置下载的监听器
     * @param listener
     */
    public void setDownloadListener(final ValretixDownloadListener listener) {
    	// An OK result carries the state as the whole message; any other result carries
    	// "packageName|state".
    	PluginResultListener resultListener = new PluginResultListener() {
			
			@Override
			public void onHandlePluginResult(PluginResult result) {
				if (result.getStatus() == PluginResult.ResultCode.OK) {
					if (listener != null) {
						
						try {
							// download_state is updated before the listener runs, so the listener
							// sees the new value on this object.
							download_state = Integer.parseInt(result.getMessage());
							listener.onStateUpdate(download_state, null);
						} catch (Exception e) {
							// A non-numeric message is only logged, and the listener is not
							// called.
							e.printStackTrace();
						}
					}
				} else {
					
					if (listener != null) {
						
						try {
							// Example: "com.foo|3" gives package "com.foo" and state 3. A message
							// without "|" throws, is only logged, and the listener is not called.
							String[] res_array = result.getMessage().split("\\|");
							download_state = Integer.parseInt(res_array[1]);
							listener.onStateUpdate(download_state, res_array[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		
    	ValretixAd.setNativeDownloadListener(id,resultListener);
	}
    
    /**
     * 应用下载的回调
     *
     */
	public interface ValretixDownloadListener {
		/**
		 * 更新下载后的状态
		 * @param status
		 */
		public void onStateUpdate (int status, String packageName);
	}
}
