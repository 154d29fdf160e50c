/*
 * Links a module's inet_serv services to IP resources. Each subscription holds a resource id, an
 * address range, a period, and the subscribing service's id and title. Besides saving and loading
 * rows, the class lists one resource's subscriptions that overlap a period. It computes from
 * inet_serv and inv_ip_resource the links that should exist, and it deletes subscriptions that
 * fall outside a resource's range.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;

/**
 * Подписки сервисов (inet_serv) на адреса IP-ресурсов модуля.
 */
public class IpResourceSubscriptionDao
	extends AbstractDao<IpResourceSubscription>
{
	public IpResourceSubscriptionDao( Connection con, int moduleId )
	{
		super( con, "inv_ip_resource_subscription", moduleId );
	}

	@Override
	protected IpResourceSubscription getFromRS( ResultSet rs )
		throws SQLException
	{
		return new IpResourceSubscription()
			.setId( rs.getInt( "id" ) )
			.setIpResourseId( rs.getInt( "ipResId" ) )
			.setAddressFrom( rs.getBytes( "addressFrom" ) )
			.setAddressTo( rs.getBytes( "addressTo" ) )
			.setDateFrom( rs.getDate( "dateFrom" ) )
			.setDateTo( rs.getDate( "dateTo" ) )
			.setSubscriberId( rs.getInt( "subscriberId" ) )
			.setSubscriberTitle( rs.getString( "subscriberTitle" ) );
	}

	@Override
	protected void updateImpl( IpResourceSubscription subscription )
		throws SQLException
	{
		// An id above 0 updates the row; otherwise a row is inserted and the generated id is set
		// back on the bean.
		boolean update = subscription.getId() > 0;
		String query = update
			? "UPDATE " + tableName + " SET ipResId=?, addressFrom=?, addressTo=?, dateFrom=?, dateTo=?, subscriberId=?, subscriberTitle=? WHERE id=?"
			: "INSERT INTO " + tableName + " (ipResId, addressFrom, addressTo, dateFrom, dateTo, subscriberId, subscriberTitle) VALUES (?,?,?,?,?,?,?)";
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setInt( 1, subscription.getIpResourseId() );
			ps.setBytes( 2, subscription.getAddressFrom() );
			ps.setBytes( 3, subscription.getAddressTo() );
			ps.setDate( 4, TimeUtils.convertDateToSqlDate( subscription.getDateFrom() ) );
			ps.setDate( 5, TimeUtils.convertDateToSqlDate( subscription.getDateTo() ) );
			ps.setInt( 6, subscription.getSubscriberId() );
			ps.setString( 7, subscription.getSubscriberTitle() );
			if( update )
				ps.setInt( 8, subscription.getId() );
			ps.executeUpdate();
			if( !update )
				subscription.setId( ServerUtils.lastInsertId( ps ) );
		}
	}

	/**
	 * Подписки на ресурс, период которых пересекается с [dateFrom, dateTo] (null - без границы).
	 */
	public Result<IpResourceSubscription> list( int ipResourceId, Date dateFrom, Date dateTo, Page page )
		throws SQLException
	{
		// Parameters follow the placeholder order: dateTo twice, then dateFrom twice. A
		// subscription matches if it starts no later than dateTo and ends no earlier than
		// dateFrom, and null on either side leaves that bound open. Example: for 1 to 31 March, a
		// subscription from 15 March with no end matches, but one ending 28 February does not.
		return list( page, "ipResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)",
			"id", ipResourceId, dateTo, dateTo, dateFrom, dateFrom );
	}

	/**
	 * Привязки, которые должны быть: по одной на каждый сервис с адресом - к ресурсу с наименьшим кодом,
	 * в диапазон которого входят адреса сервиса (ipResId 0 - такого ресурса нет), с периодом сервиса.
	 */
	public List<IpResourceSubscription> servLinks()
		throws SQLException
	{
		String query = "SELECT 0 AS id, IFNULL((SELECT MIN(r.id) FROM inv_ip_resource_" + moduleId + " AS r"
			+ " WHERE LENGTH(r.addressFrom)=LENGTH(s.addressFrom) AND r.addressFrom<=s.addressFrom AND r.addressTo>=s.addressTo), 0) AS ipResId,"
			+ " s.addressFrom, s.addressTo, s.dateFrom, s.dateTo, s.id AS subscriberId, s.title AS subscriberTitle"
			+ " FROM inet_serv_" + moduleId + " AS s WHERE s.addressFrom IS NOT NULL ORDER BY s.id";
		try( PreparedStatement ps = con.prepareStatement( query ); ResultSet rs = ps.executeQuery() )
		{
			return getListFromRS( rs );
		}
	}

	/**
	 * Удаляет подписки на ресурс resource, адреса которых выходят за его диапазон (без диапазона - все).
	 */
	public int deleteOutside( IpResource resource )
		throws SQLException
	{
		// With a null addressFrom the first test is true, so every subscription of the resource is
		// removed. Otherwise a row is removed if its address length differs from the resource's,
		// which separates IPv4 from IPv6, or if its range starts before or ends after the
		// resource's range. The comparisons are made on the stored bytes.
		return delete( "ipResId=? AND (? IS NULL OR LENGTH(addressFrom)<>LENGTH(?) OR addressFrom<? OR addressTo>?)", resource.getId(),
			resource.getAddressFrom(), resource.getAddressFrom(), resource.getAddressFrom(), resource.getAddressTo() );
	}

	public int deleteAll()
		throws SQLException
	{
		// The condition 1=1 matches every row, so the whole table is cleared.
		return delete( "1=1" );
	}
}
