/*
 * Login screen host that requires an int "login_state" extra; without it, it shows an error toast
 * and finishes at once. onLoginReponse takes a server reply together with the request that
 * produced it. On code "200" it saves the account, password, UUID, client id and a logged-in flag
 * to preferences, opens the main screen for states 1000 and 1002, and finishes. Any other code
 * shows the server's message and keeps the screen open. A hidden button toggles a demo mode after
 * five quick taps.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.SelneLorApp;
import com.selnelor.work.entity.user.LoginRequest;
import com.selnelor.work.entity.user.LoginResponse;
import com.selnelor.work.storage.DBManager;
import com.selnelor.work.storage.PrefManager;

public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	private long clickTime = 0;
	private int clickCount = 0;

	private FragmentManager mFragmentManager;

	private PrefManager mPrefManager;
	private DBManager mDBManager;

	private int mState;

	private Button mSwitchDemoBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		if (getIntent() != null) {
			mState = getIntent().getIntExtra("login_state", -1);
		}

		// -1 is the default when the extra is missing; in that case the later fields stay null, so
		// nothing else may run before the finish takes effect.
		if (-1 == mState) {
			showMsg(R.string.data_error);
			finish();
		} else {
			mSwitchDemoBtn = (Button) findViewById(R.id.demo_switch_btn);
			mSwitchDemoBtn.setOnClickListener(this);

			mDBManager = DBManager.getInstance(getApplicationContext());
			mPrefManager = PrefManager.getInstance(getApplicationContext());
			mFragmentManager = getSupportFragmentManager();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Exposes the launch state to other code that holds this activity.
	 */
	public int getState() {
		return mState;
	}

	public void startMainAct() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	public void onLoginReponse(LoginResponse response, LoginRequest request) {
		if ("200".equals(response.getCode())) {
			onSuccess(request);
		} else {
			showMsg(response.getMsg());
		}
	}

	private void onSuccess(LoginRequest requestBase) {
		saveLoginData(requestBase);
		// State 1001, used when a session is rejected on the project detail screen, saves the
		// login and finishes without opening the main screen, returning to the screen below.
		if (1000 == mState) {
			startMainAct();
		} else if (1002 == mState) {
			startMainAct();
		}

		finish();
	}

	private synchronized void saveLoginData(LoginRequest requestBase) {
		mPrefManager.saveAccount(requestBase.getAccount());
		mPrefManager.savePassword(requestBase.getPassword());
		mPrefManager.saveUUID(requestBase.getUUID());
		mPrefManager.saveLoginState(true);
		mPrefManager.saveClientId(requestBase.getClientId());
	}

	public void showMsg(int resId) {
		showMsg(getString(resId));
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.demo_switch_btn:
			switchDemo();
			break;
		default:
			break;
		}
	}

	// The fifth tap in a row, each within 2 seconds of the last, switches between the demo and
	// the production server; a slower tap starts the count again at 1.
	private void switchDemo() {
		if ((System.currentTimeMillis() - clickTime) > 2000) {
			clickCount = 1;
		} else {
			clickCount++;
		}
		clickTime = System.currentTimeMillis();
		if (clickCount == 5) {
			clickCount = 0;
			SelneLorApp.isDemo = !SelneLorApp.isDemo;
			// The new mode is kept both in the static flag on the application class and in
			// preferences.
			mPrefManager.setDemo(SelneLorApp.isDemo);
			showMsg(SelneLorApp.isDemo ? R.string.demo_switch_on : R.string.demo_switch_off);
		}
	}
}
