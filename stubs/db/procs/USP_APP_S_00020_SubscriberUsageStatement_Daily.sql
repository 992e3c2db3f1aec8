-- (subscriberId, meterId, period) -> one row per day, newest first; period 1 last 7 days, 2 last 30 days,
-- 3 this week (from Monday), 4 this month. Columns as USP_APP_S_00019, MeterDateTime and MeterDate dd-MMM-yyyy,
-- MeterTime 0:00. The meter alone selects the rows.
WITH b AS (
  SELECT r.*, CAST(r.read_at AS DATE) AS d, t.cumulative, t.p1_name, t.uom, t.p2_name, t.uom2,
    CASE WHEN t.cumulative = 1 THEN r.value2 - r.volume ELSE r.value1 END AS o,
    CASE WHEN t.cumulative = 1 THEN r.value2 ELSE r.value1 END AS c
  FROM reading r JOIN meter m ON m.meter_id = r.meter_id JOIN meter_type t ON t.meter_type_id = m.meter_type_id
  WHERE r.meter_id = ?2
    AND r.read_at >= CASE ?3 WHEN 1 THEN DATEADD(DAY, -6, CURRENT_DATE) WHEN 2 THEN DATEADD(DAY, -29, CURRENT_DATE)
                       WHEN 3 THEN DATEADD(DAY, 1 - ISO_DAY_OF_WEEK(CURRENT_DATE), CURRENT_DATE)
                       ELSE DATEADD(DAY, 1 - DAY_OF_MONTH(CURRENT_DATE), CURRENT_DATE) END)
SELECT FORMATDATETIME(d, 'dd-MMM-yyyy', 'en') AS MeterDateTime,
  ROUND(ARRAY_AGG(c ORDER BY read_at DESC)[1], 3) AS Closing, ROUND(ARRAY_AGG(o ORDER BY read_at)[1], 3) AS Opening,
  ROUND(SUM(volume), 3) AS Volume, ROUND(MIN(value1), 3) AS MinValue, ROUND(MAX(value1), 3) AS MaxValue,
  ROUND(AVG(value1), 3) AS AvgValue, ROUND(COALESCE(STDDEV_SAMP(value1), 0), 3) AS STDEVValue,
  FORMATDATETIME(d, 'dd-MMM-yyyy', 'en') AS MeterDate, FORMATDATETIME(d, 'H:mm', 'en') AS MeterTime,
  MAX(cumulative) AS Cumulative, MAX(p1_name) AS P1, MAX(uom) AS UOM1, MAX(p2_name) AS P2, MAX(uom2) AS UOM2
FROM b GROUP BY d ORDER BY d DESC
