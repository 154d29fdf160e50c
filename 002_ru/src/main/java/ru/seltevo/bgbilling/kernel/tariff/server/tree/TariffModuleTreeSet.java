/*
 * Runs a tariff request through the module trees of a contract's tariff plans and collects the ids
 * of the nodes the request passes. The public execute loads the contract and its tariffs. For each
 * tariff it groups the tree's nodes by parent id and hands them to the private execute, which
 * creates each node from its type name and descends only below nodes whose executeImpl returns
 * non-zero. One TariffContext and one TreeContext are shared by all nodes of a single tariff walk.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.sql.Connection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffTreeBuilder;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TreeNode;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Деревья модуля тарифов договора.
 */
public class TariffModuleTreeSet
{
	/**
	 * Тариф договора (contract_tariff), по дереву которого считается запрос.
	 */
	public static class Entry
	{
		private final int contractTariffId;

		public Entry( int contractTariffId )
		{
			this.contractTariffId = contractTariffId;
		}

		public int getContractTariffId()
		{
			return contractTariffId;
		}
	}

	/**
	 * Проводит запрос req по деревьям модуля req.moduleId тарифов договора, действующих на время
	 * запроса; период договора запроса - даты договора. Узел (mtree_node: тип - класс узла этого
	 * пакета, данные - его настройки под ключом "") пропускает запрос к дочерним узлам, если
	 * executeImpl вернул не 0.
	 *
	 * @return коды узлов, пропустивших запрос
	 */
	public static Set<Long> execute( AbstractTariffRequest<ServiceCost> req )
		throws Exception
	{
		Connection con = req.getConnection();
		Contract contract = ContractDao.getContract( con, req.getContractId() );
		// Set once before the loop, so every node of every tariff tree sees the same contract
		// period.
		req.setContractPeriod( new Period( contract.getDateFrom(), contract.getDateTo() ) );
		TariffTreeBuilder builder = new TariffTreeBuilder( con );
		// Insertion order keeps the preorder of the walks, and a node id reached under more than
		// one tariff is stored once.
		Set<Long> result = new LinkedHashSet<>();
		for( ContractTariff contractTariff : new ContractTariffDao( con ).list( req.getContractId(), req.getLocalTime() ) )
		{
			// Replaced before each tariff's walk, so nodes read the tariff currently being walked
			// from the request.
			req.setTariffTreeSetEntry( new Entry( contractTariff.getId() ) );
			int treeId = new TariffPlanDao( con ).getTariffPlanTreeId( contractTariff.getTariffPlanId() );
			// The walk starts at key 0, so only nodes whose parentNodeId is 0, and their
			// descendants, are ever reached.
			Map<Integer, List<TreeNode>> childs = builder.getNodes( builder.getMtreeId( treeId, req.moduleId ) ).stream()
				.collect( Collectors.groupingBy( node -> node.parentNodeId ) );
			execute( childs, 0, req, new TariffContext(), new TreeContext(), result );
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void execute( Map<Integer, List<TreeNode>> childs, int parentId, AbstractTariffRequest<ServiceCost> req,
		TariffContext context, TreeContext treeContext, Set<Long> result )
		throws Exception
	{
		// A node without children has no entry and gets an empty list, which ends the recursion.
		// Example: root 5 returns 1, and its children 7 and 9 return 0 and 2; the result gains 5,
		// then 9, and the subtree of 7 is skipped.
		for( TreeNode node : childs.getOrDefault( parentId, List.of() ) )
		{
			TariffTreeNode<AbstractTariffRequest<ServiceCost>, TariffContext, TreeContext, ThreadContext> treeNode = (TariffTreeNode<AbstractTariffRequest<ServiceCost>, TariffContext, TreeContext, ThreadContext>)Class
				.forName( TariffTreeNode.class.getPackageName() + "." + node.type ).getConstructor( int.class, ParameterMap.class )
				.newInstance( node.id, new ParameterMap.DefaultParameterMap( Collections.singletonMap( "", node.data ) ) );
			if( treeNode.executeImpl( (long)node.id, (long)parentId, req, context, treeContext, ThreadContext.get() ) != 0 )
			{
				result.add( (long)node.id );
				execute( childs, node.id, req, context, treeContext, result );
			}
		}
	}
}
