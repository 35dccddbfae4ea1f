package com.obrara.mhm.filter;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One entry of the filter catalogue. Saved in FILTERS.DAT by Java serialization and read from
 * JSON (defaultFilter.json, the market lists) by parse:
 * {"Id":2,"Title":"..","Description":"..","Signature":"..","DownloadCount":0,
 * "OriginImageURL":"..","FilterImageURL":"..","Filter":{..}}, where "Filter" is the object
 * Filter.toJsonString writes, or that text as a string. Bookmarks sort by mBookmarkOrder.
 */
public class FilterData implements Serializable, Comparable<FilterData> {
	private static final long serialVersionUID = 1L;

	/** 0 : none, 1-999 : built-in, 1000 and above : downloaded */
	public int mServerId;
	public int mLocalId;
	public boolean mBookmark;
	public int mBookmarkOrder;
	public boolean mMyFilter;
	public String mTitle;
	public String mDescription;
	public String mSignature;
	public int mDownloadCount;
	public String mOriginImageURL;
	public String mFilterImageURL;
	public Filter mFilter;

	@Override
	public int compareTo(FilterData another) {
		// Only mBookmarkOrder counts, so distinct entries with the same order compare as 0.
		return mBookmarkOrder < another.mBookmarkOrder ? -1 : (mBookmarkOrder == another.mBookmarkOrder ? 0 : 1);
	}

	/**
	 * Expects the parser at START_OBJECT. Null values and unknown keys are skipped.
	 */
	public void parse(JsonParser jParser) throws IOException {
		String fieldname = null;
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			fieldname = jParser.getCurrentName();
			JsonToken currentToken = jParser.nextToken();
			if (currentToken == JsonToken.VALUE_NULL) {
				continue;
			}
			if ("Id".equals(fieldname)) {
				// getIntValue needs a number token. An "Id" given as a string throws, unlike
				// DownloadCount.
				mServerId = jParser.getIntValue();
			} else if ("Title".equals(fieldname)) {
				mTitle = jParser.getText();
			} else if ("Description".equals(fieldname)) {
				mDescription = jParser.getText();
			} else if ("Signature".equals(fieldname)) {
				mSignature = jParser.getText();
			} else if ("DownloadCount".equals(fieldname)) {
				mDownloadCount = jParser.getValueAsInt();
			} else if ("OriginImageURL".equals(fieldname)) {
				mOriginImageURL = jParser.getText();
			} else if ("FilterImageURL".equals(fieldname)) {
				mFilterImageURL = jParser.getText();
			} else if ("Filter".equals(fieldname)) {
				// A nested object is read in place. Otherwise the value's text is parsed as JSON
				// by a parser of its own.
				if (currentToken == JsonToken.START_OBJECT) {
					mFilter = Filter.parse(jParser);
				} else {
					JsonParser inner = new JsonFactory().createJsonParser(jParser.getText());
					// Text that does not start with an object leaves mFilter unchanged.
					if (inner.nextToken() == JsonToken.START_OBJECT) {
						mFilter = Filter.parse(inner);
					}
					inner.close();
				}
			} else {
				jParser.skipChildren();
			}
		}
	}
}
