package com.obrara.mhm.utilities;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaStoreQuery
{
	/**
	 * Appends a GROUP BY by closing the parenthesis the resolver puts around the selection, giving
	 * "(sel) GROUP BY (groupBy)".
	 */
	public static Cursor queryImages(Context context, String[] projections, String selection, String groupBy, String orderBy)
	{
		String selectionTemp = null;
		
		if(groupBy != null)
		{
			// A null selection is replaced by a condition that matches every row.
			selectionTemp = (selection != null ? selection : "1=1") + ") GROUP BY (" + groupBy;
		}
		else
		{
			selectionTemp = selection;
			//selection without any group by
		}
		return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selectionTemp, null, orderBy);
	}
}
