-- Rows for the SQL Server stand-in (SQLServerStub): a few performance counters as
-- sys.dm_os_performance_counters shows them on a default instance.
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Locks', 'Number of Deadlocks/sec', '_Total', 2, 272696576);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Locks', 'Average Wait Time (ms)', '_Total', 1530, 1073874176);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Locks', 'Average Wait Time Base', '_Total', 17, 1073939712);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Locks', 'Lock Requests/sec', '_Total', 8843021, 272696576);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Locks', 'Lock Timeouts/sec', '_Total', 12, 272696576);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Databases', 'Active Transactions', '_Total', 3, 65792);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Databases', 'Transactions/sec', '_Total', 1204577, 272696576);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Databases', 'Percent Log Used', '_Total', 41, 65792);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Databases', 'Data File(s) Size (KB)', '_Total', 2048000, 65792);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Databases', 'Data File(s) Size (KB)', 'master', 5120, 65792);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Memory Manager', 'Total Server Memory (KB)', '', 1652736, 65792);
INSERT INTO sys.dm_os_performance_counters VALUES ('SQLServer:Memory Manager', 'Connection Memory (KB)', '', 3216, 65792);
