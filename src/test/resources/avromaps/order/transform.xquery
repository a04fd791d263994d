declare variable $orders := for $r in /root/row return <Order><id>{ data($r/id) }</id><kind>{ data($r/kind) }</kind>
<amount>{ data($r/amount) }</amount><day>{ data($r/day) }</day>{ $r/note[text()] }<customer>{ $r/name }</customer>
{ for $t in tokenize($r/tags, ' ')[. != ''] return <tags>{ $t }</tags> }
<attrs><entry><key>n</key><value>{ string-length($r/name) }</value></entry></attrs></Order>;
<root><file>{ $orders }</file><bin>{ $orders }</bin></root>
