/*
 * Covers signing bills and care sheets from the sign screen, opening them from push messages, and
 * binding the push client id to the logged-in employee on the server. Each test begins with a
 * fresh StandIn server and login. signFirst drives one signing from a list row through the detail,
 * the signature pad and the upload, then back to the list, and checks both the server record and
 * the list. Services do not run by themselves: started() picks the next recorded start of a given
 * service and the test runs it through Robolectric, so an upload or push is handled only when the
 * test does so. Pushes are fed in as the push SDK's broadcast.
 */
package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnelor.eeapp.R;
import com.selnelor.work.push.PushManagerService;
import com.selnelor.work.service.ClientIdUploadService;
import com.selnelor.work.service.FileUploadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.LoadingActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.SignActivity;
import com.selnelor.work.ui.SignBillDetailActivity;
import com.selnelor.work.ui.SignConfirmActivity;
import com.selnelor.work.ui.SignNurseDetailActivity;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Signing bills and care sheets, their pushes and the push client id, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignJobsTest {
	/**
	 * Source of the shadow that records started activities and services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void session() throws Exception {
		StandIn.server();
		StandIn.login("wangfang", "123456");
	}

	@Test
	public void billIsSignedAndLeavesTheList() throws Exception {
		SignActivity sign = openSign();
		ListView list = (ListView) sign.findViewById(R.id.sign_bill_listview);
		StandIn.idle(1200);
		// The bill list fills its first page of 10 rows.
		StandIn.await(() -> list.getAdapter().getCount() == 10);
		StandIn.picture(sign, "sign_bills");
		signFirst(sign, list, SignBillDetailActivity.class, 0, "bills");
	}

	@Test
	public void careSheetIsSignedAndLeavesTheList() throws Exception {
		SignActivity sign = openSign();
		((ViewPager) sign.findViewById(R.id.sign_view_pager)).setCurrentItem(1);
		ListView list = (ListView) sign.findViewById(R.id.sign_nurse_listview);
		StandIn.idle(1700);
		StandIn.await(() -> list.getAdapter().getCount() == 10);
		StandIn.picture(sign, "sign_nurses");
		signFirst(sign, list, SignNurseDetailActivity.class, 1, "nurses");
	}

	@Test
	public void signatureUploadFailuresAreShown() throws Exception {
		// The server will not accept this id for signing, so the first upload ends with the toast
		// checked below rather than the success dialog.
		SignConfirmActivity confirm = Robolectric.buildActivity(SignConfirmActivity.class, new Intent(app, SignConfirmActivity.class)
				.putExtra("type", 0).putExtra("id", "9513").putExtra("number", "XP09513")).setup().get();
		draw(confirm);
		confirm.findViewById(R.id.save_button).performClick();
		upload(null);
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经签过名了", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// A start made by hand, with an unreachable URL on port 1 and a file that does not exist;
		// the service reports it with the sign-failure toast.
		upload(new Intent(app, FileUploadService.class).putExtra("cmd", 1001).putExtra("file_upload_url", "http://127.0.0.1:1/")
				.putExtra("file_path", "/no/such/signature.jpg").putExtra("data", "{}"));
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.sign_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void billAndCareSheetPushesOpenTheirDetails() throws Exception {
		// Each push gives the message type, the server id, the detail screen it must open, the
		// notification id it posts and the number that screen shows.
		pushed("CASH_BILL_MESSAGE", "9502", SignBillDetailActivity.class, 20003, "XP09502");
		pushed("NURSE_WORK_SHEET_MESSAGE", "9004", SignNurseDetailActivity.class, 20004, "HL09004");
	}

	@Test
	public void pushesAreDroppedLoggedOutAndUnknownItemsOfferReload() throws Exception {
		// Id 1 is not on the server, so the detail opens with an empty list and a reload button.
		Activity detail = push("CASH_BILL_MESSAGE", "1");
		StandIn.await(() -> detail.findViewById(R.id.reload_btn) != null);
		assertEquals(0, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());

		// When logged out, the same kind of push starts no screen and posts no notification.
		PrefManager.getInstance(app).saveLoginState(false);
		assertNull(pushIntent("NURSE_WORK_SHEET_MESSAGE", "9004"));
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(20004));
	}

	@Test
	public void clientIdIsBoundWhenLoggedIn() throws Exception {
		// The loading screen is built first; the client id service start is then awaited and run.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		StandIn.idle(0);
		Robolectric.buildService(ClientIdUploadService.class, started(ClientIdUploadService.class)).create().startCommand(0, 1);
		StandIn.idle(2000);
		// The id that the push SDK reports must end up on the employee's server record.
		String id = com.igexin.sdk.PushManager.getInstance().getClientid(app);
		JsonObject me = StandIn.server().find("employees", "account", "wangfang");
		StandIn.await(() -> me.has("clientId") && id.equals(me.get("clientId").getAsString()));

		// After logout a client id broadcast still arrives, but the service started for it stops
		// itself without an upload, so the server keeps the first id.
		PrefManager.getInstance(app).saveLoginState(false);
		app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
				.putExtra("action", 10002).putExtra("clientid", "another"));
		StandIn.idle(0);
		ClientIdUploadService dropped = Robolectric.buildService(ClientIdUploadService.class, started(ClientIdUploadService.class))
				.create().startCommand(0, 1).get();
		assertTrue(shadowOf(dropped).isStoppedBySelf());
		StandIn.idle(2000);
		assertEquals(id, me.get("clientId").getAsString());
	}

	// ---- shared steps

	private SignActivity openSign() {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_page_sign_layout).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SignActivity.class, intent).setup().get();
	}

	/**
	 * Opens the list's first row, signs it on the pad (Clear first), uploads, confirms the success dialog and goes
	 * back: the row is gone from the list and the stand-in holds it as signed.
	 */
	private void signFirst(SignActivity sign, ListView list, Class<? extends Activity> type, int signType, String collection) throws Exception {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		IntentForResult toDetail = shadowOf(sign).getNextStartedActivityForResult();
		ActivityController<? extends Activity> shown = Robolectric.buildActivity(type, toDetail.intent).setup();
		Activity detail = shown.get();
		View signButton = detail.findViewById(R.id.sign_btn);
		// A loaded, unsigned item shows the sign button and hides the loading image.
		assertEquals(View.VISIBLE, signButton.getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.loading_image).getVisibility());
		signButton.performClick();
		IntentForResult toConfirm = shadowOf(detail).getNextStartedActivityForResult();
		// The confirm start carries the item's id, the sign type (0 for bills, 1 for care sheets)
		// and its number, which must match row 0.
		String id = toConfirm.intent.getStringExtra("id");
		assertEquals(signType, toConfirm.intent.getIntExtra("type", -1));
		assertTrue(StandIn.text(list.getAdapter().getView(0, null, list)).contains(toConfirm.intent.getStringExtra("number")));

		SignConfirmActivity confirm = Robolectric.buildActivity(SignConfirmActivity.class, toConfirm.intent).setup().get();
		View save = confirm.findViewById(R.id.save_button), clear = confirm.findViewById(R.id.clear_button);
		// Save and Clear stay disabled until a stroke is drawn, and Clear disables both again.
		assertFalse(save.isEnabled() || clear.isEnabled());
		draw(confirm);
		assertTrue(save.isEnabled() && clear.isEnabled());
		clear.performClick();
		assertFalse(save.isEnabled() || clear.isEnabled());
		draw(confirm);
		StandIn.picture(confirm, "sign_confirm");
		save.performClick();
		// The confirm screen writes the signature and starts the upload; running that start brings
		// up the success dialog.
		upload(null);
		StandIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok) != null);
		JsonObject held = StandIn.server().find(collection, "id", id);
		// The server record is marked status 2 and holds the uploaded signature.
		assertEquals(2, held.get("status").getAsInt());
		assertTrue(held.has("_signature"));

		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		assertTrue(confirm.isFinishing());
		// Results are passed back by hand: from confirm to the detail, which then hides the sign
		// button, and below from the detail to the list screen.
		shadowOf(detail).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		assertEquals(View.GONE, signButton.getVisibility());
		detail = shown.recreate().get(); // e.g. turned: the signed state is kept for the list
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		shadowOf(sign).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The list drops the signed row, 10 - 1 = 9, and no longer shows its number.
		assertEquals(9, list.getAdapter().getCount());
		assertFalse(StandIn.text(list).contains(toConfirm.intent.getStringExtra("number")));
		// The pull listener is a private field of the list's parent layout; it is read by
		// reflection so a bottom load can be called directly.
		Field pull = SwipeRefreshLoadLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		((SwipeRefreshLoadLayout.OnRefreshListener) pull.get(list.getParent())).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		// The bottom load brings the list to 11 rows.
		StandIn.await(() -> list.getAdapter().getCount() == 11);
	}

	/** A stroke on the signature pad. */
	private static void draw(Activity confirm) {
		View pad = confirm.findViewById(R.id.signature_pad);
		long t = SystemClock.uptimeMillis();
		// Down, move and up form one gesture with the same down time, spread over 20 ms.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 140, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 90, 0));
	}

	/** Runs the upload service with the given start, or the one the confirm screen started once its file is written. */
	private void upload(Intent start) throws Exception {
		// With no start given, the upload start is taken from the services the app has started.
		if (start == null) start = started(FileUploadService.class);
		Robolectric.buildService(FileUploadService.class, start).create().startCommand(0, 1);
	}

	/** A push of the type for the id, delivered as the push service does; returns the details screen it opens, loaded. */
	private void pushed(String type, String id, Class<? extends Activity> screen, int notifyId, String number) throws Exception {
		Activity detail = push(type, id);
		assertEquals(screen, detail.getClass());
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// The detail loads its item, which must show the pushed number along with the sign button.
		StandIn.await(() -> list.getAdapter().getCount() > 0);
		assertTrue(StandIn.text(list).contains(number));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sign_btn).getVisibility());
		NotificationManager notes = app.getSystemService(NotificationManager.class);
		// The push posts a notification under the given id; after a second of idle time it is
		// gone.
		assertNotNull(shadowOf(notes).getNotification(notifyId));
		StandIn.idle(1000);
		assertNull(shadowOf(notes).getNotification(notifyId));
		StandIn.picture(detail, "push_" + screen.getSimpleName());
	}

	private Activity push(String type, String id) throws Exception {
		Intent started = pushIntent(type, id);
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
				.setup().get();
	}

	/** Delivers a push as the push service does and runs the service it starts; returns the screen start it makes, if any. */
	private Intent pushIntent(String type, String id) throws Exception {
		// The payload is JSON sent as UTF-8 bytes with action 10001, on the action name built from
		// the app's package.
		String json = "{\"messageType\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"新单据\",\"text\":\"请签字\"}";
		app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		StandIn.idle(0);
		Robolectric.buildService(PushManagerService.class, started(PushManagerService.class)).create().startCommand(0, 1);
		// Returns null when the push started no screen, as for a logged-out user.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The next start of the service (others the screens started are passed over), once it is made. */
	private Intent started(Class<?> service) throws Exception {
		// A one-element array lets the lambda keep the match; starts of other services are taken
		// and dropped while waiting.
		Intent[] found = new Intent[1];
		StandIn.await(() -> {
			Intent i = shadowOf(app).getNextStartedService();
			if (i != null && i.getComponent().getClassName().equals(service.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

}
