/*
 * Plain stand-in for the MobPartner third-party ad SDK, which can't be had here. Only the member
 * the application calls exists. Nothing is sent and no network is used.
 */
package mobpartner.ad.sdk;

public final class MobPartnerSDK {
	private static String campainID;

	/**
	 * Keeps the campaign id; nothing is reported anywhere.
	 */
	public static void setmCampainID(String campainID) {
		MobPartnerSDK.campainID = campainID;
	}
}
