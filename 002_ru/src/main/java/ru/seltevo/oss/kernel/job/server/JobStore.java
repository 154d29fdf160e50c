/*
 * Stores scheduled jobs and their triggers in two database tables and mirrors the active ones in
 * two in-memory maps of runtime objects. Construction creates any missing tables and runs one
 * archiving pass at once. It also puts itself on the scheduler's executor so the archiving pass
 * repeats every ten minutes. load() rebuilds the maps from rows due within a three-day window, and
 * fire() claims a trigger row under a row lock before advancing it. A read-write lock lets
 * schedule and cancel calls overlap each other but keeps them out while load() or archiving hold
 * the write side.
 */
package ru.seltevo.oss.kernel.job.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractDaoConstant;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.Commitable;
import ru.seltevo.oss.kernel.job.common.bean.Job;
import ru.seltevo.oss.kernel.job.common.bean.JobTrigger;

/**
 * The moduleId and getLogger() used below are inherited from AbstractDaoConstant. As a Runnable,
 * run() is what the executor calls every ten minutes.
 */
public class JobStore extends AbstractDaoConstant implements Runnable {
	private final JobScheduler jobScheduler;
	/**
	 * Package-private; it is the prefix for every table this store uses, including the monthly log
	 * tables.
	 */
	final String name;
	private final String jobTableName;
	private final String jobTriggerTableName;
	private final DefaultServerSetup setup;

	private final Lock readLock;
	private final Lock writeLock;

	/**
	 * Job runtimes are keyed by job id and trigger runtimes by trigger id. Each trigger runtime
	 * points to its job runtime, and loadImpl removes both kinds once their rows are gone.
	 */
	private final ConcurrentMap<Long, JobRuntime> jobMap = new ConcurrentHashMap<>();
	private final ConcurrentMap<Long, JobTriggerRuntime> jobTriggerMap = new ConcurrentHashMap<>();

	public JobStore(final DefaultServerSetup setup, final JobScheduler jobScheduler, final String name, final int moduleId) {
		super(null, "", moduleId);
		this.jobScheduler = jobScheduler;
		this.setup = setup;
		this.name = name;
		// For name "x" and moduleId 5 this gives "x_job_5" and "x_job_trigger_5". A moduleId of 0
		// or less drops the suffix, giving "x_job".
		this.jobTableName = name + "_job" + (moduleId > 0 ? "_" + moduleId : "");
		this.jobTriggerTableName = name + "_job_trigger" + (moduleId > 0 ? "_" + moduleId : "");
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		this.readLock = lock.readLock();
		this.writeLock = lock.writeLock();
		init();
		// The executor's first run comes ten minutes after construction. The direct run() call
		// below does the first archiving pass synchronously, after init() has created the tables.
		this.jobScheduler.scheduledExecutorService.scheduleWithFixedDelay(this, 10, 10, TimeUnit.MINUTES);
		run();
	}

