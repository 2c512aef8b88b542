/*
 * Maps each of the eight fragment id constants, 1300 to 1307, to the tag string that the matching
 * fragment class returns from its static tag(). getTag is a single switch with one case per
 * constant, and any other id yields null.
 */
package com.selnelor.work.ui;

import com.selnelor.work.ui.fragment.CardFragment;
import com.selnelor.work.ui.fragment.CashFragment;
import com.selnelor.work.ui.fragment.CustomerFragment;
import com.selnelor.work.ui.fragment.ExpendFragment;
import com.selnelor.work.ui.fragment.OrderListFragment;
import com.selnelor.work.ui.fragment.ProductFragment;
import com.selnelor.work.ui.fragment.SettingFragment;
import com.selnelor.work.ui.fragment.WorkReportFragment;

/**
 * The ids are plain ints, so callers can pass any value; getTag is where unknown ones are filtered
 * out.
 */
public class FragmentHelper {

    // 订单列表
    public static final int FRAG_ORDER_LIST = 1300;
    // 收银
    public static final int FRAG_CASH = 1301;
    // 消耗
    public static final int FRAG_EXPEND = 1302;
    //卡
    public static final int FRAG_CARD = 1303;
    // 产品目录
    public static final int FRAG_PRODUCT = 1304;
    // 客户信息
    public static final int FRAG_CUSTOMER = 1305;
    // 设置
    public static final int FRAG_SETTING = 1306;
    // 工作日报
    public static final int FRAG_REPORT = 1307;

    /**
     * Falls to default and returns null for any id that is not a constant, e.g. 1308 or 0, so
     * callers must check the result before using it as a tag.
     */
    public static String getTag(int frag_flag) {

        String tag = null;

        switch (frag_flag) {
            case FRAG_EXPEND:
                tag = ExpendFragment.tag();
                break;

            case FRAG_CASH:
                tag = CashFragment.tag();
                break;

            case FRAG_ORDER_LIST:
                tag = OrderListFragment.tag();
                break;

            case FRAG_CARD:
                tag = CardFragment.tag();
                break;

            case FRAG_PRODUCT:
                tag = ProductFragment.tag();
                break;

            case FRAG_CUSTOMER:
                tag = CustomerFragment.tag();
                break;

            case FRAG_SETTING:
                tag = SettingFragment.tag();
                break;

            case FRAG_REPORT:
                tag = WorkReportFragment.tag();
                break;

            default:
                break;
        }

        return tag;
    }
}
