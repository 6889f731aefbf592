/*
 * Shows the preferential card screen without a title bar. Tapping the activation text only shows a
 * long toast saying it cannot be used yet; no request or navigation follows.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

/***
 * 優惠卡
 *
 */
public class PreferentialCardActivity extends Activity {
	private TextView preferentialCard_activation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preferential_card);
		preferentialCard_activation=(TextView)findViewById(R.id.preferentialCard_activation);
		preferentialCard_activation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(PreferentialCardActivity.this, "暂不能用",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preferential_card, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}
}
