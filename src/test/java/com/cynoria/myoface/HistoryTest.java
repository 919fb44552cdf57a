/*
 * Drives the history screen the way a user reaches it: the start page's history button starts it,
 * a page-finished callback makes it push the record list into its page, and the page bridge named
 * myjsobj sends edit requests back. Each test adds records through the application's RecordHelper
 * before opening the screen, because the list is pushed only when the page finishes loading or
 * when an editor comes back with result 2. The last test checks the helper on its own: slots are
 * matched by either sign of an id, id 0 and unknown ids append, and a fresh helper on the same
 * preferences reads back the same records.
 */
package com.cynoria.myoface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The history screen, opened from the start page, and the record rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Fresh for each test, since Robolectric builds a new application per test and so a new set of
	 * records.
	 */
	private BasicDataApplication app;
	private RecordHelper records;

	@Before
	public void setUp() {
		// Robolectric builds the application class the manifest names, which is why this cast
		// holds.
		app = (BasicDataApplication) RuntimeEnvironment.getApplication();
		records = app.getRecordHelper();
	}

	/**
	 * Only the sexual id varies, so person(0) and person(1) serialise differently and a string
	 * comparison shows which one an editor was handed.
	 */
	private static JSONObject person(int sexual) throws Exception {
		return new JSONObject("{\"sexual\":{\"id\":" + sexual + "},\"hair\":{\"id\":101,\"color\":\"#2b1b0e\"}}");
	}

	/** Opens the history screen from the start page's button and lets its page finish loading. */
	private HistroyActivity openHistory() {
		// The history screen is reached through the start page's button rather than built bare, so
		// the intent it gets is the one the start page really sends.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btnfunHistory).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		// Building from the captured intent passes its extras on to the history activity.
		HistroyActivity history = Robolectric.buildActivity(HistroyActivity.class, intent).setup().get();
		WebView web = history.findViewById(R.id.webview);
		// Robolectric loads no asset page, so the finished callback is called by hand; that is
		// what makes the activity send initHistoryList.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/historyList.html");
		// Runs whatever the callback queued on the main looper before the loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		return history;
	}

	/**
	 * The last javascript: URL the activity loaded, which is how these tests see what it told the
	 * page.
	 */
	private static String lastUrl(HistroyActivity history) {
		return shadowOf((WebView) history.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * Calls the bridge method as the page's script would; the result is null when the activity
	 * starts nothing.
	 */
	private static Intent editRecord(HistroyActivity history, String id) {
		WebView web = history.findViewById(R.id.webview);
		((JavaScriptObject) shadowOf(web).getJavascriptInterface("myjsobj")).editRecord(id);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(history).getNextStartedActivity();
	}

	@Test
	public void pageLoadListsTheFivePlaceholdersInOrder() {
		HistroyActivity history = openHistory();
		// With no records the list holds one placeholder per slot, ids -1 to -5, in that order.
		assertEquals("javascript:initHistoryList([{\"id\":-1}, {\"id\":-2}, {\"id\":-3}, {\"id\":-4}, {\"id\":-5}])",
				lastUrl(history));
	}

	@Test
	public void tappingARecordOpensItsEditor() throws Exception {
		// Slot 4 holds a pair and slot 1 a single person, so one screen covers both editors.
		records.addRecord2(4, 4, person(0), person(0));
		records.addRecord1(1, 1, person(1));
		HistroyActivity history = openHistory();

		Intent pair = editRecord(history, "4");
		assertEquals(EditorActivity2.class.getName(), pair.getComponent().getClassName());
		// Pair type 4 opens dmode 1; the pair editor's save test stores mode m as type 3 + m, so 4
		// - 3 = 1.
		assertEquals("1", pair.getStringExtra("dmode"));
		assertEquals("edit", pair.getStringExtra("editType"));
		assertEquals(person(0).toString(), pair.getStringExtra("person2"));

		Intent single = editRecord(history, "1");
		assertEquals(EditorActivity.class.getName(), single.getComponent().getClassName());
		// Sexual id 1, from person(1), is passed on as "male".
		assertEquals("male", single.getStringExtra("sexualType"));
		assertEquals(person(1).toString(), single.getStringExtra("person"));

		// A placeholder id starts no editor.
		assertNull(editRecord(history, "-3"));
	}

	@Test
	public void editorReturningTwoRefreshesTheListAndBackReturnsTwo() throws Exception {
		records.addRecord2(3, 3, person(1), person(0));
		HistroyActivity history = openHistory();
		Intent editor = editRecord(history, "3");
		// Added after the screen opened, so slot 2 shows in the list only if the result below
		// makes the screen read the records again.
		records.addRecord1(2, 2, person(0));
		shadowOf(history).receiveResult(editor, 2, new Intent());
		// Slot 2's record now replaces placeholder -2, right after -1.
		assertTrue(lastUrl(history).startsWith("javascript:initHistoryList([{\"id\":-1}, {\"id\":2,"));
		history.findViewById(R.id.btnGetBack).performClick();
		// The back button passes result 2 on to whatever opened the history screen.
		assertEquals(2, shadowOf(history).getResultCode());
		assertTrue(history.isFinishing());
	}

	@Test
	public void recordRules() throws Exception {
		// Slots are edited by either sign of their id.
		records.addRecord1(2, 2, person(0));
		// -5 still addresses slot 5, so the list stays at five entries.
		records.addRecord2(-5, 5, person(1), person(1));
		assertEquals(5, records.getList().size());
		// Slot 3 still holds its placeholder, and looking up 3 finds nothing.
		assertNull(records.getJSONObjectById(3));
		assertEquals(2, records.getJSONObjectById(2).getInt("type"));
		// -5 finds the filled pair slot; a pair record carries a count of 2.
		assertEquals(2, records.getJSONObjectById(-5).getInt("count"));
		// Id 0 and an unknown id append under the type.
		records.addRecord1(0, 1, person(1));
		records.addRecord2(9, 4, person(0), person(0));
		List<JSONObject> list = records.getList();
		// Both records are appended, so 5 + 2 = 7 entries.
		assertEquals(7, list.size());
		for (int i = 1; i < list.size(); i++) {
			// The list stays sorted by absolute id, whatever the id's sign.
			assertTrue(Math.abs(list.get(i - 1).getInt("id")) <= Math.abs(list.get(i).getInt("id")));
		}

		// A new helper on the same preferences reads back what was stored, without new placeholders.
		RecordHelper reloaded = new RecordHelper(app);
		reloaded.init();
		// Compared as sets of JSON strings, so the order each helper lists its records in does not
		// matter.
		assertEquals(strings(records.getList()), strings(reloaded.getList()));
	}

	private static Set<String> strings(List<JSONObject> list) {
		Set<String> ret = new HashSet<String>();
		for (JSONObject json : list) {
			ret.add(json.toString());
		}
		return ret;
	}
}
