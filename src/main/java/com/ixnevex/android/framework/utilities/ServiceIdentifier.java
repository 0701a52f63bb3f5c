/*
 * Identifies a service by its type and community number, with a login carried alongside, and can
 * be built from a ServiceDescription. Equality and hashing use only type and community. Two
 * identifiers with different logins are therefore equal, and an identifier equals a
 * ServiceDescription with the same pair.
 */
package com.ixnevex.android.framework.utilities;

import com.ixnevex.android.framework.core.ServiceDescription;

public class ServiceIdentifier {
    public int serviceType;
    public int community;
    public String login;

    public ServiceIdentifier() {
    }

    public ServiceIdentifier(final int _serviceType, final int _community, final String _login) {
        serviceType = _serviceType;
        community = _community;
        login = _login;
    }

    /**
     * sd must not be null. The login comes through getLogin, while the two numbers are read from
     * fields.
     */
    public ServiceIdentifier(final ServiceDescription sd) {
        serviceType = sd.serviceType;
        community = sd.community;
        login = sd.getLogin();
    }

    public boolean itsMe(final ServiceDescription sd) {
        return serviceType == sd.serviceType && community == sd.community;
    }

    /**
     * @return the serviceType
     */
    public int getServiceType() {
        return serviceType;
    }

    /**
     * @param serviceType the serviceType to set
     */
    public void setServiceType(final int serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @return the community
     */
    public int getCommunity() {
        return community;
    }

    /**
     * @param community the community to set
     */
    public void setCommunity(final int community) {
        this.community = community;
    }

    /**
     * @return the login
     */
    public String getLogin() {
        return login;
    }

    /**
     * @param login the login to set
     */
    public void setLogin(final String login) {
        this.login = login;
    }

    /**
     * A null argument or any other type gives false.
     */
    @Override
    public boolean equals(final Object o) {
        boolean r = false;
        if (o != null) {
            if (o == this) {
                r = true;
            } else if (o instanceof ServiceDescription) {
                r = itsMe((ServiceDescription)o);
            } else if (o instanceof ServiceIdentifier) {
                final ServiceIdentifier si = (ServiceIdentifier)o;
                r = serviceType == si.serviceType && community == si.community;
            }
        }
        return r;
    }

    /**
     * Uses the same two fields as equals; for example, type 2 and community 5 give 67. Because
     * both fields are public and have setters, changing them while the object is a hash key makes
     * it unfindable.
     */
    @Override
    public int hashCode() {
        return 31 * serviceType + community;
    }
}
