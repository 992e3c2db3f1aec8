-- Tables of the database stand-in (an in-memory H2 database created once per JVM by stubs.StandIns).
-- Identifiers keep their case (DATABASE_TO_UPPER=FALSE). Times are wall-clock times of the JVM's time zone.
CREATE TABLE company(company_id INT PRIMARY KEY, name VARCHAR(100) NOT NULL, logo VARCHAR(4000));
-- login_type: 2 principal, 3 subscriber, 4 service provider; phone: contact number shown in subscriber lists
CREATE TABLE account(user_id INT PRIMARY KEY, company_id INT NOT NULL REFERENCES company, login_type INT NOT NULL,
  name VARCHAR(100) NOT NULL, logo VARCHAR(4000), phone VARCHAR(20), show_volume_menu INT DEFAULT 0 NOT NULL);
-- the mobile numbers that may use an account
CREATE TABLE account_mobile(mobile VARCHAR(20), user_id INT REFERENCES account, PRIMARY KEY(mobile, user_id));
-- widget_type: 1 gauge, 2 level bar, 3 on/off switch, 4 door open/closed, 5 motion found/not found;
-- cumulative 1: parameter 2 (value2) is a totalizer in uom2 and p2_name names the volume it yields
CREATE TABLE meter_type(meter_type_id INT PRIMARY KEY, name VARCHAR(50) NOT NULL, widget_type INT NOT NULL,
  p1_name VARCHAR(30) NOT NULL, uom VARCHAR(10) NOT NULL, min_value INT NOT NULL, max_value INT NOT NULL,
  status_on VARCHAR(20) NOT NULL, status_off VARCHAR(20) NOT NULL, colour_on CHAR(7) NOT NULL, colour_off CHAR(7) NOT NULL,
  cumulative INT NOT NULL, p2_name VARCHAR(30), uom2 VARCHAR(10));
-- lag_minutes: how far behind "now" the meter's readings stop (NULL: it never sent one);
-- base, amp, noise, start_total: shape of its simulated signal and first totalizer value (see feed.sql)
CREATE TABLE meter(meter_id INT PRIMARY KEY, subscriber_id INT NOT NULL REFERENCES account,
  meter_type_id INT NOT NULL REFERENCES meter_type, name VARCHAR(50) NOT NULL, lag_minutes INT,
  base DOUBLE NOT NULL, amp DOUBLE NOT NULL, noise DOUBLE NOT NULL, start_total DOUBLE DEFAULT 0 NOT NULL);
-- value2: the totalizer of cumulative meters; volume: what it grew since the meter's previous reading (else 0)
CREATE TABLE reading(meter_id INT REFERENCES meter, read_at TIMESTAMP, value1 DOUBLE NOT NULL, value2 DOUBLE,
  volume DOUBLE DEFAULT 0 NOT NULL, PRIMARY KEY(meter_id, read_at));
-- registered devices (one per mobile), shared with the registration service
CREATE TABLE device(mobile VARCHAR(20) PRIMARY KEY, gadget_key VARCHAR(64) NOT NULL, registered_at TIMESTAMP NOT NULL);
