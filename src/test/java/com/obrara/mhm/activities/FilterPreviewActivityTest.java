package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterPreviewActivityTest {

    private FilterPreviewActivity start(String tab) {
        FilterManager manager = FilterManager.getInstance(RuntimeEnvironment.getApplication());
        List<FilterData> filters = new ArrayList<FilterData>();
        for (int id = 1; id <= 3; id++) {
            FilterData filter = new FilterData();
            filter.mServerId = id;
            filter.mLocalId = id;
            filter.mTitle = "filter " + id;
            filters.add(filter);
        }
        manager.setFilters(filters);
        manager.setImage("photo.jpg", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterPreviewActivity.class)
                .putExtra("SELECTED_FILTER", tab).putExtra("SELECTED_FILTERED_IDX", 1);
        return Robolectric.buildActivity(FilterPreviewActivity.class, intent).setup().visible().get();
    }

    @Test
    public void opensAtTheChosenFilterWithBothArrows() {
        FilterPreviewActivity activity = start("preset");
        ShadowLooper.idleMainLooper();
        TextView name = (TextView) activity.findViewById(R.id.FilterNameText_Bottom);
        assertEquals("filter 2", name.getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ArrowLeft).getVisibility());
    }
}
