package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class define a SK (Service Key) advertising, holding a label,
 * an action and a param
 */
public final class SKAdvertising implements AdvertisingStorage
{
	/**
	 * A label for the service key
	 */
	private transient String label = null ;
	/**
	 * An action for the service key
	 */
	private transient int action = 0 ;
	/**
	 * A param for the service key
	 */
	private transient String param = null ;

	public final String getLabel()
	{
		return label ;
	}

	public final void setLabel(final String label)
	{
		this.label = label ;
	}

	public final int getAction()
	{
		return action ;
	}

	public final void setAction(final int action)
	{
		this.action = action ;
	}

	public final String getParam()
	{
		return param ;
	}

	public final void setParam(final String param)
	{
		this.param = param ;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void serialize(final OutputStream output) throws IOException
	{
		try
		{
			// The write order is label, action, param. deserialize reads in this same order, so
			// both methods must change together.
			UtilIO.writeStringInStream(output, label) ;
			UtilIO.writeIntegerInStream(output, action) ;
			UtilIO.writeStringInStream(output, param) ;
		}
		finally
		{
			// The stream is flushed even if a write throws.
			output.flush() ;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void deserialize(final InputStream input) throws IOException
	{
		// The read order must mirror serialize exactly, or the fields will be read out of place.
		label = UtilIO.readStringFromStream(input) ;
		action = UtilIO.readIntegerFromStream(input) ;
		param = UtilIO.readStringFromStream(input) ;
	}
}
