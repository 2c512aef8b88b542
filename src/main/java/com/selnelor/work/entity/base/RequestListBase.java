package com.selnelor.work.entity.base;

/**
 * Paged list request: start/fetch, or one item when id is set.
 */
public class RequestListBase extends Request {
	private String id;
	private int start;
	private int fetch;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setFetch(int fetch) {
		this.fetch = fetch;
	}

	@Override
	public String toString() {
		return "RequestListBase [id=" + id + ", start=" + start + ", fetch="
				+ fetch + ", toString()=" + super.toString() + "]";
	}
}
