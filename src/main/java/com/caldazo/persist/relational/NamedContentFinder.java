package com.caldazo.persist.relational;

import com.caldazo.jdbc.procedure.Parameter;
import com.caldazo.jdbc.procedure.ParameterFinder;
import com.caldazo.jdbc.procedure.ProcedureException;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.PersistentContent;

/**
 * This class implements a finder on a data content for names.
 */
public class NamedContentFinder implements ParameterFinder
{
	protected Content	content=null;
	protected CTLogger	category=null;
	
	/**
	 * Constructor
	 */
	public NamedContentFinder()
	{
		super();
		category=LoggingManager.getLogger(getClass());
		// Starts with a fresh PersistentContent, so parameter lookups work even if setDataContent
		// is never called.
		content=new PersistentContent();
	}
	
	/**
	 * Constructor
	 * @param content -- Content class.
	 * @exception PeerException - Thrown when the content is null.
	 */
	public NamedContentFinder(Content content) throws PeerException
	{
		// this() runs first so the logger exists before a null content is logged.
		this();
		setDataContent(content);
	}
	
	/**
	 * Get the data content.
	 * @return Content -- The data content.
	 */
	public Content getContent()
	{
		return content;
	}
	
	/**
	 * Set the data content.
	 * @param content -- The data content.
	 * @exception PeerException - Thrown when the content is null.
	 */
	public void setDataContent(Content content) throws PeerException
	{
		if(content==null)
		{
			category.error(118);
			throw new PeerException("The data content is null.");
		}
		this.content=content;
	}
	
	/**
	 * Return the named parameter value contained in the data content.
	 * @param parameter -- The named parameter.
	 * @return Object -- The parameter object value.
	 * @exception ProcedureException - Thrown on any error when retrieving the parameter value.
	 */
	public Object getParameterValue(Parameter parameter) throws ProcedureException
	{
		// Values are matched by parameter name only. The Content decides what an unknown name
		// returns.
		return content.get(parameter.getName());
	}
}
