/*
 * Binds a flat list of Row objects into a card-detail ListView that uses three row layouts:
 * divider headings, projects and products. getItemViewType maps each Row's concrete class to a
 * type, and getView sends the position to the builder for that type. Each builder inflates its
 * layout once, caches the child views in a holder stored as the view's tag, and refills them on
 * every bind. Project and product rows start a logo download through the shared image loader and
 * keep the request in the holder so that a recycled view can cancel it. The Row classes are
 * Parcelable, so the list contents can be written to a Parcel and rebuilt from it.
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

public class CustomerCardDetailListAdapter extends BaseAdapter {
	/**
	 * Must equal the number of distinct values getItemViewType can return (0, 1 and 2), because
	 * ListView sizes its recycling pools from getViewTypeCount.
	 */
	private final int MAX_TYPE = 3;
	public static final int TYPE_DIVIDER = 0;
	public static final int TYPE_PROJECT = 1;
	public static final int TYPE_PRODUCT = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Row> mItems;

	/**
	 * Format strings are read once from resources in the constructor and reused on every bind. The
	 * times and PV formats build a project's remaining text, and the price format builds a
	 * product's price.
	 */
	private String mTimesFormat;
	private String mPVFormat;
	private String mPriceFormat;

	/**
	 * When true, project rows get an extra score and times pair after the base remaining text. Set
	 * it before the list is drawn, because setProjectLimit does not refresh rows that are already
	 * bound.
	 */
	private boolean mIsProjectLimit = false;

	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public CustomerCardDetailListAdapter(Context context, ArrayList<Row> items) {
		mContext = context;
		mItems = items;
		mInflater = LayoutInflater.from(context);

		mTimesFormat = mContext.getString(R.string.card_left_times);
		mPVFormat = mContext.getString(R.string.card_left_pv);
		mPriceFormat = mContext.getString(R.string.card_left_price);
	}

	public void setProjectLimit(boolean isLimit) {
		mIsProjectLimit = isLimit;
	}

	@Override
	public int getItemViewType(int position) {
		// Any Row that is neither a ProjectItem nor a ProductItem is treated as a divider, so
		// getDividerView casts it to DividerItem. Any other Row subclass would fail that cast.
		return getItem(position) instanceof ProjectItem ? TYPE_PROJECT
				: getItem(position) instanceof ProductItem ? TYPE_PRODUCT
						: TYPE_DIVIDER;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_TYPE;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only project and product rows can be clicked or selected; divider rows act as
		// non-interactive headings.
		return TYPE_PROJECT == getItemViewType(position)
				|| TYPE_PRODUCT == getItemViewType(position);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// ListView recycles views per view type, so each builder only receives convertViews of its
		// own type. This is what makes the holder casts in the builders hold.
		View retView = TYPE_PROJECT == type ? getProjectView(position,
				convertView, parent)
				: TYPE_PRODUCT == type ? getProductView(position, convertView,
						parent) : getDividerView(position, convertView, parent);
		return retView;
	}

	private View getDividerView(int position, View convertView, ViewGroup parent) {
		DividerViewHolder holder = null;
		// On first use the layout is inflated against the parent, which gives it layout params,
		// but is not attached, because ListView attaches rows itself.
		if (null == convertView) {
			holder = new DividerViewHolder();
			convertView = mInflater.inflate(R.layout.card_detail_divider_item,
					parent, false);
			holder.dividerText = (TextView) convertView
					.findViewById(R.id.card_detail_divider_text);
			convertView.setTag(holder);
		} else {
			holder = (DividerViewHolder) convertView.getTag();
		}

		DividerItem item = (DividerItem) getItem(position);
		holder.dividerText.setText(item.dividerName);
		return convertView;
	}

	private View getProductView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder = null;
		if (null == convertView) {
			holder = new ProductViewHolder();
			convertView = mInflater.inflate(R.layout.card_detail_product_item,
					parent, false);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.card_detail_product_logo_image);
			holder.productName = (TextView) convertView
					.findViewById(R.id.card_detail_product_name_text);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.card_detail_product_price_text);
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}

		ProductItem item = (ProductItem) getItem(position);
		CardProductEntity entity = item.cardProductEntity;
		// Cancels the logo request left over from the row this view showed before. Otherwise its
		// late response could put that row's image into this reused view.
		if (null != holder.imageRequest) {
			holder.imageRequest.cancelRequest();
		}
		// With no product, the logo is set to the placeholder and the text views are cleared.
		if (null == entity.getProduct()) {
			holder.logoImage.setImageResource(R.drawable.unify_default_photo);
			holder.productName.setText("");
			holder.priceText.setText("");
		} else {
			holder.productName.setText(entity.getProduct().getProductName());
			// Float.parseFloat throws if the product price string is null or not a number, so this
			// line needs a numeric price.
			holder.priceText.setText(String.format(
					mPriceFormat,
					WmhTextUtils.getPriceString(Float.parseFloat(entity
							.getProduct().getPrice()))));

			// The default photo serves as both the loading image and the error image, so a failed
			// download leaves the placeholder in place.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.logoImage, R.drawable.unify_default_photo,
					R.drawable.unify_default_photo);
			// The returned container is kept so that the next bind of this view can cancel it.
			holder.imageRequest = WMHImageLoader
					.getInstance(mContext)
					.getImageLoader()
					.get(UrlUtils.getImageUrl(entity.getProduct()
							.getProductPic()), listener);
		}
		return convertView;
	}

	private View getProjectView(int position, View convertView, ViewGroup parent) {
		ProjectViewHolder holder = null;
		if (null == convertView) {
			holder = new ProjectViewHolder();
			convertView = mInflater.inflate(R.layout.card_detail_project_item,
					parent, false);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.card_detail_project_logo_image);
			holder.projectName = (TextView) convertView
					.findViewById(R.id.card_detail_project_name_text);
			holder.leftText = (TextView) convertView
					.findViewById(R.id.card_detail_project_left_text);
			convertView.setTag(holder);
		} else {
			holder = (ProjectViewHolder) convertView.getTag();
		}

		ProjectItem item = (ProjectItem) getItem(position);
		CardProjectEntity entity = item.cardProjectEntity;
		if (null != holder.imageRequest) {
			holder.imageRequest.cancelRequest();
		}
		// A missing project resets the logo and clears both texts, so nothing from a recycled row
		// stays visible.
		if (null == entity.getProject()) {
			holder.logoImage.setImageResource(R.drawable.unify_default_photo);
			holder.projectName.setText("");
			holder.leftText.setText("");
		} else {
			holder.projectName.setText(entity.getProject().getProjectName());
			// The base text is the remaining-times phrase, two spaces, then the remaining-score
			// phrase, with each number passed through a WmhTextUtils helper before formatting.
			StringBuilder sb = new StringBuilder();
			sb.append(String.format(mTimesFormat,
					WmhTextUtils.getTimesString(entity.getRemainTimes())));
			sb.append("  ");
			sb.append(String.format(mPVFormat,
					WmhTextUtils.getPriceString(entity.getRemainScore())));
			holder.leftText.setText(sb.toString());
			// The extra pair is appended to the TextView after setText, score first and then
			// times. Here the times value is passed as a Float instead of going through
			// getTimesString.
			if (mIsProjectLimit) {
				holder.leftText.append("  ");
				holder.leftText.append(String.format(mPVFormat,
						WmhTextUtils.getPriceString(entity.getRemainScore())));
				holder.leftText.append("  ");
				holder.leftText.append(String.format(mTimesFormat,
						Float.valueOf(entity.getRemainTimes())));
			}
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.logoImage, R.drawable.unify_default_photo,
					R.drawable.unify_default_photo);
			holder.imageRequest = WMHImageLoader
					.getInstance(mContext)
					.getImageLoader()
					.get(UrlUtils.getImageUrl(entity.getProject()
							.getProjectPic()), listener);
		}
		return convertView;
	}

	/**
	 * Base type of every adapter row. It adds nothing itself, but because it requires Parcelable,
	 * each subclass must supply writeToParcel and a CREATOR.
	 */
	public static abstract class Row implements Parcelable {
	}

	public static class DividerItem extends Row {
		public String dividerName;

		public DividerItem(String name) {
			dividerName = name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the heading text is written, and createFromParcel reads that single string
			// back.
			dest.writeString(dividerName);
		}

		public static final Parcelable.Creator<DividerItem> CREATOR = new Parcelable.Creator<DividerItem>() {
			@Override
			public DividerItem createFromParcel(Parcel source) {
				String dividerName = source.readString();
				return new DividerItem(dividerName);
			}

			@Override
			public DividerItem[] newArray(int size) {
				return new DividerItem[size];
			}
		};
	}

	public static class ProjectItem extends Row {
		public CardProjectEntity cardProjectEntity;

		public ProjectItem(CardProjectEntity entity) {
			cardProjectEntity = entity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeParcelable records the entity's class name before its fields, which is why the
			// reader passes CardProjectEntity's class loader to rebuild it.
			dest.writeParcelable(cardProjectEntity,
					Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		}

		public static final Parcelable.Creator<ProjectItem> CREATOR = new Parcelable.Creator<ProjectItem>() {
			@Override
			public ProjectItem createFromParcel(Parcel source) {
				CardProjectEntity entity = source
						.readParcelable(CardProjectEntity.class
								.getClassLoader());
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

		public ProductItem(CardProductEntity entity) {
			cardProductEntity = entity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Uses the same scheme as ProjectItem: the entity is written with its class name and
			// read back with CardProductEntity's class loader.
			dest.writeParcelable(cardProductEntity,
					Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		}

		public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {
			@Override
			public ProductItem createFromParcel(Parcel source) {
				CardProductEntity entity = source
						.readParcelable(CardProductEntity.class
								.getClassLoader());
				return new ProductItem(entity);
			}

			@Override
			public ProductItem[] newArray(int size) {
				return new ProductItem[size];
			}
		};
	}

	/**
	 * These holders are stored as the row view's tag, so findViewById runs only when a view is
	 * first inflated.
	 */
	class DividerViewHolder {
		TextView dividerText;
	}

	class ProjectViewHolder {
		ImageView logoImage;
		TextView projectName;
		TextView leftText;
		/**
		 * Holds the logo download started by the last bind, or null before the first bind.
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
