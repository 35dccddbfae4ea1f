/*
 * Builds requests for four filter endpoints: download log, list by category, upload and search.
 * Each method creates a RequestBuilder with an endpoint path and its completion and failure state
 * strings, then adds Params. All methods except requestNewFilter send through ApiRequest.execute,
 * which adds the device parameter and cancels the listener's earlier requests. requestNewFilter
 * sets the timeout and runs the builder directly.
 */
package com.obrara.mhm.network.api;

import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.JsonResponseParser;
import com.obrara.mhm.http.Param;
import com.obrara.mhm.http.RequestBuilder;
import com.obrara.mhm.http.RequestManager;
import com.obrara.mhm.utilities.HashUtil;

import java.util.Locale;
import java.util.Objects;

public class FilterApi extends ApiRequest {

	/**
	 * These three values are the only categories requestFilterList accepts.
	 */
	public static final String GUBUN_FEATURED = "featured";
	public static final String GUBUN_POPULAR = "popular";
	public static final String GUBUN_NEW = "new";
	
	/**
	 * @param marketId
	 * @param errorListener
	 */
	public static void requestMarketDownloadLog(ErrorListener errorListener, int marketId) {
		RequestBuilder builder = new RequestBuilder(Objects.requireNonNull(RequestManager.getInstance()), "/magicapi/marketdownloadlog", "NETWORK_S_LOG_COMPLETE", "NETWORK_S_LOG_FAIL");
		builder.addParam(new Param("market_id", marketId));
		
		// The key is the MD5 hex of a fixed prefix followed by the id, uppercased with the default
		// locale; for market id 7 the hashed text is that prefix plus "7".
		String hashKey = "SALT_PLACEHOLDER_" + marketId;
		hashKey = HashUtil.md5Hex(hashKey);
		hashKey = hashKey.toUpperCase(Locale.getDefault());
		builder.addParam(new Param("key", hashKey));
		
		// No response parser is passed for this request.
		execute(builder, errorListener, null);
	}
	
	/**
	 * @param errorListener
	 */
	public static void requestFilterList(ErrorListener errorListener, JsonResponseParser responseParser, String gubun, int count, int startId) {
		String rsCompleteStr = "";
		String rsFailStr = "";
		
		// gubun must be non-null, because equals on null throws a NullPointerException; any other
		// unknown value returns here without building or sending anything.
		if (gubun.equals(GUBUN_FEATURED)) {
			rsCompleteStr = "NETWORK_S_FEATURED_LIST_REQUSET_COMPLETE";
			rsFailStr = "NETWORK_S_FEATURED_LIST_REQUSET_FAIL";
		} else if (gubun.equals(GUBUN_POPULAR)) {
			rsCompleteStr = "NETWORK_S_POPULAR_LIST_REQUSET_COMPLETE";
			rsFailStr = "NETWORK_S_POPULAR_LIST_REQUSET_FAIL";
		} else if (gubun.equals(GUBUN_NEW)) {
			rsCompleteStr = "NETWORK_S_NEW_LIST_REQUSET_COMPLETE";
			rsFailStr = "NETWORK_S_NEW_LIST_REQUSET_FAIL";
		} else {
			return;
		}
		
		RequestBuilder builder = new RequestBuilder(Objects.requireNonNull(RequestManager.getInstance()), "/magicapi/getfilterlist", rsCompleteStr, rsFailStr);
		builder.addParam(new Param("gubun", gubun));
		
		// Zero means "leave out", so count 0 or startId 0 is never sent as a value.
		if (count != 0) {
			builder.addParam(new Param("count", count));
		}
		
		if (startId != 0) {
			builder.addParam(new Param("startid", startId));
		}
		
		String platform = "";
		
		// Only the featured list sends "android"; other categories pass an empty string, which
		// Param turns into "/platform/NULL".
		if (gubun.equals(GUBUN_FEATURED)) {
			platform = "android";
		} else {
			platform = "";
		}
		
		builder.addParam(new Param("platform", platform));
		
		execute(builder, errorListener, responseParser);
	}
	
	/**
	 * @param errorListener
	 * @param memo
	 */
	public static void requestNewFilter(ErrorListener errorListener, JsonResponseParser responseParser, String filterTitle, String memo, String signature, String udid, String base64FilterName, String srcBase64Image, String dstBase64Image) {
		RequestBuilder builder = new RequestBuilder(Objects.requireNonNull(RequestManager.getInstance()), "/magicapi/newfilter", "NETWORK_S_NEW_FILTER_REQUSET_COMPLETE", "NETWORK_S_NEW_FILTER_REQUSET_FAIL");
		builder.addParam(new Param("title", filterTitle));
		// The four-argument form keeps an empty memo empty instead of replacing it with "NULL".
		builder.addParam(new Param("description", memo, true, true));
		builder.addParam(new Param("signature", signature));
		builder.addParam(new Param("ud", udid));
		
		// This uses the same key scheme as the download log, but hashes the title instead of an
		// id.
		String hashKey = "SALT_PLACEHOLDER_" + filterTitle;
		hashKey = HashUtil.md5Hex(hashKey);
		hashKey = hashKey.toUpperCase();
		builder.addParam(new Param("key", hashKey));
		
		builder.addParam(new Param("filter", base64FilterName));
		// The boolean constructor makes the images VALUE_RAW_STRING with flag true, so they are
		// sent without "NULL" substitution.
		builder.addParam(new Param("ori_image", srcBase64Image, true));
		builder.addParam(new Param("filter_image", dstBase64Image, true));
		
		// Calling builder.execute directly skips ApiRequest.execute, so this request gets no
		// device parameter and no cancellation of the listener's earlier requests.
		builder.setTimeout(20000);
		builder.execute(errorListener, responseParser);
	}
	
	/**
	 * @param errorListener
	 * @param searchKeyword 
	 */
	public static void requestFilterSearch(ErrorListener errorListener, JsonResponseParser responseParser, String searchKeyword, int count, int startId) {
		RequestBuilder builder = new RequestBuilder(Objects.requireNonNull(RequestManager.getInstance()), "/magicapi/getfiltersearch", "NETWORK_S_FILTER_SEARCH_REQUSET_COMPLETE", "NETWORK_S_FILTER_SEARCH_REQUSET_FAIL");
		// A null or empty keyword is sent as "NULL".
		builder.addParam(new Param("s", searchKeyword));
		
		if (count != 0) {
			builder.addParam(new Param("count", count));
		}
		
		if (startId != 0) {
			builder.addParam(new Param("startid", startId));
		}
		
		execute(builder, errorListener, responseParser);
	}
}
