/*
 * Builds the reference data for a contract search form as XML. Enabled contract groups go under
 * "filters". Cities and streets each get a list headed by a placeholder item with id 0. Contract
 * parameter attributes and object parameters are grouped into "parameters" elements, one per type.
 * Their pt attribute is prefixed "c" or "o" so the two families stay apart.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ObjectParamDao;

public class ActionOpenContract extends ActionBase {

    @Override
    public void doAction() throws Exception {
        Element filtersElement = createElement(rootNode, "filters");
        for(ContractGroup contractGroup : new ContractGroupDao(con).getEnableGroupList()) {
            addListItem(filtersElement, contractGroup.getId(), contractGroup.getTitle());
        }

        // The placeholder is created with a null parent and is placed first in the city list by
        // hand below.
        Element item = createElement(null, "item");
        item.setAttribute("id", "0");
        item.setAttribute("title", "-----------");

        String query = "SELECT id, title FROM address_city ORDER BY pos, title";
        Element cities = this.buildListItem(query, "cities");

        // insertBefore needs an existing first child. On an empty city result the placeholder is
        // appended instead, so the list always has the placeholder.
        if(cities.hasChildNodes()) {
            cities.insertBefore(item, cities.getFirstChild());
        } else {
            cities.appendChild(item);
        }

        // A fresh element is needed because a DOM node can have only one parent. Reusing the first
        // would move it out of the city list.
        item = createElement(null, "item");
        item.setAttribute("id", "0");
        item.setAttribute("title", "-----------");

        query = "SELECT id, title FROM address_street ORDER BY title";
        Element streets = this.buildListItem(query, "streets");

        if(streets.hasChildNodes()) {
            streets.insertBefore(item, streets.getFirstChild());
        } else {
            streets.appendChild(item);
        }

        // параметры договоров
        ContractParameterGroupAttrDao groupAttrSeller = new ContractParameterGroupAttrDao(con);
        List<ContractParameterGroupAttr> attrs = groupAttrSeller.directoryItems();
        // Distinct types are collected first so one "parameters" element is created per type, and
        // each pass then filters the full attribute list. For example, attributes of types 1, 1
        // and 2 give pt="c1" with two items and pt="c2" with one. HashSet iteration fixes no order
        // for these elements.
        Set<Integer> typeSet = new HashSet<>();
        attrs.forEach(attr -> typeSet.add(attr.getType()));
        typeSet.forEach(type -> {
            Element parameters = createElement(rootNode, "parameters");
            parameters.setAttribute("pt", "c" + type);
            attrs.stream().filter(attr -> attr.getType() == type).forEach((attr) -> {
                Element item1 = createElement(parameters, "item");
                item1.setAttribute("id", String.valueOf(attr.getId()));
                item1.setAttribute("title", attr.getTitle());
            });
        });

        // Maps each pt value to its element, so object parameters of the same type share one
        // element whatever order the list comes in.
        Map<String, Element> paramHash = new HashMap<String, Element>();
        // параметры объектов
        for(ObjectParam param : new ObjectParamDao(con).getParamList()) {
            String type = "o" + String.valueOf(param.getTypeId());

            Element parameters = paramHash.get(type);
            if(parameters == null) {
                parameters = createElement(rootNode, "parameters");
                parameters.setAttribute("pt", type);

                paramHash.put(type, parameters);
            }

            item = createElement(parameters, "item");
            item.setAttribute("id", String.valueOf(param.getId()));
            item.setAttribute("title", param.getTitle());
        }
    }
}
