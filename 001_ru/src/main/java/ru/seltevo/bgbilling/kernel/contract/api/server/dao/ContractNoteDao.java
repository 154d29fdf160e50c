/*
 * Stores free-text notes on contracts in contract_comment, each tied to a contract by cid and
 * flagged visibled for the customer. Rows become ContractNote objects through getFromRS. Saving
 * goes through the base class's statement building, with the note fields bound in a fixed order.
 * The remaining methods read, count, export as XML or delete every note of one contract.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.xml.stream.XMLStreamWriter;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class ContractNoteDao
	extends AbstractIdDao<ContractNote>
{
	public ContractNoteDao(Connection con)
	{
		super(con, "contract_comment");
	}
	
	@Override
	protected ContractNote getFromRS(ResultSet rs)
		throws SQLException
	{
		return new ContractNote()
			.setId(rs.getInt("id"))
			.setContractId(rs.getInt("cid"))
			.setDateTime(TimeUtils.convertTimestampToLocalDateTime(rs.getTimestamp("dt")))
			.setUserId(rs.getInt("uid"))
			.setTitle(rs.getString("subject"))
			.setComment(rs.getString("comment"))
			.setVisible(rs.getBoolean("visibled"));
	}
	
	@Override
	protected void updateImpl(ContractNote contractNote)
		throws SQLException
	{
		Objects.requireNonNull(contractNote, "contractNote must be not null");
		// The setters below follow this list one for one. Afterwards index is 7, the next free
		// parameter, and executeUpdate receives it.
		List<String> fields = Arrays.asList("subject", "comment", "uid", "visibled", "dt", "cid");

		try (PreparedStatement ps = prepareStatement(contractNote, fields))
		{
			int index = 1;
			ps.setString(index++, contractNote.getTitle());
			ps.setString(index++, contractNote.getComment());
			ps.setInt(index++, contractNote.getUserId());
			ps.setBoolean(index++, contractNote.isVisible());
			// A note with no time set is stamped with the current local time.
			ps.setObject(index++,  contractNote.getDateTime() == null ? LocalDateTime.now() : contractNote.getDateTime());
			ps.setInt(index++, contractNote.getContractId());
			
			executeUpdate(contractNote, index, ps);
		}
	}

	public List<ContractNote> list(int contractId, boolean onlyForCustomer)
		throws SQLException
	{
		// Notes come back newest first; onlyForCustomer adds visibled=true so only visible notes
		// are returned.
		return list("cid=? " + (onlyForCustomer ? " AND visibled=true" : ""), "dt DESC", contractId);
	}

	public void resultSetToXML(XMLStreamWriter xmlStreamWriter, final int contractId)
		throws Exception
	{
		// Only these four columns are exported; id, cid and visibled are left out of the XML.
		String query = "SELECT uid, subject, comment, dt FROM " + tableName + " WHERE cid=?";
		try (PreparedStatement ps = con.prepareStatement(query);)
		{
			int index = 1;
			ps.setInt(index++, contractId);
						
			try (ResultSet rs = ps.executeQuery();)
			{
				ServerUtils.resultSetToXML(rs, xmlStreamWriter, tableName);
			}
		}
	}

	public int getContractNoteCount(final int contractId)
		throws SQLException
	{
		int result = 0;
		String query = "SELECT count(*) FROM contract_comment WHERE cid=?";
		try (PreparedStatement ps = con.prepareStatement(query);)
		{
			ps.setInt(1, contractId);
			try (ResultSet rs = ps.executeQuery();)
			{
				// COUNT(*) always yields one row, so result stays 0 only when the contract has no
				// notes.
				while (rs.next())
				{
					result = rs.getInt(1);
				}
			}
		}

		return result;
	}

	public void deleteForContract(int contractId)
		throws SQLException
	{
		// Removes every note of the contract in one statement, whatever its visibility.
		String query = "DELETE FROM " + tableName + " WHERE cid=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;

			ps.setInt(index++, contractId);

			ps.executeUpdate();
		}
	}
}
