/*
 * Reads and writes rows of the contract_period table through the id-based DAO base, turning each
 * row into a ContractPeriod and back. The generate_event column packs two flags into one integer:
 * 0 means no close event, 1 means a close event is wanted, 2 means it has also been sent.
 * getFromRS decodes this and updateImpl encodes it. getContractPeriodList finds pending periods
 * that end before a moment relative to now, and setSentCloseEventFlag moves a single row from 1 to
 * 2.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

public class ContractPeriodDao
    extends AbstractIdDao<ContractPeriod>
{
    public ContractPeriodDao( Connection con )
    {
        super( con, "contract_period" );
    }

    public void searchContractPeriod( SearchResult<ContractPeriod> searchResult, int contractId )
        throws SQLException
    {
        List<ContractPeriod> list;
        // A contractId of zero or less applies no filter, so the page is taken from the periods of
        // every contract.
        if( contractId > 0 )
        {
            list = listImpl( new AbstractDao.ListParams()
                .setPage( searchResult.getPage() )
                .setFilter( "contract_id=?" )
                .setParams( contractId ) );
        }
        else
        {
            list = listImpl( new AbstractDao.ListParams().setPage( searchResult.getPage() ) );
        }
        searchResult.setList( list );
    }

    public boolean setSentCloseEventFlag( int id )
        throws SQLException
    {
        // The generate_event=1 condition lets the switch happen at most once per row. A row
        // already at 2, or at 0, is left unchanged and the method returns false, so the result
        // tells the caller whether this call did the marking.
        String query = "UPDATE " + tableName + " SET generate_event=2 WHERE  id=? AND generate_event=1";

        try( PreparedStatement psUpdateSet = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            psUpdateSet.setInt( 1, id );
            return psUpdateSet.executeUpdate() > 0;
        }
    }

    @Override
    protected ContractPeriod getFromRS( ResultSet rs )
        throws SQLException
    {
        // The column is read once and both flags come from it: 0 gives neither flag, 1 gives
        // generate only, and 2 gives generate and sent.
        final int generateEvent = rs.getInt( "generate_event" );
        return new ContractPeriod( rs.getInt( "id" ) )
            .setContractId( rs.getInt( "contract_id" ) )
            .setUserId( rs.getInt( "user_id" ) )
            .setPeriod( new PeriodWithTime( rs.getTimestamp( "date_from" ), rs.getTimestamp( "date_to" ) ) )
            .setLastUpdate( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( "lm" ) ) )
            .setGenerateCloseEvent( generateEvent > 0 )
            .setSentCloseEvent( generateEvent > 1 )
            .setJobId( rs.getLong( "job_id" ) );
    }

    @Override
    protected void updateImpl( ContractPeriod contractPeriod )
        throws SQLException
    {
        Objects.requireNonNull( contractPeriod, "contractPeriod must be not null" );

        List<String> fields = Arrays.asList( "contract_id", "date_from", "date_to", "generate_event", "user_id", "job_id" );
        try( PreparedStatement ps = prepareStatement( contractPeriod, fields ) )
        {
            int index = 1;
            ps.setInt( index++, contractPeriod.getContractId() );
            ps.setTimestamp( index++, TimeUtils.convertDateToTimestamp( contractPeriod.getPeriod().getDateFrom() ) );
            ps.setTimestamp( index++, TimeUtils.convertDateToTimestamp( contractPeriod.getPeriod().getDateTo() ) );
            // The reverse of getFromRS. Sent counts only when generate is set, so generate=false
            // with sent=true is stored as 0 and reads back with both flags false.
            ps.setInt( index++, contractPeriod.isGenerateCloseEvent() ? contractPeriod.isSentCloseEvent() ? 2 : 1 : 0 );
            ps.setInt( index++, contractPeriod.getUserId() );
            ps.setLong( index++, contractPeriod.getJobId() );

            // index is now 7, the first parameter position after the six bound fields, and it is
            // handed to executeUpdate together with the statement.
            executeUpdate( contractPeriod, index, ps );
        }
    }

    public List<ContractPeriod> getContractPeriodList( long period )
        throws SQLException
    {
        List<ContractPeriod> list = new ArrayList<>();

        String query = "SELECT * FROM " + tableName + " WHERE date_to < ? AND generate_event=1";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            // period is a number of seconds added to the current time. For example, 3600 selects
            // pending periods whose date_to falls before one hour from now, and a negative value
            // moves the bound into the past.
            ps.setTimestamp( 1, Timestamp.valueOf( LocalDateTime.now().plusSeconds( period ) ) );
            try( ResultSet resultSet = ps.executeQuery() )
            {
                while( resultSet.next() )
                {
                    list.add( getFromRS( resultSet ) );
                }
            }
        }

        return list;
    }

    public void deleteForContract( int contractId )
        throws SQLException
    {
        // Removes every period of the contract in one statement; a contract with no rows simply
        // updates nothing.
        final String query = "DELETE FROM " + tableName + " WHERE contract_id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, contractId );
            ps.executeUpdate();
        }
    }
}
