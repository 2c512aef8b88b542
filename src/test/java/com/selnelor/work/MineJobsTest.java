/*
 * Exercises MainActivity's Mine tab and the screens it leads to under Robolectric: the employee
 * photo and its upload, the shift calendar, yearly and monthly performance, work reports and the
 * notification a work-report push posts. Each test logs in through StandIn as one of two accounts,
 * and open reaches a screen by clicking a view and building the activity from the next started
 * intent. Expected values are computed from the records in StandIn.server().data for the logged-in
 * employee, through records, sum and money, instead of being written out. Tests that change those
 * records put them back in finally blocks. offline points UrlUtils.MY_PORT at a port nothing
 * listens on while a step runs, so that step's requests fail.
 */
package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnelor.eeapp.R;
import com.selnelor.work.crop.CropImageActivity;
import com.selnelor.work.push.PushManagerService;
import com.selnelor.work.service.FileUploadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.EmployeeSchedualActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.MineAchievementActivity;
import com.selnelor.work.ui.MineAchievementDetailsActivity;
import com.selnelor.work.ui.WorkReportDetailsActivity;
import com.selnelor.work.ui.WorkReportListActivity;
import com.selnelor.work.ui.adapter.AchievementBillListAdapter;
import com.selnelor.work.ui.adapter.AchievementNurseListAdapter;
import com.selnelor.work.ui.adapter.SchedualGridAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;

