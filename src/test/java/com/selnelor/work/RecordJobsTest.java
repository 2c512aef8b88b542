/*
 * Drives the customer consumption-record and care-record screens of the logged-in employee through
 * Robolectric. It checks month-grouped paging, details, empty and failed loads, reloads and
 * recreation. Each test starts from a fresh StandIn server and login, set up in session(). Screens
 * are reached by clicking their entries and then building the activity from the intent that click
 * started, via next(); openExpend walks customer details, its menu popup and the records entry.
 * Paging is checked by counting record rows with records(), which skips month divider rows. Two
 * tests point UrlUtils.MY_PORT at port 1 so a load fails, and put the saved port back before the
 * reload.
 */
package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.customer.CustomerItemEnttiy;
import com.selnelor.work.entity.expend.ExpenseEntity;
import com.selnelor.work.ui.CustomerDetailsActivity;
import com.selnelor.work.ui.ExpendActivity;
import com.selnelor.work.ui.ExpendDetailActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.NurseDetailActivity;
import com.selnelor.work.ui.NurseListActivity;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.UrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Consumption records of a customer and the employee's care records, with their details, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordJobsTest {
	/**
	 * Used for string resources and for the shadow that records started activities and popups.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void session() throws Exception {
		StandIn.server();
		StandIn.login("wangfang", "123456");
	}

	@Test
	public void consumptionRecordsPageByMonthAndOpenTheirDetails() throws Exception {
		ActivityController<ExpendActivity> records = openExpend(5001);
		ListView list = (ListView) records.get().findViewById(R.id.expend_listview);
		// The first page shows 10 record rows; the text check below expects the current-month
		// divider to come first.
		StandIn.await(() -> records(list) == 10);
		assertTrue(StandIn.text(list).startsWith(app.getString(R.string.order_item_current_month) + "|"));
		// A bottom pull loads the next page; 10 + 2 = 12 rows means that page held only 2 records.
		records.get().onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> records(list) == 12);
		StandIn.picture(records.get(), "expend");

		// Position 0 is the month divider, so position 1 is the first record row.
		list.getAdapter().getView(1, null, list).findViewById(R.id.expend_item_layout).performClick();
		ActivityController<ExpendDetailActivity> detail = next(ExpendDetailActivity.class);
		ListView projects = (ListView) detail.get().findViewById(R.id.expense_card_listview);
		// The detail lists 3 project rows for this record; their time, services, staff, price and
		// card level are checked as one joined text.
		StandIn.await(() -> projects.getAdapter().getCount() == 3);
		String shown = StandIn.text(projects);
		assertTrue(shown, shown.contains(LocalDate.now() + " 10:00") && shown.contains("11:30") && shown.contains("深层补水护理")
				&& shown.contains("肩颈舒缓按摩") && shown.contains("王芳") && shown.contains("168") && shown.contains("金卡会员"));
		StandIn.picture(detail.get(), "expend_detail");

		detail.pause().stop().destroy();
		// Brings the records screen back to the front once the detail is gone, so the next pull
		// acts on a resumed screen.
		records.pause().stop().restart().start().resume();
		// Cleared so the await below only sees a toast raised by this pull.
		ShadowToast.reset();
		// With all 12 rows loaded, a further bottom pull adds nothing and raises the end-of-list
		// toast instead.
		records.get().onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.list_loading_end), ShadowToast.getTextOfLatestToast());
		assertEquals(12, records(list));
	}

	@Test
	public void consumptionRecordsEmptyOrFailedThenReloaded() throws Exception {
		// Customer 5008 has no records, so the list shows its empty view with the no-data text.
		ListView list = (ListView) openExpend(5008).get().findViewById(R.id.expend_listview);
		StandIn.await(() -> list.getEmptyView() != null);
		assertEquals(app.getString(R.string.expend_list_no_data) + "|", StandIn.text(list.getEmptyView()));

		// Saved so it can be put back after the failing load, because the port is a static field
		// read by every later request.
		String port = UrlUtils.MY_PORT;
		// The port is switched only after the menu is open, so customer details still load and
		// only the records request fails.
		ActivityController<ExpendActivity> records = openExpend(5001, () -> UrlUtils.MY_PORT = "1");
		ListView failed = (ListView) records.get().findViewById(R.id.expend_listview);
		StandIn.await(() -> failed.getEmptyView() != null);
		assertEquals(app.getString(R.string.msg_expend_error), ShadowToast.getTextOfLatestToast());
		UrlUtils.MY_PORT = port;
		// With the port restored, a click on the empty view retries the load; once 10 rows are
		// back, the empty view is hidden.
		failed.getEmptyView().performClick();
		StandIn.idle(1000);
		StandIn.await(() -> records(failed) == 10);
		assertEquals(View.GONE, failed.getEmptyView().getVisibility());
	}

	@Test
	public void consumptionDetailWithoutRecordOrOfAnUnknownRecord() throws Exception {
		// Started with no record extra, the detail screen toasts a data error and finishes at
		// once.
		Activity none = Robolectric.buildActivity(ExpendDetailActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(app.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());

		// The server holds no record with this id, so the screen stays open and shows the reload
		// button.
		ExpenseEntity unknown = new Gson().fromJson("{\"id\":1,\"nurseDate\":\"2020-01-01\"}", ExpenseEntity.class);
		Activity detail = Robolectric.buildActivity(ExpendDetailActivity.class,
				new Intent(app, ExpendDetailActivity.class).putExtra("expend_data", unknown)).setup().get();
		StandIn.await(() -> "护理记录不存在".equals(ShadowToast.getTextOfLatestToast())); // the data-error toast above is there already
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reload_btn).getVisibility());
	}

	@Test
	public void careRecordsPageByMonthAndOpenTheirDetails() throws Exception {
		// Care records are opened from the main page entry, not from a customer.
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_page_nurse_text).performClick();
		ActivityController<NurseListActivity> records = next(NurseListActivity.class);
		ListView list = (ListView) records.get().findViewById(R.id.nurse_listview);
		StandIn.idle(200);
		StandIn.await(() -> records(list) == 10);
		assertTrue(StandIn.text(list).startsWith(app.getString(R.string.order_item_current_month) + "|"));
		records.get().onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		// Care records come in pages of ten: a second bottom pull takes the list from 10 to 20
		// rows.
		StandIn.await(() -> records(list) == 20);
		ShadowToast.reset();
		records.get().onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		// A third pull only raises a toast, and the count stays at 20.
		assertEquals(20, records(list));
		// A top pull reloads from the start, so the list drops back to the first 10 rows.
		records.get().onRefresh(SwipyRefreshLayoutDirection.TOP);
		StandIn.await(() -> records(list) == 10);
		StandIn.picture(records.get(), "nurse_list");

		// Row 1 is again the first record after the month divider.
		list.getAdapter().getView(1, null, list).findViewById(R.id.nurse_item_layout).performClick();
		Activity detail = next(NurseDetailActivity.class).get();
		String shown = StandIn.text(detail.findViewById(R.id.nurse_detail_listview));
		assertTrue(shown, shown.contains("张丽娜") && shown.contains("HL09001") && shown.contains("YY09001")
				&& shown.contains("深层补水护理") && shown.contains("手工费") && shown.contains("30"));
		StandIn.picture(detail, "nurse_detail");
	}

	@Test
	public void careRecordsFailedThenReloaded() throws Exception {
		String port = UrlUtils.MY_PORT;
		// Set before the screen is built, so the very first load fails and the error toast and
		// empty view appear.
		UrlUtils.MY_PORT = "1";
		Activity records = Robolectric.buildActivity(NurseListActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.nurse_listview);
		StandIn.idle(200);
		StandIn.await(() -> list.getEmptyView() != null);
		assertEquals(app.getString(R.string.nurse_list_error), ShadowToast.getTextOfLatestToast());
		UrlUtils.MY_PORT = port;
		list.getEmptyView().performClick();
		StandIn.idle(1000);
		StandIn.await(() -> records(list) == 10);
	}

	@Test
	public void recordsStayShownWhenTheScreenIsRecreated() throws Exception {
		ActivityController<ExpendActivity> expend = openExpend(5001);
		StandIn.await(() -> records((ListView) expend.get().findViewById(R.id.expend_listview)) == 10);
		// After recreate, the 10 rows are there at once without a new wait. A bottom pull then
		// still continues from the kept page to 12 rows.
		expend.recreate();
		ListView kept = (ListView) expend.get().findViewById(R.id.expend_listview);
		assertEquals(10, records(kept));
		expend.get().onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> records(kept) == 12);

		// The care list gets the same check, on a screen built directly.
		ActivityController<NurseListActivity> care = Robolectric.buildActivity(NurseListActivity.class).setup();
		StandIn.idle(200);
		StandIn.await(() -> records((ListView) care.get().findViewById(R.id.nurse_listview)) == 10);
		care.recreate();
		assertEquals(10, records((ListView) care.get().findViewById(R.id.nurse_listview)));
	}

	// ---- shared steps

	private ActivityController<ExpendActivity> openExpend(long customerId) throws Exception {
		// No extra step runs before the records entry is clicked.
		return openExpend(customerId, () -> { });
	}

	/** Customer details, its menu, the consumption records entry (after the given step): the records screen, loading. */
	private ActivityController<ExpendActivity> openExpend(long customerId, Runnable before) throws Exception {
		// The customer row is read from StandIn's data by id and turned into the entity the
		// details screen expects as its extra.
		CustomerItemEnttiy customer = new Gson().fromJson(StandIn.server().find("customers", "id", customerId), CustomerItemEnttiy.class);
		Activity details = Robolectric.buildActivity(CustomerDetailsActivity.class,
				new Intent(app, CustomerDetailsActivity.class).putExtra("customer_data", customer)).setup().get();
		StandIn.idle(400);
		// The details screen must show its content before its menu is used.
		StandIn.await(() -> details.findViewById(R.id.customer_scrollview).getVisibility() == View.VISIBLE);
		// Opens the more menu, whose entries are found in the latest popup window.
		shadowOf(details).clickMenuItem(R.id.action_customer_more);
		before.run();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.customer_menu_expend_btn).performClick();
		ActivityController<ExpendActivity> records = next(ExpendActivity.class);
		StandIn.idle(200);
		return records;
	}

	private <T extends Activity> ActivityController<T> next(Class<T> type) {
		// Takes the activity start made by the last click. It must be of the expected class;
		// setup() then runs it through create, start and resume.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The record rows of a month-grouped list (view type 1; dividers are 0). */
	private static int records(ListView list) {
		int n = 0;
		// Only view type 1 counts; e.g. one divider plus 10 records gives an adapter count of 11
		// and a result of 10.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItemViewType(i) == 1) n++;
		return n;
	}

}
