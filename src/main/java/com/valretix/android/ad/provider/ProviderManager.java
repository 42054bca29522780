/*
 * Holds static, process-wide state for ad providers. This includes a factory that picks the
 * provider class by type code, one lazily created thread pool, a list of preloaded CachedProduct
 * entries, and a per-block ProductCache of product lists. Providers add and read list entries
 * keyed by provider type, subtype and block id. Lookups by ad_info_id and request_id search the
 * list first and then fall back to the per-block lists. Three methods are synchronized:
 * getExecutor and the two request lookups; the list and map themselves are plain collections.
 */
package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProviderManager {
	private static ArrayList<CachedProduct> cachedProducts = new ArrayList<>();
	private static ProductCache productCache = new ProductCache();

	private static int TYPE_PREEMPTIVE = 1;
	private static int TYPE_SECONDARY = 2;
	private static int TYPE_CACHED = 3;
	@SuppressWarnings("unused")
	private static int TYPE_DIRECT = 4;
	private static int TYPE_FIVE = 5;

	/**
	 * Type codes 1, 2 and 3 map to the three provider classes; any other code returns null.
	 */
	public static AdProvider createProvider(int type, int subtype, String blockId) {
		AdProvider p = null;
		switch (type) {
		case 1:
			p = new PreemptiveProvider(subtype, blockId);
			break;

		case 2:
			p = new SecondaryProvider(subtype, blockId);
			break;

		case 3:
			p = new StringKeyProvider(blockId);
			break;
		}
		return p;
	}

	private static ThreadPoolExecutor executor;

	/**
	 * Synchronized so that concurrent first calls create a single pool.
	 */
	public synchronized static ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			// The queue has no bound, so once three core threads are busy, new tasks wait in the
			// queue instead of starting extra threads.
			executor = new ThreadPoolExecutor(3, 6, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					new ThreadRejectHandler());
		}
		return executor;
	}

	/**
	 * 广告位是预加载性质的对象，缓存之
	 */
	public static void addCachedProduct(int provider, int subtype, String blockId, Product product) {
		// A product already present, by Product.equals, is not added again, and its first entry
		// keeps its original keys.
		CachedProduct f = null;
		for (CachedProduct p : cachedProducts) {
			if (p.product.equals(product)) {
				f = p;
				break;
			}
		}
		if (f == null) {
			cachedProducts.add(new CachedProduct(provider, subtype, product, blockId));
		}
	}

	public static void removeByPackage(String _pkg) {
		// Removing through the iterator avoids a ConcurrentModificationException during the scan.
		for (Iterator<CachedProduct> iter = cachedProducts.iterator(); iter.hasNext();) {
			CachedProduct p = iter.next();
			if (p.product.product_package != null && p.product.product_package.equals(_pkg)) {
				iter.remove();
			}
		}
	}

	public static final class CachedProduct {
		public int providerType;
		public int subtype;
		public Product product;
		public String blockId;

		public CachedProduct(int providerType, int subtype, Product product, String blockId) {
			this.providerType = providerType;
			this.subtype = subtype;
			this.blockId = blockId;
			this.product = product;
		}

	}

	public static Product getCachedProduct(int provider, int subtype, String blockId) {
		// The search always uses provider type 1, together with the given subtype and block.
		CachedProduct p = findCachedEntry(TYPE_PREEMPTIVE, subtype, blockId);
		Product product = null;
		if (p != null) {
			product = p.product;
		}
		return product;
	}

	private static boolean containsProduct(Product product) {
		CachedProduct f = null;
		for (CachedProduct p : cachedProducts) {
			if (p.product.equals(product)) {
				f = p;
				break;
			}
		}
		return f != null;
	}

	private static CachedProduct findCachedEntry(int provider, int subtype, String blockId) {
		ArrayList<CachedProduct> list = cachedProducts;
		CachedProduct p = null;
		// The list is scanned from newest to oldest, so the latest entry for a key wins. For
		// example, with provider 1, subtype 2 and block "b", an entry (1, 5, "b") matches; with
		// subtype 3 it would not.
		for (int i = list.size() - 1; i >= 0; i--) {
			// 这两种组合只按 blockId 匹配, 不比较 subtype
			if ((provider == TYPE_PREEMPTIVE && subtype == 2) || (provider == TYPE_SECONDARY && subtype == 10)) {
				p = list.get(i);
				if (p.providerType == provider && p.blockId.equals(blockId)) {
					break;
				} else {
					p = null;
				}
			} else {
				p = list.get(i);
				if (p.providerType == provider && p.subtype == subtype && p.blockId.equals(blockId)) {
					break;
				} else {
					p = null;
				}
			}
		}
		// Returns null when no entry matches.
		return p;
	}

	public static void putProductList(String blockId, ArrayList<Product> list) {
		// Replaces any list stored earlier for the same block.
		productCache.put(blockId, list);
	}

	public static ArrayList<Product> getProductList(String blockId) {
		return productCache.get(blockId);
	}

	public static boolean isAdReady(int provider, int subtype, String blockId) {
		// An entry counts as ready only when it has ad details whose isReady returns true; a
		// missing entry gives false.
		CachedProduct f = findCachedEntry(TYPE_PREEMPTIVE, subtype, blockId);
		boolean isReady = false;
		if (f != null) {
			if (f.product != null && f.product.ad_info_detail != null) {
				isReady = f.product.ad_info_detail.isReady();
			}
		}
		return isReady;
	}

	public static synchronized CachedProduct findCachedProduct(String adInfoId, String requestId) {
		// No block id is passed, so the fallback search only reaches a list stored under a null
		// key.
		return findCachedProductByRequest(null, adInfoId, requestId);
	}

	private static synchronized CachedProduct findCachedProductByRequest(String blockId, String adInfoId, String requestId) {
		boolean foundInCache = false;

		CachedProduct product = null;
		for (CachedProduct p : cachedProducts) {
			if (p.product != null && p.product.ad_info_detail != null
					&& p.product.ad_info_detail.ad_info_id.equals(adInfoId)) {
				// A null requestId matches any request, and the first entry with the same
				// ad_info_id wins.
				if (requestId == null || p.product.request_id.equals(requestId)) {
					foundInCache = true;
					product = p;
					break;
				}
			}
		}

		// A fallback hit is wrapped in a new entry of type 3 with subtype -1 and no block. The
		// wrapper is not added to the cached list.
		if (!foundInCache) {
			Product p = productCache.findByIds(blockId, adInfoId, requestId);
			if (p != null) {
				product = new CachedProduct(TYPE_CACHED, -1, p, null);
			}
		}

		return product;
	}

	/**
	 * 通过 request_id 与 ad_info_id 联合查找单个Product.
	 */
	private static Product findProductInBucket(String blockId, String adInfoId, String requestId) {

		ProductCache cache = productCache;
		if (cache.products != null && cache.products.size() > 0) {
			ArrayList<Product> ready = cache.products.get(blockId);
			if (ready != null && ready.size() > 0) {
				for (Product p : ready) {
					if (p != null && p.ad_info_detail != null) {
						if (p.ad_info_detail.ad_info_id.equals(adInfoId)) {
							if (p.request_id.equals(requestId)) {
								return p;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Maps a block id to the latest product list stored for it.
	 */
	static final class ProductCache {
		Map<String, ArrayList<Product>> products = new HashMap<>();

		public final void put(String blockId, ArrayList<Product> pds) {
			products.put(blockId, pds);
		}

		public final ArrayList<Product> get(String blockId) {
			return products.get(blockId);
		}

		/**
		 * 检查广告是否允许被使用<br>
		 */
		public final boolean allAdsAllowed(String blockId) {
			// Returns true only for a non-empty list where every product has details that report
			// ready; a missing block or an empty list gives false.
			boolean allowed = false;
			if (products != null && products.size() > 0) {
				ArrayList<Product> ready = products.get(blockId);
				if (ready != null && ready.size() > 0) {
					allowed = true;
					for (Product p : ready) {
						if (p.ad_info_detail == null || !p.ad_info_detail.isReady()) {
							allowed = false;
							break;
						}
					}
				}
			}
			return allowed;
		}

		/**
		 * Both ids must match, and the first such product in list order is returned; otherwise the
		 * result is null.
		 */
		public final Product findByIds(String blockId, String adInfoId, String requestId) {
			if (products != null && products.size() > 0) {
				ArrayList<Product> ready = products.get(blockId);
				if (ready != null && ready.size() > 0) {
					for (Product p : ready) {
						if (p != null && p.ad_info_detail != null) {
							if (p.ad_info_detail.ad_info_id.equals(adInfoId)) {
								if (p.request_id.equals(requestId)) {
									return p;
								}
							}
						}
					}
				}
			}
			return null;
		}

	}
}
