<root>{ for $r in /root/row return <row><name>{ upper-case($r/name) }</name><age>{ 2 * xs:int($r/age) }</age></row> }</root>
