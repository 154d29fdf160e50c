/*
 * Reads integer parameter ids for address, name and date-of-birth lookups from the global Setup
 * configuration, with a boolean flag choosing between the "fisic" and "uric" key variants. Every
 * getter falls back to -1 when its key is not configured, so callers should treat -1 as "parameter
 * not set".
 */
package ru.seltevo.bgbilling.kernel.module.common.extension.fias;

import ru.seltevo.bgbilling.server.util.Setup;

public class FiasConfigUtil
{
    public static int getAddressPid(boolean fisic)
    {
        return Setup.getSetup().getInt(fisic ? "find.location.address.fisic.pid" : "find.location.address.uric.pid", -1);
    }

    public static int getNamePid(boolean fisic)
    {
        return Setup.getSetup().getInt(fisic ? "find.location.name.fisic.pid" : "find.location.name.uric.pid", -1);
    }

    public static int getLastNamePid(boolean fisic)
    {
        return Setup.getSetup().getInt(fisic ? "find.location.lastname.fisic.pid" : "find.location.lastname.uric.pid", -1);
    }

    public static int getSecondNamePid(boolean fisic)
    {
        // When the secondname key is absent, the matching patronymic key is tried next, and -1
        // comes back only if neither key is set.
        if (fisic)
        {
            return Setup.getSetup().getInt("find.location.secondname.fisic.pid", Setup.getSetup().getInt("find.location.patronymic.fisic.pid", -1));
        }

        return Setup.getSetup().getInt("find.location.secondname.uric.pid", Setup.getSetup().getInt("find.location.patronymic.uric.pid", -1));
    }

    public static int getDobAsTextParameterId()
    {
        return Setup.getSetup().getInt("find.location.dob.date.pid", -1);
    }

    public static int getDobAsDateParameterId()
    {
        return Setup.getSetup().getInt("find.location.dob.txt.pid", -1);
    }

    public static int getObjectAddressParameterId()
    {
        return Setup.getSetup().getInt("find.location.address.object.pid", -1);
    }
}
