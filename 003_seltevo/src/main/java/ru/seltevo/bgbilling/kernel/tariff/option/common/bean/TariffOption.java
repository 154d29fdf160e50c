/*
 * Describes one tariff option as a JAXB bean that extends IdTitle for its id and title and
 * implements Tied. Its fields hold activation modes, validity dates, required and incompatible
 * option ids, label sets for restriction and hiding, visibility flags and the ids of the tariff
 * plans it belongs to. Every setter returns this, including the overridden setId and setTitle, so
 * an option can be built in one chain. The XML mapping is placed on the getters: activation modes
 * go in a wrapper element, several id sets are written as space-separated lists, and scalar fields
 * are written as attributes.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlList;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Tied;

/**
 * Параметры услуги.
 */
@XmlSeeAlso({ IdTitle.class })
public class TariffOption
    extends IdTitle implements Tied
{
    /**
     * Список типов активации.
     */
    private List<TariffOptionActivateMode> activateModeList = new ArrayList<>();

    /**
     * комментарий к услуге.
     */
    private String comment ;

    /**
     * Конфигурационные данные. При создании услуги указывать не нужно.
     */
    private String config ;

    /**
     * Идентификаторы лейблов, связанных с услугой для ограничений.
     */
    private Set<Integer> contractLabels ;

    /**
     * Дата начала действия услуги.
     * null - значение не ограничено.
     */
    private Date dateFrom ;

    /**
     * Дата окончания действия услуги.
     * null - значение не ограничено.
     */
    private Date dateTo ;

    /**
     * Идентификаторы услуг, необходимые для включения текущей услуги.
     */
    private Set<Integer> depends ;

    /**
     * Описание.
     */
    private String description ;

    /**
     * Поле актуальности услуги.
     */
    private boolean enable;

    /**
     * Идентификатор группы услуг.
     * null - отсутствие группы
     */
    private String groupId = null ;

    /**
     * Режим проверки лейблов скрытия услуги.
     */
    private int hideForContractGroupsMode;
    /**
     * Идентификаторы лейблов, связанных с услугой для скрытия.
     */
    private Set<Integer> hideForContractLabels ;

    /**
     * флаг услуги
     * отображаемой/скрываемой в веб-сервисе
     */
    private boolean hideForWeb ;

    /**
     * Идентификаторы услуг, несовместимых с текущей услугой.
     */
    private Set<Integer> incompatible;

    /**
     * Идентификаторы тарифных планов услуги.
     */
   private Set<Integer> tariffIdSet = new HashSet<Integer>();

    /**
     * Данные услуги используются в реквизитах услуги в движке и могут быть отключены
     * с помощью указания true в данном поле
     */
    private boolean noUsed = true;

    // Each mode is written as an item element inside one modeList element. The list starts as an
    // empty ArrayList, so it is non-null on a new instance.
    @XmlElementWrapper(name="modeList")
    @XmlElements(value={@XmlElement(name="item")})
    public List<TariffOptionActivateMode> getActivateModeList()
    {
        return activateModeList;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    public String getConfig()
    {
        return config;
    }

    // contractLabels, hideForContractLabels, depends and incompatible have no initializer, so they
    // are null until set and readers must handle null as well as an empty set.
    @XmlAttribute
    public Set<Integer> getContractLabels()
    {
        return contractLabels;
    }

    // Date is mutable and is stored and returned by reference, so changing a Date after passing it
    // to setDateFrom also changes this option.
    @XmlAttribute
    public Date getDateFrom()
    {
        return dateFrom;
    }

    @XmlAttribute
    public Date getDateTo()
    {
        return dateTo;
    }

    // @XmlList writes the whole set as the text of one element, separated by spaces. For example,
    // {3, 7} becomes <depends>3 7</depends>, and the order follows the set's iteration.
    @Override
    @XmlList
    @XmlElement
    public Set<Integer> getDepends()
    {
        return depends;
    }

    public String getDescription()
    {
        return description;
    }

    public String getGroupId()
    {
        return groupId;
    }

    // The mode is an int with no initializer, so it reads 0 until it is set.
    @XmlAttribute
    public int getHideForContractGroupsMode()
    {
        return hideForContractGroupsMode;
    }

    @XmlAttribute
    public Set<Integer> getHideForContractLabels()
    {
        return hideForContractLabels;
    }

    // The mapping is the same as for depends. Both getters implement Tied, so code that works
    // through Tied reads these two sets from this class.
    @Override
    @XmlList
    @XmlElement
    public Set<Integer> getIncompatible()
    {
        return incompatible;
    }

    // The set starts as an empty HashSet, so getTariffIdSet().add(id) works on a new instance. The
    // getter returns the live set, not a copy.
    @XmlList
    @XmlElement
    public Set<Integer> getTariffIdSet()
    {
        return tariffIdSet;
    }

    @XmlAttribute
    public boolean isEnable()
    {
        return enable;
    }

    @XmlAttribute
    public boolean isHideForWeb()
    {
        return hideForWeb;
    }

    // noUsed starts as true, so a new option carries true until setNoUsed(false) is called.
    public boolean isNoUsed()
    {
        return noUsed;
    }

    // This replaces the default list with the one given. Passing null makes getActivateModeList
    // return null.
    public TariffOption setActivateModeList(List<TariffOptionActivateMode> activateModeList)
    {
        this.activateModeList = activateModeList;
        return this;
    }

    public TariffOption setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public TariffOption setConfig(String config)
    {
        this.config = config;
        return this;
    }

    public TariffOption setContractLabels(Set<Integer> contractLabels)
    {
        this.contractLabels = contractLabels;
        return this;
    }

    public TariffOption setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
        return this;
    }

    public TariffOption setDateTo(Date dateTo)
    {
        this.dateTo = dateTo;
        return this;
    }

    public TariffOption setDepends(Set<Integer> depends)
    {
        this.depends = depends;
        return this;
    }

    public TariffOption setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public TariffOption setEnable(boolean enable)
    {
        this.enable = enable;
        return this;
    }

    public TariffOption setGroupId(String groupId)
    {
        this.groupId = groupId;
        return this;
    }

    public TariffOption setHideForContractGroupsMode(int hideForContractGroupsMode)
    {
        this.hideForContractGroupsMode = hideForContractGroupsMode;
        return this;
    }

    public TariffOption setHideForContractLabels(Set<Integer> hideForContractLabels)
    {
        this.hideForContractLabels = hideForContractLabels;
        return this;
    }

    public TariffOption setHideForWeb(boolean hideForWeb)
    {
        this.hideForWeb = hideForWeb;
        return this;
    }

    // The override narrows the return type to TariffOption and leaves storage to IdTitle. This
    // keeps chains such as new TariffOption().setId(4).setTitle("Tv").setEnable(true) typed as
    // TariffOption.
    @Override
    public TariffOption setId(int id)
    {
        super.setId(id);
        return this;
    }

    public TariffOption setIncompatible(Set<Integer> incompatibleSet)
    {
        this.incompatible = incompatibleSet;
        return this;
    }

    // The given set replaces the default HashSet itself, so later changes to the caller's set show
    // up here.
    public TariffOption setTariffIdSet(Set<Integer> tariffIdSet)
    {
        this.tariffIdSet = tariffIdSet;
        return this;
    }

    @Override
    public TariffOption setTitle(String title)
    {
        super.setTitle(title);
        return this;
    }

    public TariffOption setNoUsed(boolean noUsed)
    {
        this.noUsed = noUsed;
        return this;
    }
}
