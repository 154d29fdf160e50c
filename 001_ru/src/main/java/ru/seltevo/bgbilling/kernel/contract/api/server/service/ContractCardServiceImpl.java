/*
 * Serves contract cards. Cards are set up as numbered setup entries contractcard.1, contractcard.2
 * and so on, and each entry holds an id, a title and an optional group part. contractCardList
 * reads these entries, keeps those that match the contract's groups, and announces the result
 * through a GetContractCardsListEvent. contractCardExport checks the requested card against that
 * list, then renders the contract's XML through the card's stylesheet into a Base64 PDF.
 * contractCardXml builds the contract XML using per-card settings under the prefix
 * contractcard.<key>. contractCardXsl returns a card's stylesheet text from the working directory
 * or the class path.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.contract.bean.ContractUtils;

import jakarta.jws.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.GetContractCardsListEvent;
import ru.seltevo.common.FOUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Контракт. Сервис для работы с карточкой контракта.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService")
public class ContractCardServiceImpl
    extends AbstractService
    implements ContractCardService
{
    /**
     * Entries are read from contractcard.1 upward, and reading stops at the first index with no
     * value, so a gap in the numbering ends the list. With a contractId of zero or below, no
     * contract is loaded and every entry with at least two parts is kept.
     */
    @Override
    public List<ContractCard> contractCardList(int contractId)
        throws BGException
    {
        List<ContractCard> cards = new ArrayList<>();
        // Starts as a non-null empty string only so that the loop condition holds before the first
        // lookup.
        String card = "";
        Contract contract = contractId > 0 ? getContract(contractId) : null;
        for (int i = 1; card != null; i++) {
            card = getSetup().get("contractcard." + i, null);
            if (card != null) {
                // The limit of 3 keeps any further colons inside the third part, so "a.xsl:Main
                // card:1,2" splits into id "a.xsl", title "Main card" and groups "1,2". An entry
                // without a colon gives one part and is skipped, but the loop still goes on to the
                // next index.
                String[] arr = card.split(":", 3);
                if (arr.length > 1) {
                    // An entry is kept when there is no contract, when it has no group part, or
                    // when the contract's group bits share at least one bit with the mask built
                    // from the group part.
                    if ((contract == null) || (arr.length <= 2) || (contract.getGroups() & Utils.enumToMask(arr[2])) != 0) {
                        ContractCard contractCard = new ContractCard();
                        // Only the id is trimmed; the title keeps any surrounding spaces.
                        contractCard.setId(arr[0].trim());
                        contractCard.setTitle(arr[1]);
                        cards.add(contractCard);
                    }
                }
            }
        }

        // The event carries the user id, the contract id and the list collected above. The method
        // returns a new list holding that list's elements after the request returns.
        GetContractCardsListEvent event = new GetContractCardsListEvent(userId, contractId, cards);
        event = EventProcessor.getInstance().request(event);
        return new ArrayList<>(cards);
    }

    @Override
    public FileDto contractCardExport(int contractId, String contractCardId)
        throws BGException
    {
        return tryReturn(() -> {
            // The card id must be one of those contractCardList returns for this contract. A card
            // hidden by the group filter, or absent from setup, fails with
            // BGIllegalArgumentException.
            List<ContractCard> contractCardList = contractCardList(contractId);
            boolean exists = false;
            for (ContractCard contractCard : contractCardList) {
                if (contractCard.getId().equals(contractCardId)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                throw new BGIllegalArgumentException();
            }

            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            dFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
            Document document = docBuilder.newDocument();
            // The card element gets a user child with the caller's id. The contract XML, written
            // through a stream writer on DOMResult(card), lands inside card, and only after that
            // is card attached as the document root.
            Element card = document.createElement("card");
            Element user = XMLUtils.createElement(card, "user");
            user.setAttribute("id", String.valueOf(userId));
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            XMLStreamWriter w = factory.createXMLStreamWriter(new DOMResult(card));
            new ContractUtils(getConnection()).addContractXML(contractId, w, true);
            document.appendChild(card);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
            // The card id is passed to XSLManager as the stylesheet name. FOUtils renders the
            // result as PDF into the in-memory buffer, which starts at 10000 bytes and grows as
            // needed.
            XSLManager.getInstance().transform(new DOMSource(document), contractCardId, FOUtils.renderSAXResult(baos, "application/pdf"));
            baos.flush();

            // The PDF bytes are returned as Base64 text under the fixed file name export.pdf,
            // whatever the card.
            final FileDto contractCardDto = new FileDto().setContentType("application/pdf").setFileName("export.pdf")
                .setData(Base64.getEncoder().encodeToString(baos.toByteArray()));
            return contractCardDto;
        });
    }

    @Override
    public String contractCardXml(int contractId, String contractCardKey, String contentType)
        throws BGException
    {
        return tryReturn(() -> {
            final Document doc = XMLUtils.newDocument();
            Element rootNode = XMLUtils.createElement(doc, "data");
            // The root element data carries xslt="contract.xsl" and a user child with the caller's
            // id, and the contract XML is written inside it.
            rootNode.setAttribute("xslt", "contract.xsl");
            XMLUtils.createElement(rootNode, "user").setAttribute("id", String.valueOf(userId));
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            XMLStreamWriter xmlStreamWriter = factory.createXMLStreamWriter(new DOMResult(rootNode));

            // A null or empty key gives the prefix contractcard, so settings are read as
            // contractcard.withParams. Key "2" gives contractcard.2.withParams, and so on.
            final String prefix = "contractcard" + ((contractCardKey != null) && !contractCardKey.isEmpty() ? "." + contractCardKey : "");

            // получить настройки
            final boolean withParams = getSetup().getBoolean(prefix + ".withParams", true);
            final boolean addSub = getSetup().getBoolean(prefix + ".addSub", false);
            final boolean addSuper = getSetup().getBoolean(prefix + ".addSuper", false);
            // Unset keys default to withParams true and to addSub, addSuper and addCustomer false.
            // Each consist set comes from Utils.toIntegerSet, which receives null when its key is
            // missing.
            final Set<Integer> xmlContractConsist = Utils.toIntegerSet(getSetup().get(prefix + ".xmlContractConsist", null));
            final Set<Integer> xmlModulesConsist = Utils.toIntegerSet(getSetup().get(prefix + ".xmlModulesConsist", null));
            final Set<Integer> xmlPluginConsist = Utils.toIntegerSet(getSetup().get(prefix + ".xmlPluginConsist", null));

            if (getSetup().getBoolean(prefix + ".addCustomer", false)) {
                // When addCustomer is on, 10 is added to the contract-consist set before it is
                // passed on, alongside any ids already configured.
                xmlContractConsist.add(10);
            }

            new ContractUtils(getConnection()).addContractXML(contractId, xmlStreamWriter, withParams, addSub, addSuper,
                xmlContractConsist, xmlModulesConsist, xmlPluginConsist);

            // The result is the serialized data element, not a separate document wrapper.
            return XMLUtils.serializeToString(rootNode, true);
        });
    }

    @Override
    public String contractCardXsl(String type)
        throws BGException
    {
        return tryReturn(() -> {
            // The value is "file:title[:groups]"; the stylesheet is the first part.
            String value = getSetup().get("contractcard." + type);
            if (value != null) {
                String[] idTitle = value.split(":");
                if (idTitle.length >= 2) {
                    String file = idTitle[0];
                    // As for the export (XSLManager): the file webroot/xsl/<file> of the working
                    // directory if there is one, else the class-path resource /webroot/xsl/<file>.
                    Path path = Paths.get(new File("webroot").getAbsolutePath(), "xsl", file);
                    if (Files.exists(path)) {
                        // Files.readString decodes as UTF-8, the same charset used for the
                        // class-path resource below.
                        return Files.readString(path);
                    }
                    URL url = XSLManager.class.getResource("/webroot/xsl/" + file);
                    if (url != null) {
                        // try-with-resources closes the resource stream once all bytes have been
                        // read.
                        try (InputStream in = url.openStream()) {
                            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                    }
                }
            }
            // Reached when the setting is missing, when it has fewer than two parts, or when the
            // file exists neither on disk nor on the class path.
            return null;
        });
    }
}
