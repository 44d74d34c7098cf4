-- QANav database: application tables, XMLDB storage, the ticket counter and the first administrator.
DROP DATABASE IF EXISTS QNdata;
CREATE DATABASE QNdata CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'QANuser'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON QNdata.* TO 'QANuser'@'localhost';
USE QNdata;

-- users, their roles, groups and products; PW is what the login realm compares: salted PBKDF2 as AdmUser stores it,
-- or (the first administrator's) lowercase hex SHA-1
CREATE TABLE Users (Name VARCHAR(64) PRIMARY KEY, PW VARCHAR(255) NOT NULL, Mail VARCHAR(255) NOT NULL DEFAULT '', UGroup VARCHAR(64) NOT NULL DEFAULT '');
CREATE TABLE UserRoles (Name VARCHAR(64) NOT NULL, Role VARCHAR(32) NOT NULL, PRIMARY KEY (Name, Role));
CREATE TABLE UserProds (Name VARCHAR(64) NOT NULL, Prod VARCHAR(64) NOT NULL, Rel VARCHAR(64) NOT NULL DEFAULT '', PRIMARY KEY (Name, Prod, Rel));
CREATE TABLE UGroups (Name VARCHAR(64) PRIMARY KEY);
CREATE TABLE Prods (Name VARCHAR(64) PRIMARY KEY);
CREATE TABLE ProdRels (Prod VARCHAR(64) NOT NULL, Rel VARCHAR(64) NOT NULL, PRIMARY KEY (Prod, Rel));
CREATE TABLE Systems (Name VARCHAR(64) PRIMARY KEY);
CREATE TABLE DataLst (Name VARCHAR(64) NOT NULL, Val VARCHAR(255) NOT NULL, PRIMARY KEY (Name, Val));
CREATE TABLE Counters (Name VARCHAR(32) PRIMARY KEY, Cnt BIGINT NOT NULL DEFAULT 0);
INSERT INTO Counters (Name, Cnt) VALUES ('PRCount', 0);

-- XMLDB: one row per element (its UID, its parent's UID, its document's UID, its text), one per attribute
CREATE TABLE Node (UID VARCHAR(40) PRIMARY KEY, UIDpNode VARCHAR(40) NOT NULL DEFAULT '', UIDDoc VARCHAR(40) NOT NULL,
  Name VARCHAR(64) NOT NULL, Txt MEDIUMTEXT, Seq BIGINT NOT NULL AUTO_INCREMENT UNIQUE,
  KEY (UIDpNode), KEY (UIDDoc), KEY (Name));
CREATE TABLE Attrib (UIDpNode VARCHAR(40) NOT NULL, Name VARCHAR(64) NOT NULL, Value TEXT COLLATE utf8mb4_bin,
  PRIMARY KEY (UIDpNode, Name), KEY (Name, Value(64)));

-- the first administrator (users are added by an administrator only)
INSERT INTO Users (Name, PW, Mail, UGroup) VALUES ('admin', SHA1('QANavAdmin1'), 'admin@localhost', '');
INSERT INTO UserRoles (Name, Role) VALUES ('admin', 'adm');
