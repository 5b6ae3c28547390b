package com.galvano.platform.billing.tstoreutil.helper;

import com.galvano.platform.billing.tstoreutil.pdu.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads ONE store plugin replies.
 */
public class ConverterFactory {
	/**
	 * One shared converter and one Gson instance; Gson keeps no per-call state, so callers can
	 * share it.
	 */
	private static final Converter CONVERTER = new Converter();

	public static Converter getConverter() {
		return CONVERTER;
	}

	public static class Converter {
		private final Gson gson = new Gson();

		/** @return the reply, or null when it is not a valid reply */
		public Response fromJson(String json) {
			try {
				// A null or empty json also comes back as null, without an exception.
				return gson.fromJson(json, Response.class);
			} catch (JsonParseException e) {
				return null;
			}
		}
	}
}
