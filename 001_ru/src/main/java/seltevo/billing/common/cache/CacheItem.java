/*
 * Holds one cached XML document together with its key, title and version number. Each setter
 * returns the item itself so calls can be chained, and the version stays -1 until it is set.
 */
package seltevo.billing.common.cache;

import org.w3c.dom.Document;

public class CacheItem
{
	private long version = -1;
	private String key = null;
	private String title = null;
	private Document document = null;

	public Document getDocument()
	{
		return document;
	}

	public String getKey()
	{
		return key;
	}

	public String getTitle()
	{
		return title;
	}

	public long getVersion()
	{
		return version;
	}

	public CacheItem setDocument(Document document)
	{
		this.document = document;
		return this;
	}

	public CacheItem setKey(String key)
	{
		this.key = key;
		return this;
	}

	public CacheItem setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public CacheItem setVersion(long version)
	{
		this.version = version;
		return this;
	}
}
