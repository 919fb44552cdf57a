/*
 * Robolectric tests that drive the single-person editor the way a user reaches it: a start page
 * button or the history page's edit call yields an intent, and `open` builds the editor from it
 * and fires the page-finished callback so the initial `initPerson` script is loaded. Part tabs are
 * switched through their indicator buttons, and grid cells are clicked by position. Each change is
 * checked in three places: the last JavaScript URL given to the WebView, the shared arrays in
 * `BasicDataApplication`, and the saved JSON record. Tutorial and sound settings live in static
 * `BasicData` fields and in the "config" preferences, so values written by one test can still be
 * there in the next.
 */
package com.cynoria.myoface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The single-person editor, opened from the start page's buttons and from a history record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

	private BasicDataApplication app;
	private StartActivity start;

	@Before
	public void setUp() {
		app = (BasicDataApplication) RuntimeEnvironment.getApplication();
		// Never destroyed: its onDestroy ends the JVM.
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** The intent a start page button starts. */
	private Intent click(int button) {
		// The click only records the started intent on the shadow; nothing is launched until
		// `open` builds an activity from it.
		start.findViewById(button).performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	/** Starts the editor as Android would and lets its page finish loading. */
	private static EditorActivity open(Intent intent) {
		// Robolectric's WebView loads no page, so the client's `onPageFinished` is called by hand,
		// and the looper is idled so that the work it posts, such as loading `initPerson`, runs
		// before any assertion.
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
		WebView web = web(editor);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/headEdit.html");
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	private static WebView web(EditorActivity editor) {
		return editor.findViewById(R.id.webview);
	}

	private static String lastUrl(EditorActivity editor) {
		return shadowOf(web(editor)).getLastLoadedUrl();
	}

	/** Opens a part tab by its tab button and gives back its grid. */
	private static GridView tab(EditorActivity editor, int part) {
		// Tabs are switched by their indicator button, as a user would, and the looper is idled so
		// the switch settles before the grid is read.
		editor.listTabIndicators.get(part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) editor.listGridViews.get(part);
	}

	private static boolean selected(GridView grid, int position) {
		// A fresh cell is built from the adapter, so its background shows the adapter's current
		// selection even for cells that were never laid out.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((ColorDrawable) cell.getBackground()).getColor() == 0xFF7ED321;
	}

	private static void click(EditorActivity editor, int id) {
		editor.findViewById(id).performClick();
		// Advancing the clock 100 ms also runs callbacks posted with a short delay, not just those
		// already due.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void newFemaleFaceIsSavedReeditedAndShared() throws Exception {
		// Set before opening so this run counts as the first entry and the tutorial overlay is
		// shown.
		BasicData.isNeverEnterEditorActivity = true;
		EditorActivity editor = open(click(R.id.btnsingleFemale));
		// First entry: the tutorial shows, a tap hides it, and it is marked as seen.
		View learn = editor.findViewById(R.id.relativelayout_userlearn);
		assertEquals(View.VISIBLE, learn.getVisibility());
		assertTrue(editor.findViewById(R.id.relativelayout_op).getTop()
				>= editor.findViewById(R.id.relativelayout_webview).getBottom());
		learn.performClick();
		assertEquals(View.GONE, learn.getVisibility());
		assertFalse(BasicData.isNeverEnterEditorActivity);
		// The default of 1 makes a missing key fail, so this proves the seen flag was actually
		// written as 0.
		assertEquals(0, app.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getInt("NeverEnteredEditorActivity", 1));
		// The page draws the female defaults.
		assertTrue(lastUrl(editor).startsWith("javascript:initPerson({"));
		assertTrue(lastUrl(editor).contains("\"hair\":{\"id\":111"));

		// Female hair 113 and hair colour 3.
		tab(editor, BasicDataApplication.INDEX_HAIR).performItemClick(null, 2, 2);
		// Female hairs start at 111, so the cell at position 2 maps to 113.
		assertEquals("javascript:changeHair(113)", lastUrl(editor));
		GridView colours = tab(editor, BasicDataApplication.INDEX_HAIRCOLOR);
		colours.performItemClick(null, 2, 2);
		assertEquals("javascript:changeHairColor('#b03020')", lastUrl(editor));
		assertTrue(selected(colours, 2));
		assertFalse(selected(colours, 0));

		// Save: the picture file and record 2.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Giving the WebView a 320 by 200 size without a layout pass lets the capture have
		// content; the share check below expects a 200 by 200 square, which matches this height.
		ReflectionHelpers.setField(web(editor), "mRight", 320);
		ReflectionHelpers.setField(web(editor), "mBottom", 200);
		click(editor, R.id.btnSave);
		String toast = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(toast, toast.startsWith("Picture saved to: "));
		// The toast ends with the saved file's path, so cutting off the prefix lets the test check
		// that the file is not empty.
		assertTrue(new File(toast.substring("Picture saved to: ".length())).length() > 0);
		JSONObject record = app.getRecordHelper().getJSONObjectById(2);
		assertEquals(2, record.getInt("type"));
		JSONObject hair = record.getJSONObject("personTagA").getJSONObject("hair");
		assertEquals(113, hair.getInt("id"));
		assertEquals("#b03020", hair.getString("color"));
		// Sex id 0 marks a female face; the male test expects 1.
		assertEquals(0, record.getJSONObject("personTagA").getJSONObject("sexual").getInt("id"));

		// Share: the square capture goes to the share screen as "smode1".
		click(editor, R.id.btnShare);
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareHelperActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("smode1", share.getStringExtra("from"));
		Bitmap bitmap = BitmapStore.getBitmap();
		assertEquals(200, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());

		// A new face starts from the defaults again, without the tutorial.
		editor = open(click(R.id.btnsingleFemale));
		assertEquals(View.GONE, editor.findViewById(R.id.relativelayout_userlearn).getVisibility());
		assertTrue(selected(tab(editor, BasicDataApplication.INDEX_HAIR), 0));

		// Editing record 2 from the history page: its cells are selected and the page draws them.
		HistroyActivity history = Robolectric.buildActivity(HistroyActivity.class, click(R.id.btnfunHistory))
				.setup().get();
		WebView list = history.findViewById(R.id.webview);
		((JavaScriptObject) shadowOf(list).getJavascriptInterface("myjsobj")).editRecord("2");
		shadowOf(Looper.getMainLooper()).idle();
		// The editor is opened from the intent the history page started, so it loads record 2
		// instead of the defaults.
		editor = open(shadowOf(history).getNextStartedActivity());
		assertTrue(lastUrl(editor).contains("\"hair\":{\"id\":113"));
		assertTrue(lastUrl(editor).contains("\"color\":\"#b03020\""));
		assertTrue(selected(tab(editor, BasicDataApplication.INDEX_HAIR), 2));
		// Both hair lookups open the same tab again; the second call checks that the default cell
		// 0 is no longer marked.
		assertFalse(selected(tab(editor, BasicDataApplication.INDEX_HAIR), 0));
		assertTrue(selected(tab(editor, BasicDataApplication.INDEX_HAIRCOLOR), 2));
	}

	@Test
	public void pickerColourExpressionResetSettingsAndBack() throws Exception {
		EditorActivity editor = open(click(R.id.btnsingleMale));
		assertTrue(lastUrl(editor).contains("\"sexual\":{\"id\":1}"));
		assertTrue(lastUrl(editor).contains("\"hair\":{\"id\":101"));

		// The skin colour "select" cell opens the picker; its colour is stored and drawn, and the
		// "select" cell is then the selected one.
		GridView skin = tab(editor, BasicDataApplication.INDEX_SKINCOLOR);
		// Position 4 is the skin colour "select" cell, which opens a dialog instead of applying a
		// colour.
		skin.performItemClick(null, 4, 4);
		// The picker is the first child of the dialog's content view; child 2 is the SeekBar whose
		// value becomes the first hex pair, so 0x12 gives #12d0b0. The last child confirms the
		// choice.
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		((SeekBar) picker.getChildAt(2)).setProgress(0x12);
		picker.getChildAt(picker.getChildCount() - 1).performClick();
		// The chosen colour is stored in row 0 of the shared colour array, under the skin colour
		// column.
		assertEquals("#12d0b0", app.itemIndexsColor[0][BasicDataApplication.INDEX_SKINCOLOR]);
		assertEquals("javascript:changeSkinColor('#12d0b0')", lastUrl(editor));
		assertTrue(selected(skin, 4));
		assertFalse(selected(skin, 0));

		// A new eye puts the expression back to 0.
		tab(editor, BasicDataApplication.INDEX_EXP).performItemClick(null, 1, 1);
		// Expression position 1 stores 1501, so the reset to 0 that follows is visible.
		assertEquals(1501, app.itemIndexsNum[0][BasicDataApplication.INDEX_EXP]);
		tab(editor, BasicDataApplication.INDEX_EYE).performItemClick(null, 2, 2);
		assertEquals("javascript:changeEye(603)", lastUrl(editor));
		assertEquals(0, app.itemIndexsNum[0][BasicDataApplication.INDEX_EXP]);
		assertTrue(selected(tab(editor, BasicDataApplication.INDEX_EXP), 0));

		// Without storage, save only says so; the record is still kept as record 1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(editor, R.id.btnSave);
		// With storage removed, save shows only the error message for (0, 2), yet the record is
		// still written.
		assertEquals(ErrorMsg.getErrorMsg(0, 2), ShadowToast.getTextOfLatestToast());
		// Skin colour is saved under `face.color` in the record's `personTagA`.
		assertEquals("#12d0b0", app.getRecordHelper().getJSONObjectById(1).getJSONObject("personTagA")
				.getJSONObject("face").getString("color"));

		// Settings: the sound switch is saved, the tutorial button shows the tutorial.
		boolean sound = BasicData.isSoundOn;
		click(editor, R.id.btnSettings);
		click(editor, R.id.button_settings_soundswitch);
		assertEquals(!sound, BasicData.isSoundOn);
		// The stored value must match `getSoundSwitch`; the default of -1 makes a missing key
		// fail.
		assertEquals(BasicData.getSoundSwitch(), app.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getInt("SwitchSoundOn", -1));
		click(editor, R.id.button_settings_userlearn);
		// Opening the tutorial from settings hides the settings panel as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.relativelayout_settings).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.relativelayout_userlearn).getVisibility());

		// Back: result 2, then the editor closes.
		click(editor, R.id.btnBackIndex);
		assertEquals(2, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		BasicData.isSoundOn = sound;
	}
}
