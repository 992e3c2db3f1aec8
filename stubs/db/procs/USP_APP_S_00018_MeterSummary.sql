-- (meterId) -> CurrDate, Caption, p1Name, p1 (average of parameter 1), p1UOM, p2Name (NULL unless cumulative),
-- p2 (volume), p2UOM, in the order Live (the latest reading), Last Hour, Today, Last 7 Days, Last 30 Days,
-- This Week (from Monday), This Month; p1 and p2 are 0 when a period has no reading
WITH m AS (
  SELECT m.meter_id, t.p1_name, t.uom, t.cumulative, t.p2_name, t.uom2, LOCALTIMESTAMP AS n, CAST(CURRENT_DATE AS TIMESTAMP) AS d,
    (SELECT MAX(read_at) FROM reading WHERE meter_id = m.meter_id) AS last_at
  FROM meter m JOIN meter_type t ON t.meter_type_id = m.meter_type_id WHERE m.meter_id = ?1),
p AS (SELECT 1 AS seq, 'Live' AS Caption, last_at AS t0 FROM m
  UNION ALL SELECT 2, 'Last Hour', DATEADD(HOUR, -1, n) FROM m
  UNION ALL SELECT 3, 'Today', d FROM m
  UNION ALL SELECT 4, 'Last 7 Days', DATEADD(DAY, -6, d) FROM m
  UNION ALL SELECT 5, 'Last 30 Days', DATEADD(DAY, -29, d) FROM m
  UNION ALL SELECT 6, 'This Week', DATEADD(DAY, 1 - ISO_DAY_OF_WEEK(d), d) FROM m
  UNION ALL SELECT 7, 'This Month', DATEADD(DAY, 1 - DAY_OF_MONTH(d), d) FROM m),
r AS (SELECT read_at, value1, volume FROM reading WHERE meter_id = ?1)
SELECT FORMATDATETIME(MAX(m.n), 'dd-MMM-yyyy HH:mm', 'en') AS CurrDate, p.Caption, MAX(m.p1_name) AS p1Name,
  ROUND(COALESCE(AVG(r.value1), 0), 3) AS p1, MAX(m.uom) AS p1UOM, MAX(CASE WHEN m.cumulative = 1 THEN m.p2_name END) AS p2Name,
  ROUND(COALESCE(SUM(r.volume), 0), 3) AS p2, MAX(m.uom2) AS p2UOM
FROM p CROSS JOIN m LEFT JOIN r ON r.read_at >= p.t0
GROUP BY p.seq, p.Caption ORDER BY p.seq
