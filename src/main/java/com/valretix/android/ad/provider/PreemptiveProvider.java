/*
 * Requests the notembedded ad list for one subtype and block, picks one product that suits the
 * device, and then loads and scales that product's picture. requestAd only queues a
 * NotEmbeddedFetcher on the shared executor, and that fetcher calls handleProducts or handleError,
 * so listener callbacks run on a pool thread rather than the caller's. selectProduct drops
 * unusable products, may reorder the rest through SortClient, and then chooses by screen type. The
 * image is requested at the screen size times the ad's scale factor and is resized again by
 * BitmapScaler.
 */
package com.valretix.android.ad.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.ImageUtils;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.android.ad.sort.SortClient;
import com.valretix.bitmap.loader.transform.BitmapTransform;
import com.valretix.lib.util.DisplayUtils;
import com.valretix.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 联网请求 notembedded 广告列表, 并从中选出一个适合当前屏幕的广告.
 */
final class PreemptiveProvider extends BaseProvider {
	private static final String TAG = "PreemptiveProvider";
	/**
	 * These are package-private because NotEmbeddedFetcher reads them to build its query and
	 * analytics calls.
	 */
	int subtype;
	String blockId;

	public PreemptiveProvider(int subtype, String blockId) {
		this.subtype = subtype;
		this.blockId = blockId;
	}

	@Override
	protected final void onEvent(ProviderEvent event) {}

	@Override
	public final void requestAd(ProductListener listener) {
		// Returns at once; the result reaches the listener later, from a pool thread.
		ProviderManager.getExecutor().execute(new NotEmbeddedFetcher(this, listener));
	}

	void handleProducts(ArrayList<Product> products, ProductListener listener) {
		AdPlugin plugin = AdPlugin.getInstance();
		// A null or empty list skips selection and reports null to the listener.
		if (products != null && products.size() > 0) {
			plugin.adAnalysis(15, 1, subtype, blockId, 0);

			Product product = selectProduct(AdPlugin.getInstance().getApplicationContext(), products);
			if (listener != null) {
				// The listener receives the chosen product, which may be null, before its image
				// has been loaded.
				listener.onResult(product);
			}
			// When no product qualifies, up to the first two ids of the unfiltered server list are
			// reported. For example, ids 7 and 9 give "7,9", and a single id 7 gives "7".
			if (product == null) {
				StringBuilder installed = new StringBuilder();
				HashMap<String, Object> params = new HashMap<>();
				if (products.size() > 1) {
					installed.append(products.get(0).id).append(",").append(products.get(1).id);
				} else {
					installed.append(products.get(0).id);
				}
				params.put("installed_pids", installed.toString());
				plugin.adAnalysis(19, 1, subtype, blockId, 0, params);
			} else {
				// The requested size is the reference screen size times the scale. For example,
				// 480x800 at scale 0.5 requests 240x400.
				float scale = ImageUtils.scaleFactor(product.ad_info_detail.screen_ratio);
				ImageLoader.ImageSize imageSize = new ImageLoader.ImageSize();
				int[] screenSize = ImageUtils.screenSize();
				// The int cast truncates, so 0.5 of 481 gives 240.
				imageSize.width = (int) (screenSize[0] * scale);
				imageSize.height = (int) (screenSize[1] * scale);
				ImageLoader.getInstance(AdPlugin.getInstance().getApplicationContext()).loadImage(
						product.ad_info_detail.ad_pic_url, new BitmapScaler(scale), imageSize,
						new ImageLoadCallback(this, listener, product, plugin));
			}
		} else {
			if (listener != null) {
				listener.onResult(null);
			}
		}
	}

	void handleError(ServerError error, ProductListener listener) {
		AdPlugin plugin = AdPlugin.getInstance();
		if (AdConstants.debugEnabled) {
			Log.e(TAG, "serverError:" + error.toString());
		}
		// The analytics event is sent only when err_code is 200, but the listener gets null for
		// every error.
		if (error.err_code == 200) {
			plugin.adAnalysis(18, 1, subtype, blockId, 0);
		}
		if (listener != null) {
			listener.onResult(null);
		}
	}

