/*
 * Sex codes kept as strings: MAN is "1" and WOMAN is "0".
 */
package com.selnelor.work.entity.base;

public class Constants {
    public static final String MAN="1";
    public static final String WOMAN="0";
}
