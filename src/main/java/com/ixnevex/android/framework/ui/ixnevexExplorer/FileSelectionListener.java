package com.ixnevex.android.framework.ui.ixnevexExplorer;

import java.io.File;

/**
 * Interface to be implemented to be notified by {@link IxnevexExplorerAdapter} of {@link File} selection events
 */
public interface FileSelectionListener
{
    /**
     * Method called when a {@link File} is selected
     * @param file is the file selected
     */
    void fileSelected (File file);
    
    /**
     * Method called whenever the current directory changes
     * @param dir The new current directory
     * @param canWriteOnIt true if the new current directory can be written on
     */
    void directoryChange(File dir, boolean canWriteOnIt);
}
