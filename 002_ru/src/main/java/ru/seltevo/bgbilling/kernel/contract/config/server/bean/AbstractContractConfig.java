/*
 * Reads and writes per-contract key/value settings in contract_module_config or
 * contract_plugin_config, scoped to one module or plugin id. The table name passed in decides the
 * id column: module_id for the module table and plugin_id for any other table, and every query
 * repeats that choice. Single-key get, upsert and delete take a contract id and a key.
 * deleteForContract clears all of a contract's rows whatever the scoped id. A paged search and a
 * distinct-key listing support browsing; the search fills a SearchResult's list and record count
 * with two queries that share one parameter binder.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.dao.AbstractDaoConstant;
import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Subclasses fix the table and the module or plugin id. Passing a contract id of zero or below
 * turns get, update and delete into no-ops.
 */
public abstract class AbstractContractConfig extends AbstractDaoConstant {
	
	protected static final String TABLE_CONTRACT_MODULE_CONFIG = "contract_module_config";
	 protected static final String TABLE_CONTRACT_PLUGIN_CONFIG = "contract_plugin_config";
	 /**
	  * Id of the module or plugin whose rows this instance sees; it is bound as a parameter of
	  * every scoped query except deleteForContract.
	  */
	 private int configId = 0;	 
	
	 protected AbstractContractConfig(String table, Connection con, int configId ) {
		 super(con, table, 0);
		 this.configId=configId;
		 // Sort map for getSQLOrder in the search: the sort names key and value resolve to the
		 // columns of the same names.
		 fields = new HashMap<>();
		 fields.put("key", "key");
	     fields.put("value", "value");
	 }
	 
	public String get(int contractId, String key) throws SQLException {
	        return get(contractId, key, null);
	  }
	    
	public String get(int contractId, String key, String defaultValue) throws SQLException {
		return get(contractId, configId, key, defaultValue);
	}
	    
	/**
	 * Returns defaultValue when contractId is zero or below, key is null, or no row matches. If
	 * several rows match, the loop keeps the last one read.
	 */
	private String get(int contractId, int configId, String key, String defaultValue) throws SQLException {
	        String value = defaultValue;
	        if (contractId > 0 && key != null) {
	        	// The column prefix follows the table: module_id for contract_module_config,
	        	// plugin_id otherwise. key is backquoted because KEY is a reserved word in MySQL.
	        	String query = "SELECT value FROM " + tableName + " WHERE contract_id=? AND "
	        			+ (tableName.equals(TABLE_CONTRACT_MODULE_CONFIG) ? "module" : "plugin") + "_id=? AND `key`=?";
	            try (PreparedStatement ps = con.prepareStatement(query)) {
	                int index = 1;
	                ps.setInt(index++, contractId);
	                ps.setInt(index++, configId);
	                ps.setString(index++, key);
	                try (ResultSet resultSet = ps.executeQuery()) {
	                    while (resultSet.next()) {
	                        value = resultSet.getString(1);
	                    }
	                }
	            }
	        }
	        return value;
	    }
	    
	public void update(int contractId, String key, String value) throws SQLException {
		update(contractId, configId, key, value);
	}
	    
	private void update(int contractId, int configId, String key, String value) throws SQLException {
	        // A null value is never written, so update cannot store null. In that case, and for a
	        // non-positive contract id or a null key, the call does nothing.
	        if (contractId > 0 && key != null && value != null) {
	        	// When the insert hits a unique key, the existing row's value is replaced instead.
	        	// That is why value is bound twice, as parameters 4 and 5.
	        	String query = "INSERT INTO " + tableName + "(`contract_id`, `"
	        		+ (tableName.equals(TABLE_CONTRACT_MODULE_CONFIG) ? "module" : "plugin") + "_id`, `key`, `value` ) VALUES ( ?, ?, ?, ? ) ON DUPLICATE KEY UPDATE `value`=?";
	            try (PreparedStatement psUpdate = con.prepareStatement(query)) {
	                int index = 1;
	                psUpdate.setInt(index++, contractId);
	                psUpdate.setInt(index++, configId);
	                psUpdate.setString(index++, key);
	                psUpdate.setString(index++, value);
	                psUpdate.setString(index++, value);
	                psUpdate.executeUpdate();
	            }
	        }
	    }
	    
	public void delete(int contractId, String key) throws SQLException {
		 delete(contractId, configId, key);
	}
	    
	private void delete(int contractId, int configId, String key) throws SQLException {
	 	if (contractId > 0 && key != null) {
	            String query = "DELETE FROM " + tableName + " WHERE contract_id=? AND "
	            	+ (tableName.equals(TABLE_CONTRACT_MODULE_CONFIG) ? "`module" : "`plugin") + "_id`=? AND `key`=?";
	            try (PreparedStatement psDelete = con.prepareStatement(query)) {
	                int index = 1;
	                psDelete.setInt(index++, contractId);
	                psDelete.setInt(index++, configId);
	                psDelete.setString(index++, key);
	                psDelete.executeUpdate();
	            }
	        }
	}
	    
