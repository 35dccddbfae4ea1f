package com.drarenor.mediatree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * One picture at a time (action MEDIA_PICK_DETAIL, extra "DetailTo" = path); a tap picks it and closes the picker.
 */
public class DetailView extends Activity {
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra("DetailTo");
		ImageView image = new ImageView(this);
		if (mPath != null) {
			// Decoded at full size, with no sampling.
			image.setImageBitmap(BitmapFactory.decodeFile(mPath));
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPath != null) {
					Intent data = new Intent();
					data.setData(Uri.parse(mPath));
					// The pick goes to TreeView before this screen closes. Without a path, a tap
					// just closes it.
					TreeView.returnPickedImage(data);
				}
				finish();
			}
		});
		setContentView(image);
	}
}
