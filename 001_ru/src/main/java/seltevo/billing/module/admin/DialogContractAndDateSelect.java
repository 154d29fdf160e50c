/*
 * Adds a date field below the contract selection dialog's content and exposes the entered date as
 * text.
 */
package seltevo.billing.module.admin;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import ru.seltevo.bgbilling.client.common.BGControlPanelDateNoB;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.common.client.DialogContractSelect;

/**
 * Выбор одного из открытых договоров (кроме contractId) и даты.
 */
public class DialogContractAndDateSelect
	extends DialogContractSelect
{
	private BGControlPanelDateNoB date;

	public DialogContractAndDateSelect( int contractId )
	{
		super( true, true, contractId );
	}

	@Override
	protected void jbInit( boolean singleSelect, boolean okCancel )
	{
		super.jbInit( singleSelect, okCancel );
		date = new BGControlPanelDateNoB();
		date.setBorder( new BGTitleBorder( " Дата " ) );
		// The field sits in grid row 1 and stretches horizontally only (weightx 1, weighty 0), so
		// extra height goes to the other rows.
		add( date, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
	}

	/**
	 * Дата как dd.MM.yyyy или пустая строка.
	 */
	public String getDateString()
	{
		// The date field is created in jbInit, so this works only after jbInit has run.
		return date.getDateString();
	}
}
