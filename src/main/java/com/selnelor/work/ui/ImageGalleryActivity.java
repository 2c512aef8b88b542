/*
 * Full-screen image pager. The caller passes a list of image URLs under EXTRA_IMAGES and a start
 * position under EXTRA_INDEX, the adapter makes one page per URL, and a circle indicator is bound
 * to the pager to show and set the current page. Without the URL list the screen shows a data
 * error and closes, and back plays the same fade and slide exit as the detail screens.
 */
package com.selnelor.work.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.ui.adapter.ImageGalleryAdapter;
import com.selnelor.work.ui.view.CirclePageIndicator;
import com.selnelor.work.ui.view.imagebrowser.GalleryViewPager;

import java.util.ArrayList;

public class ImageGalleryActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Extra keys callers must use when starting this screen.
     */
    public static final String EXTRA_IMAGES = "image_urls";
    public static final String EXTRA_INDEX = "image_index";

    private ArrayList<String> mImageUrls;
    /**
     * Stays 0, the first image, when the intent has no index extra.
     */
    private int mIndex = 0;
    private GalleryViewPager mImagePager;
    private CirclePageIndicator mPageIndicator;
    private ImageGalleryAdapter mGalleryAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        if (getIntent() != null) {
            // Null when the extra is absent, which sends onCreate to the error branch below.
            mImageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
            mIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        }
        if (mImageUrls == null) {
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mGalleryAdapter = new ImageGalleryAdapter(getSupportFragmentManager(), mImageUrls);
            mImagePager = (GalleryViewPager) findViewById(R.id.image_pager);
            mImagePager.setAdapter(mGalleryAdapter);
            // Keeps one page on each side of the current one alive.
            mImagePager.setOffscreenPageLimit(1);
            mPageIndicator = (CirclePageIndicator) findViewById(R.id.gallery_pager_indicator);
            mPageIndicator.setViewPager(mImagePager);
            mPageIndicator.setSnap(true);
            // Applied after setViewPager, so the indicator is already bound to the pager when the
            // start page is chosen.
            mPageIndicator.setCurrentItem(mIndex);
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is consumed, so both exits share goBack's animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
    }
}
