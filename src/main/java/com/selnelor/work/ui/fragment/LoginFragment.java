/*
 * Runs the login screen: it reads the account and password fields and checks that neither is
 * empty. It then builds a login request holding the push client id, a fresh random UUID and the
 * app version code, and posts it through a shared Volley queue while a loading dialog is shown.
 * Both the success and the error callback dismiss that dialog and pass the outcome to the hosting
 * LoginActivity, so the host must be a LoginActivity. The back key in the dialog, or destroying
 * the fragment, cancels the pending request.
 */
package com.selnelor.work.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.igexin.sdk.PushManager;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.user.LoginRequest;
import com.selnelor.work.entity.user.LoginResponse;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.LoginActivity;
import com.selnelor.work.ui.ResetPasswordActivity;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.UrlUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the same value as tag(), the class's simple name, and is used as the log tag.
     */
    private final String TAG = tag();

    private EditText usernameEdit;
    private EditText passwordEdit;

    /**
     * Kept so that cancelRequest can reach the most recent request from both the dialog's back-key
     * handler and onDestroy.
     */
    private JsonObjectRequest mLoginRequest;
    /**
     * Replaced on every login attempt, so the callbacks and onDestroy always act on the dialog
     * shown last.
     */
    private Dialog mLoadingDlg;

    private PrefManager mPrefManager;

    public static String tag() {
        return LoginFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        usernameEdit = (EditText) v.findViewById(R.id.login_user_edit);
        passwordEdit = (EditText) v.findViewById(R.id.login_password_edit);
        Button switchBtn = (Button) v.findViewById(R.id.login_switch_reset_btn);
        switchBtn.setOnClickListener(this);
        Button loginBtn = (Button) v.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);

        // Prefills the username with the saved account; an empty saved value leaves the field as
        // inflated.
        mPrefManager = PrefManager.getInstance(getActivity().getApplicationContext());
        String user = mPrefManager.getAccount();
        if (!TextUtils.isEmpty(user)) {
            usernameEdit.setText(user);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_switch_reset_btn:
                resetPassword();
                break;
        }
    }

    private void resetPassword() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ResetPasswordActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private void login() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The client id is fetched before validation, so it is read even when the input is
        // rejected.
        String clientId = PushManager.getInstance().getClientid(getActivity().getApplicationContext());
        // The username is checked first, so if both fields are empty only the account error is
        // shown.
        if (TextUtils.isEmpty(username)) {
            ((LoginActivity) getActivity()).showMsg(R.string.login_account_error);
        } else if (TextUtils.isEmpty(password)) {
            ((LoginActivity) getActivity()).showMsg(R.string.login_password_error);
        } else {
            // A new UUID is generated on every attempt, so repeated logins send different values.
            String uuid = UUID.randomUUID().toString();
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setAccount(username);
            loginRequest.setPassword(password);
            loginRequest.setClientId(clientId);
            loginRequest.setUUID(uuid);
            loginRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity()));

            // The dialog is created before the request is queued, so mLoadingDlg is already set
            // when a callback dismisses it.
            showLoadingDlg(getString(R.string.login_logining));
            try {
                requestLogin(loginRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestLogin(final LoginRequest loginRequest) throws JSONException {
        Log.d(TAG, "requestLogin : " + loginRequest);
        mLoginRequest = new JsonObjectRequest(UrlUtils.getLoginUrl(), loginRequest.toJsonObj(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed first, so it closes whatever the parsed response
                // contains.
                mLoadingDlg.dismiss();
                // The parsed response and the original request go to the host together, so the
                // host sees the account that was sent.
                LoginResponse loginResponse = (LoginResponse) WMHJsonParser.formJson(response, LoginResponse.class);
                Log.d(TAG, "requestLogin : " + response.toString());
                ((LoginActivity) getActivity()).onLoginReponse(loginResponse, loginRequest);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Error details are only logged; the user gets a generic failure message.
                mLoadingDlg.dismiss();
                Log.d(TAG, "requestLogin:onErrorResponse=" + error);
                ((LoginActivity) getActivity()).showMsg(R.string.login_failure_notice);
            }
        });
        // Queued on the application-wide loader, so the response arrives later through the
        // listeners above.
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mLoginRequest);
    }

    private void showLoadingDlg(String content) {
        mLoadingDlg = new Dialog(getActivity(), R.style.SelneLorLoadingDialog);
        mLoadingDlg.setContentView(R.layout.dlg_loding);
        // Because the default back-key cancel is off, the key listener below is the only back-key
        // path, which lets it cancel the request as well as close the dialog.
        mLoadingDlg.setCancelable(false);
        mLoadingDlg.setCanceledOnTouchOutside(false);
        mLoadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 makes a held back key act once, not on each repeat.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    Log.d(TAG, "showLoadingDlg : onKey");
                    cancelRequest();
                    dialog.dismiss();
                }
                return false;
            }
        });
        ImageView loadingImage = (ImageView) mLoadingDlg.findViewById(R.id.dlg_loading_image);
        loadingImage.setImageResource(R.drawable.loading);
        // The cast needs the loading drawable to be an AnimationDrawable; starting it runs the
        // frame animation.
        AnimationDrawable animDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animDrawable.start();

        TextView textView = (TextView) mLoadingDlg.findViewById(R.id.dlg_content_text);
        textView.setText(content);
        mLoadingDlg.show();
    }

    @Override
    public void onDestroy() {
        // Cancelling before dismissing stops a late callback from touching the dialog or the
        // activity after destroy.
        cancelRequest();
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
        super.onDestroy();
    }

    private void cancelRequest() {
        // The request is null until the first login, and a request already cancelled by the back
        // key is skipped.
        if (mLoginRequest != null && !mLoginRequest.isCanceled()) {
            mLoginRequest.cancel();
        }
    }
}
