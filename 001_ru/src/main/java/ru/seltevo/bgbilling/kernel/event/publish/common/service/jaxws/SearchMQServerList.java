/*
 * JAXB request wrapper for the searchMQServerList operation. Its only content is a Page element
 * that JAXB binds through the field. The page is handed on unchanged to the search call.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/",
    name = "searchMQServerList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "searchMQServerList",
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/")
public class SearchMQServerList {

    /**
     * Unlike the int-id wrappers, this reference field stays null when the request carries no page
     * element.
     */
    @XmlElement(namespace = "", name = "page")
    private Page page;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
