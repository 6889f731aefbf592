/*
 * Hosts four sort tabs (time, price, popularity, rating) for a category whose id arrives in the
 * "MyclassifyThree" extra. initTabs passes that id to every tab activity as "myCifyfore_id",
 * although among the four only TimeClassActivity reads it.
 */
package com.elriza.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyredex.DayangShop.R;

public class ThreeClassifyActivity extends TabActivity {
    private ImageView back;
    private String[] listName = { "时间", "价格", "人气", "评分" };
    private Class[] classes = { TimeClassActivity.class,
            ThreePriceActivity.class, ThreePopularityActivity.class,
            ThreeGradeActivity.class,  };
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features must be set
        // before content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_classify);
        Intent intent = getIntent();
        // getExtras() must be non-null, so the launcher has to supply at least one extra or this
        // line throws.
        id = intent.getExtras().getString("MyclassifyThree");
        initTabs();

    }

    private void initTabs() {
        TabHost tab = getTabHost();// 获取多标签
        tab.setup();
        for (int i = 0; i < listName.length; i++) {
            View v = LayoutInflater.from(this).inflate(
                    R.layout.item_tabhost_fenxiao_text, null);
            TextView label = (TextView) v.findViewById(R.id.add_text);
            label.setText(listName[i]);
            Intent intent = new Intent(this, classes[i]);
            intent.putExtra("myCifyfore_id",id);
            TabHost.TabSpec ts = tab.newTabSpec("tab" + i);
            ts.setIndicator(v);
            ts.setContent(intent);
            tab.addTab(ts);
        }
        tab.getTabWidget().bringToFront();
    }
}
