package seltevo.billing.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Тип соединения с БД, на котором выполняется действие.
 * Без аннотации действие получает соединение с основной БД.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionConType
{
	/** Соединение с основной БД. */
	int MASTER = 1;
	/** Соединение со slave-БД (только чтение, например поиск). */
	int SLAVE = 2;

	/**
	 * An annotation given without a value also means MASTER.
	 */
	int value() default MASTER;
}
