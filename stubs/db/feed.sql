-- Meter readings as they would arrive: one every 15 minutes (at :00, :15, :30, :45) for each meter whose
-- lag_minutes is set, from 35 days ago up to "now" minus lag_minutes, continuing after its latest reading.
-- Run right after seed.sql and again by the TDS server whenever a new 15-minute slot has begun, so that "live"
-- meters stay live. value1 is a deterministic function of the meter and the slot (a daily wave plus a
-- repeating jitter; 0/1 for widgets 3-5); the totalizer value2 (cumulative meters) adds value1 (per hour) * 0.25 h,
-- rounded to 3 decimals, at each reading.
INSERT INTO reading(meter_id, read_at, value1, value2, volume)
SELECT meter_id, read_at, v, total,
  CASE WHEN cumulative = 1
    THEN ROUND(total - COALESCE(LAG(total) OVER (PARTITION BY meter_id ORDER BY read_at), ROUND(total0, 3)), 3) ELSE 0 END
FROM (SELECT g.*, CASE WHEN cumulative = 1 THEN ROUND(total0 + SUM(ROUND(v / 4, 3)) OVER (PARTITION BY meter_id ORDER BY read_at), 3) END AS total
  FROM (SELECT m.meter_id, t.cumulative, COALESCE(l.last_total, m.start_total) AS total0, s.read_at,
          CASE WHEN t.widget_type >= 3
            THEN LEAST(1, GREATEST(0, ROUND(m.base + m.amp * SIN(2 * PI() * (HOUR(s.read_at) * 60 + MINUTE(s.read_at)) / 1440 + m.meter_id)
                 + m.noise * (MOD(s.k * 37 + m.meter_id * 11, 17) / 16.0 - 0.5))))
            ELSE ROUND(GREATEST(t.min_value, LEAST(t.max_value, m.base
                 + m.amp * SIN(2 * PI() * (HOUR(s.read_at) * 60 + MINUTE(s.read_at)) / 1440 + m.meter_id)
                 + m.noise * (MOD(s.k * 37 + m.meter_id * 11, 17) / 16.0 - 0.5))), 3) END AS v
        FROM meter m JOIN meter_type t ON t.meter_type_id = m.meter_type_id
        LEFT JOIN (SELECT meter_id, MAX(read_at) AS last_at, MAX(value2) AS last_total FROM reading GROUP BY meter_id) l
          ON l.meter_id = m.meter_id
        JOIN (SELECT n.t AS now15, DATEADD(MINUTE, -15 * X, n.t) AS read_at,
                     DATEDIFF(MINUTE, TIMESTAMP '2000-01-01 00:00:00', DATEADD(MINUTE, -15 * X, n.t)) / 15 AS k
              FROM SYSTEM_RANGE(0, 35 * 96),
                   (SELECT DATEADD(MINUTE, -MOD(MINUTE(LOCALTIMESTAMP), 15), DATE_TRUNC(MINUTE, LOCALTIMESTAMP)) AS t) n) s
          ON s.read_at <= DATEADD(MINUTE, -m.lag_minutes, s.now15) AND (l.last_at IS NULL OR s.read_at > l.last_at)
        WHERE m.lag_minutes IS NOT NULL) g) h;
