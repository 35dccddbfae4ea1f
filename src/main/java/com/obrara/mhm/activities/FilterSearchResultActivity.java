/*
 * Lists the filters that match SEARCH_WORD, one page at a time. onMoreClicked asks the server for
 * the page after lastId. The reply, success or failure, comes back through onError, with the new
 * rows already in resultParser. resultData keeps growing; the adapter shows it, and detail views
 * receive it whole.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.RequestManager;
import com.obrara.mhm.imagedownloader.ImageDownloadManager;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageInfo;
import com.obrara.mhm.network.api.FilterApi;
import com.obrara.mhm.parser.FilterListParser;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import java.util.ArrayList;

/**
 * 필터 마켓 검색 결과: SEARCH_WORD 로 찾은 필터 목록 (페이지 단위, "More" 행)
 */
public class FilterSearchResultActivity extends BaseActivity implements FilterListCallback, ErrorListener {

	private static final int PAGE_SIZE = 50;

	private String searchWord;
	private ArrayList<FilterData> resultData = new ArrayList<FilterData>();
	private FilterListParser resultParser = new FilterListParser();
	private FilterListAdapter2 adapter;
	/**
	 * Server id of the last row of the latest full page. It is 0 before the first page and stays
	 * unchanged after a short page or an error.
	 */
	private int lastId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_search_result_layout);

		searchWord = getIntent().getStringExtra("SEARCH_WORD");

		SpinnerHeaderView titleLayout = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
		titleLayout.setClickListeners(true, false, false);
		titleLayout.setCenterText(getResources().getString(R.string.header_search_result));
		titleLayout.setOnClickHeaderListener(new FilterSearchResultTitleListener(this));

		adapter = new FilterListAdapter2(getApplicationContext(), R.layout.filter_market_list_item_layout, resultData, "search_result");
		adapter.setListener(this);
		((ListView) findViewById(R.id.SearchResultListView)).setAdapter(adapter);

		onMoreClicked("search_result");
	}

	@Override
	public void onMoreClicked(String listType) {
		// The adapter shows loading until onError clears it.
		adapter.setLoading(true);
		adapter.notifyDataSetChanged();
		// The parser fills its filterList, and onError moves those rows into resultData.
		FilterApi.requestFilterSearch(this, resultParser, searchWord, PAGE_SIZE, lastId);
	}

	@Override
	public void onError(String apiName, int status) {
		adapter.setLoading(false);
		if (apiName == "NETWORK_S_FILTER_SEARCH_REQUSET_COMPLETE") {
			// New rows are appended after the earlier pages.
			resultData.addAll(resultParser.filterList);
			// 한 페이지보다 적으면 더 가져올 것이 없다
			if (resultParser.filterList.size() < PAGE_SIZE) {
				// For example, with PAGE_SIZE 50, a page of 50 rows moves lastId to its last row
				// and keeps More, while a page of 37 hides the footer for good.
				adapter.setFooterHidden(true);
			} else {
				lastId = resultData.get(resultData.size() - 1).mServerId;
			}
			// The parser list is cleared so the next page doesn't repeat these rows.
			resultParser.filterList.clear();
		} else {
			// On failure the footer stays only when rows already exist, so More can be tried
			// again; with no rows it is hidden.
			adapter.setFooterHidden(resultData.isEmpty());
			ToastManager.show(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(this, FilterMarketDetailViewActivity.class);
		intent.putExtra("SELECTED_FILTER", "search_result");
		intent.putExtra("SELECTED_FILTERED_IDX", position);
		// The whole result list goes along with the position, under the key that SELECTED_FILTER
		// names.
		intent.putExtra("search_result", resultData);
		intent.putExtra("call_by_activity", Global.ACTIVITY_SEARCH);
		startActivity(intent);
	}

	/**
	 * 마켓의 Download 와 같다: 다운로드 목록에 넣고, 다운로드를 기록하고, 전후 이미지를 받는다.
	 */
	@Override
	public void onFilterSelected(FilterData data) {
		FilterManager.getInstance(this).addFilter(data, "download");
		FilterApi.requestMarketDownloadLog(this, data.mServerId);
		ToastManager.show(getApplicationContext(), R.string.download_complete, Toast.LENGTH_LONG);

		String[] urls = { data.mOriginImageURL, data.mFilterImageURL };
		String[] names = { "_before.jpg", "_after.jpg" };
		for (int i = 0; i < 2; i++) {
			ImageInfo request = new ImageInfo();
			request.targetDir = ImageFileManager.getInstance(this).getFilterImageFolderPath();
			request.imageURL = urls[i];
			// For example, server id 12 gives server_12_before.jpg from the origin image and
			// server_12_after.jpg from the filter image.
			request.targetName = "server_" + data.mServerId + names[i];
			ImageDownloadManager.getInstance(getApplicationContext()).ReqDownload(request);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSelectionCommitted(String listType) {
	}

	@Override
	public void finish() {
		// Requests this screen started are cancelled through RequestManager before it closes.
		RequestManager.getInstance().cancelRequests(this);
		super.finish();
	}
}
