<root>{ if (/root/row[age > 100]) then error((), 'too old') else () }</root>
