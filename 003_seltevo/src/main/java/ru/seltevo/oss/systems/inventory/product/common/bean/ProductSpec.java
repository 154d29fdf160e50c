/*
 * Holds one product specification as a mutable bean: its identifier, flags, priority, availability
 * dates, visibility rules, links to tariffs and contract groups, compatibility sets, activation
 * modes and a free JSON string. Every setter except setChildren returns this, and the inherited
 * setters are overridden to narrow their return type, so a whole spec can be built in one chained
 * expression. Getters marked XmlAttribute become attributes in JAXB output, and the activation
 * modes become wrapped elements. getModeId and getNPayServiceId read values from the data string,
 * parsing it on each call. Through Node, parentId and children place specs in a tree.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.Node;
import ru.seltevo.common.model.Tied;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductSpecModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;

/**
 * Спецификация продуктов, предоставляемых абоненту.
 */
@DirectoryItem(eventClass = ProductSpecModifiedEvent.class, serviceClass = ProductService.class)
public class ProductSpec extends Entity implements Node<ProductSpec>, Tied {
    /**
     * Included in toString together with id, title and identifier; zero until setModuleId is
     * called.
     */
    private int moduleId;

    /**
     * Идентификатор
     */
    private String identifier;

    /**
     * Периодический продукт
     */
    private boolean periodic;

    /**
     * Продукт не требует связи с биллингом в реальном времени
     */
    private boolean notRealtime;

    /**
     * Приоритет
     */
    private int priority;

    /**
     * Привязка к тарифным планам
     */
    private Set<Integer> tariffIds = new HashSet<>();

    /**
     * Привязка к группам
     */
    private Set<Integer> contractLabels;

    /**
     * Конфликт с
     */
    private Set<Integer> incompatible;

    /**
     * Зависимость от
     */
    private Set<Integer> depends;

    /**
     * Режимы активации
     */
    private List<ProductSpecActivationMode> activationModeList;

    /**
     * Дата доступности заказа
     */
    private Date dateFrom;

    /**
     * Дата окончания заказа
     */
    private Date dateTo;

    /**
     * Kept alongside hideForContractLabels and hideForContractGroupsMode; this class stores and
     * exposes the three but applies none of them.
     */
    private boolean hideForCustomer;

    /**
     * Группы договоров, для которых продукт скрывается
     */
    private Set<Integer> hideForContractLabels;

    /**
     * Режим применения поля hideForContractLabels
     */
    private int hideForContractGroupsMode;

    /**
     * Stored and exposed as an attribute; no method in this class consults it or
     * deactivationByCustomer.
     */
    private boolean activationByCustomer;

    private boolean deactivationByCustomer;

    /**
     * Комментарий
     */
    private String comment;

    /**
     * Описание
     */
    private String description;

    /**
     * Returned through the Node contract by getParentId; zero by default like any int field.
     */
    private int parentId;

    /**
     * Коллекция дочерних продуктов
     */
    private List<ProductSpec> children;

    /**
     * Параметры дополнительного функционала спецификации (JSON): modeId, npayServiceId
     */
    private String data = "{}";

    /**
     * Сортировка
     */
    private int sort = 0;

    /**
     * The list is written inside one wrapper element, with one productSpecActivationMode entry per
     * mode. The getter returns the stored list itself, so a caller that changes it changes this
     * spec.
     */
    @XmlElementWrapper
    @XmlElements({
        @XmlElement(name = "productSpecActivationMode")
    })
    public List<ProductSpecActivationMode> getActivationModeList() {
        return activationModeList;
    }

    /**
     * Returns the stored list without copying; null until setChildren is given a list.
     */
    @Override
    public List<ProductSpec> getChildren() {
        return children;
    }

    public String getComment() {
        return comment;
    }

    @XmlAttribute
    public Set<Integer> getContractLabels() {
        return contractLabels;
    }

