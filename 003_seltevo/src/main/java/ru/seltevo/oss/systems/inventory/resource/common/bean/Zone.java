/*
 * Zone identified by id and title, with three shared constant zones using ids -1, -2 and -3.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import ru.seltevo.common.model.IdTitle;

public class Zone extends IdTitle {

    public static final Zone NO_ZONE = new Zone(-1, "Нет зоны");
    public static final Zone PERSONAL_ZONE = new Zone(-2, "Персональная зона");
    public static final Zone GLOBAL_ZONE = new Zone(-3, "Глобальная зона");

    public Zone() {
    }

    public Zone(int id, String title) {
        super(id, title);
    }
}
