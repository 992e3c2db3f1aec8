-- (companyId) -> SortNumber, SCount: the company's meters by their latest reading:
-- 0 none, 1 in use (last 24 hours), 2 below 30 days, 3 above 30 days (always four rows)
SELECT c.SortNumber, COUNT(u.meter_id) AS SCount
FROM (VALUES (0), (1), (2), (3)) AS c(SortNumber)
LEFT JOIN (SELECT meter_id, CASE WHEN last_at IS NULL THEN 0 WHEN last_at >= DATEADD(DAY, -1, LOCALTIMESTAMP) THEN 1
                                 WHEN last_at >= DATEADD(DAY, -30, LOCALTIMESTAMP) THEN 2 ELSE 3 END AS cat
           FROM (SELECT m.meter_id, (SELECT MAX(r.read_at) FROM reading r WHERE r.meter_id = m.meter_id) AS last_at
                 FROM meter m JOIN account s ON s.user_id = m.subscriber_id WHERE s.company_id = ?1) x) u
  ON u.cat = c.SortNumber
GROUP BY c.SortNumber ORDER BY c.SortNumber
