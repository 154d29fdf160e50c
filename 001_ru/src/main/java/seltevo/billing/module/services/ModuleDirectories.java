package seltevo.billing.module.services;

import javax.swing.JComboBox;

import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import seltevo.billing.module.tariff.directory.ModuleTariffDirectory;

/**
 * Справочники модуля экрана (пункт меню на каждый модуль): тарифы модуля.
 */
public class ModuleDirectories
	extends ServiceModuleDirectories
{
	@Override
	protected void addDirs( JComboBox<Directory> comboBox )
	{
		// каждое обновление (setData) заменяет справочник новым, загруженным заново
		comboBox.removeAllItems();
		ModuleTariffDirectory tariffs = new ModuleTariffDirectory();
		tariffs.setName( "Тарифы модуля" );
		// Fills the new directory for this panel's module only.
		tariffs.init( getModuleId() );
		comboBox.addItem( tariffs );
	}
}
