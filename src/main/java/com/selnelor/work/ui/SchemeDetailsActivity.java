package com.selnelor.work.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.scheme.SchemeEntity;
import com.selnelor.work.utils.UrlUtils;

/**
 * Shows one scheme's detail page (the "customer_scheme_data" extra put by SchemeActivity) in a
 * WebView. schemeUrl is a path on the server, like the other image and page paths.
 */
public class SchemeDetailsActivity extends AppCompatActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme_details);
        SchemeEntity scheme = getIntent().getParcelableExtra("customer_scheme_data");
        Toolbar toolbar = (Toolbar) findViewById(R.id.scheme_details_toolbar);
        toolbar.setTitle(scheme.getTitle());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mWebView = (WebView) findViewById(R.id.scheme_details_webview);
        // Links inside the page open in this WebView rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(UrlUtils.getWebUrl(scheme.getSchemeUrl()));
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
