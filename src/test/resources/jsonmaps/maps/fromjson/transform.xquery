declare namespace JSON = "urn:oaklandsw:rep:json";
<root>{ for $r in /JSON:root/JSON:row return <row>{ $r/JSON:name }<age>{ 10 * xs:int($r/JSON:age) }</age></row> }</root>
