/*
 * Checks the app-sharing screen's four share buttons, using helpers from ShareHelperActivityTest:
 * online sets the connection state, install registers a package, await waits for a condition and
 * assertPicture checks an encoded image's size. With no connection a button only shows a toast;
 * with a connection but no target app it shows another and starts nothing; once the app is
 * installed it starts an intent for that package carrying the share link, title, summary and a
 * picture or a picture address.
 */
package com.cynoria.myoface;

import static com.cynoria.myoface.ShareHelperActivityTest.assertPicture;
import static com.cynoria.myoface.ShareHelperActivityTest.await;
import static com.cynoria.myoface.ShareHelperActivityTest.install;
import static com.cynoria.myoface.ShareHelperActivityTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAppActivityTest {
	private ShareAppActivity activity;

	@Before
	public void setUp() {
		// A fresh screen for each test, so no started intent or toast carries over.
		activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
	}

	@Test
	public void weChatChatAndMoments() throws Exception {
		online(false);
		activity.findViewById(R.id.button_share_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.msg_net_connected_false), ShadowToast.getTextOfLatestToast());
		online(true);
		activity.findViewById(R.id.button_share_pengyouquan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.msg_wx_installed_false), ShadowToast.getTextOfLatestToast());
		// Neither refusal starts an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		install("com.tencent.mm");
		// Scene 0 is the button_share_weixin button and scene 1 the button_share_pengyouquan
		// button; the scene travels as an int extra.
		for (int scene = 0; scene < 2; scene++) {
			activity.findViewById(scene == 0 ? R.id.button_share_weixin : R.id.button_share_pengyouquan).performClick();
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.tencent.mm", sent.getPackage());
			assertEquals(scene, sent.getIntExtra("scene", -1));
			assertEquals(activity.getString(R.string.shareapp_url), sent.getStringExtra("webpageUrl"));
			assertEquals(activity.getString(R.string.shareapp_title), sent.getStringExtra("title"));
			assertEquals(activity.getString(R.string.shareapp_summary), sent.getStringExtra("description"));
			// The thumbnail is sent as encoded bytes, 120 by 120.
			assertPicture(sent.getByteArrayExtra("thumbData"), 120, 120);
		}
	}

	@Test
	public void qqFriendsAndQZone() throws Exception {
		online(false);
		activity.findViewById(R.id.button_share_qqhaoyou).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.msg_net_connected_false), ShadowToast.getTextOfLatestToast());
		online(true);
		activity.findViewById(R.id.button_share_qqhaoyou).performClick();
		// This toast comes some time after the click, so it is awaited rather than read at once.
		await(() -> "QQ is not installed".equals(ShadowToast.getTextOfLatestToast()));

		install("com.tencent.mobileqq");
		int[] buttons = { R.id.button_share_qqhaoyou, R.id.button_share_qzone };
		// cflag 0 is the qqhaoyou button and 1 the qzone button.
		for (int cflag = 0; cflag < 2; cflag++) {
			activity.findViewById(buttons[cflag]).performClick();
			// The intent is also started some time after the click, so the test waits for it
			// before taking it.
			await(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.tencent.mobileqq", sent.getPackage());
			assertEquals(cflag, sent.getIntExtra("cflag", -1));
			// Both buttons send request type 1.
			assertEquals(1, sent.getIntExtra("req_type", -1));
			assertEquals(activity.getString(R.string.shareapp_url), sent.getStringExtra("targetUrl"));
			assertEquals(activity.getString(R.string.shareapp_title), sent.getStringExtra("title"));
			assertEquals(activity.getString(R.string.shareapp_summary), sent.getStringExtra("summary"));
			// Here the picture goes as a fixed address rather than as bytes.
			assertEquals("http://share.example/image/mlogo.png", sent.getStringExtra("imageUrl"));
		}
	}
}
