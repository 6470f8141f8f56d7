/*
 * Callbacks for home status, traffic and router status updates; the status arguments may be null.
 */
package com.service;

import n2018.model.DeviceStatusModel;

public interface DeviceStatusListener {
	public void onDeviceStatus(DeviceStatus deviceStatus);

	public void onTrafficUpdate(TrafficInfo trafficInfo);

	public void onRouterStatus(DeviceStatusModel deviceStatus);
}
