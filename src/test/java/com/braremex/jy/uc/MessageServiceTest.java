/*
 * Runs MessageService under Robolectric, started through the Intents the game itself queues, and
 * checks its reminder notifications and its pause flag. run builds and starts each service and
 * keeps it in a list, and every service in that list gets onDestroy after each test so none keeps
 * counting. Private state is read by reflection, so renaming isPause breaks these tests.
 */
package com.braremex.jy.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braremex.jy.R;
import com.braremex.wlcs.UnityDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	/**
	 * Expected reminder texts in push-type order: messagePush(n) must post MESSAGES[n] under
	 * notification id 1000 + n.
	 */
	private static final String[] MESSAGES = { "少门主，大锅饭已经准备好了，赶紧来食用恢复体力吧。",
			"少门主，经过一番休息，体力已经恢复，赶紧闯荡江湖吧！", "门中弟子十分想念少门主，不如回山庄看看吧。",
			"少门主，精力已经恢复好了，何不找人切磋比试一番。" };

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<MessageService> services = new ArrayList<>();

	private MessageService run(Intent started) {
		// startCommand(0, 1) runs onStartCommand once after onCreate, with flags 0 and start id 1.
		MessageService service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1).get();
		services.add(service);
		return service;
	}

	private static Object field(MessageService service, String name) throws Exception {
		Field field = MessageService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(service);
	}

	@After
	public void stopCounting() {
		for (MessageService service : services)
			service.onDestroy();
	}

	@Test
	public void postsEachReminderThatOpensTheGame() {
		Robolectric.setupActivity(JYNativeActivity.class);
		// Drops the starts queued during activity setup, so the next started service is the one
		// serviceBindClient sends.
		shadowOf(app).clearStartedServices();
		UnityDevice.instance.serviceBindClient("old.apk", "new.apk", "update.patch");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());

		MessageService service = run(started);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Types 0 to 3 map to ids 1000 to 1003; for example type 2 is read back from id 1002.
		for (int type = 0; type < 4; type++) {
			service.messagePush(type);
			Notification posted = shadowOf(notifications).getNotification(1000 + type);
			assertEquals("金庸群侠传3D", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(MESSAGES[type], posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("金庸群侠传3D", posted.tickerText);
			assertEquals(R.drawable.app_icon, posted.icon);
			assertEquals(Notification.DEFAULT_SOUND, posted.defaults);
			// Masking keeps only the auto-cancel bit, so other set flags do not fail the check.
			assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
			assertEquals(JYNativeActivity.class.getName(),
					shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void countsIdleTimeOnlyWhileTheGameIsAway() throws Exception {
		ActivityController<JYNativeActivity> game = Robolectric.buildActivity(JYNativeActivity.class).setup();
		MessageService service = run(shadowOf(app).getNextStartedService());
		// True is the state expected while the game is shown.
		assertTrue((Boolean) field(service, "isPause"));

		// onPause queues an op 1 Intent, handed to the same service with start id 2; isPause is
		// then expected to be false.
		game.pause();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		assertFalse((Boolean) field(service, "isPause"));

		// onResume queues op 2, which is expected to set isPause back to true, the same state as
		// after the first start.
		game.resume();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
		assertTrue((Boolean) field(service, "isPause"));
	}
}
