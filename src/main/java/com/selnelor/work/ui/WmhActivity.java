/*
 * Base activity for screens that need storage access. It holds the two storage permissions and can
 * show a confirm dialog whose OK button opens the system settings page for this app, so the user
 * can grant access by hand. When the user returns, the result arrives in onActivityResult with the
 * caller's request code.
 */
package com.selnelor.work.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.eeapp.R;

public class WmhActivity extends AppCompatActivity {

    public final int REQUEST_STORAGE = 500;
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Shows the notice in the dlg_confirm layout with OK and cancel labels from the
     * permission-settings strings. Only OK leads on to requestSetPermissions, passing requestCode
     * through unchanged.
     */
    public void showRequestPermissionsDlg(String notice, final int requestCode){
        final Dialog dialog = new Dialog(this, R.style.SelneLorDialog);
        dialog.setContentView(R.layout.dlg_confirm);

        // One listener serves both buttons and tells them apart by view id; both paths dismiss the
        // dialog first.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dlg_ok:
                        dialog.dismiss();
                        requestSetPermissions(requestCode);
                        break;
                    case R.id.btn_dlg_cancel:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        // The back key closes the dialog like cancel does, but a tap outside it does nothing, so
        // the user must choose explicitly.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView content = (TextView) dialog.findViewById(R.id.dlg_content_text);
        content.setText(notice);
        Button ok = (Button) dialog.findViewById(R.id.btn_dlg_ok);
        ok.setOnClickListener(clickListener);
        ok.setText(R.string.permissions_setting_dlg_ok_btn);
        Button cancel = (Button) dialog.findViewById(R.id.btn_dlg_cancel);
        cancel.setOnClickListener(clickListener);
        cancel.setText(R.string.permissions_setting_dlg_cancel_btn);
        dialog.show();
    }

    private void requestSetPermissions(int requestCode){
        // A "package" URI built from this app's package name points the details screen at this app
        // rather than at the settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started for a result so the returning user lands in onActivityResult with the same
        // requestCode that was given to the dialog.
        startActivityForResult(intent, requestCode);
    }
}
