/*
 * Lets a user change their password. resetPwd checks the old, new and confirmation fields in that
 * order, fills one reused request object with the stored account, the passwords and the app
 * version code, and hands it to requestReset. requestReset shows a non-cancelable loading dialog,
 * then queues a JSON request whose listeners dismiss the dialog and act on the response code. The
 * pending request is kept in a field so that onDestroy, or back pressed inside the dialog, can
 * cancel it.
 */
package com.selnelor.work.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.user.ResetPasswordRequest;
import com.selnelor.work.entity.user.ResetPasswordResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

    private final String TAG = ResetPasswordActivity.class.getSimpleName();

    private TextView mTitle;

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    /**
     * One request object is reused; each submit overwrites all of its fields before it is sent.
     */
    private ResetPasswordRequest mResetPassword;

    /**
     * A new dialog is created for every request, and this field points at the latest one.
     */
    private Dialog mLoadingDlg;
    private PrefManager mPrefManager;
    /**
     * Kept so cancelRequest can cancel the in-flight request; it is set to null after a cancel.
     */
    private WMHJsonRequest mJsonRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_reset_password);

        mPrefManager = PrefManager.getInstance(getApplicationContext());

        mTitle = (TextView) findViewById(R.id.login_detail_title_text);
        findViewById(R.id.login_detail_left_action_btn).setOnClickListener(this);
        mOldPassword = (EditText) findViewById(R.id.login_reset_password_old_edit);
        mNewPassword = (EditText) findViewById(R.id.login_reset_password_new_edit);
        mConfirmPassword = (EditText) findViewById(R.id.login_reset_password_confirm_edit);
        ((Button) findViewById(R.id.login_reset_btn)).setOnClickListener(this);

        mResetPassword = new ResetPasswordRequest();

        init();
    }

    private void init() {
        mTitle.setText(R.string.login_reset_password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling in onDestroy means a late response cannot run its listeners against a
        // destroyed activity; any dialog still showing is then dismissed.
        cancelRequest();
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_detail_left_action_btn:
                goBack();
                break;
            case R.id.login_reset_btn:
                resetPwd();
                break;
        }
    }

    private void resetPwd() {
        String oldPwd = mOldPassword.getText().toString();
        // The first field that fails shows its own message and stops, so no request is sent. For
        // example, old "a", new "b" and confirm "c" passes the first two checks and shows
        // login_new_error.
        if (TextUtils.isEmpty(oldPwd))
        {
            showMsg(R.string.login_old_error);
            return;
        }

        String pwd1 = mNewPassword.getText().toString();
        if (TextUtils.isEmpty(pwd1))
        {
            showMsg(R.string.login_new_empty);
            return;
        }
        String pwd2 = mConfirmPassword.getText().toString();
        // An empty confirmation and a mismatched one get the same message.
        if (TextUtils.isEmpty(pwd2) || !pwd2.equals(pwd1))
        {
            showMsg(R.string.login_new_error);
            return;
        }

        // The account comes from stored preferences, not from user input.
        mResetPassword.setAccount(mPrefManager.getAccount());
        mResetPassword.setOldpwd(oldPwd);
        mResetPassword.setNewpwd1(pwd1);
        mResetPassword.setNewpwd2(pwd2);
        mResetPassword.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        try {
            requestReset(mResetPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog before the request body is built. The method is synchronized on the
     * activity.
     */
    private synchronized void requestReset(ResetPasswordRequest resetRequest) throws JSONException {
        showLoadingDlg(getString(R.string.password_resetting));
        Log.d(TAG, "requestLogin : " + resetRequest);
        mJsonRequest = new WMHJsonRequest(UrlUtils.getResetPasswordUrl(),
                resetRequest.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // Both listeners dismiss the dialog first, so it never stays up after a reply or
                // an error.
                mLoadingDlg.dismiss();
                ResetPasswordResponse response = WMHJsonParser.formJson(json, ResetPasswordResponse.class);
                Log.d(TAG, "requestReset : " + json.toString());
                // On "200" a success toast is shown and the screen closes.
                if ("200".equals(response.getCode())) {
                    showMsg(R.string.login_reset_succeed);
                    finish();
                } else if ("202".equals(response.getCode())) {
                    // On "202" the user is sent to LoginActivity and this screen closes; other
                    // codes show the server's message and leave the form open for another try.
                    showMsg(R.string.login_status_error);
                    loginOut();
                    finish();
                } else {
                    showMsg(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDlg.dismiss();
                Log.d(TAG, "requestReset:onErrorResponse=" + error);
                showMsg(R.string.login_reset_net_error);
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, mPrefManager.getLocalUUID());
        WMHNetworkLoader.getInstance(getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    public void loginOut() {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        // The login_state value is always 1001 here, while the other screens take it as an
        // argument.
        data.putExtra("login_state", 1001);
        startActivity(data);
    }

    private void cancelRequest() {
        // The check on isCanceled and the nulling afterwards make repeated calls harmless: a
        // second call finds nothing left to cancel.
        if (mJsonRequest != null && !mJsonRequest.isCanceled()) {
            mJsonRequest.cancel();
            mJsonRequest = null;
        }
    }

    private void showLoadingDlg(String content) {
        mLoadingDlg = new Dialog(this, R.style.SelneLorLoadingDialog);
        mLoadingDlg.setContentView(R.layout.dlg_loding);
        // The dialog cannot be dismissed by touch or by default cancel; the only way out is the
        // key listener below.
        mLoadingDlg.setCancelable(false);
        mLoadingDlg.setCanceledOnTouchOutside(false);
        mLoadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event, with repeat count 0, cancels the request and closes
                // the dialog. Returning false passes the key on, but setCancelable(false) keeps
                // the dialog's own handling from cancelling it again.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    cancelRequest();
                    dialog.dismiss();
                }
                return false;
            }
        });
        ImageView loadingImage = (ImageView) mLoadingDlg.findViewById(R.id.dlg_loading_image);
        loadingImage.setImageResource(R.drawable.loading);
        AnimationDrawable animDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animDrawable.start();
        ((TextView) mLoadingDlg.findViewById(R.id.dlg_content_text)).setText(content);
        mLoadingDlg.show();
    }

    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
