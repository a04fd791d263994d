<root>{ for $r in /root/row return <REC>{ $r/NAME, $r/QTY, $r/BAL, $r/AMT }<CNT>1</CNT><ITEMS>ab</ITEMS><ITEMS>cd</ITEMS><LINES><CODE>x</CODE></LINES></REC> }</root>
