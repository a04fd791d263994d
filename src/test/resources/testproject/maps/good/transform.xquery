<out>{ for $r in /root/row return <name>{ upper-case($r/@n) }</name> }</out>