	/**
	 * Errors are logged, not thrown, so the constructor finishes even if table creation fails.
	 * Later queries against the missing tables then fail on their own.
	 */
	private void init() {
		writeLock.lock();
		try {
			try (Connection con = setup.getDBConnectionFromPool()) {
				if (!ServerUtils.tableExists(con, jobTableName)) {
					try (Statement stmt = con.createStatement()) {
						stmt.executeUpdate("CREATE TABLE " + jobTableName + " ( `id` bigint(20) NOT NULL AUTO_INCREMENT"
								+ ", `group` varchar(255) DEFAULT NULL"
								+ ", `name` varchar(255) DEFAULT NULL"
								+ ", `className` varchar(255) NOT NULL"
								+ ", `persistent` tinyint(4) NOT NULL DEFAULT '0'"
								+ ", `concurrent` tinyint(4) NOT NULL DEFAULT '0'"
								+ ", `params` text"
								+ ", `version` bigint(20) NOT NULL DEFAULT '1'"
								+ ", PRIMARY KEY (`id`)"
								+ ", KEY `name` (`group`,`name`)"
								+ ")");
					}
				}
				if (!ServerUtils.tableExists(con, jobTriggerTableName)) {
					try (Statement stmt = con.createStatement()) {
						// All times are epoch milliseconds. A value of 0 means unset, which is how
						// the load and archive queries treat an open start or an open end.
						stmt.executeUpdate("CREATE TABLE " + jobTriggerTableName + " ( id bigint(20) NOT NULL AUTO_INCREMENT"
								+ ", job_id bigint(20) NOT NULL"
								+ ", `timeFromMillis` bigint(20) NOT NULL"
								+ ", `timeToMillis` bigint(20) NOT NULL"
								+ ", `persistent` tinyint(4) DEFAULT NULL"
								+ ", `type` int(11) NOT NULL"
								+ ", `data` blob"
								+ ", `fireTimePrevMillis` bigint(20) NOT NULL DEFAULT '0'"
								+ ", `fireTimeNextMillis` bigint(20) NOT NULL DEFAULT '0'"
								+ ", `fireCount` bigint(20) NOT NULL DEFAULT '0'"
								+ ", `version` bigint(20) NOT NULL DEFAULT '0'"
								+ ", PRIMARY KEY (id,job_id)"
								+ ", KEY job_id (job_id)"
								+ ", KEY `time` (`timeFromMillis`,`timeToMillis`)"
								+ " )");
					}
				}
			}
		} catch (Exception ex) {
			BGLogger.error(ex);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void run() {
		// Holding the write side keeps load() and every schedule/cancel call out while triggers
		// and jobs are being moved and deleted.
		writeLock.lock();
		try {
			try (Connection con = setup.getDBConnectionFromPool()) {
				if (con != null) {
					// With autocommit off, every insert and delete in moveHistory becomes visible
					// together at its single commit.
					con.setAutoCommit(false);
					moveHistory(con);
				} else {
					BGLogger.error("JobStore:run() con is null!!!");
				}
			}
		} catch (Exception ex) {
			BGLogger.error(ex);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Copies finished triggers, joined with their job's columns, into a log table for the current
	 * month, then deletes them. After that it deletes any job left with no trigger at all.
	 */
	private void moveHistory(Connection con) throws SQLException {
		Date date = new Date();
		// The month comes from the time of the pass, so triggers finished late in one month but
		// archived in the next go into the next month's table.
		String jobLogTableName = ServerUtils.getMonthTableName(name + "_job_log" + (moduleId > 0 ? "_" + moduleId : ""), date);
		if (!ServerUtils.tableExists(con, jobLogTableName)) {
			try (Statement stmt = con.createStatement()) {
				stmt.executeUpdate(" CREATE TABLE " + jobLogTableName + " ( id bigint(20) NOT NULL AUTO_INCREMENT"
						+ ", job_id bigint(20) NOT NULL"
						+ ", `group` varchar(255) DEFAULT NULL"
						+ ", `name` varchar(255) DEFAULT NULL"
						+ ", `className` varchar(255) NOT NULL"
						+ ", `concurrent` tinyint(4) NOT NULL"
						+ ", `params` text"
						+ ", `jobTriggerId` bigint(20) NOT NULL"
						+ ", `timeFromMillis` bigint(20) NOT NULL"
						+ ", `timeToMillis` bigint(20) NOT NULL"
						+ ", `persistent` tinyint(4) NOT NULL"
						+ ", `type` tinyint(4) NOT NULL"
						+ ", `data` blob"
						+ ", `fireTimePrevMillis` bigint(20) NOT NULL"
						+ ", `fireTimeNextMillis` bigint(20) NOT NULL"
						+ ", `fireCount` bigint(20) NOT NULL"
						+ ", PRIMARY KEY (id)"
						+ ", KEY job_id (job_id)"
						+ ", KEY `trigger` (`jobTriggerId`)"
						+ ", KEY `jobName` (`group`,`name`)"
						+ ")");
			}
		}

		String insertQuery = "INSERT INTO " + jobLogTableName + " (job_id, `group`, `name`, className, concurrent, params, jobTriggerId" +
				", timeFromMillis, timeToMillis, persistent, type, data" +
				", fireTimePrevMillis, fireTimeNextMillis, fireCount"
				+ ") SELECT job.id, job.`group`, job.`name`, job.className, job.concurrent, job.params, trggr.id" +
				", trggr.timeFromMillis, trggr.timeToMillis, trggr.persistent, trggr.type, trggr.data" +
				", trggr.fireTimePrevMillis, trggr.fireTimeNextMillis, trggr.fireCount"
				+ " FROM " + jobTriggerTableName + " as trggr LEFT JOIN " + jobTableName + " as job ON trggr.job_id=job.id"
				+ " WHERE trggr.id=?";
		String deleteQuery = "DELETE FROM " + jobTriggerTableName + " WHERE id=?";
		// A trigger is finished when it has an end time and either it is persistent and its last
		// fire reached that end, or it is not persistent and the end is already past. Example:
		// persistent, timeTo=1000, fireTimePrev=1000 qualifies. Non-persistent, timeTo=1000, run
		// at 2000 qualifies too.
		String query = "SELECT id"
				+ " FROM " + jobTriggerTableName
				+ " WHERE timeToMillis!=0 AND ((persistent>0 AND timeToMillis<=fireTimePrevMillis) OR (persistent=0 AND timeToMillis<?))"
				+ " FOR UPDATE";
		// The selected trigger rows stay locked until the commit at the end, so fire() on another
		// server cannot update them while they are being moved.
		try (
				PreparedStatement insertPS = con.prepareStatement(insertQuery);
				PreparedStatement deletePS = con.prepareStatement(deleteQuery);
				PreparedStatement ps = con.prepareStatement(query)) {
			ps.setLong(1, date.getTime());
			try (ResultSet rs = ps.executeQuery()) {
				// Each id is inserted into the log before its trigger row is deleted, and both
				// steps share the transaction that is committed below.
				while (rs.next()) {
					long id = rs.getLong(1);
					insertPS.setLong(1, id);
					insertPS.executeUpdate();
					deletePS.setLong(1, id);
					deletePS.executeUpdate();
				}
			}
		}
		try (Statement st = con.createStatement()) {
			// удаляем из job_table задачи у которых нет ни одного trigger
			String tmpTableName = jobTableName + "_ids";
			// The ids go into a temporary table first because MySQL rejects a DELETE whose
			// subquery reads the same table being deleted from.
			st.executeUpdate("CREATE TEMPORARY TABLE " + tmpTableName + " AS SELECT job.id AS id FROM " + jobTableName + " as job LEFT JOIN " + jobTriggerTableName + " as trggr ON trggr.job_id=job.id WHERE trggr.id IS NULL");
			st.executeUpdate("DELETE FROM " + jobTableName + " WHERE id IN ( SELECT id FROM " + tmpTableName + " )");
			st.executeUpdate("DROP TABLE IF EXISTS " + tmpTableName);
		}
		con.commit();
	}

	/**
	 * Get-or-create for a job runtime: an existing runtime is updated in place, and a new one is
	 * built and put in jobMap. The lookup and the put are separate calls on the map.
	 */
	public JobRuntime updateJobRuntime(final Long jobId, final String className, final boolean persistent, final boolean concurrent, final ParameterMap params, final String paramsString, final long version) throws Exception {
		JobRuntime jobRuntime = jobMap.get(jobId);
		// The class is resolved before the map is touched. A class that cannot be found throws
		// here and leaves jobMap unchanged.
		Class<?> jobClass = loadJobClass(className);
		if (jobRuntime == null) {
			jobRuntime = new JobRuntime(jobScheduler, jobId);
			jobRuntime.setJob(jobClass, persistent, concurrent, params, paramsString, version);
			jobMap.put(jobId, jobRuntime);
		} else {
			jobRuntime.setJob(jobClass, persistent, concurrent, params, paramsString, version);
		}
		return jobRuntime;
	}

	/**
	 * Tries the platform class loader path first. Only on ClassNotFoundException does it ask
	 * DynamicClassManager, whose own failure propagates.
	 */
	private Class<?> loadJobClass(String className) throws Exception {
		Class<?> result = null;
		try {
			result = Class.forName(className);
		} catch (ClassNotFoundException e) {
			result = DynamicClassManager.getInstance().loadClass(className);
		}
		return result;
	}

	/**
	 * Same get-or-create pattern as updateJobRuntime. The jobStore and jobRuntime arguments are
	 * used only when a new runtime is built; an existing one keeps the job runtime it was created
	 * with.
	 */
	public JobTriggerRuntime updateJobTriggerRuntime(final JobStore jobStore, final JobRuntime jobRuntime, final Long jobTriggerId, final long timeFromMillis, final long timeToMillis, boolean persistent, final short type, final String data, final long fireTimePrevMillis, final long fireTimeNextMillis, final long fireCount,
																									 final long version) throws ClassNotFoundException {
		JobTriggerRuntime jobTriggerRuntime = jobTriggerMap.get(jobTriggerId);
		if (jobTriggerRuntime == null) {
			jobTriggerRuntime = new JobTriggerRuntime(jobScheduler, jobStore, jobTriggerId, jobRuntime);
			jobTriggerRuntime.setTrigger(timeFromMillis, timeToMillis, persistent, type, data, fireTimePrevMillis, fireTimeNextMillis, fireCount, version);
			jobTriggerMap.put(jobTriggerId, jobTriggerRuntime);
		} else {
			jobTriggerRuntime.setTrigger(timeFromMillis, timeToMillis, persistent, type, data, fireTimePrevMillis, fireTimeNextMillis, fireCount, version);
		}
		return jobTriggerRuntime;
	}

	/**
	 * Reads only, so no commit is issued. The connection is closed in finally, and any failure is
	 * logged rather than thrown.
	 */
	public void load() {
		writeLock.lock();
		try {
			Connection con = setup.getDBConnectionFromPool();
			try {
				con.setAutoCommit(false);
				loadImpl(con);
			} finally {
				ServerUtils.closeConnection(con);
			}
		} catch (Exception ex) {
			BGLogger.error(ex);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Three days, which is 259,200,000 ms. Both load() and scheduleImpl use it as the look-ahead
	 * window.
	 */
	private long fetchPeriodMillis() {
		return TimeUnit.DAYS.toMillis(3);
	}

	private void loadImpl(Connection con) throws SQLException, ClassNotFoundException {
		Set<Long> existsJobIds = new HashSet<>();
		Set<Long> existsTriggerIds = new HashSet<>();
		long millis = System.currentTimeMillis();
		// The WHERE tests trigger columns, so a job with no trigger produces NULLs that fail every
		// test and yields no row. Example at now=T: timeFrom T+1 day loads and T+4 days waits. A
		// non-persistent trigger whose timeTo passed is skipped unless its job is persistent. A
		// persistent one that ended without firing at its end still loads.
		String query = "SELECT job.id, job.className, job.persistent, job.concurrent, job.params, job.version" +
				", trggr.id, trggr.timeFromMillis, trggr.timeToMillis, trggr.persistent, trggr.type, trggr.data" +
				", trggr.fireTimePrevMillis, trggr.fireTimeNextMillis, trggr.fireCount, trggr.version" +
				" FROM " + jobTableName + " as job LEFT JOIN " + jobTriggerTableName + " as trggr ON trggr.job_id=job.id" +
				" WHERE (trggr.timeFromMillis=0 OR trggr.timeFromMillis<?)" + // load triggers starting within the fetch period
				" AND (trggr.timeToMillis=0 OR ((job.persistent>0 OR trggr.persistent>0 OR trggr.timeToMillis>?) AND trggr.timeToMillis>trggr.fireTimePrevMillis))"; // load not expired and not fired
		try (PreparedStatement ps = con.prepareStatement(query)) {
			// First bound parameter is the start cutoff, now plus three days; the second is now,
			// for the expiry test.
			ps.setLong(1, millis + fetchPeriodMillis());
			ps.setLong(2, millis);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A bad row, such as one whose class fails to load, is logged and skipped. Its
					// ids never reach the exists sets, so the sweep below drops any old runtimes
					// for it.
					try {
						Long jobId = rs.getLong(1);
						String className = rs.getString(2);
						boolean persistent = rs.getBoolean(3);
						boolean concurrent = rs.getBoolean(4);
						String params = rs.getString(5);
						long version = rs.getLong(6);
						// Only the raw params string is passed here; the ParameterMap argument is
						// null when loading from the table.
						JobRuntime jobRuntime = updateJobRuntime(jobId, className, persistent, concurrent, null, params, version);
						existsJobIds.add(jobId);
						Long jobTriggerId = rs.getLong(7);
						long timeFromMillis = rs.getLong(8);
						long timeToMillis = rs.getLong(9);
						boolean triggerPersistent = rs.getBoolean(10);
						// A NULL trigger persistent column makes the trigger inherit the job's
						// persistent flag.
						if (rs.wasNull()) {
							triggerPersistent = jobRuntime.isPersistent();
						}
						short type = rs.getShort(11);
						String data = rs.getString(12);
						long fireTimePrevMillis = rs.getLong(13);
						long fireTimeNextMillis = rs.getLong(14);
						long fireCount = rs.getLong(15);
						long triggerVersion = rs.getLong(16);
						updateJobTriggerRuntime(this, jobRuntime, jobTriggerId, timeFromMillis, timeToMillis, triggerPersistent, type, data, fireTimePrevMillis, fireTimeNextMillis, fireCount, triggerVersion);
						existsTriggerIds.add(jobTriggerId);
					} catch (Exception ex) {
						BGLogger.error(ex);
					}
				}
			}
		}
		Iterator<Map.Entry<Long, JobTriggerRuntime>> iter = jobTriggerMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, JobTriggerRuntime> e = iter.next();
			Long id = e.getKey();
			JobTriggerRuntime triggerRuntime = e.getValue();
			// A trigger runtime is cancelled when its own row was not returned, or when its job
			// was not returned. An example of the second case is job 7 failing to load while its
			// trigger row is still present.
			if (!existsTriggerIds.contains(id) || !existsJobIds.contains(triggerRuntime.jobRuntime.id)) {
				triggerRuntime.cancel();
				iter.remove();
			}
		}
		// Job runtimes not returned are only removed from the map; unlike triggers, nothing is
		// cancelled on them.
		Iterator<Map.Entry<Long, JobRuntime>> jobIter = jobMap.entrySet().iterator();
		while (jobIter.hasNext()) {
			Map.Entry<Long, JobRuntime> e = jobIter.next();
			Long id = e.getKey();
			if (!existsJobIds.contains(id)) {
				jobIter.remove();
			}
		}
	}

	/**
	 * Returns 0 if the trigger row is gone and -1 if another server already handled this fire.
	 * Otherwise it returns what triggerRuntime.fire gives: a positive next fire time, or a value
	 * of 0 or less that ends the trigger. It commits the caller's context, which also releases the
	 * row lock.
	 */
	public long fire(final ServerContext context, final JobTriggerRuntime triggerRuntime, final long millis, final long count) throws Exception {
		Connection con = context.getConnection();
		String query = "SELECT timeToMillis, fireTimePrevMillis, fireTimeNextMillis, fireCount, version"
				+ " FROM `" + jobTriggerTableName + "` WHERE id=?"
				+ " FOR UPDATE";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setLong(1, triggerRuntime.id);
			try (ResultSet rs = ps.executeQuery()) {
				// No update is made in this case, and the commit below is not reached.
				if (!rs.next()) {
					getLogger().info("JobTrigger not exist");
					return 0;
				} else {
					long fireTimePrevMillis = rs.getLong(2);
					long fireTimeNextMillis = rs.getLong(3);
					long fireCount = rs.getLong(4);
					long version = rs.getLong(5);
					// Any one condition means the fire belongs elsewhere. The last compares in 50
					// ms buckets: stored next 10049 with millis 10000 gives 200 versus 200 and
					// proceeds. Stored next 10050 gives 201 versus 200, so it is treated as not
					// yet due.
					if ((fireTimeNextMillis > 0 && triggerRuntime.getFireTimeNextMillis() != fireTimeNextMillis) // тригер был изменен на другом сервере
							||
							fireTimePrevMillis >= millis // триггер был на другом сервере
							||
							(count > 0 && fireCount >= count) // триггер был на другом сервере
							||
							fireTimeNextMillis / 50 > millis / 50 // учитываем ошибку точности
					) {
						getLogger().debug("JobTrigger fired on other application");
						// Copies the stored fire state into the local runtime so its next fire
						// time matches the database again.
						triggerRuntime.setTrigger(fireTimePrevMillis, fireTimeNextMillis, fireCount, version);
						return -1;
					}
				}
			}
		}
		long result = fireImpl(con, triggerRuntime, millis);
		// A positive result is the next fire time. The row records this fire at millis and counts
		// one more fire.
		if (result > 0) {
			String fireUpdateQuery = "UPDATE `" + jobTriggerTableName + "`"
					+ " SET fireTimePrevMillis=?, fireTimeNextMillis=?, fireCount=fireCount+1"
					+ " WHERE id=? AND (@fireCount:=fireCount) IS NOT NULL";
			try (PreparedStatement ps = con.prepareStatement(fireUpdateQuery)) {
				ps.setLong(1, millis);
				ps.setLong(2, result);
				ps.setLong(3, triggerRuntime.id);
				ps.executeUpdate();
			}
		} else {
			// Ending the trigger sets timeToMillis and fireTimePrevMillis both to millis. A
			// persistent trigger then meets timeTo<=fireTimePrev and is archived by the next
			// moveHistory pass; a non-persistent one is archived once its end is in the past.
			String stopUpdateQuery = "UPDATE `" + jobTriggerTableName + "`"
					+ " SET timeToMillis=?, fireTimePrevMillis=?, fireTimeNextMillis=?, fireCount=fireCount+1"
					+ " WHERE id=? AND (@fireCount:=fireCount) IS NOT NULL";
			try (PreparedStatement ps = con.prepareStatement(stopUpdateQuery)) {
				ps.setLong(1, millis);
				ps.setLong(2, millis);
				ps.setLong(3, result);
				ps.setLong(4, triggerRuntime.id);
				ps.executeUpdate();
			}
		}
		context.commit();
		return result;
	}

	/**
	 * For a job not marked concurrent, its job row is locked FOR UPDATE until the caller commits.
	 * Other triggers of the same job that fire meanwhile wait on that row lock.
	 */
	private long fireImpl(final Connection con, final JobTriggerRuntime triggerRuntime, final long millis) throws Exception {
		if (!triggerRuntime.jobRuntime.isConcurrent()) {
			String query = "SELECT * FROM `" + jobTableName + "` WHERE id=? FOR UPDATE";
			try (PreparedStatement ps = con.prepareStatement(query)) {
				ps.setLong(1, triggerRuntime.jobRuntime.id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						// пока не придумал проверку на конкурентный запуск
					}
				}
			}
		}
		return triggerRuntime.fire(millis);
	}

	/**
	 * Returns null when no row has this id. SQL errors are rethrown as BGException carrying the
	 * original message.
	 */
	public Job getJob(Connection con, Long jobId) throws BGException {
		Job result = null;
		try {
			try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + jobTableName + " as job WHERE job.id=?")) {
				ps.setLong(1, jobId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						String group = rs.getString("group");
						String name = rs.getString("name");
						String className = rs.getString("className");
						boolean persistent = rs.getBoolean("persistent");
						boolean concurrent = rs.getBoolean("concurrent");
						String params = rs.getString("params");
						long version = rs.getLong("version");
						result = new Job(jobId, group, name, className, concurrent, persistent, params, version);
					}
				}
			}
			return result;
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
	}

	public JobTrigger getJobTrigger(Connection con, Long jobTriggerId) throws BGException {
		JobTrigger result = null;
		try {
			try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + jobTriggerTableName + " as jobTrigger WHERE jobTrigger.id=?")) {
				ps.setLong(1, jobTriggerId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						result = getJobTriggerFromRs(rs);
					}
				}
			}
			return result;
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
	}

	/**
	 * The rs must be positioned on a trigger row. Every time column is wrapped in a Date, so a
	 * stored 0 becomes the epoch instead of null.
	 */
	private JobTrigger getJobTriggerFromRs(ResultSet rs) throws SQLException {
		return new JobTrigger()
				.setId(rs.getLong("id"))
				.setJobId(rs.getLong("job_id"))
				.setTimeFrom(new Date(rs.getLong("timeFromMillis")))
				.setTimeTo(new Date(rs.getLong("timeToMillis")))
				.setPersistent(rs.getBoolean("persistent"))
				.setType(rs.getShort("type"))
				.setData(rs.getString("data"))
				.setVersion(rs.getLong("version"))
				.setFireCount(rs.getLong("fireCount"))
				.setFireTimePrev(new Date(rs.getLong("fireTimePrevMillis")))
				.setFireTimeNext(new Date(rs.getLong("fireTimeNextMillis")));
	}

	public long updateJob(Connection con, Job job) throws BGException {
		return updateJob(con, job.getId(), job.getClassName(), job.isPersistent(), job.isConcurrent(), job.getParams());
	}

	/**
	 * An id of 0 or less inserts a new job at version 1 and returns the generated id. A positive
	 * id updates the job, increments its version and returns the same id.
	 */
	public long updateJob(Connection con, long jobId, final String className, final boolean persistent, final boolean concurrent, final String params) throws BGException {
		boolean psInsert = jobId <= 0;
		String query = psInsert ? "INSERT INTO " + jobTableName + " ( className, persistent, concurrent, params, version ) VALUES ( ?, ?, ?, ?, 1 )"
				: "UPDATE " + jobTableName + " SET className=?, persistent=?, concurrent=?, params=?, version=version+1 WHERE id=? AND version IS NOT NULL";
		try {
			try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
				ps.setString(1, className);
				ps.setBoolean(2, persistent);
				ps.setBoolean(3, concurrent);
				ps.setString(4, params);
				if (!psInsert) {
					ps.setLong(5, jobId);
				}
				// On update, zero rows means no job has that id; the message says the job was not
				// found.
				if (ps.executeUpdate() == 0) {
					throw new BGException("Задача не найдена!");
				}
				if (psInsert) {
					jobId = ServerUtils.lastInsertId(ps);
				}
			}
			return jobId;
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
	}

	/**
	 * The trigger's timeFrom and timeTo Dates are dereferenced directly, so both must be set.
	 */
	public long updateJobTrigger(Connection con, JobTrigger jobTrigger) throws SQLException, BGException, ClassNotFoundException {
		return updateJobTrigger(con, jobTrigger.getJobId(), jobTrigger.getId(), jobTrigger.getTimeFrom().getTime(), jobTrigger.getTimeTo().getTime(), jobTrigger.isPersistent(), jobTrigger.getType(), jobTrigger.getData());
	}

	/**
	 * Returns the trigger id written. If a positive id matches no row, the update affects nothing,
	 * the id is reset to 0, and a new trigger is inserted under a fresh generated id.
	 */
	public long updateJobTrigger(final Connection con, long jobId, long jobTriggerId, final long timeFromMillis, final long timeToMillis, boolean persistent, final short type, final String data) throws SQLException, BGException, ClassNotFoundException {
		if (jobTriggerId > 0) {
			String query = "UPDATE " + jobTriggerTableName + " SET"
					+ " timeFromMillis=?, timeToMillis=?, persistent=?, type=?, data=?, version=version+1"
					+ " WHERE id=? AND (@version:=version) IS NOT NULL"
					+ " AND (@fireTimePrevMillis:=fireTimePrevMillis) IS NOT NULL AND (@fireTimeNextMillis:=fireTimeNextMillis) IS NOT NULL AND (@fireCount:=fireCount) IS NOT NULL";
			try (PreparedStatement ps = con.prepareStatement(query)) {
				ps.setLong(1, timeFromMillis);
				ps.setLong(2, timeToMillis);
				ps.setBoolean(3, persistent);
				ps.setInt(4, type);
				ps.setString(5, data);
				ps.setLong(6, jobTriggerId);
				if (ps.executeUpdate() == 0) {
					jobTriggerId = 0;
				}
			}
		}
		if (jobTriggerId <= 0) {
			// A new trigger starts with fireCount 0 and version 1. Its fire time columns take
			// their table default of 0.
			String query = "INSERT INTO " + jobTriggerTableName + " (job_id, timeFromMillis, timeToMillis"
					+ ", persistent, type, data"
					+ ", fireCount, version)"
					+ " VALUES (?,?,?"
					+ ",?,?,?"
					+ ",0,1)";
			try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
				ps.setLong(1, jobId);
				ps.setLong(2, timeFromMillis);
				ps.setLong(3, timeToMillis);
				ps.setBoolean(4, persistent);
				ps.setInt(5, type);
				ps.setString(6, data);
				ps.executeUpdate();
				jobTriggerId = ServerUtils.lastInsertId(ps);
			}
		}
		return jobTriggerId;
	}

	/**
	 * Returns only the first trigger row for the job. With no ORDER BY, the database decides which
	 * one comes first when a job has several.
	 */
	public JobTrigger getJobTriggerByJobId(Connection con, long jobId) throws SQLException {
		JobTrigger result = null;
		String query = "SELECT * FROM " + jobTriggerTableName + " as jobTrigger WHERE job_id=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setLong(1, jobId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					result = getJobTriggerFromRs(rs);
				}
			}
		}
		return result;
	}

	public boolean deleteJob(Connection con, long jobId) throws SQLException {
		String query = "DELETE FROM " + jobTableName + " WHERE id=?";
		try (PreparedStatement psDelete = con.prepareStatement(query)) {
			psDelete.setLong(1, jobId);
			return psDelete.executeUpdate() > 0;
		}
	}

	/**
	 * The argument is a job id, so every trigger of that job is deleted; it returns true if at
	 * least one row went.
	 */
	public boolean deleteJobTrigger(Connection con, long jobId) throws SQLException {
		String query = "DELETE FROM " + jobTriggerTableName + " WHERE job_id=?";
		try (PreparedStatement psDelete = con.prepareStatement(query)) {
			psDelete.setLong(1, jobId);
			return psDelete.executeUpdate() > 0;
		}
	}

	/**
	 * Builds one key=value line per non-blank field, in a fixed order. For example, hour "3" and
	 * minute "0" give "hour=3\nminute=0\n". The trigger is stored as type 1, starting now with no
	 * end, on a persistent, non-concurrent job.
	 */
	long schedule(final Class<?> clazz, final ParameterMap params, String year, String month, String dayOfMonth, String dayOfWeek, String hour, String minute, String second) throws BGException {
		Lock lock = readLock;
		lock.lock();
		try {
			StringBuilder sb = new StringBuilder();
			if (Utils.notBlankString(year)) {
				sb.append("year=").append(year).append('\n');
			}
			if (Utils.notBlankString(month)) {
				sb.append("month=").append(month).append('\n');
			}
			if (Utils.notBlankString(dayOfMonth)) {
				sb.append("dayOfMonth=").append(dayOfMonth).append('\n');
			}
			if (Utils.notBlankString(dayOfWeek)) {
				sb.append("dayOfWeek=").append(dayOfWeek).append('\n');
			}
			if (Utils.notBlankString(hour)) {
				sb.append("hour=").append(hour).append('\n');
			}
			if (Utils.notBlankString(minute)) {
				sb.append("minute=").append(minute).append('\n');
			}
			if (Utils.notBlankString(second)) {
				sb.append("second=").append(second).append('\n');
			}
			return scheduleImpl(clazz, params, true, false, System.currentTimeMillis(), 0, (short) 1, sb.toString());
		} finally {
			lock.unlock();
		}
	}

	/**
	 * One-time trigger of type 0 at millis, with no end and no data.
	 */
	long schedule(final Class<?> clazz, final ParameterMap params, final long millis) throws BGException {
		Lock lock = readLock;
		lock.lock();
		try {
			return scheduleImpl(clazz, params, true, false, millis, 0, (short) 0, null);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Deletes the job row and all its trigger rows, but does not touch the in-memory maps. The
	 * runtimes go away on the next load(), once their rows are no longer found. Errors are logged,
	 * not thrown.
	 */
	public void cancel(final long jobId) {
		ServerContext context = (ServerContext) ServerContext.get();
		// Inside a ServerContext the caller's connection and transaction are used and left open.
		// Otherwise this method commits and closes its own pooled connection.
		Connection con = context != null ? context.getConnection() : setup.getDBConnectionFromPool();
		Lock lock = readLock;
		lock.lock();
		try {
			if (context == null) {
				con.setAutoCommit(false);
			}
			deleteJob(con, jobId);
			deleteJobTrigger(con, jobId);
			if (context == null) {
				con.commit();
			}
		} catch (Exception ex) {
			BGLogger.error(ex);
		} finally {
			lock.unlock();
			if (context == null) {
				ServerUtils.closeConnection(con);
			}
		}
	}

	/**
	 * Inserts a new job and its trigger, returning the new job id. The runtimes are registered
	 * only if the trigger is periodic or starts within the fetch window.
	 */
	private long scheduleImpl(final Class<?> clazz, final ParameterMap params, final boolean persistent, final boolean concurrent, final long timeFromMillis, final long timeToMillis, final short triggerType, final String triggerData) throws BGException {
		ServerContext context = (ServerContext) ServerContext.get();
		Connection con = context != null ? context.getConnection() : setup.getDBConnectionFromPool();
		try {
			if (context == null) {
				con.setAutoCommit(false);
			}
			outer:
			for (int i = 0; i < 10; i++) {
				try {
					final Long jobId = updateJob(con, 0, clazz.getName(), persistent, concurrent, params != null ? params.toString() : null);
					final Long jobTriggerId = updateJobTrigger(con, jobId, 0, timeFromMillis, timeToMillis, persistent, triggerType, triggerData);
					// one-time jobs beyond the fetch period are only stored and picked up later by load()
					if (triggerType != 0 || System.currentTimeMillis() + fetchPeriodMillis() >= timeFromMillis) {
						// Without a context, runtimes are registered right after the commit, so a
						// failed commit leaves no runtime behind.
						if (context == null) {
							con.commit();
							// The job runtime is always registered as persistent, non-concurrent
							// and at version 1, matching what both schedule overloads store.
							final JobRuntime jobRuntime = updateJobRuntime(jobId, clazz.getName(), true, false, params, null, 1);
							updateJobTriggerRuntime(JobStore.this, jobRuntime, jobTriggerId, timeFromMillis, timeToMillis, persistent, triggerType, triggerData, 0, 0, 0, 1);
						} else {
							// Inside a context, registration waits until the caller's transaction
							// commits. The callback then takes the read lock itself, because the
							// lock held by schedule has already been released.
							context.addCommitable(new Commitable() {
								@Override
								public void commit() throws Exception {
									Lock lock = readLock;
									lock.lock();
									try {
										final JobRuntime jobRuntime = updateJobRuntime(jobId, clazz.getName(), true, false, params, null, 1);
										updateJobTriggerRuntime(JobStore.this, jobRuntime, jobTriggerId, timeFromMillis, timeToMillis, persistent, triggerType, triggerData, 0, 0, 0, 1);
									} finally {
										lock.unlock();
									}
								}
							});
						}
					} else if (context == null) {
						// A start beyond the window is only committed here; load() creates its
						// runtime once the start falls within three days.
						con.commit();
					}
					return jobId;
				} catch (SQLException ex) {
					// SQLState 40001 is the standard serialization failure, which MySQL reports
					// for a deadlock. Inside a context the failure is rethrown, since the caller
					// owns that transaction.
					if (context == null && "40001".equals(ex.getSQLState())) {
						continue outer;
					}
					throw ex;
				}
			}
			throw new BGException("Mysql deadlock.");
		} catch (Exception e) {
			// Every failure is wrapped in a new BGException, including the one thrown after the
			// attempts run out.
			throw new BGException(e);
		} finally {
			if (context == null) {
				ServerUtils.closeConnection(con);
			}
		}
	}
}
