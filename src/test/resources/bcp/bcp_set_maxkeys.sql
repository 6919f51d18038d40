update px_maxkey set maxkey = (select coalesce(max(id), 0) from px_account) where entitytablename = 'px_account';
update px_maxkey set maxkey = (select coalesce(max(id), 0) from px_accountnote) where entitytablename = 'px_accountnote';
