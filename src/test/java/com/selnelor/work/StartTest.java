package com.selnelor.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selnelor.work.ui.LoadingActivity;
import com.selnelor.work.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The start: the launcher screen against the server stand-in, followed to the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void launcherLandsOnLoginScreen() throws Exception {
		StandIn.server();
		Activity splash = Robolectric.setupActivity(LoadingActivity.class);
		// One second on the looper clock lets the splash's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		StandIn.await(() -> splash.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Built from the splash's own intent so its extras reach the login screen.
		Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		System.out.println("Started on " + screen.getClass().getName());
		// Written to target/screens/start.png.
		StandIn.picture(screen, "start");
	}
}
