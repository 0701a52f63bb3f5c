/*
 * Maps WLM status values and avatar indices to drawable and string resource ids, and converts
 * between avatar indices and the AVATAR_ string constants. The status lookups test for online,
 * away and busy in turn, so any other value falls through to the offline resource. The avatar
 * lookups go from index to drawable, from index to string and from string back to index. Unknown
 * input falls back to the buddy drawable, AVATAR_NO_AVATAR or AVATAR_NO_AVATAR_ID.
 */
package com.ixnevex.android.services.im.wlm;

import com.ixnevex.android.framework.ui.ixnevexCarousel.IxnevexCarouselResources;

import ixnevex.android.microsoft.wlm.R;

/**
 * Constants of WLM
 */
public final class WLMConstant
{
	/**
	 * Only these four values are recognised by the lookups below; any other int, for example
	 * 0x0400, is shown as offline.
	 */
	public static final int STATUS_OFFLINE = 0x0000 ;
	public static final int STATUS_ONLINE = 0x0100 ;
	public static final int STATUS_AWAY = 0x0200 ;
	public static final int STATUS_BUSY = 0x0300 ;

	/**
	 * Each avatar has a string constant, an index and a carousel resource; the indices run from 0
	 * to 11 and must stay distinct because they serve as switch case labels.
	 */
	public static final String AVATAR_BALL = "iyD/cB8/O0/OIroc+DEhvb4wfnE=" ;
	public static final int AVATAR_BALL_ID = 1 ;
	public static final IxnevexCarouselResources CAROUSEL_BALL = new IxnevexCarouselResources(R.drawable.wlm_avatar_ball) ;

	public static final String AVATAR_BEACH = "nBQQ9kDpMAtPW02RXu790Ad5JPA=" ;
	public static final int AVATAR_BEACH_ID = 3 ;
	public static final IxnevexCarouselResources CAROUSEL_BEACH = new IxnevexCarouselResources(R.drawable.wlm_avatar_beach) ;

	public static final String AVATAR_CHESS = "dW0VZfrFH4igpqB+aknu+YLVPQc=" ;
	public static final int AVATAR_CHESS_ID = 2 ;
	public static final IxnevexCarouselResources CAROUSEL_CHESS = new IxnevexCarouselResources(R.drawable.wlm_avatar_chess) ;

	public static final String AVATAR_DOG = "iMu6QwjGaz19Uc3Iub13/GgtfY4=" ;
	public static final int AVATAR_DOG_ID = 6 ;
	public static final IxnevexCarouselResources CAROUSEL_DOG = new IxnevexCarouselResources(R.drawable.wlm_avatar_dog) ;

	public static final String AVATAR_DUCK = "mW7MfHUhXfGj/Mzw2GAHWck7kvM=" ;
	public static final int AVATAR_DUCK_ID = 5 ;
	public static final IxnevexCarouselResources CAROUSEL_DUCK = new IxnevexCarouselResources(R.drawable.wlm_avatar_duck) ;

	public static final String AVATAR_FLOWER = "S+c8gyL8O5ZxTtEamXVEcWNlWPg=" ;
	public static final int AVATAR_FLOWER_ID = 0 ;
	public static final IxnevexCarouselResources CAROUSEL_FLOWER = new IxnevexCarouselResources(R.drawable.wlm_avatar_flower) ;

	/**
	 * This constant has no index or carousel resource, and getDefaultIDAvatar returns
	 * AVATAR_NO_AVATAR_ID for it.
	 */
	public static final String AVATAR_MY_AVATAR = "avatarmyavatar" ;

	public static final String AVATAR_SHUTTLE = "2VdOiRn8R6vgyAo1OuWk8/GrO9g=" ;
	public static final int AVATAR_SHUTTLE_ID = 4 ;
	public static final IxnevexCarouselResources CAROUSEL_SHUTTLE = new IxnevexCarouselResources(R.drawable.wlm_avatar_shuttle) ;

	public static final String AVATAR_HORSE = "VOiCOo9yjYbP2JvqMKdXagPp+6o=" ;
	public static final int AVATAR_HORSE_ID = 9 ;
	public static final IxnevexCarouselResources CAROUSEL_HORSE = new IxnevexCarouselResources(R.drawable.wlm_avatar_horse) ;

	public static final String AVATAR_MOTO = "WliJzSCj1p0+9+BOKoKSC/cHKMk=" ;
	public static final int AVATAR_MOTO_ID = 7 ;
	public static final IxnevexCarouselResources CAROUSEL_MOTO = new IxnevexCarouselResources(R.drawable.wlm_avatar_moto) ;

