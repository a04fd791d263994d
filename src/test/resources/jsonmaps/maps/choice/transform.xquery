declare namespace JSON = "urn:oaklandsw:rep:json";
<root>{ for $d in /JSON:Doc return <Out><pay>{ local-name($d/JSON:pay/*) }</pay>{
  for $s in $d/JSON:ship/* return <ship>{ local-name($s) }</ship> }<ref>{ local-name($d/JSON:ref/*[1]) }</ref></Out> }</root>
