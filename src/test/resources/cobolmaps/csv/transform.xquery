<root>{ for $p in ('s', 'c') return element { $p } { for $r at $i in /root/row return <row id='{$i}'>{ $r/name, $r/age }</row> } }</root>
