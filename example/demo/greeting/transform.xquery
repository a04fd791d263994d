<root>{
  for $r in /root/row
  return <row><greeting>{ concat('Hello, ', $r/name, '!') }</greeting></row>
}</root>