	public void deleteForContract(int contractId) throws SQLException {
	        // Removes every row of the contract in this table across all module or plugin ids, not
	        // only configId. contractId is not checked here.
	        String query = "DELETE FROM " + tableName + " WHERE contract_id=?";
	        try (PreparedStatement ps = con.prepareStatement(query)) {
	            ps.setInt(1, contractId);
	            ps.executeUpdate();
	        }
	 }
	
	public void searchContractModuleConfig(SearchResult<ContractModuleConfig> searchResult, String contractTitle, List<String> keys) throws Exception {
		
		Page page = searchResult.getPage();
        String[] sort = searchResult.getSort();
        List<ContractModuleConfig> list = searchResult.getList();
        
        // Optional filters are built as text with one ? per item, so setSearchParameters can bind
        // them in the same order. For example, keys [a, b] give AND `key` IN ( ?,? ).
        String keysWhere = "";
        if ( Utils.notEmptyCollection( keys ) ) {
        	keysWhere = " AND `key` IN ( " + keys.stream().map( a -> "?" ).collect( Collectors.joining( "," ) ) + " )";
        }
        String contractTitleWhere = Utils.notBlankString( contractTitle )? " AND c.title LIKE ?" : "";
        	
       // The LEFT JOIN keeps config rows that have no contract row; their contractTitle comes back
       // null. Sort order and the page's LIMIT are appended only here, not to the count query.
       String query ="SELECT `contract_id`, `key`, `value`, c.title AS contractTitle "
		   		+ "FROM "+tableName+" AS v "
		   		+ "LEFT JOIN contract AS c ON c.id=v.contract_id "
		   		+ "WHERE "+(tableName.equals(TABLE_CONTRACT_MODULE_CONFIG) ? "module" : "plugin")+"_id=?" + keysWhere + contractTitleWhere
		   		+ getSQLOrder( sort, fields ) + Page.toSqlLimit(page)  ;
       try (PreparedStatement psDataSelect = con.prepareStatement(query)) {
	    	   setSearchParameters(psDataSelect, contractTitle, keys);
	            try (ResultSet rs = psDataSelect.executeQuery()) {
	                while (rs.next()) {
	                    ContractModuleConfig contractModuleConfig = new ContractModuleConfig()
	                    		.setContractId(rs.getInt("contract_id"))
	                    		.setContractTitle(rs.getString("contractTitle"))
	                            .setKey(rs.getString("key"))
	                            .setValue(rs.getString("value"));
	                    list.add(contractModuleConfig);
	                }
	            }
	        }
	        	
       // Same FROM and WHERE as the data query but without order or limit, so the count covers
       // every match and the page can size itself.
       String countQuery = "SELECT COUNT(*) FROM " + tableName + " AS v LEFT JOIN contract AS c ON c.id=v.contract_id WHERE "
	    	   + (tableName.equals(TABLE_CONTRACT_MODULE_CONFIG) ? "module" : "plugin") + "_id=?" + keysWhere + contractTitleWhere;
	        try (PreparedStatement psCountSelect = con.prepareStatement(countQuery)) {
	        	setSearchParameters(psCountSelect, contractTitle, keys);		                
	            try (ResultSet rs = psCountSelect.executeQuery()) {
	                while (rs.next()) {
	                    Page.setRecordCount(page, rs.getInt(1));
	                }
	            }
	        }

	}
	
	/**
	 * Binding order must match the WHERE text: id first, then one string per key, then the title
	 * pattern. For example, keys [a, b] and title x bind configId, a, b, %x% at positions 1 to 4.
	 */
	private void setSearchParameters(PreparedStatement ps, String contractTitle, List<String> keys) throws SQLException {
		int index = 1;
		 ps.setInt(index++, configId);
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                ps.setString(index++, key);
            }
        }
        if (Utils.notBlankString(contractTitle)) {
            // Wrapping the title in % lets LIKE match it anywhere inside the contract title.
            ps.setString(index++, "%" + contractTitle + "%");

        }
    }
	
	/**
	 * Lists each key used by this module or plugin across all contracts, once each, in ascending
	 * order; returns an empty list when there are none.
	 */
	public List<String> getKeyList() throws SQLException {
		List<String> keyList = new ArrayList<>();
		  String query="SELECT DISTINCT `key`"+					   
				   " FROM "+tableName+" WHERE "+(tableName.equals(TABLE_CONTRACT_MODULE_CONFIG) ? "module" : "plugin")+"_id=? ORDER BY `key`";
		  try (PreparedStatement psKeySelect = con.prepareStatement(query)) {
			  int index = 1;
              psKeySelect.setInt(index++, configId);
              try (ResultSet rs = psKeySelect.executeQuery()) {
	                while (rs.next()) {
	                    keyList.add(rs.getString(1));
	                }
	            }
	        }
		  return keyList;
	}
}
