package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import java.util.stream.Stream;

/**
 * Тип параметра договора: код типа и таблица, в которой хранятся значения параметров этого типа
 * (у разделителя значений нет).
 */
public enum ContractParameterPrefType
{
    /**
     * getType maps these codes back to constants, so each code must stay unique.
     */
    TYPE_TEXT( 1, "contract_parameter_type_1" ),
    TYPE_ADDRESS( 2, "contract_parameter_type_2" ),
    TYPE_EMAIL( 3, "contract_parameter_type_3" ),
    TYPE_SERVICE( 4, "contract_parameter_type_4" ),
    TYPE_FLAG( 5, "contract_parameter_type_5" ),
    TYPE_DATE( 6, "contract_parameter_type_6" ),
    TYPE_LIST( 7, "contract_parameter_type_7" ),
    TYPE_CONTRACT( 8, "contract_parameter_type_8" ),
    TYPE_PHONE( 9, "contract_parameter_type_phone" ),
    /**
     * This is the only constant without a table, so getTableName returns null here.
     */
    TYPE_SEPARATOR( 10, null ),
    TYPE_MULTILIST( 11, "contract_parameter_type_multilist_item" );

    private final int id;
    private final String tableName;

    ContractParameterPrefType( int id, String tableName )
    {
        this.id = id;
        this.tableName = tableName;
    }

    public int getId()
    {
        return id;
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * Returns null for an unknown type id.
     */
    public static ContractParameterPrefType getType( int id )
    {
        // This is a linear scan over values(). Codes are unique, so the first match is the only
        // one. A code outside 1..11, such as 0 or 12, gives null.
        return Stream.of( values() ).filter( a -> a.getId() == id ).findFirst().orElse( null );
    }
}
