-- The store tables the monitor kernel and the monitors 014, 016, 019, 024, 025, 026 use (H2, MODE=MySQL).
create table Equipment (RecId varchar(32) primary key, Title varchar(200), EquipmentType varchar(50),
  EquipmentModel varchar(100), os varchar(50), connectiontype varchar(20), ServerAddress varchar(100),
  Port varchar(10), username varchar(100), passwd varchar(100), DataBaseName varchar(100),
  Community varchar(100), SnmpPort varchar(10), SnmpVersion varchar(10), Timeout varchar(10), mac varchar(50),
  CreatedDateTime timestamp, CreatedBy varchar(50), LastModDateTime timestamp, LastModBy varchar(50));
create table Monitor (RecId varchar(32) primary key, Title varchar(200), MonitorType varchar(100),
  MonitorStatus varchar(20), MonitorValue varchar(4000), MonitorStatusTimes int, StatusCreateTime timestamp,
  IsDisabled int default 0, IsKeepalive int default 0, EquipmentId varchar(32), machine varchar(32),
  GroupId varchar(32), SpecialProperties varchar(2000), Frequency int,
  CreatedDateTime timestamp, CreatedBy varchar(50), LastModDateTime timestamp, LastModBy varchar(50));
create table EccMonitorList (RecId varchar(32) primary key, LastModDateTime timestamp, LastModBy varchar(50),
  CreatedDateTime timestamp, CreatedBy varchar(50), MonitorName varchar(100), MonitorTableName varchar(100),
  MonitorType varchar(100), IsAvailable varchar(5), MonitorRange varchar(100), Range_Valid varchar(100),
  automatic varchar(5), description varchar(500), IsKeepalive varchar(5));
create table Item (RecId varchar(32) primary key, LastModDateTime timestamp, LastModBy varchar(50),
  CreatedDateTime timestamp, CreatedBy varchar(50), SaveItem varchar(100), MonitorType varchar(100),
  IsMainReturn varchar(5));
create table SiteviewDefs (FDRecID varchar(32) primary key, FDObType varchar(50), FDCategory varchar(50),
  FDName varchar(200), FDAlias varchar(200), FDDesc varchar(500), FDFolder varchar(200), FDVersion varchar(20),
  LastModDateTime timestamp, CultureName varchar(20), DefRecID varchar(32), Scope varchar(50),
  ScopeOwner varchar(50), Perspective varchar(50), LinkedTo varchar(100), Flags varchar(50),
  AssociatedImage varchar(200), FDDetails clob);
create table EccMonitorCount (RecId varchar(32) primary key, savename varchar(200), showname varchar(200),
  monitortype varchar(100), monitorid varchar(32),
  CreatedDateTime timestamp, CreatedBy varchar(50), LastModDateTime timestamp, LastModBy varchar(50));
create table EquipmentModel (RecId varchar(32) primary key, ModelName varchar(100), PowerOID varchar(200));
