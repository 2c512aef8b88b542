/*
 * Drives the customer screens of the app under Robolectric and checks their text against the
 * records in StandIn.server().data. Each test starts with openTab, which logs in, builds
 * MainActivity, switches to the customer tab and fills the shared fields control, main and list.
 * From there, helpers chain screens: a click records a started intent, next checks which activity
 * it names, and the test builds that activity from it. Waits are written as conditions passed to
 * StandIn.awaitTicking, and tests that add customers or groups to the server data remove them
 * again at the end.
 */
package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.CustomerAddNewUserActivity;
import com.selnelor.work.ui.CustomerCardActivity;
import com.selnelor.work.ui.CustomerCardDetailsActivity;
import com.selnelor.work.ui.CustomerDetailsActivity;
import com.selnelor.work.ui.ExpendActivity;
import com.selnelor.work.ui.ImageGalleryActivity;
import com.selnelor.work.ui.SchemeActivity;
import com.selnelor.work.ui.SchemeDetailsActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.fragment.CustomerFragment;
import com.selnelor.work.ui.view.SideBar;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

/** The customer jobs: the customer tab, a customer's details, adding a customer, schemes and cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomerJobsTest {
	/**
	 * Controller of the MainActivity built by openTab; handBack drives it through restart and
	 * resume around a delivered result.
	 */
	private ActivityController<MainActivity> control;
	private MainActivity main;
	/**
	 * The customer ListView, in which a section letter and each customer take one row each, so
	 * list positions count both.
	 */
	private ListView list;


	/**
	 * Pops the next intent the application shadow recorded as started and asserts its target
	 * class; if nothing was started, i is null and getComponent throws.
	 */
	private static Intent next(Class<?> screen) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A view of the popup window the activity shows last. */
	private static View popup(Activity a, int id) {
		// The window-manager shadow keeps views in the order they were added, so the last one is
		// the newest popup and findViewById searches only that popup; with no views, get(-1)
		// throws.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		return views.get(views.size() - 1).findViewById(id);
	}

	/**
	 * The list flattened by StandIn.text into one pipe-separated string, e.g. "C|陈晓雪|(新客户)|" for a
	 * letter row followed by one customer row.
	 */
	private String rows() {
		return StandIn.text(list);
	}

	/**
	 * The server must be up and the login stored before the activity is built, because setup runs
	 * the first load; the wait at the end returns once the first page has arrived.
	 */
	private void openTab() throws Exception {
		StandIn.server();
		StandIn.login("wangfang", "123456");
		control = Robolectric.buildActivity(MainActivity.class).setup();
		main = control.get();
		main.findViewById(R.id.main_navigation_customer_layout).performClick();
		list = (ListView) main.findViewById(R.id.customer_listview);
		StandIn.awaitTicking(() -> list.getCount() > 0);
	}

	/**
	 * Looks up the customer fragment by the FragmentPagerAdapter tag for position 2 of the main
	 * pager and calls onRefresh directly instead of through a gesture, then waits until the
	 * expected name shows.
	 */
	private void pull(SwipyRefreshLayoutDirection direction, String shown) throws Exception {
		((CustomerFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":2")).onRefresh(direction);
		StandIn.awaitTicking(() -> rows().contains(shown));
	}

	/**
	 * setText alone filters the loaded rows at once (see tabFiltersAndSearches); the search editor
	 * action is what reaches customers not yet loaded, such as 王敏, so callers must wait after it.
	 */
	private void search(String key) throws Exception {
		EditText box = (EditText) main.findViewById(R.id.customer_search_edittext);
		box.setText(key);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens the details of the customer found by the search box. */
	private CustomerDetailsActivity details(String name) throws Exception {
		// A single match gives two rows, its letter and the customer, so position 1 is the
		// customer; the trailing "|" keeps a longer name that starts with the same text from
		// matching.
		search(name);
		StandIn.awaitTicking(() -> list.getCount() == 2 && rows().contains(name + "|"));
		list.performItemClick(null, 1, 1);
		CustomerDetailsActivity d = Robolectric.buildActivity(CustomerDetailsActivity.class, next(CustomerDetailsActivity.class)).setup().get();
		// The scroll view becomes visible only once the details have been filled in, so the screen
		// is ready when this returns.
		StandIn.awaitTicking(() -> d.findViewById(R.id.customer_scrollview).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Picks an entry of the details screen's more-menu; gives the screen it starts. */
	private static Intent menu(Activity a, int button, Class<?> screen) {
		// Opens the more-popup through onOptionsItemSelected with a RoboMenuItem carrying the
		// action id, taps the button inside that popup, and returns the intent without building
		// the screen; from builds it.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_customer_more));
		popup(a, button).performClick();
		return next(screen);
	}

	private static <T extends Activity> T from(Activity a, int button, Class<T> screen) {
		return Robolectric.buildActivity(screen, menu(a, button, screen)).setup().get();
	}

	@Test
	public void tabListsCustomersAtoZAndPages() throws Exception {
		openTab();
		assertEquals("C|陈晓雪|(新客户)|H|黄美娟|(普通客户)|L|刘芳|(普通客户)|M|马莉|(VIP客户)|S|孙浩|(新客户)|W|吴巧|(VIP客户)|X|徐晶|(普通客户)|"
				+ "Y|杨慧|(VIP客户)|Z|周琳|(新客户)|朱婷婷|(普通客户)|", rows());
		SideBar bar = (SideBar) main.findViewById(R.id.sidrbar);
		int pad = main.getResources().getDimensionPixelSize(R.dimen.padding_top);
		// Below a top padding, the side bar is split into 27 equal slots; 12.5/27 of the remaining
		// height is the middle of slot 12 counting from 0, which is M when the slots start at A.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getTop() + pad + (bar.getHeight() - pad) * 12.5f / 27, 0));
		// Runs the work the touch posted to the main looper, so the letter dialog and list scroll
		// are done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("M", text(main, R.id.dialog));
		// Rows are C(0) 陈晓雪(1) H(2) 黄美娟(3) L(4) 刘芳(5) M(6), so jumping to M puts position 6 at the
		// top.
		assertEquals(6, list.getFirstVisiblePosition());
		pull(SwipyRefreshLayoutDirection.BOTTOM, "张丽娜");
		// The next page is merged in sorted order rather than appended: 李秀英 lands under L, after
		// 刘芳, and the count grows from 19 to 23.
		assertTrue(rows(), rows().startsWith("C|陈晓雪|(新客户)|H|黄美娟|(普通客户)|L|刘芳|(普通客户)|李秀英|(新客户)|M|"));
		assertEquals(23, list.getCount());
		// A copy of customer 5014 with a new id, name and pinyin "anqi" sorts under A, so it can
		// appear only if the top pull reloads from the start; it is removed after the check.
		JsonObject c = StandIn.server().find("customers", "id", 5014).deepCopy();
		c.addProperty("id", 5900);
		c.addProperty("name", "安琪");
		c.addProperty("allPinYin", "anqi");
		StandIn.server().data.getAsJsonArray("customers").add(c);
		pull(SwipyRefreshLayoutDirection.TOP, "安琪");
		assertTrue(rows().startsWith("A|安琪|(普通客户)|C|陈晓雪|"));
		StandIn.server().data.getAsJsonArray("customers").remove(c);
	}

	@Test
	public void tabFiltersAndSearches() throws Exception {
		openTab();
		EditText box = (EditText) main.findViewById(R.id.customer_search_edittext);
		// Local filtering matches the pinyin "zh", the digits "5848" and the character "芳", each
		// without a server round trip.
		box.setText("zh");
		assertEquals("Z|周琳|(新客户)|朱婷婷|(普通客户)|", rows());
		box.setText("5848");
		assertEquals("Z|周琳|(新客户)|", rows());
		box.setText("芳");
		assertEquals("L|刘芳|(普通客户)|", rows());
		box.setText("无此人");
		assertEquals("", rows());
		// An empty local filter shows "没有找到相关客户", while an empty server search shows "暂无客户", so
		// the two paths are checked separately.
		assertEquals("没有找到相关客户", text(main, R.id.nodata_text));
		search("王");
		StandIn.awaitTicking(() -> rows().equals("W|王敏|(普通客户)|"));
		box.setText("");
		// 19 rows are the first page again: 10 customers under 9 letters.
		assertEquals(19, list.getCount());
		search("无此人");
		StandIn.awaitTicking(() -> "暂无客户".equals(text(main, R.id.nodata_text)) && list.getCount() == 0);
		box.setText("");
		assertEquals(19, list.getCount());
	}

	@Test
	public void groupPopupShowsOneGroup() throws Exception {
		openTab();
		// Position 0 of the group popup is "全部", so position 1 is the first real group, VIP客户.
		shadowOf(main).clickMenuItem(R.id.action_filter);
		ListView groups = (ListView) popup(main, R.id.customer_group_popup_listview);
		assertEquals("全部|VIP客户|普通客户|新客户|", StandIn.text(groups));
		groups.performItemClick(null, 1, 1);
		StandIn.awaitTicking(() -> !rows().contains("周琳"));
		// The VIP list includes 张丽娜 and 赵静, who were not on the first page, so picking a group
		// fetches that group's customers rather than filtering the loaded rows.
		assertEquals("M|马莉|(VIP客户)|W|吴巧|(VIP客户)|Y|杨慧|(VIP客户)|Z|张丽娜|(VIP客户)|赵静|(VIP客户)|", rows());
		assertEquals("VIP客户", main.getToolbar().getTitle());
	}

	@Test
	public void detailsShowProfileAndMenuOpensScreens() throws Exception {
		openTab();
		CustomerDetailsActivity d = details("陈晓雪");
		JsonObject c = StandIn.server().find("customers", "id", 5006);
		// lastTime and joiningTime are read from record 5006 instead of being fixed text; the
		// mobile number is expected masked as 139****3655.
		assertEquals("编号|SY0006|姓名|陈晓雪|性别|女|生日|06月16日|手机号|139****3655|分组|新客户|最近到店|" + c.get("lastTime").getAsString()
				+ "|入会时间|" + c.get("joiningTime").getAsString() + "|激活状态|未激活|过敏史|对果酸敏感|", StandIn.text(d.findViewById(R.id.customer_scrollview)));
		// Each menu entry carries the customer id as a String extra, not an int.
		assertEquals("5006", menu(d, R.id.customer_menu_card_btn, CustomerCardActivity.class).getStringExtra("customerId"));
		assertEquals("5006", menu(d, R.id.customer_menu_exclusive_btn, SchemeActivity.class).getStringExtra("customerId"));
		assertEquals("5006", menu(d, R.id.customer_menu_expend_btn, ExpendActivity.class).getStringExtra("customerId"));
	}

	@Test
	public void schemesPageAndOpenTheirPage() throws Exception {
		openTab();
		SchemeActivity s = from(details("张丽娜"), R.id.customer_menu_exclusive_btn, SchemeActivity.class);
		ListView l = (ListView) s.findViewById(R.id.exclusive_listview);
		// The first page of schemes holds 10 rows; the bottom pull adds the last one and the
		// screen reports that nothing more is left.
		StandIn.awaitTicking(() -> l.getCount() == 10);
		assertTrue(StandIn.text(l).startsWith("秋冬补水方案|秋冬补水方案，由美容师根据皮肤检测结果制定|" + StandIn.server().find("schemes", "id", 8001).get("publishTime").getAsString()));
		((SwipeRefreshLoadLayout.OnRefreshListener) s).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.awaitTicking(() -> l.getCount() == 11 && "已经全部加载完了".equals(ShadowToast.getTextOfLatestToast()));
		l.performItemClick(null, 0, 0);
		SchemeDetailsActivity page = Robolectric.buildActivity(SchemeDetailsActivity.class, next(SchemeDetailsActivity.class)).setup().get();
		// Row 0 is scheme 8001, and its page loads the web URL built from that id.
		assertEquals(UrlUtils.getWebUrl("/scheme/8001.html"), shadowOf((WebView) page.findViewById(R.id.scheme_details_webview)).getLastLoadedUrl());
	}

	@Test
	public void schemesPulledThenLeftBeforeTheReplyStopSpinning() throws Exception {
		openTab();
		ActivityController<SchemeActivity> s = Robolectric.buildActivity(SchemeActivity.class,
				menu(details("张丽娜"), R.id.customer_menu_exclusive_btn, SchemeActivity.class)).setup();
		ListView l = (ListView) s.get().findViewById(R.id.exclusive_listview);
		StandIn.awaitTicking(() -> l.getCount() == 10);
		SwipeRefreshLoadLayout swipe = (SwipeRefreshLoadLayout) s.get().findViewById(R.id.exclusive_swipe_refresh_layout);
		// onRefresh is called on the activity, which is itself the pull listener, and the
		// life-cycle round trip runs before the reply is handled.
		swipe.setRefreshing(true); // what the pull gesture does before it calls the screen
		s.get().onRefresh(SwipyRefreshLayoutDirection.TOP);
		s.pause().stop().restart().start().resume();
		StandIn.idle(1000);
		// The spinning state is read through reflection on mRefreshing; after the reply and the
		// restart it must be false.
		Field refreshing = SwipeRefreshLoadLayout.class.getDeclaredField("mRefreshing");
		refreshing.setAccessible(true);
		assertFalse((Boolean) refreshing.get(swipe));
	}

	@Test
	public void cardsOpenTheFragmentOfTheirType() throws Exception {
		openTab();
		CustomerCardActivity cards = from(details("张丽娜"), R.id.customer_menu_card_btn, CustomerCardActivity.class);
		ListView l = (ListView) cards.findViewById(R.id.customer_card_listview);
		// 张丽娜 holds three cards of different types, and list position i is card record 7001 + i.
		StandIn.awaitTicking(() -> l.getCount() == 3);
		String shown = StandIn.text(l);
		assertTrue(shown, shown.contains("深层补水护理|剩余次数：6.0|") && shown.contains("美丽年卡|剩余金额：¥3200.00|") && shown.contains("金卡会员|剩余积分：1860.00|"));
		// "{}" stands for the record's createTime. Text split on "*" must each appear but need not
		// be next to each other: expected[1] splits into three parts, ending with "...剩余10次",
		// "|美白焕肤疗程|剩余6次" and "|包含产品|玻尿酸原液|¥298.00|修护面霜|¥388.00|".
		String[] expected = {"购买次数：10次|办卡时间：{}|剩余次数：6次|名称：深层补水护理|价格：¥1980.00|建议次数：10次|单次价格：¥198.00|单次体验价：¥118.80|简介：玻尿酸导入，改善干燥缺水|",
				"办卡时间：{}|名称：美丽年卡|剩余金额：¥3200.00|折扣：0.8|简介：美丽年卡：含多个项目与商品|包含项目|深层补水护理|剩余10次*"
						+ "|美白焕肤疗程|剩余6次*|包含产品|玻尿酸原液|¥298.00|修护面霜|¥388.00|",
				"办卡时间：{}|购买金额：¥5000.00|剩余金额：¥1860.00|名称：金卡会员|价格：¥5000.00|项目折扣：0.85|经典项目折扣：0.9|产品折扣：0.95|简介：金卡会员：项目与商品享受折扣|"};
		Activity first = null;
		for (int i = 0; i < 3; i++) {
			l.performItemClick(null, i, i);
			ActivityController<CustomerCardDetailsActivity> opened = Robolectric.buildActivity(CustomerCardDetailsActivity.class, next(CustomerCardDetailsActivity.class)).setup();
			CustomerCardDetailsActivity card = opened.get();
			View content = card.findViewById(R.id.customer_card_detail_fragment);
			// The wait is for "简介", which every expected text contains, as a sign that the card's
			// fragment has been filled.
			StandIn.awaitTicking(() -> StandIn.text(content).contains("简介"));
			String created = StandIn.server().find("customerCards", "id", 7001 + i).get("createTime").getAsString();
			String[] parts = (expected[i].replace("{}", created) + "*").split("\\*");
			String text = StandIn.text(content);
			for (String part : parts) assertTrue(text, text.contains(part));
			opened.recreate(); // e.g. turned: the images stay in the new pager
			assertNotNull(((ViewPager) opened.get().findViewById(R.id.customer_card_image_pager)).getAdapter());
			// Keeps the recreated activity of card 7001 for the gallery check after the loop.
			first = i == 0 ? opened.get() : first;
		}
		ViewPager images = (ViewPager) first.findViewById(R.id.customer_card_image_pager);
		// Pager pages are made after layout, so the wait lasts until the first page's image exists
		// before it is tapped.
		StandIn.awaitTicking(() -> images.findViewById(R.id.pager_image) != null);
		images.findViewById(R.id.pager_image).performClick();
		Intent gallery = next(ImageGalleryActivity.class);
		// The gallery gets the image paths of project 2001 as a string ArrayList, in order; the
		// screen not finishing during setup shows it accepted that extra.
		assertEquals("[/img/project/2001-1.png, /img/project/2001-2.png]", gallery.getStringArrayListExtra("image_urls").toString());
		assertFalse(Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get().isFinishing());
	}

	@Test
	public void emptyListsShowTheirNotice() throws Exception {
		openTab();
		CustomerDetailsActivity d = details("陈晓雪");
		Activity cards = from(d, R.id.customer_menu_card_btn, CustomerCardActivity.class);
		// nodata_text exists only after the empty reply has been handled, so the test waits for
		// the view itself rather than for its text.
		StandIn.awaitTicking(() -> cards.findViewById(R.id.nodata_text) != null);
		assertEquals("该客户暂无卡项", text(cards, R.id.nodata_text));
		// from is called again on the same details screen, whose more-menu can be opened more than
		// once.
		Activity schemes = from(d, R.id.customer_menu_exclusive_btn, SchemeActivity.class);
		StandIn.awaitTicking(() -> schemes.findViewById(R.id.nodata_text) != null);
		assertEquals("暂无专属方案", text(schemes, R.id.nodata_text));
	}

	/**
	 * Accepts an Activity or a Dialog; anything else fails the Dialog cast.
	 */
	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private CustomerAddNewUserActivity addScreen(ShadowActivity.IntentForResult started) throws Exception {
		CustomerAddNewUserActivity add = Robolectric.buildActivity(CustomerAddNewUserActivity.class, started.intent).setup().get();
		// The loading image is hidden when the add screen has finished loading, so fields can be
		// filled safely after this.
		StandIn.awaitTicking(() -> add.findViewById(R.id.new_add_loading_image).getVisibility() == View.GONE);
		return add;
	}

	/** Brings the tab back to the front with the result the add screen left. */
	private void handBack(ShadowActivity.IntentForResult started, Activity add) {
		// The tab is restarted before the result is delivered and resumed after it, matching
		// Android's order, in which onActivityResult runs before onResume.
		control.restart();
		shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		control.resume();
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Does not wait for the dialog to close; the caller either waits for that or, on a rejected
	 * name, taps cancel.
	 */
	private Dialog addGroup(Activity add, String name) {
		add.findViewById(R.id.new_add_customer_append_group).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.dlg_group_content_edit)).setText(name);
		dlg.findViewById(R.id.dlg_group_ok).performClick();
		return dlg;
	}

	@Test
	public void addCustomerWithNewGroupThenBothListed() throws Exception {
		openTab();
		main.findViewById(R.id.customer_add_new_customer_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The tab is paused and stopped as it would be while the add screen covers it, so handBack
		// can later bring it back.
		control.pause().stop();
		CustomerAddNewUserActivity add = addScreen(started);
		type(add, R.id.new_add_customer_name_edit, "林晓");
		((RadioButton) add.findViewById(R.id.new_add_customer_sex_woman_radio)).setChecked(true);
		add.findViewById(R.id.new_add_customer_birthday_content_text).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is May and the field reads 1990-05-20.
		picker.updateDate(1990, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.awaitTicking(() -> "1990-05-20".equals(text(add, R.id.new_add_customer_birthday_content_text)));
		type(add, R.id.new_add_customer_mobile_edit, "13800001111");
		Dialog dlg = addGroup(add, "老客户");
		StandIn.awaitTicking(() -> !dlg.isShowing());
		JsonObject group = StandIn.server().find("groups", "name", "老客户");
		add.findViewById(R.id.new_add_customer_group_content_text).performClick();
		// The add screen's group list has no "全部" entry; the new group is last, at position 3.
		ListView groups = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customer_popwin_listview);
		assertEquals("VIP客户|普通客户|新客户|老客户|", StandIn.text(groups));
		// The row view is built through the adapter and its popwindow_layout is tapped directly,
		// instead of performItemClick on the list.
		groups.getAdapter().getView(3, null, groups).findViewById(R.id.popwindow_layout).performClick();
		assertEquals("老客户", text(add, R.id.new_add_customer_group_content_text));
		StandIn.picture(add, "customer-add");
		add.findViewById(R.id.new_add_customer_btn).performClick();
		StandIn.awaitTicking(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok) != null);
		assertEquals("客户添加成功", text(ShadowDialog.getLatestDialog(), R.id.dlg_content_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		assertTrue(add.isFinishing());
		JsonObject c = StandIn.server().find("customers", "mobile", "13800001111");
		// The stored record has sex "0" for the woman button and _groupId equal to the new group's
		// id.
		assertEquals("林晓|0|1990-05-20|" + group.get("id"), c.get("name").getAsString() + "|" + c.get("sex").getAsString() + "|"
				+ c.get("birthday").getAsString() + "|" + c.get("_groupId"));
		handBack(started, add);
		StandIn.awaitTicking(() -> rows().contains("林晓|(老客户)|"));
		shadowOf(main).clickMenuItem(R.id.action_filter);
		// The tab's group filter lists the new group only after the result has been handed back.
		assertEquals("全部|VIP客户|普通客户|新客户|老客户|", StandIn.text(popup(main, R.id.customer_group_popup_listview)));
		StandIn.server().data.getAsJsonArray("customers").remove(c);
		StandIn.server().data.getAsJsonArray("groups").remove(group);
	}

	@Test
	public void groupAddedWithoutCustomerIsHandedBackOnBack() throws Exception {
		openTab();
		main.findViewById(R.id.customer_add_new_customer_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		control.pause().stop();
		CustomerAddNewUserActivity add = addScreen(started);
		Dialog dlg = addGroup(add, "回头客");
		StandIn.awaitTicking(() -> !dlg.isShowing());
		// The back key ends the add screen without adding a customer; the new group must still
		// reach the tab through the result handBack delivers.
		add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(add.isFinishing());
		handBack(started, add);
		shadowOf(main).clickMenuItem(R.id.action_filter);
		ListView groups = (ListView) popup(main, R.id.customer_group_popup_listview);
		StandIn.awaitTicking(() -> StandIn.text(groups).endsWith("|回头客|"));
		StandIn.server().data.getAsJsonArray("groups").remove(StandIn.server().find("groups", "name", "回头客"));
	}

	@Test
	public void addCustomerChecksFieldsInOrderAndShowsServerMessages() throws Exception {
		openTab();
		main.findViewById(R.id.customer_add_new_customer_btn).performClick();
		CustomerAddNewUserActivity add = addScreen(shadowOf(main).getNextStartedActivityForResult());
		// Each step is {expected toast, field to fill before the tap, value}. Fields are filled in
		// turn and never cleared, so each tap fails at the next missing field: after name and sex,
		// the third tap must report "请选择生日". The first step's empty field matches no case, so the
		// form is submitted blank.
		String[][] steps = {{"请输入客户姓名", "", ""}, {"请选择性别", "name", "林晓"}, {"请选择生日", "sex", ""},
				{"请输入正确的手机号", "birthday", "1990-05-20"}, {"请选择分组", "mobile", "13916210000"}, {"该手机号码的客户已存在", "group", "VIP客户"}};
		for (String[] step : steps) {
			switch (step[1]) {
				case "name": type(add, R.id.new_add_customer_name_edit, step[2]); break;
				case "sex": ((RadioButton) add.findViewById(R.id.new_add_customer_sex_man_radio)).setChecked(true); break;
				// The birthday step also types a 10-digit mobile, so the next tap complains about
				// the number; the mobile step then gives 11 digits that already belong to a
				// customer.
				case "birthday": type(add, R.id.new_add_customer_birthday_content_text, step[2]); type(add, R.id.new_add_customer_mobile_edit, "1391621000"); break;
				case "mobile": type(add, R.id.new_add_customer_mobile_edit, step[2]); break;
				case "group": type(add, R.id.new_add_customer_group_content_text, step[2]); break;
			}
			add.findViewById(R.id.new_add_customer_btn).performClick();
			StandIn.awaitTicking(() -> step[0].equals(ShadowToast.getTextOfLatestToast()));
		}
		// An empty group name is refused by a toast while the dialog stays open, so it is closed
		// with cancel; an existing name is refused by the server's reply.
		Dialog dlg = addGroup(add, "");
		assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
		dlg.findViewById(R.id.dlg_group_cancel).performClick();
		addGroup(add, "VIP客户");
		StandIn.awaitTicking(() -> "该分组已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
