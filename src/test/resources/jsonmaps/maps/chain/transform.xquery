<root>{ for $r in /root/row return <row><name>{ upper-case($r/name) }</name><age>{ xs:int($r/age) + 1 }</age></row> }</root>
