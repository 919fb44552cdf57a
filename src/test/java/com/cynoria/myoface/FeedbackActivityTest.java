/*
 * Robolectric tests of the feedback screen against a local `FeedbackServer`, which the tests reach
 * through the `myoface.feedback.url` system property. Each test opens the screen from the start
 * page, answers the gallery's ACTION_PICK with a PNG written to a temporary folder, types text and
 * presses upload. The upload runs on a worker thread over a real socket, so `upload` polls the
 * main looper until the worker's answer has closed the screen. Changing `minIntervalMs`,
 * `maxImageBytes` and `reply` on the server makes it refuse or garble its answer, and the expected
 * toast is checked for each case.
 */
package com.cynoria.myoface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import feedbackserver.FeedbackServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private FeedbackServer server;
	private StartActivity start;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port; an interval of 0 turns off its rate limit for
		// all tests except the one that raises it.
		server = FeedbackServer.start(0);
		server.minIntervalMs = 0;
		System.setProperty("myoface.feedback.url", server.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Never destroyed: StartActivity.onDestroy ends the process.
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so later tests do not send their uploads to a server that has stopped.
		System.clearProperty("myoface.feedback.url");
	}

	/** Presses the start page's feedback button and starts the screen it asks for. */
	private FeedbackActivity open() {
		start.findViewById(R.id.btnFeedBack).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	/** Presses the select button and answers the gallery's ACTION_PICK with the given file. */
	private void pick(FeedbackActivity a, File file) {
		a.findViewById(R.id.btn_feedback_select).performClick();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, req.intent.getAction());
		// Delivers the gallery's answer through the activity's result callback, with the picked
		// file as a file URI.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a solid red PNG of the given size; the TemporaryFolder rule deletes it after the
	 * test.
	 */
	private File png(int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File f = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Types text, presses upload and waits for the worker's answer to close the screen. */
	private void upload(FeedbackActivity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.edittext_feedback_text)).setText(text);
		a.findViewById(R.id.btn_feedback_upload).performClick();
		// Waits up to 400 × 25 ms, or 10 s, idling the main looper each time so the result the
		// worker posts can run and finish the activity.
		for (int i = 0; i < 400 && !a.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
	}

	private void pickAndUpload(String text) throws Exception {
		FeedbackActivity a = open();
		pick(a, png(80, 60));
		upload(a, text);
	}

	@Test
	public void pickedPictureIsShownAndUploadedWithText() throws Exception {
		FeedbackActivity a = open();
		// 500x300 is halved on decoding, then scaled to fit 200 px.
		pick(a, png(500, 300));
		ImageView shown = a.findViewById(R.id.imageview_feedback_show);
		Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// 500×300 halves to 250×150, then scaling 250 down to 200 gives a height of 150 × 200 /
		// 250 = 120.
		assertEquals(200, b.getWidth());
		assertEquals(120, b.getHeight());

		upload(a, "more hats please");
		assertEquals("上传成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.received.size());
		FeedbackServer.Upload up = server.received.get(0);
		assertEquals("more hats please", up.fields.get("condata"));
		Bitmap sent = BitmapFactory.decodeByteArray(up.image, 0, up.image.length);
		// The uploaded image is 200 wide, so the scaled picture is sent rather than the original,
		// and its first four bytes are the PNG signature.
		assertEquals(200, sent.getWidth());
		assertEquals((byte) 0x89, up.image[0]);
		assertEquals("PNG", new String(up.image, 1, 3, "US-ASCII"));

		// Without external storage the picture is written to the app's own folder and sent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pickAndUpload("no card");
		assertEquals("上传成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("no card", server.received.get(1).fields.get("condata"));
	}

	@Test
	public void nothingIsSentWithoutPictureOrNetwork() throws Exception {
		FeedbackActivity a = open();
		File notPicture = tmp.newFile();
		Files.write(notPicture.toPath(), "not a picture".getBytes("UTF-8"));
		pick(a, notPicture);
		// A file that cannot be decoded only shows the read-error toast and leaves no picture
		// selected, so the next upload is refused.
		assertEquals("读取图片错误，请重新选择图片", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_feedback_upload).performClick();
		assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());

		pick(a, png(50, 50));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the upload is stopped before any worker starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.btn_feedback_upload).performClick();
		assertEquals("网络未连接，请连接网络", ShadowToast.getTextOfLatestToast());
		// The wait and idle give a wrongly started worker time to close the screen or reach the
		// server, and the asserts below check that neither happened.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void refusedOrGarbledAnswersShowTheirToastAndClose() throws Exception {
		// A one-minute interval makes the second upload too soon, so it gets the "too frequent"
		// answer.
		server.minIntervalMs = 60000;
		pickAndUpload("first");
		pickAndUpload("again");
		assertEquals("上传太频繁，请稍后重试", ShadowToast.getTextOfLatestToast());

		server.minIntervalMs = 0;
		// A 10-byte limit is below the size of any PNG, so the upload is rejected as too large.
		server.maxImageBytes = 10;
		pickAndUpload("big");
		assertEquals("图片太大，请压缩图片后重试", ShadowToast.getTextOfLatestToast());

		server.maxImageBytes = 1 << 20;
		// A reply that is HTML instead of the expected answer gives the "server busy" toast.
		server.reply = "<html>Service Unavailable</html>";
		pickAndUpload("garbage");
		assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
		// All four requests, including the refused ones, are recorded by the server: first, again,
		// big and garbage.
		assertEquals(4, server.received.size());
	}
}
