package com.selnelor.work.entity.nurse;

import com.selnelor.work.entity.base.RequestListBase;

/**
 * Adds nothing, so its JSON holds RequestListBase's id, start, fetch and versionCode.
 */
public class NurseListRequest extends RequestListBase {
}
