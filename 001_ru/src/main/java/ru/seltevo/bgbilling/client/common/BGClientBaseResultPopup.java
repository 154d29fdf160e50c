/*
 * A popup menu base with a BorderLayout, the text-field background colour and a size tied to the
 * main client frame, from which subclasses fetch a ContractService through the client context.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Optional;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import ru.seltevo.bgbilling.client.BGClient;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;

public class BGClientBaseResultPopup
    extends JPopupMenu
{
    protected Color bgColor;

    private ClientContext clientContext;

    private ContractService contractService;

    public BGClientBaseResultPopup(ClientContext clientContext)
    {
        this.clientContext = clientContext;

        // The look-and-feel colour is copied into a plain Color by its RGB value.
        this.bgColor = new Color(((ColorUIResource) UIManager.getDefaults().getColor("TextField.background")).getRGB());

        Dimension dimension = BGClient.getFrame().getSize();

        setLayout(new BorderLayout());
        setBackground(bgColor);
        // Example: a 1600x1000 frame gives an 800x600 popup.
        setPreferredSize(new Dimension(dimension.width - 800, dimension.height - 400));
    }

    protected ContractService getContractService()
    {
        // Fetched from the client context on first use and cached; a null result is not cached, so
        // the next call asks again.
        return Optional.ofNullable(contractService).orElseGet(() -> contractService = clientContext.getPort(ContractService.class));
    }
}
