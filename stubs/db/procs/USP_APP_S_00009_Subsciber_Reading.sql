-- (subscriberId) -> the latest reading of each of the subscriber's meters that has one: Cnt rows per meter
-- (2 for a cumulative meter, whose second row carries the totalizer as Value and its UOM);
-- TimeDiff: whole minutes since the reading
WITH l AS (
  SELECT m.meter_id, m.name, t.meter_type_id, t.widget_type, t.uom, t.uom2, t.min_value, t.max_value, t.status_on,
    t.status_off, t.colour_on, t.colour_off, t.cumulative, r.read_at, r.value1, r.value2,
    CAST(DATEDIFF(SECOND, r.read_at, LOCALTIMESTAMP) / 60 AS INT) AS td
  FROM meter m JOIN meter_type t ON t.meter_type_id = m.meter_type_id
  JOIN (SELECT meter_id, MAX(read_at) AS last_at FROM reading GROUP BY meter_id) g ON g.meter_id = m.meter_id
  JOIN reading r ON r.meter_id = m.meter_id AND r.read_at = g.last_at
  WHERE m.subscriber_id = ?1),
s AS (SELECT l.*, CASE WHEN td <= 15 THEN 'Live' WHEN td <= 60 THEN td || ' min ago'
                       WHEN td <= 1440 THEN td / 60 || ' hours ago' ELSE td / 1440 || ' days ago' END AS status FROM l)
SELECT 1 + cumulative AS Cnt, widget_type AS WidgetType, meter_id AS MeterID, name AS MeterName, value1 AS "Value",
  read_at AS ReadingDate, FORMATDATETIME(read_at, 'HH:mm', 'en') AS ReadingTime, meter_type_id AS MeterTypeID,
  uom AS UOM, min_value AS MinimumValue, max_value AS MaximumValue, status AS MeterStatus, td AS TimeDiff,
  status_on AS StatusOn, status_off AS StatusOff, colour_on AS ColourOn, colour_off AS ColourOff, 1 AS "_Seq"
FROM s
UNION ALL
SELECT 2, widget_type, meter_id, name, ROUND(value2, 3), read_at, FORMATDATETIME(read_at, 'HH:mm', 'en'), meter_type_id,
  uom2, min_value, max_value, status, td, status_on, status_off, colour_on, colour_off, 2
FROM s WHERE cumulative = 1
ORDER BY MeterID, "_Seq"
