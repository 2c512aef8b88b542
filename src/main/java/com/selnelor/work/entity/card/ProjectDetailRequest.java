/*
 * Request body naming one project; projectId is a primitive, so it is sent as 0 when setProjectId
 * was never called.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Request;

public class ProjectDetailRequest extends Request {
	private long projectId;

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	@Override
	public String toString() {
		return "ProjectDetailRequest [projectId=" + projectId + ", toString()=" + super.toString() + "]";
	}
}
