package com.ixnevex.android.framework.utilities.gui;

import com.ixnevex.android.framework.utilities.Utilities;

/**
 * Similar to Dimension in Java.awt.<br> 
 * Class which is an abstraction of a dimension :{@link #width} and {@link #height}.
 * Don't use float in dimension.
 * 
 */
public class Dimension
{
	public int width;
	public int height;

	/**
	 * Create a new Dimension with w and h at <code>0</code>
	 */
	public Dimension()
	{
		// Does nothing
	}

	/** 
	 * Create a new Dimension with w=width and h=height
	 * @param width The width of the dimension
	 * @param height The height of the dimension
	 */
	public Dimension(final int width, final int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Copy constructor. Create a new Dimension the be the same as the Dimension in parameter
	 * @param dimension The Dimension to copy, can't be null
	 */
	public Dimension(final Dimension dimension)
	{
		this.width = dimension.width;
		this.height = dimension.height;
	}

	//========================
	// Math method
	//========================

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		// Uses both fields, so equal dimensions hash equally. Example: 2x3 gives 31 * (31 + 3) + 2
		// = 1056.
		return 31 * (31 + height) + width;
	}

	@Override
	public boolean equals(final Object obj)
	{
		// Compares exact classes, so a subclass instance is never equal to a plain Dimension.
		if (this == obj)
			return true;
		else if (obj == null)
			return false;
		else if (getClass() != obj.getClass())
			return false;

		final Dimension other = (Dimension) obj;

		if (height != other.height)
			return false;
		else if (width != other.width)
			return false;

		return true;
	}
	
	@Override
	public String toString()
	{	
		// Formats as width, "x", height, e.g. 640x480.
		return Utilities.concatenate(width, "x", height);
	}
}
