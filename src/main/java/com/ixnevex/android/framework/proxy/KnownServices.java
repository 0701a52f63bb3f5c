/*
 * Keeps a KNOWN_SERVICE table of service type and community pairs in Proxy.databaseProxy. The
 * constructor creates the table. storeKnownServices writes every configurable service from
 * Proxy.PROXY.serviceManager, inserting or updating the row that matches on both columns.
 * getKnownServices reads all rows back into ServiceDescription objects.
 */
package com.ixnevex.android.framework.proxy;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KnownServices {
	
	public static final String TABLE_SERVICE = "KNOWN_SERVICE";
	private static final String COLUMN_SERVICE_TYPE = "ServiceType";
	private static final String COLUMN_COMMUNITY = "Community";
	public static final String[] COLUMNS = { COLUMN_SERVICE_TYPE , COLUMN_COMMUNITY };

	
	/**
	 * Initialize the KnownServices
	 */
	public KnownServices() {
		Proxy.databaseProxy.createTable(TABLE_SERVICE,
			   new ColumnDescription(COLUMN_SERVICE_TYPE, 0),
			   new ColumnDescription(COLUMN_COMMUNITY, 0)
		);
	}
	
	/**
	 * Stores in KNOWN_SERVICE all the configurable services known by the proxy.
	 */
	public final void storeKnownServices() {
		// A single ContentValues is reused, and both keys are overwritten on each pass, so no
		// values carry over from the previous service.
		ContentValues data = new ContentValues();
		for (ServiceDescription serviceDescription : Proxy.PROXY.serviceManager.obtainListOfConfigurableService()) {
			data.put(COLUMN_COMMUNITY, serviceDescription.community);
			data.put(COLUMN_SERVICE_TYPE, serviceDescription.serviceType);
			Proxy.databaseProxy.insertOrUpdate(TABLE_SERVICE, 
					     data,
					     Utilities.createWhereAnd(COLUMN_SERVICE_TYPE, serviceDescription.serviceType, COLUMN_COMMUNITY, serviceDescription.community));
		}
	}

	/**
	 * Gets a List of the KnownServiceDescriptions
	 * 
	 * @return a list of Known Service descriptions 
	 */
	public final List<ServiceDescription> getKnownServices() {
		Cursor c = null;
		try {
			c = Proxy.databaseProxy.select(TABLE_SERVICE, COLUMNS, null);
			
			// A null cursor gives an empty list, which is immutable.
			if (null == c) {
				return Collections.emptyList();
			}
			
			List<ServiceDescription> list = new ArrayList<ServiceDescription>(c.getCount());

			while (c.moveToNext()) {
				// Column indexes follow COLUMNS order, 0 for service type and 1 for community, so
				// reordering COLUMNS would swap the constructor arguments.
				ServiceDescription sd = new ServiceDescription(c.getInt(0), c.getInt(1));
				list.add(sd);
			}
			return list;
		}
		finally {
			// The cursor is closed on every path, including the early return and exceptions.
			if (null != c) {
				c.close();
			}
		}
	}
}
