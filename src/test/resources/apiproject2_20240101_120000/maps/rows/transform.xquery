<root>{ for $r in /root/row return <row><name>{ lower-case($r/name) }</name><age>{ xs:int($r/age) }</age></row> }</root>
