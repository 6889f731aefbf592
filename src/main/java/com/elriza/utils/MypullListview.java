/*
 * Subclasses PullToRefreshListView only to provide the attribute-set constructor that inflating
 * from layout XML uses.
 */
package com.elriza.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 自定义下拉刷新上拉加载更多ListView
 */
public class MypullListview extends PullToRefreshListView{
 
    public MypullListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
