/*
 * Shows one image at full screen in a zoomable TouchImageView and loads it through the shared
 * Volley ImageLoader from WMHImageLoader. getInstance stores the URL in the arguments, onCreate
 * reads it back, and onCreateView starts the load with this fragment as listener. mLoadState
 * records the outcome of the listener callbacks, and a tap on the image retries the load only
 * after a failure. onDestroyView cancels the pending load.
 */
package com.selnelor.work.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.ui.view.imagebrowser.TouchImageView;
import com.selnelor.work.utils.UrlUtils;

public class ImageGalleryFragment extends Fragment implements ImageLoader.ImageListener, View.OnClickListener {
    private String mImageUrl;
    private TouchImageView mImageView;
    /**
     * 0 while loading or showing the placeholder, 1 once a bitmap is shown, -1 after an error.
     */
    private int mLoadState = 0;
    private ImageLoader.ImageContainer mImageContainer;

    /**
     * The URL is passed as an argument so it is still there when the system recreates the
     * fragment.
     */
    public static ImageGalleryFragment getInstance(String imageUrl) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("image_url", imageUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments().getString("image_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_image, null);
        mImageView = (TouchImageView)rootView.findViewById(R.id.gallery_image);
        mImageView.setOnClickListener(this);
        mImageView.setMaxScale(3.0f);
        ImageLoader imageLoader = WMHImageLoader.getInstance(getActivity()).getImageLoader();
        // The URL is passed through UrlUtils.getImageUrl before loading. The container is kept so
        // onDestroyView can cancel the request.
        mImageContainer = imageLoader.get(UrlUtils.getImageUrl(mImageUrl), this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops callbacks from reaching a view that no longer exists.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Drawable drawable = getResources().getDrawable(R.drawable.main_page_adv_fail);
        mImageView.setImageDrawable(drawable);
        mLoadState = -1;

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's ImageLoader may call this at once with a null bitmap when the image is not
        // cached, so the default drawable stands in until a second call brings the bitmap.
        if (response.getBitmap() != null) {
            mLoadState = 1;
            mImageView.setImageBitmap(response.getBitmap());
        } else {
            mLoadState = 0;
            Drawable drawable = getResources().getDrawable(R.drawable.main_page_adv_default);
            mImageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing unless the last load failed; it then issues the same request again
        // with this fragment as listener.
        if (-1 == mLoadState) {
            ImageLoader imageLoader = WMHImageLoader.getInstance(getActivity()).getImageLoader();
            mImageContainer = imageLoader.get(UrlUtils.getImageUrl(mImageUrl), this);
        }
    }

}
