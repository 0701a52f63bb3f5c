package com.ixnevex.android.framework.core;

import android.text.TextUtils;

import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.ServiceIdentifier;

import ixnevex.android.microsoft.wlm.R;

/**
 * Ordering follows priority alone, while equality uses the row id or the type and community pair,
 * so two descriptions can compare as 0 without being equal.
 */
public final class ServiceDescription implements Comparable<ServiceDescription>
{
    // ------------------------------------------------------------------------
    // Static Attributes
    // Constants
    // ------------------------------------------------------------------------
    public interface Community
    {
        /**
         * Community values stay within 0 to 255 so that hashCode can place them in bits 16 to 23
         * without touching the service type bits.
         */
        int                   IXNEVEX = 0;
        int        MSN_WINDOWS_LIVE = 1;
        int                   YAHOO = 2;
        int                  GOOGLE = 3;
        int                     AOL = 4;
        int                     ICQ = 5;

        int                  MYSPACE = 6; 
        int                FACEBOOK = 7;
        int                 TWITTER = 8;        
        int                    BEBO = 9;
        int              FRIENDSTER = 10;
        int                 CARRIER = 11;
        int                  SKYROCK = 12;
        int       SEPCIAL_COMMUNITY = 255; // for a special widget
    }
    
    /**
     * Service type values stay within 0 to 255 so that hashCode can place them in the top 8 bits;
     * 252 to 255 are kept apart from the ordinary types.
     */
    public interface ServiceType
    {
        int IM = 0;
        int MAIL = 1;
        int ADSERVER = 2;
        int FACEBOOK = 3;
        int TWITTER = 4;
        int MYSPACE = 5;
        int BOOKMARK = 6;
        int RICH_ADDRESS_BOOK = 7;

        int ABC = 100;
        int VVM = 101;
        
        int CJM_TYPE = 253;
        int WAP_LINK = 252;
        int WIDGET_TYPE = 254;
        int SPECIAL_TYPE = 255;
    }
    
    /**
     * Each option is a single bit, so several can be held at once in mOptionFlag; bit 0x01 is not
     * assigned to any option.
     */
    private interface Options
    {
        /** none of the options */
        int  NONE            = 0x00;
        /** option indicating the "Stay Alerted" capability */
        int  STAY_ALERTED    = 0x02;
        /** option indicating the "Remember me" capability */
        int  REMEMBER_ME     = 0x04;
        /** option indicating the "Save password" capability */
        int  SAVE_PASSWORD   = 0x08;
        /** bit that indicate if the users has read The TOU */
        int  TERMS_OF_USE    = 0x10;
        /** option indicating that the service have to automatically sign in */
        int  AUTO_SIGN_IN    = 0x20;
        /** option indicating that the service have to sign in as invisible */
        int  SIGN_IN_AS_INVISIBLE    = 0x40;
        /** option indicating that the history has to be shown */
        int  SHOW_HISTORY    = 0x80;
    }
    
    // ------------------------------------------------------------------------
    // Method signatures
    // Constructors / Factories
    // ------------------------------------------------------------------------
    public ServiceDescription(int aServiceType, int aCommunity)
    {
        serviceType = aServiceType;
        community = aCommunity;        
        // Gateway id and transport configuration start as empty strings rather than null, so their
        // getters return a non-null value until a setter stores something else.
        serviceGatewayId = "";
        currentConnectionId = 0;
        coreTransportConfiguration = "";
        // Clears the terms-of-use bit, so a new description always starts as not having read the
        // terms.
        unsetMask(Options.TERMS_OF_USE);
        // A negative row id marks a description that has no persisted row yet; equals then falls
        // back to comparing type and community.
        rowId = -1;
    }
    
    public ServiceDescription(int aServiceType, int aCommunity, String aClassName, String aMainActivity)
    {
        // Only the class name is checked; a null main activity name is accepted and stored.
        if (aClassName == null)
        {
            throw new IllegalArgumentException("className musn't be null !");
        }
        
        serviceType = aServiceType;
        community = aCommunity;
        className = aClassName;
        mainActivityName = aMainActivity;
        serviceGatewayId = "";
        currentConnectionId = 0;
        coreTransportConfiguration = "";
        unsetMask(Options.TERMS_OF_USE);
        rowId = -1;
    }
    
