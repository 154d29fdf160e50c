/*
 * Serves the tariff option web service. It stores option definitions together with their
 * activation modes. For a contract and a date, it works out which options are enabled, and it
 * filters options and contract options for the web cabinet. It hands contract option activation,
 * deactivation, reactivation and deletion to an activation manager. Each DAO and manager sits in a
 * field that is null until its getter first builds it on getConnection() and caches it, so all
 * methods of one instance share it. In tariffOptionListAvailable, options flow from the catalog
 * through tariff, label and web filters that set the enable flag, then through an event whose
 * handlers may replace the list, and finally through result filtering and attachment of activation
 * modes.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.service;

import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.PersonalTariffManager;
import ru.seltevo.bgbilling.kernel.contract.label.server.dao.ContractLabelDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionActivateManager;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.TariffOptionActivateModeDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.TariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.TariffOptionListAvailableEvent;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * The annotation publishes this class as the implementation of the TariffOptionService web-service
 * interface, so every public method here is a remote operation.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService" )
public class TariffOptionServiceImpl
    extends AbstractService
    implements TariffOptionService
{
    /**
     * These six fields stay null until the matching private getter first runs; after that the
     * cached instance is reused for the life of this service object.
     */
    private TariffOptionDao tariffOptionDao;
    private ContractLabelDao contractLabelManager;
    private PersonalTariffManager personalTariffManager;
    private ContractTariffOptionDao contractTariffOptionDao;
    private TariffOptionActivateModeDao tariffOptionActivateModeDao;
    private ContractTariffOptionActivateManager contractTariffOptionActivateManager;

    @Override
    public TariffOption tariffOptionGet( int id ) throws BGException
    {
        // The lambda must yield a TariffOption, so setActivateModeList returns the option it was
        // called on; the modes are loaded by option id with a null date.
        return tryReturn( () -> getTariffOptionDao().get( id ).setActivateModeList( getTariffOptionActivateModeDao().getOptionActivateModeList( id, null ) ) );
    }

    @Override
    public List<IdTitle> tariffOptionTitles( String groupId, boolean showNoUsed ) throws BGException
    {
        // The same catalog query as tariffOptionList, with each option reduced to an IdTitle.
        return tryReturn( () -> getTariffOptionDao().list( groupId, showNoUsed ).stream().map( IdTitle::toIdTitle ).toList() );
    }

    @Override
    public List<TariffOption> tariffOptionList( String groupId, boolean showNoUsed ) throws BGException
    {
        return tryReturn( () -> getTariffOptionDao().list( groupId, showNoUsed ) );
    }

    @Override
    public List<TariffOption> tariffOptionListAvailable( int contractId, Date date, List<ContractTariffOption> currentContractOptionList, boolean onlyAvailable, boolean web, boolean showNoUsed )
        throws BGException
    {
        return tryReturn( () -> {
            Date onDate = date;
            List<ContractTariffOption> contractOptionList = currentContractOptionList;
            // A contract id of zero or less is rejected before any query runs.
            if( contractId <= 0 )
            {
                throw new BGIllegalArgumentException();
            }
            if( onDate == null )
            {
                // A missing date means the current moment, and that moment is used for every
                // date-dependent query below.
                onDate = new Date();
            }

            // The first key defaults to the second, and the second defaults to false. When the
            // result is true, every current contract option, including a caller-supplied list, is
            // ignored, so nothing counts as already activated. When it is false, a caller list is
            // used as given, even if empty, and the DAO is queried only when the list is null.
            if( getSetup().getBoolean( "tariffOption.dontCheckOnActivateAlreadyActivated", getSetup().getBoolean( "allow.parallel.option.activate", false ) ) )
            {
                contractOptionList = new ArrayList<>();
            }
            else if( contractOptionList == null )
            {
                contractOptionList = getContractTariffOptionDao().list( contractId, onDate );
            }

            // This list is changed in place below, by removeAll and setEnable, and then handed to
            // the event.
            List<TariffOption> fullOptionList = getTariffOptionDao().list( onDate );

            // удаляем подключенные
            Set<TariffOption> currentOptionSet = new HashSet<>();
            for( ContractTariffOption cto : contractOptionList )
            {
                // Each entry carries only an option id; removeAll relies on TariffOption's equals
                // and hashCode to match these against the full catalog entries.
                currentOptionSet.add( new TariffOption().setId( cto.getOptionId() ) );
            }

            if( onlyAvailable )
            {
                fullOptionList.removeAll( currentOptionSet );
            }

            // идентификаторы тарифов, действующих на контракт
            Set<Integer> tariffIds = new HashSet<>();
            {
                // сами тарифы
                ContractTariffDao contractTariffDao = new ContractTariffDao( getConnection() );
                // ContractTariffDao is built fresh on each call rather than cached like the other
                // DAOs, and it takes a LocalDate instead of a Date.
                LocalDate localDate = TimeUtils.convertDateToLocalDate( onDate );
                for( ContractTariff contractTariff : contractTariffDao.list( contractId, localDate ) )
                {
                    tariffIds.add( contractTariff.getTariffPlanId() );
                }

                // родительские персональные тарифы
                tariffIds.addAll( getPersonalTariffManager().getParentTreeTariffIds( contractId, onDate ) );
            }
            // получаем идентификаторы меток контракта
            List<Integer> labelsOnContract = getContractLabelManager().getContractLabelIds( contractId );
            // фильтруем опции по тарифам, отключаем неподходящие (т.е. не входящие в список тарифов вышеуказанных)
            for( TariffOption option : fullOptionList )
            {
                // Unused options are never enabled here; their enable flag keeps whatever value
                // the DAO loaded.
                if( option.isNoUsed() )
                {
                    continue;
                }

                // если есть пересечения тарифов, то фильтруем метки
                if( CollectionUtils.intersection( option.getTariffIdSet(), tariffIds ).size() != 0 )
                {
                    // проверяем на подходящие метки договора
                    if( Utils.notEmptyCollection( labelsOnContract ) && Utils.notEmptyCollection( option.getContractLabels() ) )
                    {
                        // The label rule applies only when both the contract and the option have
                        // labels; otherwise a tariff match alone is enough. A match must be a
                        // label id greater than zero, because -1 stands for none found. Example:
                        // option labels [3, 7] and contract labels [7] give 7, which is above
                        // zero, so the option is allowed.
                        boolean allowOptionForContract = option.getContractLabels().stream().filter( labelId -> labelsOnContract.stream().anyMatch( labelId::equals ) ).findAny().orElse( -1 ) > 0;
                        if( allowOptionForContract == false )
                        {
                            continue;
                        }
                    }
                }
                else
                {
                    // нет пересечений тарифов - пропускаем
                    continue;
                }

                // если для действий web-кабинета
                if( web )
                {
                    // Options hidden for the web are left unenabled when web is true and are never
                    // touched when it is false.
                    if( option.isHideForWeb() )
                    {
                        continue;
                    }
                    // проверяем на группы контрактов
                    if( option.getHideForContractGroupsMode() == 0 )
                    {
                        // In mode 0 the hide list blocks the option if any listed label is on the
                        // contract. Example: hide list [5] and contract labels [2, 5] match 5, so
                        // the option stays disabled.
                        boolean hideThisLabel = option.getHideForContractLabels().stream().filter( labelId -> labelsOnContract.stream().anyMatch( labelId::equals ) ).findAny().orElse( -1 ) > 0;
                        if( hideThisLabel )
                        {
                            continue;
                        }
                    }
                    else
                    {
                        // если на договоре есть не все метки из списка, то опция недоступна
                        if( labelsOnContract.containsAll( option.getHideForContractLabels() ) == false )
                        {
                            // In any other mode the list works as a requirement: the contract must
                            // carry every listed label. Example: list [2, 5] and contract labels
                            // [2] fail containsAll, so the option is skipped. An empty list always
                            // passes.
                            continue;
                        }
                    }
                }

                // Only options that passed every filter reach this line; the flag is set but never
                // cleared.
                option.setEnable( true );
            }

            //event
            Contract contract = getContract( contractId );
            // Event handlers receive the tariff ids, the current options and the flags, and the
            // list they return replaces the computed one; userId comes from the inherited service
            // state.
            TariffOptionListAvailableEvent event = EventProcessor.getInstance().request( new TariffOptionListAvailableEvent( contractId, userId, onDate, contract, tariffIds, contractOptionList, onlyAvailable, web, fullOptionList ) );
            fullOptionList = event.getTariffOptionList();

            List<TariffOption> result;
            if( onlyAvailable )
            {
                // In the only-available mode the result keeps just the enabled options, so options
                // that were already connected were removed earlier as well.
                result = new ArrayList<>();
                for( TariffOption option : fullOptionList )
                {
                    if( option.isEnable() )
                    {
                        result.add( option );
                    }
                }
            }
            else
            {
                // Otherwise disabled options are returned too, so callers can read their enable
                // flag. Unused ones are dropped unless showNoUsed is set, and that filtered branch
                // returns an unmodifiable list from Stream.toList.
                result = showNoUsed ? fullOptionList : fullOptionList.stream().filter( a -> !a.isNoUsed() ).toList();
            }

            // получаем список режимов активации
            for( TariffOption o : result )
            {
                // One DAO query per returned option attaches the activation modes valid on the
                // chosen date.
                o.setActivateModeList( getTariffOptionActivateModeDao().getOptionActivateModeList( o.getId(), onDate ) );
            }
            return result;
        } );
    }

    @Override
    public List<TariffOption> tariffOptionWebList( int contractId, Date date, List<TariffOption> fullOptionList ) throws BGException
    {
        return tryReturn( () -> {
            List<TariffOption> optionList = fullOptionList;
            // A null or empty caller list falls back to the catalog for the given date. Unlike
            // tariffOptionListAvailable, a null date is not replaced here, and no tariff or enable
            // checks are applied.
            if( optionList == null || optionList.size() == 0 )
            {
                optionList = getTariffOptionDao().list( date );
            }
            // получаем идентификаторы меток контракта
            List<Integer> labelsOnContract = getContractLabelManager().getContractLabelIds( contractId );

            // отбираем опции, не скрытые для web-кабинета
            List<TariffOption> result = new ArrayList<>();
            for( TariffOption option : optionList )
            {
                if( option.isHideForWeb() )
                {
                    continue;
                }
                // проверяем на группы контрактов
                if( option.getHideForContractGroupsMode() == 0 )
                {
                    // This is the same mode-0 rule as in tariffOptionListAvailable: any hide label
                    // present on the contract hides the option.
                    boolean hideThisOption = option.getHideForContractLabels().stream().filter( labelId -> labelsOnContract.stream().anyMatch( labelId::equals ) ).findAny().orElse( -1 ) > 0;
                    if( hideThisOption )
                    {
                        continue;
                    }
                }
                else
                {
                    // если на договоре есть не все метки из списка, то опция недоступна
                    if( labelsOnContract.containsAll( option.getHideForContractLabels() ) == false )
                    {
                        // In every other mode the option is kept only when the contract carries
                        // all of its listed labels.
                        continue;
                    }
                }
                result.add( option );
            }
            return result;
        } );
    }

    @Override
    public void tariffOptionUpdate( TariffOption option ) throws BGException
    {
        tryCall( () -> {
            // The option row is written first, then its activation mode list is replaced with the
            // one the option carries.
            getTariffOptionDao().update( option );
            // обновляем список режимов активации
            getTariffOptionActivateModeDao().updateTariffOptionActivateModeList( option.getId(), option.getActivateModeList() );
        } );
    }

    @Override
    public void tariffOptionDelete( int id ) throws BGException
    {
        tryCall( () -> {
            List<TariffOptionActivateMode> modeList = Collections.emptyList();
            // удаляем опцию и освобождаем от режимов активации
            getTariffOptionDao().delete( id );
            // Passing an empty mode list detaches every activation mode from the deleted option
            // id.
            getTariffOptionActivateModeDao().updateTariffOptionActivateModeList( id, modeList );
        } );
    }

    @Override
    public List<TariffOptionActivateMode> tariffOptionActivateModeList( int optionId, Date date ) throws BGException
    {
        // This method is not wrapped in tryReturn, so the argument exception and any DAO exception
        // reach the caller directly.
        if( optionId <= 0 )
        {
            throw new BGIllegalArgumentException();
        }
        return getTariffOptionActivateModeDao().getOptionActivateModeList( optionId, date );
    }

    @Override
    public TariffOptionActivateMode tariffOptionActivateModeGet( int optionId, int modeId ) throws BGException
    {
        // Reuses tariffOptionGet, so the modes come from the null-date query. The search is
        // linear, and null is returned when no mode has modeId.
        TariffOption tariffOption = tariffOptionGet( optionId );
        List<TariffOptionActivateMode> list = tariffOption.getActivateModeList();
        TariffOptionActivateMode mode = null;
        for( TariffOptionActivateMode activateMode : list )
        {
            if( activateMode.getId() == modeId )
            {
                mode = activateMode;
                break;
            }
        }
        return mode;
    }

    @Override
    public List<ContractTariffOption> contractTariffOptionList( int contractId, Date date ) throws BGException
    {
        return tryReturn( () -> getContractTariffOptionDao().list( contractId, date ) );
    }

    @Override
    public List<ContractTariffOption> contractTariffOptionListWeb( int contractId, Date date, List<ContractTariffOption> list ) throws BGException
    {
        // A null or empty list is replaced by the contract's options on the date; the parameter
        // itself is reassigned.
        if( list == null || list.size() == 0 )
        {
            list = contractTariffOptionList( contractId, date );
        }

        // запрещенные к отображению опции нужно удалить
        List<TariffOption> visibleOptions = tariffOptionWebList( contractId, date, null );
        Set<Integer> visibleOptionIds = new HashSet<>();
        for( TariffOption option : visibleOptions )
        {
            visibleOptionIds.add( option.getId() );
        }

        // убираем опции не доступные к отображению
        List<ContractTariffOption> result = new ArrayList<>();
        // The caller's order is kept; only options whose catalog id is visible survive.
        for( ContractTariffOption option : list )
        {
            if( visibleOptionIds.contains( option.getOptionId() ) )
            {
                result.add( option );
            }
        }
        return result;
    }

    @Override
    public void contractTariffOptionActivate( ContractTariffOptionData contractTariffOptionData ) throws BGException
    {
        // Uses the same manager call as contractTariffOptionActivateWhithSum but discards its int
        // result; this service and the current userId are passed in.
        tryCall( () -> getContractTariffOptionActivateManager().activateOptionWhithSumAndPeriod( this, userId, contractTariffOptionData ) );
    }

    @Override
    public int contractTariffOptionActivateWhithSum( ContractTariffOptionData contractTariffOptionData ) throws BGException
    {
        return tryReturn( () -> getContractTariffOptionActivateManager().activateOptionWhithSumAndPeriod( this, userId, contractTariffOptionData ) );
    }

    @Override
    public void contractTariffOptionDeactivate( int contractId, int contractOptionId ) throws BGException
    {
        // Deactivation, reactivation and deletion all pass the inherited userId so the manager can
        // attribute the change.
        tryCall( () -> getContractTariffOptionActivateManager().deactivateOption( userId, contractId, contractOptionId ) );
    }

    @Override
    public void contractTariffOptionReactivate( int contractId, int contractOptionId ) throws BGException
    {
        tryCall( () -> getContractTariffOptionActivateManager().reactivateOption( userId, contractId, contractOptionId ) );
    }

    @Override
    public List<ContractTariffOption> contractTariffOptionHistory( int contractId, Date date, boolean web ) throws BGException
    {
        return tryReturn( () -> {
            // When web is set, the history goes through the web visibility filter. An empty
            // history makes that filter load the contract's option list for the date instead.
            List<ContractTariffOption> result = getContractTariffOptionDao().list( contractId, date, true, true );
            if( web )
            {
                result = contractTariffOptionListWeb( contractId, date, result );
            }
            return result;
        } );
    }

    @Override
    public void contractTariffOptionDelete( int contractId, int id, boolean customer ) throws BGException
    {
        tryCall( () -> getContractTariffOptionActivateManager().deleteOption( userId, contractId, id, customer ) );
    }

    @Override
    public String configOption() throws BGException
    {
        JSONArray array = new JSONArray();
        ParameterMap moduleSetup = getSetup();
        // Reports a single setting, read with a plain false default and without the
        // allow.parallel.option.activate fallback that tariffOptionListAvailable uses.
        JSONObject jsonObject = new JSONObject().put( "name", "tariffOption.dontCheckOnActivateAlreadyActivated" ).put( "value", moduleSetup.getBoolean( "tariffOption.dontCheckOnActivateAlreadyActivated", false ) );
        array.put( jsonObject );
        return array.toString();
    }

    private TariffOptionDao getTariffOptionDao()
    {
        // The assignment inside orElseGet runs only while the field is null, so the first call
        // creates and stores the DAO and later calls return the stored one.
        return Optional.ofNullable( tariffOptionDao ).orElseGet( () -> tariffOptionDao = new TariffOptionDao( getConnection() ) );
    }

    private ContractLabelDao getContractLabelManager()
    {
        return Optional.ofNullable( contractLabelManager ).orElseGet( () -> contractLabelManager = new ContractLabelDao( getConnection() ) );
    }

    private PersonalTariffManager getPersonalTariffManager()
    {
        return Optional.ofNullable( personalTariffManager ).orElseGet( () -> personalTariffManager = new PersonalTariffManager( getConnection() ) );
    }

    private ContractTariffOptionDao getContractTariffOptionDao()
    {
        return Optional.ofNullable( contractTariffOptionDao ).orElseGet( () -> contractTariffOptionDao = new ContractTariffOptionDao( getConnection() ) );
    }

    private TariffOptionActivateModeDao getTariffOptionActivateModeDao()
    {
        return Optional.ofNullable( tariffOptionActivateModeDao ).orElseGet( () -> tariffOptionActivateModeDao = new TariffOptionActivateModeDao( getConnection() ) );
    }

    private ContractTariffOptionActivateManager getContractTariffOptionActivateManager()
    {
        return Optional.ofNullable( contractTariffOptionActivateManager ).orElseGet( () -> contractTariffOptionActivateManager = new ContractTariffOptionActivateManager( getConnection() ) );
    }
}
