/*
 * Turns autopayment modes into typed settings objects and back. An abstract base holds the mode;
 * the periodic subclass covers WEEK and MONTH with a day and a sum, and the auto subclass covers
 * AUTO with day, week and month sums. getContractAutopaymentMode builds a mode from module
 * settings layered with the record's own modeData. toAutopayment writes the mode, the modeData
 * text and a sum into an Autopayment, and fromAutopayment parses that text back. The min and max
 * fields are never written by toData, so they do not survive the round trip.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;

/**
 * Lists both concrete subclasses so JAXB can bind them when only the abstract type is referenced.
 */
@XmlSeeAlso({ContractAutopaymentMode.ContractAutopaymentModeAuto.class, ContractAutopaymentMode.ContractAutopaymentModePeriodic.class})

public abstract class ContractAutopaymentMode {

    // Null until set. The subclass toData methods switch on it, and switching on null throws
    // NullPointerException, so it must be set before they run.
    private AutopaymentMode mode;

    public AutopaymentMode getMode() {
        return mode;
    }

    public ContractAutopaymentMode setMode(AutopaymentMode mode) {
        this.mode = mode;
        return this;
    }

    // The base type has no settings of its own, so its text form is empty; subclasses replace it
    // with their key=value lines.
    public String toData() {
        return "";
    }

    // Copies the mode and the toData text into the record. Subclasses call this first and then add
    // their sum, so the preconditions of toData apply here as well.
    public void toAutopayment(Autopayment autopayment) {
        autopayment.setMode(getMode());
        autopayment.setModeData(toData());
    }

    public static class ContractAutopaymentModePeriodic extends ContractAutopaymentMode {

        private int day;
        private BigDecimal sum;
        private BigDecimal sumMin;
        private BigDecimal sumMax;

        public ContractAutopaymentModePeriodic() {
        }

        /**
         * Only WEEK or MONTH is stored; any other value is ignored and leaves the mode null.
         */
        public ContractAutopaymentModePeriodic(AutopaymentMode mode) {
            if (mode == AutopaymentMode.MONTH || mode == AutopaymentMode.WEEK) {
                setMode(mode);
            }
        }

        public ContractAutopaymentModePeriodic setMode(AutopaymentMode mode) {
            super.setMode(mode);
            return this;
        }

        public BigDecimal getSum() {
            return sum;
        }

        public ContractAutopaymentModePeriodic setSum(BigDecimal sumDefault) {
            this.sum = sumDefault;
            return this;
        }

        public int getDay() {
            return day;
        }

        public ContractAutopaymentModePeriodic setDay(int day) {
            this.day = day;
            return this;
        }

        public BigDecimal getSumMin() {
            return sumMin;
        }

        public ContractAutopaymentModePeriodic setSumMin(BigDecimal sumMin) {
            this.sumMin = sumMin;
            return this;
        }

        public BigDecimal getSumMax() {
            return sumMax;
        }

        public ContractAutopaymentModePeriodic setSumMax(BigDecimal sumMax) {
            this.sumMax = sumMax;
            return this;
        }

        /**
         * Writes two lines, day then sum, under keys chosen by the mode. For WEEK with day 3 and
         * sum 50 the result is "autopayment.mode.week.day=3\nautopayment.mode.week.sum=50". The
         * sum must be non-null, and any mode other than WEEK or MONTH raises
         * IllegalStateException. toPlainString avoids exponent notation, so 1E+3 is written as
         * 1000.
         */
        @Override
        public String toData() {
            StringBuilder sb = new StringBuilder();
            switch (getMode()) {
                case WEEK -> {
                    sb.append("autopayment.mode.week.day").append('=').append(day).append('\n');
                    sb.append("autopayment.mode.week.sum").append('=').append(sum.toPlainString());
                }
                case MONTH -> {
                    sb.append("autopayment.mode.month.day").append('=').append(day).append('\n');
                    sb.append("autopayment.mode.month.sum").append('=').append(sum.toPlainString());
                }
                default -> {
                    throw new IllegalStateException();
                }
            }
            return sb.toString();
        }

