package com.caldazo.persist.uid;

/**
 * The high and low values from which a HighLowGenerator makes
 * its keys, as a HighLowDataSource gives them.
 */

public class HighLowData
{
	// the high value
	protected int high = 0;
	// the low value the keys start after
	protected int low = 0;

	/**
	 * Both values are kept as given, unchecked.
	 */
	public HighLowData( int high, int low )
	{
		this.high = high;
		this.low = low;
	}

	public int getHigh()
	{
		return high;
	}

	public int getLow()
	{
		return low;
	}

}
