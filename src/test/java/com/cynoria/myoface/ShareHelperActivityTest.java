/*
 * Tests the share buttons of ShareHelperActivity under Robolectric. setUp puts a 200×100 solid
 * bitmap in BitmapStore and builds the activity. Each test then sets the network state, registers
 * the target app's package, clicks a button and checks the toast, or the Intent started toward
 * that app. WeChat and QQ shares finish on other threads and post to the main looper, so those
 * cases poll with await; Weibo and the other apps answer within one looper idle, so click is
 * enough. Files the activity writes are read back at the path built by saved().
 */
package com.cynoria.myoface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode gives real pixel, compress and decode work, so the PNG bytes inside share
 * intents can be decoded and measured.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareHelperActivityTest {
	/**
	 * The bitmap placed in BitmapStore for each test; closeAndDestroy checks that destroying the
	 * activity recycles it.
	 */
	private Bitmap picture;
	private ActivityController<ShareHelperActivity> controller;
	private ShareHelperActivity activity;

	@Before
	public void setUp() {
		// The tests that expect a PNG at getSDPath() need external storage to report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 200×100 gives a width that differs from the height, so a decoded image that has been
		// resized or rotated fails the width and height asserts.
		picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff336699);
		BitmapStore.setBitmap(picture);
		Context app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(ShareHelperActivity.class,
				new Intent(app, ShareHelperActivity.class).putExtra("from", "dmode0")).setup();
		activity = controller.get();
	}

	/**
	 * Registers a package with the shadow PackageManager, so getPackageInfo for it succeeds;
	 * TargetApp.installed treats that success as installed.
	 */
	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * With null there is no active network, which the activity answers with the
	 * msg_net_connected_false toast.
	 */
	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until the condition holds; the share threads post to it. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 10 ms sleep plus a main-looper idle, about 3 s; on timeout the
		// assertTrue below fails the test.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Idles the main looper once and returns the started Intent, or null when nothing was started;
	 * callers use the null to assert that a share was refused.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent clickAndAwait(int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		// Peeks so the loop does not use up the Intent; the get below removes it, so the next
		// click is checked against a fresh one.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void assertPicture(byte[] png, int w, int h) {
		// A byte array that is not an image decodes to null, and the getWidth call then fails the
		// test.
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
	}

	private File saved() {
		return new File(activity.getSDPath() + "/test123.png");
	}

	private String text(int id) {
		return activity.getString(id);
	}

	@Test
	public void weChatChatAndMoments() throws Exception {
		online(false);
		// Offline: the WeChat button starts nothing and toasts the network message.
		assertNull(click(R.id.button_share_weixin));
		assertEquals(text(R.string.msg_net_connected_false), ShadowToast.getTextOfLatestToast());
		online(true);
		// Online but without WeChat: the install message is shown instead.
		assertNull(click(R.id.button_share_pengyouquan));
		assertEquals(text(R.string.msg_wx_installed_false), ShadowToast.getTextOfLatestToast());

		install("com.tencent.mm");
		View sending = activity.findViewById(R.id.relativelayout_share_dialog_sending);
		activity.findViewById(R.id.button_share_weixin).performClick();
		// Waiting for VISIBLE and then for INVISIBLE shows that the sending overlay covers the
		// whole send; the Intent is read only after the overlay hides.
		await(() -> sending.getVisibility() == View.VISIBLE);
		await(() -> sending.getVisibility() == View.INVISIBLE);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", chat.getPackage());
		// Scene 0 is SendMessageToWX.Req.WXSceneSession and 1 is WXSceneTimeline; the full image
		// stays 200×100 and the thumbnail is 120×120.
		assertEquals(0, chat.getIntExtra("scene", -1));
		assertPicture(chat.getByteArrayExtra("imageData"), 200, 100);
		assertPicture(chat.getByteArrayExtra("thumbData"), 120, 120);

		Intent moments = clickAndAwait(R.id.button_share_pengyouquan);
		assertEquals(1, moments.getIntExtra("scene", -1));
		assertPicture(moments.getByteArrayExtra("imageData"), 200, 100);
	}

	@Test
	public void qqFriendQZoneAndAvatar() throws Exception {
		activity.findViewById(R.id.button_share_qzone).performClick();
		// Tencent.hand posts onError to the main looper, so this toast only appears after an idle;
		// its text comes from UiError, not from a string resource.
		await(() -> "QQ is not installed".equals(ShadowToast.getTextOfLatestToast()));

		install("com.tencent.mobileqq");
		saved().delete();
		Intent friend = clickAndAwait(R.id.button_share_qqhaoyou);
		assertEquals("com.tencent.mobileqq", friend.getPackage());
		assertEquals(saved().getPath(), friend.getStringExtra("imageLocalUrl"));
		// cflag is 0 for a friend share and 1 for a QZone share.
		assertEquals(0, friend.getIntExtra("cflag", -1));
		assertEquals(200, BitmapFactory.decodeFile(saved().getPath()).getWidth());
		assertEquals(1, clickAndAwait(R.id.button_share_qzone).getIntExtra("cflag", -1));

		// Tencent has no session until login sets openId; the first avatar click must sign in
		// before setting the avatar.
		assertFalse(activity.mTencent.isSessionValid());
		Intent avatar = clickAndAwait(R.id.button_share_qqtouxiang);
		assertTrue(activity.mTencent.isSessionValid());
		assertEquals(Intent.ACTION_ATTACH_DATA, avatar.getAction());
		assertEquals("file://" + saved().getPath(), avatar.getStringExtra("picture"));
		// signed in now: the avatar is set straight away
		assertEquals(Intent.ACTION_ATTACH_DATA, clickAndAwait(R.id.button_share_qqtouxiang).getAction());
	}

	@Test
	public void weibo() throws Exception {
		assertNull(click(R.id.button_share_sinaweibo));
		assertEquals(text(R.string.msg_weibo_installed_false), ShadowToast.getTextOfLatestToast());

		install("com.sina.weibo");
		Intent sent = click(R.id.button_share_sinaweibo);
		assertEquals("com.sina.weibo", sent.getPackage());
		assertPicture(sent.getByteArrayExtra("imageData"), 200, 100);

		// The Weibo answer comes back through onNewIntent; handleWeiboResponse reads errCode 2 and
		// errMsg, and the activity toasts the message.
		controller.newIntent(new Intent().putExtra("errCode", 2).putExtra("errMsg", "denied"));
		assertEquals("Error Message: denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherApps() throws Exception {
		online(false);
		assertNull(click(R.id.button_share_tumblr));
		assertEquals(text(R.string.msg_net_connected_false), ShadowToast.getTextOfLatestToast());
		online(true);

		int[] buttons = { R.id.button_share_facebook, R.id.button_share_twitter, R.id.button_share_instagram,
				R.id.button_share_whatsapp, R.id.button_share_line, R.id.button_share_tumblr,
				R.id.button_share_kakaotalk };
		String[] pkgs = { "com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp",
				"jp.naver.line.android", "com.tumblr", "com.kakao.talk" };
		// Facebook and Twitter report a missing app with hard-coded Chinese text rather than a
		// string resource; the other apps use their own string resources.
		String[] missing = { "分享失败", "分享失败", text(R.string.msg_instagram_installed_false),
				text(R.string.msg_whatsapp_installed_false), text(R.string.msg_line_installed_false),
				text(R.string.msg_tumblr_installed_false), text(R.string.msg_kakaotalk_installed_false) };
		for (int i = 0; i < buttons.length; i++) {
			assertNull(pkgs[i], click(buttons[i]));
			assertEquals(missing[i], ShadowToast.getTextOfLatestToast());

			install(pkgs[i]);
			saved().delete();
			Intent sent = click(buttons[i]);
			assertEquals(pkgs[i], sent.getPackage());
			// Only Facebook and Twitter (i 0 and 1) toast a success text after sending.
			if (i < 2) {
				assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			}
			// Instagram (i 2) gets the PNG bytes inline; every other app gets a file Uri to the
			// saved PNG in EXTRA_STREAM.
			if (i == 2) {
				assertPicture(sent.getByteArrayExtra("imageData"), 200, 100);
			} else {
				assertEquals(Uri.fromFile(saved()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
				assertTrue(saved().exists());
			}
		}
	}

	@Test
	public void closeAndDestroy() {
		activity.findViewById(R.id.button_share_close).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Destroying the activity recycles the bitmap and empties BitmapStore, so the activity
		// owns the bitmap it reads from the store.
		assertTrue(picture.isRecycled());
		assertNull(BitmapStore.getBitmap());
	}
}
