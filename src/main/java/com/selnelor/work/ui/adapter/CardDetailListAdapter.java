/*
 * Lists a card's contents as rows of three kinds: section dividers, projects and products, each a
 * Parcelable Row subclass held in the list given to the constructor. getItemViewType picks the
 * kind from the row's class, and getView hands each position to a per-kind builder. Each builder
 * inflates its own layout once, caches the child views in a holder stored as the view's tag, then
 * binds the row's data. Project and product rows also load a logo through the shared
 * WMHImageLoader, first cancelling any load still pending on a recycled view.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.card.CardProductEntity;
import com.selnelor.work.entity.card.CardProjectEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class CardDetailListAdapter extends BaseAdapter {
    /**
     * These are the values getItemViewType returns, and ListView uses them as indexes into its
     * recycled-view pools, so they must stay between 0 and MAX_TYPE - 1.
     */
    public static final int TYPE_DIVIDER = 0;
    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_PRODUCT = 2;
    /**
     * Must equal the number of distinct type values; adding a type constant of 3 or more without
     * raising this would break view recycling.
     */
    private final int MAX_TYPE = 3;
    /**
     * The field holds the caller's list itself, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    private ArrayList<Row> mItems;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mTimesFormat;
    private String mPriceFormat;
    private String mPVFormat;

    public CardDetailListAdapter(Context context, ArrayList<Row> items) {
        mContext = context;
        mItems = items;
        mInflater = LayoutInflater.from(context);
        // Format strings are read once here, so getView does not look them up for every row; the
        // price format is applied to both project and product rows.
        mTimesFormat = mContext.getString(R.string.card_left_times);
        mPriceFormat = mContext.getString(R.string.card_left_price);
        mPVFormat = mContext.getString(R.string.card_left_pv);
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is neither a ProjectItem nor a ProductItem falls to TYPE_DIVIDER, and
        // getDividerView then casts it to DividerItem, so every other row in the list must be a
        // DividerItem.
        return getItem(position) instanceof ProjectItem ? TYPE_PROJECT : (getItem(position) instanceof ProductItem ? TYPE_PRODUCT
                : TYPE_DIVIDER);
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Divider rows return false, so the ListView does not let them be clicked or selected,
        // while project and product rows can be.
        return TYPE_PROJECT == getItemViewType(position) || TYPE_PRODUCT == getItemViewType(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a row when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only passes back a convertView of the same view type, which lets each builder
        // below cast the recycled view's tag to its own holder class.
        int type = getItemViewType(position);
        return TYPE_PROJECT == type ? getProjectView(position, convertView, parent)
                : (TYPE_PRODUCT == type ? getProductView(position, convertView, parent) : getDividerView(position, convertView, parent));
    }

    private View getDividerView(int position, View convertView, ViewGroup parent) {
        DividerViewHolder viewHolder;
        // A null convertView means no view of this type is free to reuse, so the layout is
        // inflated and its children are looked up once; later reuses read them back from the tag.
        if (null == convertView) {
            viewHolder = new DividerViewHolder();
            convertView = mInflater.inflate(R.layout.card_detail_divider_item, parent, false);
            viewHolder.dividerText = (TextView) convertView.findViewById(R.id.card_detail_divider_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DividerViewHolder) convertView.getTag();
        }

        DividerItem item = (DividerItem) getItem(position);
        viewHolder.dividerText.setText(item.dividerName);

        return convertView;
    }

    private View getProductView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ProductViewHolder();
            convertView = mInflater.inflate(R.layout.card_detail_product_item, parent, false);

            viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.card_detail_product_logo_image);
            viewHolder.productName = (TextView) convertView.findViewById(R.id.card_detail_product_name_text);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.card_detail_product_price_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        // A ProductItem may hold an entity whose product is null, and that case is handled below
        // rather than skipped.
        ProductItem item = (ProductItem) getItem(position);
        CardProductEntity productEntity = item.cardProductEntity;
        // A recycled view may still have a logo load running for the row it showed before;
        // cancelling it stops that older image from landing on this row.
        if (null != viewHolder.imageRequest) {
            viewHolder.imageRequest.cancelRequest();
        }
        // Without a product, the logo is set to the default photo and the texts are cleared.
        if (null == productEntity.getProduct()) {
            viewHolder.logoImage.setImageResource(R.drawable.unify_default_photo);
            viewHolder.productName.setText("");
            viewHolder.priceText.setText("");
        } else {
            viewHolder.productName.setText(productEntity.getProduct().getProductName());
            // The price arrives as a string and is parsed to a float before formatting, so a value
            // that is not a number makes Float.parseFloat throw; for example "12.5" becomes 12.5f,
            // goes through WmhTextUtils.getPriceString, and fills mPriceFormat.
            viewHolder.priceText.setText(String.format(mPriceFormat,
                    WmhTextUtils.getPriceString(Float.parseFloat(productEntity.getProduct().getPrice()))));

            // The listener shows the default photo both while the image loads and if the load
            // fails; the returned container is kept so the next bind of this view can cancel it.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.logoImage, R.drawable.unify_default_photo,
                    R.drawable.unify_default_photo);
            viewHolder.imageRequest = WMHImageLoader.getInstance(mContext)
                    .getImageLoader()
                    .get(UrlUtils.getImageUrl(productEntity.getProduct().getProductPic()), listener);
        }

        return convertView;
    }

    private View getProjectView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder holder;
        if (null == convertView) {
            holder = new ProjectViewHolder();
            convertView = mInflater.inflate(R.layout.card_detail_project_item, parent, false);

            holder.logoImage = (ImageView) convertView.findViewById(R.id.card_detail_project_logo_image);
            holder.projectName = (TextView) convertView.findViewById(R.id.card_detail_project_name_text);
            holder.leftText = (TextView) convertView.findViewById(R.id.card_detail_project_left_text);

            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }

        ProjectItem item = (ProjectItem) getItem(position);
        CardProjectEntity projectEntity = item.cardProjectEntity;
        if (null != holder.imageRequest) {
            holder.imageRequest.cancelRequest();
        }
        // Same fallback as for products: with no project, the logo shows the default photo and
        // both texts are cleared.
        if (null == projectEntity.getProject()) {
            holder.logoImage.setImageResource(R.drawable.unify_default_photo);
            holder.projectName.setText("");
            holder.leftText.setText("");
        } else {
            holder.projectName.setText(projectEntity.getProject().getProjectName());
            // The project price is a boxed number converted with floatValue, unlike the product
            // price, which is parsed from a string; both use the same price format.
            holder.leftText.setText(String.format(mPriceFormat,
                    WmhTextUtils.getPriceString(projectEntity.getProject().getProjectPrice().floatValue())));

            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.logoImage, R.drawable.unify_default_photo,
                    R.drawable.unify_default_photo);

            holder.imageRequest = WMHImageLoader.getInstance(mContext)
                    .getImageLoader()
                    .get(UrlUtils.getImageUrl(projectEntity.getProject().getProjectPic()), listener);
        }

        return convertView;
    }

    /**
     * A shared base for the row types, so one list can hold dividers, projects and products and
     * still be written to a Parcel.
     */
    public static abstract class Row implements Parcelable {
    }

    public static class DividerItem extends Row {
        public String dividerName;

        public DividerItem(String dividerName) {
            this.dividerName = dividerName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the divider text is written, and createFromParcel reads exactly that one string
            // back, so the two must stay in step.
            dest.writeString(dividerName);
        }

        public static final Parcelable.Creator<DividerItem> CREATOR = new Parcelable.Creator<DividerItem>() {
            @Override
            public DividerItem createFromParcel(Parcel source) {
                return new DividerItem(source.readString());
            }

            @Override
            public DividerItem[] newArray(int size) {
                return new DividerItem[size];
            }
        };

    }

    public static class ProjectItem extends Row {
        public CardProjectEntity cardProjectEntity;

        public ProjectItem(CardProjectEntity cardProjectEntity) {
            this.cardProjectEntity = cardProjectEntity;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The entity is written as a nested Parcelable; the reading side passes the entity
            // class's loader so that Parcel can find its CREATOR.
            dest.writeParcelable(cardProjectEntity, 1);
        }

        public static final Parcelable.Creator<ProjectItem> CREATOR = new Parcelable.Creator<ProjectItem>() {
            @Override
            public ProjectItem createFromParcel(Parcel source) {
                CardProjectEntity entity = source.readParcelable(CardProjectEntity.class.getClassLoader());
                return new ProjectItem(entity);
            }

            @Override
            public ProjectItem[] newArray(int size) {
                return new ProjectItem[size];
            }
        };
    }

    public static class ProductItem extends Row {
        public CardProductEntity cardProductEntity;

        public ProductItem(CardProductEntity cardProductEntity) {
            this.cardProductEntity = cardProductEntity;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(cardProductEntity, 1);
        }

        public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {
            @Override
            public ProductItem createFromParcel(Parcel source) {
                // Read the same way as ProjectItem, with the product entity's class loader.
                CardProductEntity entity = source.readParcelable(CardProductEntity.class.getClassLoader());
                return new ProductItem(entity);
            }

            @Override
            public ProductItem[] newArray(int size) {
                return new ProductItem[size];
            }
        };
    }

    /**
     * Holders are tied to a view through setTag; divider rows need only their label, so no image
     * request is tracked here.
     */
    class DividerViewHolder {
        TextView dividerText;
    }

    class ProjectViewHolder {
        ImageView logoImage;
        TextView projectName;
        TextView leftText;
        /**
         * The pending logo load for whatever row this view last showed; it is null until the first
         * load starts.
         */
        ImageLoader.ImageContainer imageRequest;
    }

    class ProductViewHolder {
        ImageView logoImage;
        TextView productName;
        TextView priceText;
        ImageLoader.ImageContainer imageRequest;
    }

}
