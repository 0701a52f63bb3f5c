/*
 * Keeps ServiceDescription objects in the CONFIGURATION_SERVICE table through Proxy.databaseProxy.
 * The constructor creates the table. store upserts a row, matched by row id or by type, community
 * and login, and writes the resulting id back into the description. getList reads rows back in
 * COLUMNS order, and createServiceDescription blanks credentials according to the description's
 * remember-me and saved-password flags. delete and resetAllServiceSession complete the set. Each
 * method does nothing, or returns an empty list, while Proxy.databaseProxy is null, so a Config
 * built before the proxy exists creates no table.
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

public class Config {
    /**
     * The ID_ constants are cursor indexes into COLUMNS; for example, ID_COLUMN_LOGIN 2 selects
     * "Login", and ID_ANID_ID 10 selects the last entry, "Anid".
     */
    public static final int ID_ANID_ID = 10;
    public static final int ID_COLUMN_COMMUNITY = 1;
    public static final int ID_COLUMN_CONFIG_MASK_OPTIONS = 6;
    public static final int ID_COLUMN_CONTACT_LIST_HASH = 5;
    public static final int ID_COLUMN_LAST_SESSION_ID = 7;
    public static final int ID_COLUMN_LOGIN = 2;
    public static final int ID_COLUMN_MAPPED_SERVICE = 8;
    public static final int ID_COLUMN_PASSWORD = 3;
    public static final int ID_COLUMN_SERVICE_TYPE = 0;
    public static final int ID_COLUMN_TOKEN = 4;
    public static final int ID_ROW_ID = 9;
    public static final String TABLE_CONFIGURATION = "CONFIGURATION_SERVICE";
    public static final String TABLE_CONFIGURATION_COLUMN_ANID = "Anid";
    public static final String TABLE_CONFIGURATION_COLUMN_COMMUNITY = "Community";
    public static final String TABLE_CONFIGURATION_COLUMN_CONFIG_MASK_OPTIONS = "ConfigMaskOptions";
    public static final String TABLE_CONFIGURATION_COLUMN_CONTACT_LIST_HASH = "ContactListHash";
    public static final String TABLE_CONFIGURATION_COLUMN_LAST_SESSION_ID = "LastSessionID";
    public static final String TABLE_CONFIGURATION_COLUMN_LOGIN = "Login";
    public static final String TABLE_CONFIGURATION_COLUMN_MAPPED_SERVICE = "MappedService";
    public static final String TABLE_CONFIGURATION_COLUMN_PASSWORD = "Password";
    public static final String TABLE_CONFIGURATION_COLUMN_SERVICE_TYPE = "ServiceType";
    public static final String TABLE_CONFIGURATION_COLUMN_TOKEN = "Token";
    /**
     * Order matters here, because createServiceDescription reads cursor columns by the literal
     * positions 0 to 10.
     */
    public static final String[] COLUMNS = new String[]{TABLE_CONFIGURATION_COLUMN_SERVICE_TYPE, TABLE_CONFIGURATION_COLUMN_COMMUNITY, TABLE_CONFIGURATION_COLUMN_LOGIN, TABLE_CONFIGURATION_COLUMN_PASSWORD, TABLE_CONFIGURATION_COLUMN_TOKEN, TABLE_CONFIGURATION_COLUMN_CONTACT_LIST_HASH, TABLE_CONFIGURATION_COLUMN_CONFIG_MASK_OPTIONS, TABLE_CONFIGURATION_COLUMN_LAST_SESSION_ID, TABLE_CONFIGURATION_COLUMN_MAPPED_SERVICE, "ixnevex_row_id", TABLE_CONFIGURATION_COLUMN_ANID};

    public Config() {
        if (Proxy.databaseProxy != null) {
            Proxy.databaseProxy.createTable(TABLE_CONFIGURATION, new ColumnDescription[]{new ColumnDescription(TABLE_CONFIGURATION_COLUMN_SERVICE_TYPE, 0), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_COMMUNITY, 0), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_LOGIN, 1), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_PASSWORD, 1), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_TOKEN, 1), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_CONTACT_LIST_HASH, 1), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_CONFIG_MASK_OPTIONS, 0), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_LAST_SESSION_ID, 0), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_MAPPED_SERVICE, 0), new ColumnDescription(TABLE_CONFIGURATION_COLUMN_ANID, 1)});
        }
    }

    public final void store(ServiceDescription serviceDescription) {
        // These service types return at once and are never written to the table.
        switch (serviceDescription.serviceType) {
            case 2:
            case 6:
            case 253:
            case 254:
            case 255:
                return;
            default:
                // Only a description not yet stored, with a negative row id, of type 3, 4 or 5
                // gets these flags forced on before the options mask is read below.
                if (serviceDescription.getRowID() < 0) {
                    switch (serviceDescription.serviceType) {
                        case 3:
                        case 4:
                        case 5:
                            serviceDescription.setAutoSignIn(true);
                            serviceDescription.setHasReadTOU(true);
                            serviceDescription.setRememberMe(true);
                            serviceDescription.setSavePassword(true);
                            serviceDescription.setStayAlertedMode(true);
                            break;
                    }
                }
                String where;
                // A stored description is matched by its row id. A new one is matched by type,
                // community and login, so storing the same account twice targets the same where
                // clause.
                if (serviceDescription.getRowID() >= 0) {
                    where = Utilities.createWhereAnd("ixnevex_row_id", serviceDescription.getRowID());
                } else {
                    where = Utilities.createWhereAnd(TABLE_CONFIGURATION_COLUMN_SERVICE_TYPE, serviceDescription.serviceType, TABLE_CONFIGURATION_COLUMN_COMMUNITY, serviceDescription.community, TABLE_CONFIGURATION_COLUMN_LOGIN, serviceDescription.getLogin());
                }
                ContentValues values = new ContentValues();
                values.put(TABLE_CONFIGURATION_COLUMN_COMMUNITY, Integer.valueOf(serviceDescription.community));
                values.put(TABLE_CONFIGURATION_COLUMN_SERVICE_TYPE, Integer.valueOf(serviceDescription.serviceType));
                // Null fields are written as explicit NULLs, so an update clears an earlier value
                // instead of keeping it.
                if (serviceDescription.getLogin() != null) {
                    values.put(TABLE_CONFIGURATION_COLUMN_LOGIN, serviceDescription.getLogin());
                } else {
                    values.putNull("Login");
                }
                if (serviceDescription.getPassword() != null) {
                    values.put(TABLE_CONFIGURATION_COLUMN_PASSWORD, serviceDescription.getPassword());
                } else {
                    values.putNull(TABLE_CONFIGURATION_COLUMN_PASSWORD);
                }
                if (serviceDescription.getToken() != null) {
                    values.put(TABLE_CONFIGURATION_COLUMN_TOKEN, serviceDescription.getToken());
                } else {
                    values.putNull(TABLE_CONFIGURATION_COLUMN_TOKEN);
                }
                if (serviceDescription.getContactListHash() != null) {
                    values.put(TABLE_CONFIGURATION_COLUMN_CONTACT_LIST_HASH, serviceDescription.getContactListHash());
                } else {
                    values.putNull(TABLE_CONFIGURATION_COLUMN_CONTACT_LIST_HASH);
                }
                if (serviceDescription.getmAnid() != null) {
                    values.put(TABLE_CONFIGURATION_COLUMN_ANID, serviceDescription.getmAnid());
                } else {
                    values.putNull(TABLE_CONFIGURATION_COLUMN_ANID);
                }
                // This must run before the mask and session id are written, so that a description
                // without a saved password stores stay-alerted mode off and a session id of 0.
                if (!serviceDescription.isPasswordSaved()) {
                    serviceDescription.setStayAlertedMode(false);
                }
                values.put(TABLE_CONFIGURATION_COLUMN_CONFIG_MASK_OPTIONS, Integer.valueOf(serviceDescription.getOptionsMask()));
                // For example, session id 42 is saved only while stay-alerted mode is on;
                // otherwise the column gets 0.
                values.put(TABLE_CONFIGURATION_COLUMN_LAST_SESSION_ID, Integer.valueOf(serviceDescription.isStayAlertedMode() ? serviceDescription.getServiceSessionId() : 0));
                values.put(TABLE_CONFIGURATION_COLUMN_MAPPED_SERVICE, Integer.valueOf(serviceDescription.getMappedService()));
                // The result is -1 when there is no proxy; a negative result leaves the
                // description's row id unchanged.
                long ret = Proxy.databaseProxy == null ? -1 : Proxy.databaseProxy.insertOrUpdate(TABLE_CONFIGURATION, values, where);
                if (ret >= 0) {
                    serviceDescription.setRowID((int) ret);
                }
                return;
        }
    }

    /**
     * Uses the same where choice as store: the row id when it is non-negative, otherwise type,
     * community and login.
     */
    public final void delete(ServiceDescription serviceDescription) {
        if (Proxy.databaseProxy != null) {
            String where;
            if (serviceDescription.getRowID() >= 0) {
                where = Utilities.createWhereAnd("ixnevex_row_id", Integer.valueOf(serviceDescription.getRowID()));
            } else {
                where = Utilities.createWhereAnd(TABLE_CONFIGURATION_COLUMN_SERVICE_TYPE, Integer.valueOf(serviceDescription.serviceType), TABLE_CONFIGURATION_COLUMN_COMMUNITY, Integer.valueOf(serviceDescription.community), TABLE_CONFIGURATION_COLUMN_LOGIN, serviceDescription.getLogin());
            }
            Proxy.databaseProxy.delete(TABLE_CONFIGURATION, where);
        }
    }

    /**
     * Maps one cursor row using the COLUMNS positions, then blanks fields after all the setters
     * have run, so the blanking wins over the loaded values. With remember-me off, login, password
     * and token all become "". With remember-me on but no saved password, the login is kept.
     */
    private final ServiceDescription createServiceDescription(Cursor cursor) {
        ServiceDescription sd = new ServiceDescription(cursor.getInt(0), cursor.getInt(1));
        sd.setLogin(cursor.getString(2));
        sd.setPassword(cursor.getString(3));
        sd.setToken(cursor.getString(4));
        sd.setmAnid(cursor.getString(10));
        sd.setContactListHash(cursor.getString(5));
        sd.setMask(cursor.getInt(6));
        sd.setServiceSessionId(cursor.getInt(7));
        sd.setMappedService(cursor.getInt(8));
        sd.setRowID(cursor.getInt(9));
        if (!sd.isRememberMe()) {
            sd.setToken("");
            sd.setPassword("");
            sd.setLogin("");
            sd.setStayAlertedMode(false);
        } else if (!sd.isPasswordSaved()) {
            sd.setToken("");
            sd.setPassword("");
            sd.setStayAlertedMode(false);
        }
        return sd;
    }

    /**
     * The where string goes straight to select. A missing proxy or a null cursor gives an
     * immutable empty list, and the finally block closes the cursor even when mapping throws.
     */
    public final List<ServiceDescription> getList(String where) {
        Cursor cursor = null;
        try {
            if (Proxy.databaseProxy == null) {
                cursor = null;
            } else {
                cursor = Proxy.databaseProxy.select(TABLE_CONFIGURATION, COLUMNS, where);
            }
            if (cursor == null) {
                return Collections.emptyList();
            }
            // The list is sized from the row count so it does not grow while filling.
            List<ServiceDescription> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ServiceDescription sd = createServiceDescription(cursor);
                if (sd != null) {
                    list.add(sd);
                }
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The null where clause updates every row, setting LastSessionID to 0 for all stored services.
     */
    public final void resetAllServiceSession() {
        if (Proxy.databaseProxy != null) {
            ContentValues values = new ContentValues();
            values.put(TABLE_CONFIGURATION_COLUMN_LAST_SESSION_ID, Integer.valueOf(0));
            Proxy.databaseProxy.update(TABLE_CONFIGURATION, values, null, null);
        }
    }
}
