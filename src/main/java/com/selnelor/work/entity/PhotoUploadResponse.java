/*
 * Reply to an upload: url arrives beside the code and msg inherited from Result.
 */
package com.selnelor.work.entity;

import com.selnelor.work.entity.base.Result;

public class PhotoUploadResponse extends Result {
	private String url;

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "PhotoUploadResponse [url=" + url + ", toString()=" + super.toString() + "]";
	}
}
