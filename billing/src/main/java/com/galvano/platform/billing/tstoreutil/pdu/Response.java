package com.galvano.platform.billing.tstoreutil.pdu;

import java.util.List;

/**
 * A reply of the ONE store plugin (payment or command), read from its JSON.
 */
public class Response {
	public String identifier;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public List<Product> product;
	}

	public static class Product {
		public String kind;
		public String id;
		public String type;
		public String name;
		/**
		 * An absent price or validity reads as 0, since Gson leaves missing int fields at their
		 * default.
		 */
		public int price;
		public int validity;
	}
}
