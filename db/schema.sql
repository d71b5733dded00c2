CREATE TABLE user (id INT AUTO_INCREMENT PRIMARY KEY, login VARCHAR(100) NOT NULL UNIQUE, pswd VARCHAR(100) NOT NULL);
CREATE TABLE module (id INT PRIMARY KEY, title VARCHAR(255), name VARCHAR(100));
CREATE TABLE future_task (id INT AUTO_INCREMENT PRIMARY KEY, run_time DATETIME NOT NULL, status INT NOT NULL DEFAULT 0, data TEXT);
CREATE TABLE user_table (user_id INT, component VARCHAR(100), table_id VARCHAR(100), data TEXT,
    PRIMARY KEY (user_id, component, table_id));
CREATE TABLE customer_parameter_provider (provider_key VARCHAR(255) PRIMARY KEY, uuid VARCHAR(36) NOT NULL UNIQUE,
    title VARCHAR(255), enabled TINYINT(1) NOT NULL);
CREATE TABLE customer_parameter_provider_parameter (uuid VARCHAR(36), name VARCHAR(100), value VARCHAR(255),
    PRIMARY KEY (uuid, name));
CREATE TABLE contract_parameter_text (cid INT, pid INT, val TEXT NOT NULL, PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_date (cid INT, pid INT, val DATE NOT NULL, PRIMARY KEY (cid, pid));
