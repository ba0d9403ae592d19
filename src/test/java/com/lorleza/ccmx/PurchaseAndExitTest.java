/*
 * Drives each in-app purchase and the exit prompt through MainActivity on the Robolectric main
 * looper. GameInterface answers every billing request with whatever code setBillingResult last
 * set. Each request is run and the looper idled so its dialog shows, then a row or button is
 * clicked, and the toast text and ShadowMainActivity.toGame are checked. That list and the billing
 * code are static and shared between tests, so setup and teardown clear the list and reset the
 * code to 2, the unpaid answer.
 */
package com.lorleza.ccmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.peldeto.ccmx.MainActivity;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each purchase and the exit that the engine asks of MainActivity, with the billing stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainActivity.class)
public class PurchaseAndExitTest {
	MainActivity activity;

	@Before
	public void start() {
		// launch can already add a sound entry to toGame at start-up; clearing it leaves each test
		// only its purchase grants.
		activity = StartTest.launch();
		ShadowMainActivity.toGame.clear();
	}

	@After
	public void reset() {
		// The billing code is a static that outlives this test instance, so the unpaid default is
		// restored for the next test.
		GameInterface.setBillingResult(2);
		ShadowMainActivity.toGame.clear();
	}

	static void idle() {
		// Runs all work queued on the main looper; until it runs, a posted request's dialog is not
		// yet showing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the posted request open its dialog and returns it. */
	static AlertDialog opened(Runnable request) {
		request.run();
		idle();
		// Takes the most recently shown dialog as the one the request opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		// Clicks through the real button so its listener runs, then idles so whatever that click
		// queues takes effect before the caller checks.
		dialog.getButton(button).performClick();
		idle();
	}

	/** Picks each row in turn, buys it paid, and checks its code and what the game is handed. */
	void buysEachRow(Runnable request, String[] labels, String[] codes, String grant, int[] counts) {
		// Paid answer for every row; at the default 2, doBilling would answer failed and no grant
		// would be recorded.
		GameInterface.setBillingResult(1);
		for (int row = 0; row < codes.length; row++) {
			AlertDialog dialog = opened(request);
			// The rows must be listed the same way each time, because row indexes codes and counts
			// and the three arrays must line up.
			assertArrayEquals(labels, shadowOf(dialog).getItems());
			// The selected row decides what is billed; for example, row 2 of the magnet list
			// expects code 003 and the grant "magnetic 5".
			shadowOf(dialog).clickOnItem(row);
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			assertFalse(dialog.isShowing());
			assertEquals("购买道具：[" + codes[row] + "] 成功！", ShadowToast.getTextOfLatestToast());
			// Exactly one grant, as name and count, per purchase; clearing afterwards keeps the
			// next row's check to its own grant.
			assertEquals(Arrays.asList(grant + " " + counts[row]), ShadowMainActivity.toGame);
			ShadowMainActivity.toGame.clear();
		}
	}

	@Test
	public void buyMagnets() {
		Runnable request = () -> activity.inAppBilling_Magnetic(0);
		buysEachRow(request, new String[] {"2元    增加1个磁铁", "4元    增加3个磁铁", "6元    增加5个磁铁", "8元    增加7个磁铁"},
				new String[] {"001", "002", "003", "004"}, "magnetic", new int[] {1, 3, 5, 7});

		GameInterface.setBillingResult(2);
		// No row is clicked here, so the first row's code 001 is expected with the unpaid answer,
		// and nothing is granted.
		press(opened(request), AlertDialog.BUTTON_POSITIVE);
		assertEquals("购买道具：[001] 失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMainActivity.toGame.isEmpty());
	}

	@Test
	public void buyShadows() {
		buysEachRow(() -> activity.inAppBilling_Shadow(0),
				new String[] {"4元      增加2个影子", "6元      增加4个影子", "8元      增加6个影子", "10元    增加8个影子"},
				new String[] {"005", "006", "007", "008"}, "shadow", new int[] {2, 4, 6, 8});
	}

	@Test
	public void buyBatteries() {
		buysEachRow(() -> activity.inAppBilling_Skip(0),
				new String[] {"6元      增加2个电池", "8元      增加3个电池", "10元    增加4个电池", "15元    增加6个电池"},
				new String[] {"009", "010", "011", "012"}, "skip", new int[] {2, 3, 4, 6});
	}

	@Test
	public void unlockAllChapters() {
		GameInterface.setBillingResult(1);
		// Unlocking has no list: the positive button alone must bill code 013 and hand over a
		// grant with no count.
		press(opened(() -> activity.inAppBilling_UnlockAll()), AlertDialog.BUTTON_POSITIVE);
		assertEquals("购买道具：[013] 成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("chapter"), ShadowMainActivity.toGame);

		// Forgets the earlier dialog, so the null check below shows that the second request opened
		// none.
		ShadowAlertDialog.reset();
		ShadowMainActivity.toGame.clear();
		// The test expects key "1" in the "update" preferences to mean already bought: a toast,
		// with no dialog and no grant.
		activity.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putString("key", "1").commit();
		activity.inAppBilling_UnlockAll();
		idle();
		assertEquals("您已经购买过此商品", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowMainActivity.toGame.isEmpty());
	}

	@Test
	public void exit() throws Exception {
		// exitGame is private and is invoked with a null receiver, so it is static; a reflective
		// failure is rethrown unchecked so the Runnable compiles.
		Method exitGame = MainActivity.class.getDeclaredMethod("exitGame");
		exitGame.setAccessible(true);
		Runnable request = () -> {
			try {
				exitGame.invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		};
		// Cancelling must only toast and leave the activity running.
		press(opened(request), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		AlertDialog confirm = opened(request);
		// Confirming is expected to call System.exit; this manager allows every other permission
		// but turns the exit into a SecurityException carrying its status, so the test JVM
		// survives.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(confirm, AlertDialog.BUTTON_POSITIVE);
			fail("the process was not ended");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so the test JVM's own later exit is not blocked.
			System.setSecurityManager(null);
		}
		// Besides the exit request, the activity itself must be finishing.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oneDialogAtATimeAndOtherAnswersCancel() {
		AlertDialog magnets = opened(() -> activity.inAppBilling_Magnetic(0));
		// A second request while the magnet dialog is showing must open nothing, so the latest
		// dialog is still the same object.
		activity.inAppBilling_Shadow(0);
		idle();
		assertSame(magnets, ShadowAlertDialog.getLatestAlertDialog());

		press(magnets, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog shadows = opened(() -> activity.inAppBilling_Shadow(0));

		// Code 3 is neither paid nor failed; the cancelled toast for the first shadow code 005 is
		// expected, with no grant.
		GameInterface.setBillingResult(3);
		press(shadows, AlertDialog.BUTTON_POSITIVE);
		assertEquals("购买道具：[005] 取消！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMainActivity.toGame.isEmpty());
	}
}
