<root><orders>{ /root/orders/row }</orders><customers>{ for $c in /root/customers/cus return <cus><name>{ string($c/name) }</name><age>{ count(/root/orders/row) }</age></cus> }</customers></root>
