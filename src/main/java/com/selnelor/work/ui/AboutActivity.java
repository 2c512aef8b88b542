/*
 * Screen whose toolbar back arrow and hardware back key both close it through goBack, using a
 * fade-in and slide-out-right transition; onCreate fills in the name and version text views.
 */
package com.selnelor.work.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnelor.eeapp.R;

/**
 * Shows the app name and the installed version, both read from the package info.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        PackageManager pm = getPackageManager();
        ((TextView) findViewById(R.id.about_app_name)).setText(getApplicationInfo().loadLabel(pm));
        // getPackageInfo throws the checked NameNotFoundException; if it is thrown, the version
        // view keeps its layout text.
        try {
            // versionName becomes the single argument to the setting_current_version format
            // string.
            String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(
                    String.format(getString(R.string.setting_current_version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * overridePendingTransition must follow finish so that it replaces the default exit animation.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matching only ACTION_DOWN and returning true consumes the key, so the default back
        // handling does not also finish the activity with its own animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
