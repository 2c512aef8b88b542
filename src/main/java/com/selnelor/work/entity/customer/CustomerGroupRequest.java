/*
 * A Request with no fields of its own; toString shows only the inherited version code.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Request;

public class CustomerGroupRequest extends Request {

    @Override
    public String toString() {
        return "CustomerGroupRequest [getVersionCode()=" + getVersionCode() + "]";
    }
}
