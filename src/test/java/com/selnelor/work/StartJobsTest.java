package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnelor.eeapp.R;
import com.selnelor.work.service.CacheManagerService;
import com.selnelor.work.service.FileDownloadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CardListActivity;
import com.selnelor.work.ui.LoadingActivity;
import com.selnelor.work.ui.LoginActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.MineAchievementActivity;
import com.selnelor.work.ui.NurseListActivity;
import com.selnelor.work.ui.ProductListActivity;
import com.selnelor.work.ui.ResetPasswordActivity;
import com.selnelor.work.ui.SignActivity;
import com.selnelor.work.ui.WorkReportListActivity;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Splash with its update check and download, the login screen, and the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJobsTest {
	private JsonObject update;

	@Before
	public void setUp() throws Exception {
		update = StandIn.server().data.getAsJsonObject("update");
		// Mounted external storage lets the APK path be written; the download-failure test
		// switches it to MEDIA_REMOVED itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreUpdate() {
		// Runs even after a failed assertion, so a forced version 2 never reaches the next test.
		newVersion(1, false);
		new File(PathUtils.getApkPath(2)).delete();
	}

	@Test
	public void splashOpensMainScreenWhenLoggedIn() throws Exception {
		// A stored session makes the splash go to the main screen rather than the login screen.
		StandIn.login("wangfang", "123456");
		Activity splash = splash();
		StandIn.await(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateOnWifiDownloadsWithProgressThenInstalls() throws Exception {
		// Version 2 against the app's version 1, forced; the connected Wi-Fi network set next is
		// the case this test covers.
		newVersion(2, true);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity splash = splash();
		Dialog dlg = awaitDialog();
		assertEquals("发现新版本 1.1，需要更新后才能继续使用", text(dlg, R.id.dlg_content_text));
		dlg.findViewById(R.id.btn_dlg_ok).performClick();
		// Consumes the FileDownloadService intent the OK click started, runs the download and gets
		// the install intent it ends with.
		Intent install = download(service(FileDownloadService.class));
		File apk = new File(PathUtils.getApkPath(2));
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in APK 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		NotificationManager nm = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(20100));
	}

	@Test
	public void downloadedUpdateOffersInstall() throws Exception {
		// An empty file already at the version-2 path is enough for the splash to offer installing
		// instead of downloading.
		newVersion(2, false);
		File apk = new File(PathUtils.getApkPath(2));
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		Activity splash = splash();
		Dialog dlg = awaitDialog();
		assertEquals("新版本 1.1 已下载完成，是否立即安装？", text(dlg, R.id.dlg_content_text));
		dlg.findViewById(R.id.btn_dlg_ok).performClick();
		assertEquals(Uri.fromFile(apk), next().getData());
		assertTrue(splash.isFinishing());
	}

	/**
	 * Two rounds: an optional update is skipped with cancel and the login screen follows; a forced
	 * one ignores back, labels cancel as exit, finishes the splash and starts nothing.
	 */
	@Test
	public void updateCancelGoesOnOrExitsWhenForced() throws Exception {
		newVersion(2, false);
		Activity splash = splash();
		Dialog dlg = awaitDialog();
		assertEquals("发现新版本 1.1，是否立即更新？", text(dlg, R.id.dlg_content_text));
		dlg.findViewById(R.id.btn_dlg_cancel).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		newVersion(2, true);
		splash = splash();
		dlg = awaitDialog();
		assertEquals("退出", text(dlg, R.id.btn_dlg_cancel));
		dlg.onBackPressed();
		assertTrue(dlg.isShowing());
		dlg.findViewById(R.id.btn_dlg_cancel).performClick();
		assertTrue(splash.isFinishing());
		assertNull(next());
	}

	@Test
	public void splashLeftWithinASecondOpensNothing() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).create().destroy(); // setup would idle through the logo animation, past the 1 s start
		// Two seconds on the looper would let any delayed start fire, so an empty queue proves the
		// destroyed splash dropped it.
		StandIn.settle();
		assertNull(next());
	}

	@Test
	public void downloadFailureOffersUpdateAgain() throws Exception {
		newVersion(2, false);
		splash();
		awaitDialog().findViewById(R.id.btn_dlg_ok).performClick();
		// Forgets the update dialog, so awaitDialog can only return the one the failure shows.
		ShadowDialog.reset();
		// Removed storage makes the second download run fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Re-runs the download from the same intent the OK click queued.
		Robolectric.buildService(FileDownloadService.class, service(FileDownloadService.class)).create().startCommand(0, 1);
		assertEquals("新版本下载失败，请重试", text(awaitDialog(), R.id.dlg_content_text));
		assertFalse(new File(PathUtils.getApkPath(2)).exists());
	}

	@Test
	public void loginChecksFieldsAndShowsServerMessage() throws Exception {
		Activity login = loginScreen();
		setText(login, R.id.login_user_edit, "");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		setText(login, R.id.login_user_edit, "wangfang");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		setText(login, R.id.login_password_edit, "000000");
		login.findViewById(R.id.login_btn).performClick();
		StandIn.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PrefManager.getInstance(login).isLogined());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginStoresSessionAndOpensMainScreen() throws Exception {
		Activity login = loginScreen();
		setText(login, R.id.login_user_edit, "liting");
		setText(login, R.id.login_password_edit, "654321");
		login.findViewById(R.id.login_btn).performClick();
		StandIn.await(login::isFinishing);
		PrefManager prefs = PrefManager.getInstance(login);
		assertTrue(prefs.isLogined());
		assertEquals("liting", prefs.getAccount());
		// 36 is a canonical UUID string: 32 hex digits and 4 hyphens.
		assertEquals(36, prefs.getLocalUUID().length());
		assertFalse(prefs.getPassword().contains("654321")); // kept only as a hash
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void loginScreenClosedWhileLoggingInDropsTheReply() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_state", 1000)).setup();
		setText(login.get(), R.id.login_user_edit, "liting");
		setText(login.get(), R.id.login_password_edit, "654321");
		login.get().findViewById(R.id.login_btn).performClick();
		// The screen is torn down before any reply is processed; settle then runs the looper long
		// enough for the reply to arrive.
		login.pause().stop().destroy();
		StandIn.settle();
		assertFalse(PrefManager.getInstance(RuntimeEnvironment.getApplication()).isLogined());
	}

	@Test
	public void changePasswordLinkOpensResetScreen() throws Exception {
		loginScreen().findViewById(R.id.login_switch_reset_btn).performClick();
		assertEquals(ResetPasswordActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void fifthQuickTapSwitchesDemoServerOnAndOff() throws Exception {
		Activity login = loginScreen();
		// MY_IP is blanked for the test so getRootUrl can switch between the production and demo
		// roots, and is restored in finally even when an assertion fails.
		String ip = UrlUtils.MY_IP;
		UrlUtils.MY_IP = "";
		try {
			String production = UrlUtils.getRootUrl();
			// Trace: 4 taps leave production, the 5th switches to demo, 5 more switch back; 4
			// taps, a 2.1 s pause, then 4 taps still leave production because the pause restarts
			// the count, and 1 more makes 5 quick taps again.
			tap(login, 4);
			assertEquals(production, UrlUtils.getRootUrl());
			tap(login, 1);
			assertEquals(UrlUtils.getDemoUrl(), UrlUtils.getRootUrl());
			assertTrue(PrefManager.getInstance(login).isDemo());
			assertEquals("已切换到演示服务器", ShadowToast.getTextOfLatestToast());
			tap(login, 5);
			assertEquals(production, UrlUtils.getRootUrl());
			assertEquals("已切换到正式服务器", ShadowToast.getTextOfLatestToast());
			tap(login, 4);
			Thread.sleep(2100); // the screen times taps by the wall clock
			tap(login, 4);
			assertEquals(production, UrlUtils.getRootUrl());
			tap(login, 1);
			assertEquals(UrlUtils.getDemoUrl(), UrlUtils.getRootUrl());
		} finally {
			UrlUtils.MY_IP = ip;
		}
	}

	@Test
	public void mainScreenSwitchesTabsAndOpensTiles() throws Exception {
		MainActivity main = mainScreen();
		// The logo colour marks the selected tab; the other tabs' labels must differ from it.
		int logo = main.getResources().getColor(R.color.logo);
		main.findViewById(R.id.main_navigation_customer_layout).performClick();
		assertEquals(logo, ((TextView) main.findViewById(R.id.main_customer_text)).getCurrentTextColor());
		assertFalse(logo == ((TextView) main.findViewById(R.id.main_page_text)).getCurrentTextColor());
		main.findViewById(R.id.main_navigation_mine_layout).performClick();
		assertEquals(logo, ((TextView) main.findViewById(R.id.main_mine_text)).getCurrentTextColor());
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		// Moving the pager directly also recolours the tab labels, not just the bottom-bar clicks.
		assertEquals(logo, ((TextView) main.findViewById(R.id.main_order_text)).getCurrentTextColor());
		assertFalse(logo == ((TextView) main.findViewById(R.id.main_mine_text)).getCurrentTextColor());
		main.findViewById(R.id.main_navigation_page_layout).performClick();
		// Tiles and screens pair up by index; each click's intent is taken off the queue before
		// the next.
		int[] tiles = {R.id.main_page_card_text, R.id.main_page_product_text, R.id.main_page_performance_text,
				R.id.main_page_report_text, R.id.main_page_sign_layout, R.id.main_page_nurse_text};
		Class<?>[] screens = {CardListActivity.class, ProductListActivity.class, MineAchievementActivity.class,
				WorkReportListActivity.class, SignActivity.class, NurseListActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = mainScreen();
		// From the order tab, the first back only returns to the page tab, the second shows the
		// exit toast, and the third, within two seconds, finishes the screen.
		main.findViewById(R.id.main_navigation_order_layout).performClick();
		back(main);
		assertEquals(main.getResources().getColor(R.color.logo),
				((TextView) main.findViewById(R.id.main_page_text)).getCurrentTextColor());
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainScreenStartCleansOldLogsAndApks() throws Exception {
		File log = new File(PathUtils.getLogPath()), apks = new File(PathUtils.getApkRoot());
		log.mkdirs();
		apks.mkdirs();
		// Log names are epoch milliseconds: 8 × 86400000 ms puts this one eight days back, the
		// next one day back.
		File oldLog = new File(log, (System.currentTimeMillis() - 8 * 86400000L) + ".log");
		File newLog = new File(log, (System.currentTimeMillis() - 86400000L) + ".log");
		File oldApk = new File(apks, "eeapp_1.apk"), newApk = new File(apks, "eeapp_2.apk");
		for (File f : new File[] {oldLog, newLog, oldApk, newApk}) {
			f.createNewFile();
		}
		mainScreen();
		Intent clean = service(CacheManagerService.class);
		// The main screen queues the cleaning service with command 101; runService then executes
		// it.
		assertEquals(101, clean.getIntExtra("command", -1));
		runService(clean);
		// Polls the main looper until the old APK is gone, then checks that the old log went too
		// and that both newer files stayed.
		StandIn.await(() -> !oldApk.exists());
		assertFalse(oldLog.exists());
		assertTrue(newLog.exists() && newApk.exists());
		// The kept files are removed here so later tests start without them.
		newLog.delete();
		newApk.delete();
	}

	/** Downloads the APK the service intent names and returns the install Intent it then starts. */
	static Intent download(Intent service) throws Exception {
		// 100 is the command the download intent must carry.
		assertEquals(100, service.getIntExtra("cmd", -1));
		Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
		// Peeks rather than pops, so next() below still gets the install intent.
		StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		return install;
	}

	/** Runs an IntentService the way the system would, from the Intent the app started it with. */
	static void runService(Intent intent) {
		// Flags 0 and start id 1 stand for a single fresh start.
		Robolectric.buildService(CacheManagerService.class, intent).create().startCommand(0, 1);
	}

	/** The next service the app started that is of the given class. */
	static Intent service(Class<?> cls) {
		// Other services started before the wanted class are popped and discarded.
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!cls.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/**
	 * Pops the next started activity; null when none is queued, as the forced-exit round relies
	 * on.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Waits until the latest dialog exists and is shown, since update checks answer
	 * asynchronously.
	 */
	static Dialog awaitDialog() throws Exception {
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Logs in first so the main screen starts with a session.
	 */
	static MainActivity mainScreen() throws Exception {
		StandIn.login("wangfang", "123456");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the demo switch button so many times in quick succession. */
	private static void tap(Activity login, int times) {
		for (int i = 0; i < times; i++) login.findViewById(R.id.demo_switch_btn).performClick();
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private Activity splash() {
		// Idles the looper clock one second past creation, letting the splash's delayed start run.
		Activity splash = Robolectric.setupActivity(LoadingActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return splash;
	}

	private Activity loginScreen() {
		// Uses the same login_state extra as the test that closes the screen mid-login.
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_state", 1000)).setup().get();
	}

	private void newVersion(int code, boolean force) {
		update.addProperty("versionCode", code);
		// Version code 1 is named 1.0, any other 1.1, matching the dialog texts.
		update.addProperty("versionName", code == 1 ? "1.0" : "1.1");
		update.addProperty("forceUpdate", force);
	}
}
