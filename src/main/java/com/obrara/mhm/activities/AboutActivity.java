/*
 * Shows an about screen with the app's short version name, a button that opens a web page in a
 * browser and a button that starts a feedback email. onCreate inflates the layout and then calls
 * initViews, which looks up and wires the header and both buttons, so the view fields are set
 * before any click can arrive. onClick tells the two buttons apart by identity. The header's back
 * button finishes the activity, while its other two callbacks do nothing.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.obrara.mhm.R;
import com.obrara.mhm.utilities.AppVersionUtil;
import com.obrara.mhm.view.RotateTextView;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;

public class AboutActivity extends BaseActivity implements View.OnClickListener, SpinnerHeaderListener {

	private SpinnerHeaderView headerView;
	private Button linkButton;
	private Button feedbackButton;
	private RotateTextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);
		initViews();
		
	}

	public void initViews() {
		headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
		headerView.setClickListeners(false, true, false);
		// Header taps come back to this activity through the SpinnerHeaderListener methods at the
		// end of the class.
		headerView.setOnClickHeaderListener(this);

		linkButton = (Button) findViewById(R.id.LinkButton);
		linkButton.setOnClickListener(this);

		feedbackButton = (Button) findViewById(R.id.FeedBackButton);
		feedbackButton.setOnClickListener(this);
		
		versionText = (RotateTextView) findViewById(R.id.VersionText);

		versionText.setText(AppVersionUtil.getShortVersionName(getApplicationContext()));

		// Version strings longer than three characters get a fixed 20 dp text size, passed in
		// pixels and so scaled by density, and 5 dp of bottom padding rounded to the nearest
		// pixel; at density 2 that is 40 px text and (int)(10.5) = 10 px padding.
		if(versionText.getText().length() > 3)
		{
			float size = 20;
			versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().density * size);
			versionText.setPadding(0, 0, 0, (int)(5 * getResources().getDisplayMetrics().density + 0.5d));
		}

	}
	

	@Override
	public void onClick(View v) {
		// Buttons are matched against the fields set in initViews, and a click from any other view
		// does nothing.
		if (v.equals(linkButton)) {
			String url = "http://www.app-homepage.example/";

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (v.equals(feedbackButton)) {
			String phoneName = android.os.Build.BRAND;
			String phoneModel = android.os.Build.MODEL;
			String AndroidVer = android.os.Build.VERSION.RELEASE;
			String appVerName = AppVersionUtil.getVersionName(AboutActivity.this.getApplicationContext());
			int appVerCode = AppVersionUtil.getVersionCode(AboutActivity.this.getApplicationContext());
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to apps that handle email, and
			// EXTRA_EMAIL takes an array even for the single recipient string resource.
			sendIntent.setType("message/rfc822");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.mail_address) });
			
			StringBuilder sb = new StringBuilder();
			// Nine leading newlines leave blank space above the device and version details for the
			// user to type the feedback.
			sb.append("\n\n\n\n\n\n\n\n\n" +
					"Model : " + phoneName + " " + phoneModel + "\n" +
					"Android ver : " + AndroidVer + "\n" +
					"MagicHour ver : " + appVerName + " (" + appVerCode + ")");
			sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			
			// Wrapping the intent in a chooser lets the user pick the mail app, with the
			// send_feedback string as the chooser title.
			Intent destIntent = Intent.createChooser(sendIntent, getString(R.string.send_feedback));
			startActivity(destIntent);
		}
	}

	@Override
	public void onPreviousButtonClick(View v) {
		finish();
	}

	@Override
	public void onFunctionButtonClick(View v) {

	}

	@Override
	public void onTitleTextClick(View v) {

	}
}
