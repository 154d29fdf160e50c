/*
 * Server endpoint for ContractPatternService. Each method builds a DAO on getConnection() inside
 * tryReturn or tryCall, so any failure surfaces as the declared BGException path. The methods
 * cover named-number upkeep, a list of contract patterns limited by the caller's role domains,
 * lookup lists for parameter groups, comment patterns, tariffs and scripts, and create, read,
 * update and delete for sequences and generators. Sequence and generator calls are limited to the
 * CONTRACT type. Several lookup lists start with a synthetic entry of id 0 so clients can offer a
 * "none" or "default" choice.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.server.service;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterGroupNameDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractPatternNamedNumberDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractParameterData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractTariffData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.PatternData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.dao.ContractPatternDao;
import ru.seltevo.bgbilling.kernel.directory.api.server.dao.ContractCommentPatternDao;
import ru.seltevo.bgbilling.kernel.generator.common.bean.BGGenerator;
import ru.seltevo.bgbilling.kernel.generator.common.bean.enums.BGGeneratorType;
import ru.seltevo.bgbilling.kernel.generator.server.bean.BGGeneratorDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.script.server.dao.ScriptDao;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.BGSequence;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.enums.BGSequenceType;
import ru.seltevo.bgbilling.kernel.sequence.server.bean.BGSequenceDao;
import ru.seltevo.bgbilling.kernel.server.bean.enums.KernelSetupKeys;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffGroupDao;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService")
public class ContractPatternServiceImpl extends AbstractService implements ContractPatternService {

	@Override
	public List<ContractPatternNamedNumber> numedNumberPatternList() throws BGException {
		return tryReturn(() -> new ContractPatternNamedNumberDao(getConnection()).list());
	}

	@Override
	public void updateNamedNumber(ContractPatternNamedNumber namedNumber) throws BGException {
		tryCall(() -> new ContractPatternNamedNumberDao(getConnection()).update(namedNumber));
	}

	/**
	 * The DAO works out the next free index for the given title, and this method passes its value
	 * through unchanged.
	 */
	@Override
	public int getNextNamedNumberIndex(String title) throws BGException {
		return tryReturn(() -> new ContractPatternNamedNumberDao(getConnection()).getNextNamedNumberIndex(title));
	}

	@Override
	public void deleteNamedNumber(int id) throws BGException {
		tryCall(() -> new ContractPatternNamedNumberDao(getConnection()).delete(id));
	}

	@Override
	public List<ContractPatternInfo> contractPatternlist(String nondef) throws BGException {
		return tryReturn(() -> {
			List<ContractPatternInfo> patterns = new ArrayList<>();
			Set<Integer> domainIds = new HashSet<>();
			// Admins skip the domain collection, so their domainIds stay empty. A non-admin with
			// no role, or with a role that has no permission kits, also ends up with an empty set.
			// What an empty set means is left to getContractPatternList.
			if(!PermissionOfRoles.isAdmin(this.userId)) {
				Optional<Role> role = PermissionOfRoles.getRoleByUserId(this.userId);
				if(role.isPresent() && Utils.notEmptyCollection(role.get().getPermissionKits())) {
					List<PermissionKit> kits = role.get().getPermissionKits();

					Set<Integer> domainsInKits = new HashSet<>();
					for(PermissionKit kit : kits) {
						// Domain ids from all kits are merged into one set, so a domain granted by
						// two kits counts once.
						domainsInKits.addAll(kit.getDomenIds());
					}

					// The granted domains are widened to all their descendants, so a kit that
					// grants a parent domain also covers every child domain under it.
					domainIds.addAll(DomainRuntimeMap.getInstance().getAllDescendantDomainIds(domainsInKits));
				}
			}
			// добавим шаблон по-умолчанию
			if(nondef == null && Setup.getSetup().getBoolean(KernelSetupKeys.CONTRACT_TEMPLATE_DEFAULT_ENABLE)) {
				patterns.add(new ContractPatternInfo().setId(0).setTitle("По умолчанию").setPatternMode("").setTitlePattern(""));
			}
			// добавим существующие
			patterns.addAll(new ContractPatternDao(getConnection()).getContractPatternList(domainIds));
			return patterns;
		});
	}

	@Override
	public List<ContractParameterData> contractPatternContractParameterList(int contractPatternId) throws BGException {
		return tryReturn(() -> new ContractPatternDao(getConnection()).contractParameterDataList(contractPatternId));
	}

	@Override
	public List<KeyValue> contractParameterGroupList() throws BGException {
		return tryReturn(() -> {
			List<KeyValue> values = new ArrayList<>();
			ContractParameterGroupNameDao contractParameterGroupNameDao = new ContractParameterGroupNameDao(getConnection());
			// The id "0" entry is placed first, ahead of the named parameter groups from the DAO.
			values.add(new KeyValue("0", "По умолчанию (все параметры)"));
			values.addAll(contractParameterGroupNameDao.list().stream().map(a -> new KeyValue(String.valueOf(a.getId()), a.getTitle())).toList());
			return values;
		});
	}

	@Override
	public List<KeyValue> contractCommentPatternList() throws BGException {
		return tryReturn(() -> {
			List<KeyValue> values = new ArrayList<>();
			// Entry "0" carries the NO_SELECT text, so clients can choose no comment pattern.
			values.add(new KeyValue("0", KeyValue.NO_SELECT.getValue()));
			values.addAll(new ContractCommentPatternDao(getConnection()).getContractCommentPatternList().stream().map(a -> new KeyValue(String.valueOf(a.getId()), a.getTitle())).toList());
			return values;
		});
	}

	@Override
	public List<ContractTariffData> contractPatternTariffList(int contractPatternId) throws BGException {
		return tryReturn(() -> {
			ContractPattern contractPattern = new ContractPatternDao(getConnection()).getPattern(contractPatternId);
			// An unknown pattern id gives null rather than an empty list.
			if(contractPattern != null) {
				String tariffMode = contractPattern.getMasterTariffMode();
				switch (tariffMode) {
				// Only the "selectTariffFromGroup" mode builds a list; every other mode returns
				// null.
				case "selectTariffFromGroup":
					List<Integer> tariffGroupIds = contractPattern.getTariffGroupList();
					if(tariffGroupIds != null && !tariffGroupIds.isEmpty()) {
						// Only the first group is used: for groups [4, 7], plans come from group 4
						// alone.
						Integer tariffGroupId = tariffGroupIds.get(0);
						TariffGroup tariffGroup = context.getDirectory(TariffGroup.class, 0).getDirectoryItem(tariffGroupId);
						// Plans are kept only if the current moment falls within their date1 to
						// date2 range, and each result gets tariffGroupId 0. A group id missing
						// from the directory gives null.
						return tariffGroup == null ? null : tariffGroup.getPlanList().stream()
																					.filter(a -> TimeUtils.dateInRange(new Date(), a.getDate1(), a.getDate2()))
																					.map(a -> new ContractTariffData().setId(a.getId()).setTitle(a.getTitle()).setTariffGroupId(0)).toList();
					}
					// Reached when the pattern has no tariff groups, so control falls to the final
					// return null.
					break;
				case "selectTariffFromList":
					return null;
				default:
					return null;
				}
			}
			return null;
		});
	}

	@Override
	public List<IdTitle> contractPatterns(boolean showHidden) throws BGException {
		return tryReturn(() -> new ContractPatternDao(getConnection()).contractPatternTitles(showHidden));
	}

	@Override
	public PatternData patternDataGet() throws BGException {
		return tryReturn(() -> {
			PatternData patternData = new PatternData();

			// Tariff groups start with an id 0 entry that clients can show as "not set", followed
			// by the directory items.
			patternData.getTariffGroupList().add(new IdTitle(0, "<не установлена>"));
			patternData.getTariffGroupList().addAll(new TariffGroupDao(getConnection())
					.directoryItems().stream()
					.map(IdTitle::toIdTitle)
					.toList());

			patternData.setScriptList(new ScriptDao(getConnection()).getScriptList().stream().map(IdTitle::toIdTitle).toList());

			return patternData;
		});
	}

	@Override
	public List<BGSequence> patternSequenceList() throws BGException {
		// Only sequences of type CONTRACT are returned; sequences of other types stay hidden from
		// this service.
		return tryReturn(() -> new BGSequenceDao(getConnection()).list(BGSequenceType.CONTRACT));
	}

	@Override
	public List<IdTitle> patternSequenceTitles() throws BGException {
		return tryReturn(() -> new BGSequenceDao(getConnection()).list(BGSequenceType.CONTRACT).stream().map(IdTitle::toIdTitle).toList());
	}

	@Override
	public BGSequence patternSequenceGet(int sequenceId) throws BGException {
		return tryReturn(() -> new BGSequenceDao(getConnection()).get(sequenceId));
	}

	@Override
	public int patternSequenceUpdate(BGSequence sequence) throws BGException {
		return tryReturn(() -> {
			// A sequence of any other type is rejected with a message before anything is written.
			if(sequence.getSequenceType() != BGSequenceType.CONTRACT)
				throw new BGMessageException("BGSequenceType != CONTRACT");
			new BGSequenceDao(getConnection()).update(sequence);

			// Returns the bean's id as it stands after the DAO update.
			return sequence.getId();
		});
	}

	@Override
	public boolean patternSequenceDelete(int sequenceId) throws BGException {
		// True only when the DAO reports a count above zero, so an id that matches nothing returns
		// false.
		return tryReturn(() -> new BGSequenceDao(getConnection()).delete(sequenceId) > 0);
	}

	@Override
	public List<BGGenerator> patternGeneratorList() throws BGException {
		return tryReturn(() -> new BGGeneratorDao(getConnection()).list(BGGeneratorType.CONTRACT));
	}

	@Override
	public List<IdTitle> patternGeneratorTitles() throws BGException {
		return tryReturn(() -> new BGGeneratorDao(getConnection()).list(BGGeneratorType.CONTRACT)
																	.stream()
																	.map(a -> new IdTitle(a.getId(), a.getTitle() + " => " + a.getPattern()))
																	.toList());
	}

	@Override
	public BGGenerator patternGeneratorGet(int generatorId) throws BGException {
		return tryReturn(() -> new BGGeneratorDao(getConnection()).get(generatorId));
	}

	@Override
	public int patternGeneratorUpdate(BGGenerator generator) throws BGException {
		return tryReturn(() -> {
			// As with sequences, only CONTRACT generators may be saved here, and any other type is
			// refused before the DAO is called.
			if(generator.getGeneratorType() != BGGeneratorType.CONTRACT)
				throw new BGMessageException("BGGeneratorType != CONTRACT");
			new BGGeneratorDao(getConnection()).update(generator);

			return generator.getId();
		});
	}

	@Override
	public boolean patternGeneratorDelete(int generatorId) throws BGException {
		return tryReturn(() -> new BGGeneratorDao(getConnection()).delete(generatorId) > 0);
	}

	@Override
	public String patternInfoGet(int patternId, boolean onlyUsing, boolean onlyPatternTitle) throws BGException {
		return "{}";
	}
}
