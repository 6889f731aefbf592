/*
 * About screen: onCreate drops the title bar, inflates the layout, wires the back view to finish,
 * and fills the version text from the package's versionName.
 */
package com.elriza.personalcenter;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyredex.DayangShop.R;

/**
 * 关于页面：应用名称与版本号
 *
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		findViewById(R.id.lin_about_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView about_version_code = (TextView) findViewById(R.id.about_version_code);
		try {
			// E.g. versionName "1.2" shows 版本号：V1.2; if the lookup fails, the text view keeps
			// whatever the layout gave it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			about_version_code.setText("版本号：V" + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
