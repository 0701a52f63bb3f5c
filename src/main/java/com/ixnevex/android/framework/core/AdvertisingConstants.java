/*
 * Holds advertising action codes and zone ids, and turns a comma-separated zone string into an
 * array of zone ids. getAdZones maps each piece either to a known zone or to -1, and trimAdZone
 * then drops the -1 entries while keeping the order of the rest.
 */
package com.ixnevex.android.framework.core;

import android.text.TextUtils;

public final class AdvertisingConstants {
	public interface AdvertisingAction {
		public static final int ACTION_OK = 0;
		public static final int ACTION_EXIT = 1; // display the exit popup !!
		public static final int ACTION_BROWSE = 2; // display an article to read
		public static final int ACTION_CALL = 3; // issue a call to the specified phone
	}
	public interface AdvertisingZoneId {
		public static final int POPUP = 0; 
		public static final int TAB = 1; 
		public static final int BANNER = 2; 
		public static final int APPLICATION_NAME = 3;
		public static final int SPLASH_SCREEN = 4;
		public static final int ICONE = 5;
	}
	/**
	 * Returns null for null or empty input. For example, "2,x,9,0" gives {2,-1,-1,0}, because "x"
	 * is not all digits and 9 has no case, and trimming leaves {2,0}. A piece with a space, such
	 * as " 1", also becomes -1.
	 */
	public static final int[] getAdZones(String zone) {
		if (!TextUtils.isEmpty(zone)) {
			String[] adStr = zone.split(",");
			int adInt[] = new int[adStr.length];
			int i = adStr.length;
			while (--i >= 0) {
				if (!TextUtils.isEmpty(adStr[i]) && TextUtils.isDigitsOnly(adStr[i])) {
					// Each case maps a number to the constant of the same value, so the switch in
					// effect only keeps 0 to 5.
					switch (Integer.valueOf(adStr[i])) {
					case 0:
						adInt[i] = AdvertisingZoneId.POPUP;
						break;
					case 1:
						adInt[i] = AdvertisingZoneId.TAB;
						break;
					case 2:
						adInt[i] = AdvertisingZoneId.BANNER;
						break;
					case 3:
						adInt[i] = AdvertisingZoneId.APPLICATION_NAME;
						break;
					case 4:
						adInt[i] = AdvertisingZoneId.SPLASH_SCREEN;
						break;
					case 5:
						adInt[i] = AdvertisingZoneId.ICONE;
						break;
					default:
						adInt[i] = -1;
					}
				} else {
					adInt[i] = -1;
				}
			}
			return AdvertisingConstants.trimAdZone(adInt);
		}
		return null;
	}
        
        /*
         * removes the negative (unknown) zones, keeping the order of the others
         */    
        public static final int[] trimAdZone(int[] zones) {
            // A null array gets length 0, so no element is read and null is returned as is.
            int l = (zones == null ? 0 : zones.length);
            int id = 0;
            int i = l;
            while (--i >= 0) {
                if(zones[i] >= 0) {
                    id++;
                }
            }
            // When nothing was dropped, the same array is returned rather than a copy. For
            // {3,-1,1}, id counts 2, and the backward pass fills values[1]=1 and then values[0]=3,
            // giving {3,1}.
            if(l != id) {
                int[] values = new int[id];
                i = l;
                while (--i >= 0) {
                    if(zones[i] >= 0) {
                        values[--id] = zones[i];
                    }
                }
                return values;
            }
            return zones;
        }        
}
