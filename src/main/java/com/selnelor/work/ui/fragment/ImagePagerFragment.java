/*
 * Shows one page of an image carousel and opens the full gallery when tapped. Each page receives
 * the whole URL list and its own index through getInstance. It loads the image at that index via
 * the shared Volley ImageLoader and tracks the outcome in mLoadState. A tap after a failed load
 * retries it; any other tap starts ImageGalleryActivity with the same list and index, so the
 * gallery opens on the same image.
 */
package com.selnelor.work.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.selnelor.eeapp.R;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.ui.ImageGalleryActivity;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

public class ImagePagerFragment extends Fragment implements ImageLoader.ImageListener, View.OnClickListener {

    /**
     * Position in mImageUrls; it must be a valid index, since get throws otherwise.
     */
    private int mIndex;
    private ArrayList<String> mImageUrls;
    private ImageView mImageView;
    private NetworkImageView imageView;
    /**
     * 0 while loading or showing the placeholder, 1 once a bitmap is shown, -1 after a failed
     * load; only -1 changes what a tap does.
     */
    private int mLoadState = 0;
    private ImageLoader.ImageContainer mImageContainer;

    /**
     * The full list is stored alongside the index because a tap forwards both to the gallery.
     */
    public static ImagePagerFragment getInstance(ArrayList<String> imageUrls, int index) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("image_urls", imageUrls);
        arguments.putInt("image_index", index);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = getArguments().getInt("image_index");
        mImageUrls = getArguments().getStringArrayList("image_urls");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager_image, null);
        mImageView = (ImageView)rootView.findViewById(R.id.pager_image);
        mImageView.setOnClickListener(this);
        ImageLoader imageLoader = WMHImageLoader.getInstance(getActivity()).getImageLoader();
        // Loads only the URL at mIndex. The container is kept so onDestroyView can cancel the
        // request.
        mImageContainer = imageLoader.get(UrlUtils.getImageUrl(mImageUrls.get(mIndex)), this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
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
        // A null bitmap can arrive immediately when the image is not cached yet; the default
        // drawable stands in until the bitmap follows.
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
        // After a failed load a tap retries instead of opening the gallery. Example: with
        // mLoadState -1 a tap reloads; with 0 or 1 it launches ImageGalleryActivity.
        if (-1 == mLoadState) {
            ImageLoader imageLoader = WMHImageLoader.getInstance(getActivity()).getImageLoader();
            mImageContainer = imageLoader.get(UrlUtils.getImageUrl(mImageUrls.get(mIndex)), this);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ImageGalleryActivity.class);
            // The extras use the same keys as this fragment's arguments, "image_index" and
            // "image_urls".
            intent.putExtra("image_index", mIndex);
            intent.putExtra("image_urls", mImageUrls);
            getActivity().startActivity(intent);
            // Slides the gallery in from the right while this screen fades out.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
        }
    }

}
