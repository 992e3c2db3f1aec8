-- Seed of the database stand-in (run once per JVM after schema.sql; readings come from feed.sql, see below).
-- Company 1 "City Water Utility" (a water utility), with accounts:
--   UserID 10 "City Water Utility"       LoginType 2 principal, ShowVolumeMenu 1
--   UserID 11 "Green Valley Apartments"  LoginType 3 subscriber, phone 9876543210
--   UserID 12 "Sunrise Hotel"            LoginType 3 subscriber, phone 9123456780
--   UserID 13 "Riverside School"         LoginType 3 subscriber, phone 9988776655
-- Mobile 9876543210 may use accounts 10 and 11 (USP_APP_S_00021 lists them); it has no device at first, so the
-- first registration answers a gadget key at once and the next one goes through an OTP. Any other mobile
-- (e.g. 9000000001) is linked to no account. Mobile 9123456780 may use account 12 and has a device already, so its
-- registration goes through an OTP; 9000000002 has a device but is linked to no account any more ("Err:...").
-- Logos are 48x48 PNGs in base64, each a disc in its own colour.
-- Meter types (MeterTypeID, name, widget, parameter, unit, min-max, on/off words):
--   1 Flow Meter      gauge (1)     Flow (m3/h) 0-100, cumulative: totalizer/Volume in m3, Flowing/No Flow
--   2 Level Sensor    level bar (2) Level (m) 0-5, Filled/Empty
--   3 Pump Controller switch (3)    Pump (state) 0/1, On/Off
--   4 Door Sensor     door (4)      Door (state) 0/1, Closed/Open (1 = closed)
--   5 Motion Sensor   motion (5)    Motion (state) 0/1, Found/Not Found
--   6 Pressure Gauge  gauge (1)     Pressure (bar) 0-10, not cumulative
-- Meters (readings every 15 minutes at :00/:15/:30/:45 over 35 days, up to "now" minus the lag):
--   subscriber 11: 101 Main Inlet Flow (type 1), 102 Overhead Tank Level (2), 103 Booster Pump (3),
--                  104 Pump Room Door (4), 105 Pump Room Motion (5)         - all live (last reading < 15 min ago)
--   subscriber 12: 106 Hotel Inlet Flow (1) last reading 45-60 min ago, 107 Hotel Line Pressure (6) live,
--                  108 Sump Level (2) last reading 3 h - 3 h 15 min ago
--   subscriber 13: 109 School Inlet Flow (1) stale: readings from 35 to 32 days ago only,
--                  110 Rooftop Tank Level (2) no reading at all, 111 Store Room Door (4) last reading 3 days ago
-- So for company 1: 3 subscribers, 2 of them active (a reading in the last 24 h); meters in use (last 24 h) 8,
-- below 30 days 1 (111), above 30 days 1 (109), no reading 1 (110). USP_APP_S_00009 lists only meters with a reading.
INSERT INTO company VALUES (1, 'City Water Utility',
  'iVBORw0KGgoAAAANSUhEUgAAADAAAAAwAQMAAABtzGvEAAAABlBMVEX///8ptvaEH/AGAAAAAXRSTlMAQObYZgAAAGpJREFUeNql0LENwCAQA0CiFCkZgVEYjYyWUTICJQXCwchffJQuFFxjwb9DsJPaAuC9A9ckAnWSgT4pwFgJZjZyMsjoQW4jkmok0oxM+otCxl8+n/a/+8n81FpFi2lNW1oVqBDVo7KsOp4HLkDLR4YhE08AAAAASUVORK5CYII=');
