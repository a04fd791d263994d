package org.talend.transform.io.json.input;

/**
 * Receives the SAX events of the JSON values walked. SAX exceptions are thrown wrapped in a
 * {@link JsonSaxReaderException}.
 */
public interface JsonProducer {

    /**
     * Starts an element marked nil (a JSON null).
     */
    void produceStartNull(String saxName);

    /**
     * Each start is closed by produceEnd with the same name.
     */
    void produceStart(String saxName);

    void produceEnd(String saxName);

    /**
     * Gives the text of the element: the value's toString().
     */
    void produceValue(String saxName, Object jsValue);
}