        /**
         * Sets the periodic sum as the record's sum after the base class has written the mode and
         * text.
         */
        @Override
        public void toAutopayment(Autopayment autopayment) {
            super.toAutopayment(autopayment);
            autopayment.setSum(sum);
        }
    }

    public static class ContractAutopaymentModeAuto extends ContractAutopaymentMode {

        private BigDecimal daySum;
        private BigDecimal daySumMax;
        private BigDecimal weekSum;
        private BigDecimal weekSumMax;
        private BigDecimal monthSum;
        private BigDecimal monthSumMax;

        /**
         * Starts in AUTO so toData works without a setMode call; switching to any other mode makes
         * toData throw.
         */
        public ContractAutopaymentModeAuto() {
            setMode(AutopaymentMode.AUTO);
        }

        public ContractAutopaymentModeAuto setMode(AutopaymentMode mode) {
            super.setMode(mode);
            return this;
        }

        public BigDecimal getDaySum() {
            return daySum;
        }

        public ContractAutopaymentModeAuto setDaySum(BigDecimal daySumDefault) {
            this.daySum = daySumDefault;
            return this;
        }

        public BigDecimal getDaySumMax() {
            return daySumMax;
        }

        public ContractAutopaymentModeAuto setDaySumMax(BigDecimal daySumMax) {
            this.daySumMax = daySumMax;
            return this;
        }

        public BigDecimal getWeekSum() {
            return weekSum;
        }

        public ContractAutopaymentModeAuto setWeekSum(BigDecimal weekSumDefault) {
            this.weekSum = weekSumDefault;
            return this;
        }

        public BigDecimal getWeekSumMax() {
            return weekSumMax;
        }

        public ContractAutopaymentModeAuto setWeekSumMax(BigDecimal weekSumMax) {
            this.weekSumMax = weekSumMax;
            return this;
        }

        public BigDecimal getMonthSum() {
            return monthSum;
        }

        public ContractAutopaymentModeAuto setMonthSum(BigDecimal monthSumDefault) {
            this.monthSum = monthSumDefault;
            return this;
        }

        public BigDecimal getMonthSumMax() {
            return monthSumMax;
        }

        public ContractAutopaymentModeAuto setMonthSumMax(BigDecimal monthSumMax) {
            this.monthSumMax = monthSumMax;
            return this;
        }

        /**
         * Writes three lines for the day, week and month sums, for example
         * "autopayment.mode.auto.day.sum=500\nautopayment.mode.auto.week.sum=1000\nautopayment.mode.auto.month.sum=3000".
         * All three sums must be non-null, and the max fields are left out.
         */
        @Override
        public String toData() {
            StringBuilder sb = new StringBuilder();
            switch (getMode()) {
                case AUTO -> {
                    sb.append("autopayment.mode.auto.day.sum").append('=').append(daySum.toPlainString()).append('\n');
                    sb.append("autopayment.mode.auto.week.sum").append('=').append(weekSum.toPlainString()).append('\n');
                    sb.append("autopayment.mode.auto.month.sum").append('=').append(monthSum.toPlainString());
                    return sb.toString();
                }
                default -> {
                    throw new IllegalStateException();
                }
            }
        }

        /**
         * Uses the day sum as the record's single sum value; the week and month sums reach the
         * record only through modeData.
         */
        @Override
        public void toAutopayment(Autopayment autopayment) {
            super.toAutopayment(autopayment);
            autopayment.setSum(daySum);
        }
    }

