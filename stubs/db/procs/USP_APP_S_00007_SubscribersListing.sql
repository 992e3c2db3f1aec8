-- (userId) -> SubscriberID, Subscriber, Mobile: a principal's company subscribers, or the subscriber itself
SELECT s.user_id AS SubscriberID, s.name AS Subscriber, s.phone AS Mobile
FROM account u JOIN account s ON s.login_type = 3
  AND (s.user_id = u.user_id OR (u.login_type = 2 AND s.company_id = u.company_id))
WHERE u.user_id = ?1 ORDER BY s.user_id
