package com.ixnevex.android.framework.utilities.text;

public interface IxnevexURLspanClickListener {

    /**
     * Return true to open the link at once. Return false to hold it, and IxnevexURLspan.goAddress
     * can open it later.
     */
    public boolean canGoAddressNow(IxnevexURLspan ixnevexURLspan);

}
