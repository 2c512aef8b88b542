/*
 * Carries one image URL; nothing in this class assigns it.
 */
package com.selnelor.work.entity;

public class AdvEntity {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
