package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Result;

/**
 * Response
 */
public class OrderConfirmResponse extends Result {

}
