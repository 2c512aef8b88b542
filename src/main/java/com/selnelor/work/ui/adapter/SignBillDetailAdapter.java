/*
 * Shows a sign bill's details in an Android ListView: one header row with the bill summary,
 * followed by divider, purchase, gift, nursing and card-recharge rows in the order the caller puts
 * them in the list. Each Row subclass wraps one entity. getItemViewType maps each row's class to a
 * type number, and getView sends the row to the matching builder method. Each builder inflates a
 * layout once, stores its TextViews in a holder set as the view's tag, and reuses that holder when
 * the ListView hands back a recycled view. Each Row subclass also carries Parcelable code so the
 * list can be passed in a Parcel.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.expend.NurseProjectEntity;
import com.selnelor.work.entity.sign.BillGiftCardEntity;
import com.selnelor.work.entity.sign.BillGiftProductEntity;
import com.selnelor.work.entity.sign.BillMemberCardRechargeEntity;
import com.selnelor.work.entity.sign.BillProductEntity;
import com.selnelor.work.entity.sign.BillProjectEntity;
import com.selnelor.work.entity.sign.BillSignEntity;
import com.selnelor.work.entity.sign.PayEntity;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

/**
 * The adapter reads the caller's list directly rather than copying it, so later changes to that
 * list show up once the ListView redraws. Every row is built from the shared inflater, context,
 * price format and color span set in the constructor.
 */
public class SignBillDetailAdapter extends BaseAdapter {

	/**
	 * The type numbers run from 0 to 7 without gaps, because a ListView requires every value from
	 * getItemViewType to be at least 0 and less than getViewTypeCount.
	 */
	public static final int TYPE_DIVIDER = 0;

	public static final int TYPE_HEADER = 1;

	public static final int TYPE_BUY_PROJECT = 2;

	public static final int TYPE_BUY_PRODUCT = 3;

	public static final int TYPE_GIFT_PROJECT =4;

	public static final int TYPE_GIFT_PRODUCT = 5;

	public static final int TYPE_NURSE_PROJECT =6;

	public static final int TYPE_CARD_RECHARGE = 7;


	/**
	 * This must stay one greater than the largest TYPE_ constant; adding a row type means raising
	 * it, or the ListView's recycler can fail on the new type number.
	 */
	private final int MAX_TYPE =8;

	private LayoutInflater mInflater;

	private Context mContext;

	private ArrayList<Row> mItems;

	/**
	 * One span instance, colored from a resource, is passed with every header label.
	 */
	private ForegroundColorSpan mColorSpan;