	/**
	 * Returns null when no product survives filtering or, for subtype 1, when none fits the screen
	 * type.
	 */
	private Product selectProduct(Context context, ArrayList<Product> products) {
		Product product = null;
		if (products != null && products.size() > 0) {
			ArrayList<Product> validSet = new ArrayList<>();
			for (Product p : products) {
				// Products without ad details or without a picture URL cannot be shown, so they
				// are skipped.
				if (p.ad_info_detail == null || p.ad_info_detail.ad_pic_url == null) {
					Log.w(TAG, "the product of no-ad is show!");
					continue;
				}
				boolean isStartApp = false;
				try {
					String clickTypeObj = null;
					// The click object from the ad details is used when it is non-empty; otherwise
					// the product's own is used. Any exception while parsing leaves isStartApp
					// false.
					if (p.ad_info_detail.ad_click_type_object != null
							&& !"".equals(p.ad_info_detail.ad_click_type_object)) {
						clickTypeObj = p.ad_info_detail.ad_click_type_object;
					} else {
						clickTypeObj = p.click_type_object;
					}
					JSONObject obj = new JSONObject(clickTypeObj);
					isStartApp = obj.has("start_app");
				} catch (Exception e) {
					if (AdConstants.debugEnabled) {
						e.printStackTrace();
					}
				}

				// 已安装的应用只有在点击可启动时才保留
				boolean isInstalled = DisplayUtils.isAppInstalled(context, p.product_package);
				// A product that is not installed is always kept, while an installed one is kept
				// only when its click object has start_app.
				if (!isInstalled) {
					validSet.add(p);
				} else {
					if (isStartApp && isInstalled) {
						validSet.add(p);
					}
				}
			}
			// Server order is kept unless there are two or more, the first has c_ctrl and the sort
			// client returns a non-empty order.
			if (validSet.size() > 0) {
				// Only the first valid product's c_ctrl flag decides whether the client-side sort
				// runs.
				if (validSet.size() >= 2 && validSet.get(0).c_ctrl) {
					String adPidJson = buildAdPidJson(validSet);
					ArrayList<String> sortedAds = SortClient.getInstance().sortAds(adPidJson);
					if (sortedAds == null || sortedAds.size() <= 0) {
						Log.w(TAG, "client error!");
					} else {
						// Products whose ad_info_id is missing from the sorted list are dropped.
						// For example, products a1, b1, c1 with sorted ids [c1, a1] become [C, A].
						validSet = sortProducts(sortedAds, validSet);
						if (AdConstants.debugEnabled) {
							Log.d(TAG, "sortedAd:" + sortedAds.toString());
						}
					}
				}
				// Subtype 1 needs screen_type to equal the getScreenType value or to be 2, which
				// fits any screen. Every other subtype takes the first product.
				for (Product p : validSet) {
					// Subtype 1 needs screen_type equal to the getScreenType value, or
					// screen_type 2, which fits any. Other subtypes take the first product.
					if (subtype == 1) {
						int type = ImageUtils.getScreenType(context);
						if (type == p.ad_info_detail.screen_type || p.ad_info_detail.screen_type == 2) {
							product = p;
							break;
						} else {
							Log.d(TAG, "the product " + p.toString() + " is not suitable for the screen orientation");
						}
					} else {
						product = p;
						break;
					}
				}
			}
		}
		return product;
	}

	/**
	 * Adapts scaleBitmap to the ImageLoader transform interface with a fixed ratio chosen when the
	 * load starts.
	 */
	final class BitmapScaler implements BitmapTransform {
		private float ratio;

		public BitmapScaler(float ratio) {
			this.ratio = ratio;
		}

		@Override
		public final Bitmap transform(Bitmap input) {
			return scaleBitmap(input, ratio);
		}

	}

	@Override
	protected final Product getCachedProduct() {
		// Entries are stored and read under provider type 1 together with this provider's subtype
		// and block.
		return ProviderManager.getCachedProduct(1, subtype, blockId);
	}

	@Override
	protected final void cacheProduct(Product product) {
		ProviderManager.addCachedProduct(1, subtype, blockId, product);
	}

	/**
	 * Builds a JSON array of {"adid","pid"} objects, skipping products without an ad_info_id. A
	 * list with fewer than two products gives "[]".
	 */
	private static String buildAdPidJson(ArrayList<Product> products) {
		JSONArray array = new JSONArray();
		if (products != null && products.size() >= 2) {
			for (Product p : products) {
				if (p.ad_info_detail == null || p.ad_info_detail.ad_info_id == null) {
					continue;
				}
				HashMap<String, Object> map = new HashMap<>();
				map.put("adid", p.ad_info_detail.ad_info_id);
				map.put("pid", p.id);
				JSONObject obj = new JSONObject(map);
				array.put(obj);
			}
		}
		return array.toString();
	}

	/**
	 * The order is rebuilt only when at least two ids come back. A duplicate id adds its product
	 * twice.
	 */
	private static ArrayList<Product> sortProducts(ArrayList<String> sortedAds, ArrayList<Product> originalProducts) {
		ArrayList<Product> sorted = originalProducts;
		if (sortedAds != null && sortedAds.size() > 1) {
			sorted = new ArrayList<>();
			for (String adInfoId : sortedAds) {
				for (Product p : originalProducts) {
					if (p.ad_info_detail == null || p.ad_info_detail.ad_info_id == null) {
						continue;
					}
					if (p.ad_info_detail.ad_info_id.equals(adInfoId)) {
						sorted.add(p);
					}
				}
			}
		}
		return sorted;
	}

	/**
	 * Width and height are scaled independently, so the result exactly fills screen size times
	 * ratio and may distort. The origin is recycled, unless it is the result, and must not be used
	 * after this call.
	 */
	private static Bitmap scaleBitmap(Bitmap origin, float ratio) {
		if (origin == null) {
			return null;
		}
		int[] screenSize = ImageUtils.screenSize();
		// For example, a 480x800 screen at ratio 0.5 with a 200x200 origin gives scale_w 1.2 and
		// scale_h 2.0, which makes a 240x400 bitmap.
		float scale_w = (screenSize[0] * ratio) / origin.getWidth();
		float scale_h = (screenSize[1] * ratio) / origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);// 长和宽放大缩小的比例
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, false);
		if (newBM != origin) {
			origin.recycle();
		}
		return newBM;
	}
}
