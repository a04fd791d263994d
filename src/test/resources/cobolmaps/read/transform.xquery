<root>{ for $r in /root/*/*:REC return <row>{ for $n in distinct-values($r/*/local-name()) return element { $n } { string-join($r/*[local-name() = $n]//text(), "+") } }</row> }</root>
