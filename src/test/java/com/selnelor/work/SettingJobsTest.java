/*
 * Exercises the settings screen reached from the Mine tab of the main screen: version and cache
 * size, clearing the cache, checking for and downloading an update, About, logout, changing the
 * password, and a session the server no longer holds. Helpers from StartJobsTest find started
 * services and screens, run services and fill fields. Tests change the server's employee password
 * and update record, and may write the version 2 APK. restore() puts these back after each test,
 * because the tests edit the data of the StoreServer obtained from StandIn.server(). settings()
 * and resetScreen() open their screens the same way for every test.
 */
package com.selnelor.work;

import static com.selnelor.work.StartJobsTest.awaitDialog;
import static com.selnelor.work.StartJobsTest.next;
import static com.selnelor.work.StartJobsTest.service;
import static com.selnelor.work.StartJobsTest.setText;
import static com.selnelor.work.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnelor.eeapp.R;
import com.selnelor.stub.StoreServer;
import com.selnelor.work.service.CacheManagerService;
import com.selnelor.work.service.FileDownloadService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.AboutActivity;
import com.selnelor.work.ui.LoginActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.ResetPasswordActivity;
import com.selnelor.work.ui.SettingActivity;
import com.selnelor.work.ui.WmhActivity;
import com.selnelor.work.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/** Settings from the Mine tab: cache, update check, About, logout, change password; a lost session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingJobsTest {
	/**
	 * Kept for restore(), which edits the same data the tests change.
	 */
	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WmhActivity.PERMISSIONS_STORAGE);
	}

	@After
	public void restore() {
		// Puts back the password that changedPasswordThenLogsIn replaces and the version 1 update
		// record that checkUpdateSaysLatestOrDownloadsNewer raises to 2. It also deletes the APK
		// that the download writes.
		server.find("employees", "account", "wangfang").addProperty("password", "123456");
		server.data.getAsJsonObject("update").addProperty("versionCode", 1);
		server.data.getAsJsonObject("update").addProperty("versionName", "1.0");
		new File(PathUtils.getApkPath(2)).delete();
	}

	@Test
	public void settingsShowVersionAndCacheSizeAndClearIt() throws Exception {
		File root = new File(PathUtils.getAppRoot());
		if (root.exists()) {
			// Deletes the deepest paths first: reverse order puts children before their parent
			// directory, since File.delete only removes an empty directory.
			Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		File cached = new File(PathUtils.getCachePath(), "page.bin");
		cached.getParentFile().mkdirs();
		// 2048 zero bytes give a cache size of 2048 / 1024 = 2.00KB, the text awaited below.
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity settings = settings();
		assertEquals("当前版本 1.0", shown(settings, R.id.setting_current_version));
		// The start that the settings screen made carries command 100; running it fills in the
		// size text.
		Intent calc = service(CacheManagerService.class);
		assertEquals(100, calc.getIntExtra("command", -1));
		StartJobsTest.runService(calc);
		StandIn.await(() -> "2.00KB".equals(shown(settings, R.id.setting_clean_state_text)));
		settings.findViewById(R.id.setting_clear_layout).performClick();
		Dialog dlg = awaitDialog();
		assertEquals("确定要清除缓存吗？", text(dlg, R.id.dlg_content_text));
		// Confirming starts the service again, with command 102; running that start deletes the
		// cached file and shows the done text.
		dlg.findViewById(R.id.btn_dlg_ok).performClick();
		Intent clean = service(CacheManagerService.class);
		assertEquals(102, clean.getIntExtra("command", -1));
		StartJobsTest.runService(clean);
		StandIn.await(() -> "清除完成".equals(shown(settings, R.id.setting_clean_state_text)));
		assertFalse(cached.exists());
	}

	@Test
	public void checkUpdateSaysLatestOrDownloadsNewer() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.setting_check_update_layout).performClick();
		// The server's update record is still at version 1, so this check shows only a toast and
		// no dialog.
		StandIn.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject update = server.data.getAsJsonObject("update");
		// Raising the server's version to 2 makes the next check offer the update in a dialog
		// naming version 1.1.
		update.addProperty("versionCode", 2);
		update.addProperty("versionName", "1.1");
		settings.findViewById(R.id.setting_check_update_layout).performClick();
		Dialog dlg = awaitDialog();
		assertEquals("发现新版本 1.1，是否立即更新？", text(dlg, R.id.dlg_content_text));
		dlg.findViewById(R.id.btn_dlg_ok).performClick();
		// The download started by confirming ends in an install intent for the APK file of version
		// 2.
		Intent install = StartJobsTest.download(service(FileDownloadService.class));
		assertEquals(Uri.fromFile(new File(PathUtils.getApkPath(2))), install.getData());
	}

	@Test
	public void aboutShowsAppAndVersion() throws Exception {
		settings().findViewById(R.id.setting_about_layout).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, next()).setup().get();
		assertEquals("门店员工", shown(about, R.id.about_app_name));
		assertEquals("当前版本 1.0", shown(about, R.id.about_version));
	}

	@Test
	public void logoutReturnsToLoginAndClearsSession() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.setting_loginout_btn).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logout starts the login screen with state 1002, clears the stored login and closes
		// settings.
		assertEquals(1002, login.getIntExtra("login_state", -1));
		assertFalse(PrefManager.getInstance(settings).isLogined());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void changePasswordChecksFieldsAndOldPassword() throws Exception {
		Activity reset = resetScreen();
		// The checks run in this order and stop at the first failure: empty old password, empty
		// new one, mismatched new ones. Only the last case reaches the server.
		submit(reset, "", "", "");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		submit(reset, "123456", "", "");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		submit(reset, "123456", "abc123", "abc124");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		submit(reset, "111111", "abc123", "abc123");
		// A wrong old password is known only from the server reply, so its toast is awaited and
		// the screen stays open.
		StandIn.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void changedPasswordThenLogsIn() throws Exception {
		Activity reset = resetScreen();
		submit(reset, "123456", "abc123", "abc123");
		// The screen closes once the server accepts the change; the new password is then stored on
		// the server and works for login.
		StandIn.await(reset::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", server.find("employees", "account", "wangfang").get("password").getAsString());
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(reset, LoginActivity.class).putExtra("login_state", 1002)).setup().get();
		setText(login, R.id.login_password_edit, "abc123");
		login.findViewById(R.id.login_btn).performClick();
		StandIn.await(login::isFinishing);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void lostSessionReturnsToLoginWithState1001() throws Exception {
		Activity reset = resetScreen();
		PrefManager prefs = PrefManager.getInstance(reset);
		String old = prefs.getLocalUUID();
		// Logging in again gives the server a new session. Putting back the old local UUID leaves
		// the app holding a session the server no longer has.
		StandIn.login("wangfang", "123456");
		prefs.saveUUID(old);
		submit(reset, "123456", "abc123", "abc123");
		StandIn.await(reset::isFinishing);
		// The server rejects the change, so the password stays as it was and the login screen is
		// started with state 1001.
		assertEquals("登录状态已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		Intent intent = next();
		assertEquals(1001, intent.getIntExtra("login_state", -1));
		assertEquals("123456", server.find("employees", "account", "wangfang").get("password").getAsString());
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		setText(login, R.id.login_password_edit, "123456");
		login.findViewById(R.id.login_btn).performClick();
		StandIn.await(login::isFinishing);
		assertTrue(prefs.isLogined());
		// Logging in from state 1001 stores a new UUID and starts no further screen, as the null
		// next start shows.
		assertFalse(old.equals(prefs.getLocalUUID()));
		assertEquals(null, next());
	}

	private SettingActivity settings() throws Exception {
		MainActivity main = StartJobsTest.mainScreen();
		// Takes a cache service start before the Mine tab is opened, so the start the tests read
		// afterwards is the one made by settings.
		service(CacheManagerService.class);
		main.findViewById(R.id.main_navigation_mine_layout).performClick();
		main.findViewById(R.id.mine_setting_layout).performClick();
		return Robolectric.buildActivity(SettingActivity.class, next()).setup().get();
	}

	private Activity resetScreen() throws Exception {
		settings().findViewById(R.id.setting_reset_password_layout).performClick();
		Intent intent = next();
		assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
	}

	/**
	 * Fills the old, new and confirm fields, then submits; an empty string leaves that field
	 * blank.
	 */
	private static void submit(Activity reset, String old, String pwd1, String pwd2) {
		setText(reset, R.id.login_reset_password_old_edit, old);
		setText(reset, R.id.login_reset_password_new_edit, pwd1);
		setText(reset, R.id.login_reset_password_confirm_edit, pwd2);
		reset.findViewById(R.id.login_reset_btn).performClick();
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
