<root>{ for $r in /root/row retur $r }</root>
