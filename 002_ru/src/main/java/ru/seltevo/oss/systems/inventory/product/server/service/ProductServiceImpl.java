/*
 * Serves the activation modes of product specifications as a web service. Its one method builds a
 * ProductSpecActivationModeDao on the connection from AbstractService and returns that DAO's list,
 * running the call through the inherited tryReturn.
 */
package ru.seltevo.oss.systems.inventory.product.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductSpecActivationModeDao;

@WebService( endpointInterface = "ru.seltevo.oss.systems.inventory.product.common.service.ProductService" )
public class ProductServiceImpl
    extends AbstractService
    implements ProductService
{
    @Override
    public List<ProductSpecActivationMode> productSpecActivationModeList()
        throws BGException
    {
        // A new DAO is built on each call, so this class keeps no state between requests.
        return tryReturn(() -> new ProductSpecActivationModeDao(getConnection()).list());
    }
}
