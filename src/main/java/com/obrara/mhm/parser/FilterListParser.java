/*
 * Receives response values by key and stores the results in public fields. "FilterList" fills a
 * new list with FilterData items until the array ends, "NoticeList" fills a LocalizedFilterName,
 * and "FilterInfo" fills a single FilterData. Other keys are ignored, and the method always
 * returns 0.
 */
package com.obrara.mhm.parser;

import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.LocalizedFilterName;
import com.obrara.mhm.http.JsonResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FilterListParser implements JsonResponseParser {

	public List<FilterData> filterList;
	public FilterData filterInfo;
	public LocalizedFilterName noticeInfo;
	
	@Override
	public int parse(String key, JsonParser jsonParser) throws IOException {
		if ("FilterList".equals(key)) {
			// Each time this key arrives, a new list replaces any earlier one.
			filterList = new ArrayList<FilterData>();

			while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				FilterData value = new FilterData();
				value.parse(jsonParser);
				filterList.add(value);
			}
		} else if ("NoticeList".equals(key)) {
			noticeInfo = new LocalizedFilterName();
			noticeInfo.parse(jsonParser);
		}

		if ("FilterInfo".equals(key)) {
			filterInfo = new FilterData();
			filterInfo.parse(jsonParser);
		}

		return 0;
	}
}
