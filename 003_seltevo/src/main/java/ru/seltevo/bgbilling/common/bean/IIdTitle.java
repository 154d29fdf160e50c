/*
 * Implemented by beans that can present themselves as an IdTitle.
 */
package ru.seltevo.bgbilling.common.bean;

import ru.seltevo.common.model.IdTitle;

public interface IIdTitle {

    public IdTitle toIdTitle();
}
