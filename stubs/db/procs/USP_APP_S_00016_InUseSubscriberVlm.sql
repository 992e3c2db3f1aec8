-- (companyId, n) -> InUseS, Volume, Sortby: the volume through the company's cumulative meters
-- Today, Yesterday, This Week (from Monday), Last Week, This Month, Last Month (the second argument is not used)
WITH d AS (SELECT CAST(CURRENT_DATE AS TIMESTAMP) AS t, DATEADD(DAY, 1 - ISO_DAY_OF_WEEK(CURRENT_DATE), CAST(CURRENT_DATE AS TIMESTAMP)) AS w,
                  DATEADD(DAY, 1 - DAY_OF_MONTH(CURRENT_DATE), CAST(CURRENT_DATE AS TIMESTAMP)) AS mo),
p AS (SELECT 1 AS Sortby, 'Today' AS InUseS, t AS t0, DATEADD(DAY, 1, t) AS t1 FROM d
  UNION ALL SELECT 2, 'Yesterday', DATEADD(DAY, -1, t), t FROM d
  UNION ALL SELECT 3, 'This Week', w, DATEADD(DAY, 7, w) FROM d
  UNION ALL SELECT 4, 'Last Week', DATEADD(DAY, -7, w), w FROM d
  UNION ALL SELECT 5, 'This Month', mo, DATEADD(MONTH, 1, mo) FROM d
  UNION ALL SELECT 6, 'Last Month', DATEADD(MONTH, -1, mo), mo FROM d),
r AS (SELECT CAST(d AS TIMESTAMP) AS t, SUM(volume) AS volume
      FROM (SELECT CAST(v.read_at AS DATE) AS d, v.volume FROM reading v JOIN meter m ON m.meter_id = v.meter_id
            JOIN meter_type t ON t.meter_type_id = m.meter_type_id JOIN account s ON s.user_id = m.subscriber_id
            WHERE s.company_id = ?1 AND t.cumulative = 1) x GROUP BY d)
SELECT p.InUseS, ROUND(COALESCE(SUM(r.volume), 0), 3) AS Volume, p.Sortby
FROM p LEFT JOIN r ON r.t >= p.t0 AND r.t < p.t1
GROUP BY p.Sortby, p.InUseS ORDER BY p.Sortby
