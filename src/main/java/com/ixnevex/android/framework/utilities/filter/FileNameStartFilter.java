package com.ixnevex.android.framework.utilities.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * This filter return all directory and all file whose name start with a preconfigured string.
 * 
 */
public class FileNameStartFilter implements FileFilter
{
	private String start;
	private boolean includeAllDirectory;

	/**
	 * Build a new FileFilter for file whose name start with start
	 * @param start Can't be null.
	 * @param includeAllDirectory true to have all directory included in list. 
	 */
	public FileNameStartFilter(final String start, final boolean includeAllDirectory)
	{
		// Force NullPointerException if start is null.
		if (start == null)
			throw new NullPointerException("start musn't be null !");

		// The prefix is trimmed and lower-cased once here. accept() lower-cases each name, so the
		// match ignores case, and surrounding spaces in start are dropped.
		this.start = start.trim().toLowerCase();
		this.includeAllDirectory = includeAllDirectory;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean accept(final File pathname)
	{
		// With includeAllDirectory set, any directory passes whatever its name. Without it,
		// directories must match the prefix like files do.
		return (includeAllDirectory && pathname.isDirectory()) || pathname.getName().toLowerCase().startsWith(start);
	}

	@Override
	protected void finalize() throws Throwable
	{
		start = null;
		super.finalize();
	}
}