    /**
     * Raw JSON text with no XmlAttribute of its own. It starts as "{}", and within this class it
     * is parsed only by getModeId and getNPayServiceId.
     */
    public String getData() {
        return data;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    @XmlAttribute
    @Override
    public Set<Integer> getDepends() {
        return depends;
    }

    public String getDescription() {
        return description;
    }

    @XmlAttribute
    public int getHideForContractGroupsMode() {
        return hideForContractGroupsMode;
    }

    @XmlAttribute
    public Set<Integer> getHideForContractLabels() {
        return hideForContractLabels;
    }

    @XmlAttribute
    public String getIdentifier() {
        return identifier;
    }

    @XmlAttribute
    @Override
    public Set<Integer> getIncompatible() {
        return incompatible;
    }

    @XmlAttribute
    public int getModeId() {
        // Parses data anew on each call and reads null data as an empty object. optInt yields 0
        // when the key is absent or its value can't be turned into an int: with data {"modeId":3}
        // this returns 3, and with "{}" it returns 0. Text that isn't a JSON object makes the
        // JSONObject constructor throw JSONException.
        return new JSONObject(this.data==null ? "{}" : this.data).optInt("modeId", 0);
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    public int getNPayServiceId() {
        // Parses data the same way as getModeId but reads npayServiceId. One data string can carry
        // both keys, so a single setData call changes both results.
        return new JSONObject(this.data==null ? "{}" : this.data).optInt("npayServiceId", 0);
    }

    @XmlAttribute
    @Override
    public int getParentId() {
        return parentId;
    }

    @XmlAttribute
    public int getPriority() {
        return priority;
    }

    @XmlAttribute
    public int getSort() {
        return sort;
    }

    /**
     * tariffIds starts as an empty HashSet while the other id sets start as null, so this returns
     * null only after setTariffIds(null).
     */
    @XmlAttribute
    public Set<Integer> getTariffIds() {
        return tariffIds;
    }

    @XmlAttribute
    public boolean isActivationByCustomer() {
        return activationByCustomer;
    }

    @XmlAttribute
    public boolean isDeactivationByCustomer() {
        return deactivationByCustomer;
    }

    @XmlAttribute
    public boolean isHideForCustomer() {
        return hideForCustomer;
    }

    @XmlAttribute
    public boolean isNotRealtime() {
        return notRealtime;
    }

    @XmlAttribute
    public boolean isPeriodic() {
        return periodic;
    }

    public ProductSpec setActivationByCustomer(boolean activationByCustomer) {
        this.activationByCustomer = activationByCustomer;
        return this;
    }

    public ProductSpec setActivationModeList(List<ProductSpecActivationMode> activationModeList) {
        this.activationModeList = activationModeList;
        return this;
    }

    /**
     * Returns void as the Node contract declares, so unlike the other setters it can't be chained.
     */
    @Override
    public void setChildren(List<ProductSpec> children) {
        this.children = children;
    }

    public ProductSpec setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public ProductSpec setContractLabels(Set<Integer> contractLabels) {
        this.contractLabels = contractLabels;
        return this;
    }

    /**
     * Stores the text unchecked, so malformed JSON only shows up when getModeId or
     * getNPayServiceId parses it. Null is accepted here and later read as an empty object.
     */
    public ProductSpec setData(String data) {
        this.data = data;
        return this;
    }

    public ProductSpec setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
        return this;
    }

    public ProductSpec setDateTo(Date dateTo) {
        this.dateTo = dateTo;
        return this;
    }

    public ProductSpec setDeactivationByCustomer(boolean deactivationByCustomer) {
        this.deactivationByCustomer = deactivationByCustomer;
        return this;
    }

    public ProductSpec setDepends(Set<Integer> depends) {
        this.depends = depends;
        return this;
    }

    public ProductSpec setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Delegates to Entity and returns this typed as ProductSpec, so a chain of ProductSpec setters
     * can continue. setEntitySpecId, setId, setTitle and setEntityId below follow the same
     * pattern.
     */
    @Override
    public ProductSpec setEntityAttributes(Map<Integer, EntityAttr> entityAttributes) {
        super.setEntityAttributes(entityAttributes);
        return this;
    }

    @Override
    public ProductSpec setEntitySpecId(int entitySpecId) {
        super.setEntitySpecId(entitySpecId);
        return this;
    }

    public ProductSpec setHideForContractGroupsMode(int hideForContractGroupsMode) {
        this.hideForContractGroupsMode = hideForContractGroupsMode;
        return this;
    }

    public ProductSpec setHideForContractLabels(Set<Integer> hideForContractLabels) {
        this.hideForContractLabels = hideForContractLabels;
        return this;
    }

    public ProductSpec setHideForCustomer(boolean hideForCustomer) {
        this.hideForCustomer = hideForCustomer;
        return this;
    }

    @Override
    public ProductSpec setId(int id) {
        super.setId(id);
        return this;
    }

    public ProductSpec setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public ProductSpec setIncompatible(Set<Integer> incompatible) {
        this.incompatible = incompatible;
        return this;
    }

    public ProductSpec setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public ProductSpec setNotRealtime(boolean notRealtime) {
        this.notRealtime = notRealtime;
        return this;
    }

    public ProductSpec setParentId(int parentId) {
        this.parentId = parentId;
        return this;
    }

    public ProductSpec setPeriodic(boolean periodic) {
        this.periodic = periodic;
        return this;
    }

    public ProductSpec setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ProductSpec setSort(int sort) {
        this.sort = sort;
        return this;
    }

    /**
     * Replaces the initial empty set; passing null leaves getTariffIds returning null.
     */
    public ProductSpec setTariffIds(Set<Integer> tariffIds) {
        this.tariffIds = tariffIds;
        return this;
    }

    @Override
    public ProductSpec setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public ProductSpec setEntityId(int entityId) {
        super.setEntityId(entityId);
        return this;
    }

    @Override
    public String toString() {
        // Covers only id, title, moduleId and identifier; a null title or identifier is printed as
        // null by string concatenation.
        return "id=" + getId() + "; title=" + getTitle() + "; moduleId=" + moduleId + "; identifier=" + identifier;
    }
}
