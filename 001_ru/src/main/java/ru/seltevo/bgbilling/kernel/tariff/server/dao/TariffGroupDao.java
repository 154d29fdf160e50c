/*
 * Reads and writes tariff group rows in tariff_group, together with each group's dated list of
 * member tariff plans in tariff_group_tariff. Every group built by getFromRS runs a second query
 * to fill its plan list, so each lookup or listing costs one extra query per group. updateImpl
 * inserts or updates the group row and then replaces the whole member list by deleting the old
 * links and inserting the current ones.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.common.TimeUtils;

public class TariffGroupDao
    extends AbstractDirectoryIdDao<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup>
{
    public TariffGroupDao( Connection con )
    {
        super( con, "tariff_group", 0);
    }

    public List<TariffGroup> getTariffGroupList(int domainId)
        throws SQLException
    {
        // Groups of one domain, ordered by title.
        return list( "domain_id=?", "title", domainId );
    }

    /**
     * Returns Map of all tariff groups
     * 
     * @return tariff group id/tariff group map
     */
    @Deprecated
    public Map<Integer, TariffGroup> getTariffGroupMap()
        throws SQLException
    {
        // Keyed by group id; each entry already carries its plan list from getFromRS.
        Map<Integer, TariffGroup> result = new HashMap<Integer, TariffGroup>();

        String query = "SELECT * FROM tariff_group";
        try (PreparedStatement ps = con.prepareStatement( query );
            ResultSet rs = ps.executeQuery())
        {
            while( rs.next() )
            {
                TariffGroup tpg = getFromRS( rs );
                result.put( tpg.getId(), tpg );
            }
        }
        return result;
    }

    /**
     * Returns Map of the tariff groups with the given ids
     * 
     * @param ids comma separated tariff group ids
     * @return tariff group id/tariff group map
     */
    public Map<Integer, TariffGroup> getTariffGroupMap( String ids )
        throws SQLException
    {
        Map<Integer, TariffGroup> result = new HashMap<Integer, TariffGroup>();

        // only a plain list of integers may go into the query
        if (ids == null || !ids.matches( "\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*" ))
        {
            // Null, an empty or blank string, and input such as "3,a" all end here with an empty
            // map and no query; " 3, -1,12 " would pass.
            return result;
        }

        // Ids that match no row are simply absent from the result map.
        String query = "SELECT * FROM tariff_group WHERE id IN (" + ids + ")";
        try (PreparedStatement ps = con.prepareStatement( query );
            ResultSet rs = ps.executeQuery())
        {
            while( rs.next() )
            {
                TariffGroup tpg = getFromRS( rs );
                result.put( tpg.getId(), tpg );
            }
        }
        return result;
    }

    /**
     * Returns tariff group instance with specified id
     * 
     * @param id
     * @return tariff plan group
     */
    @Deprecated
    public TariffGroup getTariffGroupById( int id )
        throws SQLException
    {
        return get( id );
    }

    /**
     * Returns Map of all tariff groups
     * 
     * @return tariff group id/tariff group map
     */
    @Deprecated
    public Map<Integer, TariffGroup> getTariffGroupMask()
        throws SQLException
    {
        Map<Integer, TariffGroup> result = new HashMap<Integer, TariffGroup>();

        String query = "SELECT * FROM tariff_group";
        try (PreparedStatement ps = con.prepareStatement( query );
            ResultSet rs = ps.executeQuery())
        {
            while( rs.next() )
            {
                TariffGroup group = getFromRS( rs );
                result.put( group.getId(), group );
            }
        }
        return result;
    }

    /**
     * Updates group tariff list
     * 
     * @param tariffGroup
     */
    private void updateGroupTariffList( TariffGroup tariffGroup )
        throws SQLException
    {
        // The replacement is total: existing links are deleted first, so a null plan list leaves
        // the group with no member plans.
        deleteGroupTariffList( tariffGroup.getId() );

        if (tariffGroup.getPlanList() != null)
        {
            String query = "INSERT INTO tariff_group_tariff (tgid, tpid, date1, date2, comment) VALUES (?, ?, ?, ?, ?)";
            try (PreparedStatement ps = con.prepareStatement( query ))
            {
                // The group id is set once; JDBC keeps parameter values between executions, so
                // each loop pass resets only the four per-plan columns.
                ps.setInt( 1, tariffGroup.getId() );
                for( TariffGroupTariff plan : tariffGroup.getPlanList() )
                {
                    ps.setInt( 2, plan.getId() );
                    ps.setDate( 3, TimeUtils.convertDateToSqlDate( plan.getDate1() ) );
                    ps.setDate( 4, TimeUtils.convertDateToSqlDate( plan.getDate2() ) );
                    ps.setString( 5, plan.getComment() );
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * Deletes group tariff list
     * 
     * @param tariffGroupId
     */
    private void deleteGroupTariffList( int tariffGroupId )
        throws SQLException
    {
        // Removes every link of the group, whatever its dates.
        String query = "DELETE FROM tariff_group_tariff WHERE tgid=?";
        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            ps.setInt( 1, tariffGroupId );
            ps.executeUpdate();
        }
    }

    @Override
    public TariffGroup getDirectoryItem( String title )
        throws SQLException
    {
        // Looks a group up by exact title match.
        return super.get( "title=?", title );
    }

    @Override
    public List<TariffGroup> directoryItems()
        throws SQLException
    {
        // Every group, ordered by title, each with its plan list loaded.
        return super.list( null, "title" );
    }

    @Override
    protected TariffGroup getFromRS( ResultSet rs ) throws SQLException
    {
        TariffGroup tariffGroup = new TariffGroup().setId( rs.getInt( "id" ) )
            .setTitle( rs.getString( "title" ) )
            .setTransferMode( rs.getInt( "tm" ) )
            .setDaysForward( rs.getInt( "df" ) )
            .setPos( rs.getInt( "pos" ) )
            .setDomainId( rs.getInt( "domain_id" ) );
        // The LEFT JOIN keeps links whose tariff plan row is missing; for those links the title
        // comes back null.
        try (PreparedStatement loadPlanListPS = con.prepareStatement( "SELECT `group`.tpid, tariff.title, `group`.date1, `group`.date2, `group`.comment FROM tariff_group_tariff as `group` LEFT JOIN tariff_plan as `tariff` ON tariff.id=`group`.tpid WHERE `group`.tgid=?" ))
        {
            loadPlanListPS.setInt( 1, tariffGroup.getId() );
            // The list is set before reading, so a group without links gets an empty list rather
            // than null.
            tariffGroup.setPlanList( new ArrayList<>() );
            try (ResultSet planListRS = loadPlanListPS.executeQuery())
            {
                while( planListRS.next() )
                {
                    int tariffId = planListRS.getInt( 1 );
                    String tariffTitle = planListRS.getString( 2 );
                    Date date1 = TimeUtils.convertSqlDateToDate( planListRS.getDate( 3 ) );
                    Date date2 = TimeUtils.convertSqlDateToDate( planListRS.getDate( 4 ) );
                    String comment = planListRS.getString( 5 );

                    tariffGroup.addPlanList( tariffId, tariffTitle, date1, date2, comment );
                }
            }
        }
        return tariffGroup;
    }

    @Override
    protected void updateImpl( TariffGroup tariffGroup )
        throws SQLException
    {
        // Ids below 1 mark a group not yet stored; for example, id 0 leads to INSERT and id 15 to
        // UPDATE ... WHERE id=?.
        final boolean insert = tariffGroup.getId() < 1;

        // Both forms use SET-style assignment, so the same five bindings serve insert and update
        // alike.
        String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET title=?, tm=?, df=?, pos=?, domain_id=?"
                       + (insert ? "" : " WHERE id=?");

        try (PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ))
        {
            int parameterIndex = 1;
            ps.setString( parameterIndex++, tariffGroup.getTitle() );
            ps.setInt( parameterIndex++, tariffGroup.getTransferMode() );
            ps.setInt( parameterIndex++, tariffGroup.getDaysForward() );
            ps.setInt( parameterIndex++, tariffGroup.getPos() );
            ps.setInt( parameterIndex++, tariffGroup.getDomainId() );
            // parameterIndex reaches this call as 6, the slot of the WHERE id=? placeholder in the
            // UPDATE form; the INSERT form has only five placeholders.
            executeUpdate( tariffGroup, parameterIndex, ps );
        }

        // Runs after the group row is written and keys the links by tariffGroup.getId(), so a
        // newly inserted group must already have its id at this point.
        updateGroupTariffList( tariffGroup );
    }
}
