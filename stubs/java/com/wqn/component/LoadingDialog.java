/*
 * Stand-in for the LoadingDialog component: a small dialog (built in code) with a spinning progress bar and a
 * message, shown while a request runs.
 */
package com.wqn.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	private final TextView message;

	private LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(pad, 0, 0, 0);
		message.setText("正在加载…");
		layout.addView(message);
		setContentView(layout);
	}

	public static LoadingDialog createDialog(Context context) {
		return new LoadingDialog(context);
	}

	/** Sets the text shown beside the progress bar. */
	public LoadingDialog setMessage(String text) {
		message.setText(text);
		return this;
	}
}
