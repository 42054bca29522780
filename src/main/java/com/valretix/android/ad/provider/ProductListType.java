package com.valretix.android.ad.provider;

import com.google.gson.reflect.TypeToken;
import com.valretix.android.ad.bean.Product;

import java.util.ArrayList;

/**
 * The response type of ads/notembedded: a product list.
 */
final class ProductListType extends TypeToken<ArrayList<Product>> {
	ProductListType(Object owner) {
	}
}