    public ServiceDescription(int aServiceType, int aCommunity, String aClassName)
    {
        // Uses an empty string, not null, as the main activity name.
        this(aServiceType, aCommunity, aClassName, "");
    }
   
    // ------------------------------------------------------------------------
    // Method signatures :: Accessors / Query
    // ------------------------------------------------------------------------  
    public final int describeContents()
    {
        return 0;
    }

   

    /** to get identifer of current session with the GTW service */
    public final String getServiceGatewayID()
    {
        return serviceGatewayId;
    }

    /** to set identifer of current session with the GTW service */
    public final void setServiceGatewayID(String aId)
    {
        serviceGatewayId = aId;
    }

    public final int getServiceSessionId()
    {
        return serviceSessionId;
    }
    
    /** to set the name name that will appear in dash */
    public final void setServiceName(String aName)
    {
        serviceName = aName;
    }
    /** to get the name that will appear in dash */
    public final String getServiceName()
    {
        return serviceName;
    }

    public final void setServiceSessionId(int sessionId)
    {
        // Zero is the reset value for the session id; it is logged at level 5 and then stored like
        // any other value.
        if (sessionId == 0)
        {
            Debug.println(Debug.TYPE_WARN, "Proxy", "Reset session id");
        }
        
        serviceSessionId = sessionId;
    }

    public final void setCurrentConnectionID(long crntConnectionID)
    {
        currentConnectionId = crntConnectionID;
    }

    public final long getCurrentConnectionID()
    {
        return currentConnectionId;
    }

    /** to set the transport specific Core configuration */
    public final void setCoreTransportConfiguration(String aCoreTransportConfiguration)
    {
        coreTransportConfiguration = aCoreTransportConfiguration;
    }

    /** to get the transport specific Core configuration */
    public final String getCoreTransportConfiguration()
    {
        return coreTransportConfiguration;
    }

    /** to set the id associated with the service */
    public final void setLogin(String aId)
    {
        login = aId;
    }

    /** to get the id associated with the service */
    public final String getLogin()
    {
        return login;
    }

    /** to set the password associated with the service */
    public final void setPassword(String aPassword)
    {
        password = aPassword;
    }

    /** to get the password associated with the service */
    public final String getPassword()
    {
        return password;
    }

    /** to get the token associated with the service */
    public final String getToken()
    {
        return token;
    }
    
    /** to set the token associated with the service */
    public final void setToken(String aToken)
    {
        token = aToken;
    }

    /** to set the full java package name of the Service implementation */
    public final void setServiceClassName(String aServiceClassName)
    {
        className = aServiceClassName;
    }
    /** to get the full java package name of the Service implementation */
    public final String getClassName()
    {
        return className;
    }
    
    public final void setServiceActivityClassName(String aServiceActivityClassName)
    {
        mainActivityName = aServiceActivityClassName;
    }
    
    public final String getMainActivityName()
    {
        return mainActivityName;
    }

	@Override
    @Deprecated
    public final int hashCode()
    {
        // Service type fills the top byte and community the next byte. For example, type 1 and
        // community 2 give 0x01020000. The login is left out, as equals ignores it.
        int hash = (serviceType << 24) | (community << 16);
        return hash;
    }

