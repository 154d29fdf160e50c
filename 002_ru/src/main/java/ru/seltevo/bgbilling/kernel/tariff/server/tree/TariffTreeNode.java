package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.common.ParameterMap;

/**
 * Узел дерева тарифа (mtree_node): id - код узла, parameterMap - его настройки (data).
 * executeImpl возвращает 0, если запрос не проходит узел, иначе - проходит к дочерним узлам.
 *
 * @param <R> запрос
 * @param <C> контекст тарифа
 * @param <T> контекст обхода дерева
 * @param <W> контекст потока
 */
public abstract class TariffTreeNode<R, C, T, W>
	extends BGLogger
{
	protected final int id;
	protected final ParameterMap parameterMap;

	public TariffTreeNode( int id, ParameterMap parameterMap )
	{
		this.id = id;
		this.parameterMap = parameterMap;
	}

	/**
	 * Return 0 to stop the request here and skip this node's whole subtree. TariffModuleTreeSet
	 * passes non-null ids, and root nodes get parent 0.
	 */
	protected abstract int executeImpl( Long treeNodeId, Long parentTreeNodeId, R req, C context, T treeContext, W workerContext );
}
