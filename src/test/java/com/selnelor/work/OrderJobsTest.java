/*
 * Drives the appointment screens under Robolectric after StandIn.server() and StandIn.login have
 * run. openList opens the order tab of MainActivity, and orders, order and openDetails read and
 * tap its rows; details screens, the booking grid and the push service are then built from the
 * intents those taps and broadcasts start. Several tests point the static UrlUtils.MY_PORT at a
 * closed or silent port to make calls fail, and set it back before later steps need the server.
 * Checks read the order JSON held by StandIn.server(), which some tests also edit to change what
 * the next call sees.
 */
package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.order.OrderEntity;
import com.selnelor.work.push.PushManagerService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.AppointTechnicianActivity;
import com.selnelor.work.ui.EmployeeOrderActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.OrderDetailsActivity;
import com.selnelor.work.ui.adapter.OrderListAdapter;
import com.selnelor.work.ui.fragment.OrderListFragment;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Appointments: the order list tab, the order details, the order push and the booking grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openList; fragment, orders, order and openDetails all assume it has run.
	 */
	private ActivityController<MainActivity> main;
	private ListView list;

	@Test
	public void listPagesFiltersAndPullsDown() throws Exception {
		openList("wangfang", "123456");
		StandIn.await(() -> list.getCount() > 0);
		// The first load holds ten orders; the bottom pull below loads the rest.
		assertEquals(10, orders().size());
		String rows = StandIn.text(list);
		LocalDate first = LocalDate.now().minusDays(3);
		// The first row is dated three days back as month-day without leading zeros, e.g. 3-5 for
		// March 5.
		assertTrue(rows, rows.startsWith(first.getMonthValue() + "-" + first.getDayOfMonth() + "|10:00||张丽娜|139****0000|已完成|"));
		assertTrue(rows, rows.contains("|11:00||李秀英|139****1462|已过期|") && rows.contains("|今天|"));
		// Counting stored orders with _employeeId 1001 gives the length the list must reach once
		// paging is done.
		int all = 0;
		for (JsonElement o : StandIn.server().data.getAsJsonArray("orders")) {
			if (o.getAsJsonObject().get("_employeeId").getAsInt() == 1001) all++;
		}
		// A bottom pull asks for the next page; awaiting the full count shows paging stops once
		// all of them are loaded.
		fragment().onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		int count = all;
		StandIn.await(() -> orders().size() == count);
		// Checked without waiting, so the filter acts on rows already loaded: two remain, each
		// dated tomorrow.
		shadowOf(main.get()).clickMenuItem(R.id.action_tomorrow);
		String tomorrow = LocalDate.now().plusDays(1).toString();
		assertEquals(2, orders().size());
		for (OrderEntity o : orders()) assertEquals(tomorrow, o.getOrderDateStr());
		// Switching back to all restores the whole loaded set, not just the first page.
		shadowOf(main.get()).clickMenuItem(R.id.action_all);
		assertEquals(all, orders().size());
		// Dragging down from y=100 to y=700 refreshes from the top, which shrinks the list back to
		// one page of ten.
		drag(main.get().findViewById(R.id.order_swipe_refresh_layout), 100, 700);
		StandIn.await(() -> orders().size() == 10);
	}

	@Test
	public void listOfEmployeeWithoutOrdersSaysSo() throws Exception {
		openList("zhouyan", "112233");
		View tab = fragment().getView();
		// The empty-state view exists only after the first load has answered, so it is awaited
		// before reading its text.
		StandIn.await(() -> tab.findViewById(R.id.nodata_text) != null);
		assertEquals("暂无预约", ((TextView) tab.findViewById(R.id.nodata_text)).getText().toString());
		assertEquals(0, list.getCount());
	}

	@Test
	public void detailsConfirmWithOpinionThenListRefreshes() throws Exception {
		openList("wangfang", "123456");
		StandIn.await(() -> order("9607") != null);
		OrderDetailsActivity details = openDetails("9607");
		LocalDate day = LocalDate.now().plusDays(1);
		// The scroll view's texts: the labels with their values, the appointment time as date plus
		// 09:30, then the empty opinion box and its 0/80 counter.
		assertEquals("顾客|杨慧|手机|139****4386|项目|深层补水护理|技师|王芳|时间|" + day + " 09:30||0/80|",
				StandIn.text(details.findViewById(R.id.order_scrollview)));
		((TextView) details.findViewById(R.id.order_details_edit)).setText("请提前十分钟到店");
		details.findViewById(R.id.order_detail_btn_confirm).performClick();
		StandIn.await(() -> "预约已确认".equals(dialogText()));
		// The stored copy of the order now has status 1 and the typed opinion saved as its reply.
		JsonObject stored = StandIn.server().find("orders", "id", "9607");
		assertEquals(1, stored.get("status").getAsInt());
		assertEquals("请提前十分钟到店", stored.get("reply").getAsString());
		// OK on the result dialog closes the details screen with RESULT_OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// Bringing the list screen back, as on return from details, makes it reload so the row
		// shows CONFIRMED.
		main.start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		StandIn.await(() -> order("9607").getStatus() == OrderEntity.CONFIRMED);
	}

	@Test
	public void detailsCancelAfterConfirmDialog() throws Exception {
		openList("wangfang", "123456");
		StandIn.await(() -> order("9609") != null);
		OrderDetailsActivity details = openDetails("9609");
		String port = UrlUtils.MY_PORT;
		try (ServerSocket silent = new ServerSocket(0)) { // takes the call and never answers
			// The first cancel and its OK send the call to the silent socket, so it hangs; back is
			// then pressed on the latest dialog while it is pending.
			UrlUtils.MY_PORT = String.valueOf(silent.getLocalPort());
			details.findViewById(R.id.order_detail_btn_cancel).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} finally {
			// finally restores the port even when a step throws, so the second cancel and later
			// tests reach the server.
			UrlUtils.MY_PORT = port;
		}
		// A fresh cancel, now on the real port, asks for confirmation, then stores status -4.
		details.findViewById(R.id.order_detail_btn_cancel).performClick();
		assertEquals("确定要取消该预约吗？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		StandIn.await(() -> "预约已取消".equals(dialogText()));
		assertEquals(-4, StandIn.server().find("orders", "id", "9609").get("status").getAsInt());
	}

	@Test
	public void technicianListPulledDownOfflineThenUpShowsNoRowTwice() throws Exception {
		StandIn.server();
		StandIn.login("wangfang", "123456");
		AppointTechnicianActivity techs = Robolectric.buildActivity(AppointTechnicianActivity.class).setup().get();
		ListView rows = (ListView) techs.findViewById(R.id.appoint_technician_listview);
		// Idling lets the first load go out before its result is awaited.
		StandIn.idle(200);
		StandIn.await(() -> rows.getAdapter().getCount() > 0);
		int shown = rows.getAdapter().getCount();
		String port = UrlUtils.MY_PORT;
		// Port 1 normally has no listener, so the top pull fails and shows the technician error
		// toast.
		UrlUtils.MY_PORT = "1";
		techs.onRefresh(SwipyRefreshLayoutDirection.TOP);
		StandIn.await(() -> app.getString(R.string.msg_technician_error).equals(ShadowToast.getTextOfLatestToast()));
		UrlUtils.MY_PORT = port;
		techs.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		// Back on the real port, the bottom pull ends either with the end-of-list toast or with a
		// changed count; the count must stay as shown, so no row appears twice.
		StandIn.await(() -> app.getString(R.string.list_loading_end).equals(ShadowToast.getTextOfLatestToast()) || rows.getAdapter().getCount() != shown);
		assertEquals(shown, rows.getAdapter().getCount());
	}

	@Test
	public void detailsCapOpinionRefuseHandledOrderAndHideButtonsOfClosedOne() throws Exception {
		openList("wangfang", "123456");
		StandIn.await(() -> list.getCount() > 0);
		// 9612 lies beyond the first page, hence the bottom pull before waiting for it.
		fragment().onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> order("9612") != null);
		OrderDetailsActivity details = openDetails("9612");
		TextView opinion = (TextView) details.findViewById(R.id.order_details_edit);
		// Ninety-five characters exceed the cap: the field keeps 80, a toast warns, and the
		// counter reads 80/80.
		opinion.setText(new String(new char[95]).replace('\0', '好'));
		assertEquals("最多输入80个字", ShadowToast.getTextOfLatestToast());
		assertEquals(80, opinion.getText().length());
		assertEquals("80/80", ((TextView) details.findViewById(R.id.order_details_reason_num_text)).getText().toString());
		// Marking the stored order -2 before confirming makes the confirm come back as already
		// handled, and the stored status stays -2.
		StandIn.server().find("orders", "id", "9612").addProperty("status", -2);
		details.findViewById(R.id.order_detail_btn_confirm).performClick();
		StandIn.await(() -> "该预约已处理，不能重复操作".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-2, StandIn.server().find("orders", "id", "9612").get("status").getAsInt());
		// The list screen must be running again before openDetails taps another row, since the
		// last openDetails paused and stopped it.
		main.start().resume();
		details = openDetails("9610");
		// For 9610 the action buttons are hidden and its stored reply is shown after the label.
		assertEquals(View.GONE, details.findViewById(R.id.order_detail_btn_layout).getVisibility());
		assertEquals("回复:美容师当天休息", ((TextView) details.findViewById(R.id.order_details_reply_obtain_text)).getText().toString());
	}

	@Test
	public void orderPushNotifiesReloadsListAndOpensDetails() throws Exception {
		openList("liting", "654321");
		StandIn.await(() -> list.getCount() > 0);
		// A copy of 9623 with a new id and a date three days ahead gives the push an order the
		// list does not hold yet.
		JsonObject order = StandIn.server().find("orders", "id", "9623").deepCopy();
		order.addProperty("id", 9624);
		order.addProperty("orderDateStr", LocalDate.now().plusDays(3).toString());
		StandIn.server().data.getAsJsonArray("orders").add(order);
		// The notification title comes from the payload, and the push sets the flag asking the
		// list to refresh.
		Notification n = push("9624");
		assertEquals("新预约", shadowOf(n).getContentTitle());
		assertTrue(PrefManager.getInstance(app).isOrderNeedRefresh());
		// Idling lets the list act on that flag and load 9624.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		StandIn.await(() -> order("9624") != null);
		// The notification's content intent opens details for 9624, filled once its fetch answers:
		// the date three days ahead plus 15:00.
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(n.contentIntent).getSavedIntent())
				.setup().get();
		TextView time = (TextView) details.findViewById(R.id.order_details_time_obtain_text);
		StandIn.await(() -> time.getText().length() > 0);
		assertEquals(LocalDate.now().plusDays(3) + " 15:00", time.getText().toString());
		assertEquals("李婷", ((TextView) details.findViewById(R.id.order_details_technician_obtain_text)).getText().toString());
	}

	@Test
	public void orderPushIgnoredLoggedOutAndFailedFetchOffersRetry() throws Exception {
		StandIn.server();
		StandIn.login("wangfang", "123456");
		PrefManager.getInstance(app).saveLoginState(false);
		// While logged out the push posts no notification, so push returns null.
		assertNull(push("9614"));
		PrefManager.getInstance(app).saveLoginState(true);
		Notification n = push("9614");
		String port = UrlUtils.MY_PORT;
		// Opening and then closing a socket on port 0 yields a port with no listener, so the
		// details fetch is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			UrlUtils.MY_PORT = String.valueOf(free.getLocalPort());
		}
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(n.contentIntent).getSavedIntent())
				.setup().get();
		// The failure dialog's OK retries; restoring the port first lets that retry load the
		// customer's name.
		StandIn.await(() -> "获取预约详情失败".equals(dialogText()));
		UrlUtils.MY_PORT = port;
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		TextView name = (TextView) details.findViewById(R.id.order_details_name_obtain_text);
		StandIn.await(() -> name.getText().length() > 0);
		assertEquals("朱婷婷", name.getText().toString());
	}

	@Test
	public void bookingGridShowsWeekTakenSlotsAndRefreshes() throws Exception {
		EmployeeOrderActivity grid = openGrid("wangfang", "123456");
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		StringBuilder days = new StringBuilder("|");
		// The header shows seven days from today as MM-dd with leading zeros, e.g.
		// |03-05|03-06|…|.
		for (int i = 0; i < 7; i++) days.append(LocalDate.now().plusDays(i).format(DateTimeFormatter.ofPattern("MM-dd"))).append('|');
		assertEquals(days.toString(), StandIn.text(grid.findViewById(R.id.header_gridview)));
		// Each row has 8 cells, a time label in column 0 and the seven days in columns 1 to 7, so
		// 25 rows give 200 cells.
		assertEquals(25 * 8, cells.getCount());
		assertEquals("09:00|", StandIn.text(cells.getAdapter().getView(0, null, cells)));
		// In column 2, tomorrow's column, row 0 is free while rows 1 and 2 are taken.
		assertFalse(taken(cells, 0, 2));
		assertTrue(taken(cells, 1, 2) && taken(cells, 2, 2));
		// Cell index 20*8+3 = 163 is taken by order 9611 until that order is stored as -2 and the
		// grid refreshes.
		assertTrue(taken(cells, 20, 3));
		StandIn.server().find("orders", "id", "9611").addProperty("status", -2);
		grid.onRefresh();
		StandIn.await(() -> !taken(cells, 20, 3));
	}

	@Test
	public void bookingGridOfShiftEndingNextDay() throws Exception {
		EmployeeOrderActivity grid = openGrid("liting", "654321");
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// The rows split into 3 early rows, 1 divider row and 28 later rows: 32 rows of 8 cells
		// give 256.
		assertEquals((3 + 1 + 28) * 8, cells.getCount());
		// Row 2 (index 16) shows 01:00, row 3 (index 24) is the divider with '-' in its first and
		// last cells, and row 4 (index 32) starts the later block at 10:00.
		assertEquals("01:00|", StandIn.text(cells.getAdapter().getView(2 * 8, null, cells)));
		assertEquals("-|-|", StandIn.text(cells.getAdapter().getView(3 * 8, null, cells))
				+ StandIn.text(cells.getAdapter().getView(3 * 8 + 7, null, cells)));
		assertEquals("10:00|", StandIn.text(cells.getAdapter().getView(4 * 8, null, cells)));
		assertTrue(taken(cells, 6, 1));
	}

	/**
	 * Must run first in each list test, since it sets main and list; the looper runs 500 ms after
	 * the tab tap so the tab's first request goes out.
	 */
	private void openList(String account, String password) throws Exception {
		StandIn.server();
		StandIn.login(account, password);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_navigation_order_layout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		list = (ListView) main.get().findViewById(R.id.order_listview);
	}

	/**
	 * Finds the order tab among the added fragments; null when it is not there.
	 */
	private OrderListFragment fragment() {
		List<Fragment> added = main.get().getSupportFragmentManager().getFragments(); // null until a page is added
		if (added != null) for (Fragment f : added) {
			if (f instanceof OrderListFragment) return (OrderListFragment) f;
		}
		return null;
	}

	/** The orders the list shows, top to bottom. */
	private List<OrderEntity> orders() {
		// Only OrderItem rows carry orders; other rows are skipped, so indexes here differ from
		// list positions.
		List<OrderEntity> l = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof OrderListAdapter.OrderItem) l.add(((OrderListAdapter.OrderItem) row).orderEntity);
		}
		return l;
	}

	private OrderEntity order(String id) {
		// Null when the order is not among the loaded rows, which the await loops rely on.
		for (OrderEntity o : orders()) if (id.equals(o.getId())) return o;
		return null;
	}

	/** Taps the order's row and opens the details screen the tap starts; the list's screen stops behind it. */
	private OrderDetailsActivity openDetails(String id) {
		// The order must already be listed, so callers await order(id) first; the search stops
		// only on a match.
		int pos = 0;
		while (!(list.getAdapter().getItem(pos) instanceof OrderListAdapter.OrderItem)
				|| !id.equals(((OrderListAdapter.OrderItem) list.getAdapter().getItem(pos)).orderEntity.getId())) {
			pos++;
		}
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// The tap only records the start request; the next started intent is built here into a
		// real activity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Pausing and stopping the list mirrors it going behind details; tests call
		// main.start().resume() to bring it back.
		main.pause().stop();
		return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
	}

	private String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog has shown or the latest one is dismissed, so awaits on a message
		// keep polling.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dlg_content_text)).getText().toString();
	}

	/** Delivers an order push as the push service does and runs the service it starts; the notification it posts, or null. */
	private Notification push(String id) {
		Bundle bundle = new Bundle();
		// The bundle carries action 10001 and a UTF-8 JSON payload of type ORDERMESSAGE for the
		// given order id.
		bundle.putInt("action", 10001);
		bundle.putByteArray("payload", ("{\"messageType\":\"ORDERMESSAGE\",\"id\":\"" + id + "\",\"title\":\"新预约\",\"text\":\"您有一条新预约\"}")
				.getBytes(StandardCharsets.UTF_8));
		// Cleared first so getNextStartedService returns the service this broadcast starts.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.igexin.sdk.action.com.selnelor.eeapp").putExtras(bundle));
		// Idling delivers the broadcast to its receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(PushManagerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Only notification id 20001 is checked.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20001);
	}

	private EmployeeOrderActivity openGrid(String account, String password) throws Exception {
		openList(account, password);
		// The order menu item starts the grid screen, built here from the intent it started.
		shadowOf(main.get()).clickMenuItem(R.id.action_order);
		EmployeeOrderActivity grid = Robolectric.buildActivity(EmployeeOrderActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// The grid fills only after its data arrives, so the cell count is awaited.
		StandIn.await(() -> cells.getCount() > 0);
		return grid;
	}

	/** Whether the grid shows the cell of a row (0 = first time slot) and day column (1..7) as taken. */
	private static boolean taken(GridView cells, int row, int column) {
		// Cells run row by row, 8 per row; e.g. row 1, column 2 is index 10.
		View cell = cells.getAdapter().getView(row * 8 + column, null, cells);
		// A taken cell's background is a ColorDrawable in the logo colour.
		return ((ColorDrawable) cell.getBackground()).getColor() == cells.getResources().getColor(R.color.logo);
	}

	/** A finger drawn across the view from one height to another. */
	private static void drag(View v, float fromY, float toY) {
		// Five moves 10 ms apart take y from 100 through 220, 340, 460, 580 to 700, and the up
		// comes at 60 ms; x stays at 100.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
