/*
 * Starts both launchers in Robolectric, one tab at a time, and for each tab prints the texts its
 * screen shows and saves a PNG of it. open builds a launcher from a launcher Intent, then for
 * tab0, tab1 and so on reads that tab's content Intent and starts the activity it names. settle
 * runs the main looper until the texts and the picture count stop changing. collect and pictures
 * walk the view tree, and save draws the screen with a rebuilt tab bar into one bitmap. Each names
 * array must list one entry per tab, in tab order, because index i picks both tag tab<i> and the
 * file name.
 */
package com.cyredex.DayangShop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elriza.fenxiao.FenxiaoTabActivity;
import com.elriza.tab.TabHostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -q test -Dtest=AppStart): the shop server's replacement in-process, the two launchers (the shop,
 * TabHostActivity, and the distribution client, FenxiaoTabActivity), each of their tabs started from the tab's Intent as
 * the tab host would; prints what each screen shows and saves target/start-&lt;tab&gt;.png and
 * target/start-fenxiao-&lt;tab&gt;.png (the screen with the tab bar below it).
 * Its name keeps it out of the plain `mvn test` run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ShopTest {
	/**
	 * One file-name suffix per shop tab, indexed like the tags tab0 to tab4.
	 */
	private static final String[] NAMES = { "home", "classify", "discover", "car", "personal" };
	private static final String[] FENXIAO_NAMES = { "home", "products", "store", "mine" };

	@Test
	public void start() throws Exception {
		System.out.println("Shop server's replacement at " + server.url() + " (Url.HTTP)");
		open(TabHostActivity.class, "start-", NAMES);
		open(FenxiaoTabActivity.class, "start-fenxiao-", FENXIAO_NAMES);
	}

	/** Creates a launcher from its launcher Intent and starts each of its tabs, printed and saved as target/prefix-name.png. */
	private static void open(Class<? extends Activity> launcherType, String prefix, String[] names) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), launcherType);
		// setup() takes the launcher through create, start, resume and visible, so its TabHost
		// exists and is laid out.
		Activity launcher = Robolectric.buildActivity(launcherType, main).setup().get();
		TabHost tabs = (TabHost) launcher.findViewById(android.R.id.tabhost);
		settle(launcher);
		System.out.println("\n=== " + launcher.getTitle() + " (" + launcherType.getSimpleName() + ")");
		for (int i = 0; i < names.length; i++) {
			// The tags are taken to be tab0, tab1 and so on, in the same order as names.
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("tab" + i);
			Intent intent = shadowOf(spec).getContentAsIntent();
			// The launcher is moved to the same tab before that tab's screen is started on its
			// own.
			tabs.setCurrentTab(i);
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The tab's activity is built apart from the launcher, with the tab's own Intent, so
			// its window can be measured and drawn by itself.
			Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			settle(screen);
			List<String> texts = new ArrayList<String>();
			collect(screen.getWindow().getDecorView(), texts);
			System.out.println("\n== Tab " + i + " " + label(spec) + " (" + screen.getClass().getSimpleName() + ")");
			StringBuilder line = new StringBuilder();
			for (String t : texts) {
				// A line is printed once adding the next text would take it past 110 characters.
				// Texts within a line are joined with " | ".
				if (line.length() + t.length() > 110) {
					System.out.println("   " + line);
					line.setLength(0);
				}
				line.append(line.length() > 0 ? " | " : "").append(t);
			}
			System.out.println("   " + line);
			File png = new File("target/" + prefix + names[i] + ".png");
			save(screen, tabs, i, names.length, png);
			System.out.println("   screenshot: " + png.getPath());
		}
	}

	private static String label(TabHost.TabSpec spec) {
		return ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.item_tabhost_text)).getText().toString();
	}

	/** Runs the main looper until what the screen shows (texts, pictures) has stopped changing for half a second. */
	private static void settle(Activity screen) throws InterruptedException {
		String last = null;
		// Gives up after 15 seconds. It returns earlier once the state has stayed the same for
		// more than 500 ms.
		long stableSince = System.currentTimeMillis(), end = stableSince + 15000;
		while (System.currentTimeMillis() < end) {
			// idle() runs every task already due on the main looper before the view tree is read.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> now = new ArrayList<String>();
			collect(screen.getWindow().getDecorView(), now);
			// The state joins the visible texts with the number of bitmap pictures. A finished
			// image load therefore counts as a change even when no text moves.
			String state = now.toString() + pictures(screen.getWindow().getDecorView());
			if (!state.equals(last)) {
				last = state;
				stableSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stableSince > 500) {
				return;
			}
			// The 20 ms pause lets work on other threads post its results between checks.
			Thread.sleep(20);
		}
	}

	private static int pictures(View v) {
		// Counts, over the whole subtree, the ImageViews showing a BitmapDrawable. An image
		// showing any other kind of drawable adds nothing.
		int n = v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += pictures(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}

	/** The texts of the shown TextViews (an empty field shows its hint in brackets), in drawing order. */
	private static void collect(View v, List<String> into) {
		// A view that is not VISIBLE hides its whole subtree, so the walk stops here.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field with the hint Search gives [Search]. Text made only of whitespace
			// gives nothing.
			String s = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() != null ? "[" + t.getHint() + "]" : "";
			if (s.trim().length() > 0) {
				into.add(s.replace('\n', ' ').trim());
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), into);
		}
	}

	/** Draws the screen and, below it, the tab indicators (the current one selected) into a PNG. */
	private static void save(Activity screen, TabHost tabs, int current, int count, File png) throws Exception {
		View decor = screen.getWindow().getDecorView();
		int w = decor.getWidth(), h = decor.getHeight();
		LinearLayout bar = new LinearLayout(screen);
		bar.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < count; i++) {
			View indicator = shadowOf(shadowOf(tabs).getSpecByTag("tab" + i)).getIndicatorAsView();
			// Each indicator already sits inside the TabWidget. It is detached first, because a
			// view can have only one parent.
			if (indicator.getParent() != null) {
				((ViewGroup) indicator.getParent()).removeView(indicator);
			}
			indicator.setSelected(i == current);
			// Width 0 with weight 1 gives every indicator an equal share of the screen width.
			bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// At the config's xhdpi density of 2.0, the 56dp bar is 112 pixels tall.
		int barHeight = (int) (56 * screen.getResources().getDisplayMetrics().density);
		// The bar is never attached to a window, so it is measured and laid out by hand at the
		// decor's width before drawing.
		bar.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(barHeight, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, w, barHeight);
		Bitmap bitmap = Bitmap.createBitmap(w, h + barHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		// Shifts the canvas origin down by the decor height, so the bar is drawn below the screen.
		canvas.translate(0, h);
		bar.draw(canvas);
		// Creates target/ if it is missing.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
