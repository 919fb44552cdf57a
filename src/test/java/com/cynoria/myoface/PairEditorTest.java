/*
 * Drives the pair editor along the paths a user takes: the mode chooser or a history record starts
 * it, a page-finished callback makes it draw both people with initTwoPerson, and tab clicks, grid
 * item clicks, bridge calls and buttons then change one person or the pair. Results are read from
 * the javascript: URLs the WebView is given and from the application's itemIndexsNum2 and
 * itemIndexsColor2 tables, indexed by mode, then person, then part. setUp resets the editor's
 * static mode, the first-run flag, the sound switch and the shared bitmap, because those are
 * statics that outlive one test's activity. Two shadows make Robolectric's TabHost and WebView
 * behave as the editor needs.
 */
package com.cynoria.myoface;

import static com.cynoria.myoface.BasicDataApplication.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The pair editor, opened from the mode chooser or from a saved record through the history
 * screen, used through its tabs, grids, page bridge and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PairEditorTest.ShadowTabHostOnDevice.class)
public class PairEditorTest {

	/**
	 * Robolectric's TabHost puts each tab indicator in the TabHost; a device's puts it in the tab
	 * widget, where the editor sets its tab click listeners.
	 */
	@Implements(TabHost.class)
	public static class ShadowTabHostOnDevice extends ShadowTabHost {
		@Override
		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			// The parent adds the tab first; only then does the indicator exist and have a parent
			// to take it from.
			super.addTab(spec);
			// The indicator view is reached through the spec's shadow, since a TabSpec exposes no
			// public getter for it.
			View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			// With the indicators in the tab widget, getTabWidget().getChildAt(part) finds them
			// and their clicks reach the editor's listeners.
			getTabWidget().addView(indicator);
		}
	}

	/** Keeps every URL the page is given, where Robolectric keeps only the last. */
	@Implements(WebView.class)
	public static class ShadowWebViewKeepingUrls extends ShadowWebView {
		/**
		 * Kept in load order; a test clears the list to see only the URLs one step sends.
		 */
		final List<String> urls = new ArrayList<String>();

		@Override
		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// The parent still records the URL, so url(a) and getLastLoadedUrl keep working under
			// this shadow.
			super.loadUrl(url);
		}
	}

	private BasicDataApplication app;
	/**
	 * Aliases app.itemIndexsNum2, so the tests read the very table the editor writes:
	 * [mode][person][part].
	 */
	private int[][][] num;

	@Before
	public void setUp() {
		app = (BasicDataApplication) RuntimeEnvironment.getApplication();
		num = app.itemIndexsNum2;
		// The edit-mode test expects 1 after opening from history, and a static keeps that value
		// into later tests unless it is reset.
		ReflectionHelpers.setStaticField(EditorActivity2.class, "mEditMode", 0);
		// The tutorial overlay shows only where a test sets this back to true.
		BasicData.isNeverEnterEditorActivity2 = false;
		// The settings test expects its first tap on the sound switch to turn sound off.
		BasicData.isSoundOn = true;
		// Cleared so the share test sees only the bitmap its own press stores.
		BitmapStore.setBitmap(null);
	}

	/** Taps the chooser's button for the mode and opens the editor it starts; the page loads. */
	private static EditorActivity2 open(int mode) {
		ChooseDoubleModeActivity chooser = Robolectric.buildActivity(ChooseDoubleModeActivity.class).setup().get();
		// Mode 0, 1 or 2 picks the matching chooser button by index.
		chooser.findViewById(new int[] {R.id.btnDMode0, R.id.btnDMode1, R.id.btnDMode2}[mode]).performClick();
		// The editor is built from the intent the chooser really sent, so it gets its mode from
		// the extras.
		return start(shadowOf(chooser).getNextStartedActivity());
	}

	private static EditorActivity2 start(Intent intent) {
		EditorActivity2 editor = Robolectric.buildActivity(EditorActivity2.class, intent).setup().get();
		// As on the history screen, the page-finished callback is called by hand to make the
		// editor send initTwoPerson.
		shadowOf(web(editor)).getWebViewClient().onPageFinished(web(editor), "file:///android_asset/headEdit2.html");
		idle();
		return editor;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView web(Activity a) {
		return a.findViewById(R.id.webview);
	}

	private static String url(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/** The page's call when a person is tapped. */
	private static void tapPerson(Activity a, int position) {
		((JavaScriptObject) shadowOf(web(a)).getJavascriptInterface("myjsobj")).setPosition(position);
		// Lets the grid swap and any page calls that setPosition queues finish before the test
		// looks.
		idle();
	}

	private static void tab(Activity a, int part) {
		((TabHost) a.findViewById(R.id.tabhost)).getTabWidget().getChildAt(part).performClick();
		idle();
	}

	/** The grid the pager shows: the current part of the person being edited. */
	private static GridView grid(EditorActivity2 a) {
		ViewPager pager = a.findViewById(R.id.viewpager);
		// Which person is being edited shows in which adapter the pager holds: myPageAdapter2
		// belongs to person 2.
		boolean second = pager.getAdapter() == ReflectionHelpers.getField(a, "myPageAdapter2");
		List<View> grids = ReflectionHelpers.getField(a, second ? "listGridViews2" : "listGridViews");
		// Each pager page is one part's grid, so the current page picks the grid.
		return (GridView) grids.get(pager.getCurrentItem());
	}

	/** Taps a cell: the touched grid takes the focus, which Robolectric must be told of. */
	private static void pick(EditorActivity2 a, int cell) {
		GridView grid = grid(a);
		// The editor acts on the grid that has focus, so focus must be taken before the click.
		assertTrue(grid.requestFocus());
		// Robolectric does not move the activity's current focus on requestFocus, so it is set
		// here too.
		shadowOf(a).setCurrentFocus(grid);
		// Position and id are both the cell, so either one the editor reads gives the same answer.
		grid.performItemClick(null, cell, cell);
		idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The two people of the last initTwoPerson call. */
	private static JSONArray people(Activity a) throws Exception {
		String u = url(a);
		assertTrue(u, u.startsWith("javascript:initTwoPerson("));
		// "javascript:initTwoPerson(" is 11 + 14 = 25 characters; cutting it and the closing
		// bracket leaves two comma-separated objects, and wrapping them in brackets makes a JSON
		// array.
		return new JSONArray("[" + u.substring(25, u.length() - 1) + "]");
	}

	private static int id(JSONObject person, String part) throws Exception {
		return person.getJSONObject(part).getInt("id");
	}

	/**
	 * Depth first, parent before children, so views come back in layout order; chooseColour relies
	 * on that order.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	/** Sets the open colour picker's red, green and blue and presses OK; gives red's start value. */
	private static int chooseColour(int... rgb) {
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// In layout order the first three seek bars are red, green and blue, and the first button
		// is OK.
		List<SeekBar> bars = find(dialog, SeekBar.class, new ArrayList<SeekBar>());
		// Read before anything moves, so it shows the colour the picker opened with.
		int red = bars.get(0).getProgress();
		for (int i = 0; i < 3; i++) {
			bars.get(i).setProgress(rgb[i]);
		}
		find(dialog, Button.class, new ArrayList<Button>()).get(0).performClick();
		idle();
		return red;
	}

	/** Gives the WebView the size a device's layout gives it. */
	private static void size(Activity a) {
		// Sets the bounds directly, with no layout pass, so the view is 320 by 200; save and share
		// then expect a 200 by 200 picture.
		ReflectionHelpers.setField(web(a), "mRight", 320);
		ReflectionHelpers.setField(web(a), "mBottom", 200);
	}

	@Test
	public void pageLoadDrawsBothPeopleThenHidesTheLoadingView() throws Exception {
		EditorActivity2 a = open(0);
		JSONArray p = people(a);
		JSONObject man = p.getJSONObject(0), woman = p.getJSONObject(1);
		// Mode 0 puts sexual 1 on person one and sexual 0 on person two, each with the matching
		// default hair.
		assertEquals(1, id(man, "sexual"));
		assertEquals(101, id(man, "hair"));
		assertEquals(0, id(woman, "sexual"));
		assertEquals(111, id(woman, "hair"));
		assertEquals(1111, id(woman, "cloth"));
		assertEquals(1401, id(man, "background"));
		assertEquals(50021, id(woman, "bdBubble"));
		View loading = a.findViewById(R.id.relativelayout_myoface_loading);
		// The button area must sit wholly below the page area.
		assertTrue(a.findViewById(R.id.relativelayout_op).getTop() >= a.findViewById(R.id.relativelayout_webview).getBottom());
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The loading view stays up until mLoadingTimeDouble milliseconds of looper time have
		// passed.
		ShadowLooper.idleMainLooper(BasicData.mLoadingTimeDouble, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void tappingPersonTwoShowsTheirGridsAndSendsBFunctions() {
		EditorActivity2 a = open(0);
		tab(a, INDEX_CLOTHES);
		// Person one's clothes grid starts with the m1 cell and person two's with f1, so the swap
		// below is visible.
		assertEquals(R.drawable.cell_clothes_m1, grid(a).getAdapter().getItem(0));
		tapPerson(a, 1);
		assertEquals(R.drawable.cell_clothes_f1, grid(a).getAdapter().getItem(0));
		pick(a, 1);
		// Person two's ids start at 1111, so cell 1 gives 1112 and the B form of the page call.
		assertEquals("javascript:changeClothB(1112)", url(a));
		assertEquals(1112, num[0][1][INDEX_CLOTHES]);
		// Person one keeps its default of 1101.
		assertEquals(1101, num[0][0][INDEX_CLOTHES]);
		// The background has no B form, and is the pair's.
		tab(a, INDEX_BACKGROUND);
		pick(a, 2);
		// Cell 2 gives 1401 + 2 = 1403, sent once and stored for both people.
		assertEquals("javascript:changeBackground(1403)", url(a));
		assertEquals(1403, num[0][0][INDEX_BACKGROUND]);
		assertEquals(1403, num[0][1][INDEX_BACKGROUND]);
		tapPerson(a, 0);
		// Back on person one, the grid shows the background cells again and the same pair value is
		// changed.
		assertEquals(R.drawable.cell_bg1, grid(a).getAdapter().getItem(0));
		pick(a, 1);
		assertEquals("javascript:changeBackground(1402)", url(a));
	}

	@Test
	public void gridClicksStoreIdsAndFaceChangesResetTheExpression() {
		// Mode 2, so only num[2] changes here.
		EditorActivity2 a = open(2);
		tab(a, INDEX_HAIR);
		pick(a, 2);
		// Hair cell 2 gives 103 on person one; person two keeps 101.
		assertEquals("javascript:changeHair(103)", url(a));
		assertEquals(103, num[2][0][INDEX_HAIR]);
		assertEquals(101, num[2][1][INDEX_HAIR]);
		int[] faceParts = {INDEX_EYEBROWS, INDEX_EYE,
				INDEX_MOUTH, INDEX_NOSE};
		for (int part : faceParts) {
			// An expression is set first in each round, so the reset checked below is caused by
			// the face part just picked.
			tab(a, INDEX_EXP);
			pick(a, 1);
			assertEquals(1501, num[2][0][INDEX_EXP]);
			tab(a, part);
			pick(a, 1);
			// Brows, eyes, mouths and noses are x01.. x03 by part: 502, 602, 702, 802.
			int picked = (part + 1) * 100 + 2;
			assertEquals(picked, num[2][0][part]);
			// The page function's name is the string that ALL_PART_JSFUN2 holds for the part.
			assertEquals("javascript:" + a.getString(app.ALL_PART_JSFUN2[part]) + "(" + picked + ")", url(a));
			// Picking any of these face parts sets the expression back to 0.
			assertEquals(0, num[2][0][INDEX_EXP]);
		}
	}

	/**
	 * The four parts a transform overrides, in the order the assertions list them.
	 */
	private int[] transformed(int mode, int person) {
		int[] n = num[mode][person];
		return new int[] {n[INDEX_CLOTHES], n[INDEX_BACKGROUND],
				n[INDEX_LIKE], n[INDEX_HAT]};
	}

	@Test
	@Config(shadows = ShadowWebViewKeepingUrls.class)
	public void transformOverridesFourPartsAndZeroRestoresThem() {
		EditorActivity2 a = open(0);
		tab(a, INDEX_CLOTHES);
		// Clothes cell 2 gives 1103: this is the value the 0 transform cell must bring back.
		pick(a, 2);
		tab(a, INDEX_BIANSHEN);
		pick(a, 1);
		// Transform cell 1 sets clothes 1191, background 1403, like 1303 and hat 1203; the hat is
		// the last part sent.
		assertArrayEquals(new int[] {1191, 1403, 1303, 1203}, transformed(0, 0));
		assertEquals("javascript:changeHat(1203)", url(a));
		// Straight from one transform to another: what was there before the first is kept.
		pick(a, 2);
		assertArrayEquals(new int[] {1192, 1402, 1302, 1202}, transformed(0, 0));
		pick(a, 0);
		// Cell 0 restores what was there before the first transform, 1103 and the part defaults,
		// not what the second transform replaced.
		assertArrayEquals(new int[] {1103, 1401, 1301, 1201}, transformed(0, 0));
		assertEquals("javascript:changeHat(1201)", url(a));

		tapPerson(a, 1);
		List<String> urls = ((ShadowWebViewKeepingUrls) Shadow.extract(web(a))).urls;
		// Cleared so the list holds only what the next pick sends.
		urls.clear();
		pick(a, 1);
		assertArrayEquals(new int[] {1191, 1403, 1303, 1203}, transformed(0, 1));
		// Person two gets B functions for its own parts.
		assertEquals("javascript:changeHatB(1203)", url(a));
		// The background still goes through changeBackground, since it has no B form.
		assertTrue(urls.toString(), urls.contains("javascript:changeBackground(1403)"));
		pick(a, 0);
		// Person two gets its own pre-transform clothes back, its default 1111.
		assertArrayEquals(new int[] {1111, 1401, 1301, 1201}, transformed(0, 1));
	}

	@Test
	public void selectCellPicksAFreeColour() {
		EditorActivity2 a = open(1);
		tab(a, INDEX_HAIRCOLOR);
		pick(a, 1);
		// Colour cell 1 is a preset and is stored as the page gets it, under mode 1, person one.
		assertEquals("javascript:changeHairColor('#e0c060')", url(a));
		assertEquals("#e0c060", app.itemIndexsColor2[1][0][INDEX_HAIRCOLOR]);
		pick(a, 4);
		// Cell 4 opens the picker, which starts at the current colour: its red starts at 0xe0,
		// from '#e0c060'.
		assertEquals(0xe0, chooseColour(0x12, 0x34, 0x56));
		// OK closes the dialog as well as applying the colour.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("javascript:changeHairColor('#123456')", url(a));
		assertEquals("#123456", app.itemIndexsColor2[1][0][INDEX_HAIRCOLOR]);

		// Person 2's skin: black keeps its six digits.
		tapPerson(a, 1);
		tab(a, INDEX_SKINCOLOR);
		pick(a, 4);
		// All zero is the edge case: each channel still comes out as two hex digits.
		chooseColour(0, 0, 0);
		assertEquals("javascript:changeSkinColorB('#000000')", url(a));
		assertEquals("#000000", app.itemIndexsColor2[1][1][INDEX_SKINCOLOR]);
		// Person one's skin keeps its own value.
		assertEquals("#f5d0b0", app.itemIndexsColor2[1][0][INDEX_SKINCOLOR]);
	}

	private static void say(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_qipao)).setText(text);
		click(a, R.id.btn_qipao);
	}

	@Test
	public void customBubbleTextGoesToThePersonBeingEdited() {
		EditorActivity2 a = open(0);
		tab(a, INDEX_QIPAO);
		pick(a, 2);
		View box = a.findViewById(R.id.relativelayout_edittext);
		// Custom cell 2 opens the text box and sends an empty text for person one.
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("javascript:bubbleEditA('')", url(a));
		// -1 marks the custom bubble in the part table; person two is untouched at 0.
		assertEquals(-1, num[0][0][INDEX_QIPAO]);
		assertEquals(0, num[0][1][INDEX_QIPAO]);

		// 31 one-unit characters go over the limit, and a toast shows.
		say(a, "abcdefghijabcdefghijabcdefghijx");
		assertEquals(a.getString(R.string.msg_words_limit), ShadowToast.getTextOfLatestToast());
		// 29 units, but lines close at 9 when a two-unit character comes next.
		String wide = "\u4e00\u4e00\u4e00\u4e00";
		say(a, "a" + wide + wide + "a" + wide + "a" + "\u4e00");
		assertEquals(a.getString(R.string.msg_lines_limit), ShadowToast.getTextOfLatestToast());
		// The rejected texts send nothing to the page.
		assertEquals("javascript:bubbleEditA('')", url(a));
		say(a, "it's a sunny day");
		// The apostrophe is escaped with a backslash, and &el& marks the end of a line after ten
		// units, "it's a sun".
		assertEquals("javascript:bubbleEditA('it\\'s a sun&el&ny day')", url(a));

		// Person 2's custom cell keeps person 1's text and restores it on the page.
		tapPerson(a, 1);
		// Custom cell 2 on person two sets both people to -1 and sends person one's saved text
		// back to the page.
		pick(a, 2);
		assertEquals(-1, num[0][0][INDEX_QIPAO]);
		assertEquals(-1, num[0][1][INDEX_QIPAO]);
		assertEquals("javascript:bubbleEditA('it\\'s a sun&el&ny day')", url(a));
		say(a, "hi");
		// Text typed now goes to person two through the B function.
		assertEquals("javascript:bubbleEditB('hi')", url(a));
		// A preset shape is the pair's and closes the box.
		pick(a, 1);
		// Preset cell 1 is sent as bubble 2 and stored as 50022 for both people.
		assertEquals("javascript:bubbleChangeB(2)", url(a));
		assertEquals(50022, num[0][0][INDEX_QIPAO]);
		assertEquals(50022, num[0][1][INDEX_QIPAO]);
		assertEquals(View.INVISIBLE, box.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveWritesAPictureAndTheModesRecord() throws Exception {
		// With storage unmounted the editor would not write the picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The toast's text is expected to be the picture_path string followed by the file's full
		// path in this folder.
		String saved = app.getString(R.string.picture_path) + Environment.getExternalStorageDirectory() + "/FaceQ/";
		for (int mode = 0; mode < 3; mode++) {
			EditorActivity2 a = open(mode);
			JSONArray p = people(a);
			size(a);
			a.findViewById(R.id.btnSave).performClick();
			// cleanHalo is sent first; the capture runs later on the main looper.
			assertEquals("javascript:cleanHalo()", url(a));
			// Lets the delayed capture and the save run.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Mode m saves a record of type 3 + m, in slot 3 + m.
			JSONObject record = app.getRecordHelper().getJSONObjectById(3 + mode);
			assertEquals(3 + mode, record.getInt("type"));
			assertEquals(p.getJSONObject(0).toString(), record.getJSONObject("personTagA").toString());
			assertEquals(p.getJSONObject(1).toString(), record.getJSONObject("personTagB").toString());
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast, toast.startsWith(saved) && toast.endsWith(".png"));
			// Cutting the picture_path prefix off the toast leaves the file path to decode.
			Bitmap picture = BitmapFactory.decodeFile(toast.substring(app.getString(R.string.picture_path).length()));
			assertEquals(200, picture.getWidth());
			// The 320 by 200 view gives a 200 by 200 picture.
			assertEquals(200, picture.getHeight());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareHandsTheSquarePictureToTheShareScreen() {
		EditorActivity2 a = open(2);
		size(a);
		a.findViewById(R.id.btnShare).performClick();
		assertEquals("javascript:cleanHalo()", url(a));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareHelperActivity.class.getName(), share.getComponent().getClassName());
		// The share screen is told the editor's mode through this string.
		assertEquals("dmode2", share.getStringExtra("from"));
		// The picture travels through BitmapStore rather than in the intent.
		assertEquals(200, BitmapStore.getBitmap().getWidth());
		assertEquals(200, BitmapStore.getBitmap().getHeight());
	}

	private static boolean shows(View v, int drawable) {
		// Drawables loaded from the same resource share a constant state, so this shows which
		// resource the view's background is.
		return v.getBackground().getConstantState().equals(v.getContext().getDrawable(drawable).getConstantState());
	}

	@Test
	public void settingsSoundSwitchAndTutorial() {
		// Forces the first-run path for this test only.
		BasicData.isNeverEnterEditorActivity2 = true;
		EditorActivity2 first = open(1);
		View learn = first.findViewById(R.id.relativelayout_double_userlearn);
		assertEquals(View.VISIBLE, learn.getVisibility());
		SharedPreferences config = app.getSharedPreferences("config", 0);
		// The first open writes 0 under this key.
		assertEquals(0, config.getInt("NeverEnteredEditorActivity2", -1));
		learn.performClick();
		assertEquals(View.GONE, learn.getVisibility());

		EditorActivity2 a = open(1);
		learn = a.findViewById(R.id.relativelayout_double_userlearn);
		// The second open no longer shows the tutorial.
		assertEquals(View.GONE, learn.getVisibility());
		View panel = a.findViewById(R.id.relativelayout_settings);
		View sound = a.findViewById(R.id.button_settings_soundswitch);
		click(a, R.id.btnSettings);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(a, R.id.button_settings_soundswitch);
		assertFalse(BasicData.isSoundOn);
		// Each toggle writes 1 or 0 under SwitchSoundOn, and the button's background follows.
		assertEquals(0, config.getInt("SwitchSoundOn", -1));
		assertTrue(shows(sound, R.drawable.bt_settings_soundswitch_off));
		click(a, R.id.button_settings_soundswitch);
		assertTrue(BasicData.isSoundOn);
		assertEquals(1, config.getInt("SwitchSoundOn", -1));
		click(a, R.id.button_settings_close);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		click(a, R.id.btnSettings);
		// Tapping the panel's own background also closes it.
		click(a, R.id.relativelayout_settings);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		click(a, R.id.btnSettings);
		click(a, R.id.button_settings_userlearn);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// The tutorial button closes the panel and brings the tutorial back.
		assertEquals(View.VISIBLE, learn.getVisibility());
	}

	private static boolean green(GridView grid, int cell) {
		// True when the cell's background is the selected green colour resource.
		return ((ColorDrawable) grid.getChildAt(cell).getBackground()).getColor()
				== grid.getContext().getColor(R.color.gridview_selected_green);
	}

	@Test
	public void resetRedrawsBothPeopleWithTheModesDefaults() throws Exception {
		EditorActivity2 a = open(0);
		// The first drawing holds the mode's defaults for both people.
		String defaults = people(a).toString();
		tab(a, INDEX_HAIR);
		pick(a, 2);
		tapPerson(a, 1);
		pick(a, 1);
		// The green highlight is applied later on the looper, so it is idled before being checked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(green(grid(a), 1));
		click(a, R.id.btnSettings);
		click(a, R.id.button_settings_huanyuan);
		// Reset sends both people's defaults again in one initTwoPerson call.
		assertEquals(defaults, people(a).toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.relativelayout_settings).getVisibility());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// After reset the highlight moves back to cell 0.
		assertTrue(green(grid(a), 0));
		assertFalse(green(grid(a), 1));
	}

	private static JSONObject woman(int hair, String color, int bubble) throws Exception {
		// Every part is filled, so the edit-mode test checks each part's restore; only hair and
		// bubble vary.
		String[] parts = {"sexual", "face", "eyebrow", "eye", "mouth", "nose", "feature", "glass", "cloth",
				"hat", "hobby", "background", "express", "bdBubble"};
		int[] ids = {0, 302, 503, 602, 703, 802, 903, 1002, 1113, 1203, 1302, 1403, 1502, bubble};
		JSONObject p = new JSONObject().put("hair", new JSONObject().put("id", hair).put("color", color));
		for (int i = 0; i < parts.length; i++) {
			p.put(parts[i], new JSONObject().put("id", ids[i]));
		}
		p.getJSONObject("face").put("color", "#a06840");
		return p;
	}

	@Test
	public void editModeRestoresBothPeopleAndBackReturnsTwo() throws Exception {
		JSONObject[] saved = {woman(112, "#b03020", 50022), woman(113, "#336699", 50026)};
		// Pair type 4 is mode 1.
		app.getRecordHelper().addRecord2(4, 4, saved[0], saved[1]);
		HistroyActivity history = Robolectric.buildActivity(HistroyActivity.class).setup().get();
		((JavaScriptObject) shadowOf(web(history)).getJavascriptInterface("myjsobj")).editRecord("4");
		idle();
		EditorActivity2 a = start(shadowOf(history).getNextStartedActivity());
		// Opening from a record puts the static mode to 1.
		assertEquals(1, (int) ReflectionHelpers.getStaticField(EditorActivity2.class, "mEditMode"));
		JSONArray shown = people(a);
		for (int i = 0; i < 2; i++) {
			for (Iterator<String> parts = saved[i].keys(); parts.hasNext();) {
				String part = parts.next();
				// Each saved part id, including the bubble, comes back on the drawn person, named
				// in a failing message.
				assertEquals(part, id(saved[i], part), id(shown.getJSONObject(i), part));
			}
			assertEquals(saved[i].getJSONObject("hair").getString("color"),
					shown.getJSONObject(i).getJSONObject("hair").getString("color"));
		}
		// The restored ids also land in the mode's part table, person two's hair here.
		assertEquals(113, num[1][1][INDEX_HAIR]);
		click(a, R.id.btnBackIndex);
		// As on the history screen, back hands result 2 to the caller, which then reloads its
		// list.
		assertEquals(2, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
