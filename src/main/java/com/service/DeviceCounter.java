/*
 * Model holding a single count, extending BaseModel.
 */
package com.service;

public final class DeviceCounter extends BaseModel {
	public int count;

}
