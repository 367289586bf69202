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

-- alarm rules (002 SMS alarm settings; the business object's name is not in the code)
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
