package com.ixnevex.android.framework.core;

/**
 * Information needed to display a Toast.
 */

public final class ToastInformation
{
    /** Text to be displayed. */
    protected transient CharSequence mText = null;
    /** Duration of the message display. */
    protected transient int mDuration = 0;
    /** Context from which the toast is sent. */
    protected transient IxnevexActivity<? extends IxnevexService> mContext = null;
    
    /**
     * Constructor of the class.
     * Initialise all the internal variables.
     * @param aText Text to be displayed.
     * @param aDuration Duration of the message display.
     * @param aContext Context from which the toast is sent.
     */
    public ToastInformation(final CharSequence aText
    						, final int aDuration
    						, final IxnevexActivity<? extends IxnevexService> aContext)
    {        
        // The arguments are stored exactly as given, with no null or range checks; the duration is
        // kept as a plain int and is not validated here.
        mText = aText;	
        mDuration = aDuration;
        mContext = aContext;
    }
}
