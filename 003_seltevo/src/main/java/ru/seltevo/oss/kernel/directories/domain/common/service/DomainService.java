/*
 * Declares the SOAP contract for domains: update, get, flat list, delete, the full tree, and
 * moving nodes under a new parent.
 */
package ru.seltevo.oss.kernel.directories.domain.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

@WebService
public interface DomainService
{
	@WebMethod
	public int domainUpdate( @WebParam( name = "domain" ) Domain domain ) throws BGException;

	@WebMethod
	public Domain domainGet( @WebParam( name = "id" ) int id ) throws BGException;

	@WebMethod
	public List<Domain> domainList() throws BGException;

	@WebMethod
	public void domainDelete( @WebParam( name = "id" ) int id ) throws BGException;

	/**
	 * Returns one Domain rather than a list, so the whole hierarchy is reached through that node
	 * as a TreeNode.
	 */
	@WebMethod
	public Domain domainTree() throws BGException;

	/**
	 * Moves every id in the set under newParentId in one call, and the Set type rules out
	 * duplicate ids.
	 */
	@WebMethod
	public void domainMove( @WebParam( name = "newParentId" ) int newParentId, @WebParam( name = "ids" ) Set<Integer> ids ) throws BGException;
}
