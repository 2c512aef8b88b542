/*
 * Four result codes, each held as a numeric string rather than an int.
 */
package com.selnelor.work.entity.base;

public interface ResultCode {
    String CODE_200="200";
    String CODE_609="609";
    String CODE_202="202";
    String CODE_555="555";
}
