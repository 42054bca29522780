/*
 * Builds a JSON array of analysis entries from a product list and hands it, with the report type,
 * to the "adAnalysis" method of the service registered as "service". Each product is wrapped by
 * SourceProduct.create with the block id and the fixed values 3 and 0. The wrapped product is then
 * expanded by plugin.generateAnalysisExtraExpand before being added to the array.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.lib.plugin.ServiceManager;

import java.util.List;

import org.json.JSONArray;

/**
 * performance-report task
 *
 */
final class AnalysisReportTask implements Runnable{

	private AdPlugin plugin;
	private final List products;//performance list
	private final String blockId;//where
	private final int analysisType;//report type

	AnalysisReportTask(AdPlugin plugin, List list, String blockId, int analysis) {
		this.plugin = plugin;
		this.products = list;
		this.blockId = blockId;
		this.analysisType = analysis;
	}
	
	@Override
	public final void run() {
		JSONArray jsonArray = new JSONArray();
		// Each element of the raw list is cast to Product, so any other element type throws here;
		// an empty list still sends an empty array.
		for(int i = 0, size = products.size(); i < size; i++){
			Product product = (Product) products.get(i);
			jsonArray.put(plugin.generateAnalysisExtraExpand(SourceProduct.create(product, blockId, 3, 0), null));
		}
		// These types must match the adAnalysis signature; Integer.TYPE is the primitive int, and
		// the boxed Integer argument below is passed for it.
		Class paramTypes[] = new Class[]{
			Integer.TYPE,
			JSONArray.class
		};
		ServiceManager.getInstance(plugin.appContext).getService("service").invoke("adAnalysis", paramTypes, new Object[]{
			Integer.valueOf(analysisType),
			jsonArray
		});
	}

}
