/*
 * Request body for one product. Unlike the other Request subclasses here, its constructor fills
 * versionCode from DeviceUtils, so a Context is needed to build it, and toJson sends productId
 * beside that version.
 */
package com.selnelor.work.entity.product;

import android.content.Context;

import com.selnelor.work.entity.base.Request;
import com.selnelor.work.utils.DeviceUtils;

public class ProductDetailRequest extends Request {
	private long productId;

	public ProductDetailRequest(Context context) {
		setVersionCode(DeviceUtils.getVersionCode(context));
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	@Override
	public String toString() {
		return "ProductDetailRequest [productId=" + productId + ", toString()=" + super.toString() + "]";
	}
}
