-- (companyId) -> TotalSubscribers, Count: the company's subscribers, and those with a reading in the last 24 hours
SELECT COUNT(*) AS TotalSubscribers,
  COUNT(CASE WHEN EXISTS (SELECT 1 FROM meter m JOIN reading r ON r.meter_id = m.meter_id
                          WHERE m.subscriber_id = s.user_id AND r.read_at >= DATEADD(DAY, -1, LOCALTIMESTAMP)) THEN 1 END)
    AS "Count"
FROM account s WHERE s.company_id = ?1 AND s.login_type = 3
