/*
 * Reads and writes deferred task rows in the task_future table over a JDBC connection held by the
 * base class. Queries and deletes go through inherited helpers that take a where clause and
 * positional parameters, while status updates and the duplicate check in updateImpl run their own
 * statements. getFromRS maps each row to a BGFutureTask, turning stored enum names and status
 * codes back into enums. Saving a new task first sets task_status to 3 on any existing row with
 * the same start time, module, type and entity, and then writes the new row.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class BGFutureTaskDao extends AbstractIdDao<BGFutureTask>
{
    public BGFutureTaskDao( Connection con )
    {
        // The table name given here becomes tableName, which the hand-written SQL below inserts
        // directly into its statements.
        super( con, "task_future" );
    }

    /**
     * Получение отложеннаых операций
     * 
     * @param moduleId
     * @param futureTaskType
     * @param entityType
     * @param entityId
     * @param status
     * @return
     * @throws SQLException
     */
    public List<BGFutureTask> list( int moduleId, BGFutureTaskType futureTaskType, BGEntityType entityType, int entityId, BGFutureTaskStatus status ) throws SQLException
    {
        // Parameters are added in the same order as the placeholders in the where clause built
        // below. A null task type or entity type throws NullPointerException here.
        List<Object> params = new ArrayList<Object>();
        params.add( moduleId );
        params.add( futureTaskType.name() );
        params.add( entityType.name() );
        params.add( entityId );

        // A null status or ALL adds no status filter, so with ALL only four parameters are bound
        // and rows of every status are returned.
        if( status != null && status != BGFutureTaskStatus.ALL )
        {
            params.add( status.getCode() );
        }

        // The status condition is appended under the same test as above, which keeps the
        // placeholder count equal to the parameter count.
        return list( "module_id=? AND type=? AND entity_type=? AND entity_id=?"
                + ( status != null && status != BGFutureTaskStatus.ALL ? " AND task_status=?" : "" ), "start_time", params.toArray() );
    }

    /**
     * Отмена отложенной операции
     * 
     * @param futureTaskType
     * @param id
     * @throws SQLException
     */
    public void cancel( BGFutureTaskType futureTaskType, int id ) throws SQLException
    {
        updateStatus( futureTaskType, id, BGFutureTaskStatus.CANCEL );
    }

    /**
     * Отмена отложенных операций
     * 
     * @param futureTaskType
     * @param ids
     * @throws SQLException
     */
    public void cancel( BGFutureTaskType futureTaskType, List<Integer> ids ) throws SQLException
    {
        // Each id is cancelled with its own UPDATE. An empty list issues no statement, and a null
        // list throws when iterated.
        for( int id : ids )
        {
            cancel( futureTaskType, id );
        }
    }

    /**
     * Обновление статуса отложенной операции
     * 
     * @param futureTaskType
     * @param id
     * @param status
     * @throws SQLException
     */
    public void updateStatus( BGFutureTaskType futureTaskType, int id, BGFutureTaskStatus status ) throws SQLException
    {
        Objects.requireNonNull( futureTaskType );
        Objects.requireNonNull( status );

        // Because the type is part of the condition, an id stored under another task type is left
        // untouched. No error is raised when no row matches.
        String sql = "UPDATE " + tableName + " SET task_status=? WHERE type=? AND id=?";

        try(PreparedStatement ps = con.prepareStatement( sql ))
        {
            int index = 1;
            ps.setInt( index++, status.getCode() );
            ps.setString( index++, futureTaskType.name() );
            ps.setInt( index++, id );
            ps.executeUpdate();
        }
    }

    /**
     * Удаление отложенной операции
     * 
     * @param futureTaskType
     * @param id
     * @throws SQLException
     */
    public void delete( BGFutureTaskType futureTaskType, int id ) throws SQLException
    {
        delete( "type=? AND id=?", futureTaskType.name(), id );
    }

    /**
     * Удаление отложенных операций
     * 
     * @param futureTaskType
     * @param ids
     * @throws SQLException
     */
    public void delete( BGFutureTaskType futureTaskType, List<Integer> ids ) throws SQLException
    {
        Objects.requireNonNull( ids );
        // Returning early skips the statement entirely when there is nothing to delete.
        if( ids.isEmpty() )
        {
            return;
        }
        // The ids are spliced into the IN list as text by Utils.toString, so only the type is a
        // bound parameter.
        delete( "type=? AND id IN ( " + Utils.toString( ids ) + " )", futureTaskType.name() );
    }

    @Override
    protected BGFutureTask getFromRS( ResultSet rs ) throws SQLException
    {
        // valueOf throws IllegalArgumentException on a stored type or entity_type name with no
        // matching enum constant, so such a row stops the mapping with an exception.
        return new BGFutureTask()
                .setId( rs.getInt( "id" ) )
                .setStartTime( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( "start_time" ) ) )
                .setModuleId( rs.getInt( "module_id" ) )
                .setType( BGFutureTaskType.valueOf( rs.getString( "type" ) ) )
                .setStatus( BGFutureTaskStatus.getBGFutureTaskStatusByCode( rs.getInt( "task_status" ) ) )
                .setEntityType( BGEntityType.valueOf( rs.getString( "entity_type" ) ) )
                .setEntityId( rs.getInt( "entity_id" ) )
                .setData( rs.getString( "data" ) )
                .setCreateTime( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( "create_time" ) ) )
                .setCreateUserId( rs.getInt( "create_user_id" ) );
    }

    @Override
    protected void updateImpl( BGFutureTask futureTask ) throws SQLException
    {
        Objects.requireNonNull( futureTask );

        // An id above zero marks an existing row; an id of zero or below means the task is new.
        boolean update = futureTask.getId() > 0;

        // Only new tasks get the duplicate check, so editing an existing task never changes other
        // rows.
        if( !update )
        {
            List<Integer> ids = new ArrayList<Integer>();

            // A match shares start time, module, type, entity type and entity id with the new
            // task. A null start time throws NullPointerException in Timestamp.valueOf.
            String sql = "SELECT id FROM " + tableName + " WHERE start_time=? AND module_id=? AND type=? AND entity_type=? AND entity_id=?";
            try(PreparedStatement ps = con.prepareStatement( sql ))
            {
                int index = 1;
                ps.setTimestamp( index++, Timestamp.valueOf( futureTask.getStartTime() ) );
                ps.setInt( index++, futureTask.getModuleId() );
                ps.setString( index++, futureTask.getType().name() );
                ps.setString( index++, futureTask.getEntityType().name() );
                ps.setInt( index++, futureTask.getEntityId() );

                try(ResultSet rs = ps.executeQuery())
                {
                    while( rs.next() )
                    {
                        ids.add( rs.getInt( "id" ) );
                    }
                }
            }

            // Every match gets task_status 3, whatever status it had, before the new row is
            // written. When nothing matches, this UPDATE is skipped.
            if( !ids.isEmpty() )
            {
                sql = "UPDATE " + tableName + " SET task_status=3 WHERE id IN ( "
                        + Utils.toString( ids ) + " )";

                try(PreparedStatement ps = con.prepareStatement( sql ))
                {
                    ps.executeUpdate();
                }
            }
        }

        // The binds below follow the order of this list, so the list and the binds must change
        // together.
        List<String> fields = Arrays.asList( "start_time", "module_id", "type", "task_status", "entity_type", "entity_id", "data", "create_time", "create_user_id" );

        try(PreparedStatement ps = prepareStatement( futureTask, fields ))
        {
            int index = 1;

            ps.setTimestamp( index++, Timestamp.valueOf( futureTask.getStartTime() ) );
            ps.setInt( index++, futureTask.getModuleId() );
            ps.setString( index++, futureTask.getType().name() );
            ps.setInt( index++, futureTask.getStatus().getCode() );
            ps.setString( index++, futureTask.getEntityType().name() );
            ps.setInt( index++, futureTask.getEntityId() );
            ps.setString( index++, futureTask.getData() );
            ps.setTimestamp( index++, Timestamp.valueOf( futureTask.getCreateTime() ) );
            ps.setInt( index++, futureTask.getCreateUserId() );

            // After nine binds, index is 10, the next free placeholder, and it is passed on to the
            // inherited executeUpdate.
            executeUpdate( futureTask, index, ps );
        }
    }

    /**
     * Получение отложеннаых операций для выполнения
     * 
     * @return
     * @throws SQLException
     */
    public List<BGFutureTask> listForRun() throws SQLException
    {
        // Selects rows whose start_time is already past by the database's NOW() and whose
        // task_status is 1, so both the time cutoff and the status test are evaluated in SQL.
        return list( "start_time < NOW() AND task_status=1", "start_time" );
    }

    /**
     * Удаление старых отложенных операций
     * 
     * @param futureTaskType
     * @param days
     * @throws SQLException
     */
    public void deleteOld( BGFutureTaskType futureTaskType, int days ) throws SQLException
    {
        // The cutoff is today minus days by the application clock, converted to a SQL date. With
        // days 30, rows of this type that start before the date 30 days back are removed, whatever
        // their status.
        delete( "type=? AND start_time<?", futureTaskType.name(), TimeUtils.convertLocalDateToSqlDate( LocalDate.now().minusDays( days ) ) );
    }

    /**
     * Удаление всех отложенных операций для контракта
     * 
     * @param contractId
     * @throws SQLException
     */
    public void deleteForContract( int contractId ) throws SQLException
    {
        // Removes every task of any type and module that is attached to the contract, regardless
        // of status.
        delete( "entity_type=? AND entity_id=?", BGEntityType.CONTRACT.name(), contractId );
    }

    /**
     * Удаление отложенных операций для списка объектов договора
     * 
     * @param contractObjectIds
     * @throws SQLException
     */
    public void deleteForContractObject( List<Integer> contractObjectIds ) throws SQLException
    {
        // The delete runs only when Utils.notEmptyCollection accepts the list, so a list it
        // rejects leaves the table untouched.
        if( Utils.notEmptyCollection( contractObjectIds ) )
        {
            delete( "entity_type=? AND entity_id IN ( " + Utils.toString( contractObjectIds ) + " )", BGEntityType.CONTRACT_OBJECT.name() );
        }
    }
}
