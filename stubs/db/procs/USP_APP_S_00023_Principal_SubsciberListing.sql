-- (companyId) -> UserID, LoginType, Name, Logo, CumulativeReading (the sum of the latest totalizers of the
-- subscriber's cumulative meters, whole units; 0 when none)
SELECT a.user_id AS UserID, a.login_type AS LoginType, a.name AS Name, a.logo AS Logo,
  CAST(COALESCE((SELECT SUM(r.value2) FROM meter m JOIN reading r ON r.meter_id = m.meter_id
                 WHERE m.subscriber_id = a.user_id AND r.value2 IS NOT NULL
                   AND r.read_at = (SELECT MAX(x.read_at) FROM reading x WHERE x.meter_id = m.meter_id)), 0) AS INT)
    AS CumulativeReading
FROM account a WHERE a.company_id = ?1 AND a.login_type = 3 ORDER BY a.user_id
