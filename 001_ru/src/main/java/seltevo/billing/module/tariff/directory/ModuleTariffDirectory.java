/*
 * Loads a read-only directory of id/title pairs for one module. loadDir fetches the list from the
 * server and rebuilds the inherited items collection, while adding and removing values do nothing.
 */
package seltevo.billing.module.tariff.directory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/** 
 * Справочник тарифов модуля; добавление и удаление значений не поддерживается.
 */
public class ModuleTariffDirectory extends DefaultDirectory
{
    @Override
	protected void loadDir(int moduleId)
    {
        items.clear();
        
        Request req = new Request()
            .setModule("tariff")
            .setAction("TreesWithModuleList")
            .setModuleId(moduleId);
        
        Document doc = getDoc(req);
        // This local NodeList shadows the inherited items field, so the directory is filled
        // through this.items below.
        NodeList items = doc.getElementsByTagName("item");
        int size = items.getLength();
        for(int i=0; i<size; i++)
        {
            Element item = (Element)items.item(i);
            
            IdTitle di = new IdTitle();
            // A missing or non-numeric id attribute becomes 0 and does not stop the load.
            di.setId( Utils.parseInt(item.getAttribute("id"), 0) );
            di.setTitle(item.getAttribute("title"));
                                        
            this.items.add(di);
        }
    }

    @Override
    public int addValue(String value)
    {
        // Always returns -1 without sending any request, so nothing is stored.
        return -1;
    }

    @Override
    public void removeValue(int code)
    {
    }
}
