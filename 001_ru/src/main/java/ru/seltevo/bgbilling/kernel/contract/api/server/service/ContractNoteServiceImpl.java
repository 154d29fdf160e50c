/*
 * Serves contract notes as a web service through a ContractNoteDao created once after construction
 * on the service's connection. Each call that names a note also takes a contract id, and a note
 * stored under another contract is rejected with BGIllegalArgumentException. A note can therefore
 * be read, changed or removed only through its own contract.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractNoteDao;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService")
public class ContractNoteServiceImpl
    extends AbstractService
    implements ContractNoteService
{
    /**
     * Set in init; the methods assume init has already run.
     */
    private ContractNoteDao contractNoteDao;

    @PostConstruct
    void init()
    {
        contractNoteDao = new ContractNoteDao(getConnection());
    }

    @Override
    public List<ContractNote> contractNoteList(int contractId, boolean customer)
        throws BGException
    {
        return tryReturn(() -> contractNoteDao.list(contractId, customer));
    }

    @Override
    public void contractNoteDelete(int contractId, int id)
        throws BGException
    {
        tryCall(() -> {
            ContractNote cn = contractNoteDao.get(id);
            // A missing note is rejected the same way as one from another contract, so delete
            // never reaches the DAO in either case.
            if (cn == null || cn.getContractId() != contractId) {
                throw new BGIllegalArgumentException();
            }
            contractNoteDao.delete(id);
        });
    }

    @Override
    public int contractNoteUpdate(int contractId, ContractNote contractNote)
        throws BGException
    {
        if (contractNote == null) {
            throw new BGIllegalArgumentException("contractNotification");
        }
        // These checks run before tryReturn. The note's own contract id must be positive and equal
        // to the contractId argument.
        if (contractNote.getContractId() <= 0 || contractNote.getContractId() != contractId) {
            throw new BGIllegalArgumentException("contractId");
        }

        return tryReturn(() -> {
            // For an id above zero, a stored note must belong to the same contract. An id with no
            // stored note passes this check and goes on to update.
            if (contractNote.getId() > 0) {
                ContractNote existing = contractNoteDao.get(contractNote.getId());
                if (existing != null && existing.getContractId() != contractId) {
                    throw new BGIllegalArgumentException();
                }
            }
            // The caller's id replaces whatever user id came with the note.
            contractNote.setUserId(userId);
            contractNoteDao.update(contractNote);
            return contractNote.getId();
        });
    }

    @Override
    public ContractNote contractNoteGet(int contractId, int contractNoteId)
        throws BGException
    {
        return tryReturn(() -> {
            ContractNote cn = contractNoteDao.get(contractNoteId);
            // An absent note is returned as null rather than rejected.
            if (cn != null && cn.getContractId() != contractId) {
                throw new BGIllegalArgumentException();
            }
            return cn;
        });
    }
}
