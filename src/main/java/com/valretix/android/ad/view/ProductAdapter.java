/*
 * List adapter over a product list held by reference. For each row it creates or reuses an
 * AdListItemView and binds that row's product to it. The count is read from the list on every
 * call, so notifyDataSetChanged after the list changes is enough to redraw.
 */
package com.valretix.android.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valretix.android.ad.bean.Product;

import java.util.ArrayList;

final class ProductAdapter extends BaseAdapter {
	private Context context;
	/**预加载的产品缓存*/
	private ArrayList<Product> products;
	private String placementId;

	/**
	 * 初始化产品列表适配器
	 * @param context
	 *         上下文
	 * @param placementId
	 *         广告位Id
	 * @param products
	 *         产品列表
	 */
	public ProductAdapter(Context context, String placementId, ArrayList<Product> products) {
		super();
		this.context = context;
		this.products = products;
		this.placementId = placementId;
	}

	@Override
	public final int getCount() {
		return products.size();
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
	 */
	private final Product getProduct(int position) {
		return products.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getProduct(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the id, so ids follow positions and shift when the list
		// changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		/*绑定数据*/
		final Product product = getProduct(position);

		/*避免频繁创建view*/
		AdListItemView view;
		if (null == convertView) {
			view = new AdListItemView(context, placementId);
			convertView = view;
		} else {
			// The cast relies on recycled rows having been built by this adapter type, which the
			// single view type here provides.
			view = (AdListItemView) convertView;
		}

		/*数据绑定*/
		view.bindProduct(product);

		/*返回convertView*/
		return convertView;
	}
}
