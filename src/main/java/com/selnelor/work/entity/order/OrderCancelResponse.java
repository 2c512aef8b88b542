package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Result;

/**
 * Response msg
 * 
 */
public class OrderCancelResponse extends Result {

}
