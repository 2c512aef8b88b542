package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Result;

/**
 * 创建顾客小票
 * 
 */
public class SignResponse extends Result {
}
