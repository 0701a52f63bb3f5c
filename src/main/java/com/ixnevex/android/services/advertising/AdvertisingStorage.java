package com.ixnevex.android.services.advertising;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface is read from and stored to persistent storage.
 */
public interface AdvertisingStorage {

    /**
     * Deserializes object from a persistent storage.
     *
     * @param in The input stream
     * @exception IOException If an input error occurs
     */
    public void deserialize(InputStream in) throws IOException;

    /**
     * Serializes object to a persistent storage.
     *
     * @param out The output stream
     * @exception IOException If an output error occurs
     */
    public void serialize(OutputStream out) throws IOException;
}
