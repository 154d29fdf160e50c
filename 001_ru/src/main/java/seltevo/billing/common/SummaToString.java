package seltevo.billing.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.ibm.icu.text.PluralRules;
import com.ibm.icu.text.RuleBasedNumberFormat;
import com.ibm.icu.util.ULocale;

/**
 * Сумма в рублях прописью: "12345.67" - "двенадцать тысяч триста сорок пять рублей 67 копеек".
 * Рубли пишутся словами, копейки - двумя цифрами.
 */
public class SummaToString
{
	private static final ULocale RU = new ULocale( "ru" );

	/**
	 * @param summa сумма, дробная часть - через точку или запятую; округляется до копеек
	 * @param isFirstCharUpperCase начать с заглавной буквы
	 * @param hideZeroSmall не писать "00 копеек", если копеек нет
	 */
	public static String summaToString( String summa, boolean isFirstCharUpperCase, boolean hideZeroSmall )
	{
		// Comma and surrounding spaces are allowed; HALF_UP to kopecks, e.g. "12,345" gives 12.35.
		// Non-numeric input throws NumberFormatException.
		BigDecimal value = new BigDecimal( summa.trim().replace( ',', '.' ) ).setScale( 2, RoundingMode.HALF_UP );
		BigDecimal abs = value.abs();
		long rubles = abs.longValue();
		// Kopecks come from the absolute value: 12.35 gives 12 rubles and 35.
		int kopecks = abs.subtract( BigDecimal.valueOf( rubles ) ).movePointRight( 2 ).intValue();

		// Russian rules: 1, 21 give the one form; 2-4, 22 give few; 5-20, 11 give many.
		PluralRules pluralRules = PluralRules.forLocale( RU );
		// рубль - мужского рода: "один рубль", "две тысячи два рубля"
		String words = new RuleBasedNumberFormat( RU, RuleBasedNumberFormat.SPELLOUT ).format( rubles, "%spellout-cardinal-masculine" );

		StringBuilder result = new StringBuilder();
		// Sign is read after rounding, so "-0.001" becomes 0.00 and gets no "минус".
		if( value.signum() < 0 )
		{
			result.append( "минус " );
		}
		result.append( words ).append( ' ' ).append( form( pluralRules.select( rubles ), "рубль", "рубля", "рублей" ) );
		if( kopecks != 0 || !hideZeroSmall )
		{
			result.append( ' ' ).append( String.format( "%02d", kopecks ) ).append( ' ' )
				.append( form( pluralRules.select( kopecks ), "копейка", "копейки", "копеек" ) );
		}
		if( isFirstCharUpperCase )
		{
			// With a minus this capitalises "минус", not the number.
			result.setCharAt( 0, Character.toUpperCase( result.charAt( 0 ) ) );
		}
		return result.toString();
	}

	private static String form( String pluralCategory, String one, String few, String many )
	{
		// Every category other than one and few gets the many form.
		switch( pluralCategory )
		{
			case PluralRules.KEYWORD_ONE:
				return one;
			case PluralRules.KEYWORD_FEW:
				return few;
			default:
				return many;
		}
	}
}
