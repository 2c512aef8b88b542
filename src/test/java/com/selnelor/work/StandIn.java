package com.selnelor.work;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selnelor.stub.StoreServer;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.UrlUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Test helpers: the server stand-in, the app's session, the main looper and pictures of screens. */
public final class StandIn {
	private static StoreServer server;

	/** Starts the server stand-in once, points the app at it, and forgets the last test's singletons. */
	public static StoreServer server() throws Exception {
		if (server == null) {
			server = StoreServer.start();
		}
		UrlUtils.MY_IP = "http://127.0.0.1";
		UrlUtils.MY_PORT = String.valueOf(server.port());
		Field prefs = PrefManager.class.getDeclaredField("mPrefManager");
		prefs.setAccessible(true);
		prefs.set(null, null);
		Field images = WMHImageLoader.class.getDeclaredField("mIconLoader");
		images.setAccessible(true);
		images.set(null, null);
		return server;
	}

	/** Logs in on the stand-in as the login screen does, and stores the session it leaves. */
	public static void login(String account, String password) throws Exception {
		String uuid = UUID.randomUUID().toString();
		HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.getLoginUrl()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"account\":\"" + account + "\",\"password\":\"" + password + "\",\"uuid\":\"" + uuid + "\"}")
					.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"200\""));
		PrefManager prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveAccount(account);
		prefs.saveUUID(uuid);
		prefs.saveLoginState(true);
	}

	/** Runs the main looper, where Volley answers, until the condition holds (10 s at most). */
	public static void await(Callable<Boolean> done) throws Exception {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			looper.poll(50);
			looper.idle();
		}
	}

	/** Lets ms pass on the main looper's clock (delayed starts, Volley's batched image replies); true, for use in conditions. */
	public static boolean idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return true;
	}

	/** As await, letting 100 ms pass each round for the screens' delayed starts and the image loader. */
	public static void awaitTicking(Callable<Boolean> done) throws Exception {
		await(() -> idle(100) && done.call());
	}

	/** Runs the main looper for two seconds of real time, long enough for the stand-in's replies. */
	public static void settle() throws Exception {
		long until = System.currentTimeMillis() + 2000;
		awaitTicking(() -> System.currentTimeMillis() > until);
	}

	/** Saves a picture of the activity's window as target/screens/NAME.png. */
	public static void picture(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts a view shows, joined with "|": of each visible TextView under it, and of every row a list's adapter makes. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) sb.append(text(a.getView(i, null, (ViewGroup) v)));
		} else if (v.getVisibility() != View.VISIBLE) {
			return "";
		} else if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
