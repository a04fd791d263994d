<root>{
for $i in /root/ZORD/LoopItem, $h in $i/../E1HDR return
<row><doc>{string($i/../EDI_DC40/DOCNUM)}</doc><belnr>{string($h/BELNR)}</belnr><datum>{string($h/DATUM)}</datum>
<uzeit>{string($h/UZEIT)}</uzeit><posnr>{string($i/E1ITM/POSNR)}</posnr><matnr>{string($i/E1ITM/MATNR)}</matnr>
<text>{string-join($i/LoopSub/LoopTxt/E1TXT/TEXT, ' ')}</text><menge>{string($i/E1QTY/MENGE)}</menge></row>
}</root>
