/*
 * Overrides the IdTitle setters only to return ZoneMap, so calls chain, as in new
 * ZoneMap().setId(1).setTitle(title).
 */
package seltevo.billing.server.tariff.voice.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * Схема зон (строка zone_map модуля).
 */
public class ZoneMap
	extends IdTitle
{
	@Override
	public ZoneMap setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public ZoneMap setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}
}
