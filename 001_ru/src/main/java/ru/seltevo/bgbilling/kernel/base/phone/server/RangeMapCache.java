/*
 * Caches, for each module and each month, the item lists of every range map, loaded through
 * RangeMapDao with the month's first day as the validity date. getInstance turns the requested
 * hour into a month key and compares the stored stamp with the database modification time of
 * "zone_map_" + moduleId. The first request for a month loads synchronously. A later stale request
 * queues a reload on one background thread and keeps returning the old lists. A subsequent call
 * that finds the reload finished swaps the new item in.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server;

import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.RangeMapDao;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ref.ConcurrentReferenceHashMap;

public class RangeMapCache {

    private final static Logger logger = LogManager.getLogger();

    /**
     * Range map id to that map's items, in the rangeFrom order returned by RangeMapDao.listItems.
     */
    private final Map<Integer, List<RangeMapItem>> map;

    /**
     * Pending background reloads per module id, each keyed by month millis; a null value means no
     * reload is in flight. Accessed only under the class lock held by getInstance.
     */
    private static Map<Integer, Map<Long, Future<RangeMapCacheItem>>> moduleFutures = new HashMap<Integer, Map<Long, Future<RangeMapCacheItem>>>();


    /**
     * One worker thread, so queued reloads run one at a time in submission order.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();

    public RangeMapCache(Map<Integer, List<RangeMapItem>> map)
    {
        this.map = map;
    }

    public List<RangeMapItem> getList(Integer rangeMapId)
    {
        return map.get(rangeMapId);
    }

    /**
     * Linear scan that stops at the first item whose matches accepts the number; an unknown map id
     * gives false rather than an exception.
     */
    public boolean contains(final Integer rangeMapId, final String number)
    {
        final List<RangeMapItem> list = map.get(rangeMapId);

        if (list == null)
            return false;

        final int size = list.size();

        for (int i = 0; i < size; i++) {
            RangeMapItem zone = list.get(i);
            if (zone.matches(number)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pairs a loaded cache with the database modification time it was built from, or 0 when the
     * database reported none.
     */
    private static class RangeMapCacheItem {

        final RangeMapCache cache;
        final long lastModified;

        public RangeMapCacheItem (RangeMapCache cache, long lastModified){
            this.cache = cache;
            this.lastModified = lastModified;
        }
    }



    /**
     * Module id to month key to loaded item; the inner maps are built with strong keys and soft
     * values.
     */
    private final static ConcurrentMap<Integer, ConcurrentReferenceHashMap<Long, RangeMapCacheItem>> cache =
            new ConcurrentHashMap<Integer, ConcurrentReferenceHashMap<Long, RangeMapCacheItem>> ();

    /**
     * Get RangeMapCache for specified moduleId and the month of the given hour.
     * Cache is reloaded in background if its modification time differs
     * from the last modification time in the database.
     */
    public synchronized static RangeMapCache getInstance(final Connection con, final int moduleId, final Calendar hour) throws Exception
    {
        ConcurrentReferenceHashMap<Long, RangeMapCacheItem> map = cache.get(moduleId);

        if (map == null) {
            final ConcurrentReferenceHashMap<Long, RangeMapCacheItem> newMap = new ConcurrentReferenceHashMap<Long, RangeMapCacheItem> (
                    ConcurrentReferenceHashMap.ReferenceType.STRONG,
                    ConcurrentReferenceHashMap.ReferenceType.SOFT);
            // putIfAbsent keeps whichever inner map was stored first, so a second map for the same
            // module is never installed.
            map = cache.putIfAbsent(moduleId, newMap);
            if (map == null) {
                map = newMap;
            }
        }

        // Works on a clone so the caller's Calendar is untouched; forcing day 1 makes different
        // days of one month produce the same key.
        final Calendar hourIn = (Calendar) hour.clone();
        ru.seltevo.common.TimeUtils.clear_HOUR_MIN_MIL_SEC(hourIn);
        hourIn.set(Calendar.DAY_OF_MONTH, 1);

        final Long dateMillis = hourIn.getTimeInMillis();

        final Map<Long, Future<RangeMapCacheItem>> futures = moduleFutures.computeIfAbsent(moduleId, k -> new HashMap<Long, Future<RangeMapCacheItem>>());

        // Harvests a finished background reload before the staleness check, so the freshest item
        // is what gets compared.
        final Future<RangeMapCacheItem> future = futures.get(dateMillis);
        if (future != null && future.isDone())
        {
            try
            {
                RangeMapCacheItem newItem = future.get();
                map.remove(dateMillis);
                map.put(dateMillis, newItem);
                // Clearing the slot to null allows the next stale check to queue another reload.
                futures.put(dateMillis, null);
                logger.info("Finish Reloading RangeMap cache for mid " + moduleId + " and millis=>" + dateMillis);
            }
            catch (InterruptedException | ExecutionException e)
            {
                BGLogger.error(e);
                // On failure the slot is still cleared and the old item stays in use, so a later
                // call can retry.
                futures.put(dateMillis, null);
            }
        }

        RangeMapCacheItem item = map.get(dateMillis);

        // When this is null, an existing item is never treated as stale.
        final Calendar dbModTime = ServerUtils.getLastModificationTime(con, "zone_map_" + moduleId);

        if (item == null || (dbModTime != null && dbModTime.getTimeInMillis() != item.lastModified))
        {
            if (item == null)
            {
                logger.info("Loading RangeMap cache for mid " + moduleId + " and millis=>" + dateMillis);
                // The caller blocks here; this covers the first use and the case where the entry
                // has vanished from the inner map.
                item = load(con, moduleId, hourIn, dbModTime);
                map.put(dateMillis, item);
            }
            else if (futures.get(dateMillis) == null)
            {
                // Only one reload may be pending per module and month; while it runs, callers get
                // the old item.
                logger.info("Reloading RangeMap cache for mid " + moduleId + " and millis=>" + dateMillis);
                // The task captures the caller's connection and the dbModTime read now, so the new
                // item is stamped with that time.
                futures.put(dateMillis, executor.submit(() -> {
                    return load(con, moduleId, hourIn, dbModTime);
                }));
            }

        } 

        return item.cache;
    }

    /**
     * Makes one directory query plus one item query per range map, each filtered by the first day
     * of the month. It is synchronized on the same class lock as getInstance, so a background load
     * and getInstance never run at the same time.
     */
    private synchronized static RangeMapCacheItem load(final Connection con, final int moduleId, final Calendar hourIn, Calendar dbModTime) throws Exception
    {
        final RangeMapDao rangeMapDao = new RangeMapDao(con, moduleId);

        Map<Integer, List<RangeMapItem>> rangeMaps = new HashMap<Integer, List<RangeMapItem>>();

        for (final RangeMap rangeMap : rangeMapDao.directoryItems()) {
            rangeMaps.put(rangeMap.getId(), rangeMapDao.listItems(rangeMap.getId(), hourIn.getTime()));
        }

        return new RangeMapCacheItem(new RangeMapCache(rangeMaps), dbModTime != null ? dbModTime.getTimeInMillis() : 0);
    }
}
