package com.caldazo.persist.state;

/**
 * The StateDeleted state is a final state (a state that has no transition
 * behaviour change). Commits and aborts do nothing and reads return null.
 * @see StateDeleteCommitting StateDeleteCommitting
 */

public class StateDeleted extends State
{

	public StateDeleted()
	{
	}

	/**
	 * The deleted state is shared by all deleted objects.
	 */
	public final static StateDeleted deleted = new StateDeleted();

	/**
	 * A deleted object exposes no fields. Every read returns null, whatever data was held before.
	 */
	public Object read( Object n )
	{
		return null;
	}

}
