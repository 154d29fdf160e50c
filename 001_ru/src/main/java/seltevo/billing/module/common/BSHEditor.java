package seltevo.billing.module.common;

import ru.seltevo.common.client.BGConfigEditor;

/**
 * Редактор текста скрипта BeanShell.
 */
public class BSHEditor
	extends BGConfigEditor
{}
