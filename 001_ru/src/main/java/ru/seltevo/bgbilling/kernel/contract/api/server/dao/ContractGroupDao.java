/*
 * Reads and writes contract groups, a fixed set of slots with ids 0..62, where bit i of a
 * contract's gr column marks membership in group i. A slot with no stored row is filled in on read
 * as a disabled placeholder whose title carries the id as two digits, so directoryItems,
 * getGroupList(true) and get cover every slot. Saving tries an UPDATE first and falls back to an
 * INSERT. Deleting a group works on the contract table's bitmasks rather than on the group table,
 * and mask helpers pick groups out of a mask or count contracts per group.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;

public class ContractGroupDao
	extends AbstractDirectoryIdDao<ContractGroup>
{
	public ContractGroupDao(Connection con)
	{
		super(con, "contract_group", 0);
	}
	
	@Override
	protected ContractGroup getFromRS(ResultSet rs)
		throws SQLException
	{
		// Column enable is read as a boolean here, and updateImpl writes it back as 1 or 0.
		return new ContractGroup()
			.setId(rs.getInt("id"))
			.setTitle(rs.getString("title"))
			.setEnabled(rs.getBoolean("enable"))
			.setEditable(rs.getBoolean("editable"))
			.setComment(rs.getString("comment"));
	}

	@Override
	protected void updateImpl(ContractGroup contractGroup) throws SQLException
	{
		Objects.requireNonNull(contractGroup, "contractGroup must be not null");
		boolean updated = false;

		String query = "UPDATE " + tableName + " SET title=?, enable=?, editable=?, comment=? WHERE id=?";
		try (PreparedStatement ps = con.prepareStatement(query);)
		{
			ps.setString(1, contractGroup.getTitle());
			ps.setInt(2, contractGroup.isEnabled() ? 1 : 0);
			ps.setInt(3, contractGroup.isEditable() ? 1 : 0);
			ps.setString(4, contractGroup.getComment());
			ps.setInt(5, contractGroup.getId());
			// Any affected row ends the save; zero affected rows sends the group on to the INSERT
			// below.
			updated = ps.executeUpdate() > 0;
		}
		// A row is inserted only when the update touched nothing and the id is in 0..62, so an
		// out-of-range id is silently dropped rather than stored.
		if (!updated && contractGroup.getId() >= 0 && contractGroup.getId() < 63)
		{
			// MySQL-style INSERT ... SET binds the same values in the same order as the UPDATE,
			// with the explicit id last.
			query = "INSERT INTO " + tableName + " SET title=?, enable=?, editable=?, comment=?, id=?";
			try (PreparedStatement ps = con.prepareStatement(query);)
			{
				ps.setString(1, contractGroup.getTitle());
				ps.setInt(2, contractGroup.isEnabled() ? 1 : 0);
				ps.setInt(3, contractGroup.isEditable() ? 1 : 0);
				ps.setString(4, contractGroup.getComment());
				ps.setInt(5, contractGroup.getId());
				ps.executeUpdate();
			}
		}
	}

	@Override
	public List<ContractGroup> directoryItems()
		throws SQLException
	{
		// Loads every stored row with no filter or ordering, then indexes them by id so each slot
		// lookup below is a single map hit.
		List<ContractGroup> list = super.list(null, null);
		Map<Integer, ContractGroup> map = new HashMap<>();
		for (ContractGroup contractGroup : list)
		{
			map.put(contractGroup.getId(), contractGroup);
		}
		list = null;

		List<ContractGroup> result = new ArrayList<>(64);
		// Only ids 0..62 are listed, matching the ids the insert accepts; a stored group 63 never
		// appears here.
		for (int i = 0; i < 63; i++)
		{
			ContractGroup contractGroup = map.get(i);
			if (contractGroup == null)
			{
				// An empty slot becomes a disabled but editable placeholder whose title pads the
				// id to two digits, e.g. id 7 gives 07.
				contractGroup = new ContractGroup(i, "Группа " + String.format("%1$02d", i)).setEnabled(false).setEditable(true).setComment("");
			}
			result.add(contractGroup);
		}
		return result;
	}

	public List<ContractGroup> list(boolean all)
		throws SQLException
	{
		return list(all, "id");
	}
	
	public List<ContractGroup> list(boolean all, String order)
		throws SQLException
	{
		// With all set, every slot comes back in id order and the order argument is ignored.
		if (all)
		{
			return directoryItems();
		}
		// Если порядок не задан - сортировать по названию
		if (order == null)
		{
			order = "title";
		}
		// Only enabled rows are returned; the 1 binds the enable=? filter.
		return super.list("enable=?", order, 1);

	}
	
	@Override
	public int delete(int id)
		throws SQLException
	{
		int result = 0;
		// No group row is removed. For each contract whose gr has bit id set, XOR flips that bit
		// off, e.g. id 3 turns gr 10 (binary 1010) into 2. The WHERE clause leaves contracts
		// without the bit untouched, since XOR there would set it instead. The result is the
		// number of contracts changed.
		String query = "UPDATE contract SET gr=gr^(1<<?) WHERE (gr&(1<<?))>0";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, id);
			ps.setInt(index++, id);
			result = ps.executeUpdate();
		}

		return result;
	}
	
	@Override
	public ContractGroup getDirectoryItem(String title)
		throws SQLException
	{
		return get("title=?", title);
	}
	
	@Override
	public ContractGroup get(int id)
		throws SQLException
	{
		ContractGroup contractGroup = super.get(id);
		if (contractGroup != null)
		{
			return contractGroup;
		}
		// A missing id inside 0..62 gets the same disabled, editable placeholder as
		// directoryItems; outside that range null is returned.
		if (id >= 0 && id < 63)
		{
			contractGroup = new ContractGroup(id, "Группа " + String.format("%1$02d", id)).setEnabled(false).setEditable(true).setComment("");
		}
		return contractGroup;
	}
	
	public List<ContractGroup> getEnableGroupList()
		throws SQLException
	{
		List<ContractGroup> list = new ArrayList<>();
		// Only stored rows are checked, in title order, so a slot without a row is never counted
		// as enabled.
		List<ContractGroup> grList = getGroupList(false);
		for (ContractGroup contractGroup : grList)
		{
			if (contractGroup.isEnabled())
			{
				list.add(contractGroup);
			}
		}

		return list;
	}

	public List<ContractGroup> getGroupList()
		throws SQLException
	{
		return getGroupList(true);
	}

	public List<ContractGroup> getGroupList(boolean all)
		throws SQLException
	{
		List<ContractGroup> list = new ArrayList<>();
		// There is one slot per group id; when all is true, a row with an id outside 0..62 throws
		// ArrayIndexOutOfBoundsException.
		ContractGroup[] contractGroups = new ContractGroup[63];

		String query = "SELECT * FROM " + tableName + " ORDER BY title";
		try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery();)
		{
			while (rs.next())
			{
				ContractGroup contractGroup = new ContractGroup()
					.setId(rs.getInt("id"))
					.setTitle(rs.getString("title"))
					.setEnabled(rs.getBoolean("enable"))
					.setEditable(rs.getBoolean("editable"))
					.setComment(rs.getString("comment"));
				// With all false, the title order of the query is kept. With all true, rows are
				// placed by id and the order comes from the sort at the end.
				if (all)
				{
					contractGroups[contractGroup.getId()] = contractGroup;
				}
				else
				{
					list.add(contractGroup);
				}
			}
		}
		if (all)
		{
			for (int i = 0; i < 63; i++)
			{
				ContractGroup contractGroup = contractGroups[i];
				if (contractGroup == null)
				{
					// Unlike directoryItems and get, the placeholders built here are not editable.
					contractGroup = new ContractGroup()
						.setId(i)
						.setTitle("Группа " + String.format("%1$02d", i))
						.setEnabled(false)
						.setEditable(false)
						.setComment("");
					contractGroups[i] = contractGroup;
				}
			}
			for (ContractGroup contractGroup : contractGroups)
			{
				if (contractGroup != null)
				{
					list.add(contractGroup);
				}
			}
			// The final order is ContractGroup's own comparison, not the title order from SQL.
			Collections.sort(list);
		}
		return list;
	}

	public List<ContractGroup> getGroupList(long groupMask)
		throws SQLException
	{
		List<ContractGroup> list = new ArrayList<>();
		List<ContractGroup> all = getGroupList(false);
		for (ContractGroup contractGroup : all)
		{
			// Group i is kept when bit i of the mask is set, e.g. mask 5 (binary 101) keeps groups
			// 0 and 2; placeholder slots are never returned.
			if ((groupMask & (1L << contractGroup.getId())) > 0)
			{
				list.add(contractGroup);
			}
		}

		return list;
	}

	public Map<Integer, Integer> getStatMap()
		throws SQLException
	{
		Map<Integer, Integer> map = new HashMap<>();
		// Contracts are counted per distinct mask, and each mask is then split into its bits
		// below.
		String query = "SELECT gr, COUNT(*) FROM contract GROUP BY gr";
		try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery();)
		{
			long gr;
			int count;
			while (rs.next())
			{
				gr = rs.getLong(1);
				count = rs.getInt(2);
				int i = 0;
				// Walks the mask from bit 0 upward and adds the mask's contract count to every
				// group whose bit is set, e.g. gr 6 with 4 contracts adds 4 to groups 1 and 2. A
				// contract in several groups counts once in each, and a group with no contracts
				// gets no map entry.
				while (gr > 0)
				{
					if ((gr & 1) > 0)
					{
						Integer grCount = map.get(i);
						if (grCount == null)
						{
							grCount = 0;
						}
						grCount += count;
						map.put(i, grCount);
					}
					gr >>= 1;
					i++;
				}
			}
		}
		
		return map;
	}

	public boolean isEditable(int id)
		throws SQLException
	{
		// An id with no stored row is reported as editable; if several rows match, the last one
		// read wins.
		boolean result = true;
		String query = "SELECT editable FROM " + tableName + " WHERE id=?";
		try (PreparedStatement ps = con.prepareStatement(query);)
		{
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery();)
			{
				while (rs.next())
				{
					result = rs.getBoolean(1);
				}
			}
		}
		return result;
	}
}
