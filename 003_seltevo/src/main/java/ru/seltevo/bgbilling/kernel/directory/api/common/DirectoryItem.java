package ru.seltevo.bgbilling.kernel.directory.api.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Помечает бин как элемент справочника: eventClass - событие, которое рассылается при изменении
 * элементов (по нему перечитываются кеши справочника), serviceClass - веб-сервис, через который
 * клиент получает и правит элементы (методы с именами по типу: для UserInfo - userInfoGet,
 * userInfoList, userInfoUpdate, userInfoDelete).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DirectoryItem
{
    /**
     * This is required. Directories that send no change event use NO_EVENT.
     */
    Class<? extends DirectoryItemModifiedEvent<?>> eventClass();

    /**
     * Object - сервиса у справочника нет.
     */
    Class<?> serviceClass() default Object.class;

    /**
     * Для справочников, об изменении которых событие не рассылается: такое событие никогда не
     * создается, поэтому слушатели его не получают.
     */
    abstract class NO_EVENT
        extends DirectoryItemModifiedEvent<Object>
    {
        /**
         * Abstract with a private constructor, so it has no instances and serves only as a class
         * literal.
         */
        private NO_EVENT()
        {
        }
    }
}
