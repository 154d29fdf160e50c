/*
 * A titled panel showing how the number given by the panel's id has been used by contracts. The
 * data is fetched with the NumberResourceUseHistory action and shown in a ResourceTable.
 */
package seltevo.billing.module.admin.resource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;

/**
 * История использования номера (код - setId) договорами: действие NumberResourceUseHistory.
 */
public class NumberResourceUseHistory
	extends BGPanel
{
	private final ResourceTable table = new ResourceTable();

	public NumberResourceUseHistory()
	{
		super( new BorderLayout() );
		setBorder( new BGTitleBorder( " История использования " ) );
		// Columns come from the table description with id number_resource_use in moduleDoc. If
		// moduleDoc is null here, no columns are set and the rows added later have no cells.
		table.setHeader( rb_name, moduleDoc, "number_resource_use" );
		JScrollPane scroll = new JScrollPane( table );
		scroll.setPreferredSize( new Dimension( 400, 150 ) );
		add( scroll, BorderLayout.CENTER );
	}

	@Override
	public void setData()
	{
		Document doc = getDocument( new Request().setModule( module ).setModuleId( getModuleId() ).setAction( "NumberResourceUseHistory" ).setAttribute( "id", getId() ) );
		// If the status is bad, the previous rows stay in place.
		if( ClientUtils.checkStatus( doc ) )
		{
			table.setData( doc );
		}
	}
}
