-- (subscriberId, meterId, 1[, dayStart, dayEnd]) -> one row per hour, newest first, for the hours that end
-- within [dayStart, dayEnd] (default: today); a reading at 14:00 ends the hour 13:00-14:00. Columns MeterDateTime,
-- Closing, Opening (the totalizer for cumulative meters, else parameter 1), Volume, MinValue, MaxValue, AvgValue,
-- STDEVValue of parameter 1, MeterDate (dd-MMM-yyyy), MeterTime (H:mm, the end of the hour), Cumulative, P1, UOM1,
-- P2, UOM2. The meter alone selects the rows.
WITH b AS (
  SELECT r.*, t.cumulative, t.p1_name, t.uom, t.p2_name, t.uom2,
    CASE WHEN t.cumulative = 1 THEN r.value2 - r.volume ELSE r.value1 END AS o,
    CASE WHEN t.cumulative = 1 THEN r.value2 ELSE r.value1 END AS c
  FROM (SELECT x.*, CASE WHEN x.read_at = DATE_TRUNC(HOUR, x.read_at) THEN x.read_at
                         ELSE DATEADD(HOUR, 1, DATE_TRUNC(HOUR, x.read_at)) END AS hour_end
        FROM reading x WHERE x.meter_id = ?2
          AND x.read_at > DATEADD(HOUR, -1, COALESCE(CAST(?4 AS TIMESTAMP), CAST(CURRENT_DATE AS TIMESTAMP)))
          AND x.read_at <= COALESCE(CAST(?5 AS TIMESTAMP), DATEADD(MINUTE, 1439, CAST(CURRENT_DATE AS TIMESTAMP)))) r
  JOIN meter m ON m.meter_id = r.meter_id JOIN meter_type t ON t.meter_type_id = m.meter_type_id
  WHERE r.hour_end >= COALESCE(CAST(?4 AS TIMESTAMP), CAST(CURRENT_DATE AS TIMESTAMP))
    AND r.hour_end <= COALESCE(CAST(?5 AS TIMESTAMP), DATEADD(MINUTE, 1439, CAST(CURRENT_DATE AS TIMESTAMP))))
SELECT FORMATDATETIME(hour_end, 'dd-MMM-yyyy HH:mm', 'en') AS MeterDateTime,
  ROUND(ARRAY_AGG(c ORDER BY read_at DESC)[1], 3) AS Closing, ROUND(ARRAY_AGG(o ORDER BY read_at)[1], 3) AS Opening,
  ROUND(SUM(volume), 3) AS Volume, ROUND(MIN(value1), 3) AS MinValue, ROUND(MAX(value1), 3) AS MaxValue,
  ROUND(AVG(value1), 3) AS AvgValue, ROUND(COALESCE(STDDEV_SAMP(value1), 0), 3) AS STDEVValue,
  FORMATDATETIME(hour_end, 'dd-MMM-yyyy', 'en') AS MeterDate, FORMATDATETIME(hour_end, 'H:mm', 'en') AS MeterTime,
  MAX(cumulative) AS Cumulative, MAX(p1_name) AS P1, MAX(uom) AS UOM1, MAX(p2_name) AS P2, MAX(uom2) AS UOM2
FROM b GROUP BY hour_end ORDER BY hour_end DESC
