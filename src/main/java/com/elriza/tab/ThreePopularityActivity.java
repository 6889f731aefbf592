/*
 * Popularity sort tab inside ThreeClassifyActivity. It only shows its layout and ignores the
 * category id extra it receives.
 */
package com.elriza.tab;

import android.app.Activity;
import android.os.Bundle;

import com.cyredex.DayangShop.R;

public class ThreePopularityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_popularity);
    }
}
