package ru.seltevo.bgbilling.kernel.contract.label.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;

/**
 * Метки договоров: дерево меток (категории, метки и элементы групп договоров), метки договора и
 * синхронизация меток с группами договоров.
 */
@WebService
public interface ContractLabelService
{
	/**
	 * Все узлы дерева меток списком; при contractId > 0 отмечены метки этого договора, при calcCount -
	 * с количеством договоров у каждой метки.
	 */
	List<ContractLabelItem> getContractLabelTreeItemList( @WebParam(name = "contractId") int contractId,
														  @WebParam(name = "calcCount") boolean calcCount ) throws BGException;

	/**
	 * Узлы дерева меток, доступные пользователю по наборам прав его роли.
	 */
	List<ContractLabelItem> getContractLabelTreeItemListForUser( @WebParam(name = "userId") int userId ) throws BGException;

	/**
	 * Codes of the labels attached to the contract: the same set that setContractLabelIds
	 * replaces.
	 */
	List<Integer> getContractLabelIds( @WebParam(name = "contractId") int contractId ) throws BGException;

	/**
	 * Заменяет метки договора переданными.
	 */
	void setContractLabelIds( @WebParam(name = "contractId") int contractId,
							  @WebParam(name = "contractLabelsIds") List<Integer> contractLabelsIds ) throws BGException;

	/**
	 * Заменяет метки договора метками из переданных узлов.
	 */
	void setContractLabelTreeItemList( @WebParam(name = "contractId") int contractId,
									   @WebParam(name = "items") List<ContractLabelItem> items ) throws BGException;

	/**
	 * Создаёт (id <= 0) или изменяет узел дерева меток.
	 *
	 * @return код узла
	 */
	int updateContractLabelTreeItem( @WebParam(name = "contractLabelItem") ContractLabelItem contractLabelItem ) throws BGException;

	/**
	 * Batch form of updateContractLabelTreeItem; unlike the single call, it returns no codes for
	 * created nodes.
	 */
	void updateContractLabelTreeItems( @WebParam(name = "items") List<ContractLabelItem> items ) throws BGException;

	/**
	 * Удаляет узел вместе с вложенными узлами и их привязками к договорам.
	 */
	void removeContractLabelTreeItem( @WebParam(name = "contractLabelItemId") int contractLabelItemId ) throws BGException;

	/**
	 * Дерево меток: корень, дети которого - узлы верхнего уровня.
	 */
	ContractLabelItem getContractLabelTree() throws BGException;

	/**
	 * Приводит элементы групп в дереве меток к справочнику групп договоров (по элементу на каждую
	 * активную группу).
	 */
	void syncLabelAndGroupDirectory() throws BGException;

	/**
	 * Приводит привязки договора (0 - всех договоров) к элементам групп в соответствие с группами
	 * договора.
	 */
	void syncLabelAndGroupContract( @WebParam(name = "contractId") int contractId ) throws BGException;

	/**
	 * Number of contracts carrying label labelId, the same figure getContractLabelTreeItemList
	 * reports when calcCount is set.
	 */
	int getContractCountByLabel( @WebParam(name = "labelId") int labelId ) throws BGException;
}
