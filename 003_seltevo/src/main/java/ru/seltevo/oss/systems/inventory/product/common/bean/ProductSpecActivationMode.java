/*
 * Describes one activation mode of a product: a period kind and length, the dates the mode is
 * offered, and codes for deactivation and reactivation, with groups of constants naming the
 * accepted codes. Setters return this for chaining. clone copies a mode, including separate Date
 * objects, and the static method mode splits a packed code into its digits.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class ProductSpecActivationMode extends IdTitle {

    /**
     * MODE_FIELD_*, MODE_BEGIN_* and MODE_END_* name the values of the units, tens and hundreds
     * digits that mode returns, in that order.
     */
    public static final int MODE_FIELD_MINUTE = 1;
    public static final int MODE_FIELD_HOUR = 2;
    public static final int MODE_FIELD_DAY = 3;
    public static final int MODE_FIELD_WEEK = 4;
    public static final int MODE_FIELD_MONTH = 5;

    public static final int MODE_BEGIN_NOW = 1;
    public static final int MODE_BEGIN_CURRENT = 2;
    public static final int MODE_BEGIN_NEXT = 3;
    public static final int MODE_BEGIN_NEXT_HOUR = 4;

    public static final int MODE_END_NORMAL = 1;
    public static final int MODE_END_ROUNDED = 2;

    /**
     * DEACTIVATE_MODE_HOUR to DEACTIVATE_MODE_MONTH reuse the numbers 2 to 5 of MODE_FIELD_HOUR to
     * MODE_FIELD_MONTH, while 0 and 10 are values of their own.
     */
    public static final int DEACTIVATE_MODE_END_PERIOD = 10; // продлить до конца периода
    public static final int DEACTIVATE_MODE_NOW = 0;
    public static final int DEACTIVATE_MODE_HOUR = 2;
    public static final int DEACTIVATE_MODE_DAY = 3;
    public static final int DEACTIVATE_MODE_WEEK = 4;
    public static final int DEACTIVATE_MODE_MONTH = 5;

    public static final int REACTIVATE_MODE_OFF = 0;
    public static final int REACTIVATE_MODE_ON = 1;

    private int moduleId;

    /**
     * Дата, с которой доступен период
     */
    private Date dateFrom;

    /**
     * Дата, до которой доступен период
     */
    private Date dateTo;

    /**
     * Тип периода
     */
    private int periodMode;

    /**
     * Количество периода
     */
    private int periodAmount;

    /**
     * Режим отключения продукта.
     *
     * DEACTIVATE_MODE_*
     */
    private int deactivationMode;

    /**
     * Режим повторного включения продукта.
     *
     * REACTIVATE_MODE_OFF,
     * REACTIVATE_MODE_ON
     */
    private int reactivationMode;

    @Override
    public ProductSpecActivationMode clone() {
        // Builds a fresh instance field by field. Id and title go through the setters because they
        // are held by IdTitle.
        ProductSpecActivationMode mode = new ProductSpecActivationMode();
        mode.setId(getId());
        mode.setTitle(getTitle());
        mode.moduleId = moduleId;
        // Each Date is cloned so that changing the copy's dates doesn't alter the original; a null
        // date stays null.
        mode.dateFrom = dateFrom != null ? (Date)dateFrom.clone() : null;
        mode.dateTo = dateTo != null ? (Date)dateTo.clone() : null;
        mode.periodMode = periodMode ;
        mode.periodAmount = periodAmount ;
        mode.deactivationMode = deactivationMode;
        mode.reactivationMode = reactivationMode;

        return mode;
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
    public int getDeactivationMode() {
        return deactivationMode;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    public int getPeriodAmount() {
        return periodAmount;
    }

    @XmlAttribute
    public int getPeriodMode() {
        return periodMode;
    }

    @XmlAttribute
    public int getReactivationMode() {
        return reactivationMode;
    }

    public ProductSpecActivationMode setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
        return this;
    }

    public ProductSpecActivationMode setDateTo(Date dateTo) {
        this.dateTo = dateTo;
        return this;
    }

    public ProductSpecActivationMode setDeactivationMode(int deactivationMode) {
        this.deactivationMode = deactivationMode;
        return this;
    }

    public ProductSpecActivationMode setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public ProductSpecActivationMode setPeriodAmount(int periodAmount) {
        this.periodAmount = periodAmount;
        return this;
    }

    public ProductSpecActivationMode setPeriodMode(int periodMode) {
        this.periodMode = periodMode;
        return this;
    }

    public ProductSpecActivationMode setReactivationMode(int reactivationMode) {
        this.reactivationMode = reactivationMode;
        return this;
    }

    @Override
    public ProductSpecActivationMode setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ProductSpecActivationMode setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    /**
     * Разбирает код режима на десятичные разряды: поле периода, начало, окончание.
     */
    public static int[] mode(int mode) {
        // Takes three decimal digits from the lowest up. For 231: 231 % 10 gives field 1, 23 % 10
        // gives begin 3 and 2 % 10 gives end 2, returned as {1, 3, 2}. Digits above the hundreds
        // are dropped, so 1231 yields the same result. A negative code gives negative digits,
        // because Java's % keeps the sign.
        int modeField = mode % 10;
        mode /= 10;
        int modeBegin = mode % 10;
        mode /= 10;
        int modeEnd = mode % 10;

        return new int[]{modeField, modeBegin, modeEnd};
    }

}
