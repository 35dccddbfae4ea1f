/*
 * Shows the filters in four tabs (bookmarks, presets, own filters and downloads), each as either a
 * list or a grid of filtered thumbnails. The chosen layout is kept in default shared preferences
 * under "default_list_type". onCreate builds the tabs, binds the views, reads the saved layout and
 * fills the bookmark tab; the other tabs are filled through the public update methods. Each tab
 * has one list adapter and one grid adapter, created on first use and reused afterwards, and all
 * of them share the same item-click listener. Thumbnail filtering in FilterManager is paused
 * during flings and resumed afterwards, and on destroy the cache folder is cleared and
 * FilterManager is released.
 */
package com.obrara.mhm.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filterlist.FilterGridAdapter;
import com.obrara.mhm.filterlist.FilterListAdapter;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.BillingUtil;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.HelpBalloonView;
import com.obrara.mhm.view.ImageFilteringView;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;

public class FilterThumbnailActivity extends BaseTabActivity implements AbsListView.OnScrollListener, SpinnerHeaderListener {

    /**
     * Also the prefix of the one-time help flag key (TAG + "1"), so renaming the class changes
     * that key.
     */
    final String TAG = FilterThumbnailActivity.class.getSimpleName();

    private SpinnerHeaderView headerView;
    private ViewGroup emptyDownloadLayout;

    private AdView adView;
    
    private ListView bookmarkListView;
    private ListView presetListView;
    private ListView myFilterListView;
    private ListView downloadListView;

    /**
     * The grid views are ListViews too; each tab stacks a list view and a grid view, and the
     * update methods show one and set the other GONE.
     */
    private ListView bookmarkGridView;
    private ListView presetGridView;
    private ListView myFilterGridView;
    private ListView downloadGridView;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Adapters stay null until their tab is first shown in that layout; notifyAllAdapters skips
     * the null ones.
     */
    private FilterListAdapter bookmarkListAdapter;
    private FilterListAdapter presetListAdapter;
    private FilterListAdapter myFilterListAdapter;
    private FilterListAdapter downloadListAdapter;

    private FilterGridAdapter bookmarkGridAdapter;
    private FilterGridAdapter presetGridAdapter;
    private FilterGridAdapter myFilterGridAdapter;
    private FilterGridAdapter downloadGridAdapter;
    

    /**
     * Each placeholder is shown when the visible view of its tab has zero items and made INVISIBLE
     * otherwise; the preset tab has no placeholder.
     */
    private ViewGroup emptyBookmarkLayout;
    private ViewGroup emptyMyFilterLayout;
    Button makeFilterButton;
    Button filterMarketButton;
    
