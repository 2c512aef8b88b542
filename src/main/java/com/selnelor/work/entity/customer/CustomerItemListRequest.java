/*
 * Request body for one page of customers. count, groupId, lastId and refresh are primitives and
 * always serialized, as 0 or false when unset, while a null searchKey is left out. refresh and
 * searchKey also have getters, for callers that read the request back.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Request;

public class CustomerItemListRequest extends Request {
	private int count;
	private long groupId;
	private int lastId;
	private boolean refresh;
	private String searchKey;

	public void setCount(int count) {
		this.count = count;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	@Override
	public String toString() {
		return "CustomerItemListRequest [count=" + count + ", groupId=" + groupId + ", lastId=" + lastId + ", refresh=" + refresh + ", searchKey=" + searchKey + ", toString()=" + super.toString() + "]";
	}
}
