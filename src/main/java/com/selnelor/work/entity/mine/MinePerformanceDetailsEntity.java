package com.selnelor.work.entity.mine;

/**
 * Declares no fields or methods, so an instance carries no data.
 */
public class MinePerformanceDetailsEntity {
}
