-- Schema of the program's database (itoss): one table per business object, keyed by RecId
-- (32 hex digits), with the audit columns CreatedDateTime, CreatedBy, LastModDateTime (the
-- version a save checks), LastModBy. Runs on MySQL 5.5 and on H2 in MySQL mode.

-- monitors: one row per monitor; MonitorType tells the kinds apart (business objects EccMonitor.<Type>)
CREATE TABLE Monitor (
  RecId VARCHAR(32) NOT NULL,
  Title VARCHAR(255),
  MonitorType VARCHAR(100),
  MonitorStatus VARCHAR(20),
  MonitorValue TEXT,
  MonitorStatusTimes INT,
  StatusCreateTime DATETIME,
  IsDisabled BOOLEAN DEFAULT 0,
  IsKeepalive BOOLEAN DEFAULT 0,
  EquipmentId VARCHAR(32),
  machine VARCHAR(32),
  GroupId VARCHAR(32),
  SpecialProperties TEXT,
  base1 VARCHAR(255),
  base2 VARCHAR(255),
  base3 VARCHAR(255),
  base4 VARCHAR(255),
  High2 VARCHAR(255),
  High10 VARCHAR(255),
  HighNum3 VARCHAR(255),
  pwd2 VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- monitored equipment; EquipmentType tells the kinds apart (business objects Equipment.<Type>)
CREATE TABLE Equipment (
  RecId VARCHAR(32) NOT NULL,
  title VARCHAR(255),
  EquipmentType VARCHAR(100),
  EquipmentModel VARCHAR(255),
  connectiontype VARCHAR(50),
  GroupId VARCHAR(32),
  ServerAddress VARCHAR(255),
  Drivers VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- equipment groups (tree)
CREATE TABLE EccGroup (
  RecId VARCHAR(32) NOT NULL,
  GroupName VARCHAR(255),
  parentGroupid VARCHAR(32),
  nodeid VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- counters chosen for a monitor
CREATE TABLE EccMonitorCount (
  RecId VARCHAR(32) NOT NULL,
  monitorid VARCHAR(32),
  savename VARCHAR(255),
  showname VARCHAR(255),
  monitortype VARCHAR(100),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- the kinds of monitor
CREATE TABLE EccMonitorList (
  RecId VARCHAR(32) NOT NULL,
  MonitorName VARCHAR(100),
  MonitorTableName VARCHAR(100),
  MonitorType VARCHAR(100),
  IsAvailable BOOLEAN DEFAULT 0,
  MonitorRange VARCHAR(255),
  Range_Valid VARCHAR(255),
  automatic BOOLEAN DEFAULT 0,
  description VARCHAR(255),
  IsKeepalive BOOLEAN DEFAULT 0,
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- return items of a monitor kind
CREATE TABLE Item (
  RecId VARCHAR(32) NOT NULL,
  SaveItem VARCHAR(100),
  MonitorType VARCHAR(100),
  IsMainReturn BOOLEAN DEFAULT 0,
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- alarm conditions of monitors
CREATE TABLE Alarm (
  RecId VARCHAR(32) NOT NULL,
  MonitorId VARCHAR(32),
  MonitorType VARCHAR(100),
  AlarmStatus VARCHAR(20),
  relation VARCHAR(10),
  Operator VARCHAR(10),
  AlramValue VARCHAR(255),
  ReturnValue VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- alarm rules (the SMS alarm's settings; the business object's name is not in the code)
CREATE TABLE AlarmRule (
  RecId VARCHAR(32) NOT NULL,
  AlarmName VARCHAR(255),
  AlarmType VARCHAR(20),
  Address TEXT,
  PromotionAddress TEXT,
  PromotionCount INT,
  StopCount INT,
  Other TEXT,
  SMSAlarm BOOLEAN DEFAULT 0,
  SMSTemplates TEXT,
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- message templates
CREATE TABLE EccMailModle (
  RecId VARCHAR(32) NOT NULL,
  MailModle TEXT,
  ModleType VARCHAR(20),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- user accounts
CREATE TABLE Profile (
  RecId VARCHAR(32) NOT NULL,
  LoginID VARCHAR(100),
  DisplayName VARCHAR(255),
  SecurityGroupId VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- security groups (DefRecID is the group id)
CREATE TABLE SiteviewAsd (
  RecId VARCHAR(32) NOT NULL,
  DefRecID VARCHAR(32),
  Name VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- rights of a security group on a business object: Rights adds 2 create, 4 update, 8 delete
CREATE TABLE SecurityRight (
  RecId VARCHAR(32) NOT NULL,
  GroupId VARCHAR(32),
  BusObName VARCHAR(100),
  Rights INT,
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- permissions of a security group, checked by ItossAuthorizeServiceImpl: Permission is a wildcard
-- "type:operation:instance", e.g. "process:add,edit:*" (the administrators' group needs none)
CREATE TABLE SecurityPermission (
  RecId VARCHAR(32) NOT NULL,
  GroupId VARCHAR(32),
  Permission VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- hardware assets
CREATE TABLE HardwareAssets (
  RecId VARCHAR(32) NOT NULL,
  GBCode VARCHAR(255),
  AssetStates VARCHAR(32),
  WarrantyPeriod DATETIME,
  AssetsYear DATETIME,
  UnitPeople VARCHAR(255),
  UnitPhone VARCHAR(255),
  PartyA VARCHAR(255),
  AssetsCode VARCHAR(255),
  AssetsName VARCHAR(255),
  UnitName VARCHAR(255),
  IPAddress VARCHAR(255),
  AssetsBrand VARCHAR(32),
  AssetsSpecification VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- asset states
CREATE TABLE AssetsStatus (
  RecId VARCHAR(32) NOT NULL,
  StatusName VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- equipment brands
CREATE TABLE EquipmentBrand (
  RecId VARCHAR(32) NOT NULL,
  BrandName VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- automatic work order settings
CREATE TABLE AutomaticWorkOrderConfig (
  RecId VARCHAR(32) NOT NULL,
  CreatePeople VARCHAR(255),
  CreatedDepartment VARCHAR(255),
  CreatedTissue VARCHAR(255),
  ReportedImpairedDepartment VARCHAR(255),
  ReportedImpairedDepartmentID VARCHAR(255),
  ReportedImpairedPople VARCHAR(255),
  ReportedImpairedTissue VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- inspection plans and items
CREATE TABLE InspectionPlan (
  RecId VARCHAR(32) NOT NULL,
  Name VARCHAR(255),
  ItemName VARCHAR(255),
  InspectionUser VARCHAR(255),
  PlanTime DATETIME,
  SafeGroupId VARCHAR(255),
  ItemCreater VARCHAR(255),
  ItemCreatedBy VARCHAR(255),
  Flag INT DEFAULT 0,
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- assets of an inspection
CREATE TABLE InspectionAsset (
  RecId VARCHAR(32) NOT NULL,
  InspectionId VARCHAR(32),
  AssetId VARCHAR(32),
  AssetCode VARCHAR(255),
  AssetBrand VARCHAR(255),
  AssetName VARCHAR(255),
  AssetOperationsLeader VARCHAR(255),
  AssetOwnersLeader VARCHAR(255),
  AssetSpecification VARCHAR(255),
  RunState VARCHAR(20),
  FaultHandlerContent TEXT,
  BigFaultId VARCHAR(32),
  SmallFaultId VARCHAR(32),
  FaultTypeId VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- fault classes (ParentID empty: a big class)
CREATE TABLE FaultClassification (
  RecId VARCHAR(32) NOT NULL,
  ParentID VARCHAR(32),
  FaultName VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- fault types
CREATE TABLE FaultType (
  RecId VARCHAR(32) NOT NULL,
  FaultClassificationId VARCHAR(32),
  TypeName VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- satisfaction surveys of work orders
CREATE TABLE Satisfaction (
  RecId VARCHAR(32) NOT NULL,
  WorkOrderId VARCHAR(32),
  ServicesAging VARCHAR(10),
  TechnologicalLevel VARCHAR(10),
  FailureDescription TEXT,
  ServiceAttribute VARCHAR(10),
  ProductQuality VARCHAR(10),
  ReturnContent TEXT,
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- customer organizations
CREATE TABLE Organization (
  RecId VARCHAR(32) NOT NULL,
  o_name VARCHAR(255),
  parentId VARCHAR(255),
  o_desc VARCHAR(255),
  maplv VARCHAR(255),
  o_code VARCHAR(255),
  in_host VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- organization - security group
CREATE TABLE OrganizeAndSafeGroupRel (
  RecId VARCHAR(32) NOT NULL,
  organize_id VARCHAR(32),
  safegroup_id VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- user - security group
CREATE TABLE UserAndOrganizeRel (
  RecId VARCHAR(32) NOT NULL,
  loginId VARCHAR(100),
  safegroup_id VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- user - manager
CREATE TABLE UsersBetweenRel (
  RecId VARCHAR(32) NOT NULL,
  LoginID VARCHAR(100),
  ManagerLoginID VARCHAR(100),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- units
CREATE TABLE Unit (
  RecId VARCHAR(32) NOT NULL,
  Name VARCHAR(255),
  UnitNumber INT,
  UnitAddress VARCHAR(255),
  Principal VARCHAR(32),
  AreaID VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- unit staff
CREATE TABLE UnitStaff (
  RecId VARCHAR(32) NOT NULL,
  Name VARCHAR(255),
  Acronym VARCHAR(255),
  Phone VARCHAR(25),
  HomeAddress VARCHAR(255),
  UnitIds TEXT,
  isMain BOOLEAN DEFAULT 0,
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- unit types
CREATE TABLE UnitType (
  RecId VARCHAR(32) NOT NULL,
  Name VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- unit type - security group
CREATE TABLE UnitTypeGroup (
  RecId VARCHAR(32) NOT NULL,
  UnitTypeId VARCHAR(32),
  GroupId VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- unit - unit type
CREATE TABLE UnitTypeUnit (
  RecId VARCHAR(32) NOT NULL,
  UnitId VARCHAR(32),
  UnitTypeId VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- areas (ParentGroupId empty: top level)
CREATE TABLE Area (
  RecId VARCHAR(32) NOT NULL,
  Name VARCHAR(255),
  Code VARCHAR(255),
  AreaDesc VARCHAR(255),
  ParentGroupId VARCHAR(32),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- definitions (panels, queries, auto tasks) as XML in FDDetails
CREATE TABLE SiteviewDefs (
  FDRecID VARCHAR(32) NOT NULL,
  FDObType VARCHAR(50),
  FDCategory VARCHAR(50),
  FDName VARCHAR(255),
  FDAlias VARCHAR(255),
  FDDesc TEXT,
  FDFolder VARCHAR(255),
  FDVersion VARCHAR(20),
  LastModDateTime DATETIME,
  CultureName VARCHAR(20),
  DefRecID VARCHAR(32),
  Scope VARCHAR(50),
  ScopeOwner VARCHAR(100),
  Perspective VARCHAR(100),
  LinkedTo VARCHAR(100),
  Flags VARCHAR(100),
  AssociatedImage VARCHAR(255),
  FDDetails LONGTEXT,
  PRIMARY KEY (FDRecID)
);
-- the administrators' group and its user "admin", the user the program works for by default
INSERT INTO SiteviewAsd (RecId, DefRecID, Name, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy)
  VALUES ('6F1C2A9E0B7D4E3F8A5B6C7D8E9F0A1B', '6F1C2A9E0B7D4E3F8A5B6C7D8E9F0A1B', 'Administrators', '2017-03-20 16:05:39', 'admin', '2017-03-20 16:05:39', 'admin');
INSERT INTO Profile (RecId, LoginID, DisplayName, SecurityGroupId, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy)
  VALUES ('0A9B8C7D6E5F40312A3B4C5D6E7F8091', 'admin', 'Administrator', '6F1C2A9E0B7D4E3F8A5B6C7D8E9F0A1B', '2017-03-20 16:05:39', 'admin', '2017-03-20 16:05:39', 'admin');
-- the program's settings (SiteViewSystemConfig): o_name, the unit of the submitter and reporter of
-- the automatic work orders (AutomaticWOConfig of the inspections)
INSERT INTO SiteviewDefs (FDRecID, FDObType, FDName, Scope, ScopeOwner, FDDetails)
  VALUES ('49B6570D73044AA38FC271C59A74D7E1', 'SystemConfig', 'o_name', 'GLOBAL', 'GLOBAL', '本单位');
-- the program's own unit (本单位, shown where o_desc is 1) over the administrators' group, with admin in it,
-- so that the people pickers of the inspections list a user
INSERT INTO Organization (RecId, o_name, parentId, o_desc, maplv, o_code, in_host, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy)
  VALUES ('5D2E8F1A3B4C4D6E9F0A1B2C3D4E5F60', '本单位', '', '1', '1', '1', '', '2017-03-20 16:05:39', 'admin', '2017-03-20 16:05:39', 'admin');
INSERT INTO OrganizeAndSafeGroupRel (RecId, organize_id, safegroup_id, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy)
  VALUES ('7E3F9A2B4C5D4E6F8A9B0C1D2E3F4A5B', '5D2E8F1A3B4C4D6E9F0A1B2C3D4E5F60', '6F1C2A9E0B7D4E3F8A5B6C7D8E9F0A1B', '2017-03-20 16:05:39', 'admin', '2017-03-20 16:05:39', 'admin');
INSERT INTO UserAndOrganizeRel (RecId, loginId, safegroup_id, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy)
  VALUES ('8A4B0C3D5E6F4A7B9C0D1E2F3A4B5C6D', 'admin', '6F1C2A9E0B7D4E3F8A5B6C7D8E9F0A1B', '2017-03-20 16:05:39', 'admin', '2017-03-20 16:05:39', 'admin');

-- monitor kernel: how the kernel reaches an equipment (com.obmero.ecc.kernel.equipmentconnect,
-- com.obmero.utils.snmp), how often a monitor runs (minutes), and the OIDs of equipment models
ALTER TABLE Equipment ADD COLUMN os VARCHAR(50);
ALTER TABLE Equipment ADD COLUMN Port VARCHAR(10);
ALTER TABLE Equipment ADD COLUMN username VARCHAR(100);
ALTER TABLE Equipment ADD COLUMN passwd VARCHAR(255);
ALTER TABLE Equipment ADD COLUMN DataBaseName VARCHAR(100);
ALTER TABLE Equipment ADD COLUMN Community VARCHAR(100);
ALTER TABLE Equipment ADD COLUMN SnmpPort VARCHAR(10);
ALTER TABLE Equipment ADD COLUMN SnmpVersion VARCHAR(10);
ALTER TABLE Equipment ADD COLUMN Timeout VARCHAR(10);
ALTER TABLE Equipment ADD COLUMN mac VARCHAR(50);
ALTER TABLE Monitor ADD COLUMN Frequency INT;
CREATE TABLE EquipmentModel (
  RecId VARCHAR(32) NOT NULL,
  ModelName VARCHAR(255),
  PowerOID VARCHAR(255),
  CreatedDateTime DATETIME,
  CreatedBy VARCHAR(50),
  LastModDateTime DATETIME,
  LastModBy VARCHAR(50),
  PRIMARY KEY (RecId)
);

-- monitor types of MySQL, power status, SSL, NetApp CPU and proxy ping (the water-leakage monitor registers its own
-- through WaterLeakageDbInit): the scheduler makes the class named in description; Item lists each type's result keys
-- (MySQL's are the counters chosen per monitor)
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('D3AE9A4224524D2FAB6E930AE47248C3', 'Mysql', 'EccMonitor.Mysql', '', 1, 0, 'com.obmero.monitor.MysqlMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('3A2899FC01194E49B4036789B0F0B996', 'PowerStatus', 'EccMonitor.PowerStatus', '', 1, 0, 'com.obmero.monitor.PowerStatusMonitor', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('C2B757596B50496C85E21299FD64B13F', 'POWER_STATUS', 'PowerStatus', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('DE2E649FA8E64A31A9DFEC9785C88D5A', 'STATUS', 'PowerStatus', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('7853A35AFCB84DA2B841D483B76B9681', 'SSL', 'EccMonitor.SSL', '', 1, 0, 'com.obmero.monitor.SSLMonitor', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('064F5F57768C4D769244C5E0EC54F993', 'DOWNLOAD_TIME', 'SSL', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('93C5D7AB86C94C6E831E5E6FAE4AD443', 'STATUS', 'SSL', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('7343C5F71A7E451FAED1F22F5AB68C26', 'SSL_SIZE', 'SSL', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('ABF7FF859F6346C4B0AC11C11EE4408D', 'CONTENT_MATCH', 'SSL', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('C308572D0D6E4CD6AF135737E5FE67F3', 'COUNTS', 'SSL', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('AD854BB710A847A9B1039EE9F1C40828', 'NetAppCpu', 'EccMonitor.NetAppCpu', '', 1, 0, 'com.obmero.monitor.netapp.cpu.NetAppCpuMonitor', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('79634465ACA445D18E679AC22FA7630C', 'UTILIZATION_PERCENTAGE', 'NetAppCpu', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('B65E0F8B0772480CBE440C31B8924BED', 'STATUS', 'NetAppCpu', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('235D70DEC09A43B788A299BAE1A0E58C', 'ProxyPing', 'EccMonitor.ProxyPing', '', 1, 0, 'com.obmero.monitor.proxyping.ProxyPingMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('806788263FD944CBB7632B7C719B8454', 'PERCENT_GOOD', 'ProxyPing', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('AEB56ABBE0644A619C539ED3EB255D2B', 'ROUND_TRIP_TIME', 'ProxyPing', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');

-- Definition rows (SiteviewDefs) that the business-object editors need:
-- the CUSTOM_<business object> PanelDef of each monitor and equipment type whose panel class is in the
-- program (bundle com.obmero.monitor), and the PanelDef and BusObDef of the plain business object Area.
-- CUSTOM_EccMonitor.WaterLeakage is not here: the water-leakage monitor's WaterLeakageDbInit inserts it with its other rows.

delete from SiteviewDefs where FDRecID = '18A58EBB437A7854A0C37282ACB2D4D8';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('18A58EBB437A7854A0C37282ACB2D4D8','PanelDef','STANDARD','CUSTOM_Equipment.DomainManagement','CUSTOM_Equipment.DomainManagement','',NULL,'1','2017-03-20 16:05:40','en','B873381C24A6810A0E3322AE48D3E3B1','GLOBAL','GLOBAL','(Base)','Equipment','','','<PanelDef Name="CUSTOM_Equipment.DomainManagement" ID="B873381C24A6810A0E3322AE48D3E3B1" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment" BaseObject="Equipment"><Alias>CUSTOM_Equipment.DomainManagement</Alias><ControlDefList><ControlDef ID="6C795339D70789025F55EBF717D8B68C" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>DomainManagement</ExtensionName><CustomUIClass>com.obmero.equipment.DomainManagementUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '74523096F9407D60F64BE58867056A54';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('74523096F9407D60F64BE58867056A54','PanelDef','STANDARD','CUSTOM_Equipment.IIS','CUSTOM_Equipment.IIS','',NULL,'1','2017-03-20 16:05:40','en','DB6FE5665BC6AF7D77E127DC426E7D03','GLOBAL','GLOBAL','(Base)','Equipment','','','<PanelDef Name="CUSTOM_Equipment.IIS" ID="DB6FE5665BC6AF7D77E127DC426E7D03" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment" BaseObject="Equipment"><Alias>CUSTOM_Equipment.IIS</Alias><ControlDefList><ControlDef ID="F4E2F3D534E84D576B7489BD5028DE23" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>IIS</ExtensionName><CustomUIClass>com.obmero.equipment.applicationsystem.iis.ui.IISEquipmentUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'D30DCA73EBFC03703644077D44CF0DD1';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('D30DCA73EBFC03703644077D44CF0DD1','PanelDef','STANDARD','CUSTOM_Equipment.Oracle','CUSTOM_Equipment.Oracle','',NULL,'1','2017-03-20 16:05:40','en','3E78102859A4712620817E6FEF8DFD1A','GLOBAL','GLOBAL','(Base)','Equipment','','','<PanelDef Name="CUSTOM_Equipment.Oracle" ID="3E78102859A4712620817E6FEF8DFD1A" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment" BaseObject="Equipment"><Alias>CUSTOM_Equipment.Oracle</Alias><ControlDefList><ControlDef ID="DDCC7F8CE79E8796F0A864000B71437F" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>Oracle</ExtensionName><CustomUIClass>com.obmero.equipment.database.oracle.ui.OracleEquipmentUi</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'E309249873543AD22393587FC944106D';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('E309249873543AD22393587FC944106D','PanelDef','STANDARD','CUSTOM_Equipment.SnmpWindows','CUSTOM_Equipment.SnmpWindows','',NULL,'1','2017-03-20 16:05:40','en','80184A19EADD01E82A4BADA5E98BA74B','GLOBAL','GLOBAL','(Base)','Equipment','','','<PanelDef Name="CUSTOM_Equipment.SnmpWindows" ID="80184A19EADD01E82A4BADA5E98BA74B" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment" BaseObject="Equipment"><Alias>CUSTOM_Equipment.SnmpWindows</Alias><ControlDefList><ControlDef ID="11403216AE6473DC2F7DBEF808D46407" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SnmpWindows</ExtensionName><CustomUIClass>com.obmero.equipment.server.snmpwindows.ui.SnmpWindowsEquipmentUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '793E48CB899E3DDAB72C085149289424';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('793E48CB899E3DDAB72C085149289424','PanelDef','STANDARD','CUSTOM_Equipment.TaskSchedule','CUSTOM_Equipment.TaskSchedule','',NULL,'1','2017-03-20 16:05:40','en','5F3C34136B067CF09FE6FA38A05045FE','GLOBAL','GLOBAL','(Base)','Equipment','','','<PanelDef Name="CUSTOM_Equipment.TaskSchedule" ID="5F3C34136B067CF09FE6FA38A05045FE" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment" BaseObject="Equipment"><Alias>CUSTOM_Equipment.TaskSchedule</Alias><ControlDefList><ControlDef ID="9AC254680C595B80CD3CFF8E39E2FD2D" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>TaskSchedule</ExtensionName><CustomUIClass>com.obmero.equipment.taskscheduling.TaskScheduleEquipmentUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '611FC7AA9F5252FC23DCED809818F738';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('611FC7AA9F5252FC23DCED809818F738','PanelDef','STANDARD','CUSTOM_EccMonitor.SQLServerLock','CUSTOM_EccMonitor.SQLServerLock','',NULL,'1','2017-03-20 16:05:40','en','CD11FEA4FBC536301305FB1275DA1007','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.SQLServerLock" ID="CD11FEA4FBC536301305FB1275DA1007" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.SQLServerLock</Alias><ControlDefList><ControlDef ID="2656F4554175AAF7BEB213D3EF90DC38" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SQLServerLock</ExtensionName><CustomUIClass>com.obmero.monitor.sqlserverlock.SQLServerLockUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'C3B4D024C43BA10047741DAA08AC6F63';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('C3B4D024C43BA10047741DAA08AC6F63','PanelDef','STANDARD','CUSTOM_EccMonitor.SQLServer','CUSTOM_EccMonitor.SQLServer','',NULL,'1','2017-03-20 16:05:40','en','FBF85F0D1497B15C76345302F45E9456','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.SQLServer" ID="FBF85F0D1497B15C76345302F45E9456" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.SQLServer</Alias><ControlDefList><ControlDef ID="E2F5ACDC2EB44FF1F715B2C3CAF70F40" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SQLServer</ExtensionName><CustomUIClass>com.obmero.monitor.sqlserver.SQLServerUi</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '50DB0260AD09167D5D56255C4AE18953';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('50DB0260AD09167D5D56255C4AE18953','PanelDef','STANDARD','CUSTOM_EccMonitor.SnmpMIB','CUSTOM_EccMonitor.SnmpMIB','',NULL,'1','2017-03-20 16:05:40','en','2128CEFDEDB76FA5B2C49A28A7AC7254','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.SnmpMIB" ID="2128CEFDEDB76FA5B2C49A28A7AC7254" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.SnmpMIB</Alias><ControlDefList><ControlDef ID="DA31D7E0AA6849807EA232813A68A025" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SnmpMIB</ExtensionName><CustomUIClass>com.obmero.monitor.SnmpMIBMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'E7F1469ED719C74ED00D11EA2D87A24B';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('E7F1469ED719C74ED00D11EA2D87A24B','PanelDef','STANDARD','CUSTOM_EccMonitor.Mysql','CUSTOM_EccMonitor.Mysql','',NULL,'1','2017-03-20 16:05:40','en','E79BDEFE9BB1434FF9D72151D2E6AE9D','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.Mysql" ID="E79BDEFE9BB1434FF9D72151D2E6AE9D" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.Mysql</Alias><ControlDefList><ControlDef ID="CCEE9E1040EB616350DEEF9AAC7D00BE" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>Mysql</ExtensionName><CustomUIClass>com.obmero.monitor.MysqlUi</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '31A3042CB291D1B6964E85F4F6193A6F';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('31A3042CB291D1B6964E85F4F6193A6F','PanelDef','STANDARD','CUSTOM_EccMonitor.SnmpDisk','CUSTOM_EccMonitor.SnmpDisk','',NULL,'1','2017-03-20 16:05:40','en','C52C73F133E2C4AD2AB42E2C1B777E5B','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.SnmpDisk" ID="C52C73F133E2C4AD2AB42E2C1B777E5B" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.SnmpDisk</Alias><ControlDefList><ControlDef ID="01135511C6E5BB1DE0AE06F02C156B86" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SnmpDisk</ExtensionName><CustomUIClass>com.obmero.monitor.SnmpDiskMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '2654236B144AAE478DE4413EC4AB7EBA';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('2654236B144AAE478DE4413EC4AB7EBA','PanelDef','STANDARD','CUSTOM_EccMonitor.PowerStatus','CUSTOM_EccMonitor.PowerStatus','',NULL,'1','2017-03-20 16:05:40','en','9E3F0D49B1CC566FDC3087E4E6C58776','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.PowerStatus" ID="9E3F0D49B1CC566FDC3087E4E6C58776" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.PowerStatus</Alias><ControlDefList><ControlDef ID="4642FA70E27BA367F760F7C4C71CF514" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>PowerStatus</ExtensionName><CustomUIClass>com.obmero.monitor.PowerStatusMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '06A6AFC6229CC0EA653EB9B64CC594FF';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('06A6AFC6229CC0EA653EB9B64CC594FF','PanelDef','STANDARD','CUSTOM_EccMonitor.APFlow','CUSTOM_EccMonitor.APFlow','',NULL,'1','2017-03-20 16:05:40','en','6A1429028A0435BA2D34C1E8BA5E2E99','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.APFlow" ID="6A1429028A0435BA2D34C1E8BA5E2E99" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.APFlow</Alias><ControlDefList><ControlDef ID="701A553534015214BA4E1B6C8C53CBCC" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>APFlow</ExtensionName><CustomUIClass>com.obmero.monitor.ui.APFlowMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '853AE9091A1F78470536A2097FB61E27';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('853AE9091A1F78470536A2097FB61E27','PanelDef','STANDARD','CUSTOM_EccMonitor.DiskError','CUSTOM_EccMonitor.DiskError','',NULL,'1','2017-03-20 16:05:40','en','508B8C2046180DECCBC935C37AE600D1','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.DiskError" ID="508B8C2046180DECCBC935C37AE600D1" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.DiskError</Alias><ControlDefList><ControlDef ID="09C8F30A52A0FD791598FBB3BFD0C866" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>DiskError</ExtensionName><CustomUIClass>com.obmero.monitor.DiskErrorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '02DDD60F14D580135575C652AB9D2D72';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('02DDD60F14D580135575C652AB9D2D72','PanelDef','STANDARD','CUSTOM_EccMonitor.SSL','CUSTOM_EccMonitor.SSL','',NULL,'1','2017-03-20 16:05:40','en','FB64A28B85022E6F7AB4D0756E21EE6E','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.SSL" ID="FB64A28B85022E6F7AB4D0756E21EE6E" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.SSL</Alias><ControlDefList><ControlDef ID="22B6E6F03AAFEBEA9644B5E2A0ED4167" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SSL</ExtensionName><CustomUIClass>com.obmero.monitor.SSLMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'FE7D866EF56E03860369B40B8E2E18E5';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('FE7D866EF56E03860369B40B8E2E18E5','PanelDef','STANDARD','CUSTOM_EccMonitor.AgentMemory','CUSTOM_EccMonitor.AgentMemory','',NULL,'1','2017-03-20 16:05:40','en','A7957B223787459A665A334F46EC97ED','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.AgentMemory" ID="A7957B223787459A665A334F46EC97ED" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.AgentMemory</Alias><ControlDefList><ControlDef ID="518EA4CA731D3565843191A184492E48" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>AgentMemory</ExtensionName><CustomUIClass>com.obmero.monitor.AgentMemoryMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'F0504B721D2A57B2309EFAA6F681FE08';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('F0504B721D2A57B2309EFAA6F681FE08','PanelDef','STANDARD','CUSTOM_EccMonitor.Directory','CUSTOM_EccMonitor.Directory','',NULL,'1','2017-03-20 16:05:40','en','88EFAAEE7F0F4F6CB2035001E9051545','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.Directory" ID="88EFAAEE7F0F4F6CB2035001E9051545" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.Directory</Alias><ControlDefList><ControlDef ID="433B59795CA5965BFB0DB63230FE6D62" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>Directory</ExtensionName><CustomUIClass>com.obmero.monitor.DirectoryMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'D229C114D407257DABF979BC0740135E';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('D229C114D407257DABF979BC0740135E','PanelDef','STANDARD','CUSTOM_EccMonitor.DirectoryShare','CUSTOM_EccMonitor.DirectoryShare','',NULL,'1','2017-03-20 16:05:40','en','A1803E3D7D5ED40C93D8F4F339F259C8','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.DirectoryShare" ID="A1803E3D7D5ED40C93D8F4F339F259C8" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.DirectoryShare</Alias><ControlDefList><ControlDef ID="5E048421A4B031F78968827EACA41483" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>DirectoryShare</ExtensionName><CustomUIClass>com.obmero.monitor.DirectoryShareUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '47AB42CDCC7A8BAE2C1BDE442F042860';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('47AB42CDCC7A8BAE2C1BDE442F042860','PanelDef','STANDARD','CUSTOM_EccMonitor.SQLServerTransactions','CUSTOM_EccMonitor.SQLServerTransactions','',NULL,'1','2017-03-20 16:05:40','en','EADC763CF7C7D7B0E95EA4EE46A985EF','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.SQLServerTransactions" ID="EADC763CF7C7D7B0E95EA4EE46A985EF" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.SQLServerTransactions</Alias><ControlDefList><ControlDef ID="0AC10C0990E2F27EB8E788024048E53B" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SQLServerTransactions</ExtensionName><CustomUIClass>com.obmero.monitor.sqlservertransaxtions.SQLServerTransactionsUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '7C24B6DFBCDCC205371B259ADCE801DB';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('7C24B6DFBCDCC205371B259ADCE801DB','PanelDef','STANDARD','CUSTOM_EccMonitor.NetAppCpu','CUSTOM_EccMonitor.NetAppCpu','',NULL,'1','2017-03-20 16:05:40','en','2C503026C85E943B974133091B36D4AE','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.NetAppCpu" ID="2C503026C85E943B974133091B36D4AE" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.NetAppCpu</Alias><ControlDefList><ControlDef ID="0EC452CDFFB0845D7DED4868979D666D" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>NetAppCpu</ExtensionName><CustomUIClass>com.obmero.monitor.netapp.cpu.NetAppCpuUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '1460156B4FA720795ED3C0DD5AC374B6';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('1460156B4FA720795ED3C0DD5AC374B6','PanelDef','STANDARD','CUSTOM_EccMonitor.ProxyPing','CUSTOM_EccMonitor.ProxyPing','',NULL,'1','2017-03-20 16:05:40','en','5A51AD742FC4A9AD6172C710C09EF14F','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.ProxyPing" ID="5A51AD742FC4A9AD6172C710C09EF14F" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.ProxyPing</Alias><ControlDefList><ControlDef ID="609773BFE97609B86BC411DB318311D0" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>ProxyPing</ExtensionName><CustomUIClass>com.obmero.monitor.proxyping.ProxyPingMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'A78CA0F55E958599390D60F7FC3EE2F8';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('A78CA0F55E958599390D60F7FC3EE2F8','PanelDef','STANDARD','CUSTOM_EccMonitor.VMwareHostCpu','CUSTOM_EccMonitor.VMwareHostCpu','',NULL,'1','2017-03-20 16:05:40','en','D4B8E2E59F531FFAC96629C34C4A4952','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name="CUSTOM_EccMonitor.VMwareHostCpu" ID="D4B8E2E59F531FFAC96629C34C4A4952" Category="STANDARD" Perspective="(Base)" LinkedTo="Monitor" BaseObject="Monitor"><Alias>CUSTOM_EccMonitor.VMwareHostCpu</Alias><ControlDefList><ControlDef ID="CAD2BF40B7ADD881C586788BF68CB5F4" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>VMwareHostCpu</ExtensionName><CustomUIClass>com.obmero.monitor.vmware.hostcpu.VMwareHostCpuUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = 'DEEC4FF19974F12ED781CB9A59064214';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('DEEC4FF19974F12ED781CB9A59064214','PanelDef','STANDARD','Area','区域','',NULL,'1','2017-03-20 16:05:40','en','15D88E5B9B9831DDD60EBC1F5E8678F4','GLOBAL','GLOBAL','(Base)','Area','','','<PanelDef Name="Area" ID="15D88E5B9B9831DDD60EBC1F5E8678F4" Category="STANDARD" Perspective="(Base)" LinkedTo="Area" BaseObject="Area"><Alias>区域</Alias><ControlDefList><ControlDef ID="9B01074EADA98202D51A0380FD01AA7C" Category="TEXT" Perspective="(Base)"><FieldRef Field="Name" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="D9E7109D533CEEB2A9C42F6EF73BB084" Category="TEXT" Perspective="(Base)"><FieldRef Field="Code" IDRef=""/><Label>编码</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="D961D0147F3AAFD9BF720D654FEE6AA5" Category="TEXT" Perspective="(Base)"><FieldRef Field="AreaDesc" IDRef=""/><Label>描述</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="4D6EE6658285AAC6F7DEC47A2DA4F2CE" Category="TEXT" Perspective="(Base)"><FieldRef Field="ParentGroupId" IDRef=""/><Label>上级区域</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
delete from SiteviewDefs where FDRecID = '962D3982329E3150274A966A247D2D6A';
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('962D3982329E3150274A966A247D2D6A','BusObDef','STANDARD','Area','区域','',NULL,'1','2017-03-20 16:05:40','en','A05E8893EBE87FB78977C0032BF5DB66','GLOBAL','GLOBAL','(Base)','Area','','','<BusinessObjectDef Name="Area" DefaultPanel="FALSE"><Alias>区域</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');

-- monitor types of SNMP MIB (SnmpMIB: its result keys are the OID or counters chosen per monitor), SNMP disk (SnmpDisk)
-- and AP flow (APFlow); their CUSTOM_EccMonitor.* panel rows are above
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('8D0931979E0F40B59B49C572415D59FF', 'SnmpMIB', 'EccMonitor.SnmpMIB', '', 1, 0, 'com.obmero.monitor.SnmpMIBMonitor', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('97FF41DDFED74FF28216E03354422B74', 'STATUS', 'SnmpMIB', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('06FF89F9DF5F450E8F920B34C4BBAB46', 'SnmpDisk', 'EccMonitor.SnmpDisk', '', 1, 0, 'com.obmero.monitor.SnmpDiskMonitor', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('7FE4B34CDF8443BAA5EF304608116C20', 'DISK_UTILIZATION', 'SnmpDisk', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('0A488FA8C8FF404CBBAB8A256222B996', 'DISK_FREE_SPACE', 'SnmpDisk', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('59B5800B7E9D49B29AF41A0150053DFA', 'DISK_TOTAL_SPACE', 'SnmpDisk', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('41CCE15744324CFFAB1E4A3CD7B21173', 'DISK_INCREASE_VALUE', 'SnmpDisk', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('3F2E8652E69E41B196005E98092EA603', 'DISK_INCREASE_RATE', 'SnmpDisk', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('30552F416BC4487F9201B35913B224EE', 'STATUS', 'SnmpDisk', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('3E62B00E698141EB87C727201C54C5E2', 'APFlow', 'EccMonitor.APFlow', '', 1, 0, 'com.obmero.monitor.APFlowMonitor', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('1505F0762B624424BD2E92C7CB8B646A', 'AP_UPSIDE_FLOW', 'APFlow', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('97D14421426D4BD6A8707FED6781BDC4', 'AP_DOWNSIDE_FLOW', 'APFlow', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('B7D22E273019491B9641660C2E4B73E3', 'STATUS', 'APFlow', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');

-- monitor types of disk error, directory and directory share, kept-alive connection monitors (SSH, Telnet, WMI); their
-- CUSTOM_EccMonitor.<type> panels are among the definition rows above
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('4190A92B46674EB0B307E1BF43AB793C', 'DiskError', 'EccMonitor.DiskError', '', 1, 0, 'com.obmero.monitor.DiskErrorMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('A4EFC5B6A40949A0BA55E3447FE6944E', 'DISK_ERROR_COUNT', 'DiskError', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('F875AEB3A8334200ADA1F5EFFC4547B8', 'DISK_ERROR', 'DiskError', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('1AF0C935E4DB48C5BDF0D42BDE5C46E1', 'STATUS', 'DiskError', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('7AD1C409B2C1492AAD1192F84244538B', 'Directory', 'EccMonitor.Directory', '', 1, 0, 'com.obmero.monitor.DirectoryMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('11DD2B1517F045209D91D05163B04B95', 'FILE_COUNT', 'Directory', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('7354AE800CA549A4B831A8593B74981C', 'SIZE', 'Directory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('29D9BA73724B4363A378DC37A96F48AA', 'STATUS', 'Directory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('B348EBD8A04A4F13A0FD5FCE414EF68F', 'DirectoryShare', 'EccMonitor.DirectoryShare', '', 1, 0, 'com.obmero.monitor.DirectoryShareMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('851AA1832123488E8CD9179CFAD89FA8', 'ShareStatus', 'DirectoryShare', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('FFF15676D1D34BA4923549FF8FD2488C', 'STATUS', 'DirectoryShare', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');

-- monitor type of VMware host CPU, over the kept VMwareConnection (IsKeepalive); its result keys
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('5BD1786CF39043D68A95355D3BCB218F', 'VMwareHostCpu', 'EccMonitor.VMwareHostCpu', '', 1, 0, 'com.obmero.monitor.vmware.hostcpu.VMwareHostCpuMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('80D7EB12C597487184E42ED4449F46DC', 'CPU_UTILIZATION', 'VMwareHostCpu', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('F1ACCB5287CD42B0B9310A8E9FB20C29', 'CPU_TOTAL_NUMBER', 'VMwareHostCpu', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('A12AE2CA64E54FD7AB187357A9535D71', 'CPU_USED_CAPACITY', 'VMwareHostCpu', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('08C043185FE34B7F9DF51B57B5D1F9B6', 'CPU_TOTAL_CAPACITY', 'VMwareHostCpu', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('F57D05F669144B80B24D8BC40E63D7DF', 'STATUS', 'VMwareHostCpu', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');

-- SMS alarm: a monitor's alarm record (Alarm) holds the SMS part of its alarm
-- page (SmsActionUIImpl: on/off, template); an SMS template its text, where ${Key} stands for the
-- alarm's value of that key (SiteviewEccAlarmMgr); a user the mobile number the SMS alarms go to;
-- the default SMS template; the editor panels of the SMS alarm rule (AlarmRule) and of a
-- monitor's alarm (Alarm), with their names in the "new" menu
ALTER TABLE Alarm ADD COLUMN SMSAlarm BOOLEAN DEFAULT 0;
ALTER TABLE Alarm ADD COLUMN SMSTemplates TEXT;
ALTER TABLE EccMailModle ADD COLUMN ModleContent TEXT;
ALTER TABLE Profile ADD COLUMN Phone VARCHAR(50);
INSERT INTO EccMailModle (RecId, MailModle, ModleType, ModleContent, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('75EAF1684ECE4991BF7F11A19C485D15', '默认短信模板', 'SMS', '${AlarmTime} ${ServerAddress} ${MonitorName}: ${AlarmStatus} ${MonitorValue}', '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('06AD7004B50543B4ABFE0688FD25DCBE','PanelDef','STANDARD','CUSTOM_AlarmRule','CUSTOM_AlarmRule','',NULL,'1','2026-12-12 00:00:00','en','C683D9E89B814B7CBFAD38B83BD24FB7','GLOBAL','GLOBAL','(Base)','AlarmRule','','','<PanelDef Name="CUSTOM_AlarmRule" ID="C683D9E89B814B7CBFAD38B83BD24FB7" Category="STANDARD" Perspective="(Base)" LinkedTo="AlarmRule" BaseObject="AlarmRule"><Alias>CUSTOM_AlarmRule</Alias><ControlDefList><ControlDef ID="F5377F32A8BF462CB519CB3742122421" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SMS</ExtensionName><CustomUIClass>com.obmero.ecc.alarm.sms.ui.SmsAlarmRuleUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('363A64EFEE5A4842A69D8245DF28AFCC','BusObDef','STANDARD','AlarmRule','短信警报设置','',NULL,'1','2026-12-12 00:00:00','en','DB2E2532B53246708CEE2D072E9C588F','GLOBAL','GLOBAL','(Base)','AlarmRule','','','<BusinessObjectDef Name="AlarmRule" DefaultPanel="TRUE"><Alias>短信警报设置</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('CFA6F90E2F7942C59ACA978FEE0E07F1','PanelDef','STANDARD','CUSTOM_Alarm','CUSTOM_Alarm','',NULL,'1','2026-12-12 00:00:00','en','95387BA2B0C040EA89C3EF379BA64F2E','GLOBAL','GLOBAL','(Base)','Alarm','','','<PanelDef Name="CUSTOM_Alarm" ID="95387BA2B0C040EA89C3EF379BA64F2E" Category="STANDARD" Perspective="(Base)" LinkedTo="Alarm" BaseObject="Alarm"><Alias>CUSTOM_Alarm</Alias><ControlDefList><ControlDef ID="D898AC6F1D254643A86D352503D7227C" Category="CUSTOM" Perspective="(Base)"><FieldRef Field="" IDRef=""/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>SMS</ExtensionName><CustomUIClass>com.obmero.ecc.alarm.sms.ui.SmsAlarmSettingUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('76EF410D14BC4A688E137AAAD811BA0F','BusObDef','STANDARD','Alarm','警报','',NULL,'1','2026-12-12 00:00:00','en','F086062048134F089813A9BE004BA50D','GLOBAL','GLOBAL','(Base)','Alarm','','','<BusinessObjectDef Name="Alarm" DefaultPanel="TRUE"><Alias>警报</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');

-- monitor types of SQL Server lock, counters, transactions; their result keys (the counters monitor reports the counters picked)
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('9D259DABEC45475CACF44AD89E2FEFC2', 'SQLServerLock', 'EccMonitor.SQLServerLock', '', 1, 0, 'com.obmero.monitor.SQLServerLockMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('CE25D69DCBB64479BC518603E178894E', 'SQLServer', 'EccMonitor.SQLServer', '', 1, 0, 'com.obmero.monitor.sqlserver.SQLServerMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('4B32AD8FF67B43B6BC19D11B1E693043', 'SQLServerTransactions', 'EccMonitor.SQLServerTransactions', '', 1, 0, 'com.obmero.monitor.SQLServerTransactionsMonitor', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('BAA61E53C4D0465FAC4441250C184C86', 'NUMBER_OF_DEADLOCKS', 'SQLServerLock', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('B124BE8629C946C7A6F6B647C6FA4F72', 'AVERAGE_WAIT_TIME', 'SQLServerLock', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('84B4C24C73E247EB955EEC729EB33A99', 'LOCK_REQUESTS', 'SQLServerLock', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('DC48E31D93294F0A88809F3F4F817EB4', 'ACTIVE_TRANSACTIONS', 'SQLServerTransactions', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('499D50F8CB2746AFAD54C1A993AF9AF8', 'TRANSACTIONS_SEC', 'SQLServerTransactions', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('90EFAFBE568D497CA94D7EDE45BA811B', 'PERCENT_LOG_USED', 'SQLServerTransactions', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('993AC02AA8E44AB1A07E65AB329FE549', 'DATA_FILE_SIZE', 'SQLServerTransactions', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
-- equipment panels: the fields of EquipmentCommonContent that the kernel's columns above lack
-- (kept connections, WMI domain, the equipment depended on), and the type and subtype that
-- EquipmentType.getEquipmentTypesFromSubtype lists models by
ALTER TABLE Equipment ADD COLUMN Keepalives VARCHAR(10);
ALTER TABLE Equipment ADD COLUMN domain VARCHAR(100);
ALTER TABLE Equipment ADD COLUMN DependsOn VARCHAR(32);
ALTER TABLE EquipmentModel ADD COLUMN EquipmentType VARCHAR(100);
ALTER TABLE EquipmentModel ADD COLUMN SubType VARCHAR(100);
-- SnmpWindowsEquipmentUI reads the model of a new equipment as text (get_NativeValue().toString())
ALTER TABLE Equipment ALTER COLUMN EquipmentModel SET DEFAULT '';
-- monitor type of agent memory: memory of a host as its agent reports it, through the agent service; its
-- result keys (the panel row CUSTOM_EccMonitor.AgentMemory is above)
INSERT INTO EccMonitorList (RecId, MonitorName, MonitorTableName, MonitorType, IsAvailable, automatic, description, IsKeepalive, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('B889A24092B14A83BE5536FBF0D0423B', 'AgentMemory', 'EccMonitor.AgentMemory', '', 1, 0, 'com.obmero.monitor.AgentMemoryMonitor', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('A380C389EED9435EA46F19C0B42F08E2', 'MEMORY_PERCENTFULL', 'AgentMemory', 1, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('F9BE1C8994834D89B7188661C1E02121', 'MEMORY_FREE_SPACE', 'AgentMemory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('CF74C2E0E8EC428C895BF470BB8AE0EC', 'MEMORY_TOTAL', 'AgentMemory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('05768919A3E744F2B8A59FFB0E3EEEB5', 'MEMORY_VIRTUAL_PERCENTFULL', 'AgentMemory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('DC8349C343614EE6B12ABC74FA8C0710', 'MEMORY_VIRTUAL_FREE_SPACE', 'AgentMemory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('2945A6E4B8A74AF8B8BB32F95C08AFC0', 'MEMORY_VIRTUAL_TOTAL', 'AgentMemory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
INSERT INTO Item (RecId, SaveItem, MonitorType, IsMainReturn, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('2E2221FA6602454AB90B527B17D2B784', 'STATUS', 'AgentMemory', 0, '2026-12-12 00:00:00', 'admin', '2026-12-12 00:00:00', 'admin');
-- inspections: the security group an asset belongs to, by which the
-- asset picker of an inspection item lists a customer organisation's assets
ALTER TABLE HardwareAssets ADD COLUMN SafeGroupId VARCHAR(32);
-- the records the monitors need, made under 新建: a group (EccGroup) and equipment of each
-- connection kind the monitors use, as plain forms (PanelDef + BusObDef). The business object Equipment.<Type>
-- gives EquipmentType <Type>, which the code reads: Unix for SSH and Telnet (the disk error monitor's disk picker), Windows for WMI,
-- MySQL, SQLServer, VMware (EquipmentConnectionFactory), SNMPUnix (the SNMP disk monitor's disk names), AP (AP flow); each kind's
-- DefaultValue rows fix what else the code picks by (connectiontype, os). Then the equipment models that the
-- SnmpWindows panel lists and PowerStatus reads its PowerOID from (with its instance: stubs/snmpd serves .1).
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('6C1D2FCCA47E44E5967F22EF4A8C6773','PanelDef','STANDARD','EccGroup','组','',NULL,'1','2026-12-13 00:00:00','en','C8410929CFDC4A4F9360E91088899976','GLOBAL','GLOBAL','(Base)','EccGroup','','','<PanelDef Name="EccGroup" ID="C8410929CFDC4A4F9360E91088899976" Category="STANDARD" Perspective="(Base)" LinkedTo="EccGroup" BaseObject="EccGroup"><Alias>组</Alias><ControlDefList><ControlDef ID="3BDC9B57DA644C99A90895ECEBC42D4E" Category="TEXT" Perspective="(Base)"><FieldRef Field="GroupName" IDRef=""/><Label>组名</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="246F89A6A424411DA7AAED88DE87A61F" Category="TEXT" Perspective="(Base)"><FieldRef Field="parentGroupid" IDRef=""/><Label>上级组</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('2BB2A7C8E59E48B982C5C42C834911D7','BusObDef','STANDARD','EccGroup','组','',NULL,'1','2026-12-13 00:00:00','en','7DB046200AD245C898347E22C633F0EA','GLOBAL','GLOBAL','(Base)','EccGroup','','','<BusinessObjectDef Name="EccGroup" DefaultPanel="FALSE"><Alias>组</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('56A19E57F7A04EE7BFC8A431F4E4D7EF','PanelDef','STANDARD','Equipment.Unix','Unix 主机 (SSH/Telnet)','',NULL,'1','2026-12-13 00:00:00','en','4A71C4EFEFF34791A80D5B5B44E12D69','GLOBAL','GLOBAL','(Base)','Equipment.Unix','','','<PanelDef Name="Equipment.Unix" ID="4A71C4EFEFF34791A80D5B5B44E12D69" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.Unix" BaseObject="Equipment.Unix"><Alias>Unix 主机 (SSH/Telnet)</Alias><ControlDefList><ControlDef ID="BD2DCA8C9479473C85BFE8EBE2138894" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="DB82DC34BAA94133BC393EC4A73827AE" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="CBECC2B78A0A474DB3671F022F388854" Category="TEXT" Perspective="(Base)"><FieldRef Field="connectiontype" IDRef=""/><Label>连接方式</Label><ControlDetails><UseComboBox>TRUE</UseComboBox><Items>SSH,Telnet</Items></ControlDetails></ControlDef><ControlDef ID="9D62F12CF0FE4A6DAB618F5B928D5411" Category="TEXT" Perspective="(Base)"><FieldRef Field="os" IDRef=""/><Label>操作系统</Label><ControlDetails><UseComboBox>TRUE</UseComboBox><Items>Linux,AIX,FreeBSD,Sun Solaris</Items></ControlDetails></ControlDef><ControlDef ID="2F46BE16476D4F7ABBB14DFCE2A7558F" Category="TEXT" Perspective="(Base)"><FieldRef Field="Port" IDRef=""/><Label>端口</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="299D24485F3C4DA6BACF43B1019EE99B" Category="TEXT" Perspective="(Base)"><FieldRef Field="username" IDRef=""/><Label>用户名</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="58D3DD4F3BA64A9DAD4C6EF6D03824AB" Category="TEXT" Perspective="(Base)"><FieldRef Field="passwd" IDRef=""/><Label>密码</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="81CBE5DC3C7A4959AD24248E59CFA2D9" Category="TEXT" Perspective="(Base)"><FieldRef Field="Timeout" IDRef=""/><Label>超时(毫秒)</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('57174EDBA7124A59B45DAC61CE4827F5','BusObDef','STANDARD','Equipment.Unix','Unix 主机 (SSH/Telnet)','',NULL,'1','2026-12-13 00:00:00','en','695D8F4EDE5B4169BC45FA408AA22DEF','GLOBAL','GLOBAL','(Base)','Equipment.Unix','','','<BusinessObjectDef Name="Equipment.Unix" DefaultPanel="FALSE"><Alias>Unix 主机 (SSH/Telnet)</Alias><AssociatedImage></AssociatedImage><DefaultValue Field="connectiontype" Value="SSH"/><DefaultValue Field="os" Value="Linux"/></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('EB44E7AC89F24DA0AB07A8C9C76E6BBD','PanelDef','STANDARD','Equipment.Windows','Windows 主机 (WMI)','',NULL,'1','2026-12-13 00:00:00','en','3A3ED3B95FC74350940555D70D81A9BB','GLOBAL','GLOBAL','(Base)','Equipment.Windows','','','<PanelDef Name="Equipment.Windows" ID="3A3ED3B95FC74350940555D70D81A9BB" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.Windows" BaseObject="Equipment.Windows"><Alias>Windows 主机 (WMI)</Alias><ControlDefList><ControlDef ID="CAB46974638E4144881A8CAC0C782035" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="175CB49C448D42A9AA565BE11B562D0C" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="B9D470F2EC794146A4B7A545CE106E2A" Category="TEXT" Perspective="(Base)"><FieldRef Field="Port" IDRef=""/><Label>端口</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="24F33E53C1B54CDC97F8AD747E1E861A" Category="TEXT" Perspective="(Base)"><FieldRef Field="username" IDRef=""/><Label>用户名</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="18D82D87FBD4453AA1CD9DA7ADE51B30" Category="TEXT" Perspective="(Base)"><FieldRef Field="passwd" IDRef=""/><Label>密码</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="51257EC2B6EC463DBDC52E4F358F182A" Category="TEXT" Perspective="(Base)"><FieldRef Field="Timeout" IDRef=""/><Label>超时(毫秒)</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('DB00D7533A954026A86BAFB082B2A24F','BusObDef','STANDARD','Equipment.Windows','Windows 主机 (WMI)','',NULL,'1','2026-12-13 00:00:00','en','D08CDB9E980B4161B648EB931C5C57BB','GLOBAL','GLOBAL','(Base)','Equipment.Windows','','','<BusinessObjectDef Name="Equipment.Windows" DefaultPanel="FALSE"><Alias>Windows 主机 (WMI)</Alias><AssociatedImage></AssociatedImage><DefaultValue Field="connectiontype" Value="WMI"/><DefaultValue Field="os" Value="Windows"/></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('E0A950365A424987A70F61EF9B7E45A4','PanelDef','STANDARD','Equipment.MySQL','MySQL 数据库','',NULL,'1','2026-12-13 00:00:00','en','4DB35049D3724342B3CE3F986F4B092E','GLOBAL','GLOBAL','(Base)','Equipment.MySQL','','','<PanelDef Name="Equipment.MySQL" ID="4DB35049D3724342B3CE3F986F4B092E" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.MySQL" BaseObject="Equipment.MySQL"><Alias>MySQL 数据库</Alias><ControlDefList><ControlDef ID="03B1E482FF0D4271B8422765774CC40D" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="7F4FA50833034E9DB3A8FEF76B289FD7" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="3F3DC3B318394ADF897CF2112A9C6C95" Category="TEXT" Perspective="(Base)"><FieldRef Field="Port" IDRef=""/><Label>端口</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="2B76D200EA704FB196A0F3D1D87CF459" Category="TEXT" Perspective="(Base)"><FieldRef Field="DataBaseName" IDRef=""/><Label>数据库</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="D13F71438EB748F3852994643873E089" Category="TEXT" Perspective="(Base)"><FieldRef Field="username" IDRef=""/><Label>用户名</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="3198A018C84F4140ADD8D872C5056544" Category="TEXT" Perspective="(Base)"><FieldRef Field="passwd" IDRef=""/><Label>密码</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('341C74F453F14E9F81830A297DC086FF','BusObDef','STANDARD','Equipment.MySQL','MySQL 数据库','',NULL,'1','2026-12-13 00:00:00','en','EE85CFB33DF14F3687C0EBC798C66263','GLOBAL','GLOBAL','(Base)','Equipment.MySQL','','','<BusinessObjectDef Name="Equipment.MySQL" DefaultPanel="FALSE"><Alias>MySQL 数据库</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('A5E0574F575A41CAA19694B55C13F738','PanelDef','STANDARD','Equipment.SQLServer','SQL Server 数据库','',NULL,'1','2026-12-13 00:00:00','en','B9FCE7C7281B49138E91100CD5F32BB2','GLOBAL','GLOBAL','(Base)','Equipment.SQLServer','','','<PanelDef Name="Equipment.SQLServer" ID="B9FCE7C7281B49138E91100CD5F32BB2" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.SQLServer" BaseObject="Equipment.SQLServer"><Alias>SQL Server 数据库</Alias><ControlDefList><ControlDef ID="455013E17D4D425B897C65520C48D9F2" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="F91CADD1C2AA4786A7B95DCF5FEFD6F2" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="7C37D06960C6410F92E654BB4BCDC19C" Category="TEXT" Perspective="(Base)"><FieldRef Field="Port" IDRef=""/><Label>端口</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="EA481941A90845FD8FA9781C846FE04A" Category="TEXT" Perspective="(Base)"><FieldRef Field="DataBaseName" IDRef=""/><Label>数据库</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="DB6E26AC549045A79E8478227C0A55A1" Category="TEXT" Perspective="(Base)"><FieldRef Field="username" IDRef=""/><Label>用户名</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="E7B26EDBC98C4D18A0539ACE4DE9A500" Category="TEXT" Perspective="(Base)"><FieldRef Field="passwd" IDRef=""/><Label>密码</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('9AEBFEE441694CDFA1842048A8E8EB5E','BusObDef','STANDARD','Equipment.SQLServer','SQL Server 数据库','',NULL,'1','2026-12-13 00:00:00','en','469CFF8C7609455EA858631BA076DCA0','GLOBAL','GLOBAL','(Base)','Equipment.SQLServer','','','<BusinessObjectDef Name="Equipment.SQLServer" DefaultPanel="FALSE"><Alias>SQL Server 数据库</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('49FA85011C1A4F65AD8A6420DF437A33','PanelDef','STANDARD','Equipment.VMware','VMware vCenter/ESXi','',NULL,'1','2026-12-13 00:00:00','en','5C876207F4744A7C9E7D1338C99F9B8B','GLOBAL','GLOBAL','(Base)','Equipment.VMware','','','<PanelDef Name="Equipment.VMware" ID="5C876207F4744A7C9E7D1338C99F9B8B" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.VMware" BaseObject="Equipment.VMware"><Alias>VMware vCenter/ESXi</Alias><ControlDefList><ControlDef ID="C48606AB8DDF4CBF82B2090BDBFC2465" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="AB584F7E8B9D4C47BB67CDCFE7983D7A" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="12F1CF4978FC42BFB7384784A054CF6E" Category="TEXT" Perspective="(Base)"><FieldRef Field="Port" IDRef=""/><Label>端口</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="BD97835E50D540B6BDD1998CF2FE6448" Category="TEXT" Perspective="(Base)"><FieldRef Field="username" IDRef=""/><Label>用户名</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="CD3F5A3907C9489F8F352D2CF26A7438" Category="TEXT" Perspective="(Base)"><FieldRef Field="passwd" IDRef=""/><Label>密码</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('FF55CFBC520A4BE39E52644A4D645E0E','BusObDef','STANDARD','Equipment.VMware','VMware vCenter/ESXi','',NULL,'1','2026-12-13 00:00:00','en','5CFAB65EF2A84FF5BEEDB74DB3B83253','GLOBAL','GLOBAL','(Base)','Equipment.VMware','','','<BusinessObjectDef Name="Equipment.VMware" DefaultPanel="FALSE"><Alias>VMware vCenter/ESXi</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('651C90E0C646434F9D670F82022A1493','PanelDef','STANDARD','Equipment.SNMPUnix','SNMP 设备','',NULL,'1','2026-12-13 00:00:00','en','3AB614F096BB4BCEB46134359FE47189','GLOBAL','GLOBAL','(Base)','Equipment.SNMPUnix','','','<PanelDef Name="Equipment.SNMPUnix" ID="3AB614F096BB4BCEB46134359FE47189" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.SNMPUnix" BaseObject="Equipment.SNMPUnix"><Alias>SNMP 设备</Alias><ControlDefList><ControlDef ID="CC3A76335D1845C094A7E81C7523B7A6" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="A40136EC798B463290F988EB12845CD6" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="38AA19A748714B638DFBC4C2EBDB7007" Category="TEXT" Perspective="(Base)"><FieldRef Field="SnmpPort" IDRef=""/><Label>SNMP 端口</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="DA4867ED52D64AEEB23BC053CA119F84" Category="TEXT" Perspective="(Base)"><FieldRef Field="Community" IDRef=""/><Label>共同体</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="63A37525931A40BD971235F838CCD54F" Category="TEXT" Perspective="(Base)"><FieldRef Field="SnmpVersion" IDRef=""/><Label>SNMP 版本</Label><ControlDetails><UseComboBox>TRUE</UseComboBox><Items>v1,v2c</Items></ControlDetails></ControlDef><ControlDef ID="7B7514A0054E4E40936E8ED85EA860F1" Category="TEXT" Perspective="(Base)"><FieldRef Field="Timeout" IDRef=""/><Label>超时(毫秒)</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="7E1AF94A8EDF4E1BA1C7C20D82D94C29" Category="TEXT" Perspective="(Base)"><FieldRef Field="EquipmentModel" IDRef=""/><Label>型号</Label><ControlDetails><UseComboBox>TRUE</UseComboBox><Items>Cisco Catalyst 3750</Items></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('25F95721C36A49AEA310A9265216AB00','BusObDef','STANDARD','Equipment.SNMPUnix','SNMP 设备','',NULL,'1','2026-12-13 00:00:00','en','30A11850BDB048A188F90987B9A36A2F','GLOBAL','GLOBAL','(Base)','Equipment.SNMPUnix','','','<BusinessObjectDef Name="Equipment.SNMPUnix" DefaultPanel="FALSE"><Alias>SNMP 设备</Alias><AssociatedImage></AssociatedImage><DefaultValue Field="connectiontype" Value="SNMP"/></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('8DDE7A8959024550B9329C77B47C1290','PanelDef','STANDARD','Equipment.AP','无线 AP 控制器 (SNMP)','',NULL,'1','2026-12-13 00:00:00','en','F3D30213CEE84875BD38145E1874C575','GLOBAL','GLOBAL','(Base)','Equipment.AP','','','<PanelDef Name="Equipment.AP" ID="F3D30213CEE84875BD38145E1874C575" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.AP" BaseObject="Equipment.AP"><Alias>无线 AP 控制器 (SNMP)</Alias><ControlDefList><ControlDef ID="A81B02F51BE446C69317F7C6BD949426" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="18CE2EED84D04CE09F39F22E056BEC83" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="A078F659FDE5464CA001B49A44C6EC62" Category="TEXT" Perspective="(Base)"><FieldRef Field="SnmpPort" IDRef=""/><Label>SNMP 端口</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="C185D1E492F84524A989D48C0D9E14A5" Category="TEXT" Perspective="(Base)"><FieldRef Field="Community" IDRef=""/><Label>共同体</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="98F31530E862436EA3B1F7055227EFBF" Category="TEXT" Perspective="(Base)"><FieldRef Field="SnmpVersion" IDRef=""/><Label>SNMP 版本</Label><ControlDetails><UseComboBox>TRUE</UseComboBox><Items>v1,v2c</Items></ControlDetails></ControlDef><ControlDef ID="9097BDB68D1645018AD70943E0A51168" Category="TEXT" Perspective="(Base)"><FieldRef Field="Timeout" IDRef=""/><Label>超时(毫秒)</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="AEAEE43ED0F94292ABB2DBE5E9831A53" Category="TEXT" Perspective="(Base)"><FieldRef Field="connectiontype" IDRef=""/><Label>厂商</Label><ControlDetails><UseComboBox>TRUE</UseComboBox><Items>AUTELAN</Items></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('AF668877180C45238FA6661D1120BFB4','BusObDef','STANDARD','Equipment.AP','无线 AP 控制器 (SNMP)','',NULL,'1','2026-12-13 00:00:00','en','7761638B91AA445EB8AD11355FC2C77A','GLOBAL','GLOBAL','(Base)','Equipment.AP','','','<BusinessObjectDef Name="Equipment.AP" DefaultPanel="FALSE"><Alias>无线 AP 控制器 (SNMP)</Alias><AssociatedImage></AssociatedImage><DefaultValue Field="connectiontype" Value="AUTELAN"/></BusinessObjectDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('CC84CEA55E7D48739E4AEA81F1CC5B5B','PanelDef','STANDARD','Equipment.Agent','代理主机 (MAC)','',NULL,'1','2026-12-13 00:00:00','en','7D783FE0174D4F7E943AD8E9BDC33FC7','GLOBAL','GLOBAL','(Base)','Equipment.Agent','','','<PanelDef Name="Equipment.Agent" ID="7D783FE0174D4F7E943AD8E9BDC33FC7" Category="STANDARD" Perspective="(Base)" LinkedTo="Equipment.Agent" BaseObject="Equipment.Agent"><Alias>代理主机 (MAC)</Alias><ControlDefList><ControlDef ID="1047939232D4442A8EC769FB0DDF49C8" Category="TEXT" Perspective="(Base)"><FieldRef Field="title" IDRef=""/><Label>名称</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="8808AA7BBE6A4799BF90C4BB96BD8EC9" Category="TEXT" Perspective="(Base)"><FieldRef Field="ServerAddress" IDRef=""/><Label>地址</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef><ControlDef ID="2CE11A6514364E21BC25B2167D632D1A" Category="TEXT" Perspective="(Base)"><FieldRef Field="mac" IDRef=""/><Label>MAC</Label><ControlDetails><UseComboBox>FALSE</UseComboBox></ControlDetails></ControlDef></ControlDefList></PanelDef>');
insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('41049A38FB5C452E8A90459D07062F7B','BusObDef','STANDARD','Equipment.Agent','代理主机 (MAC)','',NULL,'1','2026-12-13 00:00:00','en','1A508F7EDB154CF083514432FF6DDAAE','GLOBAL','GLOBAL','(Base)','Equipment.Agent','','','<BusinessObjectDef Name="Equipment.Agent" DefaultPanel="FALSE"><Alias>代理主机 (MAC)</Alias><AssociatedImage></AssociatedImage></BusinessObjectDef>');
INSERT INTO EquipmentModel (RecId, ModelName, PowerOID, EquipmentType, SubType, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('BCDBEFA2C1C34BB8B062CFB94150B2FE', 'Windows Server 2008 R2', '', '服务器', 'Windows', '2026-12-13 00:00:00', 'admin', '2026-12-13 00:00:00', 'admin');
INSERT INTO EquipmentModel (RecId, ModelName, PowerOID, EquipmentType, SubType, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('D87A15F08FC3450E943F1F62F29F983F', 'Windows Server 2012 R2', '', '服务器', 'Windows', '2026-12-13 00:00:00', 'admin', '2026-12-13 00:00:00', 'admin');
INSERT INTO EquipmentModel (RecId, ModelName, PowerOID, EquipmentType, SubType, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('A7AD49946E8549399D234FF203A160B7', 'Windows Server 2016', '', '服务器', 'Windows', '2026-12-13 00:00:00', 'admin', '2026-12-13 00:00:00', 'admin');
INSERT INTO EquipmentModel (RecId, ModelName, PowerOID, EquipmentType, SubType, CreatedDateTime, CreatedBy, LastModDateTime, LastModBy) VALUES ('E02F3DB0A8AB4D879BDF0D29C71C6EDD', 'Cisco Catalyst 3750', '.1.3.6.1.4.1.9.9.13.1.5.1.3.1', '交换机', 'Cisco', '2026-12-13 00:00:00', 'admin', '2026-12-13 00:00:00', 'admin');
