package com.ixnevex.android.framework.utilities.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter which accept only directory file
 * 
 */
public class DirectoryFilter implements FileFilter
{
	/**
	 * We use a sing DirectoryFilter. GC don't have to remove several directory filter in memory.
	 */
	public static final DirectoryFilter DIRECTORY_FILTER = new DirectoryFilter();

	/**
	 * Construct a new DirectoryFilter
	 */
	private DirectoryFilter()
	{
		// Does nothing
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean accept(final File pathname)
	{
		// Accepts directories only; plain files and paths that do not exist are rejected.
		return pathname.isDirectory();
	}
}
