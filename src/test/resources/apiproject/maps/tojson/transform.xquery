<root>{ if (/root/row[age > 100]) then error((), 'too old') else for $r in /root/row return <row><name>{ upper-case($r/name) }</name><age>{ 2 * xs:int($r/age) }</age></row> }</root>
