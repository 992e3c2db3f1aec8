-- (meterId[, dateTime]) -> the readings of the hour ending at dateTime (default: the meter's latest reading),
-- oldest first: DateTime (caption), Date_Time, Time, ReadingDate, parameter 1 named "<name> (<unit>)", and for
-- cumulative meters "Totalizer (<unit>)" and "<volume name> (<unit>)" (the volume since the previous reading).
-- The helper column _COLUMNS names the columns sent (5 for a meter that is not cumulative).
WITH e AS (
  SELECT m.meter_id, t.p1_name, t.uom, t.cumulative, t.p2_name, t.uom2,
    COALESCE(CAST(?2 AS TIMESTAMP), (SELECT MAX(read_at) FROM reading WHERE meter_id = m.meter_id)) AS te
  FROM meter m JOIN meter_type t ON t.meter_type_id = m.meter_type_id WHERE m.meter_id = ?1)
SELECT FORMATDATETIME(DATEADD(HOUR, -1, e.te), 'dd-MMM-yyyy HH:mm', 'en') || ' - ' || FORMATDATETIME(e.te, 'HH:mm', 'en')
    AS "DateTime",
  FORMATDATETIME(v.read_at, 'dd-MMM-yyyy HH:mm', 'en') AS Date_Time, FORMATDATETIME(v.read_at, 'HH:mm', 'en') AS "Time",
  v.read_at AS ReadingDate, v.value1 AS P1, ROUND(v.value2, 3) AS P2, v.volume AS Volume,
  'DateTime|Date_Time|Time|ReadingDate|' || e.p1_name || ' (' || e.uom || ')'
    || CASE WHEN e.cumulative = 1 THEN '|Totalizer (' || e.uom2 || ')|' || e.p2_name || ' (' || e.uom2 || ')' ELSE '' END
    AS "_COLUMNS"
FROM e JOIN reading v ON v.meter_id = e.meter_id AND v.read_at > DATEADD(HOUR, -1, e.te) AND v.read_at <= e.te
ORDER BY v.read_at