    /**
     * 0 means list and 1 means grid, shared by all four tabs; it is read from preferences in
     * loadListType and flipped in onFunctionButtonClick.
     */
    int listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_thumbnail_layout);

        // When FilterManager has no image name, the main entry screen is started and this activity
        // is finished.
        if(FilterManager.getInstance(this).getImageName() == null){
            goToMainEntry();
            finish();
        }
        
        // The tabs must exist before the views are looked up, and the views must exist before
        // loadListType touches headerView and updateBookmarkList touches the bookmark views.
        setupTabs();
        initViews();
        // loadListType sets listType from preferences, so it has to run before the first
        // updateBookmarkList call.
        loadListType();
        updateBookmarkList(listType);

        adView = (AdView)findViewById(R.id.adView);

        // If either billing check returns true, the banner is hidden; only when both are false is
        // a default ad request loaded.
        if(BillingUtil.isBillingAvailable(this, false) || BillingUtil.isPurchaseAllowed(this, false)){
            adView.setVisibility(View.GONE);
        } else{
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);            
        }
        
        isFirstRun = isHelpShown = true;
        // context must be set before the AppSettings calls below, which read it.
        context = this;
        // The first help balloon is shown when guides are enabled or the one-time flag for this
        // screen is taken. bookmarkHelpBalloon must already be bound by initViews.
        if(AppSettings.getInstance(context).isShowGuides() || AppSettings.getInstance(context).takeOneTimeFlag(TAG + "1")){
            bookmarkHelpBalloon.setVisibility(View.VISIBLE);
            // helpView is looked up only here, not in initViews, so it stays null when no help is
            // shown.
            helpView = findViewById(R.id.helpView);
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(clickListener);
       }
    }
    
    HelpBalloonView bookmarkHelpBalloon;
    HelpBalloonView presetHelpBalloon;
    HelpBalloonView myFilterHelpBalloon;
    View helpView;
    Context context;
    /**
     * Boxed Booleans; both are null until onCreate sets them to true.
     */
    Boolean isHelpShown;
    Boolean isFirstRun;

    /**
     * One listener serves the help view and both bottom buttons; as a field initializer it is
     * built with this activity before onCreate runs.
     */
    View.OnClickListener clickListener = new FilterThumbnailClickListener(this);
	/**
	 * Tag of the first tab, index 0, which onFunctionButtonClick maps to the bookmark list.
	 */
	String bookmarkTabTag = "bookmark";
    /**
     * Adds the tabs in a fixed order (bookmark, preset, myFilter, download), and
     * onFunctionButtonClick relies on their indices 0 to 3. Each tab's indicator is a freshly
     * inflated item layout whose button gets its own background and title.
     */
    private void setupTabs() {
        TabHost tabHost = getTabHost();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View tabItemLayout;
        Button tabItemButton;
        
        // A new layout is inflated for every tab because one View can have only one parent and so
        // cannot be the indicator of two tabs.
        tabItemLayout = inflater.inflate(com.obrara.mhm.R.layout.filter_manager_tab_item_layout, null);
        tabItemButton = (Button)tabItemLayout.findViewById(R.id.ItemTitle);

        tabItemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_bookmark));
        tabItemButton.setText(R.string.header_bookmark);

        tabHost.addTab(tabHost.newTabSpec(bookmarkTabTag).setIndicator(tabItemLayout).setContent(com.obrara.mhm.R.id.view1));

        tabItemLayout = inflater.inflate(com.obrara.mhm.R.layout.filter_manager_tab_item_layout, null);
        tabItemButton = (Button)tabItemLayout.findViewById(R.id.ItemTitle);

        tabItemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_preset));
        tabItemButton.setText(R.string.header_preset);

        tabHost.addTab(tabHost.newTabSpec("preset").setIndicator(tabItemLayout).setContent(com.obrara.mhm.R.id.view2));

        tabItemLayout = inflater.inflate(com.obrara.mhm.R.layout.filter_manager_tab_item_layout, null);
        tabItemButton = (Button)tabItemLayout.findViewById(R.id.ItemTitle);

        tabItemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_myfilter));
        tabItemButton.setText(R.string.header_myfilter);

        tabHost.addTab(tabHost.newTabSpec("myFilter").setIndicator(tabItemLayout).setContent(com.obrara.mhm.R.id.view3));

        tabItemLayout = inflater.inflate(com.obrara.mhm.R.layout.filter_manager_tab_item_layout, null);
        tabItemButton = (Button)tabItemLayout.findViewById(R.id.ItemTitle);

        tabItemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_download));
        tabItemButton.setText(R.string.header_download);

        tabHost.addTab(tabHost.newTabSpec("download").setIndicator(tabItemLayout).setContent(com.obrara.mhm.R.id.view4));

        tabHost.setOnTabChangedListener(tabChangeListener);
    }
    
    /**
     * Asks every adapter created so far to redraw from its filter list; the null checks matter
     * because adapters exist only for tab and layout pairs already shown.
     */
    private void notifyAllAdapters() {
        if(bookmarkListAdapter != null) {
            bookmarkListAdapter.notifyDataSetChanged();
        }

        if(presetListAdapter != null) {
            presetListAdapter.notifyDataSetChanged();
        }

        if(myFilterListAdapter != null) {
            myFilterListAdapter.notifyDataSetChanged();
        }

        if(downloadListAdapter != null) {
            downloadListAdapter.notifyDataSetChanged();
        }
        
        if(bookmarkGridAdapter != null) {
            bookmarkGridAdapter.notifyDataSetChanged();
        }

        if(presetGridAdapter != null) {
            presetGridAdapter.notifyDataSetChanged();
        }

        if(myFilterGridAdapter != null) {
            myFilterGridAdapter.notifyDataSetChanged();
        }

        if(downloadGridAdapter != null) {
            downloadGridAdapter.notifyDataSetChanged();
        }
    }
   
    @Override
    protected void onStart() {
        // Refreshing before the base onStart means lists that changed while the screen was stopped
        // show current data when it returns.
        notifyAllAdapters();
        super.onStart();
    }
    
    /**
     * Binds all views and listeners for the screen. List views report
     * scrolling to this activity; grid views report to gridScrollListener.
     */
    public void initViews() {
        bookmarkListView = (ListView)findViewById(R.id.BookmarkListView);
        presetListView = (ListView)findViewById(R.id.PresetListView);
        myFilterListView = (ListView)findViewById(R.id.MyFilterListView);
        downloadListView = (ListView)findViewById(R.id.DownloadListView);
        
        // All list views share this activity's onScrollStateChanged, which pauses and resumes
        // filtering.
        bookmarkListView.setOnScrollListener(this);
        presetListView.setOnScrollListener(this);
        myFilterListView.setOnScrollListener(this);
        downloadListView.setOnScrollListener(this);
        
        bookmarkGridView = (ListView)findViewById(R.id.BookmarkGridView);
        presetGridView = (ListView)findViewById(R.id.PresetGridView);
        myFilterGridView = (ListView)findViewById(R.id.MyFilterGridView);
        downloadGridView = (ListView)findViewById(R.id.DownloadGridView);
        
        // Grid views report to a separate listener built with this activity rather than to this
        // class.
        bookmarkGridView.setOnScrollListener(gridScrollListener);
        presetGridView.setOnScrollListener(gridScrollListener);
        myFilterGridView.setOnScrollListener(gridScrollListener);
        downloadGridView.setOnScrollListener(gridScrollListener);

        headerView = (SpinnerHeaderView)findViewById(R.id.TitleLayout);
        headerView.setClickListeners(false, true, true);
        // Header callbacks arrive in this activity's onTitleTextClick, onFunctionButtonClick and
        // onPreviousButtonClick.
        headerView.setOnClickHeaderListener(this);

        makeFilterButton = (Button)findViewById(R.id.BottomMakeYourOwnFilterButton);
        makeFilterButton.setOnClickListener(clickListener);
        filterMarketButton = (Button)findViewById(R.id.BottomFilterMarketButton);
        filterMarketButton.setOnClickListener(clickListener);

        emptyBookmarkLayout = (ViewGroup)findViewById(R.id.NoneBookmarkLayout);
        emptyMyFilterLayout  = (ViewGroup)findViewById(R.id.NoneMyfilterLayout);
        emptyDownloadLayout = (ViewGroup)findViewById(R.id.NoneDownloadLayout);
        bookmarkHelpBalloon = (HelpBalloonView)findViewById(R.id.helpBalloonView1);
        presetHelpBalloon = (HelpBalloonView)findViewById(R.id.helpBalloonView2);
        myFilterHelpBalloon = (HelpBalloonView)findViewById(R.id.helpBalloonView3);
   }
    
    private TabHost.OnTabChangeListener tabChangeListener = new FilterThumbnailTabListener(this);
    
    /**
     * The same item-click listener is handed to all eight adapters in the update methods.
     */
    private FilterItemClickListener2 itemClickListener = new FilterThumbnailItemClickListener(this);

    private AbsListView.OnScrollListener gridScrollListener = new FilterGridScrollListener(this);

    /**
     * Position updates are ignored; only scroll state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // Thumbnail filtering pauses while flinging; once it stops, the visible icons are filtered again.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_FLING) {
            FilterManager.getInstance(this).pause();
        } else {
            // Filtering resumes only if it was paused, so an idle or touch-scroll change that
            // follows no fling does nothing.
            if(FilterManager.getInstance(this).isPaused()) {
                FilterManager.getInstance(this).resume();

                // getChildCount counts only the attached rows, so only visible thumbnails are
                // filtered again, not every item in the adapter.
                int rowSize = view.getChildCount();
                ImageFilteringView listIcon = null;

                for(int i = 0; i < rowSize; i++) {
                    listIcon = (ImageFilteringView)view.getChildAt(i).findViewById(R.id.ListIcon);
                    if(listIcon != null) {
                        // Rows without a ListIcon or without a tag are skipped; the tag is cast to
                        // FilterData and handed back to setFilter with the thumbnail type.
                        if(listIcon.getTag() != null) {
                            listIcon.setFilter((FilterData)listIcon.getTag(), Global.THUMBNAIL_TYPE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the bookmark tab as a list (type 0) or a grid (type 1). The adapter for that layout is
     * built once from FilterManager's bookmarks, the other view is hidden, and the adapter is
     * notified so the data is current. The count of the shown view decides the placeholder. Any
     * other type, for example 2, leaves listSize at 0, so the views are untouched and only the
     * placeholder is shown.
     */
    public void updateBookmarkList(int type) {
        ViewGroup emptyLayout = emptyBookmarkLayout;
        int listSize=0;

        if(type == 0) {
            if(bookmarkListAdapter == null) {
                bookmarkListAdapter = new FilterListAdapter(this, FilterManager.getInstance(this).getBookmarks());
                bookmarkListAdapter.setListener(itemClickListener);
                bookmarkListView.setAdapter(bookmarkListAdapter);
            }

            bookmarkGridView.setVisibility(View.GONE);
            bookmarkListView.setVisibility(View.VISIBLE);
            bookmarkListAdapter.notifyDataSetChanged();
            // The count is read after notifyDataSetChanged, so it reflects the adapter's current
            // list.
            listSize = bookmarkListView.getCount();
        } else if(type == 1) {
            if(bookmarkGridAdapter == null) {
                bookmarkGridAdapter = new FilterGridAdapter(this, FilterManager.getInstance(this).getBookmarks());
                bookmarkGridAdapter.setListener(itemClickListener);
                bookmarkGridView.setAdapter(bookmarkGridAdapter);
            }

            bookmarkGridView.setVisibility(View.VISIBLE);
            bookmarkListView.setVisibility(View.GONE);
            bookmarkGridAdapter.notifyDataSetChanged();
            listSize = bookmarkGridView.getCount();
        }

        if(listSize == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same list and grid switch over the server filters, but with no item count and no empty
     * placeholder.
     */
    public void updatePresetList(int type) {
        if(type == 0) {
            if(presetListAdapter == null) {
                presetListAdapter = new FilterListAdapter(this, FilterManager.getInstance(this).getServerFilters());
                presetListAdapter.setListener(itemClickListener);
                presetListView.setAdapter(presetListAdapter);
            }

            presetGridView.setVisibility(View.GONE);
            presetListView.setVisibility(View.VISIBLE);
            presetListAdapter.notifyDataSetChanged();
        } else if(type == 1) {
            if(presetGridAdapter == null) {
                presetGridAdapter = new FilterGridAdapter(this, FilterManager.getInstance(this).getServerFilters());
                presetGridAdapter.setListener(itemClickListener);
                presetGridView.setAdapter(presetGridAdapter);
            }

            presetGridView.setVisibility(View.VISIBLE);
            presetListView.setVisibility(View.GONE);
            presetGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as updateBookmarkList over FilterManager's own filters, with
     * emptyMyFilterLayout as the placeholder.
     */
    public void updateMyFilterList(int type) {
        ViewGroup emptyLayout = emptyMyFilterLayout;
        int listSize = 0;

        if(type == 0) {
            if(myFilterListAdapter == null) {
                myFilterListAdapter = new FilterListAdapter(this, FilterManager.getInstance(this).getMyFilters());
                myFilterListAdapter.setListener(itemClickListener);
                myFilterListView.setAdapter(myFilterListAdapter);
            }

            myFilterGridView.setVisibility(View.GONE);
            myFilterListView.setVisibility(View.VISIBLE);
            myFilterListAdapter.notifyDataSetChanged();

            listSize = myFilterListView.getCount();
        } else if(type == 1) {
            if(myFilterGridAdapter == null) {
                myFilterGridAdapter = new FilterGridAdapter(this, FilterManager.getInstance(this).getMyFilters());
                myFilterGridAdapter.setListener(itemClickListener);
                myFilterGridView.setAdapter(myFilterGridAdapter);
            }

            myFilterGridView.setVisibility(View.VISIBLE);
            myFilterListView.setVisibility(View.GONE);
            myFilterGridAdapter.notifyDataSetChanged();

            listSize = myFilterGridView.getCount();
        }

        if(listSize == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same pattern over the downloaded filters, with emptyDownloadLayout as the placeholder.
     */
    public void updateDownloadList(int type) {
        ViewGroup emptyLayout = emptyDownloadLayout;
        int listSize = 0;

        if(type == 0) {
            if(downloadListAdapter == null) {
                downloadListAdapter = new FilterListAdapter(this, FilterManager.getInstance(this).getDownloadedFilters());
                downloadListAdapter.setListener(itemClickListener);
                downloadListView.setAdapter(downloadListAdapter);
            }

            downloadGridView.setVisibility(View.GONE);
            downloadListView.setVisibility(View.VISIBLE);
            downloadListAdapter.notifyDataSetChanged();

            listSize = downloadListView.getCount();
        } else if(type == 1) {
            if(downloadGridAdapter == null) {
                downloadGridAdapter = new FilterGridAdapter(this, FilterManager.getInstance(this).getDownloadedFilters());
                downloadGridAdapter.setListener(itemClickListener);
                downloadGridView.setAdapter(downloadGridAdapter);
            }

            downloadGridView.setVisibility(View.VISIBLE);
            downloadListView.setVisibility(View.GONE);
            downloadGridAdapter.notifyDataSetChanged();

            listSize = downloadGridView.getCount();
        }

        if(listSize == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failure to clear the cache folder is only logged, so FilterManager.release below still
        // runs.
        try {
            ImageFileManager.getInstance(this).clearCacheFolder();
        } catch (Exception e) {
        	Logger.error(TAG, "deleteExternalCacheFileAll failed", e);
        }
        FilterManager.getInstance(this).release();
    }

    /**
     * Also creates the editor that onFunctionButtonClick writes through, so it must run before any
     * header button click. A stored 0 picks the list and shows the grid icon, the layout the
     * button switches to, and 1 does the reverse. Any other stored value leaves listType at 0 and
     * the icon unset.
     */
    public void loadListType() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();

        int defaultListType = preferences.getInt("default_list_type", 0);

        if(defaultListType == 0) {
            listType = 0;
            headerView.setImageFunctionButton(R.drawable.btn_drawable_header_grid);
        } else if(defaultListType == 1) {
            listType = 1;
            headerView.setImageFunctionButton(R.drawable.btn_drawable_header_list);
        }
    }

    @Override
    public void onTitleTextClick(View v) {
    }

    /**
     * Flips listType between 0 and 1, gives the button the other layout's icon, refreshes only the
     * current tab and saves the new value. For example, on tab index 2 in list mode, listType
     * becomes 1, the button shows the list icon and updateMyFilterList(1) shows the grid.
     */
    @Override
    public void onFunctionButtonClick(View v) {
        int tabIndex = getTabHost().getCurrentTab();

        if(listType==0) {
            listType = 1;
            ((CustomTypefaceButton)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_header_list));
        } else if(listType==1) {
            listType = 0;
            ((CustomTypefaceButton)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_header_grid));
        }
        
        if(tabIndex == 0) {
            updateBookmarkList(listType);
        } else if(tabIndex == 1) {
            updatePresetList(listType);
        } else if(tabIndex == 2) {
            updateMyFilterList(listType);
        } else if(tabIndex == 3) {
            updateDownloadList(listType);
        }

        // commit writes synchronously, and loadListType reads the value back the next time the
        // screen is created.
        preferencesEditor.putInt("default_list_type", listType);
        preferencesEditor.commit();
    }

    @Override
    public void onPreviousButtonClick(View v) {
        finish();
        notifyAllAdapters();        
    }
}
