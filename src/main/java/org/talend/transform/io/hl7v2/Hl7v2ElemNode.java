package org.talend.transform.io.hl7v2;

/**
 * A node of an HL7 v2 message model, as {@link Hl7v2RepConfiguration} holds its root. No HL7 v2
 * reader or writer is part of the runtime, so the node carries nothing yet.
 */
public class Hl7v2ElemNode {
}