INSERT INTO account VALUES
  (10, 1, 2, 'City Water Utility', 'iVBORw0KGgoAAAANSUhEUgAAADAAAAAwAQMAAABtzGvEAAAABlBMVEX///8ptvaEH/AGAAAAAXRSTlMAQObYZgAAAGpJREFUeNql0LENwCAQA0CiFCkZgVEYjYyWUTICJQXCwchffJQuFFxjwb9DsJPaAuC9A9ckAnWSgT4pwFgJZjZyMsjoQW4jkmok0oxM+otCxl8+n/a/+8n81FpFi2lNW1oVqBDVo7KsOp4HLkDLR4YhE08AAAAASUVORK5CYII=', '9876543210', 1),
  (11, 1, 3, 'Green Valley Apartments', 'iVBORw0KGgoAAAANSUhEUgAAADAAAAAwAQMAAABtzGvEAAAABlBMVEX///9mu2qzzpvZAAAAAXRSTlMAQObYZgAAAGpJREFUeNql0LENwCAQA0CiFCkZgVEYjYyWUTICJQXCwchffJQuFFxjwb9DsJPaAuC9A9ckAnWSgT4pwFgJZjZyMsjoQW4jkmok0oxM+otCxl8+n/a/+8n81FpFi2lNW1oVqBDVo7KsOp4HLkDLR4YhE08AAAAASUVORK5CYII=', '9876543210', 0),
  (12, 1, 3, 'Sunrise Hotel', 'iVBORw0KGgoAAAANSUhEUgAAADAAAAAwAQMAAABtzGvEAAAABlBMVEX/////pybYEUhAAAAAAXRSTlMAQObYZgAAAGpJREFUeNql0LENwCAQA0CiFCkZgVEYjYyWUTICJQXCwchffJQuFFxjwb9DsJPaAuC9A9ckAnWSgT4pwFgJZjZyMsjoQW4jkmok0oxM+otCxl8+n/a/+8n81FpFi2lNW1oVqBDVo7KsOp4HLkDLR4YhE08AAAAASUVORK5CYII=', '9123456780', 0),
  (13, 1, 3, 'Riverside School', 'iVBORw0KGgoAAAANSUhEUgAAADAAAAAwAQMAAABtzGvEAAAABlBMVEX////Ok9gcl+sLAAAAAXRSTlMAQObYZgAAAGpJREFUeNql0LENwCAQA0CiFCkZgVEYjYyWUTICJQXCwchffJQuFFxjwb9DsJPaAuC9A9ckAnWSgT4pwFgJZjZyMsjoQW4jkmok0oxM+otCxl8+n/a/+8n81FpFi2lNW1oVqBDVo7KsOp4HLkDLR4YhE08AAAAASUVORK5CYII=', '9988776655', 0);
INSERT INTO account_mobile VALUES ('9876543210', 10), ('9876543210', 11), ('9123456780', 12);
INSERT INTO device VALUES ('9123456780', 'seed-key-12', LOCALTIMESTAMP), ('9000000002', 'seed-key-old', LOCALTIMESTAMP);
INSERT INTO meter_type VALUES
  (1, 'Flow Meter', 1, 'Flow', 'm3/h', 0, 100, 'Flowing', 'No Flow', '#2E7D32', '#C62828', 1, 'Volume', 'm3'),
  (2, 'Level Sensor', 2, 'Level', 'm', 0, 5, 'Filled', 'Empty', '#1565C0', '#C62828', 0, NULL, NULL),
  (3, 'Pump Controller', 3, 'Pump', 'state', 0, 1, 'On', 'Off', '#2E7D32', '#C62828', 0, NULL, NULL),
  (4, 'Door Sensor', 4, 'Door', 'state', 0, 1, 'Closed', 'Open', '#2E7D32', '#C62828', 0, NULL, NULL),
  (5, 'Motion Sensor', 5, 'Motion', 'state', 0, 1, 'Found', 'Not Found', '#C62828', '#2E7D32', 0, NULL, NULL),
  (6, 'Pressure Gauge', 1, 'Pressure', 'bar', 0, 10, 'Normal', 'No Pressure', '#2E7D32', '#C62828', 0, NULL, NULL);
INSERT INTO meter VALUES
  (101, 11, 1, 'Main Inlet Flow', 0, 40, 20, 8, 15000),
  (102, 11, 2, 'Overhead Tank Level', 0, 2.5, 1.8, 0.4, 0),
  (103, 11, 3, 'Booster Pump', 0, 0.5, 0.6, 0.8, 0),
  (104, 11, 4, 'Pump Room Door', 0, 0.6, 0.3, 0.8, 0),
  (105, 11, 5, 'Pump Room Motion', 0, 0.4, 0.3, 0.8, 0),
  (106, 12, 1, 'Hotel Inlet Flow', 40, 25, 15, 6, 8200),
  (107, 12, 6, 'Hotel Line Pressure', 0, 4, 1.5, 0.6, 0),
  (108, 12, 2, 'Sump Level', 180, 3, 1.2, 0.3, 0),
  (109, 13, 1, 'School Inlet Flow', 46080, 30, 12, 5, 3100),
  (110, 13, 2, 'Rooftop Tank Level', NULL, 2, 1, 0.2, 0),
  (111, 13, 4, 'Store Room Door', 4320, 0.5, 0.3, 0.8, 0);
