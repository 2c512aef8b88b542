/*
 * Backs an alphabetical customer list in which letter header rows and customer rows share one list
 * of Row objects, and gives the list fast-scroll section support. getItemViewType sorts each row
 * by its class: Section rows become header views and every other row is drawn as a customer entry
 * with name, group and photo. Recycled views carry a holder in their tag, and the customer holder
 * also keeps the pending photo request so it can be cancelled on reuse. getSections and
 * getPositionForSection map the 27 index characters onto header positions in the list.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.customer.CustomerItemEnttiy;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

public class CustomerListItemAdapter extends BaseAdapter implements SectionIndexer {
    
    /**
     * Index characters for fast scroll, where section index 0 is 'A', 25 is 'Z' and 26 is '#'.
     */
    private static final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), because ListView
     * keeps one recycle pool per type.
     */
    private final int MAX_ITEM_TYPE = 2;
    private ArrayList<Row> mCustomerItems;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Rows carry no data of their own, so the subclass alone decides how a row is drawn.
     */
    public abstract static class Row {
    }

    public static final class Section extends Row {
        public final String letter;

        public Section(String letter) {
            this.letter = letter;
        }
    }

    public static final class CustomerItem extends Row {
        public final CustomerItemEnttiy customerItemEnttiy;

        public CustomerItem(CustomerItemEnttiy customerItemEnttiy) {
            this.customerItemEnttiy = customerItemEnttiy;
        }
    }

    public static final class SearchItem extends Row {
    }

    public CustomerListItemAdapter(Context context,
            ArrayList<Row> CustomerItems) {
        mContext = context;
        this.mCustomerItems = CustomerItems;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only customer rows can be tapped or selected, and letter headers are skipped.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_ITEM_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Section is reported as TYPE_ITEM, so getCustomerView will cast it
        // to CustomerItem.
        return getItem(position) instanceof Section ? TYPE_SECTION
                : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mCustomerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mCustomerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        switch (type) {
        case TYPE_SECTION:
            convertView = getLetterView(position, convertView, parent);
            break;
        case TYPE_ITEM:
            convertView = getCustomerView(position, convertView, parent);
            break;
        }
        return convertView;
    }

    /**
     * Inflates the header layout once per recycled view and reuses the TextView through the tag,
     * so each bind costs only one setText.
     */
    private View getLetterView(int position, View convertView, ViewGroup parent) {
        final LetterItemHolder holder;
        if (convertView == null) {
            holder = new LetterItemHolder();
            convertView = mInflater.inflate(R.layout.customer_list_letter_item,
                    parent, false);
            holder.letterText = (TextView) convertView
                    .findViewById(R.id.customer_letter_text);
            convertView.setTag(holder);
        } else {
            holder = (LetterItemHolder) convertView.getTag();
        }
        holder.letterText.setText(((Section) getItem(position)).letter);
        return convertView;
    }

    private View getCustomerView(int position, View convertView,
            ViewGroup parent) {
        final CustomerItemHolder holder;
        if (convertView == null) {
            holder = new CustomerItemHolder();
            convertView = mInflater.inflate(R.layout.customer_list_item2,
                    parent, false);
            holder.customerNameText = (TextView) convertView.findViewById(R.id.customer_name_text);
            holder.customerStateText = (TextView) convertView.findViewById(R.id.customer_state_text);
            holder.customerPicImage = (ImageView) convertView.findViewById(R.id.customer_pic_img);
            convertView.setTag(holder);
        } else {
            holder = (CustomerItemHolder) convertView.getTag();
        }
        
        CustomerItemEnttiy customerItemEnttiy = ((CustomerItem) getItem(position)).customerItemEnttiy;
        // The placeholder drawable depends on sex: "1" selects the man default, and any other
        // value, null included, keeps the woman drawable.
        int defaultId = R.drawable.photo_woman_click;
        if (null != customerItemEnttiy.getSex() && customerItemEnttiy.getSex().equals("1")) {
            defaultId = R.drawable.photo_man_default;
        }
        holder.customerNameText.setText(customerItemEnttiy.getName());
        holder.customerStateText.setText("(" + customerItemEnttiy.getGroupName() + ")");
        
        // The same drawable is used both while the photo loads and when it fails, so a failed load
        // still shows the placeholder.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.customerPicImage, 
                defaultId, 
                defaultId);
        // A recycled view may still have a request running for the customer it showed before.
        // Cancelling it stops that late response from placing the wrong photo here.
        if (holder.imageContainer != null) {
            holder.imageContainer.cancelRequest();
        }
        
        // The photo is requested at most 80x80. The returned container is stored so the next bind
        // of this view can cancel it.
        holder.imageContainer = WMHImageLoader.getInstance(mContext).getImageLoader().get(UrlUtils.getImageUrl(customerItemEnttiy.getPhotoUrl()), listener, 80, 80);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[SECTIONS.length()];
        for (int i = 0; i < SECTIONS.length(); i++) {
            sections[i] = String.valueOf(SECTIONS.charAt(i));
        }
        return sections;
    }

    /**
     * Scans backwards from the requested index until some header matches, so a missing letter
     * falls back to the nearest earlier letter. For example, asking for index 3 ('D') with no D
     * header but a C header at position 12 returns 12. At index 0 it looks for digit headers "0"
     * to "9" instead of "A". If nothing matches, it returns 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (getItemViewType(j) == TYPE_SECTION) {
                            Section section = (Section) getItem(j);
                            if (section.letter.equals(String.valueOf(k))) {
                                return j;
                            }
                        }
                    }
                } else {
                    if (getItemViewType(j) == TYPE_SECTION) {
                        Section section = (Section) getItem(j);
                        if (section.letter.equals(String.valueOf(SECTIONS
                                .charAt(i)))) {
                            return j;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Holders are kept per view type. Because the pools are separate, a tag cast in getLetterView
     * or getCustomerView always meets its own holder class.
     */
    private final class LetterItemHolder {
        TextView letterText;
    }

    private final class CustomerItemHolder {
        TextView customerNameText;
        TextView customerStateText;
        ImageView customerPicImage;
        /**
         * The in-flight or finished photo request for this view, or null before the first bind.
         */
        ImageLoader.ImageContainer imageContainer;
    }

}
