-- (mobile) -> Mobile, GadgetKey, RegisteredOn: the mobile's registered device (no row: none yet)
SELECT mobile AS Mobile, gadget_key AS GadgetKey, registered_at AS RegisteredOn FROM device WHERE mobile = ?1
