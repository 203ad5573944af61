/*
 * The start: a stand-in for the phone. It boots Robolectric (sdk 35, NATIVE graphics, the GPU
 * stand-in's shadows), lets it create the application from the manifest, starts the activity that
 * the MAIN/LAUNCHER intent resolves to, and then reads one command a line from standard input in
 * place of a person's hand:
 *   tap TEXT   click the view or list entry (a preference, a dialog's choice) showing TEXT in the
 *              front window; tap alone touches the middle of the front window (the sign, an ad)
 *   menu TITLE pick that options-menu item; menu alone lists the items
 *   back       press back (closes a dialog first)
 *   type TEXT  put TEXT into the focused text field
 *   wait MS    let the main looper's clock run, so frames and animations go on
 *   shot FILE  save a PNG of the front window, with the GPU stand-in's last frame on the sign
 *   quit
 * Activities that the app starts come to the front and finished ones give the front back, as on a
 * phone; an intent that no installed app handles fails, as on a phone without a store. After each
 * command it prints the front activity and the texts that it shows; once the app has exited, a
 * command only says so.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Phone {

	public static void main(String[] args) {
		final Result result = new JUnitCore().run(Session.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the phone inside Robolectric's sandbox. */
	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			new Phone().run(new BufferedReader(new InputStreamReader(System.in)));
		}
	}

	/** An activity on the stack and how far it has come. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		boolean resumed;
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller) {
			this.controller = controller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private android.widget.Toast lastToast;

	void run(BufferedReader in) throws Exception {
		app.checkActivities(true);
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch(launch);
		settle();
		print();
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			final int space = line.indexOf(' ');
			final String cmd = space < 0 ? line : line.substring(0, space);
			final String arg = space < 0 ? "" : line.substring(space + 1).trim();
			System.out.println("> " + line);
			if (front() == null && !cmd.equals("quit")) {
				System.out.println("the app has exited");
				continue;
			}
			try {
				switch (cmd) {
				case "tap": tap(arg); break;
				case "menu": menu(arg); break;
				case "back": back(); break;
				case "type": type(arg); break;
				case "wait": waitFor(Long.parseLong(arg)); break;
				case "shot": shot(arg); break;
				case "quit": return;
				default: System.out.println("unknown command: " + cmd);
				}
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
			settle();
			print();
		}
	}

	/** Lets the looper's clock run; real time passes too (up to a second), for network answers. */
	private static void waitFor(long ms) throws InterruptedException {
		Thread.sleep(Math.min(ms, 1000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Entry front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private void launch(Intent intent) throws ClassNotFoundException {
		final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		final Entry previous = front();
		if (previous != null && previous.resumed) {
			previous.controller.pause();
			previous.resumed = false;
		}
		final Entry entry = new Entry(Robolectric.buildActivity(type, intent));
		stack.add(entry);
		entry.controller.create();
		if (entry.activity().isFinishing()) {
			// finished in onCreate: it goes straight to onDestroy
			entry.stopped = true;
			return;
		}
		entry.controller.start().postCreate(null).resume().visible();
		entry.resumed = true;
		if (previous != null && !previous.activity().isFinishing()) {
			previous.controller.saveInstanceState(new android.os.Bundle()).stop();
			previous.stopped = true;
		}
	}

	/** Runs what is due, then brings started activities to the front and removes finished ones. */
	private void settle() throws ClassNotFoundException {
		for (boolean changed = true; changed; ) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			for (int i = stack.size() - 1; i >= 0; i--) {
				final Entry e = stack.get(i);
				if (e.activity().isFinishing()) {
					if (e.resumed) {
						e.controller.pause();
						e.resumed = false;
					}
					if (!e.stopped) {
						e.controller.stop();
					}
					e.controller.destroy();
					stack.remove(i);
					changed = true;
				}
			}
			final Intent next = app.getNextStartedActivity();
			if (next != null) {
				if (next.getComponent() != null) {
					launch(next);
				} else {
					System.out.println("intent: " + next);
				}
				changed = true;
			}
			final Entry top = front();
			if (top != null && !top.resumed && !top.activity().isFinishing()) {
				if (top.stopped) {
					top.controller.restart().start();
					top.stopped = false;
				}
				top.controller.resume().visible();
				top.resumed = true;
				changed = true;
			}
		}
	}

	private Dialog dialog() {
		final List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View root() {
		final Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : front().activity().getWindow().getDecorView();
	}

	private static void views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static List<View> all(View root) {
		final List<View> out = new ArrayList<>();
		views(root, out);
		return out;
	}

	private static String label(Object item) {
		return item instanceof Preference ? String.valueOf(((Preference) item).getTitle()) : String.valueOf(item);
	}

	private void tap(String text) {
		final List<View> all = all(root());
		if (text.isEmpty()) {
			final Dialog d = dialog();
			final View decor = root();
			final long now = SystemClock.uptimeMillis();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				final MotionEvent ev = MotionEvent.obtain(now, now, action, decor.getWidth() / 2f, decor.getHeight() / 2f, 0);
				if (d != null) {
					d.dispatchTouchEvent(ev);
				} else {
					front().activity().dispatchTouchEvent(ev);
				}
				ev.recycle();
			}
			return;
		}
		for (View v : all) {
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
				final AdapterView<?> list = (AdapterView<?>) v;
				for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
					if (text.equals(label(list.getAdapter().getItem(pos)))) {
						list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos,
								list.getAdapter().getItemId(pos));
						return;
					}
				}
			}
		}
		for (View v : all) {
			if (v instanceof TextView && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
				View target = v;
				while (!target.isClickable() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				target.performClick();
				return;
			}
		}
		System.out.println("nothing shows \"" + text + "\"");
	}

	private void menu(String title) {
		final Activity a = front().activity();
		final MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		final List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) {
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
			titles.add(String.valueOf(item.getTitle()));
		}
		System.out.println("menu: " + titles);
	}

	private void back() {
		final Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			front().activity().onBackPressed();
		}
	}

	private void type(String text) {
		View focus = root().findFocus();
		if (!(focus instanceof EditText)) {
			for (View v : all(root())) {
				if (v instanceof EditText && v.isShown()) {
					focus = v;
					break;
				}
			}
		}
		if (focus instanceof EditText) {
			((EditText) focus).setText(text);
		} else {
			System.out.println("no text field");
		}
	}

	private void shot(String file) throws Exception {
		final View decor = front().activity().getWindow().getDecorView();
		final Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0xFF000000);
		decor.draw(canvas);
		final List<View> all = all(decor);
		final Bitmap frame = ShadowGpuGLES20.frame();
		for (View v : all) {
			if (v instanceof GLSurfaceView && v.isShown() && frame != null) {
				final int[] at = new int[2];
				v.getLocationInWindow(at);
				canvas.drawBitmap(frame, at[0], at[1], null);
			}
		}
		final Dialog d = dialog();
		if (d != null) {
			final View dv = d.getWindow().getDecorView();
			final int[] at = new int[2];
			dv.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			dv.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
	}

	private void print() {
		final Entry top = front();
		final android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (top == null) {
			System.out.println("front: (home screen: the app has exited)");
			return;
		}
		final Dialog d = dialog();
		System.out.println("front: " + top.activity().getClass().getName() + (d != null ? " + dialog" : ""));
		final List<String> texts = new ArrayList<>();
		for (View root : d != null ? List.of(top.activity().getWindow().getDecorView(), d.getWindow().getDecorView())
				: List.of(top.activity().getWindow().getDecorView())) {
			for (View v : all(root)) {
				if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
					texts.add(String.valueOf(((TextView) v).getText()));
				}
			}
		}
		System.out.println("shows: " + texts);
		if (top.activity().getActionBar() != null) {
			System.out.println("action bar: " + (top.activity().getActionBar().isShowing() ? "shown" : "hidden"));
		}
		for (View v : all(top.activity().getWindow().getDecorView())) {
			if (v instanceof android.webkit.WebView) {
				System.out.println("web page: " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
			}
		}
	}
}
