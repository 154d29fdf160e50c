package ru.seltevo.bgbilling.kernel.tariff.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Web service contract for tariff plans, tariff plan groups, tariff variables with their values,
 * and tariff label items. IdTitle is registered with the JAXB context so it can be bound even
 * where it appears only as a generic list element type. Every method reports failure through
 * BGException, except getTariffLabelIds, which declares plain Exception.
 */
@WebService
@XmlSeeAlso({IdTitle.class})
public interface TariffService
{
    /**
     * Возвращает список объектов тарифа, удовлетворяющих условиям поиска searchParameters.
     */
    @WebMethod
    public SearchResult<TariffPlan> searchTariffPlans(
        @WebParam(name = "searchParameters") TariffPlanSearchParameters searchParameters,
        @WebParam(name = "sort") String[] sort,
        @WebParam(name = "page") Page page) throws BGException;

    /**
     * Возвращает данные тарифного плана
     * @param id - идентификатор тарифного плана
     */
    @WebMethod
    public TariffPlan tariffPlanGet(
            @WebParam(name = "id") int id)
            throws BGException;

    /**
     * Удаляет тарифный план
     * @param id - идентификатор тарифного плана
     */
    @WebMethod
    public void tariffPlanDelete(
            @WebParam(name = "id") int id)
            throws BGException;

    /**
     * Обновляет информацию по тарифному плану. При создании тарифного плана поле id в TariffPlan должно быть нулевым
     * @param tariffPlan - объект тарифного плана
     * @return идентификатор тарифного плана
     */
    @WebMethod
    public int tariffPlanUpdate(
            @WebParam(name = "tariffPlan") TariffPlan tariffPlan)
            throws BGException;

    /**
     * Возвращает коллекцию тарифных планов с фильтрацией по сущностям договора
     * @param contractLabelIds фильтр по ID сущностей договора
     * @param personType фильтр по типу лица
     * @param title фильтр по частичному совпадению с началом названия тарифа
     * @return коллекция тарифных планов
     */
    @WebMethod
    public List<TariffPlan> tariffPlanList(
                                           @WebParam(name ="contractLabelIds") List<Integer> contractLabelIds,
                                           @WebParam(name ="personType") Integer personType,
                                           @WebParam(name ="title") String title)
            throws BGException;

    /**
     * Возвращает список идентификаторов и названий тарифных планов.
     * Используется для отображения списка для фильтра search.tariffId.
     */
    @WebMethod
    public List<IdTitle> tariffPlanTitles()
            throws BGException;

    // Returns id and title pairs only for the given tariff plan ids. It is the narrower
    // counterpart of tariffPlanTitles, for resolving a known set of ids instead of loading the
    // full list.
    @WebMethod
    public List<IdTitle> tariffPlanTitlesByIds(
            @WebParam(name ="tariffIds") List<Integer> tariffIds)
            throws BGException;

    /**
     * Добавляет сопоставление тарифного плана и расчетного модуля
     * @param moduleId - идентификатор расчетного модуля
     * @param treeId - иентификатор тарифного плана
     * @param parentTreeId - идентификатор группы тарифных планов
     */
    @WebMethod
      public void tariffPlanMtreeCreate(
            @WebParam(name ="moduleId") int moduleId,
            @WebParam(name ="treeId") int treeId,
            @WebParam(name ="parentTreeId") int parentTreeId)
            throws BGException;

    /**
     * Удаляет сопоставление тарифного плана и расчетного модуля
     * @param moduleId - идентификатор расчетного модуля
     * @param treeId - иентификатор тарифного плана
     */
    @WebMethod
    public void tariffPlanMtreeDelete(
            @WebParam(name ="moduleId") int moduleId,
            @WebParam(name ="treeId") int treeId)
            throws BGException;

    /**
     * Возвращает данные группы тарифных планов
     * @param id - идентификатор группы тарифных планов
     */
    @WebMethod
    public TariffGroup tariffGroupGet(
            @WebParam(name = "id") int id)
            throws BGException;

    /**
     * Удаляет группу тарифных планов
     * @param id - идентификатор группы тарифных планов
     */
    @WebMethod
    public void tariffGroupDelete(
            @WebParam(name = "id") int id)
            throws BGException;

    /**
     * Обновляет информацию по группе тарифных планов. При создании группы тарифных планов поле id в TariffGroup должно быть нулевым
     * @param tariffGroup - объект группы тарифных планов
     * @return идентификатор группы тарифных планов
     */
    @WebMethod
    public int tariffGroupUpdate(
            @WebParam(name = "tariffGroup") TariffGroup tariffGroup)
            throws BGException;

    /**
     * Возвращает коллекцию групп тарифных планов
     * @return коллекция групп тарифных планов
     */
    @WebMethod
    public List<TariffGroup> tariffGroupList()
        throws BGException;

