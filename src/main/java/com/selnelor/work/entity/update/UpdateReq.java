/*
 * Empty request type with no fields or methods of its own.
 */
package com.selnelor.work.entity.update;

public class UpdateReq {

}
