<root>{ for $r in /root/row return <row><name>{ string($r/name) }</name><age>{ count(/root/row) }</age></row> }</root>
