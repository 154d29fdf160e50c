package ru.seltevo.bgbilling.kernel.event.events;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Запрос списка карточек договора. Обработчики получают тот же изменяемый список и могут
 * добавлять в него карточки или удалять их.
 */
public class GetContractCardsListEvent
    extends Event
{
    private final List<ContractCard> cards;

    protected GetContractCardsListEvent()
    {
        cards = null;
    }

    public GetContractCardsListEvent( final int userId, final int contractId, final List<ContractCard> cards )
    {
        super( 0, contractId, userId );
        // The list is kept by reference, so handler edits reach the caller's list. An unmodifiable
        // list would make additions throw.
        this.cards = cards;
    }

    public List<ContractCard> getCards()
    {
        return cards;
    }
}
