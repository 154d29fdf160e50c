package seltevo.billing.server.admin.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.PaymentTypeDao;
import ru.seltevo.common.model.IdTitle;

/**
 * Менеджер типов начислений и платежей. 
 * Получить список типов платежей по фильтру и т.п.
 */
@Deprecated
public class PaymentAndChargeTypeManager
{
	private Connection con;
	
	PaymentTypeDao paymentTypeDao;
	
	ChargeTypeDao chargeTypeDao;
	
	/**
	 * Признак доступности или скрытости названий типов платежей / начислений в списке типов.
	 */
	public static final int FLAG_EDITABLE = 0;
	
	public static final int FLAG_NOTEDITABLE = 1;
	
	/**
	 * Значение ветвь в дереве
	 */
	public static final int TYPE_BRANCH = 1;
	
	/**
	 * Значение лист в дереве
	 */
	public static final int TYPE_LEAF = 0;
	
	/**
	 * Конструктор класса
	 * @param con
	 */
	public PaymentAndChargeTypeManager(Connection con)
	{
		this.con = con;
		paymentTypeDao = new PaymentTypeDao(con);
		chargeTypeDao = new ChargeTypeDao(con);
	}
	
	/**
	 * Получить список всех типов платежей / начислений, представленных в виде карты (Map), где ключом является идентификатор (ID), 
	 * а значением – заголовок (title).
	 */
	protected Map<String, String> getPaymentOrChargeTypes(int mode) throws SQLException
	{
		Map<String, String> result = new HashMap<>();

		// Mode 0 reads payment types; any other value reads charge types. The table name is chosen
		// from two fixed literals, so no caller text reaches the SQL.
		String tableName = (mode == 0 ? "contract_payment_types" : "contract_charge_types"); 
		String query = "SELECT id, title FROM " + tableName;

		try (PreparedStatement ps = con.prepareStatement(query)) {
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Ids are stored as strings, so callers must look up by the id's text form. A
					// duplicate id keeps the last title read.
					result.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return result;
	}
	
	/**
	 * Получить список типов начислений, доступных к редактированию / скрытых.
	 */
    public List<IdTitle> getChargeTypes(Integer flag) throws SQLException
	{
    	List<IdTitle> list = new ArrayList<>();

    	// Only group 0 is listed, so types in other groups never appear in this list.
    	list.addAll(this.getChargeTypes(flag, 0));

    	return list;
	}

	/**
	 * Получить список типов начислений.
	 * @param flag
	 * @param type
	 * @return
	 */
    public List<ChargeType> getChargeTypes(Integer flag, Integer type) {
        try {
            // Any DAO failure is printed and turned into an empty list, so callers cannot tell an
            // error from having no types.
            return chargeTypeDao.list(flag, type, false);

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();

        }
    }
	
	/**
	 * Получить список типов платежей, доступных к редактированию / скрытых.
	 */
    public List<IdTitle> getPaymentTypes(Integer flag) throws SQLException
	{
    	List<IdTitle> list = new ArrayList<>();

    	list.addAll(this.getPaymentTypes(flag, 0));

    	return list;
	}

	/**
	 * Получить список типов платежей.
	 * @param flag показатель принадлежности платежа.
	 * @param type тип (группа) платежей.
	 * @return
	 */
	public List<PaymentType> getPaymentTypes(Integer flag, Integer type) throws SQLException {
        try {
            // Errors are swallowed here as well, so the declared SQLException is never thrown from
            // this body.
            return paymentTypeDao.list(flag, type);

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();

        }
    }

	/**
	 * Получить заголовок (title) начисления по его идентификатору.
	 * @param chid
	 * @return
	 */
	public String getChargeTitleById(int chid) {
        try {
            ChargeType chargeType = chargeTypeDao.get(chid);

            // An unknown id or a DAO error both end in the catch and give an empty title rather
            // than an exception.
            return chargeType.getTitle();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

	/**
	 * Получить заголовок (title) начисления по его идентификатору.
	 */
	@Deprecated
	public String getChargeTitleByID(int chid) throws SQLException {
		return getChargeTitleById(chid);
	}

	/**
	 * Получить заголовок платежа по его ID
	 * @param pid
	 * @return Заголовок 
	 * @throws SQLException
	 */
	public String getPaymentTitleById(int pid) throws SQLException {
        try {
            PaymentType paymentType = paymentTypeDao.get(pid);

            // An unknown id and a lookup failure both return an empty string, so an empty title
            // does not mean the type exists.
            return paymentType.getTitle();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

	/**
	 * Получить заголовок платежа по его ID
	 */
	@Deprecated
    public String getPaymentTitleByID(int pid) throws SQLException
	{
		return getPaymentTitleById(pid);
	}
	
	public boolean isPaymentTypeExists(int id)
	{
		String findSQL = "SELECT id FROM contract_payment_types WHERE id = ?";

		try (PreparedStatement ps = con.prepareStatement(findSQL))
		{
			ps.setInt(1, id);

			try (ResultSet rs = ps.executeQuery()) {
				// Only whether at least one row exists matters. A query error is reported as "does
				// not exist".
				return rs.next();
			}
		}
		catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
