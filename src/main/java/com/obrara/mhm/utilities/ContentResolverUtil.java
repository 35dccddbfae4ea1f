package com.obrara.mhm.utilities;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * <pre>
 * Content resolver helper class.
 * </pre>
 *
 */
public class ContentResolverUtil {
    
    /**
     * Queries external images. A non-null groupby is spliced into the selection so that it closes
     * the provider's own parentheses, which makes selection and groupby raw SQL fragments.
     */
    public static Cursor getImageCursor(Context ctx, String[] projection, String selection, String groupby, String sortOrder){
        // If selection is null, the concatenation yields the text "null" in front of the clause.
        if (groupby != null) { // appends a GROUP BY clause through the selection string
            selection += ") GROUP BY (" + groupby;
        }
        
        return ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
    }
    
    /**
     * Safe to call with null or with a cursor already closed.
     */
    public static void releaseCursor(Cursor cursor){
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
    }
}
