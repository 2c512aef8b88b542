/*
 * Robolectric tests that drive the card and product catalogue screens, their detail screens and
 * the image gallery against the HTTP server that StandIn starts on the loopback address. A fresh
 * login runs before each test. Each test reaches a screen the way a user would: it clicks a view,
 * or builds the activity with the intent extras it reads, then takes the recorded start intent and
 * builds that activity itself. Server replies are handled on the paused main looper, so every
 * check after a request goes through StandIn.await or idle, which run the looper until the
 * expected count or text appears. The server and its data are shared by every test in the run, so
 * tests that change that data put it back in a finally block.
 */
package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.card.CardEntity;
import com.selnelor.work.entity.card.ProjectEntity;
import com.selnelor.work.entity.product.ProductEntity;
import com.selnelor.work.ui.CardDetailsActivity;
import com.selnelor.work.ui.ImageGalleryActivity;
import com.selnelor.work.ui.IntegratedCardProductDetailActivity;
import com.selnelor.work.ui.IntegratedCardProjectDetailActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

/** Card and product catalogue, card and item details, the image gallery, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogueJobsTest {

	/**
	 * StandIn.server() also clears the PrefManager and image loader singletons, so login must come
	 * after it; the session it saves then lands in the new PrefManager.
	 */
	@Before
	public void session() throws Exception {
		StandIn.server();
		StandIn.login("wangfang", "123456");
	}

	/**
	 * The store tab first shows 10 cards. A bottom pull asks for the next page, and reaching 12
	 * rows together with the end-of-list toast means that page held the last 2 rows.
	 */
	@Test
	public void cardCataloguePagesBothTabsAndFiltersByType() throws Exception {
		ListView store = storeCards(10);
		Activity cards = (Activity) store.getContext();
		// No real drag happens here: pull calls the layout's listener directly with the BOTTOM
		// side.
		pull(cards, R.id.card_store_swipe_refresh_layout, SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> store.getAdapter().getCount() == 12);
		assertEquals(cards.getString(R.string.list_loading_end), ShadowToast.getTextOfLatestToast());
		StandIn.picture(cards, "card_list");

		// Choosing the member menu item filters the head-office tab. The 1000 ms idle lets the
		// delayed reload run before await polls for the 4 rows, and every one of those rows must
		// have card type 2.
		ListView hq = secondTab(cards, R.id.card_tab, R.id.card_headquarter_listview);
		shadowOf(cards).clickMenuItem(R.id.action_member);
		StandIn.idle(1000);
		StandIn.await(() -> hq.getAdapter().getCount() == 4);
		for (int i = 0; i < 4; i++) assertEquals(2, ((CardEntity) hq.getAdapter().getItem(i)).getCardType());
		assertEquals(cards.getString(R.string.card_member), ((Toolbar) cards.findViewById(R.id.card_toolbar)).getTitle());
		// The store list still holds both pages, so filtering the other tab did not reload it.
		assertEquals(12, store.getAdapter().getCount());
	}

	@Test
	public void treatmentCardOpensProjectDetailWithRowsAndImages() throws Exception {
		tap(storeCards(10), "深层补水护理");
		Activity detail = next();
		ListView rows = detail.findViewById(R.id.project_detail_listview);
		// The project detail list has 4 rows, and row 1 must contain the asserted text.
		StandIn.await(() -> rows.getAdapter().getCount() == 4);
		assertTrue(StandIn.text(rows.getAdapter().getView(1, null, rows)).contains("60分钟"));
		// Two pager pages means both image URLs of the detail reply became pages.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.image_pager)).getAdapter().getCount());
	}

	@Test
	public void memberCardShowsPriceDiscountsAndIntro() throws Exception {
		tap(storeCards(10), "金卡会员");
		Activity detail = next();
		View info = detail.findViewById(R.id.card_detail_fragment);
		// Waits until the price, formatted through card_info_price, appears in the detail
		// fragment. Only then are the discount strings and the intro checked against the same
		// text.
		StandIn.await(() -> StandIn.text(info).contains(detail.getString(R.string.card_info_price, "5000.00")));
		String shown = StandIn.text(info);
		for (String s : new String[] {detail.getString(R.string.card_project_discount, "0.85"), detail.getString(R.string.card_classic_project_discount, "0.9"),
				detail.getString(R.string.card_product_project_discount, "0.95"), "项目与商品享受折扣"}) assertTrue(shown, shown.contains(s));
	}

	@Test
	public void integratedCardShowsItsProjectsAndProductsWhichOpenTheirDetails() throws Exception {
		tap(storeCards(10), "美丽年卡");
		Activity detail = next();
		ListView list = detail.findViewById(R.id.card_detail_integrated_list);
		// The list has 7 rows, and row 0 is a header that opens nothing, as checked below.
		StandIn.await(() -> list.getAdapter().getCount() == 7);
		String shown = StandIn.text(list);
		assertTrue(shown, shown.contains(detail.getString(R.string.card_info_price, "6800.00")) && shown.contains(detail.getString(R.string.card_info_discount, "0.8")));
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.card_image_pager)).getAdapter().getCount());
		View intro = detail.findViewById(R.id.card_info_intro_layout);
		// The 100 ms idle comes before the click on the intro layout, which should lift the intro
		// text's line limit to Integer.MAX_VALUE.
		StandIn.idle(100);
		intro.performClick();
		assertEquals(Integer.MAX_VALUE, ((TextView) detail.findViewById(R.id.card_info_intro_text)).getMaxLines());
		StandIn.picture(detail, "integrated_card");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the header: opens nothing
		// A null next-started intent proves the header click started no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// tap rebuilds rows from the adapter, so the same list can still be tapped after the
		// project screen was built. Each next() consumes one recorded start.
		tap(list, "美白焕肤疗程");
		Activity project = next();
		ListView projectRows = project.findViewById(R.id.project_detail_listview);
		StandIn.await(() -> projectRows.getAdapter().getCount() == 4);
		tap(list, "修护面霜");
		Activity product = next();
		ListView productRows = product.findViewById(R.id.product_detail_listview);
		StandIn.await(() -> productRows.getAdapter().getCount() == 4);
		assertTrue(StandIn.text(productRows.getAdapter().getView(1, null, productRows)).contains("50g"));
	}

	@Test
	public void productCataloguePagesBothTabsAndOpensProductDetail() throws Exception {
		Activity products = fromHome(R.id.main_page_product_text);
		ListView store = products.findViewById(R.id.product_store_listview);
		StandIn.idle(200);
		// The product store's first page has 10 rows. A bottom pull adds one more, giving 11, and
		// then shows the end-of-list toast.
		StandIn.await(() -> store.getAdapter().getCount() == 10);
		pull(products, R.id.product_store_swipe_refresh_layout, SwipyRefreshLayoutDirection.BOTTOM);
		StandIn.await(() -> store.getAdapter().getCount() == 11);
		assertEquals(products.getString(R.string.list_loading_end), ShadowToast.getTextOfLatestToast());

		// secondTab waits for the head-office tab's first 10 rows before tapping one of them.
		ListView hq = secondTab(products, R.id.product_tab, R.id.product_headquarter_listview);
		tap(hq, "总部修护面霜");
		Activity detail = next();
		ListView rows = detail.findViewById(R.id.product_detail_listview);
		StandIn.await(() -> rows.getAdapter().getCount() == 4);
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.image_pager)).getAdapter().getCount());
	}

	@Test
	public void imageTapOpensGalleryAtThatImageWhichSwipesAndZooms() throws Exception {
		FragmentActivity detail = productDetail(6001);
		ViewPager pager = detail.findViewById(R.id.image_pager);
		StandIn.await(() -> pager.getAdapter() != null && page(detail) != null);
		// Dragging from x 600 to 100 moves the pager forward one page, to index 1.
		swipe(pager, 600, 100);
		assertEquals(1, pager.getCurrentItem());
		// Tapping that page's image opens the gallery at the same index, 1 of 2. Dragging from 100
		// to 600 there goes back to index 0.
		page(detail).findViewById(R.id.pager_image).performClick();
		FragmentActivity gallery = (FragmentActivity) next();
		ViewPager images = gallery.findViewById(R.id.image_pager);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(1, images.getCurrentItem());
		assertTrue(gallery.findViewById(R.id.gallery_pager_indicator).isShown());
		swipe(images, 100, 600);
		assertEquals(0, images.getCurrentItem());

		View image = page(gallery).findViewById(R.id.gallery_image);
		StandIn.await(() -> StandIn.idle(100) && ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() <= 0); // the served image, not the placeholder
		// The fitted scale is read only once the loaded bitmap is shown. Two quick taps at (300,
		// 300), four events 60 ms apart, must then zoom the image to three times that scale.
		float fitted = scale(image);
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], 300, 300, 0));
		assertEquals(3 * fitted, scale(image), 0.01);
	}

	@Test
	public void imageThatFailedToLoadRetriesOnTapInsteadOfOpeningGallery() throws Exception {
		// The product's image list is swapped for one path that the server does not serve. The
		// original list is restored in finally, because the server data outlives this test.
		JsonObject product = StandIn.server().find("products", "id", 6002);
		JsonElement urls = product.get("imageUrls");
		product.add("imageUrls", JsonParser.parseString("[\"/img/missing.png\"]"));
		try {
			FragmentActivity detail = productDetail(6002);
			StandIn.await(() -> page(detail) != null);
			ImageView image = page(detail).findViewById(R.id.pager_image);
			// The detail screen shows the main_page_adv_fail drawable for the failed image. A tap
			// on it must then start no activity.
			StandIn.await(() -> StandIn.idle(100) && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.main_page_adv_fail);
			image.performClick();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			product.add("imageUrls", urls);
		}
	}

	@Test
	public void filterWithNoCardsOfThatTypeShowsItsOwnEmptyText() throws Exception {
		// The member card list is emptied for this test only, so the store tab's first page drops
		// to 9 rows and the member filter finds nothing.
		JsonObject data = StandIn.server().data;
		JsonElement members = data.remove("memberCards");
		data.add("memberCards", new JsonArray());
		try {
			Activity cards = (Activity) storeCards(9).getContext();
			shadowOf(cards).clickMenuItem(R.id.action_member);
			StandIn.idle(1000);
			// nodata_text may not exist until the filtered reload ends, so the null check guards
			// the isShown call.
			StandIn.await(() -> cards.findViewById(R.id.nodata_text) != null && cards.findViewById(R.id.nodata_text).isShown());
			assertEquals(cards.getString(R.string.card_member_no_data), ((TextView) cards.findViewById(R.id.nodata_text)).getText());
		} finally {
			data.add("memberCards", members);
		}
	}

	@Test
	public void detailRepliesWithAnotherCodeShowTheirMessageAndReload() throws Exception {
		// A project with id 9999 is not in the server data, so the detail reply carries a non-200
		// code and the screen toasts that reply's message.
		Intent unknown = new Intent().putExtra("project", new ProjectEntity(card(9999, 0)));
		Activity project = Robolectric.buildActivity(IntegratedCardProjectDetailActivity.class, unknown).setup().get();
		StandIn.await(() -> "详情不存在".equals(ShadowToast.getTextOfLatestToast()));
		View reload = project.findViewById(R.id.reload_btn);
		assertTrue(reload.isShown());
		// The toast shadow is reset so that the second await can only pass on a toast raised by
		// the reload click.
		ShadowToast.reset();
		reload.performClick();
		StandIn.await(() -> "详情不存在".equals(ShadowToast.getTextOfLatestToast()));

		// A member card (type 2) with an unknown id shows the reload button instead of the card
		// info layout.
		Activity member = Robolectric.buildActivity(CardDetailsActivity.class, new Intent().putExtra("card_data", card(9999, 2))).setup().get();
		StandIn.await(() -> member.findViewById(R.id.reload_btn) != null && member.findViewById(R.id.reload_btn).isShown());
		assertFalse(member.findViewById(R.id.card_detail_info_layout).isShown());
	}

	@Test
	public void screensOpenedWithoutTheirDataCloseWithDataError() {
		// Both screens are built without extras. Each must finish at once with the data_error
		// toast, and the reset makes sure each toast comes from its own screen.
		for (Class<? extends Activity> c : Arrays.asList(CardDetailsActivity.class, ImageGalleryActivity.class)) {
			ShadowToast.reset();
			assertTrue(Robolectric.buildActivity(c).setup().get().isFinishing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cardDetailsRecreatedShowTheirCardOnce() throws Exception {
		// Card 3001 is a member card (type 2) and card 4001 an integrated card (type 1). After
		// recreate, exactly one fragment may sit in the card_detail_fragment container; a second
		// one would mean the card is shown twice.
		for (CardEntity card : Arrays.asList(card(3001, 2), card(4001, 1))) {
			ActivityController<CardDetailsActivity> detail = Robolectric.buildActivity(CardDetailsActivity.class, new Intent().putExtra("card_data", card)).setup();
			// awaitTicking moves the looper clock 100 ms each round, which the screens' delayed
			// starts need before the price text appears.
			StandIn.awaitTicking(() -> StandIn.text(detail.get().findViewById(R.id.card_detail_fragment)).contains("价格：¥"));
			detail.recreate();
			int pages = 0;
			for (Fragment f : detail.get().getSupportFragmentManager().getFragments()) if (f != null && f.getId() == R.id.card_detail_fragment) pages++;
			assertEquals(1, pages);
		}
	}

	// ---- shared steps

	/** The card catalogue's store list, once its first page (of so many rows) is shown. */
	private static ListView storeCards(int rows) throws Exception {
		Activity cards = fromHome(R.id.main_page_card_text);
		ListView store = cards.findViewById(R.id.card_store_listview);
		// The 200 ms idle lets the screen's delayed first load start. Then await runs the looper
		// until the first page has the expected row count.
		StandIn.idle(200);
		StandIn.await(() -> store.getAdapter().getCount() == rows);
		return store;
	}

	/** Taps the head-office tab and waits for its first page of 10. */
	private static ListView secondTab(Activity a, int strip, int list) throws Exception {
		((ViewGroup) ((ViewGroup) a.findViewById(strip)).getChildAt(0)).getChildAt(1).performClick();
		ListView hq = a.findViewById(list);
		// Lets 2 s of looper time pass so that work the tab click posts with a delay runs. Then
		// await waits for the tab's first 10 rows.
		StandIn.idle(2000);
		StandIn.await(() -> hq.getAdapter().getCount() == 10);
		return hq;
	}

	/** The product detail screen as the store's product list opens it. */
	private static FragmentActivity productDetail(long id) throws Exception {
		// The ProductEntity carries only the id, built by Gson from JSON. The detail screen has to
		// fetch everything else itself.
		return Robolectric.buildActivity(IntegratedCardProductDetailActivity.class,
				new Intent().putExtra("product", new Gson().fromJson("{\"id\":" + id + "}", ProductEntity.class))).setup().get();
	}

	private static CardEntity card(long id, int type) {
		// The card name "?" is a placeholder, so any text these tests check must come from the
		// server reply.
		return new Gson().fromJson("{\"id\":" + id + ",\"cardType\":" + type + ",\"cardName\":\"?\"}", CardEntity.class);
	}

	/** The view of the pager page on screen, or null while there is none (getFragments() is null until the first page is added). */
	private static View page(FragmentActivity a) {
		List<Fragment> added = a.getSupportFragmentManager().getFragments();
		// The page shown is the added fragment whose user-visible hint is true and whose view
		// exists. Pages the pager keeps off screen have that hint false.
		if (added != null) for (Fragment f : added) if (f != null && f.getUserVisibleHint() && f.getView() != null) return f.getView();
		return null;
	}

	/** A finger dragged across the view from one x to another, then the pager settles. */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Sends 12 events 10 ms apart: DOWN at i 0, MOVE at i 1 to 10 in tenths of the distance,
		// and UP at i 11. Math.min keeps the UP at toX. From 600 to 100 the x values go 600, 550,
		// 500 and on down to 100, then UP at 100.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, fromX + (toX - fromX) * Math.min(i, 10) / 10, 100, 0));
		}
		// Two rounds are needed, as the comment inside explains.
		for (int i = 0; i < 2; i++) {
			StandIn.idle(500);
			v.computeScroll(); // what each drawn frame does: the scroll ends, then the pager makes the new page current
		}
		StandIn.idle(20);
	}

	private static float scale(View image) {
		float[] m = new float[9];
		((ImageView) image).getImageMatrix().getValues(m);
		// MSCALE_X of the image matrix is the horizontal zoom; the zoom test compares it before
		// and after the two taps.
		return m[Matrix.MSCALE_X];
	}

	/** Taps the list row that shows the text. */
	private static void tap(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		// Rows are built fresh with a null convertView. Disabled rows, such as headers, are
		// skipped, and the test fails if no enabled row contains the text.
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (a.isEnabled(i) && StandIn.text(row).contains(text)) {
				list.performItemClick(row, i, a.getItemId(i));
				return;
			}
		}
		fail("no row " + text);
	}

	/** Opens the home screen and taps a tile; returns the screen the tile starts. */
	private static Activity fromHome(int tile) throws Exception {
		// The home screen is built and set up for each call, so every test starts from a new
		// MainActivity.
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(tile).performClick();
		return next();
	}

	private static Activity next() {
		// Robolectric records started activities without running them. The recorded intent is
		// taken, which also removes it, and the named class is built with that intent so its
		// extras reach the new screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Fires what a pull on the refresh layout fires. */
	private static void pull(Activity a, int layout, SwipyRefreshLayoutDirection side) throws Exception {
		// The refresh listener is read from the private mListener field. Calling its onRefresh
		// with a side fires the same callback a finished pull would, without simulating the touch
		// gesture.
		Field f = SwipeRefreshLoadLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLoadLayout.OnRefreshListener) f.get(a.findViewById(layout))).onRefresh(side);
	}

}
