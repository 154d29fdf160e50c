-- Схема БД сервера (MySQL/MariaDB). Сервер при запуске создаёт таблицы, которых нет:
-- "CREATE TABLE IF NOT EXISTS <таблица>" выполняется, если таблицы нет, и тогда же - следующие за ним
-- запросы (начальные данные) до следующего CREATE TABLE. Запросы заканчиваются ";" в конце строки.
-- "-- @module <имя> ..." - таблицы модулей с этими именами: создаются для каждой строки таблицы module
-- с таким именем, {mid} - код модуля; "-- @kernel" - снова таблицы ядра.

-- пользователи; пароль - MD5 (hex), начальный администратор admin/admin
CREATE TABLE IF NOT EXISTS `user` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`login` VARCHAR(100) NOT NULL,
	`name` VARCHAR(255) NOT NULL DEFAULT '',
	`email` VARCHAR(255) NOT NULL DEFAULT '',
	`descr` TEXT,
	`pswd` VARCHAR(64) NOT NULL DEFAULT '',
	`status` TINYINT NOT NULL DEFAULT 0,
	`dt` DATETIME,
	`contract_pid` INT NOT NULL DEFAULT 0,
	`contract_cid` INT NOT NULL DEFAULT 0,
	`config` TEXT NOT NULL,
	`menu_id` INT NOT NULL DEFAULT 0,
	`role_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	UNIQUE KEY `login` (`login`)
) DEFAULT CHARSET=utf8mb4;
INSERT INTO `user` (`id`, `login`, `name`, `descr`, `pswd`, `status`, `dt`, `config`)
	VALUES (1, 'admin', 'Администратор', '', '21232F297A57A5A743894A0E4A801FC3', 0, NOW(), '');

-- модули
CREATE TABLE IF NOT EXISTS `module` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`name` VARCHAR(100) NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
INSERT INTO `module` (`id`, `name`, `title`) VALUES (1, 'phone', 'Телефония');

-- время последнего изменения данных, по которому обновляются кэши (ServerUtils)
CREATE TABLE IF NOT EXISTS `last_modification_time` (
	`name` VARCHAR(150) NOT NULL,
	`time` DATETIME(3) NOT NULL,
	PRIMARY KEY (`name`)
) DEFAULT CHARSET=utf8mb4;

-- конфигурации модулей (ConfigDAO): действует одна - active=1
CREATE TABLE IF NOT EXISTS `config_module` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`mid` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`dt` DATETIME,
	`uid` INT NOT NULL DEFAULT 0,
	`active` TINYINT NOT NULL DEFAULT 0,
	`config` TEXT,
	PRIMARY KEY (`id`),
	KEY `mid` (`mid`, `active`)
) DEFAULT CHARSET=utf8mb4;

-- @module phone
-- карты диапазонов номеров (RangeMapDao)
CREATE TABLE IF NOT EXISTS `phone_range_map_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `phone_range_map_item_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`mapId` INT NOT NULL,
	`rangeFrom` VARCHAR(50) NOT NULL,
	`rangeTo` VARCHAR(50) NOT NULL,
	`dateFrom` DATE,
	`dateTo` DATE,
	`title` VARCHAR(255),
	`comment` VARCHAR(255),
	PRIMARY KEY (`id`),
	KEY `mapId` (`mapId`, `rangeFrom`)
) DEFAULT CHARSET=utf8mb4;
-- карты стоимостей по префиксам (CostMapManager)
CREATE TABLE IF NOT EXISTS `phone_cost_map_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `phone_cost_map_item_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`map_id` INT NOT NULL,
	`code` VARCHAR(50) NOT NULL,
	`cost` DECIMAL(15,5),
	`title` VARCHAR(255),
	`comment` VARCHAR(255),
	PRIMARY KEY (`id`),
	UNIQUE KEY `map_code` (`map_id`, `code`)
) DEFAULT CHARSET=utf8mb4;
-- направления и коды географического деления
CREATE TABLE IF NOT EXISTS `phone_dest_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `phone_geographic_code_{mid}` (
	`code` VARCHAR(50) NOT NULL,
	`dest_id` INT NOT NULL,
	PRIMARY KEY (`code`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- адресный справочник (AddressService, DirectoryService.address*, address DAO): страны, города, районы,
-- кварталы, улицы (p_index - почтовый индекс улицы) и дома (box_index - почтовый индекс дома)
CREATE TABLE IF NOT EXISTS `address_country` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(150) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `address_city` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`country_id` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(150) NOT NULL DEFAULT '',
	`title_prefix` VARCHAR(50) DEFAULT '',
	`title_suffix` VARCHAR(50) DEFAULT '',
	`pos` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `country_id` (`country_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `address_area` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cityid` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(150) NOT NULL DEFAULT '',
	`title_prefix` VARCHAR(50) DEFAULT '',
	`title_suffix` VARCHAR(50) DEFAULT '',
	PRIMARY KEY (`id`),
	KEY `cityid` (`cityid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `address_quarter` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cityid` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(150) NOT NULL DEFAULT '',
	`title_prefix` VARCHAR(50) DEFAULT '',
	`title_suffix` VARCHAR(50) DEFAULT '',
	PRIMARY KEY (`id`),
	KEY `cityid` (`cityid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `address_street` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cityid` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(150) NOT NULL DEFAULT '',
	`title_prefix` VARCHAR(50) DEFAULT '',
	`title_suffix` VARCHAR(50) DEFAULT '',
	`p_index` VARCHAR(20) DEFAULT NULL,
	PRIMARY KEY (`id`),
	KEY `cityid` (`cityid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `address_house` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`areaid` INT NOT NULL DEFAULT 0,
	`quarterid` INT NOT NULL DEFAULT 0,
	`street_id` INT NOT NULL DEFAULT 0,
	`house` INT NOT NULL DEFAULT 0,
	`frac` VARCHAR(30) NOT NULL DEFAULT '',
	`box_index` VARCHAR(20) DEFAULT NULL,
	`amount` INT NOT NULL DEFAULT 0,
	`pod_count` INT NOT NULL DEFAULT 1,
	`comment` TEXT,
	PRIMARY KEY (`id`),
	KEY `street_id` (`street_id`, `house`),
	KEY `areaid` (`areaid`),
	KEY `quarterid` (`quarterid`)
) DEFAULT CHARSET=utf8mb4;

-- дополнительные параметры записей адресного справочника: table_id - таблица записи (address_city ...)
CREATE TABLE IF NOT EXISTS `address_config` (
	`table_id` VARCHAR(50) NOT NULL,
	`record_id` INT NOT NULL,
	`key` VARCHAR(100) NOT NULL,
	`value` TEXT,
	KEY `record` (`table_id`, `record_id`)
) DEFAULT CHARSET=utf8mb4;

-- координаты домов (широта и долгота в градусах)
CREATE TABLE IF NOT EXISTS `address_house_coordinates` (
	`house_id` INT NOT NULL,
	`latitude` DOUBLE NOT NULL,
	`longitude` DOUBLE NOT NULL,
	PRIMARY KEY (`house_id`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- справочники договоров (contract-dir): группы договоров - биты маски contract.gr, код 0..62 (ContractGroupDao)
CREATE TABLE IF NOT EXISTS `contract_group` (
	`id` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`enable` TINYINT NOT NULL DEFAULT 0,
	`editable` TINYINT NOT NULL DEFAULT 1,
	`comment` VARCHAR(255),
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- шаблоны комментариев договоров (ContractCommentPatternDao)
CREATE TABLE IF NOT EXISTS `contract_comment_patterns` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`pattern` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- группы тарифных опций, код - UUID (TariffOptionGroupDao)
CREATE TABLE IF NOT EXISTS `tariff_option_group` (
	`id` VARCHAR(36) NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`description` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- параметры договоров: pt - тип (1 текст ... 7 список ... 11 мультисписок), flags - биты 1 история,
-- 2 запись и 4 чтение абонентом, 8 показывать всегда (ContractParameterGroupAttrDao)
CREATE TABLE IF NOT EXISTS `contract_parameters_pref` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`sort` INT NOT NULL DEFAULT 0,
	`script` TEXT,
	`pt` INT NOT NULL DEFAULT 0,
	`flags` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- группы параметров договоров и их параметры (ContractParameterGroupDao, ContractParameterGroupNameDao)
CREATE TABLE IF NOT EXISTS `contract_parameter_group_name` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_group` (
	`gid` INT NOT NULL,
	`pid` INT NOT NULL,
	PRIMARY KEY (`gid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

-- значения справочников параметров-списков и мультисписков, pid - параметр (ContractParameter*ListItemDao)
CREATE TABLE IF NOT EXISTS `contract_parameter_type_7_values` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`pid` INT NOT NULL,
	`inUse` TINYINT NOT NULL DEFAULT 1,
	PRIMARY KEY (`id`),
	KEY `pid` (`pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_multilist_values` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`pid` INT NOT NULL,
	`inUse` TINYINT NOT NULL DEFAULT 1,
	PRIMARY KEY (`id`),
	KEY `pid` (`pid`)
) DEFAULT CHARSET=utf8mb4;

-- значения параметров-списков и мультисписков договоров: val - значение справочника; val <= 0 -
-- своё значение договора custom_value (Action*CustomValue)
CREATE TABLE IF NOT EXISTS `contract_parameter_type_7` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` INT NOT NULL DEFAULT 0,
	`custom_value` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`cid`, `pid`),
	KEY `pid_val` (`pid`, `val`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_multilist_item` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` INT NOT NULL DEFAULT 0,
	`custom_value` VARCHAR(255) NOT NULL DEFAULT '',
	KEY `cid_pid` (`cid`, `pid`),
	KEY `pid_val` (`pid`, `val`)
) DEFAULT CHARSET=utf8mb4;

-- правила удаления договоров: labels и statuses - коды через запятую, rule_type и type_remove_by_time -
-- порядковые номера типов (ContractRemoveRuleDao)
CREATE TABLE IF NOT EXISTS `contract_remove_rule` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`comment` TEXT,
	`date_from` DATETIME,
	`date_to` DATETIME,
	`labels` TEXT,
	`statuses` TEXT,
	`rule_type` INT NOT NULL DEFAULT 0,
	`type_remove_by_time` INT NOT NULL DEFAULT 0,
	`time_count` INT NOT NULL DEFAULT 0,
	`balance` DECIMAL(15,2),
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- дерево меток договоров: type - 0 категория, 1 метка, 2 элемент группы договоров (group_id - код
-- группы); parent_id -1 - верхний уровень; 100 - категория групп договоров (ContractLabelDao)
CREATE TABLE IF NOT EXISTS `contract_label` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parent_id` INT NOT NULL DEFAULT -1,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`type` TINYINT NOT NULL DEFAULT 1,
	`sort` INT NOT NULL DEFAULT 0,
	`group_id` INT NOT NULL DEFAULT -1,
	PRIMARY KEY (`id`)
) AUTO_INCREMENT=101 DEFAULT CHARSET=utf8mb4;

-- метки договоров
CREATE TABLE IF NOT EXISTS `contract_label_link` (
	`contract_id` INT NOT NULL,
	`label_id` INT NOT NULL,
	PRIMARY KEY (`contract_id`, `label_id`),
	KEY `label_id` (`label_id`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- договоры (contract): fc - лицо (0 физ., 1 юр.), mode - режим баланса, closesumma - лимит, pgid - группа
-- параметров, del - скрыт, scid - супердоговор (-1 - сам супердоговор, 0 - независимый), sub_list -
-- зависимые субдоговоры, gr - маска групп, title_pattern_id - шаблон комментария (ContractDao)
CREATE TABLE IF NOT EXISTS `contract` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(150) NOT NULL DEFAULT '',
	`pswd` VARCHAR(64) NOT NULL DEFAULT '',
	`date1` DATE,
	`date2` DATE,
	`mode` TINYINT NOT NULL DEFAULT 0,
	`closesumma` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`pgid` INT NOT NULL DEFAULT 0,
	`fc` TINYINT NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`del` TINYINT NOT NULL DEFAULT 0,
	`scid` INT NOT NULL DEFAULT 0,
	`sub_list` TEXT,
	`sub_mode` TINYINT NOT NULL DEFAULT 0,
	`status` TINYINT NOT NULL DEFAULT 0,
	`status_date` DATE,
	`gr` BIGINT NOT NULL DEFAULT 0,
	`title_pattern_id` INT NOT NULL DEFAULT 0,
	`domainId` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	UNIQUE KEY `title` (`title`),
	KEY `scid` (`scid`)
) DEFAULT CHARSET=utf8mb4;

-- модули договоров (ContractModuleDao)
CREATE TABLE IF NOT EXISTS `contract_module` (
	`cid` INT NOT NULL,
	`mid` INT NOT NULL,
	PRIMARY KEY (`cid`, `mid`),
	KEY `mid` (`mid`)
) DEFAULT CHARSET=utf8mb4;

-- недавно открытые пользователями договоры (ContractDao)
CREATE TABLE IF NOT EXISTS `contract_history` (
	`user_id` INT NOT NULL,
	`contract_id` INT NOT NULL,
	`dt` DATETIME NOT NULL,
	PRIMARY KEY (`user_id`, `contract_id`)
) DEFAULT CHARSET=utf8mb4;

-- смены паролей договоров и одноразовые пароли (ContractPasswordLogDao, ContractDao)
CREATE TABLE IF NOT EXISTS `contract_password_log` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`uid` INT NOT NULL,
	`dt` DATETIME NOT NULL,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_password_once` (
	`contract_id` INT NOT NULL,
	`password` VARCHAR(64) NOT NULL,
	PRIMARY KEY (`password`)
) DEFAULT CHARSET=utf8mb4;

-- примечания договоров: visibled - видно абоненту (ContractNoteDao)
CREATE TABLE IF NOT EXISTS `contract_comment` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`dt` DATETIME NOT NULL,
	`uid` INT NOT NULL DEFAULT 0,
	`subject` VARCHAR(255) NOT NULL DEFAULT '',
	`comment` TEXT,
	`visibled` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`)
) DEFAULT CHARSET=utf8mb4;

-- журнал статусов договоров и объектов (ContractStatusLogDao)
CREATE TABLE IF NOT EXISTS `contract_status_log` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`object_id` INT NOT NULL DEFAULT 0,
	`status` TINYINT NOT NULL DEFAULT 0,
	`date` DATETIME NOT NULL,
	`uid` INT NOT NULL DEFAULT 0,
	`date1` DATE,
	`date2` DATE,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`, `object_id`)
) DEFAULT CHARSET=utf8mb4;

-- периоды договоров: generate_event 0 - без события закрытия, 1 - нужно, 2 - отправлено (ContractPeriodDao)
CREATE TABLE IF NOT EXISTS `contract_period` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`contract_id` INT NOT NULL,
	`user_id` INT NOT NULL DEFAULT 0,
	`date_from` DATETIME,
	`date_to` DATETIME,
	`generate_event` TINYINT NOT NULL DEFAULT 0,
	`job_id` BIGINT NOT NULL DEFAULT 0,
	`lm` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
	PRIMARY KEY (`id`),
	KEY `contract_id` (`contract_id`)
) DEFAULT CHARSET=utf8mb4;

-- настройки модулей и плагинов для договоров (AbstractContractConfig)
CREATE TABLE IF NOT EXISTS `contract_module_config` (
	`contract_id` INT NOT NULL,
	`module_id` INT NOT NULL,
	`key` VARCHAR(100) NOT NULL,
	`value` TEXT,
	PRIMARY KEY (`contract_id`, `module_id`, `key`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_plugin_config` (
	`contract_id` INT NOT NULL,
	`plugin_id` INT NOT NULL,
	`key` VARCHAR(100) NOT NULL,
	`value` TEXT,
	PRIMARY KEY (`contract_id`, `plugin_id`, `key`)
) DEFAULT CHARSET=utf8mb4;

-- шаблоны договоров: списки - через запятую, data - XML мастера подключений (ContractPatternDao)
CREATE TABLE IF NOT EXISTS `contract_pattern` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`fc` TINYINT NOT NULL DEFAULT 0,
	`status` TINYINT NOT NULL DEFAULT 0,
	`limit_mode` VARCHAR(50),
	`days` INT NOT NULL DEFAULT 0,
	`domain_id` INT NOT NULL DEFAULT 0,
	`pgid` INT NOT NULL DEFAULT 0,
	`gr` BIGINT NOT NULL DEFAULT 0,
	`closesumma` DECIMAL(15,2),
	`mode` TINYINT NOT NULL DEFAULT 0,
	`name_pattern_id` INT NOT NULL DEFAULT 0,
	`hidden` TINYINT NOT NULL DEFAULT 0,
	`object_string` TEXT,
	`pattern_mode` VARCHAR(50),
	`title_pattern` VARCHAR(255),
	`master_step` TEXT,
	`data` TEXT,
	`master_handler_class` VARCHAR(255),
	`master_tariff_mode` VARCHAR(50),
	`tariff_plans` TEXT,
	`tariff_groups` TEXT,
	`master_required_params` TEXT,
	`master_optional_params` TEXT,
	`scripts` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- именованные номера (шкалы номеров договоров) (ContractPatternNamedNumberDao)
CREATE TABLE IF NOT EXISTS `contract_pattern_named_number` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`comment` VARCHAR(255),
	`idx` INT NOT NULL DEFAULT 0,
	`count_number` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- последовательности и генераторы номеров (BGSequenceDao, BGGeneratorDao)
CREATE TABLE IF NOT EXISTS `counter_sequence` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`counter` BIGINT NOT NULL DEFAULT 0,
	`sequence_mode` VARCHAR(20) NOT NULL DEFAULT 'NONE',
	`reset_date` DATE,
	`sequence_type` VARCHAR(20) NOT NULL DEFAULT 'CONTRACT',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `counter_generator` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`pattern` VARCHAR(255) NOT NULL DEFAULT '',
	`sequence_id` INT NOT NULL DEFAULT 0,
	`generator_type` VARCHAR(20) NOT NULL DEFAULT 'CONTRACT',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- значения параметров договоров по типам и их история (<таблица>_log) (ContractParameterValueDao)
CREATE TABLE IF NOT EXISTS `contract_parameter_type_1` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	PRIMARY KEY (`cid`, `pid`),
	KEY `pid` (`pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_2` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`hid` INT NOT NULL DEFAULT 0,
	`pod` INT NOT NULL DEFAULT 0,
	`floor` INT NOT NULL DEFAULT 0,
	`flat` VARCHAR(20) NOT NULL DEFAULT '',
	`room` VARCHAR(20) NOT NULL DEFAULT '',
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`format_key` VARCHAR(50),
	`address` VARCHAR(255),
	PRIMARY KEY (`cid`, `pid`),
	KEY `hid` (`hid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_3` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`n` INT NOT NULL DEFAULT 1,
	`name` VARCHAR(255) NOT NULL DEFAULT '',
	`email` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`cid`, `pid`, `n`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_5` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_6` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` DATE,
	PRIMARY KEY (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_8` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_phone` (
	`pid` INT NOT NULL,
	`cid` INT NOT NULL,
	`value` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`pid`, `cid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_phone_item` (
	`pid` INT NOT NULL,
	`cid` INT NOT NULL,
	`n` TINYINT NOT NULL,
	`phone` VARCHAR(11),
	`format` VARCHAR(2),
	`comment` VARCHAR(255),
	PRIMARY KEY (`pid`, `cid`, `n`),
	KEY `phone` (`phone`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_phone_log` (
	`pid` INT NOT NULL,
	`cid` INT NOT NULL,
	`val` VARCHAR(255),
	`data` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_1_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_2_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_3_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_5_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_6_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_7_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_8_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_parameter_type_multilist_item_log` (
	`cid` INT NOT NULL,
	`pid` INT NOT NULL,
	`val` TEXT,
	`dt_change` DATETIME NOT NULL,
	`user_id` INT NOT NULL,
	KEY `cid_pid` (`cid`, `pid`)
) DEFAULT CHARSET=utf8mb4;

-- контрагенты: type f - физ. лицо, u - юр. лицо, data - JSON (объект customer); привязки к договорам,
-- лицевые счета, сотрудники и журнал изменений полей (CustomerDao)
CREATE TABLE IF NOT EXISTS `customer` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`type` CHAR(1) NOT NULL DEFAULT 'f',
	`data` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customer_link` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`customer_id` INT NOT NULL,
	`contract_id` INT NOT NULL,
	`account` BIGINT NOT NULL DEFAULT 0,
	`date1` DATETIME NOT NULL,
	`date2` DATETIME,
	PRIMARY KEY (`id`),
	KEY `customer_id` (`customer_id`),
	KEY `contract_id` (`contract_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customer_account` (
	`customer_id` INT NOT NULL,
	`account` BIGINT NOT NULL,
	`contract_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`account`),
	KEY `customer_id` (`customer_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customer_log` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`customer_id` INT NOT NULL,
	`field_key` VARCHAR(255) NOT NULL,
	`value` TEXT,
	`dt` DATETIME NOT NULL,
	`user_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `customer_field` (`customer_id`, `field_key`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customer_employee` (
	`uuid` VARCHAR(36) NOT NULL,
	`customer_id` INT NOT NULL,
	`position` VARCHAR(255),
	`fio` VARCHAR(255),
	`phone` VARCHAR(50),
	`mobile` VARCHAR(50),
	`email` VARCHAR(255),
	`comment` TEXT,
	`birthday` DATE,
	`address` VARCHAR(255),
	`doc_serial` VARCHAR(20),
	`doc_number` VARCHAR(20),
	`doc_who_give` VARCHAR(255),
	`doc_when_give` DATE,
	`date1` DATE,
	`date2` DATE,
	PRIMARY KEY (`uuid`),
	KEY `customer_id` (`customer_id`)
) DEFAULT CHARSET=utf8mb4;

-- группа тарифных планов договора, одна на договор (ContractTariffGroupDao)
CREATE TABLE IF NOT EXISTS `contract_tariff_group` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`tgid` INT NOT NULL,
	PRIMARY KEY (`id`),
	UNIQUE KEY `cid` (`cid`)
) DEFAULT CHARSET=utf8mb4;

-- периоды статусов договоров и их объектов, object_id 0 - договор (ContractStatusDao)
CREATE TABLE IF NOT EXISTS `contract_status` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`object_id` INT NOT NULL DEFAULT 0,
	`status` TINYINT NOT NULL DEFAULT 0,
	`date1` DATE,
	`date2` DATE,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`uid` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`, `object_id`)
) DEFAULT CHARSET=utf8mb4;

-- статусы договоров (StatusCache)
CREATE TABLE IF NOT EXISTS `contract_status_type` (
	`id` INT NOT NULL,
	`title` VARCHAR(100) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
INSERT INTO `contract_status_type` (`id`, `title`) VALUES (0, 'Активен'), (1, 'В отключении'), (2, 'Отключен'), (3, 'Закрыт'), (4, 'Приостановлен'), (5, 'В подключении');

-- @kernel
-- баланс договоров: типы приходов и расходов - деревья по up, type 1 - папка, flag 1 - нередактируемый,
-- payback 1 - тип возврата (ChargeTypeDao, PaymentTypeDao); типы резервов (ReserveTypeDao)
CREATE TABLE IF NOT EXISTS `contract_charge_types` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`up` INT NOT NULL DEFAULT 0,
	`type` TINYINT NOT NULL DEFAULT 0,
	`flag` TINYINT NOT NULL DEFAULT 0,
	`payback` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_payment_types` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`up` INT NOT NULL DEFAULT 0,
	`type` TINYINT NOT NULL DEFAULT 0,
	`flag` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_reserve_types` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`used` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- расходы (ChargeDao), приходы (PaymentDao; mid, tid - модуль и транзакция платёжной системы) и их
-- дополнительная информация (PaymentInfoDao)
CREATE TABLE IF NOT EXISTS `contract_charge` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`pt` INT NOT NULL,
	`dt` DATE NOT NULL,
	`summa` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`uid` INT NOT NULL DEFAULT 0,
	`lm` DATETIME,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`, `dt`),
	KEY `pt` (`pt`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_payment` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`pt` INT NOT NULL,
	`dt` DATE NOT NULL,
	`summa` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`uid` INT NOT NULL DEFAULT 0,
	`mid` INT,
	`tid` VARCHAR(100),
	`data` TEXT,
	`lm` DATETIME,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`, `dt`),
	KEY `pt` (`pt`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_payment_info` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`pid` INT NOT NULL,
	`info` TEXT,
	PRIMARY KEY (`id`),
	KEY `pid` (`pid`)
) DEFAULT CHARSET=utf8mb4;

-- резервы договоров (ReserveDao): date2 NULL - бессрочный, dt_close - время закрытия
CREATE TABLE IF NOT EXISTS `contract_reserve` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`tid` INT NOT NULL,
	`date1` DATETIME NOT NULL,
	`date2` DATETIME,
	`dt_close` DATETIME,
	`summa` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`)
) DEFAULT CHARSET=utf8mb4;

-- наработка договоров по услугам за месяц (mm, как в Calendar: январь - 0; ContractBalanceUtils, BalanceUtils)
CREATE TABLE IF NOT EXISTS `contract_account` (
	`cid` INT NOT NULL,
	`sid` INT NOT NULL,
	`yy` SMALLINT NOT NULL,
	`mm` TINYINT NOT NULL,
	`summa` DECIMAL(15,5) NOT NULL DEFAULT 0,
	PRIMARY KEY (`cid`, `yy`, `mm`, `sid`)
) DEFAULT CHARSET=utf8mb4;

-- помесячные обороты договоров (BalanceUtils; mm, как в Calendar): summa2 - приходы, summa3 - наработка, summa4 - расходы;
-- summa1 - входящий остаток месяца (Checker: остаток = summa1 + summa2 - summa3 - summa4 последнего месяца)
CREATE TABLE IF NOT EXISTS `contract_balance` (
	`cid` INT NOT NULL,
	`yy` SMALLINT NOT NULL,
	`mm` TINYINT NOT NULL,
	`summa1` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`summa2` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`summa3` DECIMAL(15,5) NOT NULL DEFAULT 0,
	`summa4` DECIMAL(15,2) NOT NULL DEFAULT 0,
	PRIMARY KEY (`cid`, `yy`, `mm`)
) DEFAULT CHARSET=utf8mb4;

-- разрешение автоплатежа договору в модуле (ContractAutopaymentDao): date1/uid1 - разрешил, date2/uid2 - запретил
CREATE TABLE IF NOT EXISTS `contract_autopayment` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`mid` INT NOT NULL,
	`cid` INT NOT NULL,
	`date1` DATETIME NOT NULL,
	`uid1` INT NOT NULL DEFAULT 0,
	`date2` DATETIME,
	`uid2` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`, `mid`)
) DEFAULT CHARSET=utf8mb4;

-- журнал изменений лимита договоров (ContractLimitLogManager)
CREATE TABLE IF NOT EXISTS `log_contract_limit` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`dt` DATETIME NOT NULL,
	`uid` INT NOT NULL DEFAULT 0,
	`cid` INT NOT NULL,
	`nvalue` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`days` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`, `dt`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- услуги модулей (ServiceDao, ServiceNormalizer): mid - модуль услуги
CREATE TABLE IF NOT EXISTS `service` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`mid` INT NOT NULL DEFAULT 0,
	`isusing` TINYINT NOT NULL DEFAULT 1,
	`unit` INT NOT NULL DEFAULT 0,
	`config` TEXT,
	`active_date_from` DATE,
	`active_date_to` DATE,
	PRIMARY KEY (`id`),
	KEY `mid` (`mid`)
) DEFAULT CHARSET=utf8mb4;

-- услуги договоров (ServiceNormalizer): услуга sid с date1 по date2; emid, eid - модуль и объект
CREATE TABLE IF NOT EXISTS `contract_service` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`sid` INT NOT NULL,
	`date1` DATE,
	`date2` DATE,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`emid` INT NOT NULL DEFAULT 0,
	`eid` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`),
	KEY `sid` (`sid`)
) DEFAULT CHARSET=utf8mb4;

-- @module npay
-- услуги договоров в модуле начислений (ServiceNormalizer): csid - запись contract_service, col - количество
CREATE TABLE IF NOT EXISTS `npay_service_object_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`sid` INT NOT NULL DEFAULT 0,
	`date1` DATE,
	`date2` DATE,
	`col` INT NOT NULL DEFAULT 1,
	`emid` INT NOT NULL DEFAULT 0,
	`eid` INT NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`csid` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`),
	KEY `csid` (`csid`)
) DEFAULT CHARSET=utf8mb4;

-- @module helpdesk
-- параметры договоров в модуле helpdesk (Checker: mode.id - режим helpdesk договора)
CREATE TABLE IF NOT EXISTS `helpdesk_param_{mid}` (
	`cid` INT NOT NULL,
	`name` VARCHAR(100) NOT NULL,
	`value` VARCHAR(255),
	PRIMARY KEY (`cid`, `name`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel

-- объекты договоров, их типы и параметры: тип параметра (type) 1 текст, 2 список, 3 дата, 4 адрес,
-- 5 флаг; значения параметров по типам и их история (ContractObjectDao, ObjectParamDao,
-- ContractObjectTypeDao, ObjectParamTypeDao, ListValueManager, ParamValueManager)
CREATE TABLE IF NOT EXISTS `object` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`type_id` INT NOT NULL DEFAULT 0,
	`status` TINYINT NOT NULL DEFAULT -1,
	`date1` DATE,
	`date2` DATE,
	`pos` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_type` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`name_macros` VARCHAR(255),
	`comment` VARCHAR(255),
	`ishidden` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_type_module` (
	`type_id` INT NOT NULL,
	`mid` INT NOT NULL,
	PRIMARY KEY (`type_id`, `mid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`type` TINYINT NOT NULL DEFAULT 1,
	`comment` VARCHAR(255),
	`history` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_type` (
	`type_id` INT NOT NULL,
	`param_id` INT NOT NULL,
	`pos` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`type_id`, `param_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_list_value` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`param_id` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`),
	KEY `param_id` (`param_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_value_text` (
	`object_id` INT NOT NULL,
	`param_id` INT NOT NULL,
	`value` TEXT,
	PRIMARY KEY (`object_id`, `param_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_value_list` (
	`object_id` INT NOT NULL,
	`param_id` INT NOT NULL,
	`value` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`object_id`, `param_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_value_date` (
	`object_id` INT NOT NULL,
	`param_id` INT NOT NULL,
	`value` DATE,
	PRIMARY KEY (`object_id`, `param_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_value_flag` (
	`object_id` INT NOT NULL,
	`param_id` INT NOT NULL,
	`value` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`object_id`, `param_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_value_address` (
	`object_id` INT NOT NULL,
	`param_id` INT NOT NULL,
	`hid` INT NOT NULL DEFAULT 0,
	`pod` INT NOT NULL DEFAULT 0,
	`floor` INT NOT NULL DEFAULT 0,
	`flat` VARCHAR(20) NOT NULL DEFAULT '',
	`room` VARCHAR(20) NOT NULL DEFAULT '',
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`format_key` VARCHAR(50),
	`address` VARCHAR(255),
	PRIMARY KEY (`object_id`, `param_id`),
	KEY `hid` (`hid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `object_param_value_log` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`object_id` INT NOT NULL,
	`param_id` INT NOT NULL,
	`value` TEXT,
	`dt` DATETIME NOT NULL,
	`user_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `object_param` (`object_id`, `param_id`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- тарифные планы (TariffPlanDao), деревья тарифов (TariffTreeBuilder), группы тарифов (TariffGroupDao)
CREATE TABLE IF NOT EXISTS `tariff_plan` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`title_web` VARCHAR(255),
	`actual` TINYINT NOT NULL DEFAULT 0,
	`lm` BIGINT NOT NULL DEFAULT 0,
	`contract_label_ids` VARCHAR(255) NOT NULL DEFAULT '',
	`pattern` VARCHAR(255),
	`face` TINYINT NOT NULL DEFAULT 0,
	`config` TEXT,
	`comment` VARCHAR(255),
	`description` TEXT,
	`tree_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tariff_tree` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parent_tree` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `module_tariff_tree` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`mid` INT NOT NULL,
	`tree_id` INT NOT NULL,
	`parent_tree` INT NOT NULL DEFAULT 0,
	`lm` BIGINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `tree_id` (`tree_id`),
	KEY `parent_tree` (`parent_tree`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mtree_node` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parent_node` INT NOT NULL DEFAULT 0,
	`mtree_id` INT NOT NULL,
	`type` VARCHAR(100) NOT NULL DEFAULT '',
	`data` TEXT,
	`pos` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `mtree_id` (`mtree_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tariff_group` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`tm` INT NOT NULL DEFAULT 0,
	`df` INT NOT NULL DEFAULT 0,
	`pos` INT NOT NULL DEFAULT 0,
	`domain_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tariff_group_tariff` (
	`tgid` INT NOT NULL,
	`tpid` INT NOT NULL,
	`date1` DATE,
	`date2` DATE,
	`comment` VARCHAR(255),
	KEY `tgid` (`tgid`)
) DEFAULT CHARSET=utf8mb4;

-- метки тарифов (TariffLabelManager)
CREATE TABLE IF NOT EXISTS `tariff_label` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`parent_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tariff_label_link` (
	`tariff_id` INT NOT NULL,
	`label_id` INT NOT NULL,
	PRIMARY KEY (`tariff_id`, `label_id`),
	KEY `label_id` (`label_id`)
) DEFAULT CHARSET=utf8mb4;

-- тарифные переменные и их значения по периодам (TariffVarDao, TariffVarValueDao)
CREATE TABLE IF NOT EXISTS `tariff_vars` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`default_value` TEXT,
	`module_id` INT NOT NULL DEFAULT 0,
	`tariff_id` INT NOT NULL DEFAULT 0,
	`top_id` INT NOT NULL DEFAULT 0,
	`up_id` INT NOT NULL DEFAULT 0,
	`type` VARCHAR(50),
	PRIMARY KEY (`id`),
	KEY `tariff_id` (`tariff_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tariff_vars_value` (
	`tariff_var_id` INT NOT NULL,
	`date_from` DATE,
	`date_to` DATE,
	`value` TEXT,
	KEY `tariff_var_id` (`tariff_var_id`)
) DEFAULT CHARSET=utf8mb4;

-- типы времени (TimeTypeManger), data - периоды и ограничения (TimeLimitSet)
CREATE TABLE IF NOT EXISTS `time_type` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`data` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- @module phone
-- схемы зон телефонии (ZoneMapManager)
CREATE TABLE IF NOT EXISTS `zone_map_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
-- @kernel

-- тарифные опции (TariffOptionDao), их режимы активации (TariffOptionActivateModeDao), опции договоров (ContractTariffOptionDao)
CREATE TABLE IF NOT EXISTS `tariff_option` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`comment` VARCHAR(255),
	`config` TEXT,
	`description` TEXT,
	`date1` DATE,
	`date2` DATE,
	`group_id` VARCHAR(100) NOT NULL DEFAULT '',
	`hide_for_web` TINYINT NOT NULL DEFAULT 0,
	`hide_for_contract_groups_mode` INT NOT NULL DEFAULT 0,
	`hide_for_contract_labels` VARCHAR(255) NOT NULL DEFAULT '',
	`contract_labels` VARCHAR(255) NOT NULL DEFAULT '',
	`depends` VARCHAR(255) NOT NULL DEFAULT '',
	`incompatible` VARCHAR(255) NOT NULL DEFAULT '',
	`tariff_ids` VARCHAR(255) NOT NULL DEFAULT '',
	`no_used` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tariff_option_activate_mode` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`option_id` INT NOT NULL,
	`title` VARCHAR(255),
	`period_mode` INT NOT NULL DEFAULT 0,
	`period_col` INT NOT NULL DEFAULT 0,
	`activate_period` VARCHAR(255),
	`deactivation_mode` INT NOT NULL DEFAULT 0,
	`charge_type_id` INT NOT NULL DEFAULT 0,
	`charge_summa` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`charge_proportional` TINYINT NOT NULL DEFAULT 0,
	`date1` DATE,
	`date2` DATE,
	`reactivation_mode` INT NOT NULL DEFAULT 0,
	`delete_mode` INT NOT NULL DEFAULT 0,
	`delete_charge_mode` INT NOT NULL DEFAULT 1,
	PRIMARY KEY (`id`),
	KEY `option_id` (`option_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_tariff_option` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`option_id` INT NOT NULL,
	`time1` DATETIME NOT NULL,
	`time2` DATETIME,
	`deactivated_time` DATETIME,
	`summa` DECIMAL(15,2) NOT NULL DEFAULT 0,
	`mode_id` INT NOT NULL DEFAULT 0,
	`charge_id` INT NOT NULL DEFAULT 0,
	`user_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- администрирование: параметры сервера (ServerUtils.getSetupValue, InstallerModule)
CREATE TABLE IF NOT EXISTS `setup` (
	`id` VARCHAR(150) NOT NULL,
	`value` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- установленные компоненты: модули и плагины (InstalledModulesDao, ScanUtils)
CREATE TABLE IF NOT EXISTS `installed_modules` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`name` VARCHAR(150) NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`type` VARCHAR(20) NOT NULL DEFAULT 'module',
	`version` VARCHAR(50),
	`build` VARCHAR(50),
	`package_client` VARCHAR(255),
	`package_server` VARCHAR(255),
	`enabled` TINYINT NOT NULL DEFAULT 1,
	`client_zip` LONGBLOB,
	PRIMARY KEY (`id`),
	UNIQUE KEY `name` (`name`)
) DEFAULT CHARSET=utf8mb4;
INSERT INTO `installed_modules` (`name`, `title`, `type`) VALUES ('phone', 'Телефония', 'module');

-- отправка событий в очереди: серверы и события (MQServerDao, MQEventDao)
CREATE TABLE IF NOT EXISTS `publish_event_server` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`data` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `publish_event` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`server_id` INT NOT NULL DEFAULT 0,
	`event_class` VARCHAR(255) NOT NULL DEFAULT '',
	`time` DATETIME,
	`data` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- задачи апдейтера и их запуски (UpdaterTaskDao, UpdaterTaskLogDao)
CREATE TABLE IF NOT EXISTS `updater_task` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`task_class` VARCHAR(255) NOT NULL DEFAULT '',
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`comment` TEXT,
	`run_date` DATETIME,
	`status` VARCHAR(20) NOT NULL DEFAULT 'NORUN',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `updater_task_log` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`task_id` INT NOT NULL,
	`run_date` DATETIME,
	`status` VARCHAR(20) NOT NULL DEFAULT 'NORUN',
	`user_id` INT NOT NULL DEFAULT 0,
	`data` LONGTEXT,
	PRIMARY KEY (`id`),
	KEY `task_id` (`task_id`)
) DEFAULT CHARSET=utf8mb4;

-- скрипты: библиотеки, резервные копии, глобальные скрипты, функции и скрипты событий
-- (ScriptLibraryDao, ScriptBackupDao, GlobalScriptLinkDao, FunctionDao, ScriptDao, EventTypeDao, EventScriptLinkDao)
CREATE TABLE IF NOT EXISTS `script_library` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`name` VARCHAR(150) NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`script` LONGTEXT,
	`user_id` INT NOT NULL DEFAULT 0,
	`change_time` DATETIME,
	PRIMARY KEY (`id`),
	UNIQUE KEY `name` (`name`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `script_backup` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`script_id` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`script` LONGTEXT,
	`user_id` INT NOT NULL DEFAULT 0,
	`change_time` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	`comment` TEXT,
	`type` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	UNIQUE KEY `script_title` (`script_id`, `type`, `title`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `global_script_link` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`class_name` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `script` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `script_function` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`script` LONGTEXT,
	`script_id` INT NOT NULL DEFAULT 0,
	`type` INT NOT NULL DEFAULT 0,
	`user_id` INT NOT NULL DEFAULT 0,
	`change_time` DATETIME,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `script_event_type` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`mid` VARCHAR(20) NOT NULL DEFAULT '0',
	`event_id` VARCHAR(100) NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`),
	KEY `mid` (`mid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `script_event_link` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`script_id` INT NOT NULL DEFAULT 0,
	`event_key` VARCHAR(150) NOT NULL DEFAULT '',
	`class_name` VARCHAR(255) NOT NULL DEFAULT '',
	`enable` TINYINT NOT NULL DEFAULT 1,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- пользователи и права: группы пользователей, меню, роли, наборы прав, действия, группы и правила прав,
-- скрытие пунктов меню, незарегистрированные запросы (UserManager, UserMenuDao, RoleDao, PermissionKitDao,
-- UserPermitionsManager, GroupRightDao, UserRightRuleDao, MenuRestrictManager, UserRecordLogDao)
CREATE TABLE IF NOT EXISTS `bgs_user_group` (
	`uid` INT NOT NULL,
	`gid` INT NOT NULL,
	PRIMARY KEY (`uid`, `gid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_menu` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`data` LONGTEXT,
	`default` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `role` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`menu_id` INT NOT NULL DEFAULT 0,
	`childs` TEXT,
	`permission_kit_ids` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_permission_kit` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`description` TEXT,
	`domen_ids` TEXT,
	`contract_labels` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_action` (
	`module_id` INT NOT NULL,
	`id` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`module_id`, `id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_action_group_action` (
	`group_id` INT NOT NULL,
	`module_id` INT NOT NULL,
	`action_id` INT NOT NULL,
	PRIMARY KEY (`group_id`, `module_id`, `action_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_permission_kit_action` (
	`kit_id` INT NOT NULL,
	`module_id` INT NOT NULL,
	`action_id` INT NOT NULL,
	PRIMARY KEY (`kit_id`, `module_id`, `action_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_permission_kit_group` (
	`kit_id` INT NOT NULL,
	`group_id` INT NOT NULL,
	PRIMARY KEY (`kit_id`, `group_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_group_right` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parent_id` INT NOT NULL DEFAULT 0,
	`module_id` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`type` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_right_rule` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`group_id` INT NOT NULL,
	`module_id` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`type` TINYINT NOT NULL DEFAULT 0,
	`active` TINYINT NOT NULL DEFAULT 1,
	`rule` TEXT,
	PRIMARY KEY (`id`),
	KEY `group_id` (`group_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_menu_restrict_user` (
	`user_id` INT NOT NULL,
	`menu_id` VARCHAR(100) NOT NULL,
	`hidden` TINYINT NOT NULL DEFAULT 1,
	PRIMARY KEY (`user_id`, `menu_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_menu_restrict_group` (
	`group_id` INT NOT NULL,
	`menu_id` VARCHAR(100) NOT NULL,
	`hidden` TINYINT NOT NULL DEFAULT 1,
	PRIMARY KEY (`group_id`, `menu_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_request_unregistration` (
	`module_id` INT NOT NULL DEFAULT 0,
	`action` VARCHAR(100),
	`service` VARCHAR(255),
	`operation` VARCHAR(100),
	`contract_id` INT NOT NULL DEFAULT 0,
	`user_id` INT NOT NULL DEFAULT 0,
	`last_time` DATETIME
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- домены (дерево доменов договоров)
CREATE TABLE IF NOT EXISTS `domain` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parentId` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL,
	`comment` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- спецификации сущностей, их атрибуты, связи атрибутов со спецификациями, значения атрибутов-списков
CREATE TABLE IF NOT EXISTS `entity_spec` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL,
	`entitySpecTypeId` INT NOT NULL DEFAULT 0,
	`entityTitleMacros` TEXT,
	`comment` TEXT,
	`hidden` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `entity_spec_attr` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL,
	`type` INT NOT NULL DEFAULT 0,
	`comment` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `entity_spec_attr_link` (
	`entitySpecId` INT NOT NULL,
	`entitySpecAttrId` INT NOT NULL,
	`pos` INT NOT NULL DEFAULT 0,
	KEY `entitySpecId` (`entitySpecId`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `entity_spec_attr_list` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`entitySpecAttrId` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- группы действий, запись действий пользователей, выражения действий (RoleServiceImpl)
CREATE TABLE IF NOT EXISTS `bgs_action_group` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_request_record_log` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`user_id` INT NOT NULL,
	`start_time` DATETIME NOT NULL,
	`end_time` DATETIME,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bgs_action_expression` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`component_id` VARCHAR(100) NOT NULL DEFAULT '',
	`service_id` INT NOT NULL DEFAULT 0,
	`service_name` VARCHAR(255),
	`service_operation` VARCHAR(100),
	`service_expression` TEXT,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- тарифные планы договоров: tpid - план, emid/eid - модуль и сущность привязки, tgid - группа тарифов,
-- replaced_from - заменённый тариф договора; значения переменных тарифа договора (ContractTariffDao)
CREATE TABLE IF NOT EXISTS `contract_tariff` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`tpid` INT NOT NULL,
	`date1` DATE,
	`date2` DATE,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	`pos` INT NOT NULL DEFAULT 0,
	`emid` INT NOT NULL DEFAULT 0,
	`eid` INT NOT NULL DEFAULT 0,
	`replaced_from` INT NOT NULL DEFAULT 0,
	`tgid` INT NOT NULL DEFAULT -1,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`),
	KEY `tpid` (`tpid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contract_tariff_var` (
	`contract_tariff_id` INT NOT NULL,
	`var_id` INT NOT NULL,
	`value` TEXT,
	PRIMARY KEY (`contract_tariff_id`, `var_id`)
) DEFAULT CHARSET=utf8mb4;

-- режимы активации продуктов
CREATE TABLE IF NOT EXISTS `inv_product_spec_activation_mode` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL,
	`moduleId` INT NOT NULL DEFAULT 0,
	`periodMode` INT NOT NULL DEFAULT 0,
	`periodAmount` INT NOT NULL DEFAULT 0,
	`deactivationMode` INT NOT NULL DEFAULT 0,
	`reactivationMode` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- спецификации продуктов (ProductDao, ProductPeriodDao) и продукты договоров (ProductDao)
CREATE TABLE IF NOT EXISTS `inv_product_spec` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`moduleId` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inv_product` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`contractId` INT NOT NULL,
	`accountId` INT NOT NULL DEFAULT 0,
	`productSpecId` INT NOT NULL,
	`activationModeId` INT NOT NULL DEFAULT 0,
	`timeFrom` DATETIME,
	`timeTo` DATETIME,
	`activationTime` DATETIME,
	`activationPrice` DECIMAL(15,2),
	`deactivationTime` DATETIME,
	`userId` INT NOT NULL DEFAULT 0,
	`deviceProductId` VARCHAR(255),
	`deviceState` SMALLINT NOT NULL DEFAULT 0,
	`comment` TEXT,
	`description` TEXT,
	PRIMARY KEY (`id`),
	KEY `contractId` (`contractId`),
	KEY `productSpecId` (`productSpecId`)
) DEFAULT CHARSET=utf8mb4;

-- @kernel
-- источники журнала ошибок (ErrorLogDao); сами ошибки - в помесячных error_log_YYYYMM, создаваемых при записи
CREATE TABLE IF NOT EXISTS `error_log_source` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL,
	PRIMARY KEY (`id`),
	UNIQUE KEY `title` (`title`)
) DEFAULT CHARSET=utf8mb4;

-- действия модулей (module + action), по кодам которых ActionFindQueryLog отбирает журнал запросов
CREATE TABLE IF NOT EXISTS `user_module_action` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`module` VARCHAR(100) NOT NULL,
	`action` VARCHAR(100) NOT NULL,
	PRIMARY KEY (`id`),
	UNIQUE KEY `module_action` (`module`, `action`)
) DEFAULT CHARSET=utf8mb4;

-- номерные ресурсы (NumberResourceDao): категории, номера с периодом действия и резервом, использование договорами
CREATE TABLE IF NOT EXISTS `number_resource_category` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parent_id` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `number_resource` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`category_id` INT NOT NULL,
	`number` VARCHAR(50) NOT NULL,
	`date1` DATE,
	`date2` DATE,
	`reserve_date` DATE,
	`reserve_comment` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`),
	UNIQUE KEY `number` (`number`),
	KEY `category_id` (`category_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `number_resource_use` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`resource_id` INT NOT NULL,
	`cid` INT NOT NULL,
	`date1` DATE NOT NULL,
	`date2` DATE,
	PRIMARY KEY (`id`),
	KEY `resource_id` (`resource_id`)
) DEFAULT CHARSET=utf8mb4;

-- отложенные задачи (BGFutureTaskDao)
CREATE TABLE IF NOT EXISTS `task_future` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`start_time` DATETIME NOT NULL,
	`module_id` INT NOT NULL DEFAULT 0,
	`type` VARCHAR(100) NOT NULL,
	`task_status` TINYINT NOT NULL DEFAULT 0,
	`entity_type` VARCHAR(100) NOT NULL,
	`entity_id` INT NOT NULL DEFAULT 0,
	`data` TEXT,
	`create_time` DATETIME NOT NULL,
	`create_user_id` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `start_time` (`start_time`)
) DEFAULT CHARSET=utf8mb4;

-- пользовательские шаблоны (CustomTemplateDao)
CREATE TABLE IF NOT EXISTS `script_custom_template` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`create_date` DATETIME,
	`date_last_mod` DATETIME,
	`user_id` INT NOT NULL DEFAULT 0,
	`template_data` LONGTEXT,
	`comment` TEXT,
	`extension` VARCHAR(50) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- XSL-шаблоны (XslPatternDao): по имени
CREATE TABLE IF NOT EXISTS `xsl_pattern` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`name` VARCHAR(255) NOT NULL,
	`update_time` BIGINT NOT NULL DEFAULT 0,
	`data` LONGTEXT,
	PRIMARY KEY (`id`),
	UNIQUE KEY `name` (`name`)
) DEFAULT CHARSET=utf8mb4;

-- персональные тарифы договоров (PersonalTariffManager); дерево tree_id наследует дерево тарифного плана
CREATE TABLE IF NOT EXISTS `contract_personal_tariff` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`cid` INT NOT NULL,
	`tree_id` INT NOT NULL DEFAULT 0,
	`date1` DATE,
	`date2` DATE,
	PRIMARY KEY (`id`),
	KEY `cid` (`cid`)
) DEFAULT CHARSET=utf8mb4;

-- периоды действия продуктов по договорам и абонентам (ProductPeriodDao)
CREATE TABLE IF NOT EXISTS `inv_product_period` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`productId` INT NOT NULL,
	`contractId` INT NOT NULL,
	`accountId` INT NOT NULL DEFAULT 0,
	`productSpecId` INT NOT NULL,
	`activationTime` DATETIME,
	`timeFrom` DATETIME,
	`timeTo` DATETIME,
	`prolongationTime` DATETIME,
	`flags` INT NOT NULL DEFAULT 0,
	`version` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `contractId` (`contractId`),
	KEY `productId` (`productId`)
) DEFAULT CHARSET=utf8mb4;

-- @module inet voice
-- устройства модуля: дерево по parentId (ModuleDeviceDao)
CREATE TABLE IF NOT EXISTS `inv_device_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parentId` INT NOT NULL DEFAULT 0,
	`deviceTypeId` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`),
	KEY `deviceTypeId` (`deviceTypeId`)
) DEFAULT CHARSET=utf8mb4;

-- @module inet
-- типы устройств (InetDeviceTypeDao)
CREATE TABLE IF NOT EXISTS `inv_device_type_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`comment` TEXT,
	`config` TEXT,
	`saHandlerClass` VARCHAR(255),
	`protocolHandlerClass` VARCHAR(255),
	`deviceManagerClass` VARCHAR(255),
	`deviceEntitySpecId` INT NOT NULL DEFAULT 0,
	`source` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- группы устройств (DeviceGroupDao)
CREATE TABLE IF NOT EXISTS `inv_device_group_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parentId` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`cityId` INT NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- интерфейсы (порты) устройств (DevicePortDao); status 0 - зарезервирован
CREATE TABLE IF NOT EXISTS `inv_device_port_{mid}` (
	`deviceId` INT NOT NULL,
	`port` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`status` INT NOT NULL DEFAULT 0,
	`ipCategoryId` INT NOT NULL DEFAULT 0,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`deviceId`, `port`)
) DEFAULT CHARSET=utf8mb4;

-- индексы интерфейсов по периодам (DeviceInterfaceIndexDao)
CREATE TABLE IF NOT EXISTS `inv_device_interface_index_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`deviceId` INT NOT NULL,
	`interfaceId` INT NOT NULL,
	`timeFrom` DATETIME,
	`timeTo` DATETIME,
	`ifIndex` INT NOT NULL DEFAULT 0,
	PRIMARY KEY (`id`),
	KEY `deviceId` (`deviceId`, `interfaceId`)
) DEFAULT CHARSET=utf8mb4;

-- подписки абонентов на интерфейсы (DevicePortSubscriptionDao)
CREATE TABLE IF NOT EXISTS `inv_device_port_subscription_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`deviceId` INT NOT NULL,
	`port` INT NOT NULL,
	`dateFrom` DATE,
	`dateTo` DATE,
	`subscriberId` INT NOT NULL,
	`subscriberTitle` VARCHAR(255),
	PRIMARY KEY (`id`),
	KEY `deviceId` (`deviceId`, `port`),
	KEY `subscriberId` (`subscriberId`)
) DEFAULT CHARSET=utf8mb4;
-- @kernel

-- @module inet
-- категории IP-ресурсов: дерево по parentId (IpCategoryDao)
CREATE TABLE IF NOT EXISTS `inv_ip_category_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`parentId` INT NOT NULL DEFAULT 0,
	`title` VARCHAR(255) NOT NULL,
	`comment` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- IP-ресурсы: диапазоны адресов, 4 (IPv4) или 16 (IPv6) байт (IpResourceDao)
CREATE TABLE IF NOT EXISTS `inv_ip_resource_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`categoryId` INT NOT NULL,
	`addressFrom` VARBINARY(16) NOT NULL,
	`addressTo` VARBINARY(16) NOT NULL,
	`prefixLength` SMALLINT NOT NULL DEFAULT 0,
	`dateFrom` DATE,
	`dateTo` DATE,
	`router` VARCHAR(255) NOT NULL DEFAULT '',
	`subnetMask` VARCHAR(255) NOT NULL DEFAULT '',
	`dns` VARCHAR(255) NOT NULL DEFAULT '',
	`reserveStart` TINYINT NOT NULL DEFAULT 0,
	`reserveEnd` TINYINT NOT NULL DEFAULT 0,
	`config` TEXT,
	`comment` TEXT,
	PRIMARY KEY (`id`),
	KEY `categoryId` (`categoryId`)
) DEFAULT CHARSET=utf8mb4;

-- подписки сервисов на адреса IP-ресурсов (IpResourceSubscriptionDao)
CREATE TABLE IF NOT EXISTS `inv_ip_resource_subscription_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`ipResId` INT NOT NULL,
	`addressFrom` VARBINARY(16) NOT NULL,
	`addressTo` VARBINARY(16) NOT NULL,
	`dateFrom` DATE,
	`dateTo` DATE,
	`subscriberId` INT NOT NULL,
	`subscriberTitle` VARCHAR(255),
	PRIMARY KEY (`id`),
	KEY `ipResId` (`ipResId`),
	KEY `subscriberId` (`subscriberId`)
) DEFAULT CHARSET=utf8mb4;

-- подписки на vlan из блоков vlan; subscriberType: 0 - договор, 1 - лицевой счёт, 2 - устройство (VlanResourceSubscriptionDao)
CREATE TABLE IF NOT EXISTS `inv_vlan_resource_subscription_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`vlanResId` INT NOT NULL,
	`vlan` INT NOT NULL,
	`dateFrom` DATE,
	`dateTo` DATE,
	`subscriberType` SMALLINT NOT NULL DEFAULT 0,
	`subscriberId` INT NOT NULL,
	`subscriberTitle` VARCHAR(255),
	PRIMARY KEY (`id`),
	KEY `vlanResId` (`vlanResId`),
	KEY `subscriberId` (`subscriberId`)
) DEFAULT CHARSET=utf8mb4;

-- сервисы договоров - подписчики ресурсов (DevicePortDao, IpResourceSubscriptionDao): адреса и период
CREATE TABLE IF NOT EXISTS `inet_serv_{mid}` (
	`id` INT NOT NULL AUTO_INCREMENT,
	`contractId` INT NOT NULL,
	`title` VARCHAR(255) NOT NULL DEFAULT '',
	`addressFrom` VARBINARY(16),
	`addressTo` VARBINARY(16),
	`dateFrom` DATE,
	`dateTo` DATE,
	PRIMARY KEY (`id`),
	KEY `contractId` (`contractId`)
) DEFAULT CHARSET=utf8mb4;
-- @kernel
