/*
 * Checks and rebuilds the links between a module's Inet services and its IP resources. servLinks()
 * gives the link each service should have, with resource id 0 when its addresses fall in no
 * resource, and list() gives the stored links. The check reports the differences as text, and the
 * set method replaces the stored links with the expected ones.
 */
package ru.seltevo.bgbilling.modules.inet.server.service;

import jakarta.jws.WebService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpResourceSubscriptionDao;

/**
 * Сервисы договоров модуля Inet: привязки сервисов к IP-ресурсам - подписки сервисов на ресурсы,
 * в диапазон которых входят их адреса.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.modules.inet.common.service.InetServService" )
public class InetServServiceImpl
	extends AbstractService
	implements InetServService
{
	/**
	 * По строке на сервис с адресом без ресурса или с привязкой не к своему ресурсу и на привязку
	 * сервиса, у которого адреса нет.
	 */
	@Override
	public String ipResourceLinkCheck()
		throws BGException
	{
		return tryReturn( () -> {
			IpResourceSubscriptionDao dao = new IpResourceSubscriptionDao( getConnection(), moduleId );
			// Grouped by service so that each expected entry can take out its own stored links;
			// whatever is left afterwards belongs to services missing from servLinks().
			Map<Integer, List<IpResourceSubscription>> links = dao.list().stream()
				.collect( Collectors.groupingBy( IpResourceSubscription::getSubscriberId ) );
			StringBuilder errors = new StringBuilder();
			for( IpResourceSubscription serv : dao.servLinks() )
			{
				// Removed before the checks, so the stored links of services with resource 0 are
				// taken out too and are not reported again in the second loop.
				List<IpResourceSubscription> servLinks = links.remove( serv.getSubscriberId() );
				String title = "Сервис " + serv.getSubscriberId() + " (" + serv.getSubscriberTitle() + ", "
					+ IpAddress.toString( serv.getAddressFrom() ) + "-" + IpAddress.toString( serv.getAddressTo() ) + "): ";
				if( serv.getIpResourseId() == 0 )
				{
					errors.append( title ).append( "адреса не входят ни в один IP-ресурс\n" );
				}
				else if( servLinks == null || servLinks.size() != 1 || servLinks.get( 0 ).getIpResourseId() != serv.getIpResourseId()
					|| !Arrays.equals( servLinks.get( 0 ).getAddressFrom(), serv.getAddressFrom() )
					|| !Arrays.equals( servLinks.get( 0 ).getAddressTo(), serv.getAddressTo() ) )
				{
					// A service is correct only with exactly one stored link to the same resource
					// and the same address range; Arrays.equals compares the address arrays by
					// content. Example: two stored links, or one to resource 4 when 3 is expected,
					// produce this message.
					errors.append( title ).append( "нет верной привязки к IP-ресурсу " ).append( serv.getIpResourseId() ).append( "\n" );
				}
			}
			for( List<IpResourceSubscription> servLinks : links.values() )
			{
				for( IpResourceSubscription link : servLinks )
				{
					errors.append( "Привязка к IP-ресурсу " ).append( link.getIpResourseId() ).append( " сервиса " )
						.append( link.getSubscriberId() ).append( ", у которого нет адреса\n" );
				}
			}
			// An empty string means no problem was found.
			return errors.toString();
		} );
	}

	/**
	 * Привязки заменяются теми, что должны быть (см. {@link IpResourceSubscriptionDao#servLinks()}).
	 */
	@Override
	public void ipResourceLinkSet()
		throws BGException
	{
		tryCall( () -> {
			IpResourceSubscriptionDao dao = new IpResourceSubscriptionDao( getConnection(), moduleId );
			List<IpResourceSubscription> servLinks = dao.servLinks();
			// The expected links are read before the table is cleared, so they are already in
			// memory when deleteAll runs.
			dao.deleteAll();
			for( IpResourceSubscription link : servLinks )
			{
				// Services whose addresses fall in no resource (id 0) get no link.
				if( link.getIpResourseId() > 0 )
					dao.update( link );
			}
		} );
	}
}
