package com.valretix.android;

import com.google.gson.Gson;

/**
 * Ad信息
 */
public class ValretixAdInfo {
	
	/**
	 * Ad ID
	 */
	public String id;

    /**
     * Ad名字
     */
	public String name;

    /**
     * Ad描写
     */
	public String description;

    /**
     * 图标
     */
	public String icon;
	
	/**
	 * 将当前广告信息序列化为JSON字符串
	 * 
	 * @return 序列化信息
	 */
    public String toJSONString() {
    	// A new serializer is built on every call, so no serializer state is shared between calls.
    	return new Gson()
    			.toJson(this);
    }
    
}
