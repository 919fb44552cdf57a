/*
 * Exercises the splash, guide, start, pair-chooser and static screens. Each test builds an
 * activity with Robolectric, clicks or touches its views and reads the next started Intent from
 * the shadow application. State passes between screens through the "config" SharedPreferences
 * (AppVersionCode, SwitchSoundOn) and the static BasicData flags. The splash screen waits on a
 * real thread, so launch() sleeps in real time. The delayed opening in StartActivity runs on the
 * main looper and is driven with ShadowLooper.idleMainLooper instead.
 */
package com.cynoria.myoface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Launch, guide, start page, pair chooser and the small static screens, each started as Android
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	private Application app;
	/**
	 * The preferences file the app itself reads; tests seed keys here before building a screen.
	 */
	private SharedPreferences config;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		// BasicData.isSoundOn is static and can keep a value across tests; starting at true means
		// an assertFalse after a launch proves the stored switch was read.
		BasicData.isSoundOn = true;
	}

	private Intent nextStarted() {
		// Removes the Intent it returns, so each call sees only activities started after the
		// previous call.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the splash screen's own 2 s thread to open the next screen. */
	private Intent launch() throws InterruptedException {
		// Polls for up to 10 s in 100 ms steps and returns null if the splash screen opened
		// nothing.
		Robolectric.buildActivity(LoadingPageActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = nextStarted();
		}
		return next;
	}

	private static boolean sameArt(Drawable shown, int resId, Context context) {
		// Drawables loaded from the same resource share one ConstantState, so this tells which
		// resource a view shows without comparing pixels.
		return shown.getConstantState().equals(context.getDrawable(resId).getConstantState());
	}

	@Test
	public void launchOpensGuideOnFirstStartThenStartPageAndLoadsSettings() throws Exception {
		// AppVersionCode is absent here, which makes this the first start; SwitchSoundOn 0 must
		// come back as isSoundOn false.
		config.edit().putInt("SwitchSoundOn", 0).commit();
		Intent first = launch();
		assertEquals(GuidePageActivity.class.getName(), first.getComponent().getClassName());
		// The first launch stores AppVersionCode 1, so the second launch skips the guide and opens
		// StartActivity.
		assertEquals(1, config.getInt("AppVersionCode", 0));
		assertFalse(BasicData.isSoundOn);
		assertTrue(BasicData.isNeverEnterEditorActivity);

		Intent second = launch();
		assertEquals(StartActivity.class.getName(), second.getComponent().getClassName());

		// Back during the wait leaves the app: nothing is opened after it.
		ActivityController<LoadingPageActivity> left = Robolectric.buildActivity(LoadingPageActivity.class).setup();
		// Back is pressed and the screen destroyed inside its 2 s wait; the 3 s sleep outlasts
		// that wait, so any late start would show up here.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		Thread.sleep(3000);
		assertNull(nextStarted());
	}

	@Test
	public void guideMovesTheDotAndItsLastPageOpensTheStartPage() {
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewGroup dots = guide.findViewById(R.id.viewGroup_indicator_guide);
		ViewPager pager = guide.findViewById(R.id.viewPager_guide);
		pager.setCurrentItem(1);
		// The dot for the current page uses indicator_current and the others use
		// indicator_default.
		assertTrue(sameArt(dots.getChildAt(1).getBackground(), R.drawable.indicator_current, guide));
		assertTrue(sameArt(dots.getChildAt(0).getBackground(), R.drawable.indicator_default, guide));
		// On page index 2, the last page, every dot uses indicator_nothing.
		pager.setCurrentItem(2);
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertTrue(sameArt(dots.getChildAt(i).getBackground(), R.drawable.indicator_nothing, guide));
		}
		// The image on the last page opens StartActivity and finishes the guide, so Back cannot
		// return to it.
		pager.findViewById(R.id.imageview_loadingpage_main2).performClick();
		assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void startPageButtonsOpenTheirScreens() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btnsingleMale).performClick();
		Intent male = nextStarted();
		assertEquals(EditorActivity.class.getName(), male.getComponent().getClassName());
		// Both single buttons open EditorActivity with editType "new"; only sexualType differs,
		// "male" or "female".
		assertEquals("new", male.getStringExtra("editType"));
		assertEquals("male", male.getStringExtra("sexualType"));
		start.findViewById(R.id.btnsingleFemale).performClick();
		assertEquals("female", nextStarted().getStringExtra("sexualType"));

		int[] ids = {R.id.btnfunDouble, R.id.btnfunHistory, R.id.btnfunNewproducts, R.id.relativelayout_joinus,
				R.id.relativelayout_team, R.id.imageview_homepage_share};
		Class<?>[] screens = {ChooseDoubleModeActivity.class, HistroyActivity.class, NewProductsActivity.class,
				JoinUsActivity.class, AboutUsActivity.class, ShareAppActivity.class};
		int[] at = new int[2];
		for (int i = 0; i < ids.length; i++) {
			View button = start.findViewById(ids[i]);
			button.getLocationInWindow(at);
			// at[1] is the button's top in window coordinates; adding its height and staying
			// within the decor view height means the button is fully on screen without scrolling.
			assertTrue(at[1] + button.getHeight() <= start.getWindow().getDecorView().getHeight());
			button.performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void soundSwitchFlipsItsIconAndTheNextLaunchReadsItBack() throws Exception {
		// AppVersionCode 1 is stored first, as after an earlier start.
		config.edit().putInt("AppVersionCode", 1).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		View sound = start.findViewById(R.id.imageview_soundswitch);
		assertTrue(sameArt(sound.getBackground(), R.drawable.bt_homepage_sound_on, start));
		sound.performClick();
		assertTrue(sameArt(sound.getBackground(), R.drawable.bt_homepage_sound_off, start));
		// The click flips the icon and stores SwitchSoundOn as 0 in the same call.
		assertEquals(0, config.getInt("SwitchSoundOn", 1));

		// Setting the static back to true shows that the following launch reads the stored 0
		// rather than keeping the value already in memory.
		BasicData.isSoundOn = true;
		launch();
		assertFalse(BasicData.isSoundOn);
	}

	@Test
	public void newProductsOpensOnceOneSecondAfterTheFirstStart() {
		Robolectric.buildActivity(StartActivity.class).setup();
		// 900 ms of main-looper time is not enough; after 200 ms more (1100 ms in all)
		// NewProductsActivity has been started.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertNull(nextStarted());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(NewProductsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A second StartActivity, built with the preferences left by the first, opens nothing even
		// after 2000 ms, so the page appears only once.
		Robolectric.buildActivity(StartActivity.class).setup();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertNull(nextStarted());
	}

	@Test
	public void pressShowsThePressedArtAndReleaseRestoresIt() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		View single = start.findViewById(R.id.btnsingleMale);
		View singleBg = single.findViewById(R.id.linearlayout_single);
		View fun = start.findViewById(R.id.btnfunDouble);
		View funBg = fun.findViewById(R.id.linearlayout_fun);
		long t = SystemClock.uptimeMillis();
		// Both buttons are pressed before either is released, which shows each keeps its own
		// pressed art; (5, 5) lies inside each button.
		single.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		fun.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(sameArt(singleBg.getBackground(), R.drawable.btnsingle_man_down_bg, start));
		assertTrue(sameArt(funBg.getBackground(), R.drawable.btnfun_down_bg, start));
		// Release 50 ms later restores the up art on the inner layouts, not on the clickable outer
		// views.
		single.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		fun.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(sameArt(singleBg.getBackground(), R.drawable.btnsingle_man_up_bg, start));
		assertTrue(sameArt(funBg.getBackground(), R.drawable.btnfun_up_bg, start));
	}

	@Test
	public void pairChooserOpensEachModeAndBackReturnsTwo() {
		ChooseDoubleModeActivity chooser = Robolectric.buildActivity(ChooseDoubleModeActivity.class).setup().get();
		int[] buttons = {R.id.btnDMode0, R.id.btnDMode1, R.id.btnDMode2};
		for (int i = 0; i < 3; i++) {
			chooser.findViewById(buttons[i]).performClick();
			Intent editor = nextStarted();
			assertEquals(EditorActivity2.class.getName(), editor.getComponent().getClassName());
			// Buttons 0 to 2 send dmode as the strings "0", "1" and "2", not as ints, together
			// with editType "new".
			assertEquals("" + i, editor.getStringExtra("dmode"));
			assertEquals("new", editor.getStringExtra("editType"));
		}
		chooser.findViewById(R.id.btnBackIndex).performClick();
		// Back gives result code 2 to the caller and finishes the chooser.
		assertEquals(2, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void staticPagesGoBackAndFindMoreOpensAboutUs() {
		Activity join = Robolectric.buildActivity(JoinUsActivity.class).setup().get();
		join.findViewById(R.id.btnGetBack).performClick();
		assertTrue(join.isFinishing());
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.btnGetBack).performClick();
		assertTrue(about.isFinishing());
		Activity more = Robolectric.buildActivity(FindMoreActivity.class).setup().get();
		// The introduction row of FindMoreActivity opens AboutUsActivity; its back button, like
		// those of the other two pages, only finishes the screen.
		more.findViewById(R.id.relativelayout_findmore_introduction).performClick();
		assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
		more.findViewById(R.id.btnBackIndex).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void newProductsOkOpensTheChannelsStorePageAndCancelFinishes() {
		Activity products = Robolectric.buildActivity(NewProductsActivity.class).setup().get();
		products.findViewById(R.id.relativelayout_newproducts_dialog_btn_sure).performClick();
		Intent view = nextStarted();
		// OK opens an ACTION_VIEW Intent with a fixed store address; cancel only finishes the
		// dialog activity.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.wandoujia.com/apps/com.lemon.faceu", view.getDataString());
		products.findViewById(R.id.relativelayout_newproducts_dialog_btn_cancel).performClick();
		assertTrue(products.isFinishing());
	}
}
