declare namespace JSON = "urn:oaklandsw:rep:json";
<root>{ for $o in //JSON:Order return <Order>{ $o/JSON:id, <name>{ upper-case($o/JSON:name) }</name>, $o/JSON:name/following-sibling::* }</Order> }</root>
