/*
 * Walks an Avro schema depth first and, at every schema node carrying a cacheable expression
 * property, parses that expression and registers the parse tree in a new cache. Each tree is keyed
 * by the node's location and the property key. A location builder shared across the recursion
 * tracks that location: it starts from the root name, and field names and union alternative
 * indices are pushed before each descent and popped after it. A set of visited record names, also
 * instance state, stops recursive schemas from looping. createCache resets both before each walk.
 */
package org.talend.transform.io.cache;

import java.util.HashSet;
import java.util.Set;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.expression.language.interpreter.ExprParseTree;
import org.talend.transform.expression.language.interpreter.ExprParseTreeFactory;
import org.talend.transform.schema.SchemaExpressionConstants;

/**
 * A {@link ParseTreeCacheFactory} allows to analyze the specified {@link Schema}
 * and generate {@link ExprParseTree} from the expressions associated to some properties.
 * 
 * The generated {@link ExprParseTree} are then cached and may be retrieved later on.
 *
 */
public class ParseTreeCacheFactory {
	
	/**
	 * One parser instance is reused for every expression found during a walk.
	 */
	private ExprParseTreeFactory _factory;
	
	private AvroLocationBuilder _avroLocBuilder;
	
	/**
	 * Full names of the records whose fields have already been walked during the current
	 * createCache call.
	 */
	private Set<String> _visitedRecord;
	
	
	public ParseTreeCacheFactory() {
		_factory = new ExprParseTreeFactory();
		_avroLocBuilder = new AvroLocationBuilder();
		_visitedRecord = new HashSet<String>();
	}
	
	public ParseTreeCache createCache(Schema schema) {
		ParseTreeCache cache = new ParseTreeCache();
		
		// Both are reset so a previous walk neither hides records nor leaves stale path segments.
		_visitedRecord.clear();
		_avroLocBuilder.clear();
		
		startRoot(schema);
		parseSchema(schema, cache);
		endRoot();
		
		return cache;
	}
	
	private void startRoot(Schema schema) {
		// A type wrapper is unwrapped first, so the root location takes the wrapped schema's name.
		Schema rootSchema = (AvroSchemaUtils.isTypeWrapper(schema)) ? 
				AvroSchemaUtils.unwrapSchema(schema) : schema;

		_avroLocBuilder.startRoot(rootSchema.getName());
	}
	
	private void endRoot() {
		_avroLocBuilder.endRoot();
	}
	
	private void parseSchema(Schema schema, ParseTreeCache cache) {
		
		if (AvroSchemaUtils.isTypeWrapper(schema)) {
			// No location segment is pushed here, so the wrapper's expressions share a location
			// with the schema it wraps.
			buildParseTreeIfNeeded(schema, cache);
			parseSchema(AvroSchemaUtils.unwrapSchema(schema), cache);
			return;
		}
		
		buildParseTreeIfNeeded(schema, cache);
		
		switch (schema.getType()) {
		case RECORD:
			// Each record is visited only once, so recursive schemas terminate
			String recordFullname = schema.getFullName();
			// The repeated record's own expressions were already registered above; only its fields
			// are skipped.
			if (_visitedRecord.contains(recordFullname)) {
				break;
			}
			
			_visitedRecord.add(recordFullname);
			parseRecord(schema, cache);
			break;
		case ARRAY:
			parseArray(schema, cache);
			break;
		case MAP:
			parseMap(schema, cache);
			break;
		case UNION:
			parseUnion(schema, cache);
			break;
		default:
			break;
		}
	}
	
	private void parseRecord(Schema schema, ParseTreeCache cache) {
		for (Schema.Field field : schema.getFields()) {
			// Pairing startField with endField restores the parent path after the field's subtree
			// is walked.
			_avroLocBuilder.startField(field.name());
			parseSchema(field.schema(), cache);
			_avroLocBuilder.endField();
		}
	}
	
	private void parseArray(Schema schema, ParseTreeCache cache) {
		parseSchema(schema.getElementType(), cache);
	}
	
	private void parseMap(Schema schema, ParseTreeCache cache) {
		parseSchema(schema.getValueType(), cache);
	}
	
	private void parseUnion(Schema schema, ParseTreeCache cache) {
		
		// These branches add no alternative segment, so their expressions stay at the enclosing
		// location.
		if (schema.getTypes().size()==1) {
			parseSchema(schema.getTypes().get(0), cache);
			return;
		}
		
		if (AvroSchemaUtils.isOptional(schema)) {
			parseSchema(AvroSchemaUtils.getOptionalSchema(schema), cache);
			return;
		}
		
		int altIndex = 0;
		for (Schema altschema : schema.getTypes()) {
			// Indices follow declaration order from zero, so the third branch is registered under
			// alternative 2.
			_avroLocBuilder.startAlternative(altIndex);
			parseSchema(altschema, cache);
			_avroLocBuilder.endAlternative();
			altIndex++;
		}
	}
	
	private void buildParseTreeIfNeeded(Schema schema, ParseTreeCache cache) {
		for (SchemaExpressionConstants.ExpressionProperty exprKey : SchemaExpressionConstants.ExpressionProperty.getCacheableExpressionProperties()) {
			if (AvroSchemaUtils.hasExpressionProperty(schema, exprKey)) {
				String expression = AvroSchemaUtils.getExpressionProperty(schema, exprKey);
				ExprParseTree exprParseTree = _factory.createParseTree(expression);
				// One location may hold several trees, told apart by property key.
				cache.registerExprParseTree(getCurrentAvroLocation(), exprKey.getExprPropKey(), exprParseTree);
			}
		}
	}
	
	private String getCurrentAvroLocation() {
		return _avroLocBuilder.get();
	}
	
}
