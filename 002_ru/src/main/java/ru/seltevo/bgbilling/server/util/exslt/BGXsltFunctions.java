package ru.seltevo.bgbilling.server.util.exslt;

import seltevo.billing.common.SummaToString;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Extension functions called from XSLT; the counter map lives in this instance, so counters are
 * shared by every call made on the same object.
 */
public class BGXsltFunctions
{
    private Map<String, BigDecimal> values = new HashMap<>();

    // Объявление счетчика. Доступен в пределах трансформации документа.
    // value - десятичное число, типа 100 или 125.26
    public void counterSet(String counterId, String value)
    {
        // Unparseable or empty input becomes 0; the value is rounded to two decimals, so "125.255"
        // is stored as 125.26.
        values.put(counterId, Utils.parseBigDecimal(value, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));
    }

    // Получение текущего значения счетчика. Если такого счетчика не существует,
    // значит он считается равным 0.
    public String counterGet(String counterId)
    {
        // Returns the plain string without exponent; a missing counter reads as "0".
        return Optional.ofNullable(values.get(counterId)).orElse(BigDecimal.ZERO).toPlainString();
    }

    // Добавление к значению счетчика указанного значения.
    // value - десятичное число, типа 100 или 125.26
    // Если такого счетчика не существует, значит он считается равным 0.
    public void counterAdd(String counterId, String value)
    {
        BigDecimal summ = values.get(counterId);

        if( summ == null ) {
            // Starting at scale 2 keeps the result at two decimals, so adding "5" to a new counter
            // reads "5.00".
            summ = BigDecimal.ZERO.setScale(2);
        }

        summ = summ.add(Utils.parseBigDecimal(value, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));

        values.put(counterId, summ);
    }

    // Вычитание из значения счетчика указанного значения.
    // value - десятичное число, типа 100 или 125.26
    // Если такого счетчика не существует, значит он считается равным 0.
    public void counterMinus(String counterId, String value)
    {
        BigDecimal summ = values.get(counterId);

        if( summ == null ) {
            summ = BigDecimal.ZERO.setScale(2);
        }

        // Subtraction is done by adding the negated value, rounded to two decimals, so "10.005"
        // subtracts 10.01.
        summ = summ.add(Utils.parseBigDecimal(value, BigDecimal.ZERO).negate().setScale(2, RoundingMode.HALF_UP));

        values.put(counterId, summ);
    }

    // Умножение значения счетчика на указанное значение.
    // value - десятичное число, типа 100 или 125.26
    // Если такого счетчика не существует, значит он считается равным 0.
    public void counterMult(String counterId, String value)
    {
        BigDecimal summ = values.get(counterId);

        if( summ == null ) {
            // Unlike add and minus, the zero here has scale 0, and multiply adds scales: 1.50
            // times 2.00 gives 3.0000, so this result can hold more than two decimals.
            summ = BigDecimal.ZERO;
        }

        summ = summ.multiply(Utils.parseBigDecimal(value, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));

        values.put(counterId, summ);
    }

    // Получение настройки из конфигурации. moduleId - идентификатор модуля, 0 - глобальный модуль.
    // key - ключ значения.
    public String configValueGet(int moduleId, String key)
    {
        if( moduleId == 0 ) {
            // A missing key gives an empty string, never null, so the stylesheet can test it with
            // string functions.
            return Setup.getSetup().get(key, "");
        } else {
            return Setup.getSetup().getModuleSetup(moduleId).toParameterMap().get(key, "");
        }
    }

    // Выполняет запрос к БД и возвращает результат выполнения в виде: <data><row ...../>...<row ...../></data>
    public Element sqlSelect(String sql) throws Exception
    {
        Element rootElement = null;

        Document xml = XMLUtils.newDocument();

        // The pooled connection is closed before the element is returned, so the whole result is
        // built in memory first.
        try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
            rootElement = xml.createElement("data");
            xml.appendChild(rootElement);
            try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                // Each result row becomes one "row" element under "data"; an empty result yields
                // an empty "data" element.
                ServerUtils.resultSetToXML(rs, rootElement, "row");
            }
        }

        return rootElement;
    }

    // Перевод суммы в текстовую строку
    public String summaToString(String summa)
    {
        return summaToString(summa, false);
    }

    // Перевод суммы в текстовую строку
    // Пример использования:
    // <xsl:value-of select="info:summaToString('12345.67', 1, 0)"/>
    // фукция summaToString подключается как:
    // xmlns:info="java:ru.seltevo.bgbilling.server.util.exslt.BGXsltFunctions"
    public final String summaToString(String summa, boolean isFirstCharUpperCase)
    {
        return summaToString(summa, isFirstCharUpperCase, false);
    }

    // hideZeroSmall - скрыть копейки, если они равны нулю
    public final String summaToString(String summa, boolean isFirstCharUpperCase, boolean hideZeroSmall)
    {
        return SummaToString.summaToString(summa, isFirstCharUpperCase, hideZeroSmall);
    }

    // Перевод строки формата date из inPattern в outPattern
    // Пример использования:
    // <xsl:value-of select="info:dateToString('21.09.2021', 'dd.MM.yyyy', 'd MMMM yyyy')"/>
    // фукция dateToString подключается как:
    // xmlns:info="java:ru.seltevo.bgbilling.server.util.exslt.BGXsltFunctions"
    public static String dateToString(String date, String inPattern, String outPattern)
    {
        // Any parse or format failure, including a string that does not match inPattern, yields an
        // empty string.
        String res = "";

        // A new formatter is built per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdfIn = new SimpleDateFormat(inPattern);
        SimpleDateFormat sdfOut = new SimpleDateFormat(outPattern);

        Date d = null;

        try {
            d = sdfIn.parse(date);
            res = sdfOut.format(d);
        } catch (Exception e) {
            // ignore the error
        }

        return res;
    }

}
