-- База B синхронизатора адресов (AddressSynchronizer): таблицы и поля, которые он в ней читает и пишет
CREATE TABLE address_country (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(150));
CREATE TABLE address_city (id INT AUTO_INCREMENT PRIMARY KEY, country_id INT, title VARCHAR(150));
CREATE TABLE address_area (id INT AUTO_INCREMENT PRIMARY KEY, cityid INT, title VARCHAR(150));
CREATE TABLE address_quarter (id INT AUTO_INCREMENT PRIMARY KEY, cityid INT, title VARCHAR(150));
CREATE TABLE address_street (id INT AUTO_INCREMENT PRIMARY KEY, cityid INT, title VARCHAR(150), p_index VARCHAR(20));
CREATE TABLE address_house (id INT AUTO_INCREMENT PRIMARY KEY, cityid INT, quarterid INT, street_id INT, areaid INT, house INT,
	amount INT, frac VARCHAR(30) NOT NULL DEFAULT '', pod_diapazon VARCHAR(100), comment TEXT, box_index VARCHAR(20), dt DATE);
CREATE TABLE contract_parameter_type_2 (hid INT);
CREATE TABLE object_param_value_address (hid INT);
