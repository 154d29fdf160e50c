package ru.seltevo.bgbilling.client.common;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Панель форм, из которых видна одна: основная (список) или открытая форма редактирования.
 * Форма добавляется под своим именем (getName()).
 */
public class BGEditor
	extends JPanel
{
	private final CardLayout layout = new CardLayout();
	private final String mainForm;

	/**
	 * mainForm must equal the getName of the form shown by showMainForm.
	 */
	public BGEditor( String mainForm )
	{
		this.mainForm = mainForm;
		setLayout( layout );
	}

	public void addForm( JComponent form )
	{
		// CardLayout needs a String constraint, so a form without a name is rejected.
		add( form, form.getName() );
	}

	public void showForm( String name )
	{
		// An unknown name leaves the current form shown.
		layout.show( this, name );
	}

	public void showMainForm()
	{
		layout.show( this, mainForm );
	}
}
