/*
 * Base extension for finding address data in a backend module. A subclass is built with a module
 * id, receives a database connection through init, and then overrides findAddressByNumber to fill
 * in an AddressData. The base lookup returns an AddressData with only default values, so callers
 * see find=false and contractId=-1 unless a subclass sets them. The helper methods read address
 * parameter ids from Setup using the same keys as FiasConfigUtil. getHouseGuid maps a house id to
 * the guid stored in the fias_house_map table. AddressData is a non-static inner class, so
 * creating one needs a LocationFinder instance.
 */
package ru.seltevo.bgbilling.kernel.module.common.extension.fias;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.kernel.module.common.extension.DefaultClassExtension;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Класс - интерфейс для расширений, предназначенных для получения информации
 * об адресе бекенда.
 * Например, по номеру контракта получить информацию дома/квартиры.
 *
 */
public class LocationFinder extends DefaultClassExtension {
    
    /**
     * Текущий коннект к базе.
     */
    protected Connection con = null;
    
    /**
     * @param moduleId идентификатор модуля бекенда. 
     */
    public LocationFinder (int moduleId)
    {
        super (moduleId);
    }

    public void init (Connection con)
    {
        // Must be called before getHouseGuid, because con starts as null and getHouseGuid uses it
        // directly. The connection is only stored here; it is neither opened nor closed.
        this.con = con;
    }

    public AddressData findAddressByNumber( String number )
    {
        // Default result with every field at its initial value; a subclass replaces this with a
        // real lookup keyed by the number.
        return new AddressData();
    }
    
    protected int getAddressPid( boolean fisic )
    {
        // Reads the same keys as FiasConfigUtil.getAddressPid and returns -1 when the key is not
        // configured.
        if(fisic)
        {
            return Setup.getSetup().getInt( "find.location.address.fisic.pid", -1 );
        }
        else
        {
            return Setup.getSetup().getInt( "find.location.address.uric.pid", -1 );
        }
    }

    protected int getObjectAddressPid()
    {
        // Returns -1 when the key is absent.
        return Setup.getSetup().getInt( "find.location.address.object.pid", -1 );
    }

    protected String getHouseGuid( int houseId )
    {
        String result = "";
        try (Statement st = con.createStatement() )
        {
            String query;
            // MySQL SHOW TABLES query. An empty result means the table does not exist, so "" is
            // returned before the SELECT can fail.
            query = "show tables like 'fias_house_map'";
            try (ResultSet rs = st.executeQuery( query ))
            {
                if(rs.next()==false)
                {
                    return result;
                }
            }
            // если пришли на этот момент, значит все ок и таблица в базе найдена
            query = "SELECT houseguid FROM fias_house_map WHERE id=?";
            try (PreparedStatement ps = con.prepareStatement( query ))
            {

                // houseId is bound as a statement parameter rather than joined into the SQL text.
                ps.setInt( 1, houseId );
                try (ResultSet rs = ps.executeQuery())
                {
                    // Only the first matching row is read. If no row matches, result stays "".
                    if(rs.next())
                    {
                        result = rs.getString( 1 );
                    }
                }
            }
        }
        catch (SQLException e)
        {
            // On an SQL error the stack trace is printed and "" is returned, so callers cannot
            // tell an error apart from a missing mapping.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Вспомогательный класс для возврата информации из расширения.
     *
     */
    public class AddressData
    {
        /**
         * The defaults -1 and false mark "not found". The string fields start as "" rather than
         * null.
         */
        private int contractId = -1;
        private boolean find = false;
        private String deviceId = "";
        private String houseId = "";
        private String houseGuid = "";
        private String entrance = "";
        private String level = "";
        private String room = "";

        public String getDeviceId()
        {
            return this.deviceId;
        }

        public void setDeviceId( String deviceId )
        {
            this.deviceId = deviceId;
        }

        public String getHouseId()
        {
            return this.houseId;
        }

        public void setHouseId( String houseId )
        {
            this.houseId = houseId;
        }

        public boolean isFind()
        {
            return this.find;
        }

        public void setFind( boolean find )
        {
            this.find = find;
        }

        public String getHouseGuid()
        {
            return this.houseGuid;
        }

        public String getEntrance()
        {
            return this.entrance;
        }

        public void setEntrance( String entrance )
        {
            this.entrance = entrance;
        }

        public String getLevel()
        {
            return this.level;
        }

        public void setLevel( String level )
        {
            this.level = level;
        }

        public String getRoom()
        {
            return this.room;
        }

        public void setRoom( String room )
        {
            this.room = room;
        }

        public void setHouseGuid( String houseGuid )
        {
            this.houseGuid = houseGuid;
        }

        public int getContractId()
        {
            return contractId;
        }

        public void setContractId( int contractId )
        {
            this.contractId = contractId;
        }        

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            // Builds comma-separated key=value pairs in field order. A fresh instance gives
            // "contractId=-1,find=false,deviceId=,houseId=,..." with the remaining fields empty.
            sb.append("contractId=").append(this.contractId);
            sb.append(",find=").append(this.find);
            sb.append(",deviceId=").append(this.deviceId);
            sb.append(",houseId=").append(this.houseId);
            sb.append(",houseGuid=").append(this.houseGuid);
            sb.append(",entrance=").append(this.entrance);
            sb.append(",level=").append(this.level);
            sb.append(",room=").append(this.room);
            return sb.toString();
        }
        
        
    }
}
