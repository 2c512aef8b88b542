/*
 * Declares no members, so it carries only what Result defines.
 */
package com.selnelor.work.entity.user;

import com.selnelor.work.entity.base.Result;

public class BindClientIdResponse extends Result {

}