	public static final String AVATAR_NO_AVATAR = "VSD9pmg8GzgQB/VhWGoZV2X7dWI=" ;
	/**
	 * Index 11 is not a case in either switch, so getDefaultImageAvatar(11) yields the buddy
	 * drawable and getDefaultAvatarHash(11) yields AVATAR_NO_AVATAR through their initial values,
	 * matching this carousel resource.
	 */
	public static final int AVATAR_NO_AVATAR_ID = 11 ;
	public static final IxnevexCarouselResources CAROUSEL_NO_AVATAR = new IxnevexCarouselResources(R.drawable.wlm_avatar_buddy) ;

	public static final String AVATAR_PALM = "ZTbE6J8kl20dzoFo9bmIlpOOF90=" ;
	public static final int AVATAR_PALM_ID = 8 ;
	public static final IxnevexCarouselResources CAROUSEL_PALM = new IxnevexCarouselResources(R.drawable.wlm_avatar_palm) ;

	public static final String AVATAR_SKATE = "cmJCJjUVJ+x1g5BUj5TlTOAoFIo=" ;
	public static final int AVATAR_SKATE_ID = 10 ;
	public static final IxnevexCarouselResources CAROUSEL_SKATE = new IxnevexCarouselResources(R.drawable.wlm_avatar_skate) ;

	public static final String SOUND_CONNECTION = "wlm_sound_connect" ;
	public static final String SOUND_MESSAGE = "wlm_sound_message" ;
	public static final String SOUND_NUDGE = "wlm_sound_nudge" ;

	/**
	 * Return a status image from the int constant status
	 * @param statusID the status value
	 * @param isBlock indicate if this contact is block the status image is grayed
	 * @return int the drawable identifier
	 */
	public static final int getStatusImageFromValue(int statusID, boolean isBlock)
	{
		// The blocked flag only selects between two parallel sets of four drawables; the status
		// matching is the same in both.
		if( ! isBlock )
		{
			// For example 0x0200 gives the away drawable, while 0x0000 and any unknown value give
			// the offline one.
			return ( STATUS_ONLINE == statusID ) ? R.drawable.wlm_status_online : ( STATUS_AWAY == statusID ) ? R.drawable.wlm_status_away
					: ( STATUS_BUSY == statusID ) ? R.drawable.wlm_status_busy : R.drawable.wlm_status_offline ;
		}

		return ( STATUS_ONLINE == statusID ) ? R.drawable.wlm_status_online_blocked : ( STATUS_AWAY == statusID ) ? R.drawable.wlm_status_away_blocked
				: ( STATUS_BUSY == statusID ) ? R.drawable.wlm_status_busy_blocked : R.drawable.wlm_status_offline_blocked ;
	}

	/**
	 * Return a status avatar image from the int constant status
	 * @param statusID the status value
	 * @return int the drawable identifier
	 */
	public static final int getStatusAvatarImageFromValue(int statusID)
	{
		// Same status chain as above but with no blocked variant.
		return ( STATUS_ONLINE == statusID ) ? R.drawable.wlm_status_avatar_online : ( STATUS_AWAY == statusID ) ? R.drawable.wlm_status_avatar_away
				: ( STATUS_BUSY == statusID ) ? R.drawable.wlm_status_avatar_busy : R.drawable.wlm_status_avatar_offline ;
	}

	/**
	 * Return an image identifier from the index avatar
	 * @param avatarIndex the index of the avatar
	 * @return int the drawable identifier
	 */
	public static final int getDefaultImageAvatar(int avatarIndex)
	{
		// This default covers index 11 and any index outside 0 to 10, such as -1 or 12.
		int image = R.drawable.wlm_avatar_buddy ;

		// Adding an avatar needs a case here, in getDefaultAvatarHash and in getDefaultIDAvatar,
		// or its lookups fall back to the no-avatar values.
		switch(avatarIndex)
		{
			case AVATAR_BALL_ID:
				image = R.drawable.wlm_avatar_ball ;
                break;
			case AVATAR_BEACH_ID:
				image = R.drawable.wlm_avatar_beach ;
	            break;	
			case AVATAR_CHESS_ID:
				image = R.drawable.wlm_avatar_chess ;
	            break;	
			case AVATAR_DOG_ID:
				image = R.drawable.wlm_avatar_dog ;
	            break;	
			case AVATAR_DUCK_ID:
				image = R.drawable.wlm_avatar_duck ;
	            break;	
			case AVATAR_FLOWER_ID:
				image = R.drawable.wlm_avatar_flower ;
	            break;	
			case AVATAR_HORSE_ID:
				image = R.drawable.wlm_avatar_horse ;
	            break;	
			case AVATAR_MOTO_ID:
				image = R.drawable.wlm_avatar_moto ;
	            break;	
			case AVATAR_PALM_ID:
				image = R.drawable.wlm_avatar_palm ;
	            break;	
			case AVATAR_SHUTTLE_ID:
				image = R.drawable.wlm_avatar_shuttle ;
	            break;	
			case AVATAR_SKATE_ID:
				image = R.drawable.wlm_avatar_skate ;
	            break;	

			default:
                break;
		}

		return image ;
	}

