<root>{
for $r in /root/row return
<ZORD><EDI_DC40><IDOCTYP>ZORD</IDOCTYP></EDI_DC40>
<E1HDR><BELNR>{string($r/belnr)}</BELNR><DATUM>{string($r/datum)}</DATUM><UZEIT>{string($r/uzeit)}</UZEIT></E1HDR>
<LoopItem><E1ITM><POSNR>{string($r/posnr)}</POSNR><MATNR>{string($r/matnr)}</MATNR></E1ITM>
<LoopSub>{for $t in tokenize($r/text, ' ') return <LoopTxt><E1TXT><TEXT>{$t}</TEXT></E1TXT></LoopTxt>}</LoopSub>
<E1QTY><MENGE>{string($r/menge)}</MENGE></E1QTY><NOTE>{string($r/doc)}</NOTE></LoopItem></ZORD>
}</root>