    @Override
    @Deprecated
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        else
        {
            boolean equals = true;
            if(o == null)
            {
                equals = false;
            }
            else if(o instanceof ServiceIdentifier)
            {
                ServiceIdentifier id = (ServiceIdentifier)o;
                // Against a ServiceIdentifier, only type and community are compared; row id and
                // login are ignored.
                equals = serviceType == id.serviceType && community == id.community;
            }
            else if (o instanceof ServiceDescription)
            {
                ServiceDescription desc = (ServiceDescription) o;
                // When both sides have a persisted row id (0 or above), the row id alone decides;
                // type and community are not checked.
                if(this.rowId >= 0 && desc.rowId >= 0)
                {
                    equals = (rowId == desc.rowId);
                }
                else
                {
                    equals = (serviceType == desc.serviceType && community == desc.community);
                }
            }
            else
            {
                equals = false;
            }
    
            return equals;
        }
    }

    public final void setServiceConnectionStatus(int aServiceConnectionStatus)
    {
        // Nothing happens when the status is unchanged, so repeating the same status sends no
        // request and no dashboard refresh.
        if(aServiceConnectionStatus != serviceConnectionStatus)
        {
            serviceConnectionStatus = aServiceConnectionStatus;
            
            // A status of -3 is stored, but no update request is sent and the dashboard is not
            // refreshed.
            if(-3 != aServiceConnectionStatus)
            {
                // The service is looked up by type and community, so the request goes to whichever
                // service matches this description's pair.
                IxnevexService service = Proxy.PROXY.serviceManager.getIxnevexService(
                        serviceType
                        , community);
                    
                Proxy.PROXY.serviceManager.request(R.id.ISC_REQUEST_SERVICE_STATUS_UPDATE
                        , service
                        , serviceType
                        , community
                        , login
                        , aServiceConnectionStatus
                        );
                
                // refresh the dashboard with the new status
                IxnevexService dashService = Proxy.PROXY.serviceManager.getServiceDash();

                // No dashboard service may be registered; in that case the status update request
                // is still sent.
                if(dashService != null)
                {
                    dashService.answer(R.id.ISC_ANSWER_REFRESH_DASHBOARD);
                }
            }
        }                
    }
    
    /** to get the currect connection status */
    public final int getServiceConnectionStatus()
    {
        return serviceConnectionStatus;
    }
    
    /** to set the service priority */
    public final void setPriority(int aPriority)
    {
        priority = aPriority;
    }

    /** to get the service priority */
    public final int getPriority()
    {
        return priority;
    }

    /** to set the service contact list hash */
    public final void setContactListHash(String aHash)
    {
        contactListHash = aHash;
    }

    /** to get the service contact list hash */
    public final String getContactListHash()
    {
        return contactListHash;
    }

    /** to set the service RowID */
    public final void setRowID(int aID)
    {
        rowId = aID;
    }

    /** to get the service RowID */
    public final int getRowID()
    {
        return rowId;
    }
    
    /**
     * to set the Stay Alerted mode
     * 
     * @param aIsStayReminded
     */
    public final void setStayAlertedMode(boolean aIsStayReminded)
    {
        if(aIsStayReminded)
        {
            setMask(Options.STAY_ALERTED);
        }
        else
        {
            unsetMask(Options.STAY_ALERTED);
        }
    }

    /**
     * to know if the Stay Alerted mode is set.
     * 
     * @return true <code>true</code> if the Stay Alerted mode is set, <code>false</code> otherwise.
     */
    public final boolean isStayAlertedMode()
    {
        return isMaskEnabled(Options.STAY_ALERTED);
    }
    
    /**
     * setting if the user has read terms of use or not.
     * @param set : <code>true</code> if the user read the TOU, false otherwise.
     */
    public final void setHasReadTOU(boolean set)
    {
        // Clearing the flag depends on whether terms exist: if obtainTOU returns null or empty
        // text for this service, the flag is set instead, so there is nothing left for the user to
        // read.
        if(set)
            setMask(Options.TERMS_OF_USE);
        else
        	if(TextUtils.isEmpty(Proxy.PROXY.serviceManager.obtainTOU(this)))
        	{
        		//don't read TOU as there is no TOU avaible. 
        		setMask(Options.TERMS_OF_USE);
        	}
        	else
        	{
        		unsetMask(Options.TERMS_OF_USE);
        	}
    }

    /**
     * know the state of terms of use.
     * @return <code>true</code> if the user have read the TOU, <code>false</code> otherwise.
     */
    public final boolean hasReadTOU()
    {
        return isMaskEnabled(Options.TERMS_OF_USE);
    }
    
    /**
     * setting if the auto sign in option.
     * @param set : <code>true</code> if the auto sign in is set, false otherwise.
     */
    public final void setAutoSignIn(boolean set)
    {
        if(set)
            setMask(Options.AUTO_SIGN_IN);
        else
            unsetMask(Options.AUTO_SIGN_IN);
    }

    /**
     * know the state of the auto sign in option.
     * @return <code>true</code> if the user have selected the auto sign in option, <code>false</code> otherwise.
     */
    public final boolean isAutoSignIn()
    {
        return isMaskEnabled(Options.AUTO_SIGN_IN);
    }
    
    /**
     * setting if the sign in as invisible option.
     * @param set : <code>true</code> if the sign in as invisible is set, false otherwise.
     */
    public final void setSignInInvisible(boolean set)
    {
        if(set)
            setMask(Options.SIGN_IN_AS_INVISIBLE);
        else
            unsetMask(Options.SIGN_IN_AS_INVISIBLE);
    }

    /**
     * know the state of the sign in as invisible option.
     * @return <code>true</code> if the user have selected the sign in as invisible option, <code>false</code> otherwise.
     */
    public final boolean isSignInInvisible()
    {
        return isMaskEnabled(Options.SIGN_IN_AS_INVISIBLE);
    }
    
    /**
     * set "Remember me" option
     * @param set
     */
    public final void setRememberMe(boolean set)
    {
        if(set)
            setMask(Options.REMEMBER_ME);
        else
            unsetMask(Options.REMEMBER_ME);
    }
    
    /**
     * know the state of "Remember me options".
     * @return <code>true</code> if the user have selected the "Remember me" option, <code>false</code> otherwise.
     */
    public final boolean isRememberMe()
    {
        return isMaskEnabled(Options.REMEMBER_ME);
    }
    
    /**
     * set "Save password" option
     * @param set
     */
    public final void setSavePassword(boolean set)
    {
        if(set)
            setMask(Options.SAVE_PASSWORD);
        else
            unsetMask(Options.SAVE_PASSWORD);
    }
    
    /**
     * know the state of "Save password" option.
     * @return <code>true</code> if the user have selected the "Save password" option, <code>false</code> otherwise.
     */
    public final boolean isPasswordSaved()
    {
        return isMaskEnabled(Options.SAVE_PASSWORD);
    }
    
    /**
     * set "See your history" option
     * @param set
     */
    public final void setShowHistory(boolean set)
    {
        if(set)
            setMask(Options.SHOW_HISTORY);
        else
            unsetMask(Options.SHOW_HISTORY);
    }
    
    /**
     * know the state of "See Your History".
     * @return <code>true</code> if the user have selected the "See your history " option, <code>false</code> otherwise.
     */
    public final boolean isShowHistory()
    {
        return isMaskEnabled(Options.SHOW_HISTORY);
    }
    
    /**
     * to know if the service is configured (i.e. it has an Id, and a password or a token)
     * @return <code>true</code> if the service is configured, <code>false</code> otherwise
     */
    public final boolean isConfigured()
    {
        // Empty strings count as missing, so a login of "" or a password and token that are both
        // "" leave the service unconfigured.
        return !TextUtils.isEmpty(login) && (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(token));
    }
    
    
    public final void setDashInfo(DashInformation aInfos)
    {
    	mDashInfo = aInfos;
    }

    public final DashInformation getDashInfo()
    {
    	return mDashInfo;
    }
    
    public final void setAdZones(String aZone)
    {
        mAdZones = AdvertisingConstants.getAdZones(aZone);
    }
    
    /**
     * set the found zones.
     * This method is here to erased previous zone with over oness.
     * @param aAdZones found zone array.
     */
    public final void updateAdZones(int[] aAdZones)
    {
        mAdZones = AdvertisingConstants.trimAdZone(aAdZones);
    }
    
    /**
     * get the last retrieved adzones of this service.
     * @return list of adzones or null if none has been retrieved for this service.
     */
    public final int[] getAdZones()
    {
        return mAdZones;
    }
    
    /**
     * Tell if the advertise is available on this service, i.e. a zone has been retrieve.
     * but no test on zones will be done.
     * @return <code>true</code> if the advertise is available on this service, i.e. a zone has been retrieve, <code>false</code> otherwise.
     */
    public final boolean isAdZoneAvailable()
    {
        // A null array and an empty array both mean that no zone is available.
        return mAdZones != null && mAdZones.length != 0;
    }

    /**
     * return if the zone exists
     * @return <code>true</code> if this zone was retrieved on this service.
     */
    public final boolean isAdZoneExists(int aAdZoneId)
    {
        boolean lbContaining;
        
        // A null zone array is treated as length 0, so the loop body never runs and the result is
        // false.
        int liIterator = mAdZones == null ? 0 : mAdZones.length;

        lbContaining = false;
        
        // Scans from the last zone down to the first and stops at the first match.
        while(--liIterator >= 0)
        {
            if(aAdZoneId == mAdZones[liIterator])
            {
                lbContaining = true;
                break;
            }
        }        
        
        return lbContaining;
    }
    
    // Method signatures
    // Helper methods
    // ------------------------------------------------------------------------
    public final void setMask(int mask)
    {
        // Sets the given bits and leaves the others unchanged, so it can switch on several options
        // in one call.
        mOptionFlag |= mask;
    }
    
    private final void unsetMask(int mask)
    {
        // Clears only the given bits; other options keep their state.
        mOptionFlag &= ~mask;
    }
    
    private final boolean isMaskEnabled(int mask)
    {
        // True as soon as any bit of the mask is set, so a mask that combines several options does
        // not require all of them.
        mask = mOptionFlag & mask;
        return ((mask != 0) ? true : false);
    }
    
    public final int getOptionsMask()
    {
        return mOptionFlag;
    }
    
    /**
     * to compare to service based on Service and community type and id.
     */
    public final boolean isSameDescription(final ServiceDescription other)
    {
    	// Logins are compared case-insensitively, and null is treated like "". The argument must
    	// not be null, because its fields are read directly.
    	return (serviceType == other.serviceType
    			&& community == other.community
    			&& TextUtils.equals(TextUtils.isEmpty(login) ? "" : login.toLowerCase()
    					, TextUtils.isEmpty(other.login) ? "" : other.login.toLowerCase()));
    }
    
    @Override
    public final String toString()
    {
        // The output includes the login, but not the password or the token.
        return String.format("ServiceName = [%s], ServiceType = [%d], Community = [%d], Login = [%s], RowId = [%d], mappedRowId = [%d]", serviceName, serviceType, community, login, rowId, mappedRowId);
    }

    /**
     * For example, when this description has priority 5 and the other has 2, the result is 2 - 5 =
     * -3, so this one sorts first.
     */
    @Override
    public final int compareTo(ServiceDescription another)
    {
        // higher priority first
        return another.priority - priority;
    }
    
    /**
     * (For WidgetService only) to map a Widget as child of an other service.
     * This mecanism allows seperates Widget in different services.
     * 
     * @param aRowID rowID of the service.
     */
    public final void setMappedService(int aRowID)
    {
        // A value of 0 means no mapping has been set, since the field starts at 0.
        mappedRowId = aRowID;
    }
    
    /**
     * (For WidgetService only) to get service to which this 
     * Widget is linked.
     * 
     * @return rowID of the link service.
     */
    public final int getMappedService()
    {
        return mappedRowId;
    }

    //Getter Setter
    public String getmAnid()
    {
        return mAnid;
    }

    public void setmAnid(String aAnid)
    {
        mAnid = aAnid;
    }
    
    
    // ------------------------------------------------------------------------
    // Attributes
    // ------------------------------------------------------------------------
    /* INTERNAL Service Type */
    public transient int    serviceType                = ServiceType.IM;
    /* INTERNAL User Community */
    public transient int    community                  = Community.IXNEVEX;

    //-------------------------------------Private Attributes
    
    /* INTERNAL Options flag @see Options */
    private transient int    mOptionFlag                = Options.NONE;
    /* INTERNAL gateway service identifcation */
    private transient String serviceGatewayId           = null;
    /* INTERNAL gateway service session id */
    private transient int serviceSessionId              = 0;
    /* INTERNAL current connection identifier with the gateway */
    private transient long   currentConnectionId        = 0;

    /* INTERNAL The transport specific CoreConfiguration attribute */
    private transient String coreTransportConfiguration= null;
    /* User login */
    private transient String login                      = null;
    /* User password */
    private transient String password                   = null;
    /* User token */
    private transient String token                      = null;

    /* MIME/JavaClass type */
    private transient String className                  = null;

    /* MIME or Java UI class. nullable. */
    private transient String mainActivityName           = null;
    /* Service Name */
    private transient String serviceName                = null;
    /* Service Connection Status */
    private transient int  serviceConnectionStatus      = 0;
    /* Service Connection Priority */
    private transient int  priority                     = 0;
    /* Persistence RowID */
    private transient int  rowId                        = 0;
    /* Contact List Hash Signature */
    private transient String contactListHash            = null;
    
    /* networking */
    public transient boolean isConnected                = false;
    
    /* Cancel service */
    public transient boolean cancelSession              = false;

    //Dash Information
    private transient DashInformation mDashInfo         = null;
    
    //Advertising
    private transient int[]           mAdZones          = null;
    
    //Mapped service row id.
    private transient int             mappedRowId       = 0;
    
    //anonymous id.
    private transient String          mAnid             = null;


}
