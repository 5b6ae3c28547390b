/*
 * Each public method passes one Command and the arguments that command needs to build. build
 * returns compact JSON with the constant's name as method and a param object that always holds
 * appid, adding action and product_id only when they are non-null. For example,
 * requestProductInfo("app") gives {"method":"request_product_info","param":{"appid":"app"}}.
 */
package com.galvano.platform.billing.tstoreutil.helper;

import com.galvano.platform.billing.tstoreutil.pdu.Command;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builds the JSON of a ONE store plugin command: {"method": ..., "param": {"appid", "action", "product_id": [...]}}.
 */
public class CommandBuilder {
	public String requestProductInfo(String appId) {
		return build(Command.request_product_info, appId, null, null);
	}

	public String requestPurchaseHistory(String appId, String[] productIds) {
		return build(Command.request_purchase_history, appId, null, productIds);
	}

	public String changeProductProperties(String appId, String action, String[] productIds) {
		return build(Command.change_product_properties, appId, action, productIds);
	}

	public String checkPurchasability(String appId, String[] productIds) {
		return build(Command.check_purchasability, appId, null, productIds);
	}

	private String build(Command command, String appId, String action, String[] productIds) {
		JsonObject param = new JsonObject();
		param.addProperty("appid", appId);
		if (action != null)
			param.addProperty("action", action);
		// A null productIds leaves product_id out, while an empty array gives "product_id":[].
		if (productIds != null) {
			JsonArray ids = new JsonArray();
			for (String id : productIds)
				ids.add(id);
			param.add("product_id", ids);
		}
		JsonObject json = new JsonObject();
		json.addProperty("method", command.method());
		json.add("param", param);
		return json.toString();
	}
}
