package org.talend.transform.io.cobol;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaCobolUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.cobol.CobolConverter;
import org.talend.transform.cobol.ConversionErrorListener;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalSignLocation;

/**
 * A SAX Writer using the {@link CobolConverter} for transforming and writing data in COBOL format to an
 * {@link OutputStream}.
 */
public class CobolSaxWriter extends AbstractSaxWriter {

    /** The class logger. */
    private static final Logger _log = LoggerFactory.getLogger(CobolSaxWriter.class);

    /** The COBOL converter. */
    private final CobolConverter _converter;

    /** The output stream. */
    private final OutputStream _outputStream;

    /**
     * Indicate if a default value is required, i.e. when there are is/are no (child) element(s) in the input for a
     * primitive field.
     */
    private boolean _defaultValueRequired;

    /** The start time in millis. */
    private long _startTime;

    /**
     * Constructor.
     *
     * @param schema the COBOL schema
     * @param outputStream the output stream
     * @param config the configuration
     */
    public CobolSaxWriter(Schema schema, OutputStream outputStream, CobolConfiguration config) {
        // Fields are serialized strictly in schema order with no separators, so the byte layout
        // depends only on event order and each field's fixed size.
        super(schema);
        if (outputStream == null) {
            // Rejected up front because every write and the final close go through this stream.
            throw new IllegalArgumentException(Messages.getMessage("CobolSaxWriter.NoOutputStream")); //$NON-NLS-1$
        }
        _outputStream = outputStream;
        // warning and error consumer for the converter
        _converter = new CobolConverter(config, new ConversionWarningErrorConsumer());
    }

