-- (companyId) -> MeterName, sCount: the company's meters per meter type
SELECT t.name AS MeterName, COUNT(*) AS sCount
FROM meter m JOIN meter_type t ON t.meter_type_id = m.meter_type_id JOIN account s ON s.user_id = m.subscriber_id
WHERE s.company_id = ?1
GROUP BY t.meter_type_id, t.name ORDER BY t.meter_type_id