    // Returns null when the record's mode is null, OFF or a value with no case below. moduleSetup
    // is first reduced with sub(prefix), then inherited by defaultSetup, and that result then
    // inherits the values parsed from the record's modeData, in that order. The final map supplies
    // each field. If a key is absent from every layer, the built-in fallback applies: day 1 and
    // sum 50 for WEEK and MONTH, and 500, 1000 and 3000 for the AUTO day, week and month sums.
    public static ContractAutopaymentMode getContractAutopaymentMode(ParameterMap moduleSetup, String prefix, ParameterMap defaultSetup, Autopayment autopayment) {
        if (autopayment.getMode() != null && autopayment.getMode() != AutopaymentMode.OFF) {
            final ParameterMap modeData = new Preferences(autopayment.getModeData());
            moduleSetup = moduleSetup.sub(prefix);
            moduleSetup = defaultSetup.inherit(moduleSetup);
            moduleSetup = moduleSetup.inherit(modeData);
            switch (autopayment.getMode()) {
                case WEEK -> {
                    ContractAutopaymentModePeriodic mode = new ContractAutopaymentModePeriodic();
                    mode.setMode(AutopaymentMode.WEEK);
                    mode.setDay(moduleSetup.getInt("autopayment.mode.week.day", 1));
                    mode.setSum(moduleSetup.getBigDecimal("autopayment.mode.week.sum", BigDecimal.valueOf(50)));
                    return mode;
                }
                case MONTH -> {
                    ContractAutopaymentModePeriodic mode = new ContractAutopaymentModePeriodic();
                    mode.setMode(AutopaymentMode.MONTH);
                    mode.setDay(moduleSetup.getInt("autopayment.mode.month.day", 1));
                    mode.setSum(moduleSetup.getBigDecimal("autopayment.mode.month.sum", BigDecimal.valueOf(50)));
                    return mode;
                }
                case AUTO -> {
                    ContractAutopaymentModeAuto mode = new ContractAutopaymentModeAuto();
                    mode.setMode(AutopaymentMode.AUTO);
                    mode.setDaySum(moduleSetup.getBigDecimal("autopayment.mode.auto.day.sum", BigDecimal.valueOf(500)));
                    mode.setWeekSum(moduleSetup.getBigDecimal("autopayment.mode.auto.week.sum", BigDecimal.valueOf(1000)));
                    mode.setMonthSum(moduleSetup.getBigDecimal("autopayment.mode.auto.month.sum", BigDecimal.valueOf(3000)));
                    return mode;
                }
                default -> {
                    return null;
                }
            }
        }
        return null;
    }

    // Обратное преобразование autopayment -> режим автоплатежа
    public static ContractAutopaymentMode fromAutopayment(Autopayment autopayment) {
        // A null mode makes this switch throw NullPointerException, and OFF falls through to
        // return null. The text is parsed with '\n' as the separator, matching the line breaks
        // toData writes. Missing keys fall back to day 1 and zero sums rather than the defaults in
        // getContractAutopaymentMode. For example, mode MONTH with
        // "autopayment.mode.month.day=15\nautopayment.mode.month.sum=200" gives day 15 and sum
        // 200, while the min and max fields stay null.
        switch (autopayment.getMode()) {
            case WEEK -> {
                final ParameterMap params = new Preferences(autopayment.getModeData(), "\n");
                ContractAutopaymentModePeriodic result = new ContractAutopaymentModePeriodic();
                result.setMode(autopayment.getMode());
                result.setDay(params.getInt("autopayment.mode.week.day", 1));
                result.setSum(params.getBigDecimal("autopayment.mode.week.sum", BigDecimal.ZERO));
                return result;
            }
            case MONTH -> {
                final ParameterMap params = new Preferences(autopayment.getModeData(), "\n");
                ContractAutopaymentModePeriodic result = new ContractAutopaymentModePeriodic();
                result.setMode(autopayment.getMode());
                result.setDay(params.getInt("autopayment.mode.month.day", 1));
                result.setSum(params.getBigDecimal("autopayment.mode.month.sum", BigDecimal.ZERO));
                return result;
            }
            case AUTO -> {
                final ParameterMap params = new Preferences(autopayment.getModeData(), "\n");
                ContractAutopaymentModeAuto result = new ContractAutopaymentModeAuto();
                result.setMode(autopayment.getMode());
                result.setDaySum(params.getBigDecimal("autopayment.mode.auto.day.sum", BigDecimal.ZERO));
                result.setWeekSum(params.getBigDecimal("autopayment.mode.auto.week.sum", BigDecimal.ZERO));
                result.setMonthSum(params.getBigDecimal("autopayment.mode.auto.month.sum", BigDecimal.ZERO));
                return result;
            }
            default -> {
            }
        }
        return null;
    }
}
