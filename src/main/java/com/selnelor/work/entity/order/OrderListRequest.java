package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.RequestListBase;

/**
 * Adds nothing, so its JSON is RequestListBase's fields plus versionCode.
 */
public class OrderListRequest extends RequestListBase {
}
