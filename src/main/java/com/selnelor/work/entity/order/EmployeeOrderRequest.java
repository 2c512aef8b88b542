package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Request;

/**
 * Request data
 * 
 */
public class EmployeeOrderRequest extends Request {
}