	/**
	 * The constructor loads the price format and the header color once, so the builder methods
	 * don't look up resources for every row.
	 */
	public SignBillDetailAdapter(Context context, ArrayList<Row> items) {
		mContext = context;
		mItems = items;
		mInflater = LayoutInflater.from(mContext);
		mPriceFormat = mContext.getString(R.string.sign_buy_price);
		mColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.data_detail_title_text));
	}

	@Override
	public int getItemViewType(final int position) {
		// The checks are class tests done in a fixed order. Any row that matches none of them gets
		// TYPE_DIVIDER, so a plain DividerItem lands there, and so would any other Row subclass.
		// Such a row then reaches getDividerView's cast to DividerItem, so each row in the list
		// must be one of the handled classes.
		int viewType = 0;
		if (getItem(position) instanceof HeaderItem) {
			viewType = TYPE_HEADER;
		} else if (getItem(position) instanceof BuyProjectItem) {
			viewType = TYPE_BUY_PROJECT;
		} else if (getItem(position) instanceof BuyProductItem) {
			viewType = TYPE_BUY_PRODUCT;
		} else if (getItem(position) instanceof GiftProjectItem) {
			viewType = TYPE_GIFT_PROJECT;
		} else if (getItem(position) instanceof GiftProductItem) {
			viewType = TYPE_GIFT_PRODUCT;
		}else if (getItem(position) instanceof NurseProjectItem) {
			viewType = TYPE_NURSE_PROJECT;
		}else if(getItem(position) instanceof CardRechargeItem){
			viewType = TYPE_CARD_RECHARGE;
		}
		 else {
			viewType = TYPE_DIVIDER;
		}

		return viewType;
	}

	/**
	 * Eight types give each kind of row its own recycle pool. This keeps, for example, a view
	 * tagged with a BuyProjectViewHolder from being handed to getBuyProductView, even though both
	 * inflate the same layout.
	 */
	@Override
	public int getViewTypeCount() {
		return MAX_TYPE;
	}

	/**
	 * Returning false for every position makes all rows disabled. The ListView then skips
	 * selection highlight and item clicks for them, so the list is display-only.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable when rows are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The type chosen here decides which builder runs and which holder class the recycled view's
	 * tag is cast to. The two must agree, or the cast inside the builder fails.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case TYPE_DIVIDER:
			view = getDividerView(position, convertView, parent);
			break;

		case TYPE_HEADER:
			view = getHeaderView(position, convertView, parent);
			break;

		case TYPE_BUY_PROJECT:
			view = getBuyProjectView(position, convertView, parent);
			break;

		case TYPE_BUY_PRODUCT:
			view = getBuyProductView(position, convertView, parent);
			break;

		case TYPE_GIFT_PROJECT:
			view = getGiftProjectView(position, convertView, parent);
			break;

		case TYPE_GIFT_PRODUCT:
			view = getGiftProductView(position, convertView, parent);
			break;

		case TYPE_NURSE_PROJECT:
			view = getNurseProjectView(position, convertView, parent);
			break;
		case TYPE_CARD_RECHARGE:
			view = getCardRechargeView(position, convertView, parent);
			break;

		default:
			break;
		}
		return view;
	}

	/**
	 * This is a resource format string that String.format fills with one formatted money value. It
	 * is declared here but assigned in the constructor, before any row is built.
	 */
	private String mPriceFormat;

	/**
	 * On first use this inflates the header layout and caches its nine TextViews. Each label is
	 * built from a resource format, the bill's value and the shared color span. Money fields go
	 * through getPriceString before formatting.
	 */
	private View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = mInflater.inflate(R.layout.bill_detail_header, parent, false);
			holder.storeText = (TextView) convertView.findViewById(R.id.bill_store_text);
			holder.billNoText = (TextView) convertView.findViewById(R.id.bill_no_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.bill_date_text);
			holder.receivableText = (TextView) convertView.findViewById(R.id.bill_receivable_text);
			holder.paidupText = (TextView) convertView.findViewById(R.id.bill_paidup_text);
			holder.arrearageText = (TextView) convertView.findViewById(R.id.bill_arrearage_text);
			holder.cashierText = (TextView) convertView.findViewById(R.id.bill_cashier_text);
			holder.cashTypeText = (TextView) convertView.findViewById(R.id.bill_cash_type_text);
			holder.customerText = (TextView) convertView.findViewById(R.id.bill_customer_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		HeaderItem headerItem = (HeaderItem) getItem(position);
		BillSignEntity billSignEntity = headerItem.billSignEntity;
		holder.customerText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_customer_format),
				billSignEntity.getCustomerName(), mColorSpan));
		holder.storeText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_store_format),
				billSignEntity.getStoreName(), mColorSpan));
		holder.billNoText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_no_format),
				billSignEntity.getNumber(), mColorSpan));
		holder.dateText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_date_format),
				billSignEntity.getDate(), mColorSpan));
		holder.receivableText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_receivable_format),
				WmhTextUtils.getPriceString(billSignEntity.getReceivable()), mColorSpan));
		holder.paidupText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_paidup_format),
				WmhTextUtils.getPriceString(billSignEntity.getPaidup()), mColorSpan));
		holder.arrearageText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_arrearage_format),
				WmhTextUtils.getPriceString(billSignEntity.getArrearage()), mColorSpan));
		holder.cashierText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_cashier_format),
				billSignEntity.getCashier(), mColorSpan));
		// The bill's pay methods are joined into one multi-line text. Each line is the method name
		// followed by its short-form amount in the price format, and a newline goes before every
		// entry except the first. For example, two methods give "name1" plus amount1, a newline,
		// then "name2" plus amount2. An empty method list leaves the text empty.
		StringBuffer cashTypeBuf = new StringBuffer();
		for (int i = 0; i < billSignEntity.getPayMethods().size(); i++) {
			PayEntity payEntity = billSignEntity.getPayMethods().get(i);
			if (i != 0) {
				cashTypeBuf.append('\n');
			}
			cashTypeBuf.append(payEntity.getName());
			cashTypeBuf.append(String.format(mPriceFormat, WmhTextUtils.getShortPriceString(payEntity.getMoney())));
		}
		holder.cashTypeText.setText(cashTypeBuf.toString());
		return convertView;
	}

	/**
	 * A divider row only sets its name text on the section-title layout.
	 */
	private View getDividerView(int position, View convertView, ViewGroup parent) {
		DividerViewHolder holder;
		if (convertView == null) {
			holder = new DividerViewHolder();
			convertView = mInflater.inflate(R.layout.activity_sign_bill_item_name, parent, false);
			holder.dividerText = (TextView) convertView.findViewById(R.id.sign_bill_divider_text);
			convertView.setTag(holder);
		} else {
			holder = (DividerViewHolder) convertView.getTag();
		}

		DividerItem dividerItem = (DividerItem) getItem(position);
		holder.dividerText.setText(dividerItem.dividerName);
		return convertView;
	}

	/**
	 * Product and project rows share the sign_bill_item layout and show a name next to a formatted
	 * money value. Their different holder classes work only because each has its own view type.
	 */
	private View getBuyProductView(int position, View convertView, ViewGroup parent) {
		BuyProductViewHolder holder;
		if (convertView == null) {
			holder = new BuyProductViewHolder();
			convertView = mInflater.inflate(R.layout.sign_bill_item, parent, false);
			holder.productName = (TextView) convertView.findViewById(R.id.sign_bill_card_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.sign_bill_card_price);
			convertView.setTag(holder);
		} else {
			holder = (BuyProductViewHolder) convertView.getTag();
		}

		BuyProductItem productItem = (BuyProductItem) getItem(position);
		BillProductEntity productEntity = productItem.billProductEntity;
		holder.productName.setText(productEntity.getName());
		holder.priceText.setText(String.format(mPriceFormat, WmhTextUtils.getPriceString(productEntity.getMoney())));
		return convertView;
	}

	/**
	 * Here the price field is cached as leftText, but it shows the project's money through the
	 * same price format as the product row.
	 */
	private View getBuyProjectView(int position, View convertView, ViewGroup parent) {
		BuyProjectViewHolder holder;
		if (convertView == null) {
			holder = new BuyProjectViewHolder();
			convertView = mInflater.inflate(R.layout.sign_bill_item, parent, false);
			holder.projectName = (TextView) convertView.findViewById(R.id.sign_bill_card_name);
			holder.leftText = (TextView) convertView.findViewById(R.id.sign_bill_card_price);
			convertView.setTag(holder);
		} else {
			holder = (BuyProjectViewHolder) convertView.getTag();
		}

		BuyProjectItem projectItem = (BuyProjectItem) getItem(position);
		BillProjectEntity projectEntity = projectItem.billProjectEntity;
		holder.projectName.setText(projectEntity.getName());
		holder.leftText.setText(String.format(mPriceFormat, WmhTextUtils.getPriceString(projectEntity.getMoney())));
		return convertView;
	}

	/**
	 * Gift products are drawn exactly like bought products, with the name and formatted money
	 * taken from the gift entity.
	 */
	private View getGiftProductView(int position, View convertView, ViewGroup parent) {
		GiftProductViewHolder holder;
		if (convertView == null) {
			holder = new GiftProductViewHolder();
			convertView = mInflater.inflate(R.layout.sign_bill_item, parent, false);
			holder.productName = (TextView) convertView.findViewById(R.id.sign_bill_card_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.sign_bill_card_price);
			convertView.setTag(holder);
		} else {
			holder = (GiftProductViewHolder) convertView.getTag();
		}

		GiftProductItem productItem = (GiftProductItem) getItem(position);
		BillGiftProductEntity poEntity = productItem.giftProductEntity;
		holder.productName.setText(poEntity.getName());
		holder.priceText.setText(String.format(mPriceFormat, WmhTextUtils.getPriceString(poEntity.getMoney())));
		return convertView;
	}

	/**
	 * The gift-project row takes its name and money from a gift-card entity and puts them into the
	 * shared two-text layout.
	 */
	private View getGiftProjectView(int position, View convertView, ViewGroup parent) {
		GiftProjectViewHolder holder;
		if (convertView == null) {
			holder = new GiftProjectViewHolder();
			convertView = mInflater.inflate(R.layout.sign_bill_item, parent, false);
			holder.projectName = (TextView) convertView.findViewById(R.id.sign_bill_card_name);
			holder.leftText = (TextView) convertView.findViewById(R.id.sign_bill_card_price);
			convertView.setTag(holder);
		} else {
			holder = (GiftProjectViewHolder) convertView.getTag();
		}

		GiftProjectItem projectItem = (GiftProjectItem) getItem(position);
		BillGiftCardEntity projectEntity = projectItem.giftProjectEntity;
		holder.projectName.setText(projectEntity.getName());
		holder.leftText.setText(String.format(mPriceFormat, WmhTextUtils.getPriceString(projectEntity.getMoney())));
		return convertView;
	}

	/**
	 * For nursing projects, the amount shown is the entity's score, formatted as a price with
	 * getPriceString and the shared price format.
	 */
	private View getNurseProjectView(int position, View convertView, ViewGroup parent) {
		NurseProjectViewHolder holder;
		if (convertView == null) {
			holder = new NurseProjectViewHolder();
			convertView = mInflater.inflate(R.layout.sign_bill_item, parent, false);
			holder.projectName = (TextView) convertView.findViewById(R.id.sign_bill_card_name);
			holder.moneyText = (TextView) convertView.findViewById(R.id.sign_bill_card_price);
			convertView.setTag(holder);
		} else {
			holder = (NurseProjectViewHolder) convertView.getTag();
		}

		NurseProjectItem projectItem = (NurseProjectItem) getItem(position);
		NurseProjectEntity projectEntity = projectItem.nurseProjectEntity;
		holder.projectName.setText(projectEntity.getName());
		holder.moneyText.setText(String.format(mPriceFormat, WmhTextUtils.getPriceString(projectEntity.getScore())));
		return convertView;
	}
	/**
	 * The recharge row shows the entity's project name and its recharge money in the same two-text
	 * layout as the other item rows.
	 */
	private View getCardRechargeView(int position, View convertView, ViewGroup parent) {
		CardRechargeViewHolder holder;
		if (convertView == null) {
			holder = new CardRechargeViewHolder();
			convertView = mInflater.inflate(R.layout.sign_bill_item, parent, false);
			holder.cardName = (TextView) convertView.findViewById(R.id.sign_bill_card_name);
			holder.moneyText = (TextView) convertView.findViewById(R.id.sign_bill_card_price);
			convertView.setTag(holder);
		} else {
			holder = (CardRechargeViewHolder) convertView.getTag();
		}

		CardRechargeItem projectItem = (CardRechargeItem) getItem(position);
		BillMemberCardRechargeEntity projectEntity = projectItem.memberCardRechargePo;
		holder.cardName.setText(projectEntity.getProjectName());
		holder.moneyText.setText(String.format(mPriceFormat, WmhTextUtils.getPriceString(projectEntity.getRechargeMoney())));
		return convertView;
	}



	/**
	 * Row declares nothing of its own. It is the common element type of the adapter's list, and it
	 * ties every row kind to Parcelable.
	 */
	public static abstract class Row implements Parcelable {
	}

	/**
	 * The divider's only state is its name, written and read as a single string, so a null name
	 * survives the round trip.
	 */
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
			// This writes exactly one string, and createFromParcel reads exactly one back. The two
			// must stay in the same order.
			dest.writeString(dividerName);
		}

		public static final Parcelable.Creator<DividerItem> CREATOR = new Parcelable.Creator<DividerItem>() {

			@Override
			public DividerItem[] newArray(int size) {
				return new DividerItem[size];
			}

			@Override
			public DividerItem createFromParcel(Parcel source) {
				return new DividerItem(source.readString());
			}
		};
	}

	/**
	 * The header wraps the bill entity that getHeaderView reads for the summary and pay methods.
	 * Its field is package-private, unlike the public entity fields of the other rows.
	 */
	public static class HeaderItem extends Row {
		BillSignEntity billSignEntity;

		public HeaderItem(BillSignEntity bEntity) {
			billSignEntity = bEntity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	/**
	 * The row holds the purchased project entity that getBuyProjectView reads for its name and
	 * money.
	 */
	public static class BuyProjectItem extends Row {

		public BillProjectEntity billProjectEntity;

		public BuyProjectItem(BillProjectEntity po) {
			billProjectEntity = po;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The flag value 1 equals Parcelable.PARCELABLE_WRITE_RETURN_VALUE, and it is passed
			// on to the entity's own writeToParcel. The same literal is used by every row below.
			dest.writeParcelable(billProjectEntity, 1);
		}

		public static final Parcelable.Creator<BuyProjectItem> CREATOR = new Parcelable.Creator<BuyProjectItem>() {

			@Override
			public BuyProjectItem[] newArray(int size) {
				return new BuyProjectItem[size];
			}

			@Override
			public BuyProjectItem createFromParcel(Parcel source) {
				// The entity's class loader is passed so the Parcel can find its Creator. The read
				// must match the single writeParcelable call above.
				BillProjectEntity billProjectEntity = source.readParcelable(BillProjectEntity.class.getClassLoader());
				return new BuyProjectItem(billProjectEntity);
			}
		};
	}

	/**
	 * The row holds the purchased product entity used by getBuyProductView. It is parceled the
	 * same way as BuyProjectItem.
	 */
	public static class BuyProductItem extends Row {

		public BillProductEntity billProductEntity;

		public BuyProductItem(BillProductEntity po) {
			billProductEntity = po;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(billProductEntity, 1);
		}

		public static final Parcelable.Creator<BuyProductItem> CREATOR = new Parcelable.Creator<BuyProductItem>() {

			@Override
			public BuyProductItem[] newArray(int size) {
				return new BuyProductItem[size];
			}

			@Override
			public BuyProductItem createFromParcel(Parcel source) {
				BillProductEntity billProductEntity = source.readParcelable(BillProductEntity.class.getClassLoader());
				return new BuyProductItem(billProductEntity);
			}
		};
	}

	/**
	 * The row wraps a gift product entity. Its parcel holds that one nested Parcelable.
	 */
	public static class GiftProductItem extends Row {

		public BillGiftProductEntity giftProductEntity;

		public GiftProductItem(BillGiftProductEntity gEntity) {
			giftProductEntity = gEntity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(giftProductEntity, 1);
		}

		public static final Parcelable.Creator<GiftProductItem> CREATOR = new Parcelable.Creator<GiftProductItem>() {

			@Override
			public GiftProductItem[] newArray(int size) {
				return new GiftProductItem[size];
			}

			@Override
			public GiftProductItem createFromParcel(Parcel source) {
				BillGiftProductEntity giftProductEntity = source.readParcelable(BillGiftProductEntity.class.getClassLoader());
				return new GiftProductItem(giftProductEntity);
			}
		};
	}

	/**
	 * Although it is named and typed as a project row, it wraps a gift-card entity, and that
	 * entity type is what its Creator reads back.
	 */
	public static class GiftProjectItem extends Row {

		public BillGiftCardEntity giftProjectEntity;

		public GiftProjectItem(BillGiftCardEntity gEntity) {
			giftProjectEntity = gEntity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(giftProjectEntity, 1);
		}

		public static final Parcelable.Creator<GiftProjectItem> CREATOR = new Parcelable.Creator<GiftProjectItem>() {

			@Override
			public GiftProjectItem[] newArray(int size) {
				return new GiftProjectItem[size];
			}

			@Override
			public GiftProjectItem createFromParcel(Parcel source) {
				BillGiftCardEntity billGiftCardEntity = source.readParcelable(BillGiftCardEntity.class.getClassLoader());
				return new GiftProjectItem(billGiftCardEntity);
			}
		};
	}

	/**
	 * The row wraps a nursing project entity whose name and score are displayed. Its parcel
	 * carries only that entity.
	 */
	public static class NurseProjectItem extends Row {

		public NurseProjectEntity nurseProjectEntity;

		public NurseProjectItem(NurseProjectEntity entity) {
			nurseProjectEntity = entity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(nurseProjectEntity, 1);
		}

		public static final Parcelable.Creator<NurseProjectItem> CREATOR = new Parcelable.Creator<NurseProjectItem>() {

			@Override
			public NurseProjectItem[] newArray(int size) {
				return new NurseProjectItem[size];
			}

			@Override
			public NurseProjectItem createFromParcel(Parcel source) {
				NurseProjectEntity entity = source.readParcelable(NurseProjectEntity.class.getClassLoader());
				return new NurseProjectItem(entity);
			}
		};
	}
	/**
	 * The row wraps a member-card recharge entity. Its project name and recharge money feed
	 * getCardRechargeView.
	 */
	public static class CardRechargeItem extends Row {

		public BillMemberCardRechargeEntity memberCardRechargePo;

		public CardRechargeItem(BillMemberCardRechargeEntity entity) {
			memberCardRechargePo = entity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(memberCardRechargePo, 1);
		}

		public static final Parcelable.Creator<CardRechargeItem> CREATOR = new Parcelable.Creator<CardRechargeItem>() {

			@Override
			public CardRechargeItem[] newArray(int size) {
				return new CardRechargeItem[size];
			}

			@Override
			public CardRechargeItem createFromParcel(Parcel source) {
				BillMemberCardRechargeEntity entity = source.readParcelable(BillMemberCardRechargeEntity.class.getClassLoader());
				return new CardRechargeItem(entity);
			}
		};
	}

	/**
	 * These are inner classes that cache the TextViews found once per inflated view. They are
	 * stored with setTag, so recycled views skip findViewById.
	 */
	class HeaderHolder {
		TextView storeText;
		TextView billNoText;
		TextView dateText;
		TextView receivableText;
		TextView paidupText;
		TextView arrearageText;
		TextView cashierText;
		TextView cashTypeText;
		TextView customerText;
	}

	/**
	 * It holds the single title view of a divider row.
	 */
	class DividerViewHolder {
		TextView dividerText;
	}

	/**
	 * leftText is the price TextView in the shared item layout.
	 */
	class BuyProjectViewHolder {
		TextView projectName;
		TextView leftText;
	}

	class GiftProjectViewHolder {
		TextView projectName;
		TextView leftText;
	}

	/**
	 * moneyText shows the formatted score of the nursing project.
	 */
	class NurseProjectViewHolder {
		TextView projectName;
		TextView moneyText;
	}
	/**
	 * The fields point to the name and price views that every sign_bill_item row shares.
	 */
	class BuyProductViewHolder {
		TextView productName;
		TextView priceText;
	}

	class GiftProductViewHolder {
		TextView productName;
		TextView priceText;
	}
	/**
	 * cardName receives the recharge entity's project name, and moneyText receives its recharge
	 * money.
	 */
	class CardRechargeViewHolder {
		TextView cardName;
		TextView moneyText;
	}
}
