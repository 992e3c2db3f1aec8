-- (mobile) -> UserID, LoginType, Name, Logo, CompanyID, CompanyName, CompanyLogo, ShowVolumeMenu: the accounts the mobile may use
SELECT a.user_id AS UserID, a.login_type AS LoginType, a.name AS Name, a.logo AS Logo, c.company_id AS CompanyID,
  c.name AS CompanyName, c.logo AS CompanyLogo, a.show_volume_menu AS ShowVolumeMenu
FROM account_mobile am JOIN account a ON a.user_id = am.user_id JOIN company c ON c.company_id = a.company_id
WHERE am.mobile = ?1 ORDER BY a.login_type, a.user_id