	/**
	 * Return a status label from the int constant status
	 * @param statusID the status value
	 * @return int the string identifier of the status label
	 */
	public static final int getStatusTextFromValue(int statusID)
	{
		// The initial 0 is never returned, because the default branch also assigns a label.
		int text = 0 ;

		switch(statusID)
		{
			case STATUS_ONLINE:
				text = R.string.wlm_status_online ;
                break;
			case STATUS_AWAY:
				text = R.string.wlm_status_away ;
	            break;
			case STATUS_BUSY:
				text = R.string.wlm_status_busy ;
	            break;

			default:
				// Unknown status values get the offline label, which matches the image lookups.
				text = R.string.wlm_status_offline ;
		        break;
		}

		return text ;
	}

	/**
	 * Returns the AVATAR_ string constant for an index, for example 6 gives AVATAR_DOG; indices
	 * with no case, including 11, give AVATAR_NO_AVATAR.
	 */
	public static final String getDefaultAvatarHash(int avatarIndex)
	{
		String avatarID = AVATAR_NO_AVATAR ;

		switch( avatarIndex )
		{
			case AVATAR_BALL_ID:
				avatarID = AVATAR_BALL ;
                break;

			case AVATAR_BEACH_ID:
				avatarID = AVATAR_BEACH ;
				break;

			case AVATAR_CHESS_ID:
				avatarID = AVATAR_CHESS ;
				break;

			case AVATAR_DOG_ID:
				avatarID = AVATAR_DOG ;
				break;

			case AVATAR_DUCK_ID:
				avatarID = AVATAR_DUCK ;
				break;

			case AVATAR_FLOWER_ID:
				avatarID = AVATAR_FLOWER ;
				break;

			case AVATAR_SHUTTLE_ID:
				avatarID = AVATAR_SHUTTLE ;
				break;

			case AVATAR_HORSE_ID:
				avatarID = AVATAR_HORSE ;
				break;

			case AVATAR_MOTO_ID:
				avatarID = AVATAR_MOTO ;
				break;

			case AVATAR_PALM_ID:
				avatarID = AVATAR_PALM ;
				break;

			case AVATAR_SKATE_ID:
				avatarID = AVATAR_SKATE ;
				break;

			default:
				break;
		}

		return avatarID ;
	}

	/**
	 * Reverses getDefaultAvatarHash by testing each constant in turn with equals on the argument,
	 * so a null argument throws NullPointerException. Any unmatched string, including
	 * AVATAR_NO_AVATAR and AVATAR_MY_AVATAR, gives AVATAR_NO_AVATAR_ID. As a result, passing the
	 * string for any index 0 to 10 returns that same index, and any other index comes back as 11.
	 */
	public static final int getDefaultIDAvatar(final String avatarID)
	{
		if( avatarID.equals(AVATAR_BALL) )
		{
			return AVATAR_BALL_ID ;
		}
		else if( avatarID.equals(AVATAR_BEACH) )
		{
			return AVATAR_BEACH_ID ;
		}
		else if( avatarID.equals(AVATAR_CHESS) )
		{
			return AVATAR_CHESS_ID ;
		}
		else if( avatarID.equals(AVATAR_DOG) )
		{
			return AVATAR_DOG_ID ;
		}
		else if( avatarID.equals(AVATAR_DUCK) )
		{
			return AVATAR_DUCK_ID ;
		}
		else if( avatarID.equals(AVATAR_FLOWER) )
		{
			return AVATAR_FLOWER_ID ;
		}
		else if( avatarID.equals(AVATAR_SHUTTLE) )
		{
			return AVATAR_SHUTTLE_ID ;
		}
		else if( avatarID.equals(AVATAR_HORSE) )
		{
			return AVATAR_HORSE_ID ;
		}
		else if( avatarID.equals(AVATAR_MOTO) )
		{
			return AVATAR_MOTO_ID ;
		}
		else if( avatarID.equals(AVATAR_PALM) )
		{
			return AVATAR_PALM_ID ;
		}
		else if( avatarID.equals(AVATAR_SKATE) )
		{
			return AVATAR_SKATE_ID ;
		}

		return AVATAR_NO_AVATAR_ID ;
	}

	/**
	 * Same chain for the dash service icon, with the offline icon for any unknown status.
	 */
	public static final int getDashMainIcon(int userStatus)
	{
		return ( userStatus == STATUS_ONLINE ) ? R.drawable.wlm_dash_service_icon_online : ( userStatus == STATUS_AWAY ) ? R.drawable.wlm_dash_service_icon_away
					: ( userStatus == STATUS_BUSY ) ? R.drawable.wlm_dash_service_icon_busy : R.drawable.wlm_dash_service_icon_offline ;
	}
}
