/*
 * Lists a contract's objects as list/item entries (id, title), ordered by pos and then id, for the
 * contract given by getContractId. When showAll is false, only objects whose date1..date2 range
 * covers the current date are kept, plus the object currentObjectId, so a value already chosen
 * stays selectable after it has expired.
 */
package seltevo.billing.server.contract.object.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

import seltevo.billing.server.contract.action.base.ActionBase;

/**
 * Объекты договора cid для выбора в панелях услуг: list с пунктами item (id, title) по порядку
 * объектов. showAll=false - только объекты, действующие сегодня, и объект currentObjectId.
 */
public class ActionContractObjectList
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        boolean showAll = getBooleanParameter( "showAll", false );
        int currentObjectId = getIntParameter( "currentObjectId", 0 );

        // The OR id=? sits inside the parentheses together with the date checks, so cid=? still
        // limits the current object to this contract; a NULL date1 or date2 means that side is
        // open.
        String query = "SELECT id, title FROM object WHERE cid=?"
            + (showAll ? "" : " AND ((date1 IS NULL OR date1<=CURDATE()) AND (date2 IS NULL OR date2>=CURDATE()) OR id=?)")
            + " ORDER BY pos, id";

        Element list = createElement( rootNode, "list" );
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, getContractId() );
            if( !showAll )
            {
                // The second placeholder exists only in the filtered query; with showAll true the
                // SQL has a single parameter, so it is bound only here.
                ps.setInt( 2, currentObjectId );
            }
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    addListItem( list, rs.getInt( 1 ), rs.getString( 2 ) );
                }
            }
        }
    }
}
