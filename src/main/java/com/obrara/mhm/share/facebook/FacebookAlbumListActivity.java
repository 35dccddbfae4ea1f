/*
 * Shows a picker of album names, with a check mark on the selected one, and hands the chosen id
 * back to the caller. onCreate reads the names, ids and preselected id from the intent, builds
 * AlbumListAdapter over them, and wires up the list and the header. Taps change selectedId through
 * AlbumItemClickListener. Leaving by the header button or the back key returns that id as album_ID
 * with RESULT_OK.
 */
package com.obrara.mhm.share.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;

import java.util.ArrayList;
import java.util.List;

public class FacebookAlbumListActivity extends BaseActivity {

    private ListView albumListView;
    private SpinnerHeaderView headerView;
    
    private List<String> albumNames;
    /**
     * The adapter and the listeners read and write albumIds and selectedId, so both are
     * package-visible. albumIds matches albumNames position by position.
     */
    List<String> albumIds;
    
    String selectedId;
    
    AlbumListAdapter adapter;
    
    private SpinnerHeaderListener titleListener = new AlbumListTitleListener(this);
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Leaving with the back key still hands the current selection back
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            setResult(RESULT_OK, new Intent().putExtra("album_ID", selectedId));    
        }
        return super.dispatchKeyEvent(event);
    }
    
    private void loadIntentData() {
        Intent intent = getIntent();
        
        String[] names = intent.getStringArrayExtra("album_names");
        String[] ids = intent.getStringArrayExtra("album_ids");
        selectedId = intent.getStringExtra("selected_id");
        
        // Both arrays must be present. The ids are copied using the length of names, so the ids
        // array must be at least that long; the caller builds the two arrays with equal lengths.
        // Otherwise the activity closes and no adapter is made.
        if (names != null && ids != null) {
            albumNames = new ArrayList<String>();
            int len = names.length;
            for (int i = 0; i < len; i++) {
                albumNames.add(names[i]);
            }
            
            albumIds = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                albumIds.add(ids[i]);
            }
            
            adapter = new AlbumListAdapter(
                this,
                getApplicationContext(), 
                R.layout.facebook_album_list_item_layout, 
                albumNames
            );
        } else {
            finish();
        }
    }
    
    private void initViews() {
        headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
        headerView.setClickListeners(false, true, false);
        headerView.setOnClickHeaderListener(titleListener);
        
        albumListView = (ListView) findViewById(R.id.FacebookAlbumList);
        albumListView.setAdapter(adapter);
        albumListView.setOnItemClickListener(new AlbumItemClickListener(this));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_album_list_layout);
        loadIntentData();
        initViews();
    }
}
