// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

public final class LocationInfo {

    private double latitude;
    private double longitude;
    private String country;
    private String region;
    private String locality;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getLocality() {
        return locality;
    }

    /** Location as a small attribute string, for EventBuilder.setPayload. */
    String toPayload() {
        return "lat=" + latitude + " lon=" + longitude + " country=" + country + " region="
                + region + " locality=" + locality;
    }
}
