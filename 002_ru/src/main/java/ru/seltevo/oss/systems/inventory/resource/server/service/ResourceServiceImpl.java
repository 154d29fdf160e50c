/*
 * Web service for a module's IP resources. It checks each request, then reads or writes through
 * three DAOs that share the service connection. Category deletes are refused while anything is
 * nested inside. Resource saves check the range and can drop subscriptions that now fall outside
 * it, and resource deletes can drop all of the resource's subscriptions. Each call runs through
 * the inherited tryReturn or tryCall.
 */
package ru.seltevo.oss.systems.inventory.resource.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpCategoryDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceSubscriptionDao;

/**
 * Категории IP-ресурсов, IP-ресурсы и подписки на них - сервис модуля (таблицы модуля moduleId).
 */
@WebService( endpointInterface = "ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService" )
public class ResourceServiceImpl
	extends AbstractService
	implements ResourceService
{
	private IpCategoryDao categoryDao;
	private IpResourceDao resourceDao;
	private IpResourceSubscriptionDao subscriptionDao;

	/**
	 * The three DAOs are created once per service instance from moduleId and getConnection, and
	 * every method reuses them.
	 */
	@PostConstruct
	protected void init()
	{
		categoryDao = new IpCategoryDao( getConnection(), moduleId );
		resourceDao = new IpResourceDao( getConnection(), moduleId );
		subscriptionDao = new IpResourceSubscriptionDao( getConnection(), moduleId );
	}

	@Override
	public IpCategory ipCategoryTree()
		throws BGException
	{
		return tryReturn( () -> categoryDao.tree() );
	}

	@Override
	public int ipCategoryUpdate( IpCategory ipCategory )
		throws BGException
	{
		return tryReturn( () -> {
			// A blank title is refused with a message before anything is written.
			if( Utils.isBlankString( ipCategory.getTitle() ) )
				throw new BGMessageException( "Укажите название категории." );
			categoryDao.update( ipCategory );
			// After an insert, updateImpl has already set the generated id, so a new category
			// returns its new id.
			return ipCategory.getId();
		} );
	}

	/**
	 * Удаляется только пустая категория: без вложенных категорий и ресурсов.
	 */
	@Override
	public void ipCategoryDelete( int id )
		throws BGException
	{
		tryCall( () -> {
			// A category counts as empty only if no category has it as parent and resourceDao.list
			// finds no resource in it.
			if( categoryDao.hasChildren( id ) || !resourceDao.list( Set.of( id ) ).isEmpty() )
				throw new BGMessageException( "В категории есть вложенные категории или ресурсы." );
			categoryDao.delete( id );
		} );
	}

	@Override
	public List<IpResource> ipResourceList( Set<Integer> categoryIds )
		throws BGException
	{
		return tryReturn( () -> resourceDao.list( categoryIds ) );
	}

	/**
	 * checkSubscriptions - подписки на ресурс, адреса которых вышли за его новый диапазон, удаляются
	 * (сервисы остаются без привязки, её находит проверка привязок).
	 */
	@Override
	public int ipResourceUpdate( IpResource ipResource, boolean checkSubscriptions )
		throws BGException
	{
		return tryReturn( () -> {
			byte[] from = ipResource.getAddressFrom();
			byte[] to = ipResource.getAddressTo();
			// Both ends must be present and of the same byte length, so IPv4 and IPv6 addresses
			// are not mixed in one range.
			if( from == null || to == null || from.length != to.length )
				throw new BGMessageException( "Начало и окончание диапазона - адреса одного вида (IPv4 или IPv6)." );
			if( Arrays.compareUnsigned( from, to ) > 0 )
				throw new BGMessageException( "Начало диапазона больше окончания." );
			// Saving first gives a new resource its id before deleteOutside selects subscriptions
			// by that id.
			resourceDao.update( ipResource );
			if( checkSubscriptions )
				subscriptionDao.deleteOutside( ipResource );
			return ipResource.getId();
		} );
	}

	/**
	 * checkSubscriptions - подписки на ресурс удаляются вместе с ним.
	 */
	@Override
	public void ipResourceDelete( int id, boolean checkSubscriptions )
		throws BGException
	{
		tryCall( () -> {
			resourceDao.delete( id );
			if( checkSubscriptions )
				subscriptionDao.deleteOutside( new IpResource().setId( id ) );
		} );
	}

	@Override
	public Result<IpResourceSubscription> ipSubscriptionList( int resourceId, Date dateFrom, Date dateTo, Page page )
		throws BGException
	{
		return tryReturn( () -> subscriptionDao.list( resourceId, dateFrom, dateTo, page ) );
	}
}
