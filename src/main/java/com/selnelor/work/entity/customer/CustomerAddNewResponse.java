package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Result;

/**
 * Adds nothing to Result, so a reply exposes only code and msg.
 */
public class CustomerAddNewResponse extends Result {
}