/** The Mine tab and its photo, the shift calendar, performance by year and month, and work reports, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineJobsTest {
	/**
	 * The Robolectric application, used for strings, colours, PrefManager and the shadows that
	 * record started activities and services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Starts StandIn's server before each test, ahead of any login.
	 */
	@Before
	public void session() throws Exception {
		StandIn.server();
	}

	@Test
	public void mineTabShowsAccountAndPhoto() throws Exception {
		StandIn.login("wangfang", "123456");
		MainActivity main = mine();
		ImageView photo = (ImageView) main.findViewById(R.id.mine_photo_image);
		JsonObject me = StandIn.server().find("employees", "account", "wangfang");
		// Waits until PrefManager has stored the photo path the record holds and the view shows a
		// decoded bitmap rather than a placeholder resource.
		StandIn.awaitTicking(() -> me.get("pic").getAsString().equals(PrefManager.getInstance(app).getPhotoUrl()) && shown(photo) != null);
		assertEquals("wangfang", text(main.getWindow().getDecorView(), R.id.mine_name_text));
		assertEquals("王芳", PrefManager.getInstance(app).getName());
		// The corner pixel of the served image must equal the centre pixel of the bitmap shown.
		assertEquals(served(me.get("pic").getAsString()).getPixel(0, 0), centre(shown(photo)));
		StandIn.picture(main, "mine");
	}

	@Test
	public void photoPlaceholderFollowsSexWhenThereIsNone() throws Exception {
		StandIn.login("liting", "654321");
		JsonObject me = StandIn.server().find("employees", "account", "liting");
		JsonElement pic = me.get("pic"), sex = me.get("sex");
		try {
			// With pic blank, the placeholder follows the sex field: "0" expects the woman
			// drawable and "1" the man drawable, and the tab is rebuilt for each value.
			me.addProperty("pic", "");
			for (String s : new String[] {"0", "1"}) {
				me.addProperty("sex", s);
				ImageView photo = (ImageView) mine().findViewById(R.id.mine_photo_image);
				int placeholder = s.equals("0") ? R.drawable.photo_woman_default : R.drawable.photo_man_default;
				StandIn.awaitTicking(() -> s.equals(PrefManager.getInstance(app).getSex()) && shadowOf(photo.getDrawable()).getCreatedFromResId() == placeholder);
			}
		} finally {
			// Puts the original JsonElements back even if a wait failed, so later tests see the
			// seeded employee.
			me.add("pic", pic);
			me.add("sex", sex);
		}
	}

	@Test
	public void changePhotoThroughGalleryCropAndUpload() throws Exception {
		StandIn.login("liting", "654321");
		MainActivity main = mine();
		pickAndCrop(main);
		upload();
		JsonObject me = StandIn.server().find("employees", "account", "liting");
		// Waits until the record's pic has been set to an "/upload/" path and the success toast
		// has shown.
		StandIn.await(() -> me.get("pic").getAsString().startsWith("/upload/") && ShadowToast.showedToast(app.getString(R.string.photo_setting_success)));
		assertEquals(me.get("pic").getAsString(), PrefManager.getInstance(app).getPhotoUrl());
		ImageView photo = (ImageView) main.findViewById(R.id.mine_photo_image);
		StandIn.awaitTicking(() -> shown(photo) != null && Color.red(centre(shown(photo))) > 200);
		Bitmap back = served(me.get("pic").getAsString());
		// The picked picture is blue except in columns 50 to 249, which are red, so a square
		// result whose corner is red can only come from the red middle, with the blue ends cut
		// away.
		assertEquals(back.getWidth(), back.getHeight());
		assertTrue(Color.red(back.getPixel(0, 0)) > 200);
	}

	@Test
	public void photoUploadFailureKeepsThePhoto() throws Exception {
		StandIn.login("wangfang", "123456");
		MainActivity main = mine();
		JsonObject me = StandIn.server().find("employees", "account", "wangfang");
		String before = me.get("pic").getAsString();
		// The stored photo path must match before the failing upload, so the later equality checks
		// compare against a settled value.
		StandIn.await(() -> before.equals(PrefManager.getInstance(app).getPhotoUrl()));
		// Pick and crop run while the port points nowhere, and the upload starts afterwards; the
		// failure toast and unchanged paths show the photo stayed as it was.
		offline(() -> {
			pickAndCrop(main);
			return null;
		});
		upload();
		StandIn.await(() -> ShadowToast.showedToast(app.getString(R.string.photo_setting_failure)));
		assertEquals(before, me.get("pic").getAsString());
		assertEquals(before, PrefManager.getInstance(app).getPhotoUrl());
	}

	@Test
	public void shiftCalendarColoursEachDayByItsShift() throws Exception {
		StandIn.login("wangfang", "123456");
		Activity shifts = open(mine(), R.id.mine_schedual_layout, EmployeeSchedualActivity.class);
		StandIn.idle(200);
		ListView list = (ListView) shifts.findViewById(R.id.listview);
		// Three rows: a header with the shift times, then the current month and the next.
		StandIn.await(() -> list.getCount() == 3);
		JsonObject me = StandIn.server().find("employees", "account", "wangfang");
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(me.get("morningShift").getAsString(), text(header, R.id.morning_shift_text));
		assertEquals(me.get("afternoonShift").getAsString(), text(header, R.id.afternoon_shift_text));
		assertEquals(me.get("eveningShift").getAsString(), text(header, R.id.evening_shift_text));
		// A pattern value v selects colours[v + 1], so -1 is evening, 0 morning, 1 afternoon and 2
		// the default background.
		int[] colours = {R.color.evening, R.color.morning, R.color.afternoon, R.color.default_bg};
		for (int m = 0; m < 2; m++) {
			YearMonth month = YearMonth.now().plusMonths(m);
			String[] pattern = null;
			// The last shift record of this employee for the month wins; its comma-separated
			// pattern repeats over the days.
			for (JsonElement e : StandIn.server().data.getAsJsonArray("shifts")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("_employeeId").getAsInt() == me.get("id").getAsInt() && o.get("date").getAsString().equals(month.toString())) pattern = o.get("pattern").getAsString().split(",");
			}
			View row = list.getAdapter().getView(m + 1, null, list);
			assertEquals(String.format("%d年%02d月", month.getYear(), month.getMonthValue()), text(row, R.id.date_text));
			Adapter grid = ((GridView) row.findViewById(R.id.grid_view)).getAdapter();
			// getValue runs from Monday 1 to Sunday 7, so % 7 makes Sunday 0 and the weeks start
			// on Sunday; the first 7 cells come before day 1. A month starting on a Wednesday puts
			// day 1 at cell 7 + 3 = 10.
			int first = 7 + month.atDay(1).getDayOfWeek().getValue() % 7;
			for (int d = 1; d <= month.lengthOfMonth(); d++) {
				SchedualGridAdapter.SchedualGirdItem cell = (SchedualGridAdapter.SchedualGirdItem) grid.getItem(first + d - 1);
				assertEquals(String.valueOf(d), cell.text);
				// Day d takes pattern[(d - 1) % length]; with the pattern "0,1", day 3 takes
				// pattern[0], i.e. "0", which is the morning colour.
				assertEquals(app.getColor(colours[Integer.parseInt(pattern[(d - 1) % pattern.length]) + 1]), cell.bgColor);
			}
			// The grid is padded to whole weeks.
			assertEquals(0, grid.getCount() % 7);
		}
		StandIn.picture(shifts, "shifts");
	}

	@Test
	public void shiftCalendarWithoutShiftsSaysSo() throws Exception {
		StandIn.login("liting", "654321");
		JsonArray all = StandIn.server().data.getAsJsonArray("shifts");
		JsonArray kept = all.deepCopy();
		// Walks backwards so remove(i) doesn't shift records not yet checked; employee 1002's
		// shifts are removed, which the empty calendar expected below relies on.
		for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).getAsJsonObject().get("_employeeId").getAsInt() == 1002) all.remove(i);
		try {
			Activity shifts = open(mine(), R.id.mine_schedual_layout, EmployeeSchedualActivity.class);
			StandIn.idle(200);
			StandIn.await(() -> shifts.findViewById(R.id.nodata_text) != null);
			assertEquals(app.getString(R.string.schedual_no_data), text(shifts.getWindow().getDecorView(), R.id.nodata_text));
			assertEquals(0, ((ListView) shifts.findViewById(R.id.listview)).getCount());
		} finally {
			// Replaces the whole array with the deep copy taken before the removal.
			StandIn.server().data.add("shifts", kept);
		}
	}

	@Test
	public void performanceSwitchesToLastYearAndBack() throws Exception {
		StandIn.login("wangfang", "123456");
		MineAchievementActivity screen = open(mine(), R.id.mine_performance_layout, MineAchievementActivity.class);
		int now = LocalDate.now().getYear();
		View row = showsYear(screen, now);
		Button year = (Button) row.findViewById(R.id.mine_performance_year_btn);
		// The button offers last year while the current year is shown, and its text flips after
		// each switch.
		assertEquals(app.getString(R.string.performance_yesteryear_text), year.getText().toString());
		StandIn.picture(screen, "performance");
		year.performClick();
		// Gives the year's request time to be answered before showsYear checks the result.
		StandIn.idle(1000);
		showsYear(screen, now - 1);
		assertEquals(app.getString(R.string.performance_currentyear_text), year.getText().toString());
		year.performClick();
		StandIn.idle(1000);
		showsYear(screen, now);
	}

	@Test
	public void performanceYearThatFailsToLoadStaysOnTheYearShown() throws Exception {
		StandIn.login("wangfang", "123456");
		MineAchievementActivity screen = open(mine(), R.id.mine_performance_layout, MineAchievementActivity.class);
		Button year = (Button) showsYear(screen, LocalDate.now().getYear()).findViewById(R.id.mine_performance_year_btn);
		// The switch to last year is attempted while requests fail; settle lets the failure be
		// handled before the port comes back.
		offline(() -> {
			year.performClick();
			StandIn.settle();
			return null;
		});
		month(screen); // the month opened is of the year shown
	}

	@Test
	public void shiftCalendarRefreshedWithoutShiftsSaysSo() throws Exception {
		StandIn.login("liting", "654321");
		Activity shifts = open(mine(), R.id.mine_schedual_layout, EmployeeSchedualActivity.class);
		ListView list = (ListView) shifts.findViewById(R.id.listview);
		StandIn.idle(200);
		// Waits until the calendar is loaded, so the shift records are removed only afterwards and
		// the refresh is what must empty the list.
		StandIn.await(() -> list.getCount() == 3);
		JsonArray all = StandIn.server().data.getAsJsonArray("shifts");
		JsonArray kept = all.deepCopy();
		for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).getAsJsonObject().get("_employeeId").getAsInt() == 1002) all.remove(i);
		try {
			((SwipeRefreshLayout.OnRefreshListener) shifts).onRefresh();
			StandIn.await(() -> shifts.findViewById(R.id.nodata_text) != null);
			assertEquals(0, list.getCount());
		} finally {
			StandIn.server().data.add("shifts", kept);
		}
	}

	@Test
	public void monthDetailsListTreatmentAndSalesOfTheMonth() throws Exception {
		StandIn.login("wangfang", "123456");
		// The main page's performance entry opens the same year screen as the Mine tab's.
		MineAchievementDetailsActivity details = month(open(Robolectric.buildActivity(MainActivity.class).setup().get(),
				R.id.main_page_performance_text, MineAchievementActivity.class));
		String ym = YearMonth.now().toString();
		// Expected header totals: the sum of score for treatment records and of totalAchieve for
		// sales records, both for this month.
		float nurse = sum("nurseAchievements", "nurseDay", "score", ym), bill = sum("billAchievements", "billDay", "totalAchieve", ym);
		StandIn.idle(1200);
		ListView nurses = (ListView) details.findViewById(R.id.mine_performance_nurse_listview);
		StandIn.await(() -> nurses.getCount() > 0);
		// The first page holds 10 rows; the bottom pull then loads all of the month's treatment
		// records.
		grouped(nurses, nurse, 10, o -> ((AchievementNurseListAdapter.NurseAchievementItem) o).nurseAchievementEnttiy.getNuseDay());
		pull(details, R.id.mine_performance_nurse_swipe_refresh_layout, SwipyRefreshLayoutDirection.BOTTOM);
		int all = records("nurseAchievements", "nurseDay", ym).size();
		StandIn.await(() -> rows(nurses) == all);
		grouped(nurses, nurse, all, o -> ((AchievementNurseListAdapter.NurseAchievementItem) o).nurseAchievementEnttiy.getNuseDay());

		((ViewPager) details.findViewById(R.id.mine_performance_month_details_view_pager)).setCurrentItem(1);
		StandIn.idle(1700);
		ListView bills = (ListView) details.findViewById(R.id.mine_performance_bill_listview);
		StandIn.await(() -> bills.getCount() > 0);
		grouped(bills, bill, 10, o -> ((AchievementBillListAdapter.BillAchievementItem) o).billAchievementEnttiy.getBillDay());
		pull(details, R.id.mine_performance_bill_swipe_refresh_layout, SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> rows(bills) == records("billAchievements", "billDay", ym).size());
	}

	@Test
	public void monthWithoutSalesShowsNoData() throws Exception {
		StandIn.login("liting", "654321");
		MineAchievementDetailsActivity details = month(open(mine(), R.id.mine_performance_layout, MineAchievementActivity.class));
		StandIn.idle(1700);
		ListView nurses = (ListView) details.findViewById(R.id.mine_performance_nurse_listview);
		ListView bills = (ListView) details.findViewById(R.id.mine_performance_bill_listview);
		StandIn.await(() -> nurses.getCount() > 0 && bills.getEmptyView() != null);
		// This account has one treatment row and no sales, so the sales list shows its empty view
		// with the no-data text.
		assertEquals(1, rows(nurses));
		assertEquals(0, bills.getCount());
		assertEquals(app.getString(R.string.nodata_text), text(bills.getEmptyView(), R.id.nodata_text));
	}

	@Test
	public void workReportsPageAndOpenTheirDetails() throws Exception {
		StandIn.login("wangfang", "123456");
		WorkReportListActivity reports = open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_page_report_text, WorkReportListActivity.class);
		StandIn.idle(200);
		ListView list = (ListView) reports.findViewById(R.id.report_listview);
		StandIn.await(() -> list.getCount() == 10);
		List<JsonObject> held = new ArrayList<>();
		// Records of employee 1001, sorted newest reportDate first, which is the order the list
		// must show.
		for (JsonElement e : StandIn.server().data.getAsJsonArray("workReports")) if (e.getAsJsonObject().get("_employeeId").getAsInt() == 1001) held.add(e.getAsJsonObject());
		held.sort(Comparator.comparing((JsonObject o) -> o.get("reportDate").getAsString()).reversed());
		for (int i = 0; i < 10; i++) {
			JsonObject r = held.get(i);
			// Each row reads date, consumption, card expense and task percent, the money values
			// formatted by money.
			assertEquals(r.get("reportDate").getAsString() + "|消费|" + money(r, "totalConsumption") + "|耗卡|" + money(r, "totalExpense") + "|" + r.get("taskPercent").getAsString() + "%|",
					StandIn.text(list.getAdapter().getView(i, null, list)));
		}
		StandIn.picture(reports, "work_reports");
		// The bottom pull must load every held report, not just the next page.
		pull(reports, R.id.report_swipe_refresh_layout, SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> list.getCount() == held.size());

		int[] ids = {R.id.work_report_detail_time_obtain_text, R.id.work_report_detail_customer_amount_obtain_text, R.id.work_report_detail_new_customer_obtain_text,
				R.id.work_report_detail_nurse_obtain_text, R.id.work_report_detail_track_obtain_text, R.id.work_report_detail_consumption_obtain_text,
				R.id.work_report_detail_expense_obtain_text, R.id.work_report_detail_percent_obtain_text, R.id.work_report_detail_remark_obtain_text};
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent next = shadowOf(app).getNextStartedActivity();
			Activity details = Robolectric.buildActivity(WorkReportDetailsActivity.class, next).setup().get();
			JsonObject r = held.get(i);
			String remark = r.get("remark").getAsString();
			StringBuilder shown = new StringBuilder();
			// Only views that are shown are joined, so a report with an empty remark leaves out
			// the remark part of the expected text.
			for (int id : ids) if (details.findViewById(id).isShown()) shown.append(text(details.getWindow().getDecorView(), id)).append('|');
			assertEquals(r.get("reportDate").getAsString() + "|" + r.get("totalCustomer").getAsInt() + "人|" + r.get("newCustomer").getAsInt() + "人|"
					+ r.get("nurseNumber").getAsInt() + "|" + r.get("contactNumber").getAsInt() + "|" + money(r, "totalConsumption") + "|"
					+ money(r, "totalExpense") + "|" + r.get("taskPercent").getAsString() + "%|" + (remark.isEmpty() ? "" : "备注:" + remark + "|"), shown.toString());
		}
	}

	@Test
	public void workReportsReloadAfterNetworkError() throws Exception {
		StandIn.login("wangfang", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list is opened while requests fail; the error toast shows before the port is
		// restored.
		WorkReportListActivity reports = offline(() -> {
			WorkReportListActivity a = open(main, R.id.main_page_report_text, WorkReportListActivity.class);
			StandIn.idle(200);
			StandIn.await(() -> ShadowToast.showedToast(app.getString(R.string.msg_report_error)));
			return a;
		});
		View reload = reports.findViewById(R.id.reload_btn);
		assertTrue(reload.isShown());
		// The reload button triggers a new request against the restored port; a loaded first page
		// hides the button.
		reload.performClick();
		StandIn.idle(1000);
		ListView list = (ListView) reports.findViewById(R.id.report_listview);
		StandIn.await(() -> list.getCount() == 10);
		assertFalse(reload.isShown());
	}

	@Test
	public void workReportPushPostsANotificationThatOpensTheList() throws Exception {
		StandIn.login("wangfang", "123456");
		NotificationManager notes = app.getSystemService(NotificationManager.class);
		PrefManager.getInstance(app).saveLoginState(false);
		push();
		// With the login state false, the push posts no notification under id 20002; the same push
		// posts it once the state is true.
		assertNull(shadowOf(notes).getNotification(20002));
		PrefManager.getInstance(app).saveLoginState(true);
		push();
		Notification note = shadowOf(notes).getNotification(20002);
		assertEquals("新的工作日报", shadowOf(note).getContentTitle().toString());
		// The notification's pending intent carries an intent to the work report list, which is
		// then built and must load its first page.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(WorkReportListActivity.class.getName(), open.getComponent().getClassName());
		Activity reports = Robolectric.buildActivity(WorkReportListActivity.class, open).setup().get();
		StandIn.idle(200);
		ListView list = (ListView) reports.findViewById(R.id.report_listview);
		StandIn.await(() -> list.getCount() == 10);
	}

	// ---- shared steps

	/** The main screen on its Mine tab, once the tab has asked for the employee's info. */
	private MainActivity mine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_navigation_mine_layout).performClick();
		// Lets the tab's request for the employee's info be answered before the caller checks or
		// clicks anything.
		StandIn.idle(1000);
		return main;
	}

	/** Taps the photo, picks the gallery and a wide picture in it (red in the middle, blue at both ends), and crops it. */
	private void pickAndCrop(MainActivity main) throws Exception {
		// The permission is granted and a gallery activity is registered for ACTION_PICK of
		// images, so the app finds something to pick with; item 1 of the chooser dialog is the
		// gallery choice.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "Gallery";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
		main.findViewById(R.id.mine_photo_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 300x200 picture, blue except columns 50 to 249, which are red.
		Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		for (int x = 50; x < 250; x++) for (int y = 0; y < 200; y++) source.setPixel(x, y, Color.RED);
		File file = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked file's URI is returned as the pick result; the app then starts
		// CropImageActivity for result.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// The crop screen finishes during setup, and its result code and data are handed back to
		// the tab, which then starts the upload.
		assertTrue(cropper.isFinishing());
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** Runs the upload the Mine tab started. */
	private void upload() {
		Intent upload;
		// Skips other started services until FileUploadService; if none is left, getComponent on a
		// null intent throws.
		do upload = shadowOf(app).getNextStartedService(); while (!upload.getComponent().getClassName().equals(FileUploadService.class.getName()));
		// Runs the upload with flags 0 and start id 1.
		Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
	}

	/** Clicks the view and builds the screen it starts. */
	private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the year screen to show the year: its title, each month's amount and the total, as the stand-in's records sum up; returns the row. */
	private View showsYear(MineAchievementActivity screen, int year) throws Exception {
		Toolbar bar = (Toolbar) screen.findViewById(R.id.mine_performance_toolbar);
		ListView list = (ListView) screen.findViewById(R.id.mine_performance_listview);
		StandIn.idle(200);
		// Waits until the title names the year and the list has laid out its single row.
		StandIn.await(() -> app.getString(R.string.mine_performance_title, year).equals(String.valueOf(bar.getTitle())) && list.getChildCount() == 1);
		View row = list.getChildAt(0);
		GridView grid = (GridView) row.findViewById(R.id.mine_performance_gridview);
		float total = 0;
		for (int m = 1; m <= 12; m++) {
			String ym = String.format("%d-%02d", year, m);
			// Expected month amount is the sum of treatment scores and sales totals; a month with
			// no records of either kind must be disabled and show no amount.
			float amount = sum("nurseAchievements", "nurseDay", "score", ym) + sum("billAchievements", "billDay", "totalAchieve", ym);
			boolean has = records("nurseAchievements", "nurseDay", ym).size() + records("billAchievements", "billDay", ym).size() > 0;
			assertEquals(has, grid.getAdapter().isEnabled(m - 1));
			TextView cell = (TextView) grid.getAdapter().getView(m - 1, null, grid).findViewById(R.id.mine_grid_item_money_text);
			// A hidden amount counts as an empty string, so the check covers both the text and
			// whether it is shown.
			assertEquals(has ? WmhTextUtils.getShortPriceString(amount) : "", cell.getVisibility() == View.VISIBLE ? cell.getText().toString() : "");
			total += amount;
		}
		// The grand total is the sum of the twelve amounts, formatted as the screen does.
		assertEquals(app.getString(R.string.performance_total_achievement, WmhTextUtils.getShortPriceString(total)), text(row, R.id.mine_performance_money));
		return row;
	}

	/** Taps this month on the year screen and builds the month's details it opens. */
	private MineAchievementDetailsActivity month(MineAchievementActivity screen) throws Exception {
		int month = YearMonth.now().getMonthValue();
		// showsYear first confirms that the current year is shown, so the tapped cell (month - 1)
		// is this month of this year.
		GridView grid = (GridView) showsYear(screen, YearMonth.now().getYear()).findViewById(R.id.mine_performance_gridview);
		grid.performItemClick(grid.getChildAt(month - 1), month - 1, month - 1);
		Intent next = shadowOf(app).getNextStartedActivity();
		// The details screen receives month and year as int extras; -1 marks a missing extra.
		assertEquals(month, next.getIntExtra("month", -1));
		assertEquals(YearMonth.now().getYear(), next.getIntExtra("year", -1));
		MineAchievementDetailsActivity details = Robolectric.buildActivity(MineAchievementDetailsActivity.class, next).setup().get();
		assertEquals(app.getString(R.string.performance_detail_title, month), String.valueOf(((Toolbar) details.findViewById(R.id.mine_performance_month_details_toolbar)).getTitle()));
		StandIn.idle(200);
		return details;
	}

	/** Checks a month's list: the header with the month's total, then the rows, each day's under one divider of that day. */
	private static void grouped(ListView list, float total, int rows, Function<Object, String> day) throws Exception {
		Adapter a = list.getAdapter();
		// Position 0 is the header, whose text must contain the month's total.
		assertTrue(StandIn.text(a.getView(0, null, list)).contains(WmhTextUtils.getPriceString(total)));
		Set<String> days = new HashSet<>();
		String last = null;
		for (int i = 1; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Dividers are recognised by their class name, and their public date field is read by
			// reflection; days.add returns false on a repeated date, so each day may have only one
			// divider.
			if (o.getClass().getSimpleName().equals("Divider")) {
				last = (String) o.getClass().getField("date").get(o);
				assertTrue(days.add(last));
			} else {
				// Each item must carry the date of the divider above it; an item before any
				// divider is compared with null.
				assertEquals(last, day.apply(o));
			}
		}
		assertEquals(rows, rows(list));
	}

	/** The rows of a month's list that are no header or divider. */
	private static int rows(ListView list) {
		int n = 0;
		// Counts only items whose class name ends with "AchievementItem", leaving out the header
		// and dividers.
		for (int i = 0; i < list.getCount(); i++) if (list.getAdapter().getItem(i).getClass().getSimpleName().endsWith("AchievementItem")) n++;
		return n;
	}

	/** The sum of the amounts of the logged-in employee's records of the month. */
	private static float sum(String collection, String dayKey, String amountKey, String yearMonth) throws Exception {
		float sum = 0;
		for (JsonObject o : records(collection, dayKey, yearMonth)) sum += o.get(amountKey).getAsFloat();
		return sum;
	}

	/** The logged-in employee's records of the month. */
	private static List<JsonObject> records(String collection, String dayKey, String yearMonth) throws Exception {
		// The employee id is looked up from the account PrefManager holds, so records follow
		// whichever account logged in; ids are compared as strings, and days match by a "YYYY-MM"
		// prefix.
		String me = StandIn.server().find("employees", "account", PrefManager.getInstance(RuntimeEnvironment.getApplication()).getAccount()).get("id").getAsString();
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : StandIn.server().data.getAsJsonArray(collection)) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("_employeeId").getAsString().equals(me) && o.get(dayKey).getAsString().startsWith(yearMonth)) l.add(o);
		}
		return l;
	}

	private static String money(JsonObject o, String key) {
		// Formats the amount as the app does and adds the "元" unit.
		return WmhTextUtils.getPriceString(o.get(key).getAsFloat()) + "元";
	}

	/** Runs the step while the stand-in can't be reached. */
	private static <T> T offline(Callable<T> step) throws Exception {
		String port = UrlUtils.MY_PORT;
		// Binding port 0 takes a free port, which is released when the socket closes, leaving a
		// port number with nothing listening.
		try (ServerSocket closed = new ServerSocket(0)) {
			UrlUtils.MY_PORT = String.valueOf(closed.getLocalPort());
		}
		try {
			return step.call();
		} finally {
			// The port is put back even when the step throws, so later steps and tests reach the
			// server again.
			UrlUtils.MY_PORT = port;
		}
	}

	/** Fires the pull gesture's listener of the layout. */
	private static void pull(Activity a, int layout, SwipyRefreshLayoutDirection side) throws Exception {
		// The layout's listener is read by reflection and called with the side, skipping the drag
		// gesture.
		Field f = SwipeRefreshLoadLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLoadLayout.OnRefreshListener) f.get(a.findViewById(layout))).onRefresh(side);
	}

	/** Delivers a work-report push as the push service does and runs the service it starts. */
	private void push() {
		String json = "{\"messageType\":\"WORK_REPORT_MESSAGE\",\"id\":\"9801\",\"title\":\"新的工作日报\",\"text\":\"昨日工作日报已生成\"}";
		// The broadcast targets the app's own package on the action of the push library's
		// receiver, with the action extra 10001 and the JSON payload as UTF-8 bytes.
		app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		// Runs the receiver, which must start PushManagerService next; the service is then created
		// and its start command run.
		StandIn.idle(0);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushManagerService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PushManagerService.class, service).create().startCommand(0, 1);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The bitmap an image view shows, or null while it shows a resource. */
	private static Bitmap shown(ImageView v) {
		// Returns null for drawables made from a resource id (a placeholder) or that are not
		// bitmaps, so waits on it end only once a downloaded image is shown.
		return v.getDrawable() instanceof BitmapDrawable && shadowOf(v.getDrawable()).getCreatedFromResId() <= 0
				? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	private static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The image the stand-in serves under the path. */
	private static Bitmap served(String path) throws Exception {
		// Fetches the image through the same URL builder the app uses and decodes it; decodeStream
		// gives null if the bytes are not an image.
		try (InputStream in = new URL(UrlUtils.getImageUrl(path)).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}


}
