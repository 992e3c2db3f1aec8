-- (gadgetKey, mobile) -> a row when that device is registered
SELECT mobile AS Mobile, gadget_key AS GadgetKey, registered_at AS RegisteredOn FROM device WHERE gadget_key = ?1 AND mobile = ?2
