/*
 * Runs as a background thread that checks each module row read from the database, and each loaded
 * plugin, against the entries held by a FileUtilsLD object, collecting one message per failed
 * check. A check runs while the needCheck flag is set. The flag starts true, and isNeed sets it
 * again based on how many calls arrived since the last check and how long ago that check was.
 * After each check the messages are joined with newlines into result, which is null when no check
 * fails. After a 50-second start delay the loop wakes every 60 seconds until setRun(false).
 */
package seltevo.billing.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

/**
 * Фоновая периодическая проверка модулей и плагинов по данным FileUtilsLD.
 */
public final class FileUtilsLV
    extends Thread
{
    /**
     * run copies this reference once at start, so a later setLD does not change the data used by
     * the running checks, although getTitle reads the new one.
     */
    private FileUtilsLD ld = new FileUtilsLD();
    /**
     * Written by the checker thread and read by other callers, hence volatile.
     */
    private volatile String result;

    private final AtomicLong lastCheckTime = new AtomicLong();
    private final AtomicInteger requestCount = new AtomicInteger();
    private final AtomicBoolean needCheck = new AtomicBoolean(true);

    /**
     * Holds a count per module name. It is refilled at the start of each check and read by
     * checkDbModule on the checker thread.
     */
    private final Map<String, Integer> contractCounts = new HashMap<String, Integer>(); 

    private final boolean debug;

    private boolean run = true;

    public FileUtilsLV(boolean debug) {
        this.debug = debug;
    }

    /**
     * Учитывает обращение и по частоте обращений решает, нужна ли повторная проверка.
     */
    public void isNeed() {
        requestCount.incrementAndGet();
        long currentTimeMillis = System.currentTimeMillis();
        // lastCheckTime starts at 0, so before any window has been set the interval is the whole
        // epoch time in seconds. A call in the same second as the last reset returns here.
        long intervalSec = (currentTimeMillis - lastCheckTime.get()) / 1000;
        if (intervalSec <= 0) {
            return;
        }
        // без ошибок повторная проверка не раньше чем через 4980 секунд
        if (result == null && intervalSec < 4980) {
            return;
        }

        // Integer calls per second since the last reset. For example, 3000 calls over 200 seconds
        // gives 15, which meets no condition, but 3000 calls over 500 seconds gives 6, which is
        // below 10 with more than 150 seconds passed, so a check is requested.
        long lowInterval = requestCount.get() / intervalSec;
        if ((lowInterval < 10 && intervalSec > 150)
                || (lowInterval < 50 && intervalSec > 400)
                || (lowInterval < 200 && intervalSec > 900)) {
            // Resetting the counter and time starts a new measuring window. The thread sees
            // needCheck on its next wake-up, within about 60 seconds.
            requestCount.set(0);
            lastCheckTime.set(currentTimeMillis);
            needCheck.set(true);
        }
    }

    public void setRun(boolean run) {
        this.run = run;
        // interrupt cuts short a current sleep, whose exception the loop ignores, so the stop is
        // noticed without waiting out the pause.
        interrupt();
    }

    @Override
    public void run()
    {
        if( debug )
        {
            System.out.println( "Checker start..." );
        }

        FileUtilsLD fileUtilsLD = ld;

        try
        {
            // Start delay before the first check. An interrupt ends it early.
            sleep( 50000 );
        }
        catch( Exception ignored ) {}

        while( run )
        {
            if( debug )
            {
                System.out.println( "Checker needCheck.get() = " + needCheck.get() );
            }

            if( needCheck.get() )
            {
                String error;
                List<String> errorList = new ArrayList<String>();

                // Uses a connection from the slave pool, which is closed when this block ends.
                try( Connection con = Setup.getSetup().getDBSlaveConnectionFromPool() )
                {
                    // перезагрузим список количества договоров на БД
                    // выполнять только по мере проверки
                    loadContractCounts(con);

                    // The query text is built by Utils.swapWords. Each row's "name" column is
                    // passed to checkDbModule.
                    try( PreparedStatement ps = con
                        .prepareStatement( Utils.swapWords( "ESELTC* F OR Momudel" ) ) )
                    {
                        try( ResultSet rs = ps.executeQuery() )
                        {
                            while( rs.next() )
                            {
                                String name = rs.getString( "name" );
                                error = checkDbModule( con, name, fileUtilsLD );

                                if (error != null) {
                                    errorList.add(error);
                                }

                                if( debug )
                                {
                                    System.out.println( "name = " + name + "; error = " + error );
                                }
                            }
                        }
                    }

                    // оставшиеся проверки плагинов
                    for (String pluginName : BGPluginManagerServer.getManager().getPluginsMap().keySet()) {
                        // Plugin names are looked up in the same module map as the database module
                        // names.
                        error = checkPlugin( pluginName, fileUtilsLD );

                        if (error != null) {
                            errorList.add(error);
                        }

                        if( debug )
                        {
                            System.out.println( "pluginName = " + pluginName + "; error = " + error );
                        }
                    }
                } catch (Exception e) {
                    // A failure is only printed. The messages collected so far still become the
                    // result and needCheck is cleared, so nothing is retried until isNeed sets the
                    // flag again.
                    e.printStackTrace();
                }

                needCheck.set(false);
                // An empty list yields null, which isNeed treats as nothing outstanding.
                result = errorList.isEmpty() ? null : Utils.toString(errorList, "\n");
            }

            // таймаут перед следующей итерацией проверки
            try
            {
                sleep( 60000 );
            }
            catch( Exception ignored )
            {
            }
        }

        if( debug )
        {
            System.out.println( "Checker stop..." );
        }
    }

    /**
     * Returns null when the module has an entry, that entry passes hasValid, and its database
     * count does not exceed a non-zero getCompetentContractCount. A missing entry or a failed
     * hasValid gives one message, and an excess count gives another. For example, a competent
     * count of 100 with 120 counted contracts gives the second message, while a competent count of
     * 0 never does.
     */
    private String checkDbModule(Connection con, String name, FileUtilsLD fileUtilsLD) throws SQLException {
        String error = null;

        FileUtilsCFL mfl = fileUtilsLD.getModules().get(name);

        if (debug) {
            System.out.println( "mfl = " + mfl + " for " + name );
        }

        if (mfl == null) {
            error = Utils.swapWords( "\u044b\u0412\u043d  \u0435\u043c\u0438\u0435\u0435\u0435\u0442\u0430 \u0442\u043a\u0432\u0438\u043e\u043d \u0439\u0438\u043b\u0435\u0446\u0437\u043d\u0438\u0438\u0434 \u044f\u043b\u043c \u0434\u043e\u043b\u0443\u044f" )
                + " " + name;
        } else {
            Integer contractCount = contractCounts.get(name);
            // Modules absent from the count query count as zero contracts.
            if (contractCount == null) {
                contractCount = 0;
            }

            int competentContractCount = mfl.getCompetentContractCount();
            if (debug) {
                System.out.println("contractCount = " + contractCount
                        + "; competentCount = " + competentContractCount );
            }

            if (!mfl.hasValid()) {
                error = Utils.swapWords( "\u044b\u0412\u043d  \u0435\u043c\u0438\u0435\u0435\u0435\u0442\u0430 \u0442\u043a\u0432\u0438\u043e\u043d \u0439\u0438\u043b\u0435\u0446\u0437\u043d\u0438\u0438\u0434 \u044f\u043b\u043c \u0434\u043e\u043b\u0443\u044f" )
                    + " " + name;
            } else if (competentContractCount != 0 && contractCount > competentContractCount) {
                error = Utils.swapWords( "\u043e\u043a\u0438\u043b\u0435\u0447\u0442\u0441\u043e\u0432\u0434 \u0433\u043e\u0432\u043e\u0440\u043e\u0432\u043e\u043b \u0446\u0438\u043d\u0435\u0438\u0437 \u0438\u0440\u043f\u0432\u0435\u0448\u044b\u043d\u0435 \u043e\u043b\u0434 \u044f\u043e\u043c\u0443\u0434\u044f\u043b " )
                    + " " + name;
            }
        }

        return error;
    }

    private String checkPlugin(String pluginName, FileUtilsLD fileUtilsLD) {
        String error = null;
        FileUtilsCFL mfl = fileUtilsLD.getModules().get(pluginName);

        // isKeysOK is tested first, so when it is false every plugin gets that message whatever
        // its own entry holds.
        if (!fileUtilsLD.isKeysOK()) {
            error = Utils.swapWords("\u0448\u041e\u0431\u0438\u0430\u043a\u0437 \u0433\u0430\u0443\u0440\u043a\u0437 \u0438\u043b\u043a\u0447\u044e\u0439\u0435");

        } else if (mfl == null) {
            error = Utils.swapWords("\u0435\u041d\u043d \u0439\u0430\u0435\u0434\u0430\u043d\u043b \u0446\u0438\u043d\u0435\u0438\u0437 \u044f\u043b\u0434 \u044f\u043b\u043f\u0433\u0430\u043d\u0438 \u0430")
                    + pluginName;

        } else if( !mfl.hasValid() ) {
            error = Utils.swapWords("\u0441\u0418\u0435\u0442\u043b\u043a \u0430\u0438\u043b\u0435\u0446\u0437\u043d\u044f\u0438\u0434 \u044f\u043b\u043f \u0430\u043b\u0438\u0433\u0430\u043d ")
                    + pluginName;

        }

        return error;
    }

    private void loadContractCounts(Connection con) throws SQLException
    {
        // Cleared first so names missing from the new result keep no old counts. If the query
        // throws, the map stays empty.
        contractCounts.clear();

        final StringBuffer query = new StringBuffer( 100 );

        query.append(Utils.swapWords("ESELTCm dolu.eanem ,OCNU(Tic)dF OR Moctnartcm_dolue") );
        query.append(" ");
        query.append(Utils.swapWords("NIEN ROJNIm dolu eNOm dolu.edic=nortca_tomudelm.di" ) );
        query.append(" ");
        query.append(Utils.swapWords("NIEN ROJNIc nortca tNOc nortca.tdic=nortca_tomudelc.di  NA Dc(nortca.tadet<1C=RUADET)( )NA Dc(nortca.tadet 2sin lu lroc nortca.tadet 2=>n wo)()") );
        query.append(" ");
        query.append(Utils.swapWords("RGUO PYBm dolu.eanem") );

        try( PreparedStatement ps = con.prepareStatement( query.toString() ))
        {
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    // Column 1 is the key that checkDbModule looks up by module name, and column 2
                    // is the count.
                    contractCounts.put( rs.getString( 1 ), rs.getInt( 2 ) );
                }
            }
        }
    }

    public void resetResult() {
        // A null result also makes isNeed wait 4980 seconds from the last check before it can
        // request another.
        result = null;
    }

    public String getResult()
    {
        return result;
    }

    public void setLD( FileUtilsLD ld )
    {
        this.ld = ld;
    }

    public FileUtilsLD getLD()
    {
        return ld;
    }

    public String getTitle()
    {
        // Built from the name and number of the current FileUtilsLD, which after setLD may not be
        // the one the running thread checks.
        return ld.getName() + Utils.swapWords( "( \u0434\u0438\u043d\u0435.\u0442\u043d \u043c\u043e\u0440\u0435 :" )
            + ld.getNumber() + ")";
    }
}
