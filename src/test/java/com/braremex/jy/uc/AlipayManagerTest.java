/*
 * Drives AlipayManager.instance, taken after starting JYNativeActivity, through the plug-in
 * payment path and the carrier billing path, and checks what reaches the game, the dialogs and the
 * toasts. Game-bound calls are read back from the log under tag "Unity", where
 * UnityPlayer.UnitySendMessage writes them as object.method(arg), so each assertion compares
 * logged strings. MobileSecurePayer and Purchase each keep a static paid flag that a test may set,
 * and both are reset after every test. Time moves only when idle advances the main Looper, which
 * is how the payer's delayed answer is released.
 */
package com.braremex.jy.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.appDemo4.MobileSecurePayer;
import com.braremex.jy.R;
import com.zentezo.demo.IAPAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlipayManagerTest {
	/**
	 * An order in key="value"&... form; MobileSecurePayer echoes it back inside result={...}
	 * followed by &sign="<SHA-256 of the order>", which ResultChecker.checkSign recomputes and
	 * compares.
	 */
	private static final String ORDER = "partner=\"2088\"&out_trade_no=\"JY1\"&total_fee=\"6.00\"";

	private JYNativeActivity activity;
	private AlipayManager manager;

	@Before
	public void startGame() {
		// setupActivity runs create through resume, so JYNativeActivity.onCreate has already
		// called UnityDevice.init and onResume has already started MessageService with op 2.
		activity = Robolectric.setupActivity(JYNativeActivity.class);
		manager = AlipayManager.instance;
		// Cleared so gameMessages and the "key 4" check see only entries logged by this test.
		ShadowLog.clear();
	}

	@After
	public void unpaid() {
		// Both flags are static and outlive the test instance, so a paying test would otherwise
		// make the next test pay too.
		MobileSecurePayer.setPaid(false);
		Purchase.setPaid(false);
	}

	/**
	 * MobileSecurePayHelper counts the plug-in as installed once the PackageManager knows this
	 * package name, so tests that must reach the payer call this first.
	 */
	private void installPlugin() {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		shadowOf(activity.getPackageManager()).installPackage(plugin);
	}

	/**
	 * idleFor(0) runs only messages already due; idleFor(1) also releases MobileSecurePayer's
	 * answer, which is posted 1000 ms late.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static List<String> gameMessages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).filter(msg -> msg.startsWith("MsgRoot."))
				.collect(Collectors.toList());
	}

	private static String latestDialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void paidAndSignedPaymentReachesTheGame() {
		installPlugin();
		MobileSecurePayer.setPaid(true);
		manager.pay(ORDER);
		// At zero seconds the payer's answer is not yet due, so the progress dialog must still be
		// showing.
		idle(0);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idle(1);
		assertFalse(progress.isShowing());
		// An empty OnPayYDResult() call is expected ahead of OnPayResult carrying 9000, the status
		// the payer sends after setPaid(true).
		assertEquals(List.of("MsgRoot.OnPayYDResult()", "MsgRoot.OnPayResult(9000)"), gameMessages());
	}

	@Test
	public void failedForgedAndUnreadableAnswersShowTheirDialogs() throws Exception {
		installPlugin();
		manager.pay(ORDER);
		idle(1);
		// Unpaid by default, the payer answers resultStatus={6001}, which is expected to appear as
		// a failure dialog quoting that code.
		assertEquals("支付失败。交易状态码:6001", latestDialogText());

		// The private handler is read by reflection so it can be fed answers the payer never
		// sends, each with message code 1.
		Handler answers = (Handler) field(manager, "mHandler");
		// Status 9000, but "forged" is not the SHA-256 of ORDER, so checkSign returns
		// RESULT_CHECK_SIGN_FAILED and the check_sign_failed text is expected.
		answers.obtainMessage(1, "resultStatus={9000};memo={};result={" + ORDER + "&sign=\"forged\"}").sendToTarget();
		idle(0);
		assertEquals(activity.getString(R.string.check_sign_failed), latestDialogText());

		// Text with no status or result part; its raw text is expected as the dialog message.
		answers.obtainMessage(1, "service unavailable").sendToTarget();
		idle(0);
		assertEquals("service unavailable", latestDialogText());
		// Only the one OnPayYDResult() entry is expected, so a failed, forged or unreadable answer
		// must never send OnPayResult.
		assertEquals(List.of("MsgRoot.OnPayYDResult()"), gameMessages());
	}

	@Test
	public void failingPayerShowsRemoteCallFailed() {
		installPlugin();
		// With a null order, MobileSecurePayer.pay fails inside ResultChecker.sign, which calls
		// getBytes on null; that failure is expected as the remote_call_failed toast.
		manager.pay(null);
		idle(1);
		assertEquals(activity.getString(R.string.remote_call_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(gameMessages().isEmpty());
	}

	@Test
	public void cancellingThePaymentSendsBackToTheGame() {
		installPlugin();
		manager.pay(ORDER);
		idle(0);
		// Cancelling the progress dialog is expected to pass keycode 4, KeyEvent.KEYCODE_BACK, to
		// the player, which UnityPlayer.onKeyDown logs as "key 4".
		ShadowDialog.getLatestDialog().cancel();
		idle(0);
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("key 4")));
	}

	@Test
	public void reportsAndInstallsThePlugin() {
		// Without the plug-in, isPay is expected to report SetPayType(0) and installPlug to show
		// the 安装提示 dialog from MobileSecurePayHelper; after the install, SetPayType(1).
		manager.isPay();
		manager.installPlug();
		idle(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("安装提示", shadowOf(ask).getTitle().toString());
		installPlugin();
		manager.isPay();
		idle(0);
		assertEquals(List.of("MsgRoot.SetPayType(0)", "MsgRoot.SetPayType(1)"), gameMessages());
	}

	@Test
	public void carrierOrderSendsItsOrderIdOnlyWhenPaid() {
		// payWithMM returns true here, yet nothing may reach the game while Purchase.order answers
		// ORDER_UNPAID with a null map.
		assertTrue(manager.payWithMM("30000811"));
		idle(0);
		assertTrue(gameMessages().isEmpty());

		Purchase.setPaid(true);
		assertTrue(manager.payWithMM("30000811"));
		idle(0);
		List<String> messages = gameMessages();
		assertEquals(1, messages.size());
		// The order id is a random UUID from Purchase.order, so only that something sits inside
		// the parentheses is checked.
		assertTrue(messages.get(0), messages.get(0).matches("MsgRoot\\.OnPayYDResult\\(.+\\)"));
	}

	@Test
	public void carrierBillingIsOffWhenInitFails() throws Exception {
		((IAPAdapter) field(manager, "iapAdapter")).onInitFinish(0);
		// Feeding code 0 instead of Purchase.INIT_OK to the adapter's init callback is expected to
		// switch payWithMM off.
		assertFalse(manager.payWithMM("30000811"));
	}
}
