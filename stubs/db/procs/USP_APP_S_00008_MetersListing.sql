-- (subscriberId) -> MeterID, Meter
SELECT meter_id AS MeterID, name AS Meter FROM meter WHERE subscriber_id = ?1 ORDER BY meter_id