    /*
     * @see org.talend.transform.io.SaxWriter#startWriter()
     */
    @Override
    public void startWriter() {
        // log in debug mode
        if (_log.isDebugEnabled()) {
            // The message is built only when debug is enabled, avoiding string work on the normal
            // path.
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" started"). //$NON-NLS-1$ //$NON-NLS-2$
                    toString());
        }
        // set start time in millis
        _startTime = System.currentTimeMillis();
    }

    /*
     * @see org.talend.transform.io.SaxWriter#endWriter()
     */
    @Override
    public void endWriter() {
        // get end time in millis
        long endTime = System.currentTimeMillis();
        // log in debug mode
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" end. Duration "). //$NON-NLS-1$//$NON-NLS-2$
                    append(endTime - _startTime).append("ms").toString()); //$NON-NLS-1$
        }
        // close output stream
        try {
            // Ending the writer closes the caller's stream, so nothing can be written to it
            // afterwards.
            _outputStream.close();
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.IOException"), this, e); //$NON-NLS-1$
        }
    }

    /*
     * @see org.talend.transform.io.SaxWriter#startPrimitive(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startPrimitive(Schema schema, ParentInfo parentInfo) {
        // when starting a primitive field, we consider that a default value is required
        _defaultValueRequired = true;
    }

    /*
     * @see org.talend.transform.io.SaxWriter#endPrimitive(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endPrimitive(Schema schema, ParentInfo parentInfo) {
        // if the value of the primitive has not been provided in the input (i.e. no character event has been emitted
        // for the value), write the default value
        if (_defaultValueRequired) {
            // A primitive with no character event still has to occupy its fixed width, otherwise
            // every later field in the record would shift.
            writePrimitiveDefault(schema);
        }
    }

    /*
     * @see org.talend.transform.io.sax.SaxWriter#writePrimitive(org.apache.avro.Schema, char[], int, int,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len, ParentInfo parentInfo) {
        // dispatch to the convenience write method for each possible type
        if (AvroSchemaUtils.isDecimal(schema)) {
            // Decimal is checked before binary, float and fixed, so a schema matching several
            // tests is always written as a decimal.
            writeDecimal(schema, chars, start, len);
        } else if (AvroSchemaCobolUtils.isCobolBinary(schema)) {
            writeBinary(schema, chars, start, len);
        } else if (AvroSchemaUtils.isFloat(schema) || AvroSchemaUtils.isDouble(schema)) {
            writeFloat(schema, chars, start, len);
        } else if (AvroSchemaUtils.isFixed(schema)) {
            writeFixed(schema, chars, start, len);
        } else { // STRING
            // Any schema not matched above is treated as a string and written as PIC X.
            writeString(schema, chars, start, len);
        }
        // a primitive value has been provided, we don't need to write the default value
        _defaultValueRequired = false;
    }

    /*
     * @see org.talend.transform.io.SaxWriter#acceptsOutOfOrderFields()
     */
    @Override
    public boolean acceptsOutOfOrderFields() {
        // does not allow out of order fields
        return false;
    }

    /**
     * Write the default value depending on the primitive type.
     *
     * @param schema the primitive schema
     */
    private void writePrimitiveDefault(Schema schema) {
        if (AvroSchemaUtils.isDecimal(schema)) {
            // Numeric defaults are the value zero; fixed fields also get the single character "0",
            // while strings get an empty value that asPicX sizes to the field width.
            writeDecimal(schema, "0".toCharArray(), 0, 1); //$NON-NLS-1$
        } else if (AvroSchemaCobolUtils.isCobolBinary(schema)) {
            writeBinary(schema, "0".toCharArray(), 0, 1); //$NON-NLS-1$
        } else if (AvroSchemaUtils.isFloat(schema) || AvroSchemaUtils.isDouble(schema)) {
            writeFloat(schema, "0".toCharArray(), 0, 1); //$NON-NLS-1$
        } else if (AvroSchemaUtils.isFixed(schema)) {
            writeFixed(schema, "0".toCharArray(), 0, 1); //$NON-NLS-1$
        } else { // STRING
            writeString(schema, "".toCharArray(), 0, 0); //$NON-NLS-1$
        }
    }

    /**
     * Write a decimal.
     *
     * @param schema the decimal schema
     * @param chars the decimal
     * @param start the starting point
     * @param len the length
     */
    private void writeDecimal(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        boolean signed = AvroSchemaCobolUtils.getCobolSigned(schema);
        boolean bwz = AvroSchemaCobolUtils.isCobolBlankWhenZero(schema);
        int scale = AvroSchemaUtils.getDecimalScale(schema);
        byte[] decb = null;
        // create big decimal
        BigDecimal dec;
        try {
            // Builds the value straight from the char slice; input such as "12.5" or "-3" parses,
            // while empty or non-numeric text raises NumberFormatException.
            dec = new BigDecimal(chars, start, len);
        } catch (NumberFormatException e) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.NotABigDecimal"), this, e); //$NON-NLS-1$
        }
        // switch according to decimal type
        switch (AvroSchemaCobolUtils.getCobolDecimalType(schema)) {
        // Display format carries no sign, so the signed flag is not passed.
        case DISPLAY:
            // display format (no sign)
            decb = _converter.getDisplayDec().asDisplay(dec, size, scale, bwz);
            break;
        case ZONED:
            // zoned format (can be signed or not)
            // determine if sign is separate or overpunch
            CobolDecimalSignLocation sloc = AvroSchemaCobolUtils.getCobolSeparateDecimalSignLocation(schema);
            // A null separate-sign location means the sign, if any, is overpunched on a digit.
            if (sloc == null) {
                // overpunch
                sloc = AvroSchemaCobolUtils.getCobolOverpunchDecimalSignLocation(schema);
                decb = _converter.getZonedDec().asZoned(dec, size, scale, signed, false,
                        sloc == CobolDecimalSignLocation.LEADING);
            } else { // separate sign (always signed)
                decb = _converter.getZonedDec().asZoned(dec, size, scale, signed, true,
                        sloc == CobolDecimalSignLocation.LEADING);
            }
            break;
        case PACKED:
            // packed format (can be signed or not)
            decb = _converter.getPackedDec().asPacked(dec, size, scale, signed);
            break;
        // An unmatched decimal type leaves decb null and passes it to write.
        default:
            break;
        }
        // write output
        write(decb);
    }

    /**
     * Write a binary (int or long).
     *
     * @param schema the (int or long) schema
     * @param chars the binary
     * @param start the starting point
     * @param len the length
     */
    private void writeBinary(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        byte[] binb = null;
        // INT is parsed as int and anything else as long; text outside the type's range or not
        // numeric throws NumberFormatException uncaught.
        if (schema.getType() == Type.INT) { // int
            // parse to int
            int value = Integer.parseInt(new String(chars, start, len));
            // transform into binary
            binb = _converter.getBinaryInt().asBinary(value, size);
        } else { // long
            // parse to long
            long value = Long.parseLong(new String(chars, start, len));
            // transform into binary
            binb = _converter.getBinaryInt().asBinary(value, size);
        }
        // write output
        write(binb);
    }

    /**
     * Write a string.
     *
     * @param schema the string schema
     * @param chars the string
     * @param start the starting point
     * @param len the length
     */
    private void writeString(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        // transform into PIC X
        byte[] strb = _converter.getString().asPicX(new String(chars, start, len), size);
        // write output
        write(strb);
    }

    /**
     * Write a fixed (byte array).
     *
     * @param schema the fixed schema
     * @param chars the fixed
     * @param start the starting point
     * @param len the length
     */
    private void writeFixed(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        // transform into bytes
        byte[] fixed = _converter.getBytes().asBytes(size, chars, start, len);
        // write output
        write(fixed);
    }

    /**
     * Write a float or double.
     *
     * @param schema the (float or double) schema
     * @param chars the float or double
     * @param start the starting point
     * @param len the length
     */
    private void writeFloat(Schema schema, char[] chars, int start, int len) {
        byte[] flb = null;
        // Only FLOAT maps to COMP-1; every other type reaching here is parsed as double and
        // written as COMP-2.
        switch (schema.getType()) {
        case FLOAT: // float
            // parse to float
            float fValue = Float.parseFloat(new String(chars, start, len));
            // transform into comp_1
            flb = _converter.getFloat().asComp1(fValue);
            break;
        default: // double
            // parse to double
            double dValue = Double.parseDouble(new String(chars, start, len));
            // transform into comp_2
            flb = _converter.getFloat().asComp2(dValue);
        }
        // write output
        write(flb);
    }

    /**
     * Write data.
     *
     * @param data the bytes to write
     */
    private void write(byte[] data) {
        try {
            _outputStream.write(data);
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.IOException"), this, e); //$NON-NLS-1$
        }
    }

    /**
     * Get the minimum length of a COBOL data.
     *
     * @param schema the COBOL schema
     * @return the minimum length of the COBOL data
     * @throws SaxWriterException if the minimum length is not positive
     */
    private int getCobolSize(Schema schema) {
        int size = AvroSchemaUtils.getMinLength(schema);
        // A fixed COBOL width must be at least 1; zero or negative means the schema lacks a usable
        // length.
        if (size <= 0) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.InvalidMinLength", schema.toString()), //$NON-NLS-1$
                    this);
        }
        return size;
    }

    /*
     * @see org.talend.transform.io.SaxWriter#startRecord(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startRecord(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    /*
     * @see org.talend.transform.io.SaxWriter#endRecord(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endRecord(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    /*
     * @see org.talend.transform.io.SaxWriter#endDimension(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endDimension(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    /*
     * @see org.talend.transform.io.SaxWriter#startDimension(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startDimension(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    /*
     * @see org.talend.transform.io.SaxWriter#startMap(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startMap(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    /*
     * @see org.talend.transform.io.SaxWriter#endMap(org.apache.avro.Schema, org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endMap(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    /**
     * Calls associated with the COBOL-specific code.
     */
    public class ConversionWarningErrorConsumer implements ConversionErrorListener {

        /*
         * @see org.talend.transform.cobol.ConversionErrorListener#warning(java.lang.String)
         */
        @Override
        public void warning(String msg) {
            // Conversion warnings are reported with code 307 and writing continues.
            signalWarning(307, msg);
        }

        /*
         * @see org.talend.transform.cobol.ConversionErrorListener#error(java.lang.String)
         */
        @Override
        public void error(String msg) {
            // Conversion errors stop the write by throwing from inside the converter's callback.
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.UnableToConvertToCobol", msg), //$NON-NLS-1$
                    CobolSaxWriter.this);
        }
    }
}
