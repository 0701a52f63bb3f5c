/*
 * Holds one service configuration that the gateway pushed, read position by position from
 * parameters 0 to 13 of a configuration command. The constructor delegates to
 * updateServiceConfiguration, which overwrites every field, so a repeated event for the same
 * gateway id fully replaces the earlier values. CoreCommunication decides whether to create a new
 * instance or update an existing one by matching the gateway id.
 */
package com.ixnevex.android.framework.proxy;

import com.ixnevex.android.transport.MIMMPCommand;

public final class CoreServiceConfiguration {

	/**
	 * The key that CoreCommunication matches against parameter 0 of later configuration events.
	 */
	private transient String serviceGatewayId = null;
	private transient int serviceType;
	private transient int community;
	private transient boolean forceInstance = false;
	private transient String displayedServiceName = null;
	private transient String resourceServiceVersion = null;
	private transient String transportIdentifier = null;
	private transient String resourceBaseURI = null;
	private transient int subscribeMode = 0;
	private transient String displayedTOU = null;
	private transient String displayedDomain = null;
	private transient int maxInstance = 0;
	private transient boolean canDelete = false;
	/**
	 * Copied into a ServiceDescription by setPriorityIfNeed only when that description's own
	 * priority is 0.
	 */
	private transient int priority = 0;

	public CoreServiceConfiguration(MIMMPCommand event) {
		this.updateServiceConfiguration(event);
	}

	/**
	 * Expects at least 14 parameters, with booleans at positions 3 and 12 and integers at 1, 2, 8,
	 * 11 and 13. Every field is reassigned on each call.
	 */
	public void updateServiceConfiguration(MIMMPCommand event) {
		assert null != event : "CoreServiceConfigurationEvent must not be null";
		serviceGatewayId = event.getParameter(0)
				.obtainStringValue();
		serviceType = event.getParameter(1)
				.obtainIntegerValue();
		community = event.getParameter(2)
				.obtainIntegerValue();
		forceInstance = event.getParameter(3)
				.obtainBooleanValue();
		displayedServiceName = event.getParameter(4)
				.obtainStringValue();
		resourceServiceVersion = event.getParameter(
				5).obtainStringValue();
		transportIdentifier = event.getParameter(
				6).obtainStringValue();
		resourceBaseURI = event.getParameter(7)
				.obtainStringValue();
		subscribeMode = event.getParameter(
				8).obtainIntegerValue();
		displayedTOU = event.getParameter(9)
				.obtainStringValue();
		displayedDomain = event.getParameter(
				10).obtainStringValue();
		maxInstance = event.getParameter(11)
				.obtainIntegerValue();
		canDelete = event.getParameter(12)
				.obtainBooleanValue();
		priority = event.getParameter(13)
				.obtainIntegerValue();
	}

	public String getServiceGatewayId() {
		return serviceGatewayId;
	}

	public int getServiceType() {
		return serviceType;
	}

	public int getCommunity() {
		return community;
	}

	public boolean isForceInstance() {
		return forceInstance;
	}

	public String getDisplayedServiceName() {
		return displayedServiceName;
	}

	public String getResourceServiceVersion() {
		return resourceServiceVersion;
	}

	public String getTransportIdentifier() {
		return transportIdentifier;
	}

	public String getResourceBaseURI() {
		return resourceBaseURI;
	}

	public int getSubscribeMode() {
		return subscribeMode;
	}

	public String getDisplayedTOU() {
		return displayedTOU;
	}

	public String getDisplayedDomain() {
		return displayedDomain;
	}

	public int getMaxInstance() {
		return maxInstance;
	}

	public boolean isCanDelete() {
		return canDelete;
	}
	
	public int getPriority() {
		return priority;
	}
}
