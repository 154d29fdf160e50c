package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * XmlSeeAlso registers types that appear only behind general declared types, so the binder can
 * still serialize them.
 */
@WebService
@XmlSeeAlso({
        EntityAttr.class,
        CustomerPropertyParam.class,
        CustomerContract.class,
        IdTitle.class
})
public interface ContractParameterService {

    /**
     * Возвращает группу параметров {@link ContractParameterGroup}
     * @param id идентификатор группы
     * @return группа параметров
     */
    ContractParameterGroup contractParameterGroupGet(@WebParam(name = "id") int id) throws BGException;

    /**
     * Возвращает список групп параметров {@link ContractParameterGroup}
     * @return список групп параметров
     */
    List<ContractParameterGroup> contractParameterGroupList() throws BGException;

    /**
     * Возвращает JSON список групп параметров {@link ContractParameterGroup}
     * @return список групп параметров
     */
    String contractParameterGroupJson() throws BGException;

    /**
     * Обновляет группу параметров {@link ContractParameterGroup}, если {@link ContractParameterGroup#getId()} > 0.
     * Если {@link ContractParameterGroup#getId()} <= 0, создаёт новую группу параметров на основе данного объекта.
     * @return идентификатор добавленной или обновленной группы параметров
     */
    int contractParameterGroupUpdate(@WebParam(name = "group") ContractParameterGroup group) throws BGException;

    /**
     * Удаляет группу параметров {@link ContractParameterGroup}
     * с указанным идентификатором
     * @param id идентификатор группы
     */
    void contractParameterGroupDelete(@WebParam(name = "id") int id) throws BGException;

    /**
     * Возвращает список элементов для списков {@link ContractParameterListItem}
     * @return список элементов для списков
     */
    List<ContractParameterListItem> contractParameterListItemList(@WebParam(name = "parameterTypeId") int parameterTypeId) throws BGException;

    /**
     * Возвращает список элементов для правой и левой {@link IdTitle} части списков множественного выбора.
     * @return список элементов для списков
     */
    List<IdTitle> contractParameterListItems(@WebParam(name = "parameterTypeId") int parameterTypeId) throws BGException;

    /**
     * Возвращает список элементов для списков {@link ContractParameterMultiListItem}
     * @return список элементов для списков
     */
    List<ContractParameterMultiListItem> contractParameterMultiListItemList(@WebParam(name = "parameterTypeId") int parameterTypeId) throws BGException;

    /**
     * Возвращает список элементов для правой и левой {@link IdTitle} части списков множественного выбора.
     * @return список элементов для списков
     */
    List<IdTitle> contractParameterMultiListItems(@WebParam(name = "parameterTypeId") int parameterTypeId) throws BGException;

    /**
     * Создаёт или обновляет {@link ContractParameterListItem}, если {@link ContractParameterListItem#getId()} > 0.
     * @return идентификатор добавленного или обновленного параметра
     */
    int contractParameterListItemUpdate(@WebParam(name = "parameterTypeId") int parameterTypeId, @WebParam(name = "item") ContractParameterListItem listItem) throws BGException;

    /**
     * Создаёт или обновляет {@link ContractParameterMultiListItem}, если {@link ContractParameterMultiListItem#getId()} > 0.
     * @return идентификатор добавленного или обновленного параметра
     */
    int contractParameterMultiListItemUpdate(@WebParam(name = "parameterTypeId") int parameterTypeId, @WebParam(name = "item") ContractParameterMultiListItem listItem) throws BGException;

    /**
     * Удаляет {@link ContractParameterListItem} с указанным идентификатором
     */
    void contractParameterListItemDelete(@WebParam(name = "parameterTypeId") int parameterTypeId, @WebParam(name = "id") int id) throws BGException;

    /**
     * Удаляет {@link ContractParameterMultiListItem} с указанным идентификатором
     */
    void contractParameterMultiListItemDelete(@WebParam(name = "parameterTypeId") int parameterTypeId, @WebParam(name = "id") int id) throws BGException;

    /**
     * Возвращает параметр контракта {@link ContractParameterGroupAttr}
     * @return параметр контракта
     */
    ContractParameterGroupAttr contractParameterGroupAttrGet(@WebParam(name = "id") int id) throws BGException;

    /**
     * Возвращает список параметров контракта {@link ContractParameterGroupAttr}
     * @return список параметров контракта
     */
    List<ContractParameterGroupAttr> contractParameterGroupAttrList() throws BGException;

    /**
     * Обновляет параметр контракта {@link ContractParameterGroupAttr}, если {@link ContractParameterGroupAttr#getId()} > 0.
     * Если {@link ContractParameterGroupAttr#getId()} <= 0, создаёт новый параметр контракта на основе данного объекта.
     * @return идентификатор добавленного или обновленного параметра контракта
     */
    int contractParameterGroupAttrUpdate(@WebParam(name = "parameter") ContractParameterGroupAttr attr) throws BGException;

    /**
     * Удаляет параметр контракта {@link ContractParameterGroupAttr}
     * с указанным идентификатором
     */
    void contractParameterGroupAttrDelete(@WebParam(name = "id") int id) throws BGException;

    /**
     * Добавление в группу параметров параметров контрактов.
     * Если группы и/или параметры еще не связаны, включает их в соответствующие группы, иначе отключает.
     * @param groupId группа параметров
     * @param attrIds коллекция идентификаторов параметров
     */
    void contractParameterGroupUpdateLink(
            @WebParam(name = "contractParameterGroupId") int groupId,
            @WebParam(name = "parameterIds") Set<Integer> attrIds) throws BGException;

    /**
     * Устанавливает порядок следования параметров контракта. Порядок следования параметров задается порядком их следования в переданной коллекции.
     * @param attrList коллекция параметров контрактов.
     */
    void contractParameterGroupAttrOrderSet(List<ContractParameterGroupAttr> attrList) throws BGException;

    /**
     * Возвращает список условий формата телефона (PhoneFormat).
     * @return список форматов телефонов
     */
    String paramPhoneFormats() throws BGException;
}
