/*
 * Stores a module's IP resources: address ranges held as raw bytes, with their dates, router,
 * mask, DNS, reserve flags, config and comment. updateImpl inserts when the id is not positive and
 * updates otherwise, writing the generated id back after an insert. list selects the resources of
 * a set of categories, ordered by the start of the range.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;

/**
 * IP-ресурсы модуля: диапазоны адресов (4 или 16 байт) в категориях.
 */
public class IpResourceDao
	extends AbstractDao<IpResource>
{
	public IpResourceDao( Connection con, int moduleId )
	{
		super( con, "inv_ip_resource", moduleId );
	}

	@Override
	protected IpResource getFromRS( ResultSet rs )
		throws SQLException
	{
		// The dates are read with getDate, so only the date part of each value reaches the bean.
		return new IpResource()
			.setId( rs.getInt( "id" ) )
			.setCategoryId( rs.getInt( "categoryId" ) )
			.setAddressFrom( rs.getBytes( "addressFrom" ) )
			.setAddressTo( rs.getBytes( "addressTo" ) )
			.setPrefixLength( rs.getShort( "prefixLength" ) )
			.setDateFrom( rs.getDate( "dateFrom" ) )
			.setDateTo( rs.getDate( "dateTo" ) )
			.setRouter( rs.getString( "router" ) )
			.setSubnetMask( rs.getString( "subnetMask" ) )
			.setDns( rs.getString( "dns" ) )
			.setReserveStart( rs.getBoolean( "reserveStart" ) )
			.setReserveEnd( rs.getBoolean( "reserveEnd" ) )
			.setConfig( rs.getString( "config" ) )
			.setComment( rs.getString( "comment" ) );
	}

	@Override
	protected void updateImpl( IpResource resource )
		throws SQLException
	{
		// As in the other DAOs here, an id above 0 updates the row and anything else inserts a new
		// one.
		boolean update = resource.getId() > 0;
		String query = update
			? "UPDATE " + tableName + " SET categoryId=?, addressFrom=?, addressTo=?, prefixLength=?, dateFrom=?, dateTo=?, router=?"
				+ ", subnetMask=?, dns=?, reserveStart=?, reserveEnd=?, config=?, comment=? WHERE id=?"
			: "INSERT INTO " + tableName + " (categoryId, addressFrom, addressTo, prefixLength, dateFrom, dateTo, router"
				+ ", subnetMask, dns, reserveStart, reserveEnd, config, comment) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			// A running index keeps the thirteen shared columns in the same order for both
			// queries. After them the index is 14, which is the WHERE id placeholder of the
			// UPDATE.
			int index = 1;
			ps.setInt( index++, resource.getCategoryId() );
			ps.setBytes( index++, resource.getAddressFrom() );
			ps.setBytes( index++, resource.getAddressTo() );
			ps.setShort( index++, resource.getPrefixLength() );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( resource.getDateFrom() ) );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( resource.getDateTo() ) );
			ps.setString( index++, Utils.maskNull( resource.getRouter() ) );
			ps.setString( index++, Utils.maskNull( resource.getSubnetMask() ) );
			ps.setString( index++, Utils.maskNull( resource.getDns() ) );
			ps.setBoolean( index++, resource.isReserveStart() );
			ps.setBoolean( index++, resource.isReserveEnd() );
			ps.setString( index++, Utils.maskNull( resource.getConfig() ) );
			ps.setString( index++, Utils.maskNull( resource.getComment() ) );
			if( update )
				ps.setInt( index, resource.getId() );
			ps.executeUpdate();
			if( !update )
				resource.setId( ServerUtils.lastInsertId( ps ) );
		}
	}

	/**
	 * Ресурсы категорий categoryIds по началу диапазона.
	 */
	public List<IpResource> list( Set<Integer> categoryIds )
		throws SQLException
	{
		// Returning early on null or empty input also keeps "?,".repeat from receiving -1, which
		// would throw.
		if( categoryIds == null || categoryIds.isEmpty() )
			return Collections.emptyList();
		// For three ids the condition reads categoryId IN (?,?,?), and toArray supplies one value
		// for each placeholder.
		return list( "categoryId IN (" + "?,".repeat( categoryIds.size() - 1 ) + "?)", "addressFrom", categoryIds.toArray() );
	}

	public void delete( int id )
		throws SQLException
	{
		// Subscriptions are not touched here; ResourceServiceImpl.ipResourceDelete removes them
		// when asked to.
		deleteImpl( id );
	}
}
