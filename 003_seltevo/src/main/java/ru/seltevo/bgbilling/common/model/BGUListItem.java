/*
 * A list element with an id and title that also keeps a string-keyed attribute map and a selection
 * flag. The constructors copy the id and title into the map under "id" and "title", so getIdStr
 * can return the id text exactly as given. The setters return this for chaining.
 */
package ru.seltevo.bgbilling.common.model;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

/**
 * Элемент списка. Класс-обертка для элемента списка.
 * 
 */
public class BGUListItem
	extends IdTitle
	implements ListItem
{
	private boolean selected = false;

	/**
	 * Only non-null keys and values are stored, so a null title at construction leaves "title"
	 * absent.
	 */
	private final Map<String, Object> attr = new HashMap<>();

	public BGUListItem()
	{}

	public BGUListItem( IdTitle idTitle )
	{
		this( idTitle.getId(), idTitle.getTitle() );
	}

	public BGUListItem( int id, String title )
	{
		super( id, title );
		setAttribute( "id", String.valueOf( id ) );
		setAttribute( "title", title );
	}

	public BGUListItem( int id, String title, boolean selected )
	{
		this( id, title );
		this.selected = selected;
	}

	/**
	 * The raw string is kept as the "id" attribute, while the numeric id comes from
	 * Utils.parseInt.
	 */
	public BGUListItem( String id, String title )
	{
		super( Utils.parseInt( id ), title );
		setAttribute( "id", id );
		setAttribute( "title", title );
	}

	public Object getAttribute( String key )
	{
		return (key == null) ? null : attr.get( key );
	}

	/**
	 * Prefers the stored "id" attribute and falls back to the numeric id when it is missing or
	 * blank; for example, after the no-argument constructor and setId(5) it returns "5".
	 */
	public String getIdStr()
	{
		Object id = getAttribute( "id" );

		if( (id == null) || Utils.isBlankString( id.toString() ) )
		{
			id = getId();
		}
		return id.toString();
	}

	public void invertSelected()
	{
		selected = !selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public BGUListItem setAttribute( String key, Object obj )
	{
		if( (key != null) && (obj != null) )
		{
			attr.put( key, obj );
		}
		return this;
	}

	@Override
	public BGUListItem setId( int id )
	{
		// Only the numeric id changes, and the "id" attribute keeps its earlier value, which
		// getIdStr goes on returning while it is non-blank.
		super.setId( id );
		return this;
	}

	public BGUListItem setSelected( boolean selected )
	{
		this.selected = selected;
		return this;
	}

	@Override
	public BGUListItem setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	@Override
	public String toString()
	{
		return getTitle();
	}
}
