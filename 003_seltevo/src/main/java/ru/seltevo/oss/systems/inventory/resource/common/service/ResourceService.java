/*
 * SOAP contract for IP resources: the category tree, editing and deleting categories, listing the
 * resources of chosen categories, editing and deleting resources, and paging through their
 * subscriptions. @XmlSeeAlso registers IpResourceSubscription with JAXB, because that type appears
 * only as the type argument of Result.
 */
package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;

/**
 * Ресурсы: категории IP-ресурсов, IP-ресурсы и подписки на них.
 */
@WebService
@XmlSeeAlso( IpResourceSubscription.class )
public interface ResourceService
{
	/**
	 * Дерево категорий: корень (код 0) с категориями верхнего уровня в children.
	 */
	@WebMethod
	public IpCategory ipCategoryTree()
		throws BGException;

	/**
	 * Returns an int result for the saved category.
	 */
	@WebMethod
	public int ipCategoryUpdate( @WebParam( name = "ipCategory" ) IpCategory ipCategory )
		throws BGException;

	/**
	 * Deletes by id. This contract leaves to the implementation what happens to the category's
	 * subcategories and resources.
	 */
	@WebMethod
	public void ipCategoryDelete( @WebParam( name = "id" ) int id )
		throws BGException;

	/**
	 * IP-ресурсы категорий categoryIds.
	 */
	@WebMethod
	public List<IpResource> ipResourceList( @WebParam( name = "categoryIds" ) Set<Integer> categoryIds )
		throws BGException;

	/**
	 * @return код ресурса
	 */
	@WebMethod
	public int ipResourceUpdate( @WebParam( name = "ipResource" ) IpResource ipResource, @WebParam( name = "checkSubscriptions" ) boolean checkSubscriptions )
		throws BGException;

	/**
	 * Takes the same checkSubscriptions flag as ipResourceUpdate, so a caller chooses the
	 * subscription check for deletion just as for editing.
	 */
	@WebMethod
	public void ipResourceDelete( @WebParam( name = "id" ) int id, @WebParam( name = "checkSubscriptions" ) boolean checkSubscriptions )
		throws BGException;

	/**
	 * Подписки на IP-ресурс resourceId за период (null - без ограничения).
	 */
	@WebMethod
	public Result<IpResourceSubscription> ipSubscriptionList( @WebParam( name = "resourceId" ) int resourceId, @WebParam( name = "dateFrom" ) Date dateFrom,
															  @WebParam( name = "dateTo" ) Date dateTo, @WebParam( name = "page" ) Page page )
		throws BGException;
}
