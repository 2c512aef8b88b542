package com.selnelor.work.test;

import com.selnelor.work.entity.mine.MinePerformanceDetailsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source of MinePerformanceDetailsActivity. That screen has no server call and the entity
 * holds no fields, so the list is empty.
 */
public class MinePerformanceDetailsTest {

	public static List<MinePerformanceDetailsEntity> getMinePerformance() {
		return new ArrayList<MinePerformanceDetailsEntity>();
	}
}