    /**
     * Возвращает список идентификаторов и названий групп тарифных планов.
     * Используется для отображения списка для фильтра search.tariffGroupId.
     */
    @WebMethod
    public List<IdTitle> tariffGroupTitles()
        throws BGException;

//*****************************************************************************Переменные тарифного плана

    /**
     * Возвращает коллекцию переменных по типу переменнной и набору ID тарифов
     * @param tariffVarType - тип переменной
     * @param tariffPlanIds - ID тарифов
     * @return коллекция переменных
     */
    @WebMethod
    public List<TariffVar> tariffVars(
            @WebParam(name = "tariffVarType") TariffVarType tariffVarType,
            @WebParam(name = "tariffPlanIds") List<Integer> tariffPlanIds
                                     )
            throws BGException;

    /**
     * Получение переменной по ее ID
     * @param tariffVarId - ID переменной
     * @return Переменная тарифа
     */
    @WebMethod
    public TariffVar tariffVarGet(
            @WebParam(name = "tariffVarId") int tariffVarId)
            throws BGException;

    /**
     * Создание или модификация переменной
     * @param tariffVar устанавливаемая переменна
     * @return ID добавленной(модифицированной) переменной
     */
    @WebMethod
    public int tariffVarUpdate(
            @WebParam(name = "tariffVar") TariffVar tariffVar)
            throws BGException;

    /**
     * Удаляет переменную тарифного плана
     * @return ID удаленной переменной
     */
    @WebMethod
    public int tariffVarDelete(
            @WebParam(name = "tariffVarId") int tariffVarId)
            throws BGException;

    /**
     * Возвращает список значений необходимых для задания переменной.
     * @param moduleId - ID расчетного модуля
     * @param varTypeCode - код типа переменной
     * @return коллекция-справочник
     */
    @WebMethod
    public List<IdTitle> tariffVarListItems(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "varTypeCode") String varTypeCode)
            throws BGException;

//*****************************************************************************Значения переменной тарифного плана

    /**
     * Возвращает коллекцию значений для заданной переменной
     * @param tariffVarId - ID переменной
     * @return коллекция значений
     */
    @WebMethod
    public SearchResult<TariffVarValue> tariffVarValues(
            @WebParam(name = "tariffVarId") int tariffVarId,
            @WebParam(name = "page") Page page)
            throws BGException;

    /**
     * Установить значение для заданной переменной
     * @param tariffVarValue - значение переменной
     */
    @WebMethod
    public void tariffVarValueSet(
            @WebParam(name = "tariffVarValue") TariffVarValue tariffVarValue)
            throws BGException;

    /**
     * Удаляет значение для заданной переменной
     * @param tariffVarValue - значение переменной
     * @return ID удаленного значения
     */
    @WebMethod
    public int tariffVarValueDelete(
            @WebParam(name = "tariffVarValue") TariffVarValue tariffVarValue)
            throws BGException;

//*****************************************************************************Лейблы тарифных планов

    @WebMethod
    public List<TariffLabelItem> getTariffLabelTreeItemList(
            @WebParam(name = "tariffPlanId") int tariffPlanId)
            throws BGException;

    // Takes the complete label item list of one tariff plan in a single call. Use
    // updateTariffLabelTreeItem to save one item and removeTariffLabelTreeItem to delete one.
    @WebMethod
    public void setTariffLabelTreeItemList(
            @WebParam(name = "tariffPlanId") int tariffPlanId,
            @WebParam(name = "items") List<TariffLabelItem> items)
            throws BGException;

    // Saves a single label item passed as a whole object and returns an int result. Unlike
    // setTariffLabelTreeItemList, it takes no tariff plan id parameter, so any link to a plan can
    // only come from the item itself.
    @WebMethod
    public int updateTariffLabelTreeItem(
            @WebParam(name = "tariffLabelItem") TariffLabelItem tariffLabelItem)
            throws BGException;

    // Declares Exception rather than BGException, so callers must catch any checked exception
    // here. The result is a Set, so label ids come back without duplicates and in no guaranteed
    // order.
    @WebMethod
    public Set<Integer> getTariffLabelIds(
            @WebParam(name = "tariffPlanId") int tariffPlanId)
            throws Exception;

    // Removes one label item by the item's own id, not by tariff plan id.
    @WebMethod
    public void removeTariffLabelTreeItem(
            @WebParam(name = "tariffLabelItemId") int tariffLabelItemId)
            throws BGException;

    // Reverse lookup: returns tariff plans linked to a label, where getTariffLabelIds goes from a
    // plan to its labels.
    @WebMethod
    public List<TariffPlan> getTariffListByLabelId(
            @WebParam(name = "labelId") int labelId)
            throws BGException;

    /**
     * Возвращает список расчетных модулей, обрабатывающих тарифные планы.
     * @return список расчетных модулей, обрабатывающих тарифные планы
     */
    @WebMethod
    public List<IdTitle> tariffModulesList()
            throws BGException;
    
}
