package org.talend.transform.runtime.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class RuntimeSupport {
	/**
	 * Holds 256 spaces, so indent() never pads by more than 256 characters in a single call.
	 */
	private static final String SPACE_STRING=new String(new char[256]).replace('\0', ' ');
	private static final String EMPTY_STRING="";
	private static final String BOOL_TRUE="true";
	private static final String BOOL_FALSE="false";
	private static final String BOOL_TRUE_NUM="1";
	private static final String BOOL_FALSE_NUM="0";
	private static final List<Class<?>> BOXED_TYPES = Arrays.asList(
		        Boolean.class,Byte.class, Character.class, Short.class,
		        Integer.class, Long.class, Float.class, Double.class, Void.class);
	
	
	private final static DateTimeFormatter _dateFormat = DateTimeFormat.forPattern("CCYY-MM-dd").withOffsetParsed();
	private final static DateTimeFormatter _dateFormat_CCYY = DateTimeFormat.forPattern("CCYY").withOffsetParsed();
	private final static DateTimeFormatter _dateFormat_CCYY_MM = DateTimeFormat.forPattern("CCYY-MM").withOffsetParsed();
	private final static DateTimeFormatter _dateFormat_HH_mm_ss = DateTimeFormat.forPattern("HH:mm:ss").withOffsetParsed();

	public static final String TRIM_STRING = "trimString";
	public static final String INDEX_OF = "indexOf";
	public static final String FIXUP_OUTPUT_STRING = "fixupOutputString";
	public static final String FIXUP_INPUT_IMPLIED_DECIMAL = "fixupInputImpliedDecimal";
	public static final String FIXUP_OUTPUT_IMPLIED_DECIMAL = "fixupOutputImpliedDecimal";
	public static final String FIXUP_OUTPUT_DECIMAL = "fixupOutputDecimal";
	public static final String FIXUP_OUTPUT_FLOAT = "fixupOutputFloat";
	public static final String FORMAT_NUMBER = "formatNumber";
	public static final String FORMAT_NUMBER_LONG = "formatNumberLong";
	public static final String CONVERT_DATA_FROM_BINARY = "convertDataFromBinary";
	public static final String CONVERT_DATA_TO_BINARY = "convertDataToBinary";
	public static final String PARSE_DATE_TIME = "parseDateTime";
	public static final String FORMAT_DATE_TIME = "formatDateTime";
	public static final String EXTRACT_FROM_DATE_TIME = "extractFromDateTime";
	public static final String ADD_TO_DATE_TIME = "addToDateTime";
	public static final String CONVERT_DATA_DATE = "convertDataDate";
	public static final boolean INPUT = true;
	public static final String CONVERT_DATETIME_TO_DATE = "convertDateTimeToDate";
	public static final String GET_CURRENT_DATE_TIME = "getCurrentDateTime";
	public static final String GET_EXEC_PROPERTY = "getExecProperty";
	public static final String REPLACE_EXEC_PROPERTIES = "replaceExecProperties";
	public static final String GET_VARIABLE = "getVariable";
	public static final String SET_VARIABLE = "setVariable";
	public static final String SAVE_OUTPUT_VALUE = "saveOutputValue";
	public static final String GET_SAVED_OUTPUT_VALUE = "getSavedOutputValue";
	public static final String SAVE_ITER_VALUE = "saveIterValue";
	public static final String GET_SAVED_ITER_VALUE = "getSavedIterValue";
	public static final String RESET_ITER_SAVED = "resetIterSaved";
	public static final String GET_FILE_SEQUENCE_NUMBER = "getFileSequenceNumber";
	public static final String GET_BYTES_URL = "getBytesUrl";
	public static final String PUT_BYTES_URL = "putBytesUrl";
	public static final String VALIDATE_LENGTH = "validateLength";
	public static final String IS_VALID = "isValid";
	public static final String VALIDATE_VALUE = "validateValue";
	public static final String VALIDATION_REPORT = "validationReport";
	public static final String CAST_FAILURE = "castFailure";
	public static final String EXECUTE_MAP = "executeMap";
	public static final String NULL_FUNCTION = "nullFunction";
	public static final String NULL_FUNCTION2 = "nullFunction2";
	public static final String ABSORB = "absorb";
	public static final String GETVALUEFROMEXTERNALMAP = "getValueFromExternalMap";
	public static final String PUT_VALUE_TO_EXTERNAL_MAP = "putValueToExternalMap";
	
    private static class DateTimeChecker {
        private java.time.format.DateTimeFormatter formatterIn;
        private java.time.format.DateTimeFormatter formatterOut;

        public DateTimeChecker(String patternIn, String patternOut) {
            formatterIn = java.time.format.DateTimeFormatter.ofPattern(patternIn);
            formatterOut = java.time.format.DateTimeFormatter.ofPattern(patternOut);
        }
        public DateTimeChecker(String pattern) {
            formatterIn = java.time.format.DateTimeFormatter.ofPattern(pattern);
        }
 

        public String check(String value) throws Exception {
            TemporalAccessor parsedValue = formatterIn.parse(value);
            return formatterOut == null ? value : formatterOut.format(parsedValue);
        }
    }

    private static final DateTimeChecker[] DATE_TIME_CHECKERS = new DateTimeChecker[] {
            new DateTimeChecker("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
            new DateTimeChecker("yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
            new DateTimeChecker("yyyy-MM-dd'T'HH:mm:ss.SSS"),
            new DateTimeChecker("yyyy-MM-dd'T'HH:mm:ss")
    };

	public static String trimString(String value){
		if(value!=null){
			return value.trim();
		}
		return value;
	}
	
	/*
	 * Returns the 1-based position of compareString in string, or -1
	 */
	public static int indexOf(String string, String compareString) {
		if(string==null||compareString==null) {
			return -1;
		}
		else {
			int retValue = string.indexOf(compareString);
			if(retValue==-1) {
				return -1;
			}
			else {
				// Converts to a 1-based position. For example, "abc" and "b" give 2, and no match
				// stays -1.
				return retValue+1;
			}
		}
	}
	
	
	/**
	 * Empty input, a null marker or a missing marker counts as no value. A required item then
	 * becomes minSize spaces, and an optional one becomes the missing marker or null. A short
	 * value is right-padded to minSize. For example, "ab" with minSize 5 gives "ab   ".
	 */
	public static String fixupOutputString(int occurMinTimes,int minSize,String input){
		if(isEmptyOrNull(input)){
			if(occurMinTimes<=0)
				return odtMissingOrNull(input);
			else
				return indent(minSize);
		}
		else{
			int len=input.length();
			if(len<minSize){
				return input+indent(minSize-len);
			}
			else{ 
				return input;
			}
		}
	}
	
	protected static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }
	protected static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if(!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

	/**
	 * True for null, the empty string, or either marker string. Whitespace alone does not count;
	 * use isEmptyOrNullTrim for that.
	 */
	protected static boolean isEmptyOrNull(String input){
		if(input==null||input.equals(EMPTY_STRING)||isOdtMissingOrOdtNull(input))
			return true;
		return false;
	}
	
	protected static boolean isOdtMissingOrOdtNull(String input){
		if(isOdtNull(input)||isOdtMissing(input))
			return true;
		return false;
	}

	// ODT missing is passed through, anything else becomes null
	protected static String odtMissingOrNull(String input){
		return isOdtMissing(input) ? CommonConstants.MISSING_VALUE : null;
	}
	
	protected static boolean isOdtMissing(String input) {
		return CommonConstants.MISSING_VALUE.equals(input) ;
	}

	protected static boolean isOdtNull(String input) {
		return CommonConstants.NULL_VALUE.equals(input);
	}
	
	protected static boolean isEmptyOrNullTrim(String input){
		if (input == null) {
			return true;
		}
		return isEmptyOrNull(input.trim());
	}
	
	/**
	 * Asking for more than 256 spaces returns exactly 256.
	 */
	protected static String indent(int num) {
		if (num>SPACE_STRING.length()){
			return SPACE_STRING;
		}
		return SPACE_STRING.substring(0,num);
	}
	protected static String escapeForPrint(String in) {
		if (in == null) {
			return "null";
		}
		return in.replace("\0","").replace("\n", "\\n").replace("\t", "\\t").replace("\r", "\\r");
	}
	protected static boolean containsOnly(String str, char[] chars) {
		for (int i=0;i<str.length();i++) {
			char c = str.charAt(i);
			boolean found = false;
			for (int j=0;j<chars.length;j++) {
				if (c==chars[j]) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
	
	
	public static BigDecimal fixupInputImpliedDecimal(int numDecimalPositions,String input)throws ParseException
	{
		if(isEmptyOrNullTrim(input)){
			return null;
		}	
		BigDecimal big = toBigDecimal(input);
		
		// see if the user is trying to give us a decimal point.
		return (big.scale()==numDecimalPositions) ? big :  big.scaleByPowerOfTen(big.scale()-numDecimalPositions);

	}
	@Deprecated
	public static String fixupOutputImpliedDecimal(int occurMinTimes, String mask,int numDecimalPositions, String input) throws ParseException
	{
		if(isEmptyOrNullTrim(input))
			return formatNumber(occurMinTimes,mask,input);
		if(numDecimalPositions > 0)
		{
			BigDecimal big = toBigDecimal(input);

			// Moves the implied decimal back into the digits. For example, "123.45" with 2
			// positions becomes 12345.
			big=big.scaleByPowerOfTen(numDecimalPositions);
			
			if(!(mask.equals(""))){
				// For negative numbers the first mask character is dropped before formatting.
				return formatNumberBig(big.signum()<0 ? mask.substring(1) : mask , big);
			}
			else
			{
				// just fixup the number            	
				return big.toPlainString();
			}
		}
		else
		{
			// not implied decimal.. test on the mask field          
			if(!(mask.equals(""))){
				// the mask is filled in, pad the left side accordingly
				return fpPad(occurMinTimes,mask, input);
			}
			else{
				return input;
			}
		}    	
	}

	public static String fixupOutputDecimal(int occurMinTimes, String mask, int scale,boolean decimalSignIsImplied,String input) throws ParseException
	{
		if (isEmptyOrNullTrim(input)) {
			return formatNumber(occurMinTimes, mask, input);
		} else {
			// A scale of -1 means no decimal handling, so only the mask padding below applies.
			if (scale > -1) {
				BigDecimal big = toBigDecimal(input);
				if (decimalSignIsImplied) {
					// An implied sign scales up instead of rounding. For example, "123.45" with
					// scale 2 prints as "12345".
					big=big.scaleByPowerOfTen(scale);
				} else {
					// Extra digits are truncated, not rounded. For example, "1.239" becomes 1.23
					// and "-1.239" becomes -1.23.
					big = big.setScale(scale, RoundingMode.DOWN);
				}
				
				if(!(mask.equals(""))){
					return formatNumberBig(big.signum()<0 ? mask.substring(1) : mask , big);
				}
				else
				{
					// just fixup the number            	
					return big.toPlainString();
				}
			}
			else
			{
				// not implied decimal.. test on the mask field 
				if(!(mask.equals(""))){
					// the mask is filled in, pad the left side accordingly
					return fpPad(occurMinTimes,mask, input);
				}
				else{
					return input;
				}
			}    	
		}
	}
	
	/**
	 * Format a floating point number
	 * 
	 * @param occurMinTimes The minimum number of times this item must occur
	 * @param mask The mask for the number 
	 * @param input The number to format
	 * @return The formatted number
	 */
	public static String fixupOutputFloat(int occurMinTimes,String mask,String input) throws ParseException
	{
		if(isEmptyOrNullTrim(input)){
			// A required item with a mask is written as a formatted zero. Otherwise the missing
			// marker is passed through, or null is returned.
			if ((occurMinTimes>0) && (!(mask.equals("")))) 
				input="0";
			else
				return odtMissingOrNull(input);
			
		}
		// check if input ends with ".0" it should be stripped off
		if (input.endsWith(".0"))
			input=input.substring(0,input.length()-2);

		if(!(mask.equals("")))
		{
			// pad the number.
			return fpPad(occurMinTimes, mask, input);
		}
		else
		{
			return input;
		}		
	}

	public static String formatNumber(int occurMinTimes,String mask,String number) throws ParseException
	{
		if ((isEmptyOrNullTrim(number))) {
			// Same rule as fixupOutputFloat: a required masked item with no value prints as the
			// mask applied to 0.
			if ((occurMinTimes>0) && (!(mask.equals("")))) {
				return formatNumberLong(mask,0);
			} else {
				return odtMissingOrNull(number);
			}
		}
		else
		{
			return formatNumberBig(mask, toBigDecimal(number));
		}
	}
	public static String formatNumberLong(String mask,long number)throws ParseException{
    	NumberFormat format = new DecimalFormat(mask);		
    	return format.format(number);
	}
	public static String formatNumberBig(String mask,BigDecimal number)throws ParseException{
    	NumberFormat format = new DecimalFormat(mask);		
    	return format.format(number);
	}
	public static String convertDataFromBinary(boolean input, int dataType, int dataFormat, String elemName, byte[] value) {
		if (value == null || value.length==0){
			return null;
		}
		int outlen=-1;
        MapExecutionRuntimeContext ec = getMapExecutionContext();
		BinaryConverter converter = ec.getBinaryConverter();
		try {
			outlen = converter.convert(input, value, 0,value.length, -1, dataType, dataFormat, elemName, null, true,false,false,0);
		} catch (ConversionException e) {
			e.report(ec, SeverityLevel.ERROR);
		}
		// A failed conversion is reported but not thrown, and gives null.
		if(outlen < 0) {
			return null;
		}
		return new String(converter.getOutputBuffer(), 0, outlen);
		
	}
	public static byte[] convertDataToBinary(boolean input, int dataType, int dataFormat, String elemName, String value) {
		if(isEmptyOrNull(value)){
			return null;
		}
        MapExecutionRuntimeContext ec = getMapExecutionContext();
		BinaryConverter converter = ec.getBinaryConverter();
		int outlen=-1;
		try{
			byte[] bytes=value.getBytes();
			outlen=converter.convert(input,bytes,0,bytes.length,-1,dataType,dataFormat,elemName,null,true,false,false,0);
		}
		catch (ConversionException e) {
			e.report(ec, SeverityLevel.ERROR);
		}
        if (outlen < 0) {
            return null;
        }
    	// Each output char is narrowed to its low 8 bits, so only single-byte characters
    	// round-trip.
    	byte[] retVal=new byte[outlen];
    	char[] ch=converter.getOutputBuffer();
    	for(int i=0;i<outlen;i++){
    		retVal[i]=(byte)ch[i];
    	}
    	return retVal;
	}
	
	/**
	 * Only the integer part goes through the mask. The sign and the fraction or exponent part are
	 * put back unchanged. For example, "-123.45" with mask "00000" gives "-00123.45".
	 */
	protected static String fpPad(int occurMinTimes, String mask, String input) throws ParseException
	{
		String padNum = input;
		String endString = "";
		if (input.startsWith("-"))
			padNum = input.substring(1);
		int endPad=padNum.indexOf('.');
		// With no decimal point, an exponent marker splits the number instead, so "1E5" pads only
		// the "1".
		if (endPad < 0) { endPad=padNum.indexOf('E'); } 
		if (endPad >= 0) { 
			endString=padNum.substring(endPad);
			padNum = padNum.substring(0,endPad);
		}		
		String mantissa=formatNumber(occurMinTimes,mask,padNum);
		// formatNumber may return null for empty input, and it is made empty here so no "null"
		// text ends up in the result.
		if(mantissa==null) { mantissa = EMPTY_STRING;} 
		if (input.startsWith("-"))
			return "-"+mantissa+endString;
		else
			return mantissa+endString;
	}
	
	public static String parseDateTime(String pattern, String input,String mapElem){
		DateTimeFormatter fmt=null;
		DateTime dateTime=null;
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		try {
			fmt = DateTimeFormat.forPattern(pattern);
			fmt=fmt.withOffsetParsed();
		}
		catch (Exception ex) {
			StatusItem re = ec.addItem(SeverityLevel.ERROR,
					335, ex);
			ec.addMapNode(re, mapElem);
			re.addDescription(201, Messages.getMessage("RuntimeSupport_Pattern"), pattern);
			return null;
		}
		try {
			dateTime = fmt.parseDateTime(input);
			// The parsed offset is dropped, and the local date-time in ISO form is returned.
			return dateTime.toLocalDateTime().toString();
		}
		catch (Exception ex) {
			StatusItem re = ec.addItem(SeverityLevel.ERROR,
					336, ex);
			ec.addMapNode(re, mapElem);
			re.addDescription(201, Messages.getMessage("RuntimeSupport_Pattern"), pattern);
			re.addDescription(202, input);
			return null;
		}
	}

	public static String formatDateTime(String pattern, String input,String mapElem){
		if (isEmptyOrNullTrim(input)) {
			return null;
		}
		DateTimeFormatter dtfOut;
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		try {
			dtfOut = DateTimeFormat.forPattern(pattern);
		}
		catch (Exception ex) {
			StatusItem re = ec.addItem(SeverityLevel.ERROR,
					335, ex);
			ec.addMapNode(re, mapElem);
			re.addDescription(201, Messages.getMessage("RuntimeSupport_Pattern"), pattern);
			return null;
		}
		try {
			// Input must be ISO text. Only the output pattern comes from the caller.
			DateTimeFormatter fmt = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
			DateTime dateTime = fmt.parseDateTime(input);
			return dtfOut.print(dateTime);
		}
		catch (Exception ex) {
			StatusItem re = ec.addItem(SeverityLevel.ERROR,
					336, ex);
			ec.addMapNode(re, mapElem);
			re.addDescription(202, input);
			return null;
		}
	}
	
	public static String extractFromDateTime(int what, String input,String mapElem){
		if (isEmptyOrNullTrim(input)) {
			return null;
		}
		DateTimeFormatter fmt = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
		try {
			DateTime dateTime = fmt.parseDateTime(input);
			// The codes pick a field: 1 date, 2 time, 3-9 year down to millisecond, 10 offset, 11
			// day of year, 12 day of week, 13 week of week-year. Other codes are reported as
			// errors like a parse failure.
			switch(what) {
			case CommonConstants.EXTRACT_DATE:
				fmt = ISODateTimeFormat.date();
				return fmt.print(dateTime);
			case CommonConstants.EXTRACT_TIME:
				fmt = ISODateTimeFormat.time();
				return fmt.print(dateTime);
			case CommonConstants.EXTRACT_YEAR:
				return dateTime.year().getAsString(); 
			case CommonConstants.EXTRACT_MONTH:
				return dateTime.monthOfYear().getAsString();
			case CommonConstants.EXTRACT_DAY_OF_MONTH:
				return dateTime.dayOfMonth().getAsString();
			case CommonConstants.EXTRACT_HOUR:
				return dateTime.hourOfDay().getAsString();
			case CommonConstants.EXTRACT_MINUTE:
				return dateTime.minuteOfHour().getAsString();
			case CommonConstants.EXTRACT_SECOND:
				return dateTime.secondOfMinute().getAsString();
			case CommonConstants.EXTRACT_MILLISECOND:
				return dateTime.millisOfSecond().getAsString();
			case CommonConstants.EXTRACT_TIMEZONE:
				fmt = ISODateTimeFormat.basicTimeNoMillis();
				// The basic time format prints HHmmss followed by the offset, so skipping 6
				// characters leaves only the zone offset.
				return fmt.print(dateTime).substring(6);
			case CommonConstants.EXTRACT_DAY_OF_YEAR:
				return dateTime.dayOfYear().getAsString();
			case CommonConstants.EXTRACT_DAY_OF_WEEK:
				return dateTime.dayOfWeek().getAsString();
			case CommonConstants.EXTRACT_WEEK_OF_YEAR:  
				return	dateTime.weekOfWeekyear().getAsString();
			default:
				throw new IllegalArgumentException("Type: "+what+" not implemented");
			}
		}
		catch (Exception ex) {
			MapExecutionRuntimeContext ec = getMapExecutionContext();
			StatusItem re = ec.addItem(SeverityLevel.ERROR, 336, ex);
			ec.addMapNode(re, mapElem);
			re.addDescription(202, input);
			return null;
		}
	}
	
	public static String addToDateTime(int what, int amount,String input,String mapElem){
		if (isEmptyOrNullTrim(input)) {
			return null;
		}
		DateTimeFormatter fmt = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
		try {
			DateTime dateTime = fmt.parseDateTime(input);
			// The codes are: 1 years, 2 months, 3 weeks, 4 days, 5 hours, 6 minutes, 7 seconds, 8
			// milliseconds. The result is the ISO text of the shifted date-time, keeping the
			// parsed offset.
			switch(what) {
			case CommonConstants.ADD_YEARS:
				return dateTime.plusYears(amount).toString();
			case CommonConstants.ADD_MONTHS:
				return dateTime.plusMonths(amount).toString();
			case CommonConstants.ADD_WEEKS:
				return dateTime.plusWeeks(amount).toString();
			case CommonConstants.ADD_DAYS:
				return dateTime.plusDays(amount).toString();
			case CommonConstants.ADD_HOURS:
				return dateTime.plusHours(amount).toString();
			case CommonConstants.ADD_MINUTES:
				return dateTime.plusMinutes(amount).toString();
			case CommonConstants.ADD_SECONDS:
				return dateTime.plusSeconds(amount).toString();
			case CommonConstants.ADD_MILLISECONDS:
				return dateTime.plusMillis(amount).toString();
			default:
				throw new IllegalArgumentException("Type: "+what+" not implemented");
			}
		}
		catch (Exception ex) {
			MapExecutionRuntimeContext ec = getMapExecutionContext();
			StatusItem re = ec.addItem(SeverityLevel.ERROR, 336, ex);
			ec.addMapNode(re, mapElem);
			re.addDescription(202, input);
			return null;
		}
	}
	
	/**
	 * This is used to convert dates to canonical format (YYY-MM-DD)
	 * 
	 * @param input
	 * @param dataType
	 * @param dataFormat
	 * @param minSize
	 * @param maxSize
	 * @param elemName
	 * @param value
	 * @return
	 */

	public static String convertDataDate(boolean input, 
							int dataType, int dataFormat, 
							int minSize, int maxSize, 
							String elemName, String value) 
	{
		// Marker values pass through before the trim check, so they are never converted.
		if(isOdtMissingOrOdtNull(value)) {
			return value;
		}
		if(isEmptyOrNullTrim(value)) {
			return value;
		}
        MapExecutionRuntimeContext ec = getMapExecutionContext();
		DateConverter converter = ec.getDateConverter();
		int outlen=-1;
		try {
			outlen = converter.convert(input, value.toCharArray(), 0, value.length(), minSize, maxSize, dataType, dataFormat, elemName, null);
		} catch (ConversionException e) {
			e.report(ec, SeverityLevel.ERROR);
		}
	 
		// If conversion fails, the original text is returned unchanged.
		if(outlen >=0) {
			return new String(converter.getOutputBuffer(),0,outlen);
		}
		return value;
	}

	/**
	 * This converts a datetime to a date.  We simply throw away the time,
	 * but if non-zero time found, report error/warning.  Used by 
	 * xsd:dateTime to xsd:date mapping.
	 * 
	 * @param elemName name of element to report on map error
	 * @param resultErrorSide the side to report on map error
	 * @param dateTime
	 * @return
	 */
	public static String convertDateTimeToDate(String elemName, int resultErrorSide, String dateTime)
	{
		if(isOdtMissingOrOdtNull(dateTime)) {
			return dateTime;
		}
		// Blank input gives null here, while a marker gives itself back.
		if(isEmptyOrNullTrim(dateTime)) {
			return null;
		}
		int tInd = dateTime.indexOf('T');
		// A 'T' at position 0 is not treated as a separator, and the value is returned whole.
		if (tInd > 0) {
			String time = dateTime.substring(tInd);
			// if cannot find any non 0 character after T or . then don't report error 
			if (!containsOnly(time, new char[] { 'T', '0', '.', ':' })) {
		        MapExecutionRuntimeContext ec = getMapExecutionContext();
				StatusItem re = ec.addItem(SeverityLevel.WARN,327);
				ec.addMapNode(re, elemName);
				re.addDescription(202, dateTime);
				re.setSide(resultErrorSide);
			}
			return dateTime.substring(0,tInd);
		}
		else {
			return dateTime;
		}
	}
	
	/**
	 * Returns the current date and time in ISO format.
	 * 
	 * @return current date and time
	 */
	public static String getCurrentDateTime()
	{
		DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
		DateTime dateTime = new DateTime();
		return fmt.print(dateTime);
	}
	
	public static Object getExecProperty(String name)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		if (ec == null) {
			return null;
		}
		Map<String, Object> props = ec.getExecutionProperties();
		if (props == null) {
			return null;
		}
		return props.get(name);
	}
	
	public static String replaceExecProperties(String name)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		if (ec == null) {
			return name;
		}
		String value = PropertiesInterpolator.replace(ec.getExecutionProperties(), name);
		if (value == null) {
			return name;
		}
		return value;
	}
	public static String getVariable(String name)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		Map<String, String> map = ec.getVariableMap();
		if (map == null) {
			return null;
		}
		return map.get(name);
	}
	public static void setVariable(String name, String value)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		Map<String, String> map = ec.getVariableMap();
		if (map == null) {
			// The variable map is created on first write.
			map = new HashMap<>();
			ec.setVariableMap(map);
		}
		// Setting a null value removes the variable, so getVariable then returns null.
		if (value == null) {
			map.remove(name);
		}
		else {
			map.put(name, value);
		}
		return;
	}
	/**
	 * Saves an output value keyed by two strings
	 * 
	 * @param elem the name of the output element
	 * @param value the value of the element
	 * @param context a second key to uniquely identify an occurrence of
	 * the element. Father uid is used if null.
	 * @return value the same value as input
	 */
	public static String saveOutputValue(String elem, String value, Object context)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		ec.saveOutputValue(elem, value, context);
		return value;
	}
	/**
	 * Retrieves a previously saved output value
	 * 
	 * @param elem the name of the output element
	 * @param context a second key to uniquely identify an occurrence of
	 * the element. Father uid is used if null.
	 * @return value the value previously passed to savedOutputValue
	 */
	public static String getSavedOutputValue(String elem, Object context)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		return (String)ec.getSavedOutputValue(elem, context);
	}
	/**
	 * Saves runtime output iteration values list keyed by a string
	 * value and a list of contexts which indicate the list of 
	 * contexts for which this same iteration element is used 
	 * @param elem the name of the output element
	 * @param values a sequence of values to store
	 * @param contexts sequence of contexts for which the element applies
	 * @return a list of saved items
	 */
	public static List<?> saveIterValue(String elem, Object values, List<Object> contexts)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		List<Object> list = ec.sequenceToList(values);
		// An empty context list gets one null entry, which stands for the father uid. The caller's
		// list is changed in place.
		if (contexts.size()==0) {
			contexts.add(null); // no context... use null
		}
		ec.saveOutputIterValues(elem, list, contexts);
		return list;
	}
	/**
	 * Return a saved value for an output iterated field
	 * 
	 * @param elem the output element name
	 * @param context a second key to uniquely identify an occurrence of
	 * the element. Null means to use father uid.
	 */
	public static List<?> getSavedIterValue(String elem, Object context)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		List<?> list = ec.getSavedOutputIterValues(elem, context);
		if (list == null) {
			// An empty list is returned so callers can iterate without a null check.
			list = new ArrayList<>(); // give them back something so we don't get a java exception on the iterator
		}
		return list;
	}
	public static void resetIterSaved(Object context)
	{
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		ec.resetIterSaved(context);
	}
	public static long getFileSequenceNumber(String filePath)
	{
		return FileSequenceNumber.get(filePath);
	}
	private static class FileSequenceNumber {
		/**
		 * Synchronized so threads in this JVM take turns. The file lock also keeps other processes
		 * that lock the same region from reading the same number.
		 */
		public synchronized static long get(String filePath)
		{
			if (RuntimeSupport.isEmpty(filePath)) {
				throw new IllegalArgumentException("filePath is empty");
			}
			MapExecutionRuntimeContext ec = getMapExecutionContext();
			String fixedPath = filePath;
			// Paths mentioning "context" are first resolved against this run's execution
			// properties, then against the properties known to PropertiesInterpolator.
			if (fixedPath.contains("context")) {
				fixedPath = PropertiesInterpolator.replace(ec.getExecutionProperties(), filePath);
			}
			// filePath is now fixed so we can try using properties passed to the execute
			fixedPath = PropertiesInterpolator.replace(fixedPath);
			String seqString = null;
			File seqFile = new File(fixedPath);
			FileChannel channel = null;
			FileLock lock = null;
			RandomAccessFile raFile = null;
			try {
				if(!seqFile.exists()) {
					if(!seqFile.createNewFile()) {
				    	StatusItem re=ec.addItem(SeverityLevel.FATAL, 3016);
				    	re.addDescription(201, Messages.getMessage("RuntimeSupport_File"), seqFile.getAbsolutePath());
						re.addDescription(201, Messages.getMessage("RuntimeSupport_Error"), Messages.getMessage("RuntimeSupport_FileCreationFailed"));
						return -1;
					}
				}
				// Only the first 100 bytes are read, and the lock covers the same 100-byte region,
				// so the stored number must fit in that space.
				byte [] bytes = new byte[100];
					raFile = new RandomAccessFile(seqFile, "rw");
					channel = raFile.getChannel();
					// have 10 tries
					for (int numTries=0; numTries<10; numTries++) {
						lock = channel.tryLock(0, 100, false);
						if (lock!=null) {
							break;
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e1) {
						}
					}
					if (lock==null) {
						throw new IOException("Giving up trying to get lock for file");
					}
					int len = raFile.read(bytes);
					// A new, empty file starts the sequence at 1.
					if (len > 0) {
						seqString = new String (bytes,0,len);
					}
					else {
						seqString = "1";
					}
					seqString = seqString.trim();		
					// Returns the current number and stores the next one. Rewriting from offset 0
					// is enough because the stored text never gets shorter as the value grows.
					long controlNumber = Long.parseLong(seqString);
					seqString = Long.toString(controlNumber+1);
					raFile.seek(0);
					raFile.write(seqString.getBytes("US-ASCII"));
				
				return controlNumber;
			}
			catch (Exception e) {
		    	StatusItem re=ec.addItem(SeverityLevel.FATAL, 3016);
		    	re.addDescription(201, Messages.getMessage("RuntimeSupport_File"), seqFile.getAbsolutePath());
				return -1;
			}
			finally {
				try {
					if (lock!=null) {
						lock.release();
					}
					if (channel!=null) {
						channel.close();
					}
					if (raFile!=null)  {
						raFile.close();
					}
				}
				catch (Exception ex) {
			    	StatusItem re=ec.addItem(SeverityLevel.FATAL, 3016,ex);
			    	re.addDescription(201, Messages.getMessage("RuntimeSupport_File"), seqFile.getAbsolutePath());
					re.addDescription(201, Messages.getMessage("RuntimeSupport_Error"), Messages.getMessage("RuntimeSupport_FailedToReleaseLock"));
				}
			}
	     }						
	}
	
	public static byte[] getBytesUrl(String urlStr)
	{
        MapExecutionRuntimeContext ec = getMapExecutionContext();
        // With caching on, the URL text is the cache key, so a later call with the same text
        // returns the same array without fetching again.
        if (ec.isCaching()) {
        	byte[] bytes = (byte[])ec.getCachedItem(urlStr);
        	if (bytes != null) {
        		return bytes;
        	}
        }
		try {
			URL url = new URL(urlStr);
			// Reads the whole resource into memory. The stream is closed whether or not the copy
			// succeeds.
			byte[] bytes = getBytesFromInputStream(new BufferedInputStream(url.openConnection().getInputStream()));
	        if (ec.isCaching()) {
	        	ec.addCachedItem(urlStr, bytes);
	        }
			return bytes;
		} catch (MalformedURLException e) {
			StatusItem re = ec.addItem(SeverityLevel.ERROR, 318, e);
	        re.addDescription(201, urlStr);
			return null;
		} catch (IOException e) {
			StatusItem re = ec.addItem(SeverityLevel.ERROR, 306, e);
	        re.addDescription(201, urlStr);
			return null;
		}
	}
	public static void putBytesUrl(String urlStr, byte[] bytes) 
	{
		try {
			URL url = new URL(urlStr);
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			try (OutputStream os =
				new BufferedOutputStream(connection.getOutputStream())) {
				os.write(bytes);
			}
			// The request is sent, and its answer checked, when the response is read.
			connection.getInputStream().close();
		} catch (IOException e) {
	        MapExecutionRuntimeContext ec = getMapExecutionContext();
			StatusItem re = ec.addItem(SeverityLevel.ERROR, 306, e);
	        re.addDescription(201, urlStr);
		}
		return;
	}
    protected static final byte[] getBytesFromInputStream(InputStream inStr)
        throws IOException
    {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();

        try {
            copyStreams(inStr, outStr);
        } finally {
            inStr.close();
        }
        outStr.close();

        return outStr.toByteArray();
    }

    protected static final int copyStreams(InputStream inputStream, OutputStream outputStream)
        throws IOException
    {
        byte[] buffer = new byte[BUF_SIZE];
        int nb=0, total=0;
        while (true)
        {
            nb = inputStream.read(buffer);
            if (nb == -1)
                break;
            total += nb;
            outputStream.write(buffer, 0, nb);
        }
        return total;
    }

    protected static final int BUF_SIZE = 1<<14;
    
	/*
	 * Tests occurence and length of strings
	 */
	public static String validateLength(boolean optional, int minSize,
			int maxSize, List<?> valItems, String value) {
		int len;
		// Marker strings count as length 0.
		if (RuntimeSupport.isEmptyOrNull(value)) {
			len = 0;
		}
		else {
			len = value.length();
		}
		// -1 turns off the minimum check. An optional field that is empty also skips it, so only
		// values that are present, or required fields, must meet minSize.
		if (minSize == -1) {
			// no minimum occurence
		}
		else if (optional && len > 0 || !optional) {
			if (len < minSize) {
				addSizeError(valItems, 501, value);
			}
		}
		if (maxSize != -1) {
			if (len > maxSize) {
				addSizeError(valItems, 500, value);
			}
		}
		return value;
	}
    public static boolean isValid(List<?> validLineColumnNumber,String mapElemString){
        MapExecutionRuntimeContext ec = getMapExecutionContext();
    	boolean result=true;
    	ValidationElem ve = ec.getValidationElem(validLineColumnNumber, mapElemString);
    	if(ec.getValidationElemMap().get(ve)!=null) result = false;
    	return result;
    }
    public static String validateValue(String value, List<?> valItems, 
    		int valueMapInd) {
		if (value == null) {
			return value;
		}
		// do not flag errors for empty string
		value = value.trim();
		if (value.length() == 0) {
			return value;
		}
        MapExecutionRuntimeContext ec = getMapExecutionContext();
        Set<String> valueSet = ec.getValueSet(valueMapInd);
		// A value set that does not exist makes every non-blank value fail with code 505.
		if (valueSet != null && valueSet.contains(value)) {
			return value;
		}
		ValidationElem ve = ec.getValidationElem(valItems, 0);		
		ve.addDescription(202, null, value);
		ve.setSeverity(SeverityLevel.ERROR);
		ve.setCode(505);
		validationReportSubstituteFirst(ve,valItems);
		return value;
	}
	/**
	 * Validation Report
	 * 
	 * @param List of mapElements (length, index)
	 * @return null!
	 */
	public static Object validationReport(List<?> valItems){
		return validationReportValue(valItems,null);
	}
	
	/**
	 * Validation Report if AFC value doesn't match avro field's type
	 * 
	 * @param valItems List of mapElements (length, index)
	 * @param expectedType id of expected avro type
	 * @param value to be checked (= input value)
	 * @return null or value which is corrected
	 */
	public static Object castFailure(List<?> valItems, int expectedType, String value) {
		if (expectedType == CommonTypes.DATETIME) {
			// A 10-character value is a date only. It is checked, then given midnight to become a
			// date-time.
			if (value.length() == 10) {	//yyyy-MM-DD
				try { 
					_dateFormat.parseDateTime(value);
				} catch(Exception e) {
					// value is invalid, return the validation report
					return validationReportValue(valItems,value);
				}
				return value + "T00:00:00";
			} else {
                String result = null;
                // Tries each form in order and keeps the first that parses. The first two
                // normalise the offset to the ±HH:MM form, and the others return the value
                // unchanged.
                for (DateTimeChecker checker : DATE_TIME_CHECKERS) {
                    try {
                        result = checker.check(value);
                    } catch (Exception e) {
                        result = null;
                    }

                    if (result != null) {
                        break;
                    }
                }
                if (result == null) {
                    return validationReportValue(valItems,value);
                }
                return result;
			}
		} else if (expectedType == CommonTypes.DATE && value.length() == 4) {
			// CCYY
			try { 
				_dateFormat_CCYY.parseDateTime(value);
			} catch(Exception e) {
				// value is invalid, return the validation report
				return validationReportValue(valItems,value);
			}
			// A year alone is widened to the first day of that year, and a year and month to the
			// first day of that month.
			return value + "-01-01";
		} else if (expectedType == CommonTypes.DATE && value.length() == 7) {
			// CCYY-MM
			try { 
				_dateFormat_CCYY_MM.parseDateTime(value);
			} catch(Exception e) {
				// value is invalid, return the validation report
				return validationReportValue(valItems,value);
			}
			return value + "-01";
		} else if (expectedType == CommonTypes.TIME && value.length() >= 19) {	// yyyy-MM-DDTHH:mm:ss+TZ:TZ 
			try { 
				_dateFormat_HH_mm_ss.parseDateTime(value.substring(11, 19));
			} catch(Exception e) {
				// value is invalid, return the validation report
				return validationReportValue(valItems,value);
			}
			return value.substring(11, 19);
		} else if (CommonTypes.isCategory(CommonTypes.CATEGORY_NUMERIC,expectedType)) {
			// check for boolean values
			if (value.equalsIgnoreCase(BOOL_TRUE)) {
				return BOOL_TRUE_NUM;
			} else if (value.equalsIgnoreCase(BOOL_FALSE)) {
				return BOOL_FALSE_NUM;
			} else {
				if (expectedType == CommonTypes.DECIMAL) {
					// For type 22, blank text counts as "0". A comma is taken as the decimal
					// separator, and the text is accepted only if BigDecimal can parse it.
					if (isBlank(value)) {
						return BOOL_FALSE_NUM;
					}
					try
					{
						BigDecimal d = new BigDecimal(value.replace(',', '.'));
						return d.toPlainString();
					}
					catch (NumberFormatException nfe)
					{
						// do the validation report
					}
					
				}
			}
		} 
		// Anything not corrected above is reported, and the call gives null.
		return validationReportValue(valItems,value);
	}
	protected static Object validationReportValue(List<?> valItems, String value) {
        MapExecutionRuntimeContext ec = getMapExecutionContext();
    	valItems=fixValidationItems(valItems);
    	List<ValidationElem> validationElems = new ArrayList<ValidationElem>();
    	int nextIndex = 0;
    	ValidationElem ve;
    	boolean firstTime = true;
    	// Walks the chain of validation elements; each element says where the next one starts in
    	// valItems. The first element is only described and is not put in the validation map;
    	// every later one is, which is what isValid() checks.
    	do {
        	ve = ec.getValidationElem(valItems, nextIndex);
        	if (firstTime) {
        		if (value != null) {
        			ve.addDescription(202, null, value);
        		}
        		firstTime = false;
        	}
        	else {
        		ec.getValidationElemMap().put(ve,ve);
        	}
        	validationElems.add(ve);
    		nextIndex = ve.getNextIndex();
    	} while (nextIndex < valItems.size());
    	// Reports must be attached after the whole chain is collected, because the parent of each
    	// is the report created for the element after it.
    	addValidationElems(ec, validationElems);
   		return null;
	}
   	private static void addValidationElems(MapExecutionRuntimeContext ec, List<ValidationElem> valElems) {
		StatusItem parentStatusItem = null;
		// Goes from last to first, so each element receives the status item returned for the
		// element that follows it as its parent.
		for (int i=valElems.size()-1; i>=0; i--) {
			ValidationElem ve = valElems.get(i);
			parentStatusItem = ve.addSingleReport(parentStatusItem);
		}
   	}
	private static List<?> fixValidationItems(List<?> valItems) {
    	List<Object> fixedReports = new ArrayList<Object>();
    	// the string "null" in the validation items stands for a real null
    	int len = valItems.size();
    	for (int i=0; i<len; i++) {
    		// Validation items use the string "null" for a real null, so it is turned back into
    		// null before lookups. A real null entry here would throw.
    		if (valItems.get(i).equals("null")) {
    			fixedReports.add(null);
    		}
    		else {
    			fixedReports.add(valItems.get(i));
    		}
    	}
    	return fixedReports;
	}
	/**
	 * Like validationReportValue, but the caller has already filled in the first element, so that
	 * one is used in place of the element looked up at index 0.
	 */
	private static void validationReportSubstituteFirst(ValidationElem ve, List<?> valItems) {
        MapExecutionRuntimeContext ec = getMapExecutionContext();
    	valItems=fixValidationItems(valItems);
    	List<ValidationElem> validationElems = new ArrayList<ValidationElem>();
    	int nextIndex = 0;
    	boolean firstTime = true;
    	do {
    		if (!firstTime) {
    			ve = ec.getValidationElem(valItems, nextIndex);
    			ec.getValidationElemMap().put(ve,ve);
    		}
    		else {
            	// The lookup still runs on the first pass, but its result is dropped in favour of
            	// the element the caller passed in.
            	ec.getValidationElem(valItems, nextIndex);
            	firstTime = false;
     		}
    		validationElems.add(ve);
    		nextIndex = ve.getNextIndex();
    	} while (nextIndex < valItems.size());
    	addValidationElems(ec, validationElems);
    }
	private static void addSizeError(List<?> valItems, int code, String value) {
        MapExecutionRuntimeContext ec = getMapExecutionContext();
		ValidationElem ve = ec.getValidationElem(valItems, 0);
		ve.addDescription(202, null,
				escapeForPrint(value));
		ve.setCode(code);
		validationReportSubstituteFirst(ve,valItems);
    }	
	public static void executeMap(String mapPath, String[] properties) {
		throw new UnsupportedOperationException("executeMap not implemented");
	}
	public static void nullFunction(){ return;}
	public static void nullFunction2(){ return;}
	public static void absorb(String toBitBucket){ return;}

	private static BigDecimal toBigDecimal(String input) {
		try {
			if (input == null) {
				throw new NumberFormatException();
			}
			// Surrounding whitespace is allowed. Bad or null input is reported as error 348, and
			// the result continues as zero.
			return new BigDecimal(input.trim());
		} catch (NumberFormatException e) {
	        MapExecutionRuntimeContext ec = getMapExecutionContext();
			StatusItem re = ec.addItem(SeverityLevel.ERROR, 348, e);
			re.addDescription(202, input);
			re.addDescription(201, Messages.getMessage("RuntimeSupport_InvalidDecimal"), input);
			return BigDecimal.ZERO;
		}
	}

	public static boolean isPrimitive(Object o) {
		// True only for boxed primitives and Void. A null argument throws.
		return BOXED_TYPES.contains(o.getClass());
	}
	private static MapExecutionRuntimeContext getMapExecutionContext() {
		return MapExecutionRuntimeContextManager.get();
	}
	/**
	 * Return the "org.talend.transform.externalmap" execution property, 
	 * which should be a map of objects passed into and extracted from
	 * the context node. This routine assumes it will extract a one to one
	 * map of string objects to objects of unknown type to the caller. 
	 * @return
	 */

	@SuppressWarnings("unchecked")
	private static Map<String, Object> getExecPropsExternalMap() {
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		if (ec == null) {
			return null;
		}
		Map<String, Object> props = ec.getExecutionProperties();
		if (props == null) {
			return null;
		}
    	// The property must hold a map with String keys. Any other type fails with a
    	// ClassCastException when it is used.
    	return (Map<String,Object>)props.get(CommonConstants.TRANSFORM_EXTERNAL_MAP);
	}
	/**
	 * Retrieve the value from the external map passed in the execution props
	 * 
	 * The "org.talend.transform.externalmap" should be a 1 to 1 map of string
	 * keys to objects, which the caller provided with the execution properties.
	 * The objects coming back should be in the order they were put in and the
	 * length should match.
	 * 
	 * @param key
	 * @return
	 */
	public static Object getValueFromExternalMap(String key) {
		Map<String,Object> transformExternalMap = getExecPropsExternalMap();
		// A missing external map is logged as error 352 and gives null. Without a runtime context,
		// nothing is logged.
		if (transformExternalMap != null) {
			return transformExternalMap.get(key);
		}
 		// no external map in exec props
		// log that!
		MapExecutionRuntimeContext ec = getMapExecutionContext();
		if (ec == null) {
			return null;
		}
		StatusItem re = ec.addItem(SeverityLevel.ERROR, 352);
		re.addDescription(201, Messages.getMessage("RuntimeSupport_GetErr_MissingExternalMap", key));
		return null;
	}
	/**
	 * Store a value in the external map passed in the execution props
	 * 
	 * The "org.talend.transform.externalmap" should be a 1 to 1 map of string
	 * keys to objects, which the caller provided with the execution properties.
	 * 
	 * @param key
	 * @param value
	 */
	public static void putValueToExternalMap(String key, Object value) {
		Map<String,Object> transformExternalMap = getExecPropsExternalMap();
		if (transformExternalMap != null) {
			transformExternalMap.put(key, value);
		} else {
			// log that there is no external map!
			MapExecutionRuntimeContext ec = getMapExecutionContext();
			if (ec == null) {
				return;
			}
			StatusItem re = ec.addItem(SeverityLevel.ERROR, 352);
			re.addDescription(201, Messages.getMessage("RuntimeSupport_PutErr_MissingExternalMap", key));
		}
		return;
	}
	
}
