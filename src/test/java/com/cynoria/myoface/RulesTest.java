/*
 * Checks three small rule sets without any screen: the LRU bitmap cache's byte budget, eviction
 * order and refusal of recycled bitmaps; the error-text lookup by language and code with its
 * fallbacks; and the sound and shake switches, where only 1 turns a switch on.
 */
package com.cynoria.myoface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule code the screens rest on: the bitmap cache, the error texts and the settings switches.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void bitmapCacheKeepsToItsByteBudgetAndDropsRecycledBitmaps() {
		BitmapCacheLru.initBitmapCache(RuntimeEnvironment.getApplication());
		// The cache is static, so it is emptied before its size is measured.
		BitmapCacheLru.clearCache();
		int budget = BitmapCacheLru.getDefaultLruCacheSize(RuntimeEnvironment.getApplication());
		// Each bitmap takes 40 % of the budget, so the third one evicts the least recently used.
		int side = (int) Math.sqrt(budget * 0.4 / 4);
		Bitmap a = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		BitmapCacheLru.put("a", a);
		BitmapCacheLru.put("b", b);
		// Reading a makes b the least recently used.
		assertSame(a, BitmapCacheLru.get("a"));
		BitmapCacheLru.put("c", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
		assertNull(BitmapCacheLru.get("b"));
		assertSame(a, BitmapCacheLru.get("a"));
		// a and c hold about 80 %; rounding the side down can lose a little, so 79 is the floor.
		assertTrue(BitmapCacheLru.getCurrentSizePercent() >= 79);

		a.recycle();
		// A bitmap recycled while cached reads as absent.
		assertNull(BitmapCacheLru.get("a"));
		assertFalse(BitmapCacheLru.isCached("a"));
		Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		recycled.recycle();
		BitmapCacheLru.put("r", recycled);
		BitmapCacheLru.put(null, b);
		// A recycled bitmap is not stored, nor is anything under a null key.
		assertFalse(BitmapCacheLru.isCached("r"));
	}

	@Test
	public void errorMessagesFollowCodeAndLanguage() {
		assertEquals("Please install SD Card.", ErrorMsg.getErrorMsg(ErrorMsg.ENGLISH, ErrorMsg.ERR_SDCARD_UNINSTALL));
		// An unknown code gives the generic text.
		assertEquals("Unkowned Error.", ErrorMsg.getErrorMsg(ErrorMsg.ENGLISH, -1));
		assertEquals(ErrorMsg.getErrorMsgCh(ErrorMsg.ERR_NO_PICTURE),
				ErrorMsg.getErrorMsg(ErrorMsg.CHINESE, ErrorMsg.ERR_NO_PICTURE));
		assertFalse(ErrorMsg.getErrorMsgCh(ErrorMsg.ERR_NO_PICTURE).equals(ErrorMsg.getErrorMsgCh(99)));
		// An unknown language gives its own text, whatever the code.
		assertEquals("Unkown Language.", ErrorMsg.getErrorMsg(2, ErrorMsg.ERR_NO_ERROR));
	}

	@Test
	public void onlyOneTurnsASwitchOn() {
		BasicData.setSoundSwitch(1);
		assertEquals(1, BasicData.getSoundSwitch());
		// Values other than 1 read back as 0 and also clear isSoundOn.
		BasicData.setSoundSwitch(2);
		assertFalse(BasicData.isSoundOn);
		assertEquals(0, BasicData.getSoundSwitch());
		BasicData.setShakeSwitch(1);
		assertEquals(1, BasicData.getShakeSwitch());
		BasicData.setShakeSwitch(-1);
		assertEquals(0, BasicData.getShakeSwitch());
	}
}
