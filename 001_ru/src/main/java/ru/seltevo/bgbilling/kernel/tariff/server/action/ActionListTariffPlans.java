/*
 * Answers a request for a page of tariff plans as XML. Request parameters go into a
 * TariffPlanSearchParameters, and TariffPlanDao fills a SearchResult bound to the request's Page.
 * When contractCount is requested, a second DAO call fetches contract counts for exactly the plans
 * on that page. Each plan then becomes an item element under a tariffPlans node, and the page
 * attributes are written on that node last.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.action;

import seltevo.billing.server.ActionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class ActionListTariffPlans
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        // The request parameter is named showUsed, not showActual; when it is absent, 2 is passed
        // on to setShowActual.
        final int showActual = getIntParameter( "showUsed", 2 );

        final List<Integer> moduleId = Utils.toIntegerList( getParameter( "moduleId" ) );
        final List<Integer> labelIds = Utils.toIntegerList( getParameter( "labelIds" ) );
        final boolean contractCount = getBooleanParameter( "contractCount", false );

        Page page = getPage();
        // The page size always comes from pageSize and replaces whatever getPage() set; a missing
        // parameter gives -1.
        page.setPageSize( getIntParameter( "pageSize", -1 ) );

        // Stays null unless contractCount is true; the item loop reads it only under the same
        // flag, so it is never dereferenced while null.
        Map<Integer, TariffPlanDao.TariffPlanCounts> countMap = null;
        SearchResult<TariffPlan> searchResult = new SearchResult<TariffPlan>(page);
        TariffPlanDao tariffPlanManager = new TariffPlanDao( con );
        TariffPlanSearchParameters searchParameters = new TariffPlanSearchParameters()
            .setLabelIds( labelIds )
            .setModuleIds( moduleId )
            .setShowActual( showActual )
            .setTitleMask( getParameter( "titleMask" ) );
        tariffPlanManager.searchTariffPlans( searchResult, searchParameters );

        if ( contractCount )
        {
            // Ids come from the result already limited to the current page, so counts are fetched
            // only for the plans being listed.
            List<Integer> tariffIds = new ArrayList<Integer>();
            for( TariffPlan tariff : searchResult.getList() )
            {
                tariffIds.add( tariff.getId() );
            }
            countMap = tariffPlanManager.getTariffContractCount( tariffIds );
        }

        Element tariffPalnList = createElement( rootNode, "tariffPlans" );
        for( TariffPlan tariff : searchResult.getList() )
        {
            Element item = createElement( tariffPalnList, "item" );
            item.setAttribute( "id", String.valueOf( tariff.getId() ) );
            item.setAttribute( "title", tariff.getTitle() );
            if ( contractCount )
            {
                TariffPlanDao.TariffPlanCounts counts = countMap.get( tariff.getId() );
                // A plan absent from countMap gets no count attributes at all, rather than zeros.
                if ( counts != null )
                {
                    item.setAttribute( "countChild", counts.countChild.toString() );
                    item.setAttribute( "countActive", counts.countActive.toString() );
                    item.setAttribute( "countAll", counts.countAll.toString() );
                }
            }
            item.setAttribute( "comment", tariff.getComment() );
        }
        setPageAttribute( tariffPalnList, page );
    }
}
