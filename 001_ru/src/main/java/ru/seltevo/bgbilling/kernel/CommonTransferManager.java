package ru.seltevo.bgbilling.kernel;

import org.w3c.dom.Document;

import ru.seltevo.common.Utils;

/**
 * Общие проверки обмена с сервером биллинга.
 */
public class CommonTransferManager
{
	/**
	 * Ответ сделан для этого запроса: корневой элемент несёт атрибут digest - MD5 (UTF-8)
	 * случайной строки, отправленной с запросом. Ответ без него не принимается.
	 */
	public static boolean checkAnswer( Document doc, String randomBytes )
	{
		// Case is ignored in the comparison. A null document or null random string fails before
		// any digest is computed.
		return doc != null && randomBytes != null
			&& Utils.getDigest( randomBytes, "UTF-8" ).equalsIgnoreCase( doc.getDocumentElement().getAttribute( "digest" ) );
	}
}
